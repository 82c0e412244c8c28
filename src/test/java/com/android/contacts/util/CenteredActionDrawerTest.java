package com.android.contacts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import com.garrobex.contacts.R;
import com.garrobex.widget.actiondrawer.ButtonAdapter;
import com.garrobex.widget.actiondrawer.ButtonData;
import com.garrobex.widget.actiondrawer.view.ButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CenteredActionDrawerTest {
    private ActivityController<DrawerTestActivity> controller;
    private DrawerTestActivity activity;

    @Before
    public void setUp() {
        start(null);
    }

    private void start(Bundle state) {
        controller = Robolectric.buildActivity(DrawerTestActivity.class);
        controller = state == null ? controller.setup() : controller.setup(state);
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View tap(int id) {
        View button = activity.drawer.findViewById(id);
        button.performClick();
        idle();
        return button;
    }

    private View panel() {
        return activity.drawer.getBarDefaultAdapter().getButtonData(0).getSubOptionsAdapter().getView();
    }

    private void assertShowsBarAndPanel() {
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(panel().getHeight() > 0);
        assertEquals(activity.drawer.getBar().getHeight() + panel().getHeight(), activity.drawer.getHeight());
    }

    @Test
    public void barShowsTheMenuButtons() {
        ButtonView sort = (ButtonView) activity.drawer.findViewById(R.id.menu_sort);
        assertEquals("Sort", sort.getText().toString());
        assertEquals(1, activity.drawer.getBarRecyclerView().getChildCount());
        assertEquals(View.VISIBLE, sort.getVisibility());
        assertFalse(activity.drawer.isDrawerEnabled());

        // The same menu given as the layout attribute.
        CenteredActionDrawer declared = new CenteredActionDrawer(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawer_menu, "@menu/contacts_action_drawer").build());
        activity.setContentView(declared);
        idle();
        assertEquals("Sort", ((ButtonView) declared.findViewById(R.id.menu_sort)).getText().toString());
    }

    @Test
    public void sortOpensItsPanelWithTheCheckedOptionSelected() {
        View sort = tap(R.id.menu_sort);

        assertTrue(activity.drawer.isDrawerEnabled());
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(sort.isSelected());
        assertTrue(activity.drawer.findViewById(R.id.menu_sort_family_name).isSelected());
        assertFalse(activity.drawer.findViewById(R.id.menu_sort_given_name).isSelected());
        assertEquals("Given name", ((ButtonView) activity.drawer.findViewById(R.id.menu_sort_given_name)).getText().toString());
        assertShowsBarAndPanel();
    }

    @Test
    public void choosingAnOptionReachesTheListenerAndClosesThePanel() {
        View sort = tap(R.id.menu_sort);
        tap(R.id.menu_sort_given_name);

        assertEquals(Arrays.asList(R.id.menu_sort, R.id.menu_sort_given_name), activity.clickedIds);
        assertFalse(activity.drawer.isDrawerEnabled());
        assertEquals(View.GONE, panel().getVisibility());
        assertFalse(sort.isSelected());

        tap(R.id.menu_sort);
        assertTrue(activity.drawer.findViewById(R.id.menu_sort_given_name).isSelected());
        assertFalse(activity.drawer.findViewById(R.id.menu_sort_family_name).isSelected());
    }

    @Test
    public void anOpenPanelAndTheChosenOptionSurviveASavedStateRoundTrip() {
        tap(R.id.menu_sort);
        tap(R.id.menu_sort_given_name);
        tap(R.id.menu_sort);
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(getClass().getClassLoader());

        start(restored);

        assertTrue(activity.drawer.isDrawerEnabled());
        assertShowsBarAndPanel();
        assertTrue(activity.drawer.findViewById(R.id.menu_sort).isSelected());
        assertTrue(activity.drawer.findViewById(R.id.menu_sort_given_name).isSelected());
        assertFalse(activity.drawer.findViewById(R.id.menu_sort_family_name).isSelected());
        tap(R.id.menu_sort_family_name);
        assertEquals(Collections.singletonList(R.id.menu_sort_family_name), activity.clickedIds);
        assertFalse(activity.drawer.isDrawerEnabled());
        assertFalse(activity.drawer.findViewById(R.id.menu_sort).isSelected());
    }

    @Test
    public void tappingTheOpenButtonOrAboveTheDrawerClosesThePanelAndKeepsTheOption() {
        View sort = tap(R.id.menu_sort);
        tap(R.id.menu_sort);
        assertFalse(activity.drawer.isDrawerEnabled());
        assertFalse(sort.isSelected());
        assertEquals(Arrays.asList(R.id.menu_sort, R.id.menu_sort), activity.clickedIds);

        tap(R.id.menu_sort);
        activity.drawer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, activity.drawer.getY() - 10, 0));
        idle();
        assertFalse(activity.drawer.isDrawerEnabled());
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals(3, activity.clickedIds.size());
        tap(R.id.menu_sort);
        assertTrue(activity.drawer.findViewById(R.id.menu_sort_family_name).isSelected());
    }

    private static ButtonData button(int id, ButtonAdapter.ButtonType type, ButtonData... subOptions) {
        return new ButtonData(id, null, "b" + id, subOptions.length == 0 ? null : Arrays.asList(subOptions), type, false);
    }

    @Test
    public void onePanelAtATimeAndEachButtonTypeShowsItsSelection() {
        activity.drawer.setButtonData(Arrays.asList(
                button(11, ButtonAdapter.ButtonType.DEFAULT, button(12, null)),
                button(21, ButtonAdapter.ButtonType.BAR_NO_SELECTION, button(22, null), button(23, null)),
                button(31, ButtonAdapter.ButtonType.BAR_TOGGLE)));
        idle();
        View first = tap(11);
        View second = tap(21);
        assertFalse(first.isSelected());
        assertFalse(second.isSelected());
        assertEquals(View.GONE, ((View) activity.drawer.findViewById(12).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) activity.drawer.findViewById(23).getParent()).getVisibility());

        tap(23);
        assertTrue(activity.drawer.findViewById(23).isSelected());
        assertFalse(activity.drawer.findViewById(22).isSelected());
        assertFalse(second.isSelected());
        assertFalse(activity.drawer.isDrawerEnabled());

        View toggle = tap(31);
        assertTrue(toggle.isSelected());
        assertFalse(activity.drawer.isDrawerEnabled());
        tap(31);
        assertFalse(toggle.isSelected());
        assertEquals(Arrays.asList(11, 21, 23, 31, 31), activity.clickedIds);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aGridWithoutColumnsIsRefused() {
        activity.drawer.setGridDimensions(2, 0);
    }

    private void scroll(float fromY, float toY) {
        activity.drawer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        activity.drawer.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        activity.drawer.handleTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    @Test
    public void scrollingUpHidesTheDrawerAndScrollingDownShowsIt() {
        int parentHeight = ((View) activity.drawer.getParent()).getHeight();
        scroll(200, 100);
        assertEquals(parentHeight, activity.drawer.getY(), 0.5f);
        scroll(100, 200);
        assertEquals(parentHeight - activity.drawer.getHeight(), activity.drawer.getY(), 0.5f);
    }
}
