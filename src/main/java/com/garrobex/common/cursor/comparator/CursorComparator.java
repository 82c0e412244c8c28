package com.garrobex.common.cursor.comparator;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders cursors by their current rows.
 */
public interface CursorComparator extends Comparator<Cursor> {
}
