/*
 * Places the cart as an order and then runs the order's follow-up steps. The screen collects a
 * delivery area, address, delivery date and payment choice. A place-order tap runs insertOrders,
 * which writes the order under the Firebase "orders" node and clears the local cart. It then calls
 * sendNotification(), which reads push tokens once and posts them through
 * sendNotification(SendData). Every outcome of that post leads to payOrConfirm, which either
 * starts online payment (listener, then updateStatusOfPayOnline, then orderSuccess) or calls
 * orderSuccess directly. orderSuccess sends an SMS and opens OrderConfirmed. orderFirebase and
 * ordersPushedKey are set in insertOrders and read by every later step, so those steps must run
 * after it.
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

public class BeforeEditSummaryActivity_2 extends ParentActivity
{
	User user;
    TextView TextView_payable_label_value, deliveryCharges;
    EditText deliveryAddress;
	/**
	 * deliveryAmount stays 0 unless updateOrderView sets it; totalBillAmount is always
	 * deliveryAmount plus productsAmount at the time updateOrderView last ran.
	 */
	double totalBillAmount = 0, deliveryAmount=0,productsAmount = 0;
	String deliveryDate = null;
    DBOperation dbOperation;
	ArrayList<Product> products;
	OrderFirebase orderFirebase;
    TextView TextView_pay_total_val;
	/**
	 * Set to false just before insertOrders runs, and nothing in this class sets it back, so later
	 * taps only show the "placing" toast.
	 */
	boolean placeOrderClickable = true;
	/**
	 * Start as home delivery and cash on delivery; the cod and payOnline buttons switch payType,
	 * and payOrConfirm later reads it from the order.
	 */
	String deliveryType = Utils.HOME_DELVERY, payType = Utils.COD;
	FirebaseDatabase fb_db_instance = null;
	DatabaseReference db_ref_Main = null;
	/**
	 * Push key of the order written by insertOrders; updateStatusOfPayOnline uses it to find the
	 * same order node.
	 */
	String ordersPushedKey = null;
    /**
     * True while sendMSG's SMS request is in flight, so a second call returns at once instead of
     * sending a duplicate.
     */
    private boolean mIsRequestIsInProcess;
    private boolean mIsOnPausedCalled;
    TextView mEditText_user_area;

    TextView TextView_click_to_select_time_slot, TextView_choose_time_slot;

	private com.valrivik.android.NetworkAdditions.WebServices.RegisterUser updateStatus = null;
	/**
	 * Enqueued Retrofit calls; each is added on enqueue and removed in its own callback.
	 */
	private ArrayList<Call> mNetworkRequets = new ArrayList<>(1);

    ArrayList<String> pincodes;
    ValueEventListener mPincodeListener;

    /**
     * Keeps a live listener on "pincodes". For each child with a non-empty "codes" string, the
     * string is split on commas with surrounding spaces dropped, so "500001 , 500002" becomes two
     * entries. Each such child replaces the list, so with several children the last non-empty one
     * wins. The listener handle is kept so onDestroy can detach it.
     */
    void getPincode() {
        // Created before the listener fires, so a click before the first snapshot shows an empty
        // list rather than failing.
        pincodes = new ArrayList<String>();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("pincodes");
        // Attach a listener to read the data at our posts reference
        mPincodeListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                for (DataSnapshot postSnapshot: snapshot.getChildren()) {
                    OrderFirebase order = new OrderFirebase();
                    Map<String, String> map = (Map<String, String>)postSnapshot.getValue();
                    if(!TextUtils.isEmpty(map.get("codes").toString())) {
                        List<String> array = Arrays.asList(map.get("codes").toString().split("\\s*,\\s*"));
                        // Replaces the whole list rather than appending, so each snapshot rebuilds
                        // the choices from scratch.
                        BeforeEditSummaryActivity_2.this.pincodes = new ArrayList<String>(array);
                    }
                    // The handler reads the pincodes field when clicked, so it always shows the
                    // newest list.
                    mEditText_user_area.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showListInDialog();
                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Builds a list dialog from the current pincodes; picking an item writes that string into the
     * area field, and insertOrders later reads it as the order's pincode. Any dialog already held
     * in mAlertDialog is dismissed first, so only one stays open.
     */
    void showListInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BeforeEditSummaryActivity_2.this);
        builder.setTitle("Select your Area");
        builder.setItems(pincodes.toArray(new String[pincodes.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mEditText_user_area.setText( pincodes.get(item)+"");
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
		// Product list passed in by the caller; it is stored in the order unchanged.
		products = (ArrayList<Product>) getIntent().getSerializableExtra("products");
        mEditText_user_area = (TextView) findViewById(R.id.pincode);
		dbOperation = new DBOperation(BeforeEditSummaryActivity_2.this);
		// Saved user details prefill the area and address, and give the name, id and phone used
		// for the order.
		user = dbOperation.getUserCred();
        Log.i("Pincode","" + user.pincode);
        mEditText_user_area.setText(user.pincode);
        ((EditText)findViewById(R.id.deliveryAddress)).setText(user.address_1);
		// Cart total from the local database, the base of every amount shown and stored.
		productsAmount = dbOperation.getCartAmount();

		YoYo.with(Techniques.Shake).duration(5000).playOn(findViewById(R.id.info));

        mEditText_user_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListInDialog();
            }
        });
        getPincode();
        TextView_pay_total_val = (TextView) findViewById(R.id.TextView_pay_total_val);
        deliveryCharges = (TextView) findViewById(R.id.deliveryCharges);
        TextView_payable_label_value = (TextView) findViewById(R.id.TextView_payable_label_value);
        TextView_click_to_select_time_slot = (TextView) findViewById(R.id.TextView_click_to_select_time_slot);
        TextView_choose_time_slot = (TextView) findViewById(R.id.RadioGroup_time_slot);

        // Must run after the three amount views are found above, since it writes into them.
        updateOrderView();

        Calendar c = Calendar.getInstance();
        Date todayDate = c.getTime();
        c.add(Calendar.DATE, 1);
        Date tomorrowDate = c.getTime();
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        String todayt = df.format(todayDate);
        String tommoroww = df.format(tomorrowDate);
        // Orders before about 06:59 today are set for delivery today; later ones for tomorrow.
        // Both dates use the day-abbreviated month-year format.
        if(onTimeSet()) {
            deliveryDate = todayt;
            TextView_choose_time_slot.setText("Today");
            TextView_choose_time_slot.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            TextView_click_to_select_time_slot.setText(deliveryDate);
        } else {
            deliveryDate = tommoroww;
            TextView_choose_time_slot.setText("Tomorrow");
            TextView_click_to_select_time_slot.setText(deliveryDate);
        }

		// An empty address shows a toast. A non-empty one locks the button, changes its label and
		// calls insertOrders. An exception from insertOrders is swallowed, which leaves the button
		// locked with its new label.
		findViewById(R.id.placeOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(placeOrderClickable)
				{
					String tempAddress = ((EditText)findViewById(R.id.deliveryAddress)).getText().toString();
					if(tempAddress != null)
					{
                        if(tempAddress.length() > 0 )
						{
							try {
								// Set before the asynchronous work starts, so repeated taps cannot
								// place the order twice.
								placeOrderClickable = false;
								((Button)findViewById(R.id.placeOrder)).setText("Placing Your Order . . .");
								insertOrders();
							} catch (Exception e) {}
						}
						else
						{
							Toast.makeText(BeforeEditSummaryActivity_2.this,"Please enter Delivery Address",Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						if(tempAddress == null)
							Toast.makeText(BeforeEditSummaryActivity_2.this,"Please enter Delivery Address",Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(BeforeEditSummaryActivity_2.this,"We are Placing your Order !",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Marks cash on delivery as chosen and swaps the two selection icons.
		findViewById(R.id.cod).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = Utils.COD;
				((TextView) findViewById(R.id.cod)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_selected, 0, 0);
				((TextView) findViewById(R.id.payOnline)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_not_selected, 0, 0);
			}
		});

		// Marks online payment as chosen; payOrConfirm later starts the payment flow for this
		// value.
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
	 * Below MINIMUM_ORDER_AMOUNT, home delivery adds DELIVERY_CHARGES and pickup adds 0. At or
	 * above it, deliveryAmount keeps its earlier value, which is 0 on first run. For example, a
	 * cart below the minimum with home delivery shows a total of cart plus DELIVERY_CHARGES.
	 */
	void updateOrderView()
	{
		if(productsAmount<Utils.MINIMUM_ORDER_AMOUNT)
		{
			if(deliveryType.equals(Utils.HOME_DELVERY))
				deliveryAmount = Utils.DELIVERY_CHARGES;
			else
				deliveryAmount = 0;
		}
		totalBillAmount = deliveryAmount + productsAmount;
		TextView_pay_total_val.setText("₹" + productsAmount);
		deliveryCharges.setText("₹" + deliveryAmount);
		TextView_payable_label_value.setText("₹" + totalBillAmount);
	}

	/**
	 * The cutoff is today at 06:59, keeping the current seconds and milliseconds because only hour
	 * and minute are changed. The result is true strictly before that instant, so 06:58 gives true
	 * and 07:00 gives false.
	 */
	public boolean onTimeSet() {
		Calendar cutoff = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		cutoff.set(Calendar.HOUR_OF_DAY, 6);
		cutoff.set(Calendar.MINUTE, 59);
		if(cutoff.getTimeInMillis() > now.getTimeInMillis()) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * push() makes the key on the device at once, so the key and orderId exist before any network
	 * reply. Fields are copied from the user, the totals and the form into orderFirebase. setValue
	 * does not wait for the write. The cart is cleared and notification starts right after.
	 */
	private void insertOrders() throws ParseException
	{
		fb_db_instance = FirebaseDatabase.getInstance();
		db_ref_Main = fb_db_instance.getReference("orders");
		DatabaseReference newItemRef = db_ref_Main.push();
		ordersPushedKey = newItemRef.getKey();
		Log.e("oushed key ",ordersPushedKey+"");
		orderFirebase = new OrderFirebase();
		orderFirebase.username = user.username;
		orderFirebase.deliveryCharges = deliveryAmount;
		orderFirebase.productAmount = productsAmount;
		orderFirebase.totalAmount = totalBillAmount;
		orderFirebase.deliveryType = deliveryType;
		// The String hashCode of the push key, written in decimal; it can be negative, such as
		// "-1234567".
		orderFirebase.orderId = ""+ordersPushedKey.hashCode();
		orderFirebase.userId = user.userId;
		orderFirebase.mobileNo = user.telephone;
		orderFirebase.status = "placed";
		orderFirebase.payType = payType;
		orderFirebase.deliveryDate = deliveryDate;
		// Joins date and status, as in "<date>_placed", so orders can be looked up by both at
		// once.
		orderFirebase.filter = deliveryDate +"_"+"placed";
		orderFirebase.address = ((EditText)findViewById(R.id.deliveryAddress)).getText().toString();
        orderFirebase.pincode = mEditText_user_area.getText().toString();
		// Stores the address and pincode locally, so the next order starts prefilled with them.
		dbOperation.updateAddress(orderFirebase.address,orderFirebase.pincode);
		Calendar c = Calendar.getInstance();
		Date data = c.getTime();
		orderFirebase.orderPlacedDate = data.toString();
		orderFirebase.products = products;
		newItemRef.setValue(orderFirebase);
		// A new local DBOperation is used here; the cart amount and cart products are both cleared
		// before the notification step.
		DBOperation dbOperation = new DBOperation(BeforeEditSummaryActivity_2.this);
		dbOperation.emptyCartAmount();
		dbOperation.deleteCartProducts();
        sendNotification();
	}
	/**
	 * Writes each product as a child of orders/<orderId>/products, with all values stored as
	 * strings. The cart is cleared and the notification step runs when the transaction for the
	 * last index finishes without error. An empty list only logs.
	 */
	private void getOrderProducts(ArrayList<Product> products, final String orderId) {

		if (products.size() > 0) {
			Log.i("TyreList Summary Act",products.toString());
			FirebaseDatabase database = FirebaseDatabase.getInstance();
			DatabaseReference productRef = database.getReference("orders").child(orderId).child("products");

			for (int i = 0; i < products.size(); i++) {
				final Product product = products.get(i);
				Map<String, String> postValues = new HashMap<>();
				postValues.put("totalPrice",product.totalPrice+"");
				postValues.put("weight",product.weight_formated);
				postValues.put("quantity",product.qty+"");
				postValues.put("orderId",orderId);
				postValues.put("name",product.name);
                postValues.put("image",product.image);

				final DatabaseReference myRef = productRef.push();
				Log.e("oushed key ",myRef.getKey()+"");
				final int value = i;
				final int maxSize = products.size() - 1;
				myRef.runTransaction(new Transaction.Handler() {
					@Override
					public Transaction.Result doTransaction(MutableData mutableData) {
						// The target is a fresh push key, so the transaction simply sets the map
						// there.
						mutableData.setValue(postValues);
						return Transaction.success(mutableData);
					}

					@Override
					public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
						if (databaseError != null) {
							System.out.println("could not establish onDisconnect event:" + databaseError.getMessage());
						} else {
							if (maxSize == value) {
								DBOperation dbOperation = new DBOperation(BeforeEditSummaryActivity_2.this);
								dbOperation.emptyCartAmount();
								dbOperation.deleteCartProducts();
								sendNotification();

							}
						}
					}
				});

			}
		} else {
			Log.i("SummaryActivity","Some thing went wrong");
		}
	}
	ArrayList<String> list;
    DatabaseReference mDatabaseReference;
	/**
	 * Reads UniqueAppInstalls once and collects every non-empty NotificationToken. It then builds
	 * one payload: the title carries the delivery date, the message the total and the id the
	 * orderId, and it goes to all the tokens. It needs orderFirebase already set. If the read is
	 * cancelled, nothing further runs, so payOrConfirm is never reached.
	 */
	void sendNotification() {
		list = new ArrayList<>();
		mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("UniqueAppInstalls");
		ValueEventListener valueEventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
					Log.e("Notificcation Id",postSnapshot.getValue().toString());
					Map<String, String> map = (Map<String, String>)postSnapshot.getValue();

					if(!TextUtils.isEmpty(map.get("NotificationToken").toString())) {
						list.add(map.get("NotificationToken").toString());
					}
				}

				String[] s = list.toArray(new String[list.size()]);
				SendData sendData = new SendData();
				com.valrivik.android.NetworkAdditions.Data data = new com.valrivik.android.NetworkAdditions.Data();
				data.title = "New Order for "+ orderFirebase.deliveryDate;
				data.message = "Order Amount "+ orderFirebase.totalAmount +" !";
				data.id = ""+ orderFirebase.orderId;
				sendData.data = data;
				sendData.data.AnotherActivity = "True";
				sendData.registration_ids = s;
                sendNotification(sendData);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
			}
		};
		mDatabaseReference.addListenerForSingleValueEvent(valueEventListener);
	}

	/**
	 * When offline, the request is skipped and the flow goes straight to payOrConfirm. The service
	 * is created once and reused. A non-success response is passed to onFailure, so every path
	 * ends in payOrConfirm and the order flow goes on whatever happened to the push.
	 */
	private void sendNotification(SendData sendData) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			payOrConfirm();
			return;
		}
		if (updateStatus == null) {
			updateStatus = ServiceGenerator.createService(com.valrivik.android.NetworkAdditions.WebServices.RegisterUser.class,
					this);
		}
		Call<ResponseReturn> call = updateStatus
				.registerUser(sendData);
		mNetworkRequets.add(call);
		call.enqueue(new retrofit2.Callback<ResponseReturn>() {
			@Override
			public void onResponse(Call<ResponseReturn> call,
								   Response<ResponseReturn> response) {
				mNetworkRequets.remove(call);
				if (!response.isSuccess()) {
					onFailure(call, null);
					return;
				}
				ResponseReturn data = response.body();
				// The success count is only logged; it does not change the flow.
				if (data.success > 0) {
					Log.i("Ok","Successs");
				}
				payOrConfirm();

			}

			@Override
			public void onFailure(Call<ResponseReturn> call,
								  Throwable t) {
				mNetworkRequets.remove(call);
				payOrConfirm();
			}
		});
	}

	/** Whether or not the push went out: online payment, else the confirmation. */
	private void payOrConfirm() {
		// The amount is cast to int, which truncates: 249.75 is sent as "249".
		if (orderFirebase.payType
				.equals(Utils.PAY_ONLINE)) {
			callInstamojoPay(user.emailAddress, orderFirebase.mobileNo,
					"" + (int) orderFirebase.totalAmount, "Palle Panta", user.username);
		} else {
			orderSuccess();
		}
	}


	/**
	 * Both paths reach this point: cash on delivery directly, and online payment after its success
	 * is recorded.
	 */
	void orderSuccess() {
		sendMSG();
	}

	InstamojoPay instamojoPay;
	IntentFilter filter;
	InstapayListener listener;
	/**
	 * Registers the InstamojoPay receiver for the payment broadcast action and builds the JSON
	 * payment details. initListener must run before start so the listener passed in is not null. A
	 * JSON error is only printed, and start still runs with the fields added so far.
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
		initListener();
		instamojoPay.start(this, pay, listener);
	}

	@Override
	protected void onDestroy() {
		// Registered until here: the payment result comes while this screen is in the background
		if (instamojoPay != null) {
			unregisterReceiver(instamojoPay);
		}
		// Detaches the pincode listener set in getPincode; without this it keeps firing for a
		// finished screen.
		FirebaseDatabase.getInstance().getReference("pincodes").removeEventListener(mPincodeListener);
		super.onDestroy();
	}

	/**
	 * On success the order's payType becomes PAY_ONLINE_SUCCESS; on failure a toast shows the
	 * reason and it becomes PAY_ONLINE_FALIURE.
	 */
	private void initListener() {
		listener = new InstapayListener() {
			@Override
			public void onSuccess(String response) {
				updateStatusOfPayOnline(Utils.PAY_ONLINE_SUCCESS);
			}

			@Override
			public void onFailure(int code, String reason) {
				Toast.makeText(getApplicationContext(), "Failed: " + reason, Toast.LENGTH_LONG)
						.show();
				updateStatusOfPayOnline(Utils.PAY_ONLINE_FALIURE);
			}
		};
	}

	/**
	 * Runs a transaction on orders/<ordersPushedKey>. After a commit without error, success goes
	 * on to the SMS and confirmation, and failure just closes the screen. If the transaction
	 * errors, nothing further happens.
	 */
	void updateStatusOfPayOnline(final String status) {
		FirebaseDatabase fb_db_instancenew = FirebaseDatabase.getInstance();
		DatabaseReference db_ref_Mainnew = fb_db_instancenew.getReference("orders");
		DatabaseReference orderRef = db_ref_Mainnew.child(ordersPushedKey);

		// update the order's payment status using a transaction
		orderRef.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData data) {

				// payType is reused to hold the payment outcome, replacing the PAY_ONLINE value
				// written at insert.
				data.child("payType").setValue(status);
				return Transaction.success(data);
			}

			@Override
			public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
				if (error == null) {
					if (status.equals(Utils.PAY_ONLINE_SUCCESS)) {
						orderSuccess();
					} else {
						finish();
					}
				}
			}
		});
	}

	/**
	 * When offline, it shows a toast and opens OrderConfirmed without an SMS. Otherwise it shows
	 * progress and posts the order id and amount to the SMS service as form fields. Success, an
	 * HTTP error and a failure all open OrderConfirmed with CLEAR_TOP and close this screen.
	 */
	@SuppressLint("ShowToast")
	private void sendMSG() {
		if (mIsRequestIsInProcess) {
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(this)) {
			mIsRequestIsInProcess = false;
			Toast.makeText(getApplicationContext(),
					R.string.nw_not_available, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(BeforeEditSummaryActivity_2.this, OrderConfirmed.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		mIsRequestIsInProcess = true;
		if (mOTPService == null) {
			mOTPService = ServiceGenerator
					.createServiceForOTP(WebServices.OTPService.class);
		}
		showProgressDialog();

	   String msg =  "Your order with orderId "+orderFirebase.orderId +" , order amount Rs."+orderFirebase.totalAmount+ " placed successfully. Thanks for shopping with us.";
		HashMap<String, String>  map = new HashMap<>();
		map.put("authkey", "YOUR_SMS_AUTH_KEY");
		map.put("mobiles",orderFirebase.mobileNo);
		// Encoded with the platform default charset, so spaces become '+'.
		map.put("message", URLEncoder.encode(msg));
		map.put("route", "template");
		map.put("sender", "KARPGM");

		Call<Void> call = mOTPService.registerViaOTP(map);
		mNetworkRequets.add(call);
		call.enqueue(new retrofit2.Callback<Void>() {
			@Override
			public void onResponse(Call<Void> retrofitCall,
								   Response<Void> response) {
				mNetworkRequets.remove(call);
				mIsRequestIsInProcess = false;
				// A non-200 reply only adds a toast; the order still counts as placed and the
				// confirmation screen opens.
				if (!response.isSuccess() || response.code() != 200) {

					Toast.makeText(getApplicationContext(),
							" Something Went Wrong !!! ",
							Toast.LENGTH_SHORT).show();

				}
				Intent intent = new Intent(BeforeEditSummaryActivity_2.this, OrderConfirmed.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				dismissProgressDialog();
			}

			@Override
			public void onFailure(Call<Void> retrofitCall,
								  Throwable t) {
				mNetworkRequets.remove(call);
				mIsRequestIsInProcess = false;

				// The error toast is skipped once mIsOnPausedCalled is true.
				if (!mIsOnPausedCalled) {
					Toast.makeText(getApplicationContext(),
							R.string.nw_error,
							Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent(BeforeEditSummaryActivity_2.this, OrderConfirmed.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				dismissProgressDialog();
			}
		});

	}
	/**
	 * Created on first use in sendMSG and reused for later messages.
	 */
	private WebServices.OTPService mOTPService;
}
