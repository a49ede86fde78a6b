/*
 * Checks the search box of the dashboard that TestApp.launch opens. A text contained in product
 * names leads to a grid listing exactly those products, while a text with no match or an empty
 * text only shows a toast. search types the text, taps the search button and returns the
 * dashboard, so that follow from DashBoardActivityTest or the dashboard's shadow can read what it
 * started.
 */
package com.valrivik.android.Activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.valrivik.android.Activity.DashBoardActivityTest.follow;
import static com.valrivik.android.Activity.DashBoardActivityTest.shownNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecialityStoreWholesalerProductViewActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void theDashboardSearchListsTheProductsWhoseNamesContainTheText() throws Exception {
        Activity grid = follow(search("Mango"));

        // Containment, not equality, decides the match: "Mango Pickle" is listed after "Mango".
        assertEquals(Arrays.asList("Mango", "Mango Pickle"), shownNames(
                (RecyclerView) grid.findViewById(R.id.product_recycler_view), R.id.TextView_product_name));
    }

    @Test
    public void noMatchOrNoTextOnlyToasts() throws Exception {
        follow(search("caviar"));
        assertEquals("No Product Found !", ShadowToast.getTextOfLatestToast());

        // The empty text starts no screen at all, unlike the unmatched text, whose started screen
        // is followed before its toast is read.
        assertNull(shadowOf(search("")).getNextStartedActivity());
        assertEquals("Please enter search text !", ShadowToast.getTextOfLatestToast());
    }

    private static Activity search(String text) throws Exception {
        Activity dashBoard = TestApp.launch();
        ((EditText) dashBoard.findViewById(R.id.search)).setText(text);
        dashBoard.findViewById(R.id.searchNow).performClick();
        return dashBoard;
    }
}
