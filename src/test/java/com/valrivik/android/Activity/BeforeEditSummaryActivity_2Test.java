/*
 * Robolectric tests for BeforeEditSummaryActivity_2 that reuse SummaryActivityTest's helpers for a
 * signed-in cart, placed orders, started activities and SMS text. Each test opens the screen on a
 * one-product cart, clicks placeOrder and checks what follows. The checks cover the confirmation
 * screen, the stored order fields, the emptied cart, push and SMS output, and, for an offline
 * online payment, the failure toast with no next screen.
 */
package com.valrivik.android.Activity;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;
import com.valrivik.android.Util.Utils;
import com.valrivik.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.valrivik.android.Activity.SummaryActivityTest.MOBILE;
import static com.valrivik.android.Activity.SummaryActivityTest.awaitFinished;
import static com.valrivik.android.Activity.SummaryActivityTest.awaitStarted;
import static com.valrivik.android.Activity.SummaryActivityTest.lastSms;
import static com.valrivik.android.Activity.SummaryActivityTest.placedOrders;
import static com.valrivik.android.Activity.SummaryActivityTest.texts;
import static com.valrivik.android.Activity.SummaryActivityTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeforeEditSummaryActivity_2Test {

    @Before
    public void setUp() {
        // Runs before every test rather than once, so each test starts from its own setup.
        TestApp.start();
    }

    /** Nothing opens this older summary: started as CartActivity starts SummaryActivity, with the cart's products. */
    static BeforeEditSummaryActivity_2 open() throws Exception {
        // As its note says, the cart holds Guava at 55.5, which the totals below build on.
        CartActivity cart = SummaryActivityTest.signedInCart(1); // Guava 55.5
        Intent intent = new Intent(cart, BeforeEditSummaryActivity_2.class);
        intent.putExtra("products", new DBOperation(cart).getAllCartProducts());
        BeforeEditSummaryActivity_2 summary = Robolectric.buildActivity(BeforeEditSummaryActivity_2.class, intent).setup().get();
        // Lets queued work from setup finish before the test reads any views.
        TestApp.idle();
        return summary;
    }

    @Test
    public void placesOneCashOnDeliveryOrderAndConfirms() throws Exception {
        BeforeEditSummaryActivity_2 summary = open();
        // Worked total: 55.5 for the product plus 10.0 delivery gives 65.5 payable.
        assertEquals(Arrays.asList("₹55.5", "₹10.0", "₹65.5", "Near Bus Stand", "500001 Central"), texts(summary,
                R.id.TextView_pay_total_val, R.id.deliveryCharges, R.id.TextView_payable_label_value, R.id.deliveryAddress, R.id.pincode));
        // Counted before the click, so the later check measures only the pushes this order sends,
        // which is two.
        int pushes = StandIns.pushes().size();

        summary.findViewById(R.id.placeOrder).performClick();

        assertEquals(OrderConfirmed.class.getName(), awaitStarted(summary).getComponent().getClassName());
        List<DataSnapshot> orders = placedOrders();
        assertEquals(1, orders.size());
        // The stored deliveryDate must equal the text shown in the time-slot view, and the first
        // product line must keep the name Guava.
        assertEquals(Arrays.asList(Utils.COD, texts(summary, R.id.TextView_click_to_select_time_slot).get(0), MOBILE, "65.5", "Guava"),
                Arrays.asList(value(orders.get(0), "payType"), value(orders.get(0), "deliveryDate"), value(orders.get(0), "mobileNo"),
                        value(orders.get(0), "totalAmount"), value(orders.get(0), "products/0/name")));
        assertEquals(0, new DBOperation(summary).getCartCount());
        assertEquals(pushes + 2, StandIns.pushes().size());
        // The SMS must quote the order id read back from the stored order, which ties the message
        // to the database row.
        assertTrue(lastSms().contains("orderId " + value(orders.get(0), "orderId") + " , order amount Rs.65.5"));
    }

    @Test
    public void refusedPushStillConfirms() throws Exception {
        // With UniqueAppInstalls cleared there is no device to push to; the push is refused, yet
        // the order must still confirm.
        FirebaseDatabase.getInstance().getReference("UniqueAppInstalls").setValue(null); // no device: FCM answers 400
        BeforeEditSummaryActivity_2 summary = open();

        summary.findViewById(R.id.placeOrder).performClick();

        assertEquals(OrderConfirmed.class.getName(), awaitStarted(summary).getComponent().getClassName());
        assertTrue(lastSms().contains("orderId " + value(placedOrders().get(0), "orderId")));
    }

    @Test
    public void offlinePayOnlineStillAsksToPayAndUnpaidDoesNotConfirm() throws Exception {
        BeforeEditSummaryActivity_2 summary = open();
        summary.findViewById(R.id.payOnline).performClick();
        SummaryActivityTest.offline();

        summary.findViewById(R.id.placeOrder).performClick();

        // Offline, the payment is not completed: the toast shows the amount as 65 while the stored
        // total is 65.5, and the order is saved as PAY_ONLINE_FALIURE.
        awaitFinished(summary);
        assertNull(shadowOf(summary).peekNextStartedActivity());
        assertEquals("Failed: Payment of Rs. 65 for Palle Panta not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(Utils.PAY_ONLINE_FALIURE, value(placedOrders().get(0), "payType"));
    }
}
