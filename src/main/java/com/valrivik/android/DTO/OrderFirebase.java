/*
 * Serializable order record with ids, customer and address details, status, and amounts as
 * doubles. Dates are kept as strings, and the record holds the ordered products; payType starts as
 * "cod" unless a caller overwrites it.
 */
package com.valrivik.android.DTO;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderFirebase implements Serializable {
    public String orderId;
    public String username;
    public String userId;
    public String pincode;
    public String address;
    public String filter;
    public String status;
    public String mobileNo;
    public double productAmount;
    public double deliveryCharges;
    public double totalAmount;
    public String orderPlacedDate;
    public String deliveryDate;
    public String payType = "cod";
    public String deliveryType;
    public ArrayList<Product> products;

}
