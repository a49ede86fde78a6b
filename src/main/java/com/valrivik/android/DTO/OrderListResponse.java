/*
 * Result with a success flag and an order list as data.
 */
package com.valrivik.android.DTO;

public class OrderListResponse {
    public boolean success;
    public OrderList data;
}
