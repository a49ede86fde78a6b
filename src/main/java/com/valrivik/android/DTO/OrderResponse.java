/*
 * Result with a success flag and an order list, shaped like OrderListResponse.
 */
package com.valrivik.android.DTO;

public class OrderResponse {
    public boolean success;
    public OrderList data;
}
