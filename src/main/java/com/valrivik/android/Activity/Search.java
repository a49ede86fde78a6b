/*
 * Searches product names across every category. onCreate takes a Category list from the "category"
 * extra, shows a progress dialog and starts loadAllproducts, which reads one sub category node at
 * a time and collects every available product into products. search filters that in-memory list by
 * a case-insensitive substring and opens SpecialityStoreWholesalerProductViewActivity with a
 * "Search Results" SubCategory. The category and sub category pickers share mAlertDialog and only
 * set the labels and names that are passed along. getSubCategoriesWithProducts queries a single
 * sub category node directly instead of using the loaded list.
 */
package com.valrivik.android.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.Category;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.SubCategory;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class Search extends ParentActivity {
    EditText inputSearch;
    TextView category;  // category Textview
    TextView subCategory;   //Sub category Textview
    String categoryName=null;
    String subCategoryName=null;

    DatabaseReference databaseReference;

    ArrayList<Product> products;    //Save all the loaded products

    ArrayList<Category> categories;
    ArrayList<String> categoryList;
    ArrayList<String> subCategoryList;

    /**
     * These three fields form the read cursor for loadAllproducts. They hold the category being
     * read, the sub category inside it, and that category's last sub category index.
     */
    int currentCategoryIndex=0;
    int subCategoryIndex=0;
    int maxSubCategory=0;

    // Loads every sub category of every category one after another into products
    void loadAllproducts(){
        // Each call reads exactly one sub category node. The cursor fields decide which node is
        // read and are moved forward only inside the read's callback.
        Log.i("Value","Current Cat"+currentCategoryIndex+" Sub Cat"+subCategoryIndex+" maxSub"+maxSubCategory);
        // Each sub category is a single read whose callback moves the cursor and calls this again,
        // so the reads run strictly one after another. The chain ends when currentCategoryIndex
        // equals categories.size(). That branch hides the progress dialog and sorts.
        if(currentCategoryIndex!=categories.size()) {
            if(subCategoryIndex==0){
                // Computed once for each category, when the cursor enters it. Three sub categories
                // give 2. A category with none gives -1, and the get(0) below then throws.
                maxSubCategory=categories.get(currentCategoryIndex).subCategories.size()-1;
            }
            databaseReference = FirebaseDatabase.getInstance().getReference("Products").child(categories.get(currentCategoryIndex).name)
                    .child(categories.get(currentCategoryIndex).subCategories.get(subCategoryIndex));
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // An empty node adds nothing but still moves the cursor on.
                    if (dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot product : dataSnapshot.getChildren()) {
                            Log.e("Image key ", product.getKey());
                            Log.e("Image child ", product.getValue().toString());
                            Map<String, Object> map = (Map<String, Object>) product.getValue();
                            Product temp = new Product();
                            temp = product.getValue(Product.class);
                            // The child key must parse as an integer, for example "7" gives id 7.
                            temp.id = Integer.parseInt(product.getKey().toString());
                            if (!TextUtils.isEmpty(map.get("name").toString())) {
                                temp.name = map.get("name").toString();
                            }
                            if (!TextUtils.isEmpty(map.get("description").toString())) {
                                temp.manufacturer = map.get("description").toString();
                            }
                            if (!TextUtils.isEmpty(map.get("image").toString())) {
                                temp.image =map.get("image").toString();
                            }
                            if (!TextUtils.isEmpty(map.get("isDiscounted").toString())) {
                                temp.isDiscounted = Boolean.parseBoolean(map.get("isDiscounted").toString());
                            }

                            if (!TextUtils.isEmpty(map.get("price").toString())) {
                                temp.price = Double.parseDouble(map.get("price").toString());
                            }
                            if (!TextUtils.isEmpty(map.get("quantity").toString())) {
                                temp.weight_formated = map.get("quantity").toString();
                            }
                            // Unavailable products are never added, so search can never return
                            // them.
                            if (temp.available) {
                                products.add(temp);
                            }
                        }
                    }
                    // With maxSubCategory 2, indices 0, 1 and 2 are read in turn. After index 2
                    // the cursor moves to the next category at sub category 0.
                    if(subCategoryIndex<maxSubCategory){
                        subCategoryIndex++;
                        loadAllproducts();
                    }else{
                        currentCategoryIndex++;
                        subCategoryIndex=0;
                        loadAllproducts();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read ends the chain here. products keeps only what was loaded
                    // before the failure, and search still works on that part.
                    dismissProgressDialog();
                    Toast.makeText(Search.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            dismissProgressDialog();
            // Runs once, after the last node has been read. It sorts case-sensitively by name.
            Collections.sort(products, new Comparator<Product>() {
                public int compare(Product product, Product t1) {
                    return product.getName().compareTo(t1.getName());
                }
            });
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        products = new ArrayList<>();
        // The category list is required. The loop below iterates over it, so a missing extra makes
        // that loop throw.
        categories = (ArrayList<Category>) getIntent().getSerializableExtra("category");
        inputSearch = (EditText) findViewById(R.id.search);
        category = (TextView) findViewById(R.id.category);
        subCategory = (TextView) findViewById(R.id.subcategory);
        categoryList = new ArrayList<>();
        for (Category category : categories) {
            categoryList.add(category.name);
        }

        // The picker indices match categories because categoryList was filled in the same order.
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCategory(categoryList);
            }
        });

        subCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub category picker opens only after a category has been picked, because
                // that is what sets subCategoryList.
                if (subCategoryList != null) {
                    launchSubCategory();
                }
            }
        });

        findViewById(R.id.ic_Search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputSearch.getText() != null) {
                    if (inputSearch.getText().toString().length() > 0) {
                        search();
                    } else {
                        Toast.makeText(Search.this, "Please enter the product to be searched !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Search.this, "Please enter the product to be searched !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The search button stays active while loading runs, so an early search only sees the
        // products read so far.
        showProgressDialog();
        loadAllproducts();

    }

    /**
     * Picking a category shows its name, resets the sub category label and loads that category's
     * sub category names for the second picker.
     */
    void launchCategory(final ArrayList<String> categoryNames) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Category");
        builder.setItems(categoryNames.toArray(new String[categoryNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                subCategory.setText("Select Sub Category");
                category.setText(categoryNames.get(i));
                categoryName = categoryNames.get(i);
                subCategoryList = new ArrayList<>();
                subCategoryList = categories.get(i).subCategories;
                mAlertDialog.dismiss();
            }
        });
        // Any open picker is dismissed first, so the shared mAlertDialog field always refers to
        // the one that is showing.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    void launchSubCategory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select SubCategory");
        builder.setItems(subCategoryList.toArray(new String[subCategoryList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                subCategory.setText(subCategoryList.get(i));
                subCategoryName = subCategoryList.get(i);
                mAlertDialog.dismiss();
            }
        });

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Shared by both pickers. The item click handlers close whichever dialog was created last.
     */
    private AlertDialog mAlertDialog;

    /**
     * Reads one node, Products/<category>/<subCategory>, and keeps products whose name contains
     * the lowercased input. It builds each Product only from the raw map, so the available flag is
     * not checked. The listener is never removed, so every later change at that node runs the
     * query again and reopens the results screen.
     */
    void getSubCategoriesWithProducts(String category, String subCategory, String input) {
        final String search = input.toLowerCase();
        ArrayList<SubCategory> subCategories = new ArrayList<>();
        Log.i("Param", category + " " + subCategory + " " + search);
        databaseReference = FirebaseDatabase.getInstance().getReference("Products").child(category).child(subCategory);
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<Product> products = new ArrayList<Product>();
                if (dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot product : dataSnapshot.getChildren()) {
                        Log.e("Image key ", product.getKey());
                        Log.e("Image child ", product.getValue().toString());
                        Map<String, Object> map = (Map<String, Object>) product.getValue();
                        Product temp = new Product();
                        temp.id = Integer.parseInt(product.getKey().toString());
                        if (!TextUtils.isEmpty(map.get("name").toString())) {
                            temp.name = map.get("name").toString();
                        }
                        if (!TextUtils.isEmpty(map.get("description").toString())) {
                            temp.manufacturer = map.get("description").toString();
                        }
                        if (!TextUtils.isEmpty(map.get("image").toString())) {
                            temp.image=map.get("image").toString();
                        }
                        if (!TextUtils.isEmpty(map.get("isDiscounted").toString())) {
                            temp.isDiscounted = Boolean.parseBoolean(map.get("isDiscounted").toString());
                        }

                        if (!TextUtils.isEmpty(map.get("price").toString())) {
                            temp.price = Double.parseDouble(map.get("price").toString());
                        }
                        if (!TextUtils.isEmpty(map.get("quantity").toString())) {
                            temp.weight_formated = map.get("quantity").toString();
                        }
                        // A case-insensitive substring match, so "app" matches "Green Apple".
                        if (temp.name.toLowerCase().contains(search)) {
                            products.add(temp);
                        }
                    }

                    SubCategory subCategory = new SubCategory();
                    subCategory.name = "Search Results";
                    subCategory.products = products;

                    Intent intent = new Intent(Search.this, SpecialityStoreWholesalerProductViewActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("subCategory", subCategory);
                    startActivity(intent);


                } else {
                    // The "no product" message appears only for an empty node. A node with
                    // children but no matches still opens the results screen with an empty list.
                    Toast.makeText(Search.this, "Sorry no product found !", Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Filters the products already loaded. The picked category and sub category do not narrow the
     * results.
     */
    void search() {
        String input = inputSearch.getText().toString().toLowerCase();

        ArrayList<Product> products = new ArrayList<>();
        for (Product product : this.products) {
            // The input was lowercased above, so "RICE" and "rice" both match "Basmati Rice".
            if (product.name.toLowerCase().contains(input)) {
                products.add(product);
            }
        }
        if (products.size() > 0) {
            SubCategory subCategory = new SubCategory();
            subCategory.name = "Search Results";
            subCategory.products = products;
            Intent intent = new Intent(Search.this, SpecialityStoreWholesalerProductViewActivity.class);
            // Passed only as a label. It is null when no category has been picked.
            intent.putExtra("category", categoryName);
            intent.putExtra("subCategory", subCategory);
            startActivity(intent);
        } else {
            Toast.makeText(Search.this, "No Product Found !", Toast.LENGTH_SHORT).show();
        }


    }


}
