/*
 * Full order detail: customer name, total, date, telephone, shipping method, the ordered products
 * and the status history entries.
 */
package com.valrivik.android.DTO;

import java.util.ArrayList;

public class OrderDetailResponse {
    public String firstname;
    public String lastname;
    public String total;
    public String date_added;
    public String telephone;
    public String shipping_method;
    public ArrayList<OrderDetailProduct> products;
    public ArrayList<Histories> histories;

    /**
     * Prints the scalar fields and the products list; histories is left out of the string, so two
     * details that differ only in history print the same.
     */
    @Override
    public String toString() {
        return "OrderDetailResponse{" +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", total='" + total + '\'' +
                ", date_added='" + date_added + '\'' +
                ", telephone='" + telephone + '\'' +
                ", shipping_method='" + shipping_method + '\'' +
                ", products=" + products +
                '}';
    }
}
