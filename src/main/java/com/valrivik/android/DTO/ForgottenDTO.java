/*
 * Holds one email address, set when the object is constructed.
 */
package com.valrivik.android.DTO;

public class ForgottenDTO {

    public String email;

    public ForgottenDTO(String email) {
        this.email = email;
    }
}
