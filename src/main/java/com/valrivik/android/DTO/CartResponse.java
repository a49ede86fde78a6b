/*
 * Result holding just a success flag and an error string.
 */
package com.valrivik.android.DTO;

public class CartResponse {
    public boolean success;
    public String error;


}
