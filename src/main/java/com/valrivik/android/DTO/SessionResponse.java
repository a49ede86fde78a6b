/*
 * Result with a success flag, error text and a session holder.
 */
package com.valrivik.android.DTO;

public class SessionResponse {
    public boolean success;
    public SessionDto data;
    public String error;

}
