package com.android.contacts.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.contacts.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Hosts the drawer as a layout would: attribute drawer_menu, one listener for every button. */
public class DrawerTestActivity extends Activity {
    CenteredActionDrawer drawer;
    final List<Integer> clickedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        drawer = new CenteredActionDrawer(this, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawer_menu, "@menu/contacts_action_drawer").build());
        drawer.setId(1);
        drawer.setOnClickListener(v -> clickedIds.add(v.getId()));
        root.addView(drawer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }
}
