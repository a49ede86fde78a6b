/*
 * Order detail result: inherits success and error, and adds the detail data.
 */
package com.valrivik.android.DTO;

public class OrderDetail extends BasicResponse {
    public OrderDetailResponse data;
}
