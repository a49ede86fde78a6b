/*
 * Loads the shipping addresses for the user session stored through DBOperation when the screen
 * opens, and lists each as a four-line entry. A tap sends the chosen address id to the same path;
 * a confirmed save opens the shipping-methods screen and closes this one. The fetch goes through
 * the GetPaymentAddress service interface with the shipping path. Both requests share the
 * inherited mIsRequestIsInProcess flag, so only one runs at a time, and each keeps its Call in
 * mNetworkRequets until a callback removes it. If the fetch reports no success, the add-address
 * screen opens instead.
 */
package com.valrivik.android.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valrivik.android.Adapter.ItemAdapter;
import com.valrivik.android.DTO.Address;
import com.valrivik.android.DTO.AddressResponse;
import com.valrivik.android.DTO.DataAddressResponse;
import com.valrivik.android.DTO.DefaultResponse;
import com.valrivik.android.DTO.SetShippingAddressDTO;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkAdditions.ServiceGenerator;
import com.valrivik.android.NetworkUtils.NetworkUtil;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectShippingAddress extends ParentActivity {

    /**
     * Built on first use and reused; the path passed to it selects the shipping endpoint.
     */
    WebServices.GetPaymentAddress getPaymentAddress = null;
    WebServices.SetShippingAddress setShippingAddress = null;
    /**
     * Row i of the list is addresses.get(i), since rows are built in this list's order.
     */
    List<Address> addresses;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shipping_address);
        listView = (ListView) findViewById(R.id.paymentAddressList);
        // Rows only appear when the enqueued call's response arrives, so the click listener set
        // next is in place before any row can be tapped.
        getShippingAddress();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectShippingAddress(addresses.get(i).address_id);
            }
        });
    }

    @SuppressLint("ShowToast")
    private void getShippingAddress() {

        // While another request is in flight, this call is dropped without notice.
        if (mIsRequestIsInProcess) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            // Being offline when the screen opens shows the no-network popup and leaves the list
            // empty.
            noNetworkPopUp(false);
            return;
        }

        mIsRequestIsInProcess = true;

        if (getPaymentAddress == null) {
            getPaymentAddress = ServiceGenerator.createService(WebServices.GetPaymentAddress.class, this);
        }
        showProgressDialog();

        DBOperation dbOperation = new DBOperation(SelectShippingAddress.this);
        final Call<AddressResponse> call = getPaymentAddress.getPaymentAddress(
                dbOperation.getUserSession(), "12345"
                , "rest/shipping_address/shippingaddress"
        );
        mNetworkRequets.add(call);

        call.enqueue(new Callback<AddressResponse>() {
            @Override
            public void onResponse(Call<AddressResponse> callInner, Response<AddressResponse> response) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;

                AddressResponse addressResponse = response.body();
                // A null body, as with an error status, skips both branches and only the dialog
                // closes.
                if (addressResponse != null) {
                    if (addressResponse.success) {
                        Log.d("shanki", "result " + addressResponse.success);
                        DataAddressResponse data = addressResponse.data;
                        // data is read without a check whenever success is true.
                        addresses = data.addresses;
                        ArrayList<String> streams = new ArrayList<>();
                        for (Address address : addresses) {
                            // Each row shows first and last name, then address_1, address_2 and
                            // city on separate lines; null fields print as "null".
                            streams.add(address.firstname + " " + address.lastname + "\n" + address.address_1 + "\n" + address.address_2 + "\n" + address.city);
                        }

                        ItemAdapter itemAdapter = new ItemAdapter(SelectShippingAddress.this, streams);
                        listView.setAdapter(itemAdapter);

                    } else {
                        // No success flag sends the user to add an address, leaving this screen on
                        // the back stack.
                        startActivity(new Intent(SelectShippingAddress.this, AddAddressActivity.class));
                        Log.i("False", "Something Went wrong");
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<AddressResponse> callInner, Throwable t) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                // While paused, the popup is not shown.
                if (!mIsOnPausedCalled) {
                    showNetworkFaliurePopUp(false);
                }
            }
        });

    }

    /**
     * address is the address_id from the tapped row.
     */
    private void selectShippingAddress(int address) {

        if (mIsRequestIsInProcess) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            // Here being offline only toasts, unlike the popup shown by the fetch.
            Toast.makeText(getApplicationContext(), R.string.nw_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        mIsRequestIsInProcess = true;
        if (setShippingAddress == null) {
            setShippingAddress = ServiceGenerator.createService(WebServices.SetShippingAddress.class, this);
        }
        showProgressDialog();

        DBOperation dbOperation = new DBOperation(this);
        final Call<DefaultResponse> call = setShippingAddress.addShippingAddress(
                dbOperation.getUserSession(), "12345"
                , new SetShippingAddressDTO(address), "rest/shipping_address/shippingaddress"
        );
        mNetworkRequets.add(call);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> callInner, Response<DefaultResponse> response) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;

                // Moving on requires a successful status, code 200 and a true success flag; anything
                // else is told. finish() keeps this screen off the back stack.
                if (response.isSuccess() && response.code() == 200 && response.body() != null && response.body().success) {
                    startActivity(new Intent(SelectShippingAddress.this, ShippingMethods.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nw_error, Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<DefaultResponse> callInner, Throwable t) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                if (!mIsOnPausedCalled) {
                    Toast.makeText(getApplicationContext(), R.string.nw_error, Toast.LENGTH_SHORT).show();
                }
                // Closed even when the toast is skipped while paused.
                dismissProgressDialog();
            }
        });
    }
}
