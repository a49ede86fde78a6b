/*
 * Result with a success flag and a list of products as data.
 */
package com.valrivik.android.DTO;

import java.util.List;

public class ProductResponse {
    public boolean success;

    public List<Product> data;
}
