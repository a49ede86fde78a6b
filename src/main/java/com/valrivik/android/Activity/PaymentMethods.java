/*
 * Shows the cart total and the payable amount, then sets the payment method in two chained server
 * calls. getPaymentMethods fetches the payment step and, on success, calls selectPaymentMethod,
 * which posts a PaymentMethod. Success shows the ok button, which leads to OrderConfirmed. Any
 * failure shows the retry button, which starts again from getPaymentMethods. mIsRequestIsInProcess
 * blocks overlapping requests, and each call is kept in mNetworkRequets while it is in flight.
 */
package com.valrivik.android.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivik.android.DTO.CartResponse;
import com.valrivik.android.DTO.DefaultResponse;
import com.valrivik.android.DTO.PaymentMethod;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkAdditions.ServiceGenerator;
import com.valrivik.android.NetworkUtils.NetworkUtil;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentMethods extends ParentActivity {

    private DBOperation dbOperation = null;
    private AlertDialog mAlertDialog;
    /**
     * Both service instances are created on first use and reused for retries.
     */
    WebServices.GetCart getCart = null;
    WebServices.SetPaymentMethod setPaymentMethod = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        dbOperation = new DBOperation(this);
        double total = dbOperation.getCartAmount();
        TextView totalAmount = (TextView) findViewById(R.id.TextView_pay_total_val);
        totalAmount.setText("Rs. " + total);

        // Below Utils.MINIMUM_ORDER_AMOUNT a flat 30.0 delivery charge is shown and added, so a
        // cart of 200.0 that is under the minimum shows Rs. 200.0 total and Rs. 230.0 payable. The
        // amount is only displayed here.
        if (total < Utils.MINIMUM_ORDER_AMOUNT) {
            TextView deliveryCharge = (TextView) findViewById(R.id.deliveryCharges);
            deliveryCharge.setText("Rs. 30.0");
            total += 30.0;
        }

        TextView finalAmount = (TextView) findViewById(R.id.TextView_payable_label_value);
        finalAmount.setText("Rs. " + total);

        getPaymentMethods();

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ok button only becomes visible after selectPaymentMethod succeeds.
                Intent intent = new Intent(PaymentMethods.this, OrderConfirmed.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides itself first, so it reappears only if the new attempt fails.
                PaymentMethods.this.findViewById(R.id.retry).setVisibility(View.GONE);
                getPaymentMethods();
            }
        });
    }

    /**
     * Loads the payment step from the server and, on success, selects the payment method.
     */
    @SuppressLint("ShowToast")
    private void getPaymentMethods() {

        // While a request is pending, a second tap or call does nothing.
        if (mIsRequestIsInProcess) {
            return;
        }

        // Without a network no request is made: retry is shown and the no-network popup opens.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            findViewById(R.id.retry).setVisibility(View.VISIBLE);
            noNetworkPopUp(false);
            return;
        }

        mIsRequestIsInProcess = true;

        if (getCart == null) {
            getCart = ServiceGenerator.createService(WebServices.GetCart.class, this);
        }
        showProgressDialog();
        // The request carries the user session plus the fixed arguments shown, and is tracked so a
        // pause can cancel it.
        final Call<CartResponse> call = getCart.getCart(dbOperation.getUserSession(), "12345", "rest/payment_method/payments");
        mNetworkRequets.add(call);
        call.enqueue(new Callback<CartResponse>() {

            @Override
            public void onResponse(Call<CartResponse> call1, Response<CartResponse> response) {

                // The call is untracked and the flag cleared before selectPaymentMethod runs,
                // because that method returns at once while the flag is set.
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                CartResponse result = response.body();
                // A missing body or success false counts as failure and shows retry.
                if (result != null && result.success) {
                    Log.d("shanki", "result " + result.success);
                    selectPaymentMethod();
                } else {
                    findViewById(R.id.retry).setVisibility(View.VISIBLE);
                    Log.i("False", "Something Went wrong");
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<CartResponse> call1, Throwable t) {

                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                // After a pause, the failure popup is skipped.
                if (!mIsOnPausedCalled) {
                    showNetworkFaliurePopUp(false);
                }
            }
        });
    }


    private void selectPaymentMethod() {

        // Shares the in-progress flag with getPaymentMethods, so it runs only after that request
        // has completed.
        if (mIsRequestIsInProcess) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            PaymentMethods.this.findViewById(R.id.retry).setVisibility(View.VISIBLE);
            // Here a no-network case shows a toast instead of the popup.
            Toast.makeText(getApplicationContext(), R.string.nw_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        mIsRequestIsInProcess = true;

        if (setPaymentMethod == null) {
            setPaymentMethod = ServiceGenerator.createService(WebServices.SetPaymentMethod.class, this);
        }
        showProgressDialog();
        // The body is a default PaymentMethod instance, sent with a session from a fresh
        // DBOperation.
        final Call<DefaultResponse> call = setPaymentMethod.setPaymentMethod(new DBOperation(PaymentMethods.this).getUserSession(), "12345", new PaymentMethod(), "rest/payment_method/payments");
        mNetworkRequets.add(call);
        call.enqueue(new Callback<DefaultResponse>() {

            @Override
            public void onResponse(Call<DefaultResponse> call1, Response<DefaultResponse> response) {

                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                // Success needs a successful response, HTTP 200, a body and body.success all
                // together. Anything else shows retry.
                if (response.isSuccess() && response.code() == 200 && response.body() != null && response.body().success) {
                    PaymentMethods.this.findViewById(R.id.ok).setVisibility(View.VISIBLE);
                } else {
                    PaymentMethods.this.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call1, Throwable t) {

                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                PaymentMethods.this.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                // As in getPaymentMethods, the failure message is suppressed while the activity is
                // paused.
                if (!mIsOnPausedCalled) {
                    Toast.makeText(getApplicationContext(), R.string.nw_error, Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed even when paused.
                dismissProgressDialog();
            }
        });
    }
}
