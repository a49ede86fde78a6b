/*
 * Serializable category node with id, name, image, availability and position. It also carries a
 * list of subcategory names and a list of nested child categories, so categories can form a tree.
 */
package com.valrivik.android.DTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {
    public int category_id;
    public String name;
    public String image;
    public boolean isAvailable;
    public int position;
    public ArrayList<String> subCategories ;
    public List<Category> categories;

    /**
     * Leaves out isAvailable and position; nested categories print through their own toString, so
     * the whole subtree appears in one string.
     */
    @Override
    public String toString() {
        return "Category{" +
                "category_id=" + category_id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", subCategories=" + subCategories +
                ", categories=" + categories +
                '}';
    }
}
