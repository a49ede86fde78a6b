/*
 * Shipping choice preset to "free.free" with a fixed comment; only shipping_method can be
 * reassigned.
 */
package com.valrivik.android.DTO;

public class ShippingMethod {


    public String shipping_method ;
    public final  String comment ;





    public ShippingMethod() {
        this.shipping_method = "free.free";
        this.comment = "Test Comment";


    }
}
