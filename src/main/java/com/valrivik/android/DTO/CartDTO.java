/*
 * Pairs a product id with a quantity as two public ints.
 */
package com.valrivik.android.DTO;

public class CartDTO {
    public int product_id;
    public int quantity;
}
