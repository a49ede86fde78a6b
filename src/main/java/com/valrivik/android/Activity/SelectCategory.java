/*
 * Shows the categories handed in by the caller as an expandable list, with category names as
 * groups and their sub-category names as children, and searches products inside the chosen
 * sub-category. A child tap stores the group and child names in categoryName and categorySub. The
 * search field's text watcher reads those two fields on every change and runs a one-shot prefix
 * query on Products/<category>/<sub-category>, ordered by name. The matches become Product
 * objects, are wrapped in a sub-category titled "Search Results", and are passed with the category
 * name to the product view screen. Expanding or collapsing a group only toasts its name.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.valrivik.android.Util.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCategory extends ParentActivity {

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ArrayList<Category> categories;
    String categoryName = null;
    String categorySub = null;
    ArrayList<SubCategory> subCategories;
    DatabaseReference databaseReference;
    EditText inputSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        categories = new ArrayList<>();

        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        // The starting intent must carry an ArrayList<Category> under "category"; without it
        // categories is null and the log call below throws.
        categories = (ArrayList<Category>) getIntent().getSerializableExtra("category");
        inputSearch = (EditText) findViewById(R.id.search);

        Log.i("categories", categories.toString());
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // listDataHeader order sets the group positions, so group i in the list is
        // categories.get(i).
        for (Category category : categories
                ) {
            String entry = category.name;
            listDataHeader.add(entry);
            // Categories with no sub-categories still get a header but no map entry, so their
            // group has no children.
            if (category.subCategories != null && category.subCategories.size() > 0) {
                listDataChild.put(entry, category.subCategories);
            }
        }
        Log.i("Data", listDataChild.toString());

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning false leaves expand and collapse to the list's default handling.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Toast.makeText(getApplicationContext(),
                        listDataHeader.get(groupPosition) + " Expanded",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Listview Group collapsed listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                Toast.makeText(getApplicationContext(),
                        listDataHeader.get(groupPosition) + " Collapsed",
                        Toast.LENGTH_SHORT).show();

            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {


                // Children are looked up by the group's name. Example: tapping child 0 of group 2
                // stores the third category's name and the first name in its sub-category list.
                categoryName = listDataHeader.get(groupPosition);
                categorySub = listDataChild.get(
                        listDataHeader.get(groupPosition)).get(
                        childPosition);

                // Returning false lets the list run its default child-click handling as well.
                return false;
            }
        });

        // Every text change starts a new query. categoryName and categorySub stay null until a
        // child row has been tapped; until then a text change only toasts the field's hint.
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (categorySub == null) {
                    Toast.makeText(getApplicationContext(), R.string.select_category_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // cs holds the whole current text, not only the change: typing "p" after "a"
                // searches "ap".
                getSubCategoriesWithProducts(categoryName, categorySub, cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    void getSubCategoriesWithProducts(final String category, String query, final String search) {
        subCategories = new ArrayList<>();
        // The sub-category name arrives as query and is used as a path segment, so the search
        // covers only that one sub-category's products.
        databaseReference = FirebaseDatabase.getInstance().getReference("Products").child(category).child(query);
        databaseReference.orderByChild("name").startAt(search).endAt(search + "\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Product> products = new ArrayList<>();
                for (DataSnapshot productSnapshot : dataSnapshot.getChildren()) {
                    Log.e("Image key ", productSnapshot.getKey());
                    Log.e("Image child ", productSnapshot.getValue().toString());
                    Map<String, Object> data = (Map<String, Object>) productSnapshot.getValue();
                    Product product = new Product();
                    // Product keys must parse as ints; any other key makes parseInt throw.
                    product.id = Integer.parseInt(productSnapshot.getKey().toString());
                    // Each of the seven fields read below must be present, because toString is
                    // called on it; an empty value leaves that product field at its default.
                    if (!TextUtils.isEmpty(data.get("name").toString())) {
                        product.name = data.get("name").toString();
                    }
                    if (!TextUtils.isEmpty(data.get("description").toString())) {
                        // The description is stored as the manufacturer.
                        product.manufacturer = data.get("description").toString();
                    }
                    if (!TextUtils.isEmpty(data.get("image").toString())) {
                        product.image = data.get("image").toString();
                    }
                    if (!TextUtils.isEmpty(data.get("isDiscounted").toString())) {
                        // parseBoolean gives true only for "true" in any letter case; every other
                        // text gives false.
                        product.isDiscounted = Boolean.parseBoolean(data.get("isDiscounted").toString());
                    }
                    if (!TextUtils.isEmpty(data.get("fakePrice").toString())) {
                        // A non-numeric price text makes parseDouble throw NumberFormatException.
                        product.fakePrice = Double.parseDouble(data.get("fakePrice").toString());
                    }
                    if (!TextUtils.isEmpty(data.get("price").toString())) {
                        product.price = Double.parseDouble(data.get("price").toString());
                    }
                    if (!TextUtils.isEmpty(data.get("quantity").toString())) {
                        // The quantity text is kept as the formatted weight.
                        product.weight_formated = data.get("quantity").toString();
                    }
                    products.add(product);
                }

                // All matches go into one sub-category so the product view can show them like any
                // other sub-category.
                SubCategory sub = new SubCategory();
                sub.name = "Search Results";
                sub.products = products;

                // Each completed query opens a new product view, even when no product matched.
                Intent intent = new Intent(SelectCategory.this, SpecialityStoreWholesalerProductViewActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("subCategory", sub);
                startActivity(intent);

                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dismissProgressDialog();
                // On a cancelled query no screen opens and the user stays on the list.
                Toast.makeText(SelectCategory.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
