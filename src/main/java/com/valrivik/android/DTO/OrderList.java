/*
 * Wraps a list of order summaries; toString prints them through each Order's toString.
 */
package com.valrivik.android.DTO;

import java.util.ArrayList;

public class OrderList{
    public ArrayList<Order> orders;

    @Override
    public String toString() {
        return "OrderList{" +
                "orders=" + orders +
                '}';
    }
}
