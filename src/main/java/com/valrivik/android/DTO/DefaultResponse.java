/*
 * Result with a success flag and a list of categories as data.
 */
package com.valrivik.android.DTO;

import java.util.List;

public class DefaultResponse {

    public boolean success;
    public List<Category> data;
}
