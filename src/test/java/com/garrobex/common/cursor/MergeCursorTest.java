/*
 * Checks MergeCursor, which presents several child cursors as one. Rows follow child by child and
 * null children are skipped. With the id flag set, the _id column is rewritten so that equal ids
 * from different children stay distinct. The count tracks the children's current state rather than
 * a value fixed when the cursor is built.
 */
package com.garrobex.common.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergeCursorTest {

    /**
     * Builds a two-column cursor of _id and name; the sorted merge test uses it as well.
     */
    static MatrixCursor rows(Object[]... rows) {
        final MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Test
    public void mergesChildrenInTurnSkippingNullsAndTagsIdsWithTheirSource() {
        // The true flag turns on id rewriting, and the null child in the middle adds no rows, so
        // there are three rows in all.
        final Cursor merged = new MergeCursor(new Cursor[] {
                rows(new Object[] {5, "Ann"}, new Object[] {6, "Bob"}), null,
                rows(new Object[] {5, "Cy"})}, true, null);

        assertEquals(3, merged.getCount());
        final StringBuilder names = new StringBuilder();
        while (merged.moveToNext()) {
            names.append(merged.getString(1)).append(' ');
        }
        assertEquals("Ann Bob Cy ", names.toString());
        // The same child id 5 from two children gives two ids, each keeping 5 in its low bits.
        assertTrue(merged.moveToFirst());
        final long first = merged.getLong(0);
        assertTrue(merged.moveToLast());
        final long last = merged.getLong(0);
        assertTrue(first != last);
        assertEquals(5L, first & 0xFFFF);
        assertEquals(5L, last & 0xFFFF);
        // The rewritten id is also what getString returns for the id column.
        assertEquals(Long.toString(last), merged.getString(0));
        // Position 3 is one past the last row and is refused.
        assertFalse(merged.moveToPosition(3));
    }

    @Test
    public void countFollowsTheChildrenAndRejectsArraysWithoutCursors() {
        final MatrixCursor child = rows(new Object[] {1, "Ann"});
        final Cursor merged = new MergeCursor(new Cursor[] {child}, false, null);
        // Closing the child after the merge is built drops the merged count to 0.
        child.close();
        assertEquals(0, merged.getCount());
        try {
            // An array holding no cursor at all and an empty array both throw
            // IllegalArgumentException.
            new MergeCursor(new Cursor[] {null, null}, false, null);
            throw new AssertionError("all-null array accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new MergeCursor(new Cursor[0], false, null);
            throw new AssertionError("empty array accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
