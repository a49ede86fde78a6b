/*
 * Shows the search layout and can load the realtime database's "Products" tree into
 * sub-categories, one per first-level key, each holding products built from the second-level
 * nodes, with their numeric keys as ids and their names. The loader registers a lasting value
 * listener and keeps both the reference and the listener handle in fields, which onDestroy reads
 * to detach it.
 */
package com.valrivik.android.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.SubCategory;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Map;

public class SearchActivity extends ParentActivity {

    DatabaseReference databaseReference;
    ValueEventListener mListener;
    ArrayList<Product> products;
    ArrayList<SubCategory> subCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    /**
     * Reads the whole "Products" tree and rebuilds subCategories from it. The value listener stays
     * attached until onDestroy, so onDataChange runs again on every later change under "Products"
     * and rebuilds the list.
     */
    void getSubCategoriesWithProducts() {
        subCategories = new ArrayList<>();
        databaseReference = FirebaseDatabase.getInstance().getReference("Products");
        mListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first because the same listener fires again on later changes; without it
                // each update would append a second copy of every sub-category.
                subCategories.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    SubCategory subCategory = new SubCategory();
                    // First-level keys under "Products" become sub-category names, and their
                    // children are the products.
                    String categoryName = postSnapshot.getKey().toString();
                    subCategory.name = categoryName;
                    ArrayList<Product> products = new ArrayList<>();
                    for (DataSnapshot productSnapshot : postSnapshot.getChildren()) {
                        Log.e("Image key ", productSnapshot.getKey());
                        Log.e("Image child ", productSnapshot.getValue().toString());
                        // Each product node must be a map of fields and its key must parse as an
                        // int, or the cast or parseInt throws.
                        Map<String, Object> data = (Map<String, Object>) productSnapshot.getValue();
                        Product product = new Product();
                        product.id = Integer.parseInt(productSnapshot.getKey().toString());
                        // The "name" child has to exist because toString is called on it; an empty
                        // name leaves product.name at its default.
                        if (!TextUtils.isEmpty(data.get("name").toString())) {
                            product.name = data.get("name").toString();
                        }

                        products.add(product);
                    }
                    subCategory.products = products;
                    subCategories.add(subCategory);
                }

                // Runs once the whole tree has been read; onCancelled also closes the dialog
                // before its toast.
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dismissProgressDialog();
                Toast.makeText(SearchActivity.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Nothing was registered if getSubCategoriesWithProducts never ran.
        if (databaseReference != null) {
            // mListener is the handle addValueEventListener returned, so this detaches that exact
            // listener.
            databaseReference.removeEventListener(mListener);
        }
        super.onDestroy();
    }


    void loadProducts() {

    }
}
