/*
 * Verifies a phone number by texting a four-digit one-time code, then checking it against what the
 * user types or what an SMS receiver fills in. The number arrives as the mobileNo extra and
 * checkPermissions reduces it to digits. Once READ_SMS is granted, the SMS receiver is enabled and
 * finIfNewEntry looks the number up in the Firebase users node. Only when no user has that
 * telephone does sendOTP make the code, post it through the OTP web service and swap the number
 * layout for the code layout. A matching code disables the receiver and passes the number and the
 * summary-screen flag to SignUpActivity.
 */
package com.valrivik.android.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.NetworkAdditions.ServiceGenerator;
import com.valrivik.android.NetworkUtils.NetworkUtil;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.SMSReceiver;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyPhoneNoActivity_New extends ParentActivity  {

    private EditText mEditText_registered_ph_no;
    /**
     * The code made by the latest sendOTP. It stays null until a send has started, so no entry can
     * match before then.
     */
    private String mOTP;
    private WebServices.OTPService mOTPService;
    /**
     * Set while an OTP request is outstanding, so a second tap cannot start another send. Both
     * Retrofit callbacks clear it.
     */
    private boolean mIsRequestIsInProcess ;
    /**
     * True between onPause and onResume, so onFailure stays quiet when the failure comes from the
     * cancel done in onPause.
     */
    private boolean mIsOnPausedCalled ;
    /**
     * Only carried through this screen: it is restored from saved state or the intent, saved again
     * in onSaveInstanceState and handed to SignUpActivity.
     */
    private boolean mIsLaunchSummaryOrderScreen;
    String mbNum;
    /**
     * Calls that are enqueued but not yet answered, kept so onPause can cancel them. Each callback
     * removes its own call.
     */
    private ArrayList<Call> mNetworkRequets = new ArrayList<Call>(1);
    /**
     * Static so receivedSMS can reach the code field without an instance. It is set in onCreate
     * and cleared in onDestroy.
     */
    static EditText otp;
    /**
     * Request code for the READ_SMS request, matched again in onRequestPermissionsResult.
     */
    int reqCode = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_ph_number);
        // Saved state wins over the intent so the flag survives recreation; with neither, it
        // defaults to false.
        mIsLaunchSummaryOrderScreen = savedInstanceState != null ? savedInstanceState.getBoolean("isLaunchSummaryOrderScreen") : getIntent().getBooleanExtra("isLaunchSummaryOrderScreen", false);


        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        otp = (EditText)findViewById(R.id.EditText_otp);
        mEditText_registered_ph_no = (EditText)findViewById(R.id.EditText_registered_ph_no);
        // The launching intent must carry mobileNo, since toString() is called straight on the
        // extra.
        mEditText_registered_ph_no.setText(getIntent().getStringExtra("mobileNo").toString());
        // Starts the permission check and number lookup at once, so a send can begin without any
        // tap.
        checkPermissions(otp);

        findViewById(R.id.ImageView_verify_ph_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(mEditText_registered_ph_no.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.enter_ph_no,Toast.LENGTH_SHORT ).show();
                    return;
                }
                mbNum = mEditText_registered_ph_no.getText().toString().trim();

                // Input that fails the platform phone pattern is dropped without a message.
                // Matching input goes through the check again, which also strips it to digits.
                if(Patterns.PHONE.matcher(mbNum).matches()){
                    checkPermissions(otp);

                }

                }

        });

        findViewById(R.id.Button_retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry runs the whole permission, lookup and send chain again; sendOTP drops the
                // call if a request is still pending.
                checkPermissions(otp);

            }
        });

        findViewById(R.id.ImageView_verify_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String aEnteredOtp = ((EditText)findViewById(R.id.EditText_otp)).getText().toString().trim();
                if(aEnteredOtp.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.enter_otp,Toast.LENGTH_SHORT ).show();
                    return;
                }
                if(aEnteredOtp.equals(mOTP)) {


                    // The receiver is switched off only after a match, so later SMS no longer
                    // reach the static field.
                    disableBroadcastReceiver();
                    Long.parseLong(mEditText_registered_ph_no.getText().toString().trim());
                    Intent intent = new Intent(VerifyPhoneNoActivity_New.this,SignUpActivity.class);
                    intent.putExtra("telephone",mEditText_registered_ph_no.getText().toString().trim());
                    intent.putExtra("isLaunchSummaryOrderScreen",mIsLaunchSummaryOrderScreen);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),"Otp Not Matched",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);
        aState.putBoolean("isLaunchSummaryOrderScreen",mIsLaunchSummaryOrderScreen);
    }


    // Sends the OTP only if no user with this telephone number exists yet
    void finIfNewEntry(final String aNumEntered){
        // The query uses the digits-only form written by checkPermissions, and equalTo needs an
        // exact match on telephone.
        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .orderByChild("telephone")
                .equalTo(aNumEntered)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                            long count = dataSnapshot.getChildrenCount();
                        // Any match ends the screen, even more than one; zero matches is the only
                        // path to sendOTP.
                        if(count > 0) {
                            Toast.makeText(VerifyPhoneNoActivity_New.this,"Account already exists",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else if(count == 0){
                                sendOTP();}
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read only shows a toast and nothing is retried.
                        Toast.makeText(getApplicationContext(), R.string.nw_error,Toast.LENGTH_SHORT ).show();
                    }
                });
    }

    @SuppressLint("ShowToast")
    private void sendOTP(){

        if(mIsRequestIsInProcess)
            return;
        if(!NetworkUtil.isNetworkAvailable(this)) {
            mIsRequestIsInProcess = false;
            Toast.makeText(getApplicationContext(), R.string.nw_not_available,Toast.LENGTH_SHORT ).show();
            return;
        }

        mIsRequestIsInProcess = true;
        // The service is built once, lazily, and reused by later sends.
        if(mOTPService == null)
            mOTPService = ServiceGenerator.createServiceForOTP(WebServices.OTPService.class);
        showProgressDialog();

        // A fresh code is made on every send, so a code from an earlier SMS stops matching once a
        // retry goes out.
        mOTP = getRandomOTP();
        final String anOTPmessage = "Your OTP is "+mOTP;


        HashMap<String,String> aParams = new HashMap<>();
        aParams.put("authkey","YOUR_AUTH_KEY");
        aParams.put("mobiles",mEditText_registered_ph_no.getText().toString().trim());
        // Encoded with the platform default charset, so spaces become plus signs: "Your OTP is
        // 0374" is sent as "Your+OTP+is+0374".
        aParams.put("message", URLEncoder.encode(anOTPmessage));

        aParams.put("route","template");
        aParams.put("sender","FHROTP");
        final Call<Void> call = mOTPService.registerViaOTP(aParams);
        // Tracked before enqueueing so onPause can cancel it while it is in flight.
        mNetworkRequets.add(call);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> aResponseCall, Response<Void> response) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                // Only a successful 200 reply switches from the number layout to the code layout.
                // Any other reply leaves the number layout showing.
                if(response.isSuccess() && response.code() ==200){
                    findViewById(R.id.LinearLayout_ph_num_registration).setVisibility(View.GONE);
                    findViewById(R.id.LinearLayout_otp_registration).setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getApplicationContext()," Something Went Wrong !!! ",Toast.LENGTH_SHORT ).show();

                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Void> aResponseCall, Throwable t) {
                mNetworkRequets.remove(call);
                mIsRequestIsInProcess = false;
                // A call cancelled in onPause ends here, and this flag keeps that from showing a
                // network error.
                if(!mIsOnPausedCalled)
                    Toast.makeText(getApplicationContext(), R.string.nw_error,Toast.LENGTH_SHORT ).show();
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        mIsOnPausedCalled = true;
        // Only calls that have run and are not yet cancelled get cancelled. Their onFailure
        // callback later removes them from the list.
        for(Call aCall : mNetworkRequets) {
            if(aCall != null && !aCall.isCanceled() && aCall.isExecuted())
                aCall.cancel();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnPausedCalled = false;
    }

    // Four distinct digits taken from a shuffled 0-9 list
    private String getRandomOTP() {

        // Digits never repeat, so there are 10*9*8*7 = 5040 possible codes. A leading zero is kept
        // because the result is a string, e.g. 0374.
        List aList = new ArrayList<Integer>();
        for(int i = 0; i < 10 ; i++)
            aList.add(i);
        Collections.shuffle(aList, new SecureRandom());
        String aFullOptString ="";
        for(int i = 0 ; i < 4 ; i++ )
            aFullOptString = aFullOptString+((Integer)aList.get(i)).toString();
        return aFullOptString;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes the screen but still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // Cleared so the static field does not keep hold of this destroyed screen's view.
        otp = null;
        super.onDestroy();
    }
    /**
     * Only writes a received code into the field and does not check it, so the user still has to
     * tap verify.
     */
    public static void receivedSMS(String otpNum){
        otp.setText(otpNum);
    }

/**
 * Disables SMSReceiver through the package manager without killing the app. The setting holds
 * until enableBroadcastReceiver turns it back on.
 */
public void disableBroadcastReceiver(){
    ComponentName receiver = new ComponentName(this, SMSReceiver.class);
    PackageManager pm = this.getPackageManager();

    pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);

}


    /*--------------- ALL ABOUT SMS READING-----------*/

    public void checkPermissions(View view) {
        // The number is kept as digits only, the form parsed on verification and looked up in users
        mEditText_registered_ph_no.setText(mEditText_registered_ph_no.getText().toString().replaceAll("\\D", ""));
        // Check if the Sms permission has already been granted
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_SMS);

        // Without the permission, the lookup waits for onRequestPermissionsResult. With it, the
        // receiver is enabled before the lookup so an incoming code can be caught.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            enableBroadcastReceiver();
            finIfNewEntry(mEditText_registered_ph_no.getText().toString().trim());
        }
    }

    private void requestPermission() {
        // After an earlier denial, a snackbar that stays until dismissed explains the need first,
        // and only its OK action asks again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {

            Snackbar.make(findViewById(R.id.LinearLayout_ph_num_registration),
                    "Please allow app to read incoming SMS  !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(VerifyPhoneNoActivity_New.this,
                                            new String[]{Manifest.permission.READ_SMS}, reqCode);
                                }
                            })
                    .show();

        } else {
            ActivityCompat.requestPermissions(VerifyPhoneNoActivity_New.this,
                    new String[]{Manifest.permission.READ_SMS}, reqCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == reqCode) {
            // A denial or an empty result does nothing, so the number is not looked up until the
            // user taps verify or retry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableBroadcastReceiver();
                finIfNewEntry(mEditText_registered_ph_no.getText().toString().trim());
            }

        }
    }

    /**
     * Enables SMSReceiver for the app, undoing disableBroadcastReceiver.
     */
    public void enableBroadcastReceiver(){

        ComponentName receiver = new ComponentName(this, SMSReceiver.class);
        PackageManager pm = this.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

}
