/*
 * Covers ListSubCategories, which lists the sub-categories of a category with their images and
 * opens a product grid for the one tapped. The tests reach it in two ways: from the dashboard's
 * speciality-store button, or from the Whole category through the sign-in screen. The sign-in
 * route lets only approved wholesalers stay on the list. One test adds a product under a new
 * sub-category and checks that the list is rebuilt from the data.
 */
package com.valrivik.android.Activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.valrivik.android.Activity.DashBoardActivityTest.clickCategory;
import static com.valrivik.android.Activity.DashBoardActivityTest.follow;
import static com.valrivik.android.Activity.DashBoardActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListSubCategoriesTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void theSpecialityStoreListsSubCategoriesWithImagesAndTheirGridStopsAtTen() throws Exception {
        Activity dashBoard = TestApp.launch();
        dashBoard.findViewById(R.id.specialityStore).performClick();
        // follow() builds the list with the exact intent the button started.
        ListSubCategories list = (ListSubCategories) follow(dashBoard);

        assertEquals(Arrays.asList("Pickles", "Sweets"), shownNames(list));
        // The image URL is read from the screen's subCategories field, not from a view, so the
        // test does not depend on image loading.
        assertEquals("http://127.0.0.1:9/images/special/sweets.jpg", list.subCategories.get(1).image);

        ListView listView = list.findViewById(R.id.listView);
        // Row 1 is Sweets, whose grid starts with Laddu.
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        Activity grid = follow(list);
        RecyclerView products = grid.findViewById(R.id.product_recycler_view);
        // Eleven taps go to the same first cell. Each tap binds a fresh row from the current cart,
        // so the quantity stops at ten and the eleventh tap is ignored.
        for (int i = 0; i < 11; i++) {
            row(products, 0).findViewById(R.id.TextView_product_no_of_items_increment).performClick();
        }
        View cell = row(products, 0);

        assertEquals("Laddu", ((TextView) cell.findViewById(R.id.TextView_product_name)).getText().toString());
        assertEquals("\u20b9300.0", ((TextView) cell.findViewById(R.id.TextView_product_actual_price)).getText().toString());
        // The local cart holds the product at the cap of ten.
        assertEquals(10, new DBOperation(grid).productExistsReturnQuantity(311));
        // The cart total is checked separately from the ₹300.0 MRP shown on the cell.
        assertEquals("\u20b92800.0", ((TextView) grid.findViewById(R.id.cartAmount)).getText().toString());
        // The plus area's background turns light_green once the product is in the cart.
        assertEquals(grid.getResources().getColor(R.color.light_green), ((ColorDrawable)
                cell.findViewById(R.id.LinearLayout_product_no_of_items_increment).getBackground()).getColor());
    }

    @Test
    public void aNewSubCategoryWithoutImageRebuildsTheList() throws Exception {
        Activity dashBoard = TestApp.launch();
        dashBoard.findViewById(R.id.specialityStore).performClick();
        ListSubCategories list = (ListSubCategories) follow(dashBoard);
        Map<String, Object> chips = new HashMap<>();
        chips.put("name", "Banana Chips");
        chips.put("description", "Fried in coconut oil");
        chips.put("image", "http://127.0.0.1:9/images/products/321.jpg");
        chips.put("isDiscounted", false);
        chips.put("fakePrice", 90);
        chips.put("price", 80);
        chips.put("quantity", "200 g");
        // Writing a product under a sub-category that did not exist before, Snacks, fires the
        // list's listener.
        FirebaseDatabase.getInstance().getReference("Products/Special/Snacks/321").setValue(chips);
        TestApp.idle();

        // The rebuilt list holds three names in sorted order, with no duplicates of the two
        // existing rows.
        assertEquals(Arrays.asList("Pickles", "Snacks", "Sweets"), shownNames(list));
    }

    @Test
    public void wholeGoesThroughSignInToTheListForAnApprovedWholesaler() throws Exception {
        // 9000000002 signs in as an approved wholesaler, so the Whole list stays open and shows
        // that category's sub-categories.
        ListSubCategories list = (ListSubCategories) follow(signInForWhole("9000000002", "lakshmi123"));

        assertEquals(Arrays.asList("Oil Tins", "Rice Bags"), shownNames(list));
    }

    @Test
    public void wholeSendsOtherUsersBackWithTheirToasts() throws Exception {
        // 9000000003 is a wholesaler who is not approved. The list shows the status toast and
        // finishes at once.
        Activity list = follow(signInForWhole("9000000003", "suresh123"));
        assertEquals("Your Status as wholesaler not approved", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());

        // 9000000001 is not a wholesaler at all and gets the login-or-become-wholesaler toast.
        list = follow(signInForWhole("9000000001", "ravi123"));
        assertEquals("Please login or become wholesaler to view  this section ! ", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    private static Activity signInForWhole(String mobile, String password) throws Exception {
        // Tapping Whole opens the sign-in screen first, and follow() builds it.
        Activity signIn = follow(clickCategory("Whole"));
        ((EditText) signIn.findViewById(R.id.EditText_sign_in_mobile)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.EditText_sign_in_password)).setText(password);
        // Signing in starts the list screen, which the caller then follows.
        signIn.findViewById(R.id.Button_sign_in).performClick();
        TestApp.idle();
        return signIn;
    }

    private static List<String> shownNames(ListSubCategories list) {
        ListView listView = list.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            // Each list row is inflated fresh, and its name is read from R.id.textView.
            names.add(((TextView) row.findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }
}
