/*
 * Drives the whole path from the dashboard through a Fruits product tab, sign-in and the cart to
 * SummaryActivity, then places orders. The tests check what lands under "orders" in the Firebase
 * database, the local cart count, the pushes and SMS that StandIns records, and which screen is
 * started or finished. Totals, delivery charge, address, pincode and repeat days are read from the
 * summary's views and list dialogs, and one order is written for each delivery day. Its static
 * helpers are package-visible, so other tests reuse them, StoreCheckoutTest taking offline from
 * here.
 */
package com.valrivik.android.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;
import com.valrivik.android.Util.Utils;
import com.valrivik.stubs.FcmStandIn;
import com.valrivik.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    /**
     * The seed user's number, used both to sign in and to look up the SMS sent to it.
     */
    static final String MOBILE = "9000000001";

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void cashOnDeliveryPlacesAnOrderForEachDayAndConfirms() throws Exception {
        // Row 0 twice gives 90, row 1 adds 55.5, so 145.5; a charge of 10 brings the payable
        // amount to 155.5.
        SummaryActivity summary = openSummary(0, 0, 1); // Banana x2 (90) + Guava (55.5)
        assertEquals(Arrays.asList("₹145.5", "₹10.0", "₹155.5", "Near Bus Stand", "1 more day"), texts(summary,
                R.id.TextView_pay_total_val, R.id.deliveryCharges, R.id.TextView_payable_label_value, R.id.deliveryAddress, R.id.repeatOrder));
        summary.findViewById(R.id.pincode).performClick();
        // Choosing index 2 of the three pincodes; that choice reappears in every order.
        assertEquals(Arrays.asList("500001 Central", "500002 Market Road", "500003 Station Area"), pick(2));
        // Pushes already recorded are counted so that only the ones this order sends are checked.
        int pushes = StandIns.pushes().size();

        summary.findViewById(R.id.placeOrder).performClick();

        assertEquals(OrderConfirmed.class.getName(), awaitStarted(summary).getComponent().getClassName());
        List<DataSnapshot> orders = placedOrders();
        // The default "1 more day" gives two orders, dated today and tomorrow, in the order they
        // were pushed.
        assertEquals(Arrays.asList(day(0), day(1)), Arrays.asList(value(orders.get(0), "deliveryDate"), value(orders.get(1), "deliveryDate")));
        for (DataSnapshot order : orders) {
            // products/0/qty is 2 because row 0 was added twice; amounts are compared as the
            // strings value produces.
            assertEquals(Arrays.asList(Utils.COD, "placed", "500003 Station Area", "Near Bus Stand", MOBILE, "155.5", "10", "2"),
                    Arrays.asList(value(order, "payType"), value(order, "status"), value(order, "pincode"), value(order, "address"),
                            value(order, "mobileNo"), value(order, "totalAmount"), value(order, "deliveryCharges"), value(order, "products/0/qty")));
        }
        assertEquals(0, new DBOperation(summary).getCartCount());
        List<String> tokens = new ArrayList<>();
        for (FcmStandIn.Push push : StandIns.pushes().subList(pushes, StandIns.pushes().size())) {
            tokens.add(push.token());
            // Both pushes name tomorrow's date, so they are sent once, for the last order, one to
            // each seeded owner token.
            assertEquals("New Order for " + day(1), push.data().get("title").getAsString());
        }
        assertEquals(Arrays.asList("seed-token-store-owner-1", "seed-token-store-owner-2"), tokens);
        // The SMS names the second order's id together with the payable amount.
        assertTrue(lastSms().contains("orderId " + value(orders.get(1), "orderId") + " , order amount Rs.155.5"));
    }

    @Test
    public void payOnlineUnpaidMarksTheOrderAsFailedAndDoesNotConfirm() throws Exception {
        SummaryActivity summary = openSummary(2); // Mango 99
        summary.findViewById(R.id.repeatOrder).performClick();
        // Index 4 of the repeat dialog, "Not now!", leaves a single order.
        assertEquals("Not now!", pick(4).get(4));
        summary.findViewById(R.id.payOnline).performClick();
        // SMS count before placing; an unpaid online order must send none.
        int sms = StandIns.smsTo(MOBILE).size();

        summary.findViewById(R.id.placeOrder).performClick();

        awaitFinished(summary);
        assertNull(shadowOf(summary).peekNextStartedActivity());
        // 109 is 99 for row 2 plus the charge of 10.
        assertEquals("Failed: Payment of Rs. 109 for Palle Panta not completed", ShadowToast.getTextOfLatestToast());
        List<DataSnapshot> orders = placedOrders();
        assertEquals(1, orders.size());
        assertEquals(Utils.PAY_ONLINE_FALIURE, value(orders.get(0), "payType"));
        // The single order's date is the one the time-slot view shows.
        assertEquals(texts(summary, R.id.TextView_click_to_select_time_slot).get(0), value(orders.get(0), "deliveryDate"));
        assertEquals(sms, StandIns.smsTo(MOBILE).size());
    }

    @Test
    public void refusedPushStillAsksToPayForEveryRepeatOrder() throws Exception {
        FirebaseDatabase.getInstance().getReference("UniqueAppInstalls").setValue(null); // no device: FCM answers 400
        SummaryActivity summary = openSummary(2); // Mango 99 + 10, "1 more day": two orders
        summary.findViewById(R.id.payOnline).performClick();

        summary.findViewById(R.id.placeOrder).performClick();

        awaitFinished(summary);
        // Two orders of 109 each make 218 asked for, so the refused push does not stop the payment
        // request.
        assertEquals("Failed: Payment of Rs. 218 for Palle Panta not completed", ShadowToast.getTextOfLatestToast());
        List<DataSnapshot> orders = placedOrders();
        assertEquals(2, orders.size());
        for (DataSnapshot order : orders) {
            assertEquals(Utils.PAY_ONLINE_FALIURE, value(order, "payType"));
        }
    }

    @Test
    public void offlineThePlacedOrderIsConfirmedAndSaysSo() throws Exception {
        SummaryActivity summary = openSummary(1); // Guava
        // The network goes only after the summary loaded; placing still writes both orders and
        // confirms, adding a no-network toast.
        offline();

        summary.findViewById(R.id.placeOrder).performClick();

        assertEquals(OrderConfirmed.class.getName(), awaitStarted(summary).getComponent().getClassName());
        assertEquals(2, placedOrders().size());
        assertEquals(summary.getString(R.string.nw_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressIsRequiredDeliveryIsFreeFromTheMinimumAndRepeatDaysAddOrders() throws Exception {
        // Six taps on row 2 give 6 × 99 = 594, at which amount no delivery charge is added.
        SummaryActivity summary = openSummary(2, 2, 2, 2, 2, 2); // Mango x6 = 594
        assertEquals(Arrays.asList("₹594.0", "₹0.0", "₹594.0"), texts(summary,
                R.id.TextView_pay_total_val, R.id.deliveryCharges, R.id.TextView_payable_label_value));
        ((EditText) summary.findViewById(R.id.deliveryAddress)).setText("");
        summary.findViewById(R.id.placeOrder).performClick();
        TestApp.idle();
        // With an empty address nothing is written.
        assertEquals("Please enter Delivery Address", ShadowToast.getTextOfLatestToast());
        assertEquals(0, placedOrders().size());

        ((EditText) summary.findViewById(R.id.deliveryAddress)).setText("5 Lake View");
        summary.findViewById(R.id.repeatOrder).performClick();
        // Index 1 is "3 more days", so four orders are placed, from today to three days ahead.
        pick(1); // 3 more days
        summary.findViewById(R.id.placeOrder).performClick();

        awaitStarted(summary);
        List<String> dates = new ArrayList<>();
        for (DataSnapshot order : placedOrders()) {
            dates.add(value(order, "deliveryDate"));
            assertEquals(Arrays.asList("594", "0", "5 Lake View"), Arrays.asList(value(order, "totalAmount"), value(order, "deliveryCharges"), value(order, "address")));
        }
        assertEquals(Arrays.asList(day(0), day(1), day(2), day(3)), dates);
    }

    /** From the launcher: Fruits, + on the given rows (Banana, Guava, Mango), checkout, sign in as the seed user: the cart. */
    static CartActivity signedInCart(int... plusRows) throws Exception {
        Activity dashboard = DashBoardActivityTest.clickCategory("Fruits");
        ProductTabActivity tabs = next(dashboard, ProductTabActivity.class);
        // The product list is found inside the pager, on its shown page.
        RecyclerView list = tabs.findViewById(R.id.viewpager).findViewById(R.id.product_recycler_view);
        for (int row : plusRows) {
            // Each row is bound into a fresh holder created from the adapter with view type 0
            // instead of being read from the laid-out list, so a row index is usable without any
            // layout pass.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, row);
            holder.itemView.findViewById(R.id.TextView_product_no_of_items_increment).performClick();
        }
        // Nobody is signed in yet, so checkout leads to SignInActivity.
        tabs.findViewById(R.id.checkoutLay).performClick();
        SignInActivity signIn = next(tabs, SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.EditText_sign_in_mobile)).setText(MOBILE);
        ((EditText) signIn.findViewById(R.id.EditText_sign_in_password)).setText("ravi123");
        signIn.findViewById(R.id.Button_sign_in).performClick();
        TestApp.idle();
        return next(signIn, CartActivity.class);
    }

    static SummaryActivity openSummary(int... plusRows) throws Exception {
        CartActivity cart = signedInCart(plusRows);
        // Tapping the cart's bottom bar opens the summary.
        cart.findViewById(R.id.RelativeLayout_cart_bottom_cantainer).performClick();
        return next(cart, SummaryActivity.class);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike the waiting next in StoreCheckoutTest, this one expects the intent to be there
        // already, and it consumes it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /** Waits (bounded) for the HTTP stand-ins' answers until the activity starts another one. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; peek leaves the intent in place for
        // later checks by the caller.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    static void awaitFinished(Activity activity) throws InterruptedException {
        // The same ten-second bound, here waiting for the activity to finish.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(activity.isFinishing());
    }

    static void offline() {
        // A null active network makes the app see no connection from then on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Picks an item of the dialog on show; returns the items shown. */
    static List<String> pick(int position) {
        // Reads the latest dialog's list and records each item's text before clicking the item
        // with a view built for that position.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i).toString());
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.idle();
        return shown;
    }

    static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The orders under "orders" other than the sample one, in the order they were pushed. */
    static List<DataSnapshot> placedOrders() {
        final List<DataSnapshot> placed = new ArrayList<>();
        // The listener is expected to fire during TestApp.idle; if it does not, the returned list
        // is empty.
        FirebaseDatabase.getInstance().getReference("orders").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot orders) {
                for (DataSnapshot order : orders.getChildren()) {
                    // Keys with this prefix belong to seeded orders and are left out.
                    if (!order.getKey().startsWith("-L0SeedOrder")) placed.add(order);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestApp.idle();
        return placed;
    }

    static String value(DataSnapshot order, String path) {
        // String.valueOf turns numbers into their text, such as "10", and a missing child into
        // "null".
        return String.valueOf(order.child(path).getValue());
    }

    static String day(int fromToday) {
        // day(0) is today and day(1) tomorrow, formatted as dd-MMM-yyyy in the default locale to
        // match the stored deliveryDate strings.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());
    }

    static String lastSms() {
        // Fails if no SMS was sent to the number.
        List<String> sent = StandIns.smsTo(MOBILE);
        return sent.get(sent.size() - 1);
    }
}
