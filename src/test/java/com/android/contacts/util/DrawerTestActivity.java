package com.android.contacts.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.garrobex.contacts.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Hosts the drawer as the main screen would: built from the menu, one listener for every button. */
public class DrawerTestActivity extends Activity {
    CenteredActionDrawer drawer;
    final List<Integer> clickedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        drawer = new CenteredActionDrawer(this, Robolectric.buildAttributeSet().build());
        drawer.setId(1);
        // The current sort order (here family name first) is the checked sub-option.
        PopupMenu menu = new PopupMenu(this, null);
        menu.inflate(R.menu.contacts_action_drawer);
        menu.getMenu().findItem(R.id.menu_sort_family_name).setChecked(true);
        drawer.setMenu(menu.getMenu());
        drawer.setOnClickListener(v -> clickedIds.add(v.getId()));
        root.addView(drawer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }
}
