/*
 * Checks SortOrderSpinnerAdapter on a real Spinner. The closed spinner shows a fixed "Sort order"
 * label, while the drop-down rows are CheckedTextViews, with the saved order checked and marked.
 * setSortOrder both saves the preference and moves the check. The row helper builds a fresh
 * drop-down row for a position, and the last step reuses a checked row to test recycling.
 */
package com.android.contacts.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.contacts.common.preference.ContactsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortOrderSpinnerAdapterTest {

    @Test
    public void spinnerShowsTheOrdersAndKeepsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        SortOrderSpinnerAdapter adapter = new SortOrderSpinnerAdapter(activity);
        spinner.setAdapter(adapter);
        // The closed view is asked for position 2, yet it shows the title and not that row's text.
        assertEquals("Sort order",
                ((TextView) adapter.getView(2, null, spinner)).getText().toString());
        assertEquals(3, adapter.getCount());
        CheckedTextView given = row(adapter, spinner, 0);
        assertEquals("Sort by given name", given.getText().toString());
        // With fresh preferences the given-name row is the checked one, and it has a check mark
        // drawable.
        assertTrue(given.isChecked());
        assertNotNull(given.getCheckMarkDrawable());

        adapter.setSortOrder(1);
        // Choosing position 1 stores 2 in the preferences, so positions are not saved as they are.
        assertEquals(2, new ContactsPreferences(activity).getSortOrder());
        CheckedTextView family = row(adapter, spinner, 1);
        assertEquals("Sort by family name", family.getText().toString());
        assertTrue(family.isChecked());
        // the row that was checked, recycled for another position, loses its check mark
        CheckedTextView company = (CheckedTextView) adapter.getDropDownView(2, given, spinner);
        assertEquals("Sort by company name", company.getText().toString());
        // The reused row is unchecked and its mark drawable is cleared as well.
        assertFalse(company.isChecked());
        assertNull(company.getCheckMarkDrawable());
    }

    private static CheckedTextView row(SortOrderSpinnerAdapter adapter, Spinner spinner,
            int position) {
        return (CheckedTextView) adapter.getDropDownView(position, null, spinner);
    }
}
