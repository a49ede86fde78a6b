/*
 * Drives SignInActivity under Robolectric against the seeded data that TestApp.start sets up. The
 * tests check where a correct sign-in leads, which toast a wrong password or an unknown number
 * gives, and what the local DBOperation store holds afterwards. Every test goes through the signIn
 * helper, which other test classes also call. next() then yields the intent the activity started,
 * or null when it started none.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.widget.ListView;

import com.valrivik.android.DTO.Category;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.next;
import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void anApprovedWholesalerOpenedForWholeGoesOnToItsSubCategories() {
        // The extras DashBoardActivity hands on for the "Whole" category.
        Category whole = new Category();
        whole.name = "Whole";
        Intent intent = new Intent().putExtra("category", whole).putExtra("openListSubcategory", 1)
                .putExtra("images", new ArrayList<>(Arrays.asList("oil.jpg", "rice.jpg")));
        // These extras make a successful sign-in go on to ListSubCategories rather than the usual
        // next screen, so the test opens that screen with the intent sign-in started.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        signIn(signIn, "9000000002", "lakshmi123");

        ListSubCategories list = Robolectric.buildActivity(ListSubCategories.class, next()).setup().get();
        TestApp.idle();
        // Idling after setup lets the list's load finish before its adapter is counted; two rows
        // are expected for this seeded user.
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aWrongPasswordOrAnUnknownNumberSignsNobodyIn() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn(signIn, "9000000001", "ravi124");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The same screen is reused for the second attempt; only the latest toast can be read, so
        // each attempt is checked right after it.
        signIn(signIn, "9000000099", "ravi123");
        assertEquals("No account with this mobile number", ShadowToast.getTextOfLatestToast());

        // Neither failed attempt started a screen, and the stored login status stays 0.
        assertNull(next());
        assertEquals(0, new DBOperation(signIn).getUserLoginStatus());
    }

    @Test
    public void signingInKeepsNoPlainPasswordOnTheDevice() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn(signIn, "9000000001", "ravi123");

        assertEquals(1, new DBOperation(signIn).getUserLoginStatus());
        // This only checks that the typed text does not appear inside the stored value; it says
        // nothing of how that value is made.
        assertFalse(new DBOperation(signIn).getUserCred().password.contains("ravi123"));
    }

    /**
     * Enters both fields and taps sign-in, then runs TestApp.idle so callers assert on the settled
     * result, including the toast and any started intent.
     */
    public static void signIn(SignInActivity signIn, String mobile, String password) {
        type(signIn, R.id.EditText_sign_in_mobile, mobile);
        type(signIn, R.id.EditText_sign_in_password, password);
        signIn.findViewById(R.id.Button_sign_in).performClick();
        TestApp.idle();
    }
}
