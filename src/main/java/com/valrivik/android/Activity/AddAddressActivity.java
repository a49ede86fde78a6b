/*
 * Collects name and address fields from the form, posts them as a payment address to a REST
 * endpoint through Retrofit, and closes the screen when the server replies with a successful body.
 * A shared in-process flag stops a second submit from starting while one is pending, and each call
 * is kept in a list so onDestroy can cancel it. Both request methods follow the same path: check
 * the network, create the service once, show progress, track and enqueue the call, then in either
 * callback untrack it, clear the flag and dismiss the dialog.
 */
package com.valrivik.android.Activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrivik.android.DTO.Address;
import com.valrivik.android.DTO.DefaultResponse;
import com.valrivik.android.DTO.PaymentAddress;
import com.valrivik.android.DTO.ShippingPaymentAddress;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkAdditions.ServiceGenerator;
import com.valrivik.android.NetworkUtils.NetworkUtil;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AddAddressActivity extends ParentActivity {

    private Toolbar mToolbar;

    private TextInputLayout mTextInputLayout_user_address;
    private TextInputLayout mTextInputLayout_user_city;
    private TextInputLayout mTextInputLayout_user_area;
    private TextInputLayout mTextInputLayout_user_sub_area;

    private EditText mEditText_user_address;
    private EditText mEditText_user_city;
    private EditText mEditText_user_area;
    private EditText mEditText_user_sub_area;

    private Button mButton_add_address;

    private Address mAddress;

    private boolean mIsAddAddress;
    /**
     * Set true only after the network check passes and cleared in every callback, so a double tap
     * while a request is pending returns early instead of sending a duplicate.
     */
    private boolean mIsRequestIsInProcess;
    /**
     * Set in onDestroy despite its name; failure callbacks read it to suppress the error toast
     * once the screen is going away.
     */
    private boolean mIsOnPausedCalled;

    /**
     * Calls still in flight; each request adds its call before enqueueing and each callback
     * removes it, so onDestroy cancels only unfinished ones. The 1 is an initial capacity; the
     * list grows if more are added.
     */
    private ArrayList<Call> mNetworkRequets = new ArrayList<Call>(1);

    private android.support.v7.app.AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById lookups below, since they search this layout.
        setContentView(R.layout.add_address_activity);

        mTextInputLayout_user_address = (TextInputLayout) findViewById(R.id.TextInputLayout_user_address);

        mTextInputLayout_user_city =  (TextInputLayout) findViewById(R.id.TextInputLayout_user_city);
        mTextInputLayout_user_area =  (TextInputLayout) findViewById(R.id.TextInputLayout_user_area);
        mTextInputLayout_user_sub_area =  (TextInputLayout) findViewById(R.id.TextInputLayout_user_sub_area);

        mEditText_user_city = (EditText) findViewById(R.id.EditText_user_city);
        mEditText_user_sub_area = (EditText) findViewById(R.id.EditText_user_sub_area);

        mButton_add_address = (Button) findViewById(R.id.Button_add_address);


        // Each tap reads the form afresh and starts a payment-address request; repeat taps are
        // filtered by the in-process flag inside addPaymentAddress.
        mButton_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending calls are cancelled so their callbacks no longer hold this screen; their failure
        // callbacks then skip the toast, and the dialog is closed while its window is still there.
        mIsOnPausedCalled = true;
        for (Call call : mNetworkRequets) {
            call.cancel();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Looks the fields up by id at submit time and trims each value, so leading or trailing spaces
     * are not sent; an empty field is sent as an empty string, not null.
     */
    private void submitForm() {

        PaymentAddress paymentAddress = new PaymentAddress();

        paymentAddress.firstname = ((EditText)findViewById(R.id.EditText_user_first_name)).getText().toString().trim();
        paymentAddress.lastname= ((EditText)findViewById(R.id.EditText_user_lastname)).getText().toString().trim();
        paymentAddress.address_1= ((EditText)findViewById(R.id.EditText_user_address1)).getText().toString().trim();
        paymentAddress.address_2=((EditText)findViewById(R.id.EditText_user_address2)).getText().toString().trim();
        paymentAddress.city=((EditText)findViewById(R.id.EditText_user_city)).getText().toString().trim();


        addPaymentAddress(paymentAddress);
    }




    /**
     * On an empty trimmed value, shows the error on the layout and moves focus with the keyboard
     * forced up; otherwise turns error display off so an earlier message disappears. Returns
     * whether the field passed.
     */
    private boolean validateAddress() {
        if (mEditText_user_address.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_address.setError(getResources().getString(R.string.invalid_address));
            requestFocus(mEditText_user_address);
            return false;
        } else {
            mTextInputLayout_user_address.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same empty check as validateAddress, but focus and keyboard are left alone.
     */
    private boolean validateSubArea() {
        if (mEditText_user_sub_area.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_sub_area.setError(getResources().getString(R.string.invalid_subarea));
            return false;
        } else {
            mTextInputLayout_user_sub_area.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The keyboard mode changes only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private class CustomTextWatcher implements TextWatcher {

        private View view;

        private CustomTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            view.getId();
        }

    }

    /**
     * Service proxies are built on first use and reused afterwards; null means not yet built.
     */
    WebServices.AddPaymentAddress addPaymentAddress = null;
    WebServices.LoginUser loginUser = null;
    WebServices.AddShippingAddress shippingAddress = null;

    /**
     * A tap while a request is pending is ignored outright, with no message.
     */
    private void addPaymentAddress(final PaymentAddress address) {

        if (mIsRequestIsInProcess) {
            return;
        }

        // The flag is already false here, since the guard above would have returned otherwise; no
        // dialog is showing yet, so nothing needs closing before returning.
        if (!NetworkUtil.isNetworkAvailable(this)){
            mIsRequestIsInProcess=false;
            Toast.makeText(this.getApplicationContext(), R.string.nw_not_available,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the service is built and the dialog shown, so any later tap is rejected from
        // this point on.
        mIsRequestIsInProcess = true;

        if(addPaymentAddress == null){
            addPaymentAddress = ServiceGenerator.createService(WebServices.AddPaymentAddress.class,this);
        }

        showProgressDialog();

        // The session token is read from local storage on each call; the literal second argument
        // and the path are passed to the service method as given.
        final Call call = addPaymentAddress.addPaymentAddress(new DBOperation(this).getUserSession(),
                "12345",address, "rest/payment_address/paymentaddress");

        // Tracked before enqueue so a destroy that happens before the reply can still cancel it.
        mNetworkRequets.add(call);

        call.enqueue(new retrofit2.Callback<DefaultResponse>() {

            @Override
            public void onResponse(final Call<DefaultResponse> responseCall, final Response<DefaultResponse> response) {

                int statusCode = response.code();
                mNetworkRequets.remove(call);
                // Untracking and clearing the flag come first, so the state is consistent
                // whichever branch follows.
                mIsRequestIsInProcess = false;

                // Finishes only when the response is successful, the code is exactly 200 and the
                // body's success flag is true. A 201 with a success body, or a 200 with success
                // false, leaves the form open with no message.
                if (response.isSuccess()) {
                    if (statusCode == 200) {
                        DefaultResponse defaultResponse = response.body();

                        if(defaultResponse!=null && defaultResponse.success){
                            AddAddressActivity.this.finish();
                        }
                    }
                }
                // Runs on every path, including right after finish, so the dialog never outlives
                // the screen.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(final Call<DefaultResponse> responseCall, final Throwable e) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                if (!mIsOnPausedCalled) {
                    Toast.makeText(AddAddressActivity.this.getApplicationContext(), R.string.nw_error,
                            Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Shares the same in-process flag and call list as addPaymentAddress, so a pending request of
     * either kind blocks the other.
     */
    private void addShippingAddress(PaymentAddress address) {

        if (mIsRequestIsInProcess) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)){
            mIsRequestIsInProcess=false;
            Toast.makeText(this.getApplicationContext(), R.string.nw_not_available,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        mIsRequestIsInProcess = true;

        if(shippingAddress == null){
            shippingAddress = ServiceGenerator.createService(WebServices.AddShippingAddress.class,this);
        }

        showProgressDialog();
        // Copies the five fields into the shipping type, field by field, since the service method
        // takes that type.
        ShippingPaymentAddress sa= new ShippingPaymentAddress();
        sa.address_1=address.address_1;
        sa.address_2=address.address_2;
        sa.firstname=address.firstname;
        sa.lastname=address.lastname;
        sa.city=address.city;
        final Call call = shippingAddress.addShippingAddress(new DBOperation(this).getUserSession(),
                "12345",sa, "rest/shipping_address/shippingaddress");

        mNetworkRequets.add(call);

        // Same callback handling as the payment request: untrack, clear the flag, finish only on a
        // 200 with a success body.
        call.enqueue(new retrofit2.Callback<DefaultResponse>() {

            @Override
            public void onResponse(final Call<DefaultResponse> responseCall, final Response<DefaultResponse> response) {

                int statusCode = response.code();
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;

                if (response.isSuccess()) {
                    if (statusCode == 200) {
                        DefaultResponse defaultResponse = response.body();

                        if(defaultResponse!=null && defaultResponse.success){
                            AddAddressActivity.this.finish();
                        }
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(final Call<DefaultResponse> responseCall, final Throwable e) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                if (!mIsOnPausedCalled) {
                    Toast.makeText(AddAddressActivity.this.getApplicationContext(), R.string.nw_error,
                            Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }
        });
    }
}
