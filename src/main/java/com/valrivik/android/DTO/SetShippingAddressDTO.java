/*
 * Selects an existing address by id for shipping; shipping_address is always fixed to "existing".
 */
package com.valrivik.android.DTO;

public class SetShippingAddressDTO {

    public final String shipping_address ;

    public int address_id;


    public SetShippingAddressDTO(int address_id) {
        this.shipping_address = "existing";
        this.address_id = address_id;
    }
}
