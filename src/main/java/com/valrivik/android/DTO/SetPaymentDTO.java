/*
 * Selects an existing address by id; payment_address is always fixed to "existing".
 */
package com.valrivik.android.DTO;

public class SetPaymentDTO {

    public final String payment_address ;
    public int address_id ;

    public SetPaymentDTO(int address_id) {
        this.payment_address = "existing";
        this.address_id = address_id;
    }
}
