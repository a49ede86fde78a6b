/*
 * Shows one order passed in the "order" extra: the user's name and phone, the delivery date,
 * status progress, delivery charges, total and one row per product. When payClicked is true it
 * starts an Instamojo payment on opening. The success or failure callback writes a status string
 * into the order's payType in Firebase through a transaction, and the screen then finishes. The
 * broadcast receiver registered for the payment is unregistered in onDestroy.
 */
package com.valrivik.android.Activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valrivik.android.DTO.OrderFirebase;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.User;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.Utils;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity1 extends ParentActivity{


    private  WebServices.OrderDetailService mOrderDetailService;
    public TextView mTextView_order_id_value;
    public TextView mTextView_order_date_value;
    public TextView mTextView_amount_order_row;
    public TextView mTextView_payable_order_row;
    public ImageView mImageView_packed;
    public ImageView mImageView_dispatched;
    public ImageView mImageView_delivered;
    public TextView mTextView_packed;
    public TextView mTextView_dispatched;
    public TextView mTextView_delivered;
    private ImageLoader mImageLoader= ImageLoader.getInstance();
    InstamojoPay instamojoPay;
    IntentFilter filter;
    int orderId=145;
    double orderAmount=0;
    InstapayListener listener;
    OrderFirebase orderFirebase;
    public LinearLayout mOrder_detail_items;
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.category_loading)
            .showImageOnFail(R.drawable.category_loading)
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.category_loading).build();
    /**
     * Set from the intent. Only ListOrderAdapter's pay label sends true.
     */
    boolean payClicked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order Detail");
        Bundle b = getIntent().getExtras();
        orderFirebase = (OrderFirebase) getIntent().getSerializableExtra("order");
        orderId = b.getInt("orderId");

        mOrder_detail_items     = (LinearLayout) findViewById(R.id.order_detail_items);
        // Defaults to false, so a plain row tap only displays the order.
        payClicked = getIntent().getBooleanExtra("payClicked",false);

        User user = new DBOperation(this).getUserCred();

        if (payClicked){
            // The (int) cast drops any fraction, so a total of 249.75 would be sent as "249".
            // Email and name come from the stored credentials, the phone from the order, and the
            // purpose is the app name.
            callInstamojoPay(user.emailAddress, orderFirebase.mobileNo, "" + ((int) orderFirebase.totalAmount), getResources().getString(R.string.app_name), user.username);
        }
        // Same paid test as the order list: payType containing "suc". INVISIBLE hides the icon but
        // keeps its space in the layout.
        if (orderFirebase.payType.contains("suc")){
            ((ImageView) findViewById(R.id.paymentStatus)).setVisibility(View.VISIBLE);
        }
        else {
            ((ImageView) findViewById(R.id.paymentStatus)).setVisibility(View.INVISIBLE);
        }
        mTextView_order_id_value     = (TextView)findViewById(R.id.TextView_order_id_value);
        mTextView_order_date_value   = (TextView)findViewById(R.id.TextView_order_date_value);
        mTextView_amount_order_row   = (TextView) findViewById(R.id.TextView_amount_order_row);
        mTextView_payable_order_row  = (TextView) findViewById(R.id.TextView_payable_order_row);
        mTextView_packed      = (TextView) findViewById(R.id.TextView_packed);
        mTextView_dispatched  = (TextView) findViewById(R.id.TextView_dispatched);
        mTextView_delivered   = (TextView) findViewById(R.id.TextView_delivered);
        mImageView_packed     = (ImageView) findViewById(R.id.ImageView_packed);
        mImageView_dispatched = (ImageView) findViewById(R.id.ImageView_dispatched);
        mImageView_delivered  = (ImageView) findViewById(R.id.ImageView_delivered);
        // Must run after the findViewById calls above, since setView writes into those fields.
        setView(orderFirebase);

    }

    @Override
    protected void onDestroy() {
        // Kept while the payment runs with this screen in the background, released here.
        if (instamojoPay != null) {
            unregisterReceiver(instamojoPay);
        }
        super.onDestroy();
    }

    /**
     * The order-id and date views are filled with the user's name and phone. The payable view gets
     * the delivery date.
     */
    void setView(OrderFirebase order) {

        User user = new DBOperation(this).getUserCred();
        mTextView_order_id_value.setText(user.username);
        mTextView_order_date_value.setText(user.telephone);
        mTextView_payable_order_row.setText(order.deliveryDate);
        String status = order.status;
        Log.i("Order Status",status);
        // Uses the same cumulative marking as the list row. A status other than the three shown
        // marks nothing.
        if(status.equals("Processed")){
            mImageView_packed.setImageResource(R.drawable.order_status_done);
        } else if (status.equals("Dispatched")){
            mImageView_packed.setImageResource(R.drawable.order_status_done);
            mImageView_dispatched.setImageResource(R.drawable.order_status_done);
        } else if(status.equals("Delivered")){
            mImageView_packed.setImageResource(R.drawable.order_status_done);
            mImageView_dispatched.setImageResource(R.drawable.order_status_done);
            mImageView_delivered.setImageResource(R.drawable.order_status_done);
        }


        ArrayList<Product> productCartItems= order.products;
        String rawMoneyCartTotal = "₹"+order.totalAmount;
        String rawcharges = "₹"+order.deliveryCharges;
        ((TextView)findViewById(R.id.deliveryChargesAmount)).setText(rawcharges);
        ((TextView)findViewById(R.id.TextView_total_value)).setText(rawMoneyCartTotal);
        // A null product list hides the whole items card instead of showing an empty one.
        if(productCartItems == null){
            findViewById(R.id.CardView_item_details).setVisibility(View.GONE);
        }else{
            findViewById(R.id.CardView_item_details).setVisibility(View.VISIBLE);
            renderItems(productCartItems);
        }


    }


    private void renderItems( ArrayList<Product> productCartItems ) {
        // Existing rows are removed so a second render does not stack duplicates.
        mOrder_detail_items.removeAllViews();
        if(productCartItems != null){
            for(Product productItem : productCartItems){
                // Null entries in the product list are skipped without a row.
                if(productItem != null){
                    // Each row is inflated without a parent and then added to mOrder_detail_items.
                    View row = LayoutInflater.from(OrderDetailActivity1.this).inflate(R.layout.order_detail_items_row, null, false);
                    TextView product_name = (TextView)row.findViewById(R.id.TextView_product_name);
                    TextView cart_total = (TextView)row.findViewById(R.id.TextView_cart_total);
                    TextView cart_weight = (TextView)row.findViewById(R.id.TextView_cart_weight);
                    TextView product_weight = (TextView)row.findViewById(R.id.TextView_product_weight);
                    ImageView product_image = (ImageView)row.findViewById(R.id.ImageView_product_image);
                    product_name.setText(productItem.name);
                    product_weight.setText(productItem.weight_formated);
                    ImageViewAware imageViewAware = new ImageViewAware(product_image, false);
                    // Loads asynchronously. Loading, failure and an empty URI all show
                    // category_loading under mImageOptions.
                    mImageLoader.displayImage(productItem.image, imageViewAware, mImageOptions);
                    cart_weight.setText(getResources().getString(R.string.total_weight)+" : " + productItem.qty);
                    cart_total.setText(getResources().getString(R.string.total_amt) + " : ₹" + productItem.totalPrice);
                    mOrder_detail_items.addView(row);
                }


            }
        }
    }


    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {

        /**
         * Registers the Instamojo receiver and starts the payment with the listener callback
         */
        instamojoPay = new InstamojoPay();
        // The receiver stays registered until onDestroy unregisters it.
        filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();

        // A JSONException here is only logged, and the payment still starts with whatever fields
        // were put.
        try {
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyername);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener field must be built before start, which receives it.
        initListener();
        instamojoPay.start(this, pay, listener);
    }

    /**
     * Instamojo Pay activity listener
     */
    private void initListener() {
        // Both outcomes go to updateStatusOfPayOnline. A failure also shows the reason in a toast.
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                updateStatusOfPayOnline(Utils.PAY_ONLINE_SUCCESS    );
            }

            @Override
            public void onFailure(int code, final String reason) {
                Toast.makeText(getApplicationContext(), "Failed: " + reason, Toast.LENGTH_LONG).show();
                updateStatusOfPayOnline(Utils.PAY_ONLINE_FALIURE    );
            }
        };
    }
/**
 * Overwrites payType on every order whose orderId child equals this order's orderId. If the
 * written status contains "suc", the list and this screen will show the order as paid from then
 * on.
 */
void updateStatusOfPayOnline(final String status){
    final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    // orderId is the number shown to the user, not the order's key: find the order by it.
    firebaseDatabase.getReference("orders").orderByChild("orderId").equalTo(orderFirebase.orderId).addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot orders) {
            // Each matching order gets its own transaction. With no match nothing is written and
            // the screen stays open.
            for (DataSnapshot order : orders.getChildren()) {
                DatabaseReference orderReference = firebaseDatabase.getReference("orders").child(order.getKey());
                orderReference.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // payType is set to the status whatever its current value is, so a retried
                        // transaction writes the same result.
                        mutableData.child("payType").setValue(status);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        // On a write error nothing happens and the screen stays open. On success
                        // the screen finishes once per matching order.
                        if (databaseError == null) {
                            // The success toast appears only when the status text contains
                            // "ucces".
                            if (status.contains("ucces")){
                                Toast.makeText(OrderDetailActivity1.this,"Payment Successful !",Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    }
                });
            }
        }

        // A failed query is ignored, with no message and no status written.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });
}
}
