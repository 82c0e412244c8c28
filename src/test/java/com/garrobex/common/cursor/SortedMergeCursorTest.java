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
        final SortSpec spec = new SortSpec.Builder().setSortOrder("name COLLATE NOCASE ASC").build();
        final Cursor merged = new SortedMergeCursor(new Cursor[] {
                rows(new Object[] {1, "ann"}, new Object[] {2, "Dora"}),
                rows(new Object[] {3, "Bob"}, new Object[] {4, "cy"}, new Object[] {5, "Eve"})}, spec);

        assertEquals("ann Bob cy Dora Eve ", walk(merged, true));
        assertEquals("Eve Dora cy Bob ann ", walk(merged, false));
    }

    @Test
    public void sortSpecOrdersNullsFirstNumbersBeforeTextAndHonoursDesc() {
        final Cursor nul = rows(new Object[] {null, null});
        final Cursor two = rows(new Object[] {2, "b"});
        final Cursor ten = rows(new Object[] {10, "B"});
        final Cursor text = rows(new Object[] {"x", "a"});
        for (Cursor c : new Cursor[] {nul, two, ten, text}) {
            c.moveToFirst();
        }
        final SortSpec byId = new SortSpec.Builder().setSortOrder("_id").build();
        assertEquals(-1, Integer.signum(byId.compare(nul, two)));
        assertEquals(-1, Integer.signum(byId.compare(two, ten)));
        assertEquals(-1, Integer.signum(byId.compare(ten, text)));
        final SortSpec byNameDesc = new SortSpec.Builder().setSortOrder("name DESC, _id DESC").build();
        // Binary collation: "B" < "b", reversed by DESC.
        assertEquals(-1, Integer.signum(byNameDesc.compare(two, ten)));
        assertEquals(0, new SortSpec.Builder().setSortOrder(null).build().compare(two, text));
    }

    @Test(expected = NullPointerException.class)
    public void rejectsAMissingComparator() {
        new SortedMergeCursor(new Cursor[] {rows()}, null);
    }
}
