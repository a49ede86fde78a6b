/*
 * Holds one session string returned inside a session response.
 */
package com.valrivik.android.DTO;

public class SessionDto {
    public String session;
}
