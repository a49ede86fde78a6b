/*
 * Robolectric tests for CartActivity over a cart seeded directly through DBOperation, as a product
 * list's plus button would fill it. They check the rows shown, the free-delivery hint, the
 * quantity buttons, the delete confirmation and the stored cart amount. They also check where
 * checkout leads: to SummaryActivity with the cart's products when signed in, and to
 * SignInActivity flagged to return to the summary when not.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.List;

import static com.valrivik.android.Activity.DashBoardActivityTest.row;
import static com.valrivik.android.Activity.DashBoardActivityTest.shownNames;
import static com.valrivik.android.Activity.DashBoardActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    /**
     * Reads and writes the same local store the activity uses, through the application context.
     */
    private DBOperation dbOperation;

    @Before
    public void setUp() {
        TestApp.start();
        dbOperation = new DBOperation(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theCartChangesQuantitiesDeletesAfterConfirmingAndChecksOutWhenSignedIn() {
        add(111, "Potato", 35, 2);
        add(112, "Carrot", 48.5, 1);
        // Marks the user as signed in before the screen opens, so checkout goes straight to the
        // summary.
        dbOperation.updateOnlyLogin(1, "9000000001", "ravi123");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.cart_recycler_view);

        assertEquals(Arrays.asList("Potato", "Carrot"), shownNames(list, R.id.TextView_product_name));
        // The seeded total is 2 × 35 + 48.5 = 118.5, so the hint shows the remaining 381.5 up to
        // 500.
        assertEquals("₹381.5 more for free delivery", text(cart, R.id.notifyFreeDeliveryAmount));

        row(list, 1).findViewById(R.id.TextView_product_no_of_items_increment).performClick();
        row(list, 0).findViewById(R.id.TextView_product_no_of_items_decrement).performClick();

        // Carrot went from 1 to 2 at 48.5, giving 97.0, and Potato from 2 to 1 at 35, so the total
        // is 35 + 97 = 132.0.
        assertEquals("₹97.0", ((TextView) row(list, 1).findViewById(R.id.TextView_product_total_price)).getText().toString());
        assertEquals("Total amount: ₹132.0", text(cart, R.id.TextView_cart_total_amt));

        // Delete asks first; the row goes only once the dialog's positive button is clicked.
        row(list, 0).findViewById(R.id.ImageView_cart_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        assertEquals(Arrays.asList("Carrot"), shownNames(list, R.id.TextView_product_name));
        assertEquals("Total items: 1", text(cart, R.id.TextView_cart_total_item));
        assertEquals(97.0, dbOperation.getCartAmount(), 0.001);

        cart.findViewById(R.id.RelativeLayout_cart_bottom_cantainer).performClick();
        Intent summary = shadowOf(cart).getNextStartedActivity();

        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary receives the products as stored, so after Potato's delete the first entry is
        // Carrot at the quantity 2 set above.
        assertEquals(2, ((List<Product>) summary.getSerializableExtra("products")).get(0).qty);
    }

    @Test
    public void checkoutSignsInFirstAndAnEmptiedCartResetsItsAmount() {
        add(411, "Sona Masoori Rice", 1350, 1);
        // Skews the stored amount by 0.25 away from the rows' sum of 1350, so the test can check
        // that emptying the cart resets it to zero rather than leaving 0.25.
        dbOperation.increaseCartAmount(0.25); // an amount drifted from its rows
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();

        // At 1350 the cart is already past the free-delivery amount, so the hint is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.notifyFreeDeliveryAmount).getVisibility());
        cart.findViewById(R.id.RelativeLayout_cart_bottom_cantainer).performClick();
        Intent signIn = shadowOf(cart).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isLaunchSummaryOrderScreen", false));

        // Decrementing the only item from quantity 1 removes it without any confirmation dialog,
        // unlike the delete button.
        row((RecyclerView) cart.findViewById(R.id.cart_recycler_view), 0)
                .findViewById(R.id.TextView_product_no_of_items_decrement).performClick();
        TestApp.idle();

        assertEquals(0, dbOperation.getCartCount());
        assertEquals(0.0, dbOperation.getCartAmount(), 0.001);
        assertTrue(texts(cart.getWindow().getDecorView()).contains("No more Items in the cart"));
    }

    /** Puts the product in the cart as a product list's + does. */
    private void add(int id, String name, double price, int qty) {
        Product product = new Product();
        product.id = id;
        product.name = name;
        product.price = price;
        dbOperation.insertProduct(product);
        // The row total is quantity times price, so Potato's is 2 × 35 = 70, and the cart amount
        // grows by the same figure.
        dbOperation.updateProduct(id, qty, qty * price);
        dbOperation.increaseCartAmount(qty * price);
    }

    private static String text(CartActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }
}
