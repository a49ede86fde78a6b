/*
 * Sign-in is checked against Firebase by querying the "users" node on its telephone child, then
 * comparing the typed password on the device. A match is saved as the local login through
 * DBOperation.updateLogin, and goOn then picks the next screen from the launching intent's extras
 * and the local cart count. The register button forwards the typed number and the summary flag to
 * VerifyPhoneNoActivity_New without checking them.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.User;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;

/**
 * Signs in with the mobile number and password of a user in "users". Opened for the "Whole"
 * category (extra openListSubcategory = 1) it goes on to ListSubCategories with the category and
 * images it was handed; otherwise to the cart when it holds products, else to the dashboard.
 */
public class SignInActivity extends ParentActivity {

    private EditText mEditText_mobile;
    private EditText mEditText_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        mEditText_mobile = (EditText) findViewById(R.id.EditText_sign_in_mobile);
        mEditText_password = (EditText) findViewById(R.id.EditText_sign_in_password);

        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.Button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        findViewById(R.id.Button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, VerifyPhoneNoActivity_New.class);
                // The number is passed trimmed and possibly empty; the summary flag is forwarded
                // unchanged and defaults to false.
                intent.putExtra("mobileNo", mEditText_mobile.getText().toString().trim());
                intent.putExtra("isLaunchSummaryOrderScreen", getIntent().getBooleanExtra("isLaunchSummaryOrderScreen", false));
                startActivity(intent);
            }
        });
    }

    private void signIn() {
        final String mobile = mEditText_mobile.getText().toString().trim();
        final String password = mEditText_password.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and no query is
        // made.
        if (mobile.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.sign_in_enter_both, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        // equalTo matches stored telephone values exactly against the trimmed text, so a number
        // typed in another format finds no user.
        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .orderByChild("telephone")
                .equalTo(mobile)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        dismissProgressDialog();
                        User user = null;
                        // If several users share the number, the loop keeps the last child, so
                        // only that user's password is checked.
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            user = userSnapshot.getValue(User.class);
                        }
                        // A query with no children leaves user null; otherwise the password is a
                        // plain, case-sensitive string comparison with the stored field.
                        if (user == null) {
                            Toast.makeText(SignInActivity.this, R.string.sign_in_unknown_number, Toast.LENGTH_SHORT).show();
                        } else if (!password.equals(user.password)) {
                            Toast.makeText(SignInActivity.this, R.string.sign_in_wrong_password, Toast.LENGTH_SHORT).show();
                        } else {
                            // Same argument order as SignUpActivity after registering.
                            new DBOperation(SignInActivity.this).updateLogin(1, user.email, user.password, user.username, user.telephone, user.address_1, user.wholesalerStatus, user.pincode, user.emailAddress);
                            goOn();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dismissProgressDialog();
                        // A cancelled read, for example one refused by database rules, shows the
                        // generic network error.
                        Toast.makeText(SignInActivity.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void goOn() {
        Intent intent;
        // Any value other than 1, including a missing extra (default 0), takes the
        // cart-or-dashboard branch.
        if (getIntent().getIntExtra("openListSubcategory", 0) == 1) {
            // ListSubCategories checks the wholesaler status itself.
            intent = new Intent(this, ListSubCategories.class);
            intent.putExtra("category", getIntent().getSerializableExtra("category"));
            intent.putExtra("images", getIntent().getSerializableExtra("images"));
        } else {
            // This reads the local cart count after login: 2 items opens CartActivity, 0 opens
            // DashBoardActivity.
            intent = new Intent(this, new DBOperation(this).getCartCount() > 0 ? CartActivity.class : DashBoardActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to sign-in or the
            // screens before it. The ListSubCategories branch leaves the stack as it is.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }
}
