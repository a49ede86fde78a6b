/*
 * Collects a new customer's sign-up details, validates them, and writes the customer record to
 * Firebase Realtime Database. On creation it binds the form widgets and attaches per-field
 * watchers that re-run validation on each edit. It also starts a live listener on the pincodes
 * node, whose codes fill a pick list for the area field. Sign-up is attempted only after an area
 * is picked from that list; submitForm then runs the validators in order, builds a User and hands
 * it to registerUser, which pushes a new node under users through a transaction. On success the
 * login is stored locally and a non-cancelable dialog routes to the cart or the dashboard,
 * depending on the local cart count.
 */
package com.valrivik.android.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.OrderFirebase;
import com.valrivik.android.DTO.User;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public class SignUpActivity extends ParentActivity {
    private TextInputLayout mTextInputLayout_user_first_name;
    private TextInputLayout mTextInputLayout_user_last_name;
    private TextInputLayout mTextInputLayout_user_password;
    private TextInputLayout mTextInputLayout_user_confirm_password;
    private TextInputLayout mTextInputLayout_user_address;
    private TextInputLayout mTextInputLayout_user_city;
    private TextInputLayout mTextInputLayout_user_area;
    private TextInputLayout mTextInputLayout_user_sub_area;
    private EditText mEditText_user_first_name;
    private EditText mEditText_user_last_name;
    private EditText mEditText_user_address;
    private EditText mEditText_user_city;
    private EditText mEditText_user_area;
    private EditText mEditText_user_sub_area;
    private EditText emailAddressText;
    private Button mButton_signup;
    /**
     * Retrofit calls tracked here are cancelled in onPause if they have started and are not
     * already cancelled.
     */
    private ArrayList<Call> mNetworkRequets = new ArrayList<>(1);
    private EditText mEditText_user_password;
    private EditText mEditText_user_confirm_password;
    private Toolbar mToolbar;
    private boolean mIsRequestIsInProcess;
    private boolean mIsOnPausedCalled;
    private WebServices.RegisterNewCustomer mUserRegistrationService;
    /**
     * Shared by the area picker and the success dialog; each opener dismisses the previous one
     * first, and onPause dismisses whichever is showing.
     */
    private AlertDialog mAlertDialog;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;
    boolean showEnterPassword = false;
    boolean showConfirmPassword = false;
    ImageView enterPasswordImg;
    ImageView confirmPasswordImg;
    /**
     * Area codes from every child of the pincodes node, flattened into one list; rebuilt on each
     * database update and used as the picker's items by index.
     */
    ArrayList<String> pincodes;
    /**
     * Phone number taken from the launch intent's extras; copied into the User on submit and not
     * saved in the instance state.
     */
    String telephone;
    int reqCode = 0;
    /**
     * Kept across recreation through onSaveInstanceState under the key isLaunchSummaryOrderScreen.
     */
    private boolean mIsLaunchSummaryOrderScreen;
    /**
     * Set only when an entry is picked in the area dialog; until it is true the sign-up button
     * shows a toast instead of submitting.
     */
    boolean isAreaSelected = false;
    /**
     * Listener registered in getPincode and removed in onDestroy, so database updates stop
     * reaching a destroyed activity.
     */
    private ValueEventListener mPincodeListener;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the flag so onCreate can restore it from the bundle instead of the intent.
        outState.putBoolean("isLaunchSummaryOrderScreen", mIsLaunchSummaryOrderScreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras;
        // A restored bundle takes priority; otherwise the flag and phone number come from the
        // launch intent, and whenever extras exist the flag ends up true because the next
        // assignment overwrites the stored value.
        if (savedInstanceState != null) {
            mIsLaunchSummaryOrderScreen = savedInstanceState.getBoolean("isLaunchSummaryOrderScreen");
        } else {
            if (getIntent() != null) {
                extras = getIntent().getExtras();
                if (extras != null) {
                    mIsLaunchSummaryOrderScreen = extras.getBoolean("isLaunchSummaryOrderScreen");
                    mIsLaunchSummaryOrderScreen = true;
                    telephone = extras.getString("telephone");
                }
            }
        }
        setContentView(R.layout.activity_sign_up);

        // Read again after the layout is set, on both fresh and restored starts; telephone is not
        // saved in the bundle, so this is what refills it after recreation, since the activity
        // keeps its launch intent.
        extras = getIntent().getExtras();
        if (extras != null) {
            mIsLaunchSummaryOrderScreen = extras.getBoolean("isLaunchSummaryOrderScreen");
            mIsLaunchSummaryOrderScreen = true;
            telephone = extras.getString("telephone");
        }
        /*RadioGroup*/
        radioSexGroup = (RadioGroup) findViewById(R.id.radioGroup);
        /*PlainTextInputLayout*/
        mTextInputLayout_user_first_name = (TextInputLayout) findViewById(R.id.TextInputLayout_user_first_name);
        mTextInputLayout_user_last_name = (TextInputLayout) findViewById(R.id.TextInputLayout_user_last_name);
        mTextInputLayout_user_password = (TextInputLayout) findViewById(R.id.TextInputLayout_user_password);
        mTextInputLayout_user_confirm_password = (TextInputLayout) findViewById(R.id.TextInputLayout_user_confirm_password);
        mTextInputLayout_user_address = (TextInputLayout) findViewById(R.id.TextInputLayout_user_address);
        mTextInputLayout_user_city = (TextInputLayout) findViewById(R.id.TextInputLayout_user_city);
        mTextInputLayout_user_area = (TextInputLayout) findViewById(R.id.TextInputLayout_user_area);
        mTextInputLayout_user_sub_area = (TextInputLayout) findViewById(R.id.TextInputLayout_user_sub_area);
        /*PlainTextInputLayout Edit Text*/
        mEditText_user_first_name = (EditText) findViewById(R.id.EditText_user_first_name);
        mEditText_user_last_name = (EditText) findViewById(R.id.EditText_user_last_name);
        mEditText_user_address = (EditText) findViewById(R.id.EditText_user_address);
        mEditText_user_city = (EditText) findViewById(R.id.EditText_user_city);
        mEditText_user_area = (EditText) findViewById(R.id.EditText_user_area);
        mEditText_user_sub_area = (EditText) findViewById(R.id.EditText_user_sub_area);
        // Bound to the same view id as mEditText_user_address, so both fields are one widget: the
        // email validator and the User's email and emailAddress values all read it.
        emailAddressText = (EditText) findViewById(R.id.EditText_user_address);
        /*Buttons*/

        mButton_signup = (Button) findViewById(R.id.Button_signup);
        enterPasswordImg = (ImageView) findViewById(R.id.ImageView_EnterPassword);
        confirmPasswordImg = (ImageView) findViewById(R.id.ImageView_ConfirmPassword);

        mEditText_user_password = (EditText) findViewById(R.id.EditText_user_password);
        mEditText_user_confirm_password = (EditText) findViewById(R.id.EditText_user_confirm_password);
        /*Perform Input validation*/
        mEditText_user_first_name.addTextChangedListener(new CustomTextWatcher(mEditText_user_first_name));
        mEditText_user_last_name.addTextChangedListener(new CustomTextWatcher(mEditText_user_last_name));
        mEditText_user_password.addTextChangedListener(new CustomTextWatcher(mEditText_user_password));
        mEditText_user_confirm_password.addTextChangedListener(new CustomTextWatcher(mEditText_user_confirm_password));
        mEditText_user_address.addTextChangedListener(new CustomTextWatcher(mEditText_user_address));
        // This is the same view as on the previous line, so the field gets two watchers and both
        // dispatch to validateEmailAddress.
        emailAddressText.addTextChangedListener(new CustomTextWatcher(emailAddressText));

        /*Confirm Password Listener*/
        confirmPasswordImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Toggles between masked and visible password input; setSelection places the
                // cursor at the end of the text after the input type changes.
                if (showConfirmPassword) {
                    showConfirmPassword = false;
                    mEditText_user_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditText_user_confirm_password.setSelection(mEditText_user_confirm_password.length());
                } else {
                    showConfirmPassword = true;
                    mEditText_user_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEditText_user_confirm_password.setSelection(mEditText_user_confirm_password.length());

                }
            }

        });
        /*Password Listener*/
        enterPasswordImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Same toggle for the main password field, tracked by its own flag so the two
                // fields switch independently.
                if (showEnterPassword) {
                    showEnterPassword = false;
                    mEditText_user_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditText_user_password.setSelection(mEditText_user_password.length());
                } else {
                    showEnterPassword = true;
                    mEditText_user_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEditText_user_password.setSelection(mEditText_user_password.length());

                }
            }

        });
        /* Perform sign Up Operation on user Click */
        mButton_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An area counts as chosen only after a tap in the pincode dialog; until then a
                // toast is shown and no validation runs.
                if(isAreaSelected){
                    submitForm();
                } else{
                    Toast.makeText(SignUpActivity.this,"Please select the Area !",Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header view closes the screen, as the toolbar home button does in
                // onOptionsItemSelected.
                finish();
            }
        });
           // Starts loading area codes; the area field gets its click handler only once the first
           // snapshot arrives.
           getPincode();
    }

    /**
     * Shows the progress dialog and subscribes to the pincodes node; the listener stays active
     * until onDestroy removes it, so every later change rebuilds the list.
     */
    void getPincode() {
        showProgressDialog();
        pincodes = new ArrayList<>();
        mPincodeListener = FirebaseDatabase.getInstance().getReference().child("pincodes").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first keeps each update from appending duplicates of codes already
                // loaded.
                pincodes.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    OrderFirebase orderFirebase = new OrderFirebase();
                    Map map = (Map) ds.getValue();
                    if (!TextUtils.isEmpty(map.get("codes").toString())) {
                        // Splits on commas with any surrounding whitespace, so a codes value of
                        // "111 , 222,333" yields the three entries 111, 222 and 333.
                        List items = Arrays.asList(map.get("codes").toString().split("\\s*,\\s*"));
                        pincodes.addAll(items);
                    }
                    // Reassigned for every child, leaving one handler that opens the picker; if
                    // the node has no children, the area field never gets a click handler.
                    mEditText_user_area.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showListInDialog();
                        }
                    });
                }
                // Dismissed on every update, so the progress dialog from getPincode closes once
                // the first data arrives.
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the progress dialog closes and a network error toast is
                // shown; if no snapshot arrived first, the area picker is never set up.
                dismissProgressDialog();
                Toast.makeText(SignUpActivity.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the area picker from the current list; the tapped index is looked up in pincodes at
     * click time, and that entry is written into the area field.
     */
    void showListInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        builder.setTitle("Select your Area");
        builder.setItems(pincodes.toArray(new String[pincodes.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mEditText_user_area.setText(pincodes.get(i));
                isAreaSelected = true;
            }
        });
        // Dismissing the previous dialog avoids stacking two windows, since mAlertDialog is shared
        // with showDialog.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Validating form
     */
    private void submitForm() {
        // Validators run left to right, and the first failure short-circuits the rest, so only
        // that field shows its error. The area check tests the text again, although the button
        // already required a picked area.
        if (!validateFirstName() || !validateLastName() || !validatePassword() || !validateConfirmedPasswordForFormSubmit() || !validateEmailAddress() || !validateCity() || !validateArea() || !validateSubArea()) {
            return;
        } else {
            User user = new User();
            user.pincode = mEditText_user_area.getText().toString().trim();
            // The name is joined with a single space, so the trimmed parts first and last become
            // "first last".
            user.username = mEditText_user_first_name.getText().toString().trim() + " " + mEditText_user_last_name.getText().toString().trim();
            user.password = mEditText_user_password.getText().toString().trim();
            user.telephone = telephone;
            // email and emailAddress both come from the same widget; email is stored untrimmed,
            // while emailAddress is trimmed.
            user.email = mEditText_user_address.getText().toString();
            // The sub-area text is stored as the first address line.
            user.address_1 = "" + mEditText_user_sub_area.getText().toString().trim();
            user.city = mEditText_user_city.getText().toString().trim();
            user.emailAddress = emailAddressText.getText().toString().trim();
            registerUser(user);
        }
    }

    /**
     * To perform input validation for First Name
     */
    private boolean validateFirstName() {
        // Whitespace-only input counts as empty.
        if (mEditText_user_first_name.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_first_name.setError(getResources().getString(R.string.invalid_name));
            requestFocus(mEditText_user_first_name);
            return false;
        } else {
            mTextInputLayout_user_first_name.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * To perform input validation for Last Name
     */
    private boolean validateLastName() {
        if (mEditText_user_last_name.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_last_name.setError(getResources().getString(R.string.invalid_name));
            requestFocus(mEditText_user_last_name);
            return false;
        } else {
            mTextInputLayout_user_last_name.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * To perform input validation for Password
     */
    private boolean validatePassword() {

        String passwordString = mEditText_user_password.getText().toString().trim();

        if (passwordString.isEmpty()) {
            mTextInputLayout_user_password.setError(getResources().getString(R.string.invalid_password));
            requestFocus(mEditText_user_password);
            return false;
        }

        // Checks run in the order empty, allowed characters, length; a 5-character alphanumeric
        // value like abc12 fails only the length rule, while abc123 passes.
        if (!Utils.isAlphaNumeric(passwordString)) {
            mTextInputLayout_user_password.setError(getResources().getString(R.string.password_contains_only));
            requestFocus(mEditText_user_password);
            return false;
        }
        if (passwordString.length() < 6) {
            mTextInputLayout_user_password.setError("Password must be alteast 6 characters");
            requestFocus(mEditText_user_password);
            return false;
        } else {
            mTextInputLayout_user_password.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * To perform input validation for Confirmed Password
     */
    private boolean validateConfirmedPassword() {

        // Used while typing and shows only inline errors; the main password is checked first, so
        // an empty password is flagged on its own field.
        String mNewPassWordString = mEditText_user_confirm_password.getText().toString().trim();
        String mPasswordString = mEditText_user_password.getText().toString().trim();
        if (mPasswordString.isEmpty()) {
            mTextInputLayout_user_password.setError(getResources().getString(R.string.invalid_password));
            requestFocus(mEditText_user_password);
            return false;
        }
        if (mNewPassWordString.isEmpty()) {
            mTextInputLayout_user_confirm_password.setError(getResources().getString(R.string.invalid_password));
            requestFocus(mEditText_user_confirm_password);
            return false;
        }
        // Comparison is on trimmed text, so a trailing space in either field does not cause a
        // mismatch.
        if (!(mPasswordString.equals(mNewPassWordString))) {
            mTextInputLayout_user_confirm_password.setError(getResources().getString(R.string.password_not_matched));
            requestFocus(mEditText_user_confirm_password);
            return false;
        } else {
            mTextInputLayout_user_confirm_password.setErrorEnabled(false);
        }
        return true;

    }

    /**
     * Submit-time variant of validateConfirmedPassword: same checks, plus an indefinite Snackbar
     * on mismatch.
     */
    private boolean validateConfirmedPasswordForFormSubmit() {

        String mNewPassWordString = mEditText_user_confirm_password.getText().toString().trim();
        String mPasswordString = mEditText_user_password.getText().toString().trim();
        if (mPasswordString.isEmpty()) {
            mTextInputLayout_user_password.setError(getResources().getString(R.string.invalid_password));
            requestFocus(mEditText_user_password);
            return false;
        }
        if (mNewPassWordString.isEmpty()) {
            mTextInputLayout_user_confirm_password.setError(getResources().getString(R.string.invalid_password));
            requestFocus(mEditText_user_confirm_password);
            return false;
        }
        if (!(mPasswordString.equals(mNewPassWordString))) {
            // The Snackbar stays until dismissed or replaced; its Change action clears the confirm
            // field and focuses it so the user can retype.
            Snackbar.make(mButton_signup, "New and Confirm Passwords Don't Match !", Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.parseColor("#4caf50")).setAction("Change", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEditText_user_confirm_password.setText(null);
                    requestFocus(mEditText_user_confirm_password);
                }
            }).show();
            mTextInputLayout_user_confirm_password.setError(getResources().getString(R.string.password_not_matched));
            requestFocus(mEditText_user_confirm_password);
            return false;
        } else {
            mTextInputLayout_user_confirm_password.setErrorEnabled(false);
        }
        return true;

    }

    /**
     * To perform input validation for Address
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
     * To perform input validation for City
     */

    private boolean validateCity() {
        // Unlike the name and password checks, the City, Area and Sub-area checks only set the
        // error and leave focus where it is.
        if (mEditText_user_city.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_city.setError(getResources().getString(R.string.invalid_city));
            return false;
        } else {
            mTextInputLayout_user_city.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateArea() {
        if (mEditText_user_area.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_area.setError(getResources().getString(R.string.invalid_area));
            return false;
        } else {
            mTextInputLayout_user_area.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateSubArea() {
        if (mEditText_user_sub_area.getText().toString().trim().isEmpty()) {
            mTextInputLayout_user_sub_area.setError(getResources().getString(R.string.invalid_subarea));
            return false;
        } else {
            mTextInputLayout_user_sub_area.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmailAddress() {
        // The empty case sets the error on the EditText itself, while the format case uses its
        // TextInputLayout, found again by id on each call.
        if (emailAddressText.getText().toString().trim().isEmpty()) {
            emailAddressText.setError("Enter email Id ");

            return false;

        } else {
            // The untrimmed text is tested, so trailing whitespace makes an otherwise valid
            // address fail the anchored pattern.
            if (isEmailValid(emailAddressText.getText().toString())) {

                ((TextInputLayout) findViewById(R.id.TextInputLayout_user_address)).setErrorEnabled(false);
                return true;

            } else {
                ((TextInputLayout) findViewById(R.id.TextInputLayout_user_address)).setError("Enter Valid Email");
                return false;
            }
        }

    }

    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Requests focus for the view and shows the soft keyboard if it got it
     */
    private void requestFocus(View view) {
        // The keyboard mode is changed only when focus was actually granted.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * New Customer Registration
     *
     * @param customer
     */
    private void registerUser(final User customer) {
        showProgressDialog();
        // push() creates a child under users with a generated key without a network round trip;
        // that key becomes the user's id.
        final DatabaseReference newUserRef = FirebaseDatabase.getInstance().getReference().child("users").push();
        final String push_key = newUserRef.getKey();

        Log.e("oushed key ", push_key);

                Calendar calendar = Calendar.getInstance();
                // The registration date is a day-month-year string with a two-digit day, an
                // abbreviated month name and a four-digit year, in the device's default locale.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                customer.dateOfRegistration = df.format(calendar.getTime());
                customer.userId = push_key;

                final Transaction.Handler handler = new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData currentData) {
                        // doTransaction may run more than once if the node changes underneath;
                        // each run overwrites the node with the full User, so repeats write the
                        // same data.
                        currentData.setValue(customer);

                        return Transaction.success(currentData);  //we can also abort by calling Transaction.abort()
                    }

                    @Override
                    public void onComplete(DatabaseError firebaseError, boolean committed, DataSnapshot currentData) {
                        //This method will be called once with the results of the transaction.
                        if (firebaseError != null) {
                            // On error the user is told to retry, and the progress dialog is
                            // closed so the form can be submitted again.
                            Log.d("Msg", firebaseError.toString());
                            Toast.makeText(getApplicationContext(), "Something went Wrong !!! Retry ", Toast.LENGTH_LONG).show();
                            dismissProgressDialog();
                        } else {
                            // On success the login is saved locally, with 1 as the first argument
                            // to updateLogin, and the routing dialog opens. The progress dialog is
                            // not dismissed here; it is closed in onDestroy after the dialog's Ok
                            // finishes the activity.
                            DBOperation dbOperation = new DBOperation(SignUpActivity.this);
                             dbOperation.updateLogin(1, customer.email, customer.password,customer.username,customer.telephone,customer.address_1,customer.wholesalerStatus,customer.pincode,customer.emailAddress);
                Toast.makeText(SignUpActivity.this, " Account Created Successfully !! ", Toast.LENGTH_LONG).show();
                            showDialog();
                        }
                    }
                };


                // Runs asynchronously: registerUser returns before the record is written, and all
                // follow-up happens in onComplete.
                newUserRef.runTransaction(handler);


    }


    @Override
    protected void onPause() {
        // Closes whichever shared dialog is open before the activity leaves the foreground.
        mIsOnPausedCalled = true;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        for (Call call : mNetworkRequets) {

            // Only calls that have started and are not already cancelled are cancelled.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button closes the screen; the event still passes to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // Unregisters the pincode listener from the same node it was added to; getPincode runs in
        // onCreate, so the listener field is set by the time the activity is destroyed.
        FirebaseDatabase.getInstance().getReference().child("pincodes").removeEventListener(mPincodeListener);
        super.onDestroy();

    }

    /**
     * Watcher that remembers which field it is attached to and, after each edit, runs that field's
     * validator.
     */
    private class CustomTextWatcher implements TextWatcher {


        private View view;

        private CustomTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Dispatches by view id; the address id routes to email validation because that widget
            // holds the email.
            switch (view.getId()) {
                case R.id.EditText_user_first_name: {
                    validateFirstName();
                    break;
                }
                case R.id.EditText_user_last_name: {
                    validateLastName();
                    break;
                }
                case R.id.EditText_user_password: {
                    validatePassword();
                    break;
                }
                case R.id.EditText_user_confirm_password: {
                    validateConfirmedPassword();
                    break;
                }
                case R.id.EditText_user_address: {
                    validateEmailAddress();
                    break;
                }
            }

        }
    }

    /**
     * Success dialog built from the processing_info layout; it cannot be cancelled, so Ok is the
     * only way forward.
     */
    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        // Get the layout inflater
        final LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.processing_info, null);
        builder.setView(view).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mAlertDialog.dismiss();

                DBOperation dbOperation = new DBOperation(SignUpActivity.this);
                // A non-empty local cart sends the user to the cart, otherwise to the dashboard;
                // both intents clear the task, so Back cannot return to sign-up.
                if (dbOperation.getCartCount() > 0) {
                    Intent signUpIntent = new Intent(SignUpActivity.this, CartActivity.class);
                    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signUpIntent);
                } else {
                    Intent signUpIntent = new Intent(SignUpActivity.this, DashBoardActivity.class);
                    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signUpIntent);
                }
                // Finishing leads to onDestroy, which closes the progress dialog and removes the
                // pincode listener.
                finish();
            }
        });
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }
}
