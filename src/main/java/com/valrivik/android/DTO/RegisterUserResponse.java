/*
 * Registration result: success flag, error text and a user as data.
 */
package com.valrivik.android.DTO;

public class RegisterUserResponse {
    public boolean success;
    public User data;
    public String error;


}
