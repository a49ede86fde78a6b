/*
 * Exercises the checkout screens that use the store's REST backend through retrofit calls: picking
 * a payment address, a shipping address, a shipping method and a payment method, then confirming
 * the order. Answers arrive off the main thread, so waits poll through await, sleeping and idling
 * until a condition holds or about ten seconds pass. Screens keep their pending calls in
 * mNetworkRequets. leaveAndReturn pauses a screen, waits until its first pending call has left
 * that list and then resumes, so tests can check what a screen shows after an abandoned request.
 * Offline, SummaryActivityTest.offline cuts the network and the screens must warn instead of
 * sending.
 */
package com.valrivik.android.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

import static com.valrivik.android.Activity.SummaryActivityTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store checkout over REST. The list screens load in onCreate only, so an address added
 * through AddAddressActivity shows when the list screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckoutTest {

    /**
     * The row text expected for the address that addAddress enters: joined names, both address
     * lines and the city, one per line.
     */
    private static final String RAVI = "Ravi Kumar\n12 Beach Road\nNear the temple\nVizag";

    @Before
    public void setUp() {
        TestApp.start();
        // A session of its own, so the store's address book starts empty for each test
        new DBOperation(RuntimeEnvironment.getApplication()).updateSessionId(UUID.randomUUID().toString());
    }

    @Test
    public void paymentAddressIsAddedThenPickedAndShippingAddressOpens() throws Exception {
        SelectPaymentAddress empty = Robolectric.buildActivity(SelectPaymentAddress.class).setup().get();
        // The empty list starts AddAddressActivity without any tap; next checks that and opens it
        // with that same intent.
        addAddress(next(empty, AddAddressActivity.class));

        assertEquals(RAVI, pick(SelectPaymentAddress.class, SelectShippingAddress.class));
    }

    @Test
    public void shippingAddressIsAddedThenPickedAndShippingMethodsOpens() throws Exception {
        SelectShippingAddress empty = Robolectric.buildActivity(SelectShippingAddress.class).setup().get();
        addAddress(next(empty, AddAddressActivity.class));

        assertEquals(RAVI, pick(SelectShippingAddress.class, ShippingMethods.class));
    }

    @Test
    public void shippingMethodIsChosenThenPaymentMethodsOpens() throws Exception {
        addAddress(Robolectric.buildActivity(AddAddressActivity.class).setup().get());
        // Picking a shipping address comes first; ShippingMethods is built only afterwards, so its
        // load finds one.
        pick(SelectShippingAddress.class, ShippingMethods.class);
        ShippingMethods methods = Robolectric.buildActivity(ShippingMethods.class).setup().get();

        next(methods, PaymentMethods.class);
        // No tap is made: once loaded, the methods screen starts PaymentMethods and finishes
        // itself.
        assertTrue(methods.isFinishing());
    }

    @Test
    public void shippingMethodsWithoutShippingAddressShowRetry() throws Exception {
        ShippingMethods methods = Robolectric.buildActivity(ShippingMethods.class).setup().get();

        // In this fresh session no shipping address was picked, so the load fails and the retry
        // view appears.
        await(() -> methods.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
    }

    @Test
    public void paymentMethodAddsTheChargeUnder500AndOkConfirmsTheOrder() throws Exception {
        // 450 is under 500, so a charge of 30 is added: 450 + 30 = 480 payable.
        new DBOperation(RuntimeEnvironment.getApplication()).updateCartAmount(450);
        addAddress(Robolectric.buildActivity(AddAddressActivity.class).setup().get());
        pick(SelectPaymentAddress.class, SelectShippingAddress.class);
        PaymentMethods payment = Robolectric.buildActivity(PaymentMethods.class).setup().get();

        // These texts are read right after setup without waiting, so they come from the stored
        // cart amount; only the ok button needs the backend's answer.
        assertEquals("Rs. 450.0", text(payment, R.id.TextView_pay_total_val));
        assertEquals("Rs. 30.0", text(payment, R.id.deliveryCharges));
        assertEquals("Rs. 480.0", text(payment, R.id.TextView_payable_label_value));
        await(() -> payment.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        payment.findViewById(R.id.ok).performClick();
        next(payment, OrderConfirmed.class);
    }

    @Test
    public void paymentMethodsFrom500HaveNoChargeAndWithoutPaymentAddressShowRetry() throws Exception {
        // At exactly 500 the charge is already 0, so the boundary itself counts as free.
        new DBOperation(RuntimeEnvironment.getApplication()).updateCartAmount(500);
        PaymentMethods payment = Robolectric.buildActivity(PaymentMethods.class).setup().get();

        assertEquals("Rs. 0.0", text(payment, R.id.deliveryCharges));
        assertEquals("Rs. 500.0", text(payment, R.id.TextView_payable_label_value));
        await(() -> payment.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        // When the load fails, ok stays hidden, so no order can be confirmed.
        assertEquals(View.GONE, payment.findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void paymentMethodsOfflineAfterTheLoadShowRetry() throws Exception {
        ActivityController<PaymentMethods> payment = paymentMethods();
        // The network goes away while the load is pending; the screen reports it both by toast and
        // by the retry view.
        offline();

        await(() -> payment.get().findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nw_not_available),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingPaymentMethodsDuringEitherStepShowsRetryOnReturn() throws Exception {
        ActivityController<PaymentMethods> payment = paymentMethods();
        // First the load is abandoned: on return the wait dialog is closed and retry shows.
        leaveAndReturn(payment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(() -> payment.get().findViewById(R.id.retry).getVisibility() == View.VISIBLE);

        payment.get().findViewById(R.id.retry).performClick();
        // Retry sends the load again as the first pending call; once that call has left the list,
        // the call still pending is the post that leaveAndReturn then abandons.
        Call load = payment.get().mNetworkRequets.get(0);
        // One task at a time, so the screen is left while the payment method is being posted
        for (int i = 0; payment.get().mNetworkRequets.contains(load); i++) {
            // Bounded to 400 rounds of 25 ms, the same ten-second limit as await.
            assertTrue("waited 10 s", i < 400);
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        leaveAndReturn(payment);
        await(() -> payment.get().findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        // Abandoning the post also leaves ok hidden.
        assertEquals(View.GONE, payment.get().findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void leavingThePaymentAddressListWhileItLoadsClosesTheWaitOnReturn() throws Exception {
        // create() alone already sends the address load, so there is a pending call to leave from.
        leaveAndReturn(Robolectric.buildActivity(SelectPaymentAddress.class).create());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineTheScreensTellSoAndSendNothing() throws Exception {
        addAddress(Robolectric.buildActivity(AddAddressActivity.class).setup().get());
        SelectPaymentAddress list = Robolectric.buildActivity(SelectPaymentAddress.class).setup().get();
        ListView rows = list.findViewById(R.id.paymentAddressList);
        await(() -> rows.getAdapter() != null);
        // Clearing the recorded dialogs lets the final check see only those shown after going
        // offline.
        ShadowDialog.reset();
        offline();
        String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.nw_not_available);

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        form.findViewById(R.id.Button_add_address).performClick();
        assertFalse(form.isFinishing());
        // Two toasts in all, one from the row tap and one from the form, which stays open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());

        // Each checkout screen opened offline shows a dialog whose message is the no-network
        // string; the screen's name labels a failing assertion.
        for (Class<? extends Activity> screen : Arrays.asList(SelectPaymentAddress.class,
                SelectShippingAddress.class, ShippingMethods.class, PaymentMethods.class)) {
            Robolectric.buildActivity(screen).setup();
            TestApp.idle();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(screen.getSimpleName(), noNetwork, message.getText().toString());
        }
        // A ProgressDialog would mean a request was started, so none may be among the dialogs
        // shown since the reset.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a request was sent", shown instanceof ProgressDialog);
        }
        // The application started no screen either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** With a payment address picked, PaymentMethods created, its load sent and not yet answered. */
    private static ActivityController<PaymentMethods> paymentMethods() throws InterruptedException {
        addAddress(Robolectric.buildActivity(AddAddressActivity.class).setup().get());
        pick(SelectPaymentAddress.class, SelectShippingAddress.class);
        // Only created, not resumed, so the caller can act while the load is still pending.
        return Robolectric.buildActivity(PaymentMethods.class).create();
    }

    /** Leaves the screen while its request runs and comes back once the cancelled request has answered. */
    private static void leaveAndReturn(ActivityController<? extends ParentActivity> screen) throws InterruptedException {
        // The screen must have a pending call, or get(0) fails.
        Call pending = screen.get().mNetworkRequets.get(0);
        screen.pause();
        await(() -> !screen.get().mNetworkRequets.contains(pending));
        // Resuming only after the call has left the list makes the return see the state the
        // cancelled request left.
        screen.resume();
    }

    /** Types an address into the form, sends it and waits until the form closes. */
    private static void addAddress(AddAddressActivity form) throws InterruptedException {
        type(form, R.id.EditText_user_first_name, "Ravi");
        type(form, R.id.EditText_user_lastname, "Kumar");
        type(form, R.id.EditText_user_address1, "12 Beach Road");
        type(form, R.id.EditText_user_address2, "Near the temple");
        type(form, R.id.EditText_user_city, "Vizag");
        form.findViewById(R.id.Button_add_address).performClick();
        // Callers go on to open address lists, so they must not start before the form has closed.
        await(form::isFinishing);
    }

    /** Opens the list screen, taps its first row and waits until it opens the next screen; gives the row's text. */
    private static String pick(Class<? extends Activity> listScreen, Class<? extends Activity> nextScreen)
            throws InterruptedException {
        Activity list = Robolectric.buildActivity(listScreen).setup().get();
        // Both address lists are found through the same paymentAddressList id.
        ListView rows = list.findViewById(R.id.paymentAddressList);
        await(() -> rows.getAdapter() != null);
        // getView builds the view of row 0, which must exist, from the adapter; its text is what
        // the list shows for that address.
        TextView row = (TextView) rows.getAdapter().getView(0, null, rows);
        rows.performItemClick(row, 0, 0);
        await(list::isFinishing);
        // The list's own shadow, not the application's, records what the tap started.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(nextScreen.getName(), started.getComponent().getClassName());
        return row.getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the screen that {@code from} starts and opens it with the intent it was given. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, because
        // getNextStartedActivity removes it from the queue.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks before sleeping, so a condition already true returns at once; otherwise up to 400
        // rounds of 25 ms sleep plus TestApp.idle, failing after about ten seconds.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("waited 10 s", i < 400);
            Thread.sleep(25);
            TestApp.idle();
        }
    }
}
