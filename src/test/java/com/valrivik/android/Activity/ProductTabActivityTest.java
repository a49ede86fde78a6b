/*
 * Covers ProductTabActivity as opened by tapping Vegetables on the dashboard. It checks one pager
 * tab per sub-category, a rebuild of those tabs when data changes, plus and minus on the first
 * tab's products, and the search bar. setUp follows the dashboard to the tabs before each test and
 * keeps the pager and the first tab's RecyclerView for the tests to use. tap() binds a fresh row,
 * clicks one of its buttons and idles, so the cart and labels are updated before the assertions
 * read them.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.valrivik.android.Activity.DashBoardActivityTest.clickCategory;
import static com.valrivik.android.Activity.DashBoardActivityTest.follow;
import static com.valrivik.android.Activity.DashBoardActivityTest.row;
import static com.valrivik.android.Activity.DashBoardActivityTest.shownNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTabActivityTest {

    private ProductTabActivity tabs;
    private ViewPager pager;
    /**
     * The list is the first tab's product RecyclerView, which setUp sets for each test.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        tabs = (ProductTabActivity) follow(clickCategory("Vegetables"));
        pager = tabs.findViewById(R.id.viewpager);
        // The fragment at index 0 must already have a view, so the pager has created the first tab
        // by the time setup() returns.
        list = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.product_recycler_view);
    }

    @Test
    public void anAvailableCategoryOpensOneTabPerSubCategoryWithItsProducts() {
        assertEquals(2, pager.getAdapter().getCount());
        // Root Vegetables is tab 0 and Leafy Vegetables is tab 1.
        assertEquals("Root Vegetables", pager.getAdapter().getPageTitle(0));
        assertEquals("Leafy Vegetables", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Beetroot", "Carrot", "Potato"), shownNames(list, R.id.TextView_product_name));
    }

    @Test
    public void aChangeUnderTheCategoryRebuildsTheSameTabs() {
        // A price change under the category fires the listener again. The pager must still have
        // the same two tabs, not four.
        FirebaseDatabase.getInstance().getReference("Products/Vegetables/Root Vegetables/111/price").setValue(30);
        TestApp.idle();

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Root Vegetables", pager.getAdapter().getPageTitle(0));
        assertEquals("Leafy Vegetables", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void plusAndMinusChangeTheCartRowsCountAndAmount() {
        // Root Vegetables: Beetroot 40, Carrot 48.5, Potato 35.
        tap(1, R.id.TextView_product_no_of_items_increment);
        // Carrot is tapped twice and Potato once, so the cart total is 2 × 48.5 + 35 = 132.0.
        tap(1, R.id.TextView_product_no_of_items_increment);
        tap(2, R.id.TextView_product_no_of_items_increment);
        DBOperation cart = new DBOperation(tabs);

        assertEquals(2, cart.productExistsReturnQuantity(112));
        assertEquals("2", ((TextView) row(list, 1).findViewById(R.id.TextView_product_no_of_items)).getText().toString());
        assertEquals(132.0, cart.getCartAmount(), 0.001);
        // The cart count shows two, the number of distinct products in the cart, not the three
        // units.
        assertEquals("2", ((TextView) tabs.findViewById(R.id.TextView_cart_count)).getText().toString());
        assertEquals("\u20b9132.0", ((TextView) tabs.findViewById(R.id.cartAmount)).getText().toString());

        tap(1, R.id.TextView_product_no_of_items_decrement);
        // A second decrement takes Carrot from 1 to 0, which removes its cart row entirely. Only
        // Potato's 35 is left, and the count drops to 1.
        tap(1, R.id.TextView_product_no_of_items_decrement);

        assertFalse(cart.productExists(112));
        assertEquals(35.0, cart.getCartAmount(), 0.001);
        assertEquals("1", ((TextView) tabs.findViewById(R.id.TextView_cart_count)).getText().toString());
    }

    @Test
    public void theSearchBarOpensTheProductGridWithItsTextAndToastsWhenEmpty() {
        tabs.findViewById(R.id.startSearch).performClick();
        // startSearch opens the bar. Searching with an empty field only toasts and starts nothing.
        tabs.findViewById(R.id.searchNow).performClick();

        assertEquals("Please enter search text !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        ((EditText) tabs.findViewById(R.id.search)).setText("rice");
        // The typed text is passed to the product grid under "inputSearch".
        tabs.findViewById(R.id.searchNow).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();

        assertEquals(SpecialityStoreWholesalerProductViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rice", intent.getStringExtra("inputSearch"));
    }

    private void tap(int position, int id) {
        // A fresh bind picks up the current quantity, and idling lets the cart labels refresh
        // before the next tap.
        row(list, position).findViewById(id).performClick();
        TestApp.idle();
    }
}
