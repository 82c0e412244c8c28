/*
 * Hosts a ListFragment2 in an activity that serves as its own delegate and checks long-click
 * selection in the list. The fragment asks the host for a delegate and gets the host itself, which
 * supplies a fixed two-row adapter and a menu selection. The test drives the list's long-click
 * listener directly and reads back both the ListView's checked rows and the selection's contents.
 */
package com.garrobex.common.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LoaderManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.RetainedDelegateFragment;
import com.garrobex.menu.RequestedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A single-select list in a host activity, as the Banned tab holds one. */
@RunWith(RobolectricTestRunner.class)
public class ListFragment2Test {

    /**
     * Implements both the provider and the delegate, so the fragment gets this same activity
     * whatever unique id it asks with.
     */
    public static class Host extends Activity implements RetainedDelegateFragment.DelegateProvider, ListDelegate {
        /**
         * Turns a selected adapter item into a RequestedItem whose content URI is built from the
         * item's text.
         */
        final AbstractMenuSelection selection = new AbstractMenuSelection(this) {
            @Override
            protected RequestedItem toRequestedItem(Object object) {
                return new RequestedItem(Uri.parse("content://rows/" + object), "text/plain");
            }
        };
        ListAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] {"Anna", "Zoe"});
            // commitNow adds the fragment before onCreate returns, so it can be found by its tag
            // right after setup.
            getFragmentManager().beginTransaction().add(android.R.id.content, new ListFragment2(), "list").commitNow();
        }

        public Delegate createDelegate(int uniqueId) { return this; }
        public ListType getViewType() { return ListType.LIST; }
        public ListAdapter getAdapter() { return adapter; }
        public MenuSelection getMenuSelection() { return selection; }
        /**
         * The adapter is fixed, so there is nothing to load and the loader calls do nothing.
         */
        public void initLoader(LoaderManager loaderManager, int loaderId) { }
        public void restartLoader(LoaderManager loaderManager, int loaderId) { }
        public void onItemClick(Object item) { }
        public void onItemLongClicked(Object item) { }
        public void onItemAction(Object item) { }
    }

    @Test
    public void aLongClickOnAnotherRowWhileTheModeIsActiveLeavesTheSelectionAlone() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = ((ListFragment2) host.getFragmentManager().findFragmentByTag("list")).getListView();
        // Lets the list lay out its rows so that getChildAt returns a view for each position.
        shadowOf(Looper.getMainLooper()).idle();

        // The first long click is handled and checks row 0.
        assertTrue(longClick(list, 0));
        assertTrue(list.isItemChecked(0));
        // With the mode active, a long click on row 1 is not handled and checks nothing, and the
        // selection still holds only the first row's item.
        assertFalse(longClick(list, 1));
        assertFalse(list.isItemChecked(1));
        assertEquals(1, host.selection.getSelectedCount());
        assertTrue(host.selection.contains("Anna"));
    }

    private static boolean longClick(ListView list, int position) {
        // Calls the fragment's listener directly, without touch events, and passes the position as
        // the row id too.
        return list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }
}
