/*
 * Checks the two screens that take the dashboard's category list as an intent extra, plus the
 * screens that only inflate a layout. Each category test launches DashBoardActivity through
 * handed(), builds the screen with that intent, drives its views, and reads the product grid it
 * opens through grid(). grid() pops the next started intent, so a later assertNull on
 * getNextStartedActivity shows that nothing else was started after the last grid was read. rows(),
 * click() and pick() read and tap list and dialog items without any layout pass.
 */
package com.valrivik.android.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SelectCategory and Search, each handed the dashboard's categories under "category" as
 * DashBoardActivity hands them on, and the screens that only show their layout.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySearchTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void selectCategoryPrefixSearchesTheTappedSubCategoryOncePerChange() throws Exception {
        // The dashboard is launched inside handed() before this screen is built, so its categories
        // field is already filled when it goes into the intent.
        SelectCategory screen = Robolectric.buildActivity(SelectCategory.class, handed(SelectCategory.class)).setup().get();
        ExpandableListView list = screen.findViewById(R.id.lvExp);
        // Before any tap, only the five group rows are in the flat adapter, in the dashboard's
        // position order.
        assertEquals(Arrays.asList("Fruits", "Vegetables", "Dairy", "Special", "Whole"), rows(list.getAdapter(), list));

        ((EditText) screen.findViewById(R.id.search)).setText("M");
        TestApp.idle();
        // Typing before any sub-category has been chosen only shows the hint toast, and no grid is
        // started.
        assertEquals(text(R.string.select_category_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Flat position 1 is the Vegetables group, and tapping it expands it. Its two children
        // then take flat positions 2 and 3, which pushes Dairy and the later groups down by two.
        click(list, 1);
        assertEquals(Arrays.asList("Fruits", "Vegetables", "Leafy Vegetables", "Root Vegetables", "Dairy", "Special",
                "Whole"), rows(list.getAdapter(), list));
        // After the expansion, flat position 2 is the Leafy Vegetables child, so this tap picks
        // that sub-category rather than Dairy.
        click(list, 2);
        ((EditText) screen.findViewById(R.id.search)).setText("M");
        TestApp.idle();

        // Only Mint matches "M" within Leafy Vegetables, and grid() consumes the one intent that
        // the text change started.
        assertEquals(Arrays.asList("Mint \u20b910.0"), grid(screen));
        // A price change in the database after the search must not start a second grid, so
        // searches follow text changes and not data changes.
        FirebaseDatabase.getInstance().getReference("Products/Vegetables/Leafy Vegetables/103/price").setValue(9);
        TestApp.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void searchPickersFillTheirLabelsAndTheButtonSearchesAllLoadedProducts() throws Exception {
        Search screen = Robolectric.buildActivity(Search.class, handed(Search.class)).setup().get();
        // Idling lets the screen's database reads finish before the pickers are used.
        TestApp.idle();
        TextView category = screen.findViewById(R.id.category);
        TextView subCategory = screen.findViewById(R.id.subcategory);

        category.performClick();
        // Each label click opens a dialog, and pick(1) taps its second entry: Vegetables first,
        // then Root Vegetables from the list offered for Vegetables.
        pick(1);
        subCategory.performClick();
        pick(1);
        assertEquals("Vegetables", category.getText().toString());
        assertEquals("Root Vegetables", subCategory.getText().toString());

        // Both matches come back even though Mango Pickle is outside the picked sub-category, so
        // the button searches every loaded product.
        search(screen, "mango");
        assertEquals(Arrays.asList("Mango \u20b9120.0", "Mango Pickle \u20b9250.0"), grid(screen));
        search(screen, "rice");
        assertEquals(Arrays.asList("Basmati Rice \u20b92900.0", "Sona Masoori Rice \u20b91500.0"), grid(screen));
        search(screen, "paneer");
        assertEquals("No Product Found !", ShadowToast.getTextOfLatestToast());
        // An empty search text only toasts, like the no-match search before it.
        search(screen, "");
        assertEquals("Please enter the product to be searched !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void layoutOnlyScreensShowTheirLayouts() {
        // shown() treats the content view's first child as a TextView, so these two screens must
        // hold nothing but that text.
        assertEquals(text(R.string.search_screen), shown(Robolectric.buildActivity(SearchActivity.class).setup().get()));
        assertEquals(text(R.string.version_expired), shown(Robolectric.buildActivity(CurrentVersionExpire.class).setup().get()));
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertNotNull(profile.getSupportActionBar());
        assertTrue(profile.findViewById(R.id.toolbar).isShown());
    }

    /** The intent with the categories as the dashboard built them. */
    private static Intent handed(Class<? extends Activity> screen) throws Exception {
        DashBoardActivity dashboard = (DashBoardActivity) TestApp.launch();
        // Each call launches a fresh dashboard, and its categories field is passed on under the
        // "category" key.
        return new Intent(dashboard, screen).putExtra("category", dashboard.categories);
    }

    private static void click(ExpandableListView list, int position) {
        // A new view and the adapter's own item id are passed, as a real tap on that flat position
        // would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps the item at the position in the dialog on show. */
    private static void pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is tapped with no view, and the position is also used as the id.
        dialog.getListView().performItemClick(null, position, position);
    }

    private static void search(Search screen, String text) {
        ((EditText) screen.findViewById(R.id.search)).setText(text);
        // The text is set first because the search icon reads the field when it is clicked.
        screen.findViewById(R.id.ic_Search).performClick();
    }

    private static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh from the adapter, and its text is read from the
            // platform's text1 id.
            rows.add(((TextView) adapter.getView(i, null, parent).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** Opens the product grid the screen started and gives the names it shows, each with its MRP. */
    private static List<String> grid(Activity screen) {
        // This pops the next started intent, so each grid() call consumes exactly one start.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpecialityStoreWholesalerProductViewActivity.class.getName(), started.getComponent().getClassName());
        Activity products = Robolectric.buildActivity(SpecialityStoreWholesalerProductViewActivity.class, started).setup().get();
        RecyclerView grid = products.findViewById(R.id.product_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each position is bound into a newly created holder of view type 0, so no layout or
            // scrolling is needed.
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.TextView_product_name)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.TextView_product_actual_price)).getText());
        }
        return names;
    }

    private static String shown(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static String text(int id) {
        // Strings are resolved through the application, so the expected texts follow the app's
        // resources.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
