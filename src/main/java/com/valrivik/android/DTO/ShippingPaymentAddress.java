/*
 * Payment address with shipping_address fixed to "new", alongside the inherited fixed fields.
 */
package com.valrivik.android.DTO;

public class ShippingPaymentAddress extends PaymentAddress {
    public final String shipping_address;

    public ShippingPaymentAddress() {
            this.shipping_address = "new";
    }
}
