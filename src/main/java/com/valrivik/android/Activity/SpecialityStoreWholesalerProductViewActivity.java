/*
 * Products are shown by a ProductFragmentSpecial placed in productContainer. The fragment is fed
 * either the SubCategory list carried in the intent or the matches from one read of the whole
 * Firebase "Products" tree. The bottom bar mirrors the local cart kept by DBOperation:
 * invalidateViews rewrites the count and amount, and the checkout bar leads on and closes this
 * screen whenever the cart is not empty. Search lowercases the query once and compares it with
 * each lowercased product name.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.SubCategory;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.Fragment.ProductFragmentSpecial;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Product grid with the cart bar. Extra "subCategory" shows that sub category's products; extra
 * "inputSearch" shows the products under "Products" whose name contains the text, ignoring case.
 */
public class SpecialityStoreWholesalerProductViewActivity extends ParentActivity {

    /**
     * The bar's text views and the local cart store are all set in onCreate before the first
     * invalidateViews call.
     */
    TextView cartCount;
    TextView cartAmount;
    DBOperation dbOperation;

    /**
     * Called by ProductFragmentSpecial after each quantity change.
     */
    public void invalidateViews() {
        cartCount.setText("" + dbOperation.getCartCount());
        // The amount is the stored double printed after the rupee sign, so 97.0 shows as ₹97.0.
        cartAmount.setText("\u20b9" + dbOperation.getCartAmount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speciality_store_product_view);
        dbOperation = new DBOperation(this);
        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cartAmount = (TextView) findViewById(R.id.cartAmount);
        cartCount = (TextView) findViewById(R.id.TextView_cart_count);
        // As ProductTabActivity's check(): cart when signed in, else sign-in; empty cart: snackbar.
        findViewById(R.id.checkoutLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dbOperation.getCartCount() > 0) {
                    if (dbOperation.getUserLoginStatus() == 1) {
                        startActivity(new Intent(SpecialityStoreWholesalerProductViewActivity.this, CartActivity.class));
                    } else {
                        startActivity(new Intent(SpecialityStoreWholesalerProductViewActivity.this, SignInActivity.class));
                    }
                    // The screen finishes only when there is something to check out; an empty cart
                    // keeps the screen and shows the snackbar instead.
                    finish();
                } else {
                    Snackbar.make(findViewById(R.id.TextView_cart_count), "No products in the CART", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        // Fills the bar from whatever the cart already holds, before any products load.
        invalidateViews();

        // A subCategory extra takes priority; without it, an inputSearch extra is expected, and it
        // is lowercased here once for all comparisons.
        SubCategory subCategory = (SubCategory) getIntent().getSerializableExtra("subCategory");
        if (subCategory != null) {
            showProducts(subCategory.name, subCategory.products);
        } else {
            searchProducts(getIntent().getStringExtra("inputSearch").toLowerCase());
        }
    }

    private void showProducts(String title, ArrayList<Product> products) {
        ((TextView) findViewById(R.id.categoryName)).setText(title);
        ProductFragmentSpecial productFragment = new ProductFragmentSpecial();
        // The list is assigned straight to the fragment's field rather than passed through
        // arguments; replace swaps out any fragment already in the container.
        productFragment.mProducts = products;
        getSupportFragmentManager().beginTransaction().replace(R.id.productContainer, productFragment).commit();
    }

    /**
     * Reads Products/<category>/<sub category>/<id> once, each product as Search reads it.
     */
    private void searchProducts(final String search) {
        showProgressDialog();
        FirebaseDatabase.getInstance().getReference("Products").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Product> products = new ArrayList<>();
                for (DataSnapshot category : dataSnapshot.getChildren()) {
                    for (DataSnapshot subCategory : category.getChildren()) {
                        for (DataSnapshot product : subCategory.getChildren()) {
                            // Each product is read twice: once as a Product bean for its declared
                            // fields, and once as a raw map. The map's name, description, image,
                            // isDiscounted, price and quantity override the bean when they are not
                            // empty.
                            Map<String, Object> map = (Map<String, Object>) product.getValue();
                            Product temp = product.getValue(Product.class);
                            // The database key becomes the id, so keys must be integer strings;
                            // key "111" gives id 111.
                            temp.id = Integer.parseInt(product.getKey());
                            if (!TextUtils.isEmpty(map.get("name").toString())) {
                                temp.name = map.get("name").toString();
                            }
                            if (!TextUtils.isEmpty(map.get("description").toString())) {
                                // description is stored in the manufacturer field, and quantity
                                // further down in weight_formated.
                                temp.manufacturer = map.get("description").toString();
                            }
                            if (!TextUtils.isEmpty(map.get("image").toString())) {
                                temp.image = map.get("image").toString();
                            }
                            if (!TextUtils.isEmpty(map.get("isDiscounted").toString())) {
                                // These are parsed from text: "true" gives true and any other text
                                // gives false; a price of "48.5" gives 48.5.
                                temp.isDiscounted = Boolean.parseBoolean(map.get("isDiscounted").toString());
                            }
                            if (!TextUtils.isEmpty(map.get("price").toString())) {
                                temp.price = Double.parseDouble(map.get("price").toString());
                            }
                            if (!TextUtils.isEmpty(map.get("quantity").toString())) {
                                temp.weight_formated = map.get("quantity").toString();
                            }
                            // Filtering happens after each product is built, so the whole tree is
                            // scanned every time; products not marked available never show.
                            if (temp.available && temp.name.toLowerCase().contains(search)) {
                                products.add(temp);
                            }
                        }
                    }
                }
                dismissProgressDialog();
                // An empty result leaves the screen without a fragment and only shows a toast.
                if (products.size() > 0) {
                    showProducts("Search Results", products);
                } else {
                    Toast.makeText(SpecialityStoreWholesalerProductViewActivity.this, "No Product Found !", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read just hides the progress dialog, without any message.
                dismissProgressDialog();
            }
        });
    }
}
