/*
 * Minimal result: a success flag plus an Error object carrying a warning.
 */
package com.valrivik.android.DTO;

public class BasicResponse {
    public boolean success;
    public Error error;
}
