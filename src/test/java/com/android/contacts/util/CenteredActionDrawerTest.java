/*
 * Drives the action drawer inside a DrawerActivity under Robolectric. The contacts data comes from
 * ContactsProviderStandIn, seeded with two names whose given-name order and family-name order
 * differ, so a chosen sort option shows up as a reordered list. Every test goes through start,
 * which builds the activity and looks up the drawer again. Most actions go through tap, which
 * clicks and then advances the main looper so that layout, loading and panel animations have
 * settled before anything is asserted. restart saves the state, tears the activity down and starts
 * a new one from a parcelled copy, replacing controller, activity and drawer, so views taken
 * before it belong to the old activity.
 */
package com.android.contacts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.android.contacts.activities.DrawerActivity;
import com.android.contacts.browse.ContactBrowseFragment;
import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.contacts.R;
import com.garrobex.stubs.ContactsProviderStandIn;
import com.garrobex.widget.actiondrawer.ButtonData;
import com.garrobex.widget.actiondrawer.view.ButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The action drawer as the main screen holds it. */
@RunWith(RobolectricTestRunner.class)
public class CenteredActionDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every start, including the one inside restart.
     */
    private ActivityController<DrawerActivity> controller;
    private DrawerActivity activity;
    /**
     * The drawer of the current activity, looked up again on each start because the old one goes
     * away with its activity.
     */
    private CenteredActionDrawer drawer;

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so contact loading completes while the looper
        // is idled instead of on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the provider under the contacts authority, so both the inserts below and the
        // activity's queries reach it.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // Given-name order puts Anna Young first and family-name order puts Zoe Able first, which
        // is how the tests tell which sort option is in force.
        for (String name : new String[] {"Anna Young", "Zoe Able"}) {
            ContentValues values = new ContentValues();
            // An empty raw contact is inserted first and its id is parsed from the returned URI.
            // The same values map is then filled as the name data row for it.
            long rawId = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, values));
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            // The first word becomes the given name and the second the family name, so each name
            // must hold exactly one space.
            values.put(StructuredName.GIVEN_NAME, name.split(" ")[0]);
            values.put(StructuredName.FAMILY_NAME, name.split(" ")[1]);
            app.getContentResolver().insert(Data.CONTENT_URI, values);
        }
        start(null);
    }

    private void start(Bundle state) {
        controller = Robolectric.buildActivity(DrawerActivity.class);
        // With a Bundle the activity is created as if recreated from saved state; without one it
        // starts fresh.
        controller = state == null ? controller.setup() : controller.setup(state);
        activity = controller.get();
        drawer = activity.findViewById(R.id.actionDrawerContainer);
        // Lets the first list load and the drawer's layout finish before a test looks at them.
        idle();
    }

    /** Saves the screen, parcels its state as the system does, and starts it again from that. */
    private void restart() {
        Bundle state = new Bundle();
        // State is saved before pause, stop and destroy, and this old activity is not used again.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Writing the Bundle to a Parcel and reading it back keeps only what was actually written,
        // instead of handing the same live objects to the new activity.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without this class loader the Parcelables inside the bundle could not be unmarshalled
        // when the restored activity reads them.
        restored.setClassLoader(getClass().getClassLoader());
        start(restored);
    }

    private void idle() {
        // One second of main looper time runs pending messages and any animation frames due in
        // that span, long enough for a panel to open or close fully.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> names() {
        ContactBrowseFragment list = (ContactBrowseFragment) activity.getFragmentManager().findFragmentByTag("contacts");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Column 1 of each row of the list's cursor is read; the tests compare it with the
            // display names inserted in setUp.
            names.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
        }
        return names;
    }

    /**
     * Returns the clicked view so a test can check its selected state after later taps.
     */
    private View tap(int id) {
        View button = drawer.findViewById(id);
        button.performClick();
        idle();
        return button;
    }

    private View panel() {
        // The sub-options view of the first bar button, which on the main screen is the sort
        // button.
        return drawer.getBarDefaultAdapter().getButtonData(0).getSubOptionsAdapter().getView();
    }

    private void assertShowsBarAndPanel() {
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(panel().getHeight() > 0);
        // The drawer must be exactly as tall as its bar plus the open panel, so a panel that is
        // still only partly open fails here.
        assertEquals(drawer.getBar().getHeight() + panel().getHeight(), drawer.getHeight());
    }

    @Test
    public void barShowsTheMenuButtons() {
        ButtonView sort = drawer.findViewById(R.id.menu_sort);
        assertEquals("Sort", sort.getText().toString());
        // Only the sort button is in the bar, and no panel is open yet.
        assertEquals(1, drawer.getBarRecyclerView().getChildCount());
        assertEquals(View.VISIBLE, sort.getVisibility());
        assertFalse(drawer.isDrawerEnabled());
    }

    @Test
    public void choosingAnOptionReSortsTheListAndClosesThePanel() {
        assertEquals(Arrays.asList("Anna Young", "Zoe Able"), names());
        View sort = tap(R.id.menu_sort);
        // Opening a panel is what makes isDrawerEnabled true here; it is false again once the
        // panel closes.
        assertTrue(drawer.isDrawerEnabled());
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(sort.isSelected());
        // The given-name option is marked because it is the sort order in force, which the
        // preference later confirms as 1.
        assertTrue(drawer.findViewById(R.id.menu_sort_given_name).isSelected());
        assertFalse(drawer.findViewById(R.id.menu_sort_family_name).isSelected());
        assertEquals("Given name", ((ButtonView) drawer.findViewById(R.id.menu_sort_given_name)).getText().toString());
        assertShowsBarAndPanel();

        tap(R.id.menu_sort_family_name);

        // Choosing family name stores sort order 2, reloads the list in the new order and closes
        // the panel, all in one tap.
        assertEquals(2, new ContactsPreferences(app).getSortOrder());
        assertEquals(Arrays.asList("Zoe Able", "Anna Young"), names());
        assertFalse(drawer.isDrawerEnabled());
        assertEquals(View.GONE, panel().getVisibility());
        assertFalse(sort.isSelected());

        // Reopening marks the stored option, not the one marked when the panel was first shown.
        tap(R.id.menu_sort);
        assertTrue(drawer.findViewById(R.id.menu_sort_family_name).isSelected());
        assertFalse(drawer.findViewById(R.id.menu_sort_given_name).isSelected());
    }

    @Test
    public void anOpenPanelAndTheChosenOptionSurviveASavedStateRoundTrip() {
        // Opens the panel, chooses family name (which closes it), then opens it again, so the
        // restart happens with a panel open and a non-default option.
        tap(R.id.menu_sort);
        tap(R.id.menu_sort_family_name);
        tap(R.id.menu_sort);
        restart();

        assertTrue(drawer.isDrawerEnabled());
        assertShowsBarAndPanel();
        assertTrue(drawer.findViewById(R.id.menu_sort).isSelected());
        assertTrue(drawer.findViewById(R.id.menu_sort_family_name).isSelected());
        assertFalse(drawer.findViewById(R.id.menu_sort_given_name).isSelected());
        // The restored panel must still act on taps: choosing given name stores 1 and closes it.
        tap(R.id.menu_sort_given_name);
        assertEquals(1, new ContactsPreferences(app).getSortOrder());
        assertFalse(drawer.isDrawerEnabled());
        assertFalse(drawer.findViewById(R.id.menu_sort).isSelected());
    }

    @Test
    public void tappingTheOpenButtonOrAboveTheDrawerClosesThePanelAndKeepsTheOption() {
        View sort = tap(R.id.menu_sort);
        // A second tap on the open sort button closes its panel.
        tap(R.id.menu_sort);
        assertFalse(drawer.isDrawerEnabled());
        assertFalse(sort.isSelected());

        tap(R.id.menu_sort);
        // A touch 10 pixels above the drawer's top edge lands outside it and closes the open panel
        // without choosing an option, so the sort order stays 1.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, drawer.getY() - 10, 0));
        idle();
        assertFalse(drawer.isDrawerEnabled());
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals(1, new ContactsPreferences(app).getSortOrder());
        tap(R.id.menu_sort);
        assertTrue(drawer.findViewById(R.id.menu_sort_given_name).isSelected());
    }

    @Test
    public void aStateSavedWhileThePanelOpensRestoresADrawerThatAnswersTaps() {
        // Frames run only as the clock is moved, so the state is saved halfway through opening.
        ShadowChoreographer.setPaused(true);
        // Clicked without idling, so the opening has begun but no frame has run.
        drawer.findViewById(R.id.menu_sort).performClick();
        // 100 milliseconds leaves the panel partway open when its state is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        restart();
        ShadowChoreographer.setPaused(false); // and freely again from here

        // The restored drawer counts as open, so the first tap closes it and the second opens it
        // fully.
        assertTrue(drawer.isDrawerEnabled());
        tap(R.id.menu_sort);
        assertFalse(drawer.isDrawerEnabled());
        tap(R.id.menu_sort);
        assertShowsBarAndPanel();
    }

    @Test
    public void aButtonWhoseStatePointsAtItSurvivesASavedStateRoundTrip() {
        ButtonData sort = drawer.getBarDefaultAdapter().getButtonData(0);
        // Points the button's UI state back at its own button, a cycle that saving and restoring
        // must cope with.
        sort.getUiState().setButton(sort);
        restart();

        // The restored first button still carries the sort id and still opens its panel.
        assertEquals(R.id.menu_sort, drawer.getBarDefaultAdapter().getButtonData(0).getId());
        tap(R.id.menu_sort);
        assertShowsBarAndPanel();
    }

    @Test
    public void aDrawerMadeInCodeShowsAMenuWithAnUntitledIconButton() {
        CenteredActionDrawer made = new CenteredActionDrawer(activity);
        // PopupMenu is used only to get a Menu to fill; it is never shown, so no anchor view is
        // needed.
        Menu menu = new PopupMenu(activity, null).getMenu();
        menu.add(0, 1, 0, "Sort");
        // An item with no title but an icon still becomes a bar button, with a null label.
        menu.add(0, 2, 0, null).setIcon(android.R.drawable.ic_menu_search);
        made.setMenu(menu);

        assertEquals(2, made.getBarDefaultAdapter().getItemCount());
        assertEquals(null, made.getBarDefaultAdapter().getButtonData(1).getLabel());
    }

    @Test
    public void rightToLeftRowsOfThreeRunFromTheRightWithTheOuterButtonsPulledIn() {
        // The layout direction is applied to views only when the application declares RTL support.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        drawer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        List<ButtonData> options = new ArrayList<>();
        List<ButtonData> buttons = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            // Four buttons, of which only the first carries the four options; with three columns,
            // the rows checked below are the first three of each.
            options.add(new ButtonData(10 + i, null, "Option " + i, null, null, false));
            buttons.add(new ButtonData(i, null, "Button " + i, i == 1 ? options : null, null, false));
        }
        // One row of three columns.
        drawer.setGridDimensions(1, 3);
        drawer.setButtonData(buttons);
        idle();

        assertRowRunsRightToLeft(drawer.getBarRecyclerView(), 1, 2, 3);
        tap(1);
        assertRowRunsRightToLeft(panel(), 11, 12, 13);
    }

    private void assertRowRunsRightToLeft(View grid, int first, int middle, int last) {
        // Each button takes a third of the grid. For a 300-pixel grid, the first button sits at
        // left 200, the middle one at 100 and the last at 0.
        int third = grid.getWidth() / 3;
        int[] ids = {first, middle, last};
        for (int i = 0; i < 3; i++) {
            ButtonView button = grid.findViewById(ids[i]);
            assertEquals((2 - i) * third, button.getLeft());
            assertEquals(third, button.getWidth());
            // The sign of the inner layout's X translation goes -1, 0, +1 from first to last. The
            // rightmost button is shifted left, the middle one not at all, and the leftmost
            // shifted right, so both outer ones move toward the centre.
            assertEquals(Integer.signum(i - 1), (int) Math.signum(button.getButtonLayout().getTranslationX()));
        }
    }

    /**
     * A down, a move and an up at the same x, 10 milliseconds apart, then idling so the drawer's
     * hide or show animation completes.
     */
    private void scroll(float fromY, float toY) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    @Test
    public void scrollingUpHidesTheDrawerAndScrollingDownShowsIt() {
        int parentHeight = ((View) drawer.getParent()).getHeight();
        // A finger moving up the screen pushes the drawer down until its top sits at the parent's
        // bottom edge, fully hidden.
        scroll(200, 100);
        assertEquals(parentHeight, drawer.getY(), 0.5f);
        scroll(100, 200);
        // A finger moving down brings it back until its bottom meets the parent's bottom edge; the
        // 0.5 tolerance allows for fractional positions.
        assertEquals(parentHeight - drawer.getHeight(), drawer.getY(), 0.5f);
    }
}
