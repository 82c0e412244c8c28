/*
 * Checks SortedMergeCursor, which interleaves children already sorted on the SortSpec's column
 * into one sorted sequence and can walk it in both directions.
 */
package com.garrobex.common.cursor;

import static com.garrobex.common.cursor.MergeCursorTest.rows;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.garrobex.common.cursor.sort.SortSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortedMergeCursorTest {

    /**
     * Collects column 1 from first to last or from last to first; an empty cursor gives an empty
     * string.
     */
    private static String walk(Cursor cursor, boolean forward) {
        final StringBuilder names = new StringBuilder();
        if (forward ? cursor.moveToFirst() : cursor.moveToLast()) {
            do {
                names.append(cursor.getString(1)).append(' ');
            } while (forward ? cursor.moveToNext() : cursor.moveToPrevious());
        }
        return names.toString();
    }

    @Test
    public void interleavesSortedChildrenInTheSortOrderBothWays() {
        // Sorting on name makes ann and dora from the first child interleave with bob, cy and eve
        // from the second.
        final SortSpec spec = new SortSpec.Builder().setSortOrder("name").build();
        final Cursor merged = new SortedMergeCursor(new Cursor[] {
                rows(new Object[] {1, "ann"}, new Object[] {2, "dora"}),
                rows(new Object[] {3, "bob"}, new Object[] {4, "cy"}, new Object[] {5, "eve"})}, spec);

        assertEquals("ann bob cy dora eve ", walk(merged, true));
        assertEquals("eve dora cy bob ann ", walk(merged, false));
    }

    @Test
    public void turningForwardAgainSkipsTheRowsAChildHasAlreadyGiven() {
        final SortSpec spec = new SortSpec.Builder().setSortOrder("name").build();
        final Cursor merged = new SortedMergeCursor(new Cursor[] {
                rows(new Object[] {1, "ann"}),
                rows(new Object[] {2, "bob"}, new Object[] {3, "cy"}, new Object[] {4, "dora"},
                        new Object[] {5, "eve"})}, spec);

        // Positions run ann 0, bob 1, cy 2, dora 3, eve 4. Going to 3, back to 2 and then on to 4
        // turns the merge around twice, and it must land on eve rather than give cy or dora again.
        merged.moveToPosition(3);
        merged.moveToPosition(2);
        assertEquals("cy", merged.getString(1));
        merged.moveToPosition(4);
        assertEquals("eve", merged.getString(1));
    }

    @Test(expected = NullPointerException.class)
    public void rejectsAMissingComparator() {
        // An empty child with no SortSpec must fail at construction with a NullPointerException.
        new SortedMergeCursor(new Cursor[] {rows()}, null);
    }
}
