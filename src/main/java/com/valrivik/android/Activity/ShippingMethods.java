/*
 * The shipping step runs as two chained Retrofit requests that share ParentActivity's state. The
 * in-process flag stops a second call from being enqueued, the progress dialog stays up while a
 * call runs, and each call sits in mNetworkRequets while in flight so that onPause can cancel it.
 * The second request is only reached from a successful first response. Each failure path clears
 * the flag and dismisses the dialog before showing Retry.
 */
package com.valrivik.android.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valrivik.android.DTO.BasicResponse;
import com.valrivik.android.DTO.ShippingMethod;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkAdditions.ServiceGenerator;
import com.valrivik.android.NetworkUtils.NetworkUtil;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shipping step: loads the shipping methods, posts the shipping method, then moves on to
 * PaymentMethods. An unsuccessful step reveals Retry, which starts again from the load.
 */
public class ShippingMethods extends ParentActivity {

    /**
     * Retrofit service proxies are built lazily on first use and kept for retries, so each is
     * created at most once per screen instance.
     */
    WebServices.GetShippingMethods getShippingMethods = null;
    WebServices.SetShippingMethod setShippingMethod = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_methods);
        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is hidden first, so it reappears only if this new attempt fails again.
                ShippingMethods.this.findViewById(R.id.retry).setVisibility(View.GONE);
                getShippingMethods();
            }
        });

        getShippingMethods();
    }

    @SuppressLint("ShowToast")
    private void getShippingMethods() {

        // Guards against enqueuing a second call while one is running; the flag is shared with
        // selectShippingMethod.
        if (mIsRequestIsInProcess) {
            return;
        }

        // When offline, the flag stays clear and Retry is offered. The popup is passed false, so
        // confirming it leaves this screen open, and nothing is enqueued.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            findViewById(R.id.retry).setVisibility(View.VISIBLE);
            noNetworkPopUp(false);
            return;
        }

        mIsRequestIsInProcess = true;

        if (getShippingMethods == null) {
            getShippingMethods = ServiceGenerator.createService(WebServices.GetShippingMethods.class, this);
        }
        showProgressDialog();
        // The session is read from the local database on every attempt. The call is tracked before
        // enqueue, so onPause can cancel it even before any response.
        final Call<BasicResponse> call = getShippingMethods.getShippingMethods(new DBOperation(this).getUserSession(), "12345", "rest/shipping_method/shippingmethods");
        mNetworkRequets.add(call);
        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call1, Response<BasicResponse> response) {

                mNetworkRequets.remove(call);
                // Cleared before selectShippingMethod, whose own guard would otherwise return.
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                // Only the success flag of the body is read. A null body, as Retrofit gives for a
                // non-2xx response, falls to Retry just like success false.
                BasicResponse result = response.body();
                if (result != null && result.success) {
                    selectShippingMethod();
                } else {
                    findViewById(R.id.retry).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call1, Throwable t) {

                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                // A call cancelled by onPause still reaches onFailure; the popup is skipped then,
                // so no dialog opens over a paused screen.
                if (!mIsOnPausedCalled) {
                    showNetworkFaliurePopUp(false);
                }
            }
        });
    }

    /**
     * Posts a ShippingMethod with the session; success opens PaymentMethods.
     */
    private void selectShippingMethod() {

        // This method is called only from the first callback, after that callback has cleared the
        // flag, so on that path this guard passes.
        if (mIsRequestIsInProcess) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            findViewById(R.id.retry).setVisibility(View.VISIBLE);
            // Unlike the load step, going offline here gives a short toast instead of a popup.
            Toast.makeText(getApplicationContext(), R.string.nw_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        mIsRequestIsInProcess = true;

        if (setShippingMethod == null) {
            setShippingMethod = ServiceGenerator.createService(WebServices.SetShippingMethod.class, this);
        }
        showProgressDialog();
        // A freshly constructed ShippingMethod is sent, so its default field values are what the
        // request carries.
        final Call<BasicResponse> call = setShippingMethod.setShippingMethod(new DBOperation(this).getUserSession(), "12345", new ShippingMethod(), "rest/shipping_method/shippingmethods");
        mNetworkRequets.add(call);
        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call1, Response<BasicResponse> response) {

                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                // This check is stricter than the load step: besides the success flag, it requires
                // a 2xx result (isSuccess) and exactly status 200.
                if (response.isSuccess() && response.code() == 200 && response.body() != null && response.body().success) {
                    startActivity(new Intent(ShippingMethods.this, PaymentMethods.class));
                    // Finishing removes this step from the back stack, so Back from PaymentMethods
                    // skips it.
                    finish();
                } else {
                    findViewById(R.id.retry).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call1, Throwable t) {

                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                if (!mIsOnPausedCalled) {
                    Toast.makeText(getApplicationContext(), R.string.nw_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
