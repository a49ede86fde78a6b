// Stand-in for the Firebase Realtime Database SDK (not served here): an error reported to a callback.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
