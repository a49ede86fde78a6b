/*
 * One ordered line: name and model, with quantity, price and total all kept as strings.
 */
package com.valrivik.android.DTO;

public class OrderDetailProduct {
    public String name;
    public String model;
    public String quantity;
    public String price;
    public String total;
}
