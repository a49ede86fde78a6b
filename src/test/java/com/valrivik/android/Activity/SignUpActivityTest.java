/*
 * Walks registration from SignInActivity through VerifyPhoneNoActivity_New to SignUpActivity, then
 * checks the user record written under "users" in the Firebase Realtime Database, the local login
 * state and the screen started after the closing dialog. A second test first sends forms that
 * break one rule each and expects a field error with nothing stored. It then stores a product in
 * the local cart and sends a valid form, whose dialog leads to CartActivity instead of the
 * dashboard. Private helpers open the form, choose an area from its dialog, fill every field and
 * query the users by telephone.
 */
package com.valrivik.android.Activity;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.deliveredSms;
import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.next;
import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
        // Granted before any screen is built, so the OTP step runs with SMS reading allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    @Test
    public void aNewNumberSignsUpWithTheDeliveredOtpThenSignsIn() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.EditText_sign_in_mobile, "9000000012");
        // Only the mobile number is typed; the intent that register starts is handed to the verify
        // screen.
        signIn.findViewById(R.id.Button_register).performClick();
        VerifyPhoneNoActivity_New verify = Robolectric.buildActivity(VerifyPhoneNoActivity_New.class, next()).setup().get();
        // deliveredSms gives the text sent to this number; removing its fixed prefix leaves only
        // the code to type.
        type(verify, R.id.EditText_otp, deliveredSms(verify, "9000000012").replace("Your OTP is ", ""));
        verify.findViewById(R.id.ImageView_verify_otp).performClick();
        // The verify screen's started intent carries the telephone on to the form.
        SignUpActivity signUp = open(next());
        // Area index 1 is what ends up as the "500002 Market Road" pincode asserted below.
        pickArea(signUp, 1);
        fill(signUp, "Anil", "Kumar", "anil123", "anil123", "anil@mail.in");
        signUp.findViewById(R.id.Button_signup).performClick();
        TestApp.idle();

        // Takes the first matching child, so exactly one user with this telephone is expected
        // after sign-up.
        DataSnapshot user = usersWithTelephone("9000000012").getChildren().iterator().next();
        // The push key doubles as the stored userId, and the first and last names are joined with
        // one space.
        assertEquals(user.getKey(), user.child("userId").getValue());
        assertEquals("Anil Kumar", user.child("username").getValue());
        assertEquals("500002 Market Road", user.child("pincode").getValue());
        DBOperation dbOperation = new DBOperation(signUp);
        assertEquals(1, dbOperation.getUserLoginStatus());
        assertEquals("9000000012", dbOperation.getUserCred().telephone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(DashBoardActivity.class.getName(), next().getComponent().getClassName());

        // A fresh sign-in screen shows that the password chosen at sign-up works for a later
        // sign-in.
        signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        SignInActivityTest.signIn(signIn, "9000000012", "anil123");
        assertEquals(DashBoardActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void nothingIsStoredUntilTheAreaAndEveryFieldAreValidThenTheCartFollows() {
        // Opened directly with the telephone extra, skipping the OTP step.
        SignUpActivity signUp = open(new Intent().putExtra("telephone", "9000000013"));
        fill(signUp, "Anil", "Kumar", "anil123", "anil123", "anil@mail.in");
        signUp.findViewById(R.id.Button_signup).performClick();
        // All fields are valid here, so the toast shows that the area check alone blocks the form.
        assertEquals("Please select the Area !", ShadowToast.getTextOfLatestToast());
        pickArea(signUp, 0);
        // Each row holds the five field values, the id of the TextInputLayout expected to show an
        // error, and the error text; each row breaks exactly one rule while the rest stay valid,
        // so the error can come only from that field.
        Object[][] cases = {
                {"Anil", "", "anil123", "anil123", "anil@mail.in", R.id.TextInputLayout_user_last_name, "Please enter your name"},
                {"Anil", "Kumar", "anil 12", "anil 12", "anil@mail.in", R.id.TextInputLayout_user_password, "Password may contain only letters and digits"},
                {"Anil", "Kumar", "anil1", "anil1", "anil@mail.in", R.id.TextInputLayout_user_password, "Password must be alteast 6 characters"},
                {"Anil", "Kumar", "anil123", "anil124", "anil@mail.in", R.id.TextInputLayout_user_confirm_password, "Passwords do not match"},
                {"Anil", "Kumar", "anil123", "anil123", "anil@mail", R.id.TextInputLayout_user_address, "Enter Valid Email"},
        };
        for (Object[] c : cases) {
            fill(signUp, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            signUp.findViewById(R.id.Button_signup).performClick();
            TestApp.idle();
            // Concatenating with "" turns the CharSequence error, or null, into a String that
            // compares with the expected text.
            assertEquals(c[6], "" + ((TextInputLayout) signUp.findViewById((Integer) c[5])).getError());
        }
        // None of the rejected forms left a stored login.
        assertEquals(0, new DBOperation(signUp).getUserLoginStatus());

        Product product = new Product();
        product.id = 7;
        // A product in the local cart changes where the closing dialog leads: CartActivity here,
        // against DashBoardActivity in the first test.
        new DBOperation(signUp).insertProduct(product);
        fill(signUp, "Anil", "Kumar", "anil123", "anil123", "anil@mail.in");
        signUp.findViewById(R.id.Button_signup).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(CartActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Idles after setup so the form's start-up work has finished before the test touches it.
     */
    private static SignUpActivity open(Intent intent) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        TestApp.idle();
        return signUp;
    }

    /**
     * Tapping the area field shows a list dialog; the item is clicked through that dialog's
     * ListView, with no view and the position also used as the id.
     */
    private static void pickArea(SignUpActivity signUp, int position) {
        signUp.findViewById(R.id.EditText_user_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    /**
     * City and sub-area are always fixed values, so a case varies only names, passwords and mail.
     */
    private static void fill(SignUpActivity signUp, String firstName, String lastName, String password, String confirm, String mail) {
        type(signUp, R.id.EditText_user_first_name, firstName);
        type(signUp, R.id.EditText_user_last_name, lastName);
        type(signUp, R.id.EditText_user_password, password);
        type(signUp, R.id.EditText_user_confirm_password, confirm);
        type(signUp, R.id.EditText_user_address, mail);
        type(signUp, R.id.EditText_user_city, "Guntur");
        type(signUp, R.id.EditText_user_sub_area, "Main Road");
    }

    /**
     * Runs a one-shot query on "users" ordered by telephone and equal to the given number. The
     * listener writes into a one-element array because an anonymous class cannot assign a local.
     * TestApp.idle lets the answer arrive before it is read; if no answer comes or the query is
     * cancelled, null is returned.
     */
    private static DataSnapshot usersWithTelephone(String telephone) {
        final DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("telephone").equalTo(telephone)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        found[0] = dataSnapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        TestApp.idle();
        return found[0];
    }
}
