/*
 * Robolectric tests of the dashboard's navigation drawer before and after sign-in. The dashboard
 * comes from TestApp.launch, rows() builds the drawer rows by binding the RecyclerView's adapter,
 * and each click is checked through the next intent started. The first test signs in as a sample
 * user and rebuilds the dashboard from the started intent. It then clicks the six signed-in rows
 * in order, ending with logout. The second test checks the rate dialog when nothing can open
 * market links.
 */
package com.valrivik.android.Util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrivik.android.Activity.ContactInfo;
import com.valrivik.android.Activity.DashBoardActivity;
import com.valrivik.android.Activity.MyProfile;
import com.valrivik.android.Activity.OrderListActivity;
import com.valrivik.android.Activity.SignInActivity;
import com.valrivik.android.Activity.SignInActivityTest;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentDrawerTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void itsLoginSignsTheUserInAndEachSignedInItemDoesWhatItSays() throws Exception {
        Activity dashBoard = TestApp.launch();
        // Signed out, the header shows the app name, hides the phone line and lists five rows.
        assertEquals("Valrivik", text(dashBoard, R.id.TextView_nav_drawer_user_name));
        assertEquals(View.GONE, dashBoard.findViewById(R.id.TextView_nav_drawer_user_ph_no).getVisibility());
        assertEquals(Arrays.asList("Login", "Home", "Contact us", "Share", "Rate us"), titles(rows(dashBoard)));

        rows(dashBoard).get(0).performClick();
        // Robolectric records started activities without creating them, so each next screen is
        // built here from the recorded intent.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next()).setup().get();
        SignInActivityTest.signIn(signIn, "9000000001", "ravi123");
        dashBoard = Robolectric.buildActivity(DashBoardActivity.class, next()).setup().get();
        // Idling runs the callbacks posted while the dashboard was set up, before the header is
        // read.
        TestApp.idle();
        assertEquals("Ravi", text(dashBoard, R.id.TextView_nav_drawer_user_name));
        assertEquals("9000000001", text(dashBoard, R.id.TextView_nav_drawer_user_ph_no));
        List<View> rows = rows(dashBoard);
        // The row indexes clicked below follow this order, from 0 for Home to 5 for Logout.
        assertEquals(Arrays.asList("Home", "My orders", "Share", "Rate us", "Contact us", "Logout"), titles(rows));
        dashBoard.findViewById(R.id.ImageView_edit_profile).performClick();
        assertEquals(MyProfile.class.getName(), next().getComponent().getClassName());

        DrawerLayout drawer = dashBoard.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so it is open at once; closing it is animated.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        rows.get(0).performClick();
        // Home only closes the drawer. Fifty steps of 20 ms advance its animation by about 1 s,
        // and computeScroll lets the drawer move with each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(dashBoard.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(next());
        rows.get(1).performClick();
        assertEquals(OrderListActivity.class.getName(), next().getComponent().getClassName());
        rows.get(2).performClick();
        // Share goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent with the
        // app id in its text.
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valrivik.android"));
        // Rate us opens an AlertDialog, and its OK button starts a view of the market link.
        rows.get(3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("market://details?id=com.valrivik.android", next().getDataString());
        rows.get(4).performClick();
        assertEquals(ContactInfo.class.getName(), next().getComponent().getClassName());

        rows.get(5).performClick();
        // Logout stores status 0, starts SignInActivity over a cleared task and finishes the
        // dashboard.
        assertEquals(0, new DBOperation(dashBoard).getUserLoginStatus());
        Intent signInAgain = next();
        assertEquals(SignInActivity.class.getName(), signInAgain.getComponent().getClassName());
        assertTrue((signInAgain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dashBoard.isFinishing());
    }

    @Test
    public void rateOkWithNoAppForMarketLinksOnlyClosesTheDialog() throws Exception {
        Activity dashBoard = TestApp.launch();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity handles, as the market link is here. The click must still close the dialog
        // and record nothing. Signed out, row 4 is Rate us.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows(dashBoard).get(4).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(rate.isShowing());
        assertNull(next());
    }

    private static List<View> rows(Activity dashBoard) {
        RecyclerView list = dashBoard.findViewById(R.id.drawerList);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets its own holder bound to its position with view type 0, so all rows
            // exist without layout or scrolling. The holders are not attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> titles(List<View> rows) {
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(((TextView) row.findViewById(R.id.TextView__nav_drawer_title)).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
