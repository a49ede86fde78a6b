/*
 * Carries a single warning message text for a failed response.
 */
package com.valrivik.android.DTO;

public class Error {
    public String warning;
}
