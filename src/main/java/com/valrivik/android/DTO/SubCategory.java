/*
 * Category that also carries its products and an isResponseReceived flag that defaults to false;
 * one constructor sets id, name and image.
 */
package com.valrivik.android.DTO;

import java.util.ArrayList;

public class SubCategory extends Category {
    public ArrayList<Product> products;

    public boolean isResponseReceived;

    public SubCategory(int category_id, String name, String image) {
        this.category_id = category_id;
        this.name = name;
        this.image = image;
    }

    public SubCategory() {
    }
}
