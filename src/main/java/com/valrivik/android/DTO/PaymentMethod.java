/*
 * Payment choice with fixed values: method "cod", agree set to 1, and a fixed comment.
 */
package com.valrivik.android.DTO;

public class PaymentMethod {


    public final String payment_method ;
    public final int agree ;
    public final  String comment ;






    public PaymentMethod() {
        this.payment_method = "cod";
        this.agree = 1;
        this.comment = "Test Comment";


    }
}
