/*
 * Holds the list of addresses carried inside an address response.
 */
package com.valrivik.android.DTO;

import java.util.List;

public class DataAddressResponse {
    public List<Address> addresses;
}
