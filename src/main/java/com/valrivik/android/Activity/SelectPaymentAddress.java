/*
 * Loads the payment addresses for the user session stored through DBOperation when the screen
 * opens, and lists each as a four-line entry. A tap sends the chosen address id back to the same
 * path; a confirmed save opens shipping-address selection and closes this screen. Both requests
 * use the inherited mIsRequestIsInProcess flag so only one runs at a time, and each keeps its Call
 * in mNetworkRequets until a callback removes it. When the fetch reports no success, the
 * add-address screen opens instead.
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
import com.valrivik.android.DTO.SetPaymentDTO;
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

public class SelectPaymentAddress extends ParentActivity {

    /**
     * Service proxies are built on first use and reused by later calls.
     */
    WebServices.SetPaymentAddress setPaymentAddress = null;
    WebServices.GetPaymentAddress getPaymentAddress = null;
    /**
     * Filled by the fetch; list rows are built in the same order, so row i is addresses.get(i).
     */
    List<Address> addresses;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_address);
        listView = (ListView) findViewById(R.id.paymentAddressList);
        findViewById(R.id.addAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectPaymentAddress.this, AddAddressActivity.class));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes addresses by row position; rows exist only after a successful fetch has
                // set the adapter, so addresses is filled by then.
                selectPaymentAddress(addresses.get(i).address_id);
            }
        });

        getPaymentAddress();

    }

    @SuppressLint("ShowToast")
    private void getPaymentAddress() {

        // A second request while one is in flight is dropped silently, so a tap during the first
        // fetch does nothing.
        if (mIsRequestIsInProcess) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            // Being offline when the screen opens shows the no-network popup and no list.
            noNetworkPopUp(false);
            return;
        }

        mIsRequestIsInProcess = true;

        if (getPaymentAddress == null) {
            getPaymentAddress = ServiceGenerator.createService(WebServices.GetPaymentAddress.class, this);
        }
        showProgressDialog();

        DBOperation dbOperation = new DBOperation(SelectPaymentAddress.this);
        // The path argument chooses the endpoint; the second argument is passed as given.
        final Call<AddressResponse> call = getPaymentAddress.getPaymentAddress(
                dbOperation.getUserSession(), "12345"
                , "rest/payment_address/paymentaddress"
        );
        mNetworkRequets.add(call);

        call.enqueue(new Callback<AddressResponse>() {
            @Override
            public void onResponse(Call<AddressResponse> callInner, Response<AddressResponse> response) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;

                AddressResponse addressResponse = response.body();
                // A null body, as with an error status, skips both branches and only closes the
                // dialog.
                if (addressResponse != null) {
                    if (addressResponse.success) {
                        Log.d("shanki", "result " + addressResponse.success);
                        DataAddressResponse data = addressResponse.data;
                        // A true success flag is taken to come with data, since data.addresses is
                        // read without a check.
                        addresses = data.addresses;
                        ArrayList<String> streams = new ArrayList<>();
                        for (Address address : addresses) {
                            // Row text is first and last name, then address_1, address_2 and city
                            // on their own lines; a null field shows as "null" through string
                            // concatenation.
                            streams.add(address.firstname + " " + address.lastname + "\n" + address.address_1 + "\n" + address.address_2 + "\n" + address.city);
                        }

                        ItemAdapter itemAdapter = new ItemAdapter(SelectPaymentAddress.this, streams);
                        listView.setAdapter(itemAdapter);

                    } else {
                        // No success flag leads to adding an address, and this screen stays below
                        // it on the back stack.
                        startActivity(new Intent(SelectPaymentAddress.this, AddAddressActivity.class));
                        Log.i("False", "Something Went wrong");
                    }
                }
                // Closed on every response, whatever the body holds.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<AddressResponse> callInner, Throwable t) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                dismissProgressDialog();
                // While paused, the failure popup is left alone.
                if (!mIsOnPausedCalled) {
                    showNetworkFaliurePopUp(false);
                }
            }
        });

    }

    /**
     * address is the address_id of the tapped row.
     */
    private void selectPaymentAddress(int address) {

        if (mIsRequestIsInProcess) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            // Unlike the fetch, being offline here only toasts.
            Toast.makeText(getApplicationContext(), R.string.nw_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        mIsRequestIsInProcess = true;
        if (setPaymentAddress == null) {
            setPaymentAddress = ServiceGenerator.createService(WebServices.SetPaymentAddress.class, this);
        }
        showProgressDialog();

        DBOperation dbOperation = new DBOperation(this);
        final Call<DefaultResponse> call = setPaymentAddress.addPaymentAddress(
                dbOperation.getUserSession(), "12345"
                , new SetPaymentDTO(address), "rest/payment_address/paymentaddress"
        );
        mNetworkRequets.add(call);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> callInner, Response<DefaultResponse> response) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;

                // Moving on requires a successful status, a code of exactly 200 and a success flag
                // in the body; anything else is told. finish() removes this screen so Back skips it.
                if (response.isSuccess() && response.code() == 200 && response.body() != null && response.body().success) {
                    startActivity(new Intent(SelectPaymentAddress.this, SelectShippingAddress.class));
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
                // On failure the dialog is closed even while paused.
                dismissProgressDialog();
            }
        });
    }

}
