/*
 * Result wrapper with a success flag, error text, and a data object holding addresses.
 */
package com.valrivik.android.DTO;

public class AddressResponse {
    public boolean success;
    public DataAddressResponse data;
    public String error;


}
