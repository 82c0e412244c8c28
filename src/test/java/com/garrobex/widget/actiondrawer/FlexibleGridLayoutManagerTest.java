/*
 * Lays out a RecyclerView from ButtonAdapter.createView, 900 pixels wide and one row high, holding
 * 18 buttons in 3 columns, and scrolls it row by row. After each scroll, every visible ButtonView
 * must sit at its column's left edge and be 300 wide. Its inner layout must be shifted right in
 * column 0, not at all in column 1, and left in column 2.
 */
package com.garrobex.widget.actiondrawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.garrobex.contacts.R;
import com.garrobex.widget.actiondrawer.view.ButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The grid of the drawer's panels, scrolled as any grid of more rows than it shows. */
@RunWith(RobolectricTestRunner.class)
public class FlexibleGridLayoutManagerTest {

    @Test
    public void aScrolledGridSplitsEachRowOfThreeWithOnlyTheOuterButtonsPulledIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RecyclerView grid = (RecyclerView) new ButtonAdapter(null).createView(root);
        int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.action_drawer_button_height);
        // Exactly one row high, so each scrollBy of rowHeight brings in a new row; 900 pixels over
        // 3 spans gives each button 300.
        root.addView(grid, new FrameLayout.LayoutParams(900, rowHeight));
        ((FlexibleGridLayoutManager) grid.getLayoutManager()).setSpanCount(3);
        List<ButtonData> buttons = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            buttons.add(new ButtonData(i + 1, null, "Option " + i, null, null, false));
        }
        grid.setAdapter(new ButtonAdapter(buttons));
        idle();

        // 18 buttons fill rows 0 to 5, so five scrolls reach the last row.
        for (int row = 1; row < 6; row++) {
            grid.scrollBy(0, rowHeight);
            idle();
            for (int i = 0; i < grid.getChildCount(); i++) {
                ButtonView button = (ButtonView) grid.getChildAt(i);
                int column = grid.getChildAdapterPosition(button) % 3;
                assertEquals(column * 300, button.getLeft());
                assertEquals(300, button.getWidth());
                // column - 1 is -1, 0 or 1 for columns 0, 1 and 2. For example, position 8 is
                // column 2, so the sign is 1, and its translationX must be negative, a shift to
                // the left.
                assertEquals(column - 1, (int) Math.signum(-button.getButtonLayout().getTranslationX()));
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
