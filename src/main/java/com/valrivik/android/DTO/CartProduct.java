/*
 * Pairs a product id with a quantity; both fields are package-private and are set by the
 * constructor.
 */
package com.valrivik.android.DTO;

public class CartProduct {

    int product_id;
    int quantity;

    public CartProduct(int product_id,int quantity){
        this.product_id = product_id;
        this.quantity = quantity;
    }
}
