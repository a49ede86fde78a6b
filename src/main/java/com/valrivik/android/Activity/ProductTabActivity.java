/*
 * Shows the products of one category as scrollable tabs, one tab for each sub category, read live
 * from the Firebase Realtime Database under Products/<category name>. onCreate reads the Category
 * extra, wires up the cart, checkout and search views, then shows a progress dialog and calls
 * getSubCategoriesWithProducts. Its listener rebuilds the sub category list and passes it to
 * setProductFragments, which refills the one shared ViewPagerAdapter with a ProductFragment per
 * sub category. Cart figures and login status come from DBOperation, and the cart taps route to
 * CartActivity or SignInActivity from them. onDestroy relies on the listener fields that
 * getSubCategoriesWithProducts sets.
 */
package com.valrivik.android.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.Fragment.ProductFragment;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ProductTabActivity extends ParentActivity {


    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private ProductFragment productFragment;

    private WebServices.CategoryService mCategoryService;
    private WebServices.GetProductsForCategory getProductsForCategory;
    Category category;
    DatabaseReference databaseReference;
    ValueEventListener mListener;
    ArrayList<Product> productList;
    ArrayList<SubCategory> subCategories;
    String categoryName;
    TextView cartCount;
    TextView cartAmount;
    DBOperation dbOperation;

    /**
     * Routes the checkout tap. With at least one cart item, a user whose login status is 1 goes to
     * CartActivity and any other status goes to SignInActivity. This activity finishes in both
     * cases, unlike the cart count tap in onCreate, which leaves it on the back stack. An empty
     * cart only shows a Snackbar anchored to the cart count view.
     */
    void check() {
        if (dbOperation.getCartCount() > 0) {
            if (dbOperation.getUserLoginStatus() == 1) {
                startActivity(new Intent(this, CartActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, SignInActivity.class));
                finish();
            }
        } else {
            Snackbar.make(findViewById(R.id.TextView_cart_count), "No products in the CART", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }
    }
    /**
     * Reads the count and amount fresh from DBOperation on every call and prefixes the amount with
     * the rupee sign. It writes to cartCount and cartAmount, so it can only run after onCreate has
     * looked up both views.
     */
    public void invalidateViews() {
        if (dbOperation == null) {
            dbOperation = new DBOperation(this);
        }
        cartCount.setText("" + dbOperation.getCartCount());
        cartAmount.setText("\u20b9" + dbOperation.getCartAmount());
    }

    int subcategoriesSize=0;
    int position=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tab);
        loadSearchModule();
        // The launching intent must carry a Serializable Category under "category". If it is
        // missing, category is null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        category = (Category) getIntent().getSerializableExtra("category");
        categoryName = category.name;
        dbOperation = new DBOperation(this);
        TextView textView = (TextView) findViewById(R.id.categoryName);
        textView.setText("Products");
        // Tapping the title closes this screen, so it acts as a back button.
        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        cartAmount = (TextView) findViewById(R.id.cartAmount);
        cartCount = (TextView) findViewById(R.id.TextView_cart_count);
        // Same routing as check(), except that this activity is not finished, so Back returns here
        // from the cart or sign-in screen.
        cartCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dbOperation.getCartCount() > 0) {
                    if (dbOperation.getUserLoginStatus() == 1) {
                        startActivity(new Intent(ProductTabActivity.this, CartActivity.class));
                    } else {
                        startActivity(new Intent(ProductTabActivity.this, SignInActivity.class));
                    }

                } else {
                    Snackbar.make(findViewById(R.id.TextView_cart_count), "NO products in the CART", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }
            }
        });
        findViewById(R.id.checkoutLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
        // invalidateViews has to follow the lookups above because it writes to both cart views.
        // The progress dialog shown next is dismissed in either callback of the database listener.
        invalidateViews();
        showProgressDialog();
        getSubCategoriesWithProducts();
    }

    /**
     * Expects the node layout Products/<category>/<sub category>/<numeric product id>/<fields>,
     * and builds one SubCategory for each sub category child.
     */
    void getSubCategoriesWithProducts() {
        subCategories = new ArrayList<>();
        databaseReference = FirebaseDatabase.getInstance().getReference("Products").child(category.name);
        // The listener stays registered until onDestroy, so onDataChange runs again on every
        // change under this node and rebuilds the tabs each time.
        mListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Emptied at the start of each callback so that repeated data changes do not stack
                // duplicate sub categories.
                subCategories.clear();
                for (DataSnapshot subcategory : dataSnapshot.getChildren()) {
                    SubCategory subCategory = new SubCategory();
                    subCategory.name = subcategory.getKey().toString();
                    ArrayList<Product> products = new ArrayList<>();
                    for (DataSnapshot product : subcategory.getChildren()) {
                        Log.e("Image key ", product.getKey());
                        Log.e("Image child ", product.getValue().toString());
                        // The raw field map overrides parts of the mapped Product. Every key read
                        // below must exist, because toString is called on each looked-up value. An
                        // empty string keeps the value that getValue(Product.class) produced.
                        Map<String, Object> map = (Map<String, Object>) product.getValue();
                        Product temp = new Product();
                        // The mapped object replaces the fresh Product created just above.
                        temp = product.getValue(Product.class);
                        // The child key must be an integer string, for example "12" gives id 12.
                        // Any other key makes parseInt throw.
                        temp.id = Integer.parseInt(product.getKey().toString());
                        if (!TextUtils.isEmpty(map.get("name").toString())) {
                            temp.name = map.get("name").toString();
                        }
                        if (!TextUtils.isEmpty(map.get("description").toString())) {
                            // The stored "description" goes into manufacturer, and further down
                            // "quantity" goes into weight_formated.
                            temp.manufacturer = map.get("description").toString();
                        }
                        if (!TextUtils.isEmpty(map.get("image").toString())) {
                            temp.image = map.get("image").toString();
                        }
                        if (!TextUtils.isEmpty(map.get("isDiscounted").toString())) {
                            temp.isDiscounted = Boolean.parseBoolean(map.get("isDiscounted").toString());
                        }
                        if (!TextUtils.isEmpty(map.get("fakePrice").toString())) {
                            temp.fakePrice = Double.parseDouble(map.get("fakePrice").toString());
                        }
                        if (!TextUtils.isEmpty(map.get("price").toString())) {
                            temp.price = Double.parseDouble(map.get("price").toString());
                        }
                        if (!TextUtils.isEmpty(map.get("quantity").toString())) {
                            temp.weight_formated = map.get("quantity").toString();
                        }
                        // Products whose available flag is false never reach a tab.
                        if (temp.available) {
                            products.add(temp);
                        }
                    }
                    // Sorts case-insensitively by name, so "apple" comes before "Banana".
                    Collections.sort(products, new Comparator<Product>() {
                        public int compare(Product product, Product t1) {
                            return product.getName().toLowerCase().compareTo(t1.getName().toLowerCase());
                        }
                    });
                    subCategory.products = products;
                    subCategories.add(subCategory);
                }
                dismissProgressDialog();
                // Firebase delivers children in key order, so reversing shows the last key first.
                // Keys A, B, C become tabs C, B, A.
                Collections.reverse(subCategories);
                // Every rebuild jumps back to the first tab, whichever tab was showing before.
                setProductFragments(subCategories, 0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dismissProgressDialog();
                Toast.makeText(ProductTabActivity.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the tabs only when every sub category has isResponseReceived set. It returns at the
     * first one still waiting, after the progress dialog has already been dismissed.
     */
    private void callSetProductFragment() {
        dismissProgressDialog();
        for (SubCategory subCategory : subCategories) {
            if (!subCategory.isResponseReceived) {
                return;
            }
        }
        setProductFragments(subCategories, 0);
    }

    /**
     * Rebuilds all tabs from scratch: clears or creates the adapter, adds one fragment for each
     * non-null sub category, then reattaches the pager and selects tabPosition.
     */
    private void setProductFragments(List<SubCategory> subCategories, int tabPosition) {
        if (subCategories == null) subCategories = new ArrayList<>();

        if (mAdapter == null) {
            mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        } else {
            // Reusing the adapter keeps one instance across repeated database callbacks. Clearing
            // it stops the tabs from piling up.
            mAdapter.clearAll();
        }
        for (SubCategory subCategory : subCategories) {
            if (subCategory != null) {
                productFragment = new ProductFragment();
                ArrayList<Product> products = subCategory.products;
                if (products != null) {
                    // Re-sorts case-sensitively by name, which replaces the earlier
                    // case-insensitive order. Uppercase letters compare lower, so "Banana" ends up
                    // before "apple".
                    Collections.sort(products, new Comparator<Product>() {
                        @Override
                        public int compare(Product o1, Product o2) {
                            return o1.name.compareTo(o2.name);
                        }
                    });
                    productFragment.mProducts = products;
                    // A sub category whose products list is null gets no tab.
                    mAdapter.addFragment(productFragment, subCategory.name);
                }

            }
        }
        mViewPager.setAdapter(mAdapter);
        // The TabLayout is linked to the pager only when there is at least one page.
        if (mAdapter.getCount() > 0) {
            mTabLayout.setupWithViewPager(mViewPager);
        }
        mViewPager.setCurrentItem(tabPosition);
        mViewPager.invalidate();
        mTabLayout.invalidate();
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * Keeps fragments and titles in two parallel lists with the same index. addFragment and
     * clearAll change both lists together so getPageTitle stays aligned with getItem.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Empties both lists and notifies the pager, so the following addFragment calls start
         * again at position 0.
         */
        public void clearAll() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
            notifyDataSetChanged();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Detaches the live listener. This needs databaseReference and mListener, which are only
     * assigned in getSubCategoriesWithProducts.
     */
    @Override
    protected void onDestroy() {
        databaseReference.removeEventListener(mListener);
        super.onDestroy();
    }


    /**
     * Wires the search bar. startSearch swaps the toolbar for the search view and opens the
     * keyboard, and closeSearch hides the keyboard and swaps the two views back.
     */
    void loadSearchModule() {
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.search)).setCursorVisible(true);
            }
        });
        findViewById(R.id.searchNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        ((EditText) findViewById(R.id.search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search action runs the same path as the searchNow button.
                // Returning true consumes the action.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.startSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.search)).setFocusable(true);
                ((EditText) findViewById(R.id.search)).setCursorVisible(true);
                findViewById(R.id.toolbar).setVisibility(View.GONE);
                findViewById(R.id.searchView).setVisibility(View.VISIBLE);
                EditText search = (EditText) findViewById(R.id.search);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        });


        findViewById(R.id.closeSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View myView = getCurrentFocus();
                if (myView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the clicked button's window token to close the keyboard. The check
                    // above only tests whether any view has focus.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.searchView).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Needs at least one character of input. On success it hides the keyboard, clears and closes
     * the search bar, and starts the results activity with the typed text.
     */
    void performSearch() {
        if (((EditText) findViewById(R.id.search)).getText().toString() != null && ((EditText) findViewById(R.id.search)).getText().toString().length() > 0) {
            View myView = getCurrentFocus();
            if (myView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
            }
            Intent searchIntent = new Intent(this, SpecialityStoreWholesalerProductViewActivity.class);
            searchIntent.putExtra("inputSearch", ((EditText) findViewById(R.id.search)).getText().toString());
            // The list this activity received under "categories" is passed on under the key
            // "category".
            searchIntent.putExtra("category", (ArrayList<Category>) getIntent().getSerializableExtra("categories"));


            ((EditText) findViewById(R.id.search)).setCursorVisible(false);
            ((EditText) findViewById(R.id.search)).setText(null);
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.searchView).setVisibility(View.GONE);
            startActivity(searchIntent);
        } else {
            Toast.makeText(this, "Please enter search text !", Toast.LENGTH_SHORT).show();
        }
    }
}
