/*
 * Covers the My Orders list. The first test places orders from the summary screen, goes through
 * the confirmation and the dashboard's drawer to the list, then checks the rows, the order detail
 * screen and a failed payment. Other tests open the list straight away after storing a login
 * through DBOperation.updateLogin, with the seeded order changed beforehand or with a user who has
 * no orders. The status marks are compared by the drawable resource each ImageView was created
 * from.
 */
package com.valrivik.android.Activity;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;
import com.valrivik.android.Util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valrivik.android.Activity.SummaryActivityTest.awaitStarted;
import static com.valrivik.android.Activity.SummaryActivityTest.day;
import static com.valrivik.android.Activity.SummaryActivityTest.next;
import static com.valrivik.android.Activity.SummaryActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * DONE and OPEN are the drawables for a reached and a not-yet-reached status step.
     */
    private static final int DONE = R.drawable.order_status_done;
    private static final int OPEN = R.drawable.order_status;

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void myOrdersListsNewestFirstOpensTheDetailAndPayFails() throws Exception {
        // The summary is opened for two days, so placing it creates two orders.
        SummaryActivity summary = SummaryActivityTest.openSummary(2); // Mango 99, two days
        summary.findViewById(R.id.placeOrder).performClick();
        // Placing the order is asynchronous, so the test waits for the confirmation screen to be
        // started before following it.
        awaitStarted(summary);
        OrderConfirmed confirmed = next(summary, OrderConfirmed.class);
        confirmed.findViewById(R.id.Button_continue_shopping).performClick();
        DashBoardActivity dashboard = next(confirmed, DashBoardActivity.class);
        drawerItem(dashboard, R.string.my_orders);
        OrderListActivity orders = next(dashboard, OrderListActivity.class);

        ListView list = orders.findViewById(R.id.orders);
        // Three rows: the two orders just placed, plus the seeded order of three items.
        assertEquals(3, list.getAdapter().getCount());
        // day(1) comes before day(0), so the newest order is listed first.
        assertEquals(Arrays.asList(day(1), "₹109.0", "1", Utils.COD, "Pay"), row(list, 0));
        assertEquals(Arrays.asList(day(0), "₹109.0", "1", Utils.COD, "Pay"), row(list, 1));
        View sample = list.getAdapter().getView(2, null, list);
        assertEquals(Arrays.asList("2018-04-02", "₹520.0", "3", Utils.COD, "Pay"), row(list, 2));
        // The seeded order is packed and dispatched but not delivered.
        assertEquals(Arrays.asList(DONE, DONE, OPEN), marks(sample));

        // Tapping the row opens the detail screen. It shows three item rows and the same three
        // marks as the list.
        sample.performClick();
        OrderDetailActivity1 detail = next(orders, OrderDetailActivity1.class);
        assertEquals(Arrays.asList("Ravi", "9000000001", "2018-04-02", "₹0.0", "₹520.0"), texts(detail, R.id.TextView_order_id_value,
                R.id.TextView_order_date_value, R.id.TextView_payable_order_row, R.id.deliveryChargesAmount, R.id.TextView_total_value));
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.order_detail_items)).getChildCount());
        assertEquals(Arrays.asList(DONE, DONE, OPEN), marks(detail.getWindow().getDecorView()));

        // Pay opens OrderDetailActivity1 again for payment. Payment fails under test, so it toasts
        // and finishes.
        sample.findViewById(R.id.paymentStatus).performClick();
        OrderDetailActivity1 pay = next(orders, OrderDetailActivity1.class);
        TestApp.idle();
        assertEquals("Failed: Payment of Rs. 520 for Valrivik not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // After the failure, the row's payment type becomes PAY_ONLINE_FALIURE, while the button
        // still reads Pay.
        assertEquals(Arrays.asList("2018-04-02", "₹520.0", "3", Utils.PAY_ONLINE_FALIURE, "Pay"), row(list, 2));
        // The failed payment adds no order, so only the two placed orders remain.
        assertEquals(2, SummaryActivityTest.placedOrders().size());
    }

    @Test
    public void paidAndDeliveredOrderShowsPaidAndAllMarks() throws Exception {
        DatabaseReference order = FirebaseDatabase.getInstance().getReference("orders/-L0SeedOrder00000001");
        // The seeded order is marked paid and delivered before the screen opens, so the list shows
        // it that way from the start.
        order.child("payType").setValue(Utils.PAY_ONLINE_SUCCESS);
        order.child("status").setValue("Delivered");
        ListView list = openAs("9000000001").findViewById(R.id.orders);

        View sample = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("2018-04-02", "₹520.0", "3", Utils.PAY_ONLINE_SUCCESS, "Paid"), row(list, 0));
        assertEquals(Arrays.asList(DONE, DONE, DONE), marks(sample));
        // Pay on an order that is already paid only toasts.
        sample.findViewById(R.id.paymentStatus).performClick();
        assertEquals("Already paid", ShadowToast.getTextOfLatestToast());
        // Switching the order back to COD reaches the open list through its listener. The row is
        // rebound into the same view, and the button again reads Pay.
        order.child("payType").setValue(Utils.COD);
        TestApp.idle();
        assertEquals("Pay", ((TextView) list.getAdapter().getView(0, sample, list).findViewById(R.id.paymentStatus)).getText().toString());
    }

    @Test
    public void noOrdersAsksToPlaceOne() {
        ListView list = openAs("9000000002").findViewById(R.id.orders);

        // With no orders for this user, no adapter is ever set, and only the toast appears.
        assertNull(list.getAdapter());
        assertEquals("No Orders...Please Place Order", ShadowToast.getTextOfLatestToast());
    }

    /** Signed in as SignInActivity stores the user, then the screen the drawer's My orders opens. */
    private static OrderListActivity openAs(String telephone) {
        // The telephone goes in the fifth argument and every other field is blank, which is enough
        // for the list to find that user's orders.
        new DBOperation(RuntimeEnvironment.getApplication()).updateLogin(1, "", "", "", telephone, "", "", "", "");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        TestApp.idle();
        return activity;
    }

    private static void drawerItem(FragmentActivity activity, int title) {
        // The drawer's RecyclerView is reached through the navigation fragment that the dashboard
        // hosts.
        RecyclerView items = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView().findViewById(R.id.drawerList);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder item = items.getAdapter().createViewHolder(items, 0);
            items.getAdapter().bindViewHolder(item, i);
            // Every item whose title matches the string resource is clicked. The loop does not
            // stop there, so duplicate titles would each be tapped.
            if (((TextView) item.itemView.findViewById(R.id.TextView__nav_drawer_title)).getText().toString().equals(activity.getString(title))) {
                item.itemView.performClick();
            }
        }
    }

    private static List<String> row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        // The fields are read in this fixed order: date, amount, item count, payment type and
        // payment button.
        for (int id : new int[]{R.id.TextView_order_date_value, R.id.TextView_amount_order_row, R.id.TextView_payable_order_row, R.id.deliveryType, R.id.paymentStatus}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> marks(View view) {
        List<Integer> marks = new ArrayList<>();
        for (int id : new int[]{R.id.ImageView_packed, R.id.ImageView_dispatched, R.id.ImageView_delivered}) {
            // Robolectric's shadow gives the resource id each drawable was created from. This is
            // how DONE and OPEN are told apart.
            marks.add(shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        return marks;
    }
}
