package com.valrivik.android.Activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrivik.android.R;
import com.valrivik.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @Test
    public void startShowsTheCategoriesSortedByPosition() throws Exception {
        DashBoardActivity activity = (DashBoardActivity) TestApp.launch();
        RecyclerView grid = activity.findViewById(R.id.dash_board_recycler_view);

        assertEquals(Arrays.asList("Special", "Whole", "Fruits", "Vegetables", "Dairy"), shownNames(grid));
    }

    static List<String> shownNames(RecyclerView grid) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.TextView_category_name)).getText().toString());
        }
        return names;
    }
}
