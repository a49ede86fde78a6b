/*
 * Shows the subcategories of the category passed in the intent and gates access by login and
 * wholesaler status. It reads Firebase under Products/<category name>, where each child is a
 * subcategory and each grandchild is a product. From that it builds SubCategory objects that hold
 * Product lists. Subcategory images come by position from the "images" extra. The list is rebuilt
 * on every database change. Tapping a row opens SpecialityStoreWholesalerProductViewActivity with
 * the category and the chosen subcategory. The database listener is detached in onDestroy.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.Adapter.ListSubCategoryAdapter;
import com.valrivik.android.DTO.Category;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.SubCategory;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Map;

public class ListSubCategories extends ParentActivity {

    Category category;
    ListView listView;
    ListSubCategoryAdapter listSubCategoryAdapter;
    ArrayList<SubCategory> subCategories;
    DatabaseReference databaseReference;
    ValueEventListener valueEventListener;
    ArrayList<String> images;
    DBOperation dbOperation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sub_categories);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        dbOperation = new DBOperation(this);
        // A list of strings matched to subcategories by index in getSubCategoriesWithProducts.
        images = (ArrayList<String>) getIntent().getSerializableExtra("images");
        category = (Category) getIntent().getSerializableExtra("category");
        getSupportActionBar().setTitle(category.name);
        listView = (ListView) findViewById(R.id.listView);
        // With login status 1, a name containing "Whole" loads only when wholesalerStatus is
        // "approved". "requested" and any other value close the screen with a toast. A name
        // containing "Special" loads for any user. "Whole" is tested first, so a name with both
        // words follows the wholesaler rules. A name with neither word loads nothing.
        if (dbOperation.getUserLoginStatus() == 1) {
            if (category.name.contains("Whole")) {
                String wholesalerStatus = new DBOperation(this).getUserCred().wholesalerStatus;
                if (wholesalerStatus.equals("approved")) {
                    getSubCategoriesWithProducts();
                } else if (wholesalerStatus.equals("requested")) {
                    Toast.makeText(this, "Your Status as wholesaler not approved", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "Please login or become wholesaler to view  this section ! ", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (category.name.contains("Special")) {
                getSubCategoriesWithProducts();
            }
        } else {
            // Without login status 1, "Whole" categories always close the screen, and "Special"
            // still loads.
            if (category.name.contains("Whole")) {
                Toast.makeText(this, "Please login and become wholesaler to view  this section ! ", Toast.LENGTH_SHORT).show();
                finish();
            } else if (category.name.contains("Special")) {
                getSubCategoriesWithProducts();
            }
        }



    }

    /**
     * Registers a persistent value listener. It fires once with the current data and again on
     * every change under the path, rebuilding the whole list each time.
     */
    void getSubCategoriesWithProducts() {
        subCategories = new ArrayList<>();
        databaseReference = FirebaseDatabase.getInstance().getReference("Products").child(category.name);
        valueEventListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first stops a repeated callback from appending duplicate subcategories.
                subCategories.clear();
                for (DataSnapshot categorysnapshot : dataSnapshot.getChildren()) {
                    SubCategory subCategory = new SubCategory();
                    subCategory.name = categorysnapshot.getKey().toString();
                    ArrayList<Product> products = new ArrayList<>();
                    for (DataSnapshot productSnapshot : categorysnapshot.getChildren()) {
                        Log.e("Image key ", productSnapshot.getKey() + "");
                        Log.e("Image child ", productSnapshot.getValue().toString() + "");
                        Map<String, Object> objectMap = (Map<String, Object>) productSnapshot.getValue();
                        Product product = new Product();
                        // Every product key must parse as an int, or parseInt throws
                        // NumberFormatException.
                        product.id = Integer.parseInt(productSnapshot.getKey().toString() + "");
                        // Each product node must hold all seven keys read below, because calling
                        // toString on an absent key's null value throws. A field is copied only
                        // when its text is non-empty. description is stored as manufacturer and
                        // quantity as weight_formated.
                        if (!TextUtils.isEmpty(objectMap.get("name").toString())) {
                            product.name = objectMap.get("name").toString();
                        }
                        if (!TextUtils.isEmpty(objectMap.get("image").toString())) {
                            product.image = objectMap.get("image").toString();
                        }
                        if (!TextUtils.isEmpty(objectMap.get("description").toString())) {
                            product.manufacturer = objectMap.get("description").toString();
                        }
                        if (!TextUtils.isEmpty(objectMap.get("isDiscounted").toString())) {
                            // parseBoolean yields true only for "true" in any letter case. Any
                            // other text gives false.
                            product.isDiscounted = Boolean.parseBoolean(objectMap.get("isDiscounted").toString());
                        }
                        if (!TextUtils.isEmpty(objectMap.get("fakePrice").toString())) {
                            // Non-numeric fakePrice or price text makes parseDouble throw.
                            product.fakePrice = Double.parseDouble(objectMap.get("fakePrice").toString());
                        }
                        if (!TextUtils.isEmpty(objectMap.get("price").toString())) {
                            product.price = Double.parseDouble(objectMap.get("price").toString());
                        }
                        if (!TextUtils.isEmpty(objectMap.get("quantity").toString())) {
                            product.weight_formated = objectMap.get("quantity").toString();
                        }
                        products.add(product);
                    }
                    subCategory.products = products;
                    subCategories.add(subCategory);
                    // After each add, images are handed out again by index, so subcategory i gets
                    // images[i]. With 3 images and 5 subcategories, the last two keep no image.
                    int count = 0;
                    for (SubCategory subCategory1 : subCategories) {
                        if (count < images.size()) {
                            subCategory1.image = images.get(count);
                        }
                        count++;
                    }
                }
                dismissProgressDialog();
                // A new adapter is built around the same subCategories list on every data change.
                listSubCategoryAdapter = new ListSubCategoryAdapter(ListSubCategories.this, subCategories);
                listView.setAdapter(listSubCategoryAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The click position indexes subCategories, the list given to the adapter.
                        SubCategory subCategory = subCategories.get(i);
                        Intent returnIntent = new Intent(ListSubCategories.this, SpecialityStoreWholesalerProductViewActivity.class);
                        returnIntent.putExtra("category", category);
                        returnIntent.putExtra("subCategory", subCategory);
                        startActivity(returnIntent);
                    }
                });


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a read failure only a toast is shown, and any list already shown stays as it
                // is.
                Toast.makeText(ListSubCategories.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // databaseReference stays null when access was refused and nothing loaded. Otherwise the
        // listener is removed so no callbacks run after the screen is gone.
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
