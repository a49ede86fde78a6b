/*
 * Covers what the dashboard shows on launch, how it handles a change under categories, and what
 * tapping categories does. It also holds static helpers that the other screen tests import. Those
 * helpers bind RecyclerView rows without layout, collect texts under a view, tap a category by its
 * name, and build whatever activity another one started, using that activity's own intent. Each
 * test begins with TestApp.start() and reaches the dashboard through TestApp.launch().
 */
package com.valrivik.android.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void startShowsTheCategoriesSortedByPositionTheSlidersAndTheCartCount() throws Exception {
        Product product = new Product();
        product.id = 201;
        // One product is put into the local cart before launch, so the cart badge reads 1.
        new DBOperation(RuntimeEnvironment.getApplication()).insertProduct(product);
        DashBoardActivity activity = (DashBoardActivity) TestApp.launch();
        RecyclerView grid = activity.findViewById(R.id.dash_board_recycler_view);

        // The order is by each category's position, not alphabetical: Dairy comes after
        // Vegetables.
        assertEquals(Arrays.asList("Fruits", "Vegetables", "Dairy", "Special", "Whole"), shownNames(grid));
        // texts() returns a sorted set, so only which slider labels appear is checked, not the
        // order they are shown in.
        assertEquals("[Fresh Vegetables, Seasonal Fruits]", texts(activity.findViewById(R.id.slider)).toString());
        assertEquals("[Free Delivery, Pickle Offer]", texts(activity.findViewById(R.id.sliderOffer)).toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.TextView_cart_count)).getText().toString());
    }

    @Test
    public void aChangeUnderCategoriesRebuildsTheGridInsteadOfAddingToIt() throws Exception {
        DashBoardActivity activity = (DashBoardActivity) TestApp.launch();
        // Any write under categories fires the dashboard's listener again. The grid must still
        // hold five rows, not ten.
        FirebaseDatabase.getInstance().getReference("categories/Dairy/isAvailable").setValue(true);
        TestApp.idle();
        RecyclerView grid = activity.findViewById(R.id.dash_board_recycler_view);

        assertEquals(Arrays.asList("Fruits", "Vegetables", "Dairy", "Special", "Whole"), shownNames(grid));
        // Index 2 is Dairy, which was just made available, so tapping it now opens the product
        // tabs instead of toasting.
        row(grid, 2).performClick();
        assertEquals(ProductTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.specialityStore).performClick();
        // The speciality-store button passes a list under "images", and that list has two entries
        // here.
        assertEquals(2, ((List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("images")).size());
    }

    @Test
    public void anUnavailableCategoryOnlyToasts() throws Exception {
        Activity dashBoard = clickCategory("Dairy");

        // Dairy is unavailable in the data this test starts from, so the tap starts nothing.
        assertNull(shadowOf(dashBoard).getNextStartedActivity());
        assertEquals("Will be available soon !", ShadowToast.getTextOfLatestToast());
    }

    static List<String> shownNames(RecyclerView grid) {
        return shownNames(grid, R.id.TextView_category_name);
    }

    /** Binds every row of the list and reads its TextView with this id. */
    static List<String> shownNames(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row is bound into its own new holder, so all rows are read even though the
            // list never lays out.
            names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** A row of the list bound as the list binds it, with its click listeners. */
    static View row(RecyclerView list, int position) {
        // View type 0 is always requested, so this works only for adapters whose rows all share
        // one layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of the TextViews under the view, sorted. */
    static Set<String> texts(View view) {
        Set<String> texts = new TreeSet<>();
        // TextViews are checked before ViewGroups, so a TextView's own text is collected and its
        // children, if any, are still walked.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Blank labels are dropped after merging, so empty TextViews in the tree do not show up in
        // the result.
        texts.remove("");
        return texts;
    }

    /** Launches the app and taps the named category in the dashboard's grid. */
    static Activity clickCategory(String name) throws Exception {
        DashBoardActivity activity = (DashBoardActivity) TestApp.launch();
        RecyclerView grid = activity.findViewById(R.id.dash_board_recycler_view);
        // indexOf gives -1 for a name that is not shown, so the name must be one of the grid's
        // rows.
        row(grid, shownNames(grid).indexOf(name)).performClick();
        // Idling runs the work the tap queued, such as a toast or a started activity, before the
        // caller checks for it.
        TestApp.idle();
        return activity;
    }

    /** Starts the activity the given one started last, with its intent, and lets it settle. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        // This pops the started intent, so the activity must have started one. Each call consumes
        // it, and it cannot be followed twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }
}
