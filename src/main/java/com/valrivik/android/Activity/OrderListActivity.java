/*
 * Lists the signed-in user's orders from Firebase Realtime Database and keeps the list live.
 * onCreate shows a progress dialog and calls getOrders, which queries "orders" for entries whose
 * mobileNo equals the stored user's telephone and attaches a listener that stays until onDestroy.
 * Each snapshot is turned into OrderFirebase objects with their Product lists and merged into two
 * index-aligned lists, orderFirebaseArrayList and orderIds, which ListOrderAdapter shows in the
 * ListView. onPause cancels the Retrofit calls tracked in mNetworkRequets, and going back opens
 * DashBoardActivity.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.OrderFirebase;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import retrofit2.Call;

public class OrderListActivity extends ParentActivity {
    private TextView mTextView_refresh;
    private RecyclerView mRecyclerView;
    /**
     * Retrofit calls still in flight, kept so onPause can cancel them; nothing in this class adds
     * to it.
     */
    private ArrayList<Call> mNetworkRequets = new ArrayList<Call>(1);
    /**
     * mIsOnPausedCalled is true from onPause until the next onResume.
     */
    private boolean mIsOnPausedCalled, mIsRequestIsInProcess;
    private ListOrderAdapter mOrderAdapter;
    /**
     * Index-aligned with orderIds: orderIds.get(i) is the orderId of
     * orderFirebaseArrayList.get(i), and the merge in onDataChange depends on this pairing.
     */
    ArrayList<OrderFirebase> orderFirebaseArrayList;
    ArrayList<String> orderIds;
    ListView listView;
    DatabaseReference databaseReference;
    DBOperation dbOperation;
    /**
     * This user's orders and the listener getOrders attaches to them, removed at onDestroy.
     */
    Query mOrdersQuery;
    ValueEventListener mOrdersListener;
    /**
     * Cleared by the first snapshot, so the newest-first reversal runs only once for the life of
     * the activity.
     */
    boolean loadOneTime = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        dbOperation = new DBOperation(this);

        listView = (ListView) findViewById(R.id.orders);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Orders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.product_recycler_view);
        mTextView_refresh = (TextView) findViewById(R.id.TextView_refresh);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mTextView_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        // The dialog stays up until the first onDataChange or onCancelled dismisses it.
        showProgressDialog();
        getOrders();

    }

    @Override
    protected void onPause() {
        mIsOnPausedCalled = true;
        for (Call call : mNetworkRequets) {
            // Only calls that have already been executed and are not yet cancelled are cancelled.
            if (call != null && !call.isCanceled() && call.isExecuted()) {
                call.cancel();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnPausedCalled = false;
    }

    @Override
    protected void onDestroy() {
        // mOrdersQuery and mOrdersListener are always set by the getOrders call in onCreate.
        // Removing the listener stops callbacks from reaching this activity after it is destroyed.
        mOrdersQuery.removeEventListener(mOrdersListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back runs the default handling, then opens DashBoardActivity and finishes this activity.
        Intent p = new Intent(this, DashBoardActivity.class);
        startActivity(p);
        finish();
    }

    /**
     * The listener stays attached until onDestroy, so onDataChange runs again with the full
     * matching set on every change. Both lists are created once per call and shared across those
     * updates.
     */
    void getOrders() {
        orderFirebaseArrayList = new ArrayList<>();
        orderIds = new ArrayList<>();
        // A fresh DBOperation supplies the telephone number, and only children of "orders" whose
        // mobileNo equals it match.
        mOrdersQuery = FirebaseDatabase.getInstance().getReference().child("orders").orderByChild("mobileNo").equalTo(new DBOperation(this).getUserCred().telephone);
        mOrdersListener = mOrdersQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot d : snapshot.getChildren()) {
                    OrderFirebase orderFirebase = new OrderFirebase();
                    // Each order is read as a raw map. Every field is taken from its toString form
                    // and set only when that string is non-empty, so a blank value leaves the
                    // OrderFirebase default in place.
                    Map<String, Object> order = (Map<String, Object>) d.getValue();
                    if (!TextUtils.isEmpty(order.get("address").toString()))
                        orderFirebase.address = order.get("address").toString();
                    if (!TextUtils.isEmpty(order.get("payType").toString()))
                        orderFirebase.payType = order.get("payType").toString();
                    if (!TextUtils.isEmpty(order.get("deliveryType").toString()))
                        orderFirebase.deliveryType = order.get("deliveryType").toString();
                    if (!TextUtils.isEmpty(order.get("deliveryDate").toString()))
                        orderFirebase.deliveryDate = order.get("deliveryDate").toString();
                    if (!TextUtils.isEmpty(order.get("address").toString()))
                        orderFirebase.address = order.get("address").toString();
                    if (!TextUtils.isEmpty(order.get("deliveryCharges").toString()))
                        orderFirebase.deliveryCharges = Double.parseDouble(order.get("deliveryCharges").toString());
                    if (!TextUtils.isEmpty(order.get("totalAmount").toString()))
                        orderFirebase.totalAmount = Double.parseDouble(order.get("totalAmount").toString());
                    if (!TextUtils.isEmpty(order.get("productAmount").toString()))
                        orderFirebase.productAmount = Double.parseDouble(order.get("productAmount").toString());
                    if (!TextUtils.isEmpty(order.get("mobileNo").toString()))
                        orderFirebase.mobileNo = order.get("mobileNo").toString();
                    if (!TextUtils.isEmpty(order.get("orderId").toString()))
                        orderFirebase.orderId = order.get("orderId").toString();
                    if (!TextUtils.isEmpty(order.get("status").toString()))
                        orderFirebase.status = order.get("status").toString();

                    ArrayList<Product> products = new ArrayList<>();
                    // Each child under "products" is one product map, converted the same way as
                    // the order fields, with qty parsed as an int.
                    for (DataSnapshot dot : d.child("products").getChildren()) {
                        Log.e("Image key ", dot.getKey());
                        Log.e("Image child ", dot.getValue().toString());
                        Map<String, Object> product = (Map<String, Object>) dot.getValue();
                        Product product1 = new Product();
                        if (!TextUtils.isEmpty(product.get("name").toString()))
                            product1.name = product.get("name").toString();
                        if (!TextUtils.isEmpty(product.get("image").toString()))
                            product1.image = product.get("image").toString();
                        if (!TextUtils.isEmpty(product.get("weight_formated").toString()))
                            product1.weight_formated = product.get("weight_formated").toString();
                        if (!TextUtils.isEmpty(product.get("totalPrice").toString()))
                            product1.totalPrice = Double.parseDouble(product.get("totalPrice").toString());
                        if (!TextUtils.isEmpty(product.get("qty").toString()))
                            product1.qty = Integer.parseInt(product.get("qty").toString());

                        products.add(product1);
                    }
                    orderFirebase.products = products;

                    // Merges by orderId: a known id replaces its entry at the same index, and a
                    // new id is appended to both lists. Example: lists [C, B, A] and a snapshot
                    // with B changed and new D give [C, B', A, D].
                    if (orderIds.contains(orderFirebase.orderId)) {
                        int ind = orderIds.indexOf(orderFirebase.orderId);
                        orderFirebaseArrayList.set(ind, orderFirebase);
                    } else {
                        orderIds.add(orderFirebase.orderId);
                        orderFirebaseArrayList.add(orderFirebase);
                    }
                }

                // On the first snapshot both lists are reversed together, which keeps them paired:
                // query order [A, B, C] becomes [C, B, A]. Ids first seen in later snapshots go to
                // the end.
                if (loadOneTime) {
                    loadOneTime = false;
                    Collections.reverse(orderFirebaseArrayList);
                    Collections.reverse(orderIds);
                }

                dismissProgressDialog();

                // The adapter is created on the first non-empty result. After that the same list
                // goes to dataUpdate and the adapter is set on the ListView again.
                if (orderFirebaseArrayList.size() > 0) {
                    if (mOrderAdapter == null) {
                        mOrderAdapter = new ListOrderAdapter(OrderListActivity.this, orderFirebaseArrayList);
                        listView.setAdapter(mOrderAdapter);
                    } else {
                        mOrderAdapter.dataUpdate(orderFirebaseArrayList);
                        listView.setAdapter(mOrderAdapter);
                    }
                } else {
                    // An empty match, or an empty later snapshot while the list is still empty,
                    // shows this toast instead of touching the adapter.
                    Toast.makeText(OrderListActivity.this, "No Orders...Please Place Order", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled query the dialog is dismissed and a network-error toast is shown,
                // and the list is left unchanged.
                dismissProgressDialog();
                Toast.makeText(OrderListActivity.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });


    }


}
