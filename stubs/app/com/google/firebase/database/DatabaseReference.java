// Stand-in for the Firebase Realtime Database SDK (not served here): a location in the database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Mapper.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores maps, lists, strings, numbers, booleans or objects (public fields and getters); null removes the node. */
    public void setValue(Object value) {
        database.write(path, Mapper.toTree(value));
    }

    public void runTransaction(final Transaction.Handler handler) {
        final Transaction.Result result = handler.doTransaction(new MutableData(database.read(path)));
        if (result.success) {
            database.write(path, result.data.value());
        }
        final DataSnapshot snapshot = snapshot();
        FirebaseDatabase.post(() -> handler.onComplete(null, result.success, snapshot));
    }
}
