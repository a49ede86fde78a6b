/*
 * Collects delivery details for the cart passed in the intent, writes one or more orders to the
 * Firebase "orders" node, then runs a fixed follow-up chain. Placing an order goes through
 * insertOrders or insertMultipleOrders, then sendNotification reads push tokens and posts them
 * through Retrofit, then payOrConfirm either starts an online payment or goes straight to sendMSG,
 * which texts the customer and opens OrderConfirmed. The fields orderFirebase, ordersPushedKey and
 * ordersPushedKeys carry the last built order and every pushed key along this chain, so each later
 * step reads what the insert step left behind. Pincode choices come from a live Firebase listener
 * that is removed in onDestroy.
 */
package com.valrivik.android.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.OrderFirebase;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.User;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkAdditions.Data;
import com.valrivik.android.NetworkAdditions.ResponseReturn;
import com.valrivik.android.NetworkAdditions.SendData;
import com.valrivik.android.NetworkAdditions.ServiceGenerator;
import com.valrivik.android.NetworkUtils.NetworkUtil;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.Utils;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SummaryActivity extends ParentActivity {


    /**
     * Loaded once in onCreate from the local database; its username, userId, telephone and
     * emailAddress are copied into each order and into the payment request.
     */
    User user;
    TextView TextView_pay_total_val, TextView_payable_label_value, TextView_choose_time_slot;
    TextView TextView_click_to_select_time_slot;
    DBOperation dbOperation;
    TextView deliveryCharges;
    /**
     * Sum of deliveryAmount and productsAmount, recomputed only by updateOrderView; every order
     * written copies this value.
     */
    double totalBillAmount = 0.0;
    double deliveryAmount = 0.0;
    double productsAmount = 0.0;
    /**
     * Set in onCreate to today or tomorrow by onTimeSet; insertMultipleOrders overwrites it with
     * an entry from dates before building each order.
     */
    String deliveryDate = null;
    ArrayList<Product> products;
    InstamojoPay instamojoPay;
    IntentFilter filter;
    InstapayListener listener;
    FirebaseDatabase fb_db_instance = null;
    DatabaseReference db_ref_Main = null;
    /**
     * Cleared on the first accepted tap of the place-order button so a second tap only shows a
     * toast; no shown code sets it back to true.
     */
    boolean placeOrderClickable = true;
    /**
     * Key of the most recently pushed order; updateStatusOfPayOnline runs its final transaction on
     * this key.
     */
    String ordersPushedKey = null;
    /**
     * Every key pushed from this screen, in push order; its size multiplies the payment amount and
     * each entry gets the payment status.
     */
    ArrayList<String> ordersPushedKeys = new ArrayList<>();
    /**
     * dates holds one "dd-MMM-yyyy" string per repeat order, index 0 being today;
     * insertMultipleOrders reads it by multipleOrderInsertCount.
     */
    ArrayList<String> listDays, dates = new ArrayList<>(), list;
    ArrayList<String> pincodes;
    DatabaseReference mDatabaseReference;
    TextView mEditText_user_area;
    /**
     * Number of extra days chosen; insertMultipleOrders writes days + 1 orders, matching the size
     * of dates.
     */
    int days = 0;
    boolean isrepeatOrder = false;
    String deliveryType = Utils.HOME_DELVERY;
    String payType = Utils.COD;
    /**
     * Index into dates for the order currently being written by insertMultipleOrders; advanced
     * only after a successful write.
     */
    int multipleOrderInsertCount = 0;

    private WebServices.OTPService mOTPService;
    private com.valrivik.android.NetworkAdditions.WebServices.RegisterUser updateStatus = null;
    /**
     * Retrofit calls that are still in flight; each callback removes its own call.
     */
    private ArrayList<Call> mNetworkRequets = new ArrayList<>(1);

    private boolean mIsOnPausedCalled;
    /**
     * Guards sendMSG so a second call while the SMS request is pending returns at once instead of
     * sending another text.
     */
    private boolean mIsRequestIsInProcess;

    /**
     * Last order built by an insert method; the notification, payment and SMS steps all read from
     * it after the write completes.
     */
    OrderFirebase orderFirebase;
    /**
     * Kept so onDestroy can detach the pincode listener that getPincode attaches.
     */
    ValueEventListener mPincodeListener;

    /**
     * Attaches a persistent listener on "pincodes", so the list is rebuilt on the first read and
     * again whenever that node changes.
     */
    void getPincode() {
        pincodes = new ArrayList<>();
        DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("pincodes");
        mPincodeListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Each child whose "codes" value is non-empty replaces pincodes entirely, so when
                // several children have codes the last one read wins.
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    OrderFirebase orderFirebase = new OrderFirebase();
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot1.getValue();
                    if (!TextUtils.isEmpty(map.get("codes").toString())) {
                        // Splits on commas with any surrounding whitespace, so "500001, 500002
                        // ,500003" gives three entries without spaces.
                        List<String> items = Arrays.asList(map.get("codes").toString().split("\\s*,\\s*"));
                        pincodes = new ArrayList<>(items);
                    }
                    // Re-attaches the same click behaviour that onCreate already set, once per
                    // child read.
                    mEditText_user_area.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showListInDialog();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
            }
        });
    }

    /**
     * Shows the current pincodes as a pick list; the chosen entry is written into the area field,
     * which insert methods later read as the order pincode.
     */
    void showListInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SummaryActivity.this);
        builder.setTitle("Select your Area");
        builder.setItems(pincodes.toArray(new String[pincodes.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mEditText_user_area.setText(pincodes.get(which));
            }
        });
        // Dismisses any dialog still held in the shared mAlertDialog before replacing it, so only
        // one list dialog is on screen.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Offers repeat counts and rebuilds dates and days from the choice; the chosen state decides
     * in the place-order handler whether one or several orders are written.
     */
    void showOrderRepeatDialog() throws ParseException {

        listDays = new ArrayList<>();
        listDays.add("1 more day");
        listDays.add("3 more days");
        listDays.add("7 more days");
        listDays.add("15 more days");
        listDays.add("Not now!");


        AlertDialog.Builder builder = new AlertDialog.Builder(SummaryActivity.this);
        builder.setTitle("Select Days for repeat order");
        builder.setItems(listDays.toArray(new String[listDays.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // "Not now!" is handled in the else branch, so parseInt below only ever sees the
                // leading number of the other entries.
                if (!listDays.get(which).equals("Not now!")) {
                    TextView tv = ((TextView) findViewById(R.id.repeatOrder));
                    tv.setText(listDays.get(which));
                    tv.setTextColor(getResources().getColor(R.color.a2));
                    isrepeatOrder = true;
                    String[] split = listDays.get(which).split("\\s+");
                    // The first word is the day count, e.g. "7 more days" gives days = 7.
                    days = Integer.parseInt(split[0]);
                    dates = new ArrayList<String>();

                    // Runs days + 1 times, so "3 more days" yields four dates: today, today+1,
                    // today+2 and today+3.
                    for (int i = 0; i < days + 1; i++) {
                        try {
                            Date today = Calendar.getInstance().getTime();
                            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                            String d = sdf.format(today);
                            Calendar cal = Calendar.getInstance();
                            // Formatting and re-parsing today drops the time of day, leaving each
                            // date at midnight before days are added.
                            cal.setTime(sdf.parse(d));
                            cal.add(Calendar.DATE, i);
                            d = sdf.format(cal.getTime());
                            dates.add(d);
                        } catch (ParseException e) {
                        }
                    }
                } else {
                    // Turning repeat off clears dates and days so insertOrders is used and no
                    // stale dates remain.
                    TextView tv = ((TextView) findViewById(R.id.repeatOrder));
                    tv.setTextColor(getResources().getColor(R.color.orange));
                    tv.setText(listDays.get(which));
                    isrepeatOrder = false;
                    days = 0;
                    dates = new ArrayList<String>();
                }

            }
        });
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The serialized product list is stored on each order as-is; the amount shown comes from
        // the local cart total instead of this list.
        products = (ArrayList<Product>) getIntent().getSerializableExtra("products");
        mEditText_user_area = (TextView) findViewById(R.id.pincode);
        dbOperation = new DBOperation(SummaryActivity.this);

        user = dbOperation.getUserCred();
        Log.i("Pincode", "" + user.pincode);
        // The stored pincode and first address line pre-fill the form and are saved back through
        // updateAddress when an order is placed.
        mEditText_user_area.setText(user.pincode);
        ((EditText) findViewById(R.id.deliveryAddress)).setText(user.address_1);
        productsAmount = dbOperation.getCartAmount();
        YoYo.with(Techniques.Shake).duration(5000).playOn(findViewById(R.id.info));


        ((TextView) findViewById(R.id.repeatOrder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showOrderRepeatDialog();
                } catch (Exception e) {

                }
            }
        });
        mEditText_user_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListInDialog();
            }
        });

        // Repeat order defaults to "1 more day"
        isrepeatOrder = true;
        String[] split = "1 more day".split("\\s+");
        // Applies the same parsing as the dialog, giving days = 1, so dates starts with today and
        // tomorrow and two orders are written unless the user changes it.
        days = Integer.parseInt(split[0]);

        for (int i = 0; i < days + 1; i++) {
            try {
                Date today = Calendar.getInstance().getTime();
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String d = sdf.format(today);
                Calendar cal = Calendar.getInstance();
                cal.setTime(sdf.parse(d));
                cal.add(Calendar.DATE, i);
                d = sdf.format(cal.getTime());
                dates.add(d);
            } catch (ParseException e) {
            }
        }


        // Started before the text views below are looked up; only the area field is touched by its
        // callback.
        getPincode();
        TextView_pay_total_val = (TextView) findViewById(R.id.TextView_pay_total_val);
        deliveryCharges = (TextView) findViewById(R.id.deliveryCharges);
        TextView_payable_label_value = (TextView) findViewById(R.id.TextView_payable_label_value);
        TextView_click_to_select_time_slot = (TextView) findViewById(R.id.TextView_click_to_select_time_slot);
        TextView_choose_time_slot = (TextView) findViewById(R.id.RadioGroup_time_slot);
        // Must run after the four total text views are assigned above, since it writes into them.
        updateOrderView();
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1); // move ahead one day
        Date tomorrow = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String todayAsString = dateFormat.format(today);
        String tomorrowAsString = dateFormat.format(tomorrow);
        // Before 03:59 the delivery date is today, otherwise tomorrow; e.g. opened at 02:30 it
        // shows "Today", at 10:00 "Tomorrow".
        if (onTimeSet()) {
            deliveryDate = todayAsString;
            TextView_choose_time_slot.setText("Today");
            TextView_choose_time_slot.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            TextView_click_to_select_time_slot.setText(deliveryDate);
        } else {
            deliveryDate = tomorrowAsString;
            TextView_choose_time_slot.setText("Tomorrow (6am -9pm)");
            TextView_choose_time_slot.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.orange)));
            TextView_click_to_select_time_slot.setText(deliveryDate);
        }
        findViewById(R.id.placeOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps while an order is being written.
                if (!placeOrderClickable) {
                    Toast.makeText(SummaryActivity.this, "We are Placing your Order !", Toast.LENGTH_SHORT).show();
                } else {
                    String deliveryAddress = ((EditText) findViewById(R.id.deliveryAddress)).getText().toString();
                    // An empty address only shows a toast and leaves the button usable; a
                    // non-empty one locks the button and chooses the single or repeated insert
                    // path.
                    if (deliveryAddress != null) {
                        if (deliveryAddress.length() > 0) {
                            try {
                                placeOrderClickable = false;
                                ((Button) findViewById(R.id.placeOrder)).setText("Placing Your Order . . .");
                                // isrepeatOrder defaults to true from onCreate, so the repeated
                                // path is taken unless the user picked "Not now!".
                                if (!isrepeatOrder)
                                    insertOrders();
                                else
                                    insertMultipleOrders();
                            } catch (Exception e) {

                            }
                        } else {
                            Toast.makeText(SummaryActivity.this, "Please enter Delivery Address", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SummaryActivity.this, "Please enter Delivery Address", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The two payment options swap their selected icons and set payType, which is copied into
        // each order and later decides payOrConfirm's branch.
        findViewById(R.id.cod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = Utils.COD;
                ((TextView) findViewById(R.id.cod)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_selected, 0, 0);
                ((TextView) findViewById(R.id.payOnline)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_not_selected, 0, 0);
            }
        });
        findViewById(R.id.payOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.payOnline)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_selected, 0, 0);
                ((TextView) findViewById(R.id.cod)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_not_selected, 0, 0);
                payType = Utils.PAY_ONLINE;
            }
        });

    }

    /**
     * Recomputes delivery charge and total from productsAmount and shows all three with a rupee
     * sign.
     */
    void updateOrderView() {

        // Only a cart below Utils.MINIMUM_ORDER_AMOUNT changes deliveryAmount: home delivery gets
        // Utils.DELIVERY_CHARGES, any other type 0; at or above the minimum, deliveryAmount keeps
        // its current value, 0.0 at start.
        if (productsAmount < Utils.MINIMUM_ORDER_AMOUNT) {
            if (deliveryType.equals(Utils.HOME_DELVERY)) {
                deliveryAmount = Utils.DELIVERY_CHARGES;
            } else {
                deliveryAmount = 0;
            }
        }
        totalBillAmount = deliveryAmount + productsAmount;
        TextView_pay_total_val.setText("\u20b9" + productsAmount);
        deliveryCharges.setText("\u20b9" + deliveryAmount);
        TextView_payable_label_value.setText("\u20b9" + totalBillAmount);

    }

    /**
     * Writes one order per entry in dates, one at a time: each successful write increments
     * multipleOrderInsertCount and calls this method again, so with days = 1 it writes dates[0],
     * then dates[1], then clears the cart and starts the notification step.
     */
    void insertMultipleOrders() {

        fb_db_instance = FirebaseDatabase.getInstance();
        db_ref_Main = fb_db_instance.getReference("orders");
        // push() creates a new unique child key locally; the order is written there by the
        // transaction below.
        DatabaseReference pushedPostRef = db_ref_Main.push();
        ordersPushedKey = pushedPostRef.getKey();
        Log.e("oushed key ", ordersPushedKey);
        ordersPushedKeys.add(ordersPushedKey);

        // Takes this order's date from the list built by the repeat dialog or onCreate, replacing
        // the today/tomorrow value chosen at start.
        deliveryDate = dates.get(multipleOrderInsertCount);


        orderFirebase = new OrderFirebase();
        orderFirebase.username = user.username;
        orderFirebase.deliveryCharges = deliveryAmount;
        orderFirebase.productAmount = productsAmount;
        orderFirebase.totalAmount = totalBillAmount;
        orderFirebase.deliveryType = deliveryType;
        // The order id is the push key's String hashCode written as decimal text, so it may be
        // negative.
        orderFirebase.orderId = "" + ordersPushedKey.hashCode();
        orderFirebase.userId = user.userId;
        orderFirebase.mobileNo = user.telephone;
        orderFirebase.status = "placed";
        orderFirebase.payType = payType;
        orderFirebase.deliveryDate = deliveryDate;
        orderFirebase.filter = deliveryDate + "_placed";
        orderFirebase.address = ((EditText) findViewById(R.id.deliveryAddress)).getText().toString();
        orderFirebase.pincode = mEditText_user_area.getText().toString();
        // Saves the entered address and pincode back to the local user record for the next visit.
        dbOperation.updateAddress(orderFirebase.address, orderFirebase.pincode);
        Date currentTime = Calendar.getInstance().getTime();
        orderFirebase.orderPlacedDate = currentTime.toString();
        orderFirebase.products = products;

        pushedPostRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Writes the whole order object at the new key regardless of what is there, since
                // a fresh push key has no data.
                mutableData.setValue(orderFirebase);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // A failed write stops the chain with a toast; orders already written stay in the
                // database and the cart is not cleared.
                if (databaseError != null) {
                    Toast.makeText(SummaryActivity.this, " Something Went Wrong !!! ", Toast.LENGTH_SHORT).show();
                } else {
                    // The chain ends when the count reaches days, so exactly days + 1 orders are
                    // written when every write succeeds.
                    if (multipleOrderInsertCount < days) {
                        multipleOrderInsertCount++;
                        insertMultipleOrders();
                    } else {
                        DBOperation dbOperation = new DBOperation(SummaryActivity.this);
                        dbOperation.emptyCartAmount();
                        dbOperation.deleteCartProducts();
                        sendNotification();
                    }
                }
            }
        });
    }

    // Same-day delivery is only offered before 03:59
    public boolean onTimeSet() {


        // calendar is today at 03:59 with the current seconds kept; cal is now. The result is true
        // only while now is earlier than that moment.
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 59);
        long millis1 = calendar.getTimeInMillis();
        long millis2 = cal.getTimeInMillis();
        if (millis1 > millis2)
            return true;
        else return false;

    }

    /**
     * Writes a single order under a new push key with the start-up delivery date, then clears the
     * local cart and starts the notification step.
     */
    private void insertOrders() throws ParseException {

        fb_db_instance = FirebaseDatabase.getInstance();
        db_ref_Main = fb_db_instance.getReference("orders");
        DatabaseReference pushedPostRef = db_ref_Main.push();
        // Stored both alone and in the list, so payment status updates in updateStatusOfPayOnline
        // reach this order.
        ordersPushedKey = pushedPostRef.getKey();
        Log.e("oushed key ", ordersPushedKey);
        ordersPushedKeys.add(ordersPushedKey);

        orderFirebase = new OrderFirebase();
        orderFirebase.username = user.username;
        orderFirebase.deliveryCharges = deliveryAmount;
        orderFirebase.productAmount = productsAmount;
        orderFirebase.totalAmount = totalBillAmount;
        orderFirebase.deliveryType = deliveryType;
        orderFirebase.orderId = "" + ordersPushedKey.hashCode();
        orderFirebase.userId = user.userId;
        orderFirebase.mobileNo = user.telephone;
        orderFirebase.status = "placed";
        orderFirebase.payType = payType;
        orderFirebase.deliveryDate = deliveryDate;
        orderFirebase.filter = deliveryDate + "_placed";
        orderFirebase.address = ((EditText) findViewById(R.id.deliveryAddress)).getText().toString();
        orderFirebase.pincode = mEditText_user_area.getText().toString();
        dbOperation.updateAddress(orderFirebase.address, orderFirebase.pincode);
        Date currentTime = Calendar.getInstance().getTime();
        orderFirebase.orderPlacedDate = currentTime.toString();
        orderFirebase.products = products;

        pushedPostRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                mutableData.setValue(orderFirebase);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // On failure only a toast appears; the cart is kept and the chain stops here.
                if (databaseError != null) {
                    Toast.makeText(SummaryActivity.this, " Something Went Wrong !!! ", Toast.LENGTH_SHORT).show();
                } else {
                    DBOperation dbOperation = new DBOperation(SummaryActivity.this);
                    dbOperation.emptyCartAmount();
                    dbOperation.deleteCartProducts();
                    sendNotification();
                }
            }
        });
    }

    /**
     * Writes each product as its own pushed child under orders/orderId/products, with numbers
     * stored as strings.
     */
    private void getOrderProducts(ArrayList<Product> list, String orderId) {

        // An empty list writes nothing and logs only, so no cleanup or notification follows.
        if (list.size() > 0) {
            Log.i("TyreList Summary Act", list.toString());
            DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("orders").child(orderId).child("products");

            for (int i = 0; i < list.size(); i++) {

                Product product = list.get(i);

                final Map<String, Object> post = new HashMap<>();
                post.put("totalPrice", "" + product.totalPrice);
                post.put("weight", product.weight_formated);
                post.put("quantity", "" + product.qty);
                post.put("orderId", orderId);
                post.put("name", product.name);
                post.put("image", product.image);

                // Index and last index are captured for the callback; only the write whose index
                // equals list.size() - 1 clears the cart and starts the notification, by index
                // alone rather than a count of finished writes.
                final int value = i;
                final int maxSize = list.size() - 1;
                DatabaseReference pushedPostRef = mDatabaseReference.push();
                Log.e("oushed key ", pushedPostRef.getKey());
                pushedPostRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(post);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        if (databaseError != null) {
                            // A failed product write is only printed; the chain continues only
                            // through the last product's callback.
                            System.out.println("could not establish onDisconnect event:" + databaseError.getMessage());
                        } else {
                            if (maxSize == value) {
                                DBOperation dbOperation = new DBOperation(SummaryActivity.this);
                                dbOperation.emptyCartAmount();
                                dbOperation.deleteCartProducts();
                                sendNotification();
                            }
                        }
                    }
                });
            }
        } else {
            Log.i("SummaryActivity", "Some thing went wrong");
        }
    }

    /**
     * Reads every install record once, collects non-empty "NotificationToken" values and passes
     * them as recipients of a new-order message built from orderFirebase.
     */
    void sendNotification() {

        list = new ArrayList<>();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("UniqueAppInstalls");

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Log.e("Notificcation Id", dataSnapshot1.getValue().toString());
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot1.getValue();
                    // Each child must hold a "NotificationToken" entry; records with an empty
                    // token are skipped.
                    if (!TextUtils.isEmpty(map.get("NotificationToken").toString())) {
                        list.add(map.get("NotificationToken").toString());
                    }
                }
                String[] myArray = new String[list.size()];
                // toArray fills the pre-sized array, so myArray has exactly one slot per collected
                // token.
                myArray = list.toArray(myArray);
                SendData data = new SendData();
                Data notificationdata = new Data();
                notificationdata.title = "New Order for " + orderFirebase.deliveryDate;
                notificationdata.message = "Order Amount \u20b9" + orderFirebase.totalAmount + " !";
                notificationdata.id = orderFirebase.orderId;
                data.data = notificationdata;
                // Sets the AnotherActivity flag to "True" on the payload that goes to the server
                // with the message.
                data.data.AnotherActivity = "True";
                data.registration_ids = myArray;
                sendNotification(data);
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
            }
        });
    }

    /**
     * Posts the message through Retrofit; without network, or after any response or failure,
     * control goes to payOrConfirm, so the order flow continues whether or not the push was sent.
     */
    private void sendNotification(SendData sendData) {

        if (!NetworkUtil.isNetworkAvailable(SummaryActivity.this)) {
            payOrConfirm();
            return;
        }
        // The service is created on first use and reused for later calls on this screen.
        if (updateStatus == null) {
            updateStatus = ServiceGenerator.createService(com.valrivik.android.NetworkAdditions.WebServices.RegisterUser.class, SummaryActivity.this);
        }
        Call<ResponseReturn> call = updateStatus.registerUser(sendData);
        mNetworkRequets.add(call);
        call.enqueue(new retrofit2.Callback<ResponseReturn>() {

            @Override
            public void onResponse(Call<ResponseReturn> call, Response<ResponseReturn> response) {
                mNetworkRequets.remove(call);

                if (response.isSuccess()) {

                    long successCount = response.body().success;
                    if (successCount > 0)
                        Log.i("Ok", "Successs");
                    payOrConfirm();

                } else onFailure(call, null);
            }

            @Override
            public void onFailure(Call<ResponseReturn> call, Throwable t) {
                mNetworkRequets.remove(call);
                payOrConfirm();
            }
        });
    }

    /** Whether or not the push went out: online payment for every order placed, else the confirmation. */
    private void payOrConfirm() {
        if (orderFirebase.payType.equals(Utils.PAY_ONLINE)) {
            // The amount is the last order's total times the number of pushed orders, truncated to
            // whole rupees: two orders of 150.5 give 301, three of 99.9 give "299".
            callInstamojoPay(user.emailAddress, orderFirebase.mobileNo, "" + (int) (orderFirebase.totalAmount * ordersPushedKeys.size()), "Palle Panta", user.username);
        } else orderSuccess();
    }

    /**
     * Confirmation is sending the SMS; sendMSG then opens OrderConfirmed.
     */
    void orderSuccess() {
        sendMSG();
    }

    /**
     * Registers the payment object as a broadcast receiver for the "ai.devsupport.instamojo"
     * action, builds the request JSON, then starts payment with a listener that updates the
     * orders.
     */
    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
        instamojoPay = new InstamojoPay();

        filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();

        try {
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyername);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener must exist before start, since start receives the listener field directly.
        initListener();
        instamojoPay.start(this, pay, listener);
    }

    @Override
    protected void onDestroy() {
        // Registered until here: the payment result comes while this screen is in the background
        if (instamojoPay != null)
            unregisterReceiver(instamojoPay);
        // Removes the listener added in getPincode so it stops updating this screen after it is
        // destroyed.
        FirebaseDatabase.getInstance().getReference().child("pincodes").removeEventListener(mPincodeListener);
        super.onDestroy();
    }

    /**
     * Maps the payment result to a status string for updateStatusOfPayOnline; failure also shows
     * the reason in a toast.
     */
    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                updateStatusOfPayOnline(Utils.PAY_ONLINE_SUCCESS);

            }

            @Override
            public void onFailure(int code, String reason) {
                Toast.makeText(getApplicationContext(), "Failed: " + reason, Toast.LENGTH_LONG).show();

                updateStatusOfPayOnline(Utils.PAY_ONLINE_FALIURE);

            }
        };
    }

    /**
     * Writes the payment status into payType of every order pushed from this screen, then repeats
     * the write on the last key in a transaction whose completion decides what comes next.
     */
    void updateStatusOfPayOnline(final String status) {
        // Uses fb_db_instance, which is assigned only by the insert methods, so this runs only
        // after an order was pushed.
        for (String key : ordersPushedKeys)
            fb_db_instance.getReference("orders").child(key).child("payType").setValue(status);
        fb_db_instance.getReference("orders").child(ordersPushedKey).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                mutableData.child("payType").setValue(status);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Success status leads to the SMS and confirmation screen, failure closes this
                // screen; if the transaction itself fails, neither happens.
                if (databaseError == null) {
                    if (status.equals(Utils.PAY_ONLINE_SUCCESS))
                        orderSuccess();
                    else
                        finish();
                }
            }
        });


    }


    @SuppressLint("ShowToast")
    private void sendMSG() {
        if (mIsRequestIsInProcess) {
            return;
        }

        // Without network the SMS is skipped but the user still reaches the confirmation screen.
        if (!NetworkUtil.isNetworkAvailable(SummaryActivity.this)) {
            mIsRequestIsInProcess = false;
            Toast.makeText(getApplicationContext(), R.string.nw_not_available, Toast.LENGTH_SHORT).show();
            Intent goToNextActivity = new Intent(SummaryActivity.this, OrderConfirmed.class);
            goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToNextActivity);
            finish();
            return;
        }
        //show request is in process
        mIsRequestIsInProcess = true;

        if (mOTPService == null) {
            mOTPService = ServiceGenerator.createServiceForOTP(WebServices.OTPService.class);
        }
        // Shown only once a request is actually being sent, and dismissed in both callbacks.
        showProgressDialog();

        String message = "Your order with orderId " + orderFirebase.orderId + " , order amount Rs." + orderFirebase.totalAmount + " placed successfully. Thanks for shopping with us.";


        HashMap<String, String> body = new HashMap<>();
        body.put("authkey", "YOUR_SMS_AUTH_KEY");
        body.put("mobiles", orderFirebase.mobileNo);
        // The message text is URL-encoded before being put into the body.
        body.put("message", URLEncoder.encode(message));
        body.put("route", "template");
        body.put("sender", "KARPGM");
        Call<Void> call = mOTPService.registerViaOTP(body);
        mNetworkRequets.add(call);

        call.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                // Any non-200 reply shows a toast, but navigation to the confirmation screen goes
                // ahead anyway.
                if (!response.isSuccess() || response.code() != 200) {
                    Toast.makeText(getApplicationContext(), " Something Went Wrong !!! ", Toast.LENGTH_SHORT).show();
                }
                Intent goToNextActivity = new Intent(SummaryActivity.this, OrderConfirmed.class);
                goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToNextActivity);
                finish();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                // The network-error toast is suppressed when mIsOnPausedCalled is set; navigation
                // happens either way.
                if (!mIsOnPausedCalled) {
                    Toast.makeText(getApplicationContext(), R.string.nw_error, Toast.LENGTH_SHORT).show();
                }
                Intent goToNextActivity = new Intent(SummaryActivity.this, OrderConfirmed.class);
                goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToNextActivity);
                finish();
                dismissProgressDialog();
            }
        });
    }
}
