package com.android.contacts.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toolbar;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.android.contacts.browse.ContactBrowseFragment;
import com.android.contacts.common.list.ViewPagerTabs;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.group.GroupBrowseListFragment;
import com.android.contacts.util.CenteredActionDrawer;
import com.garrobex.contacts.R;

/**
 * The main screen, started by SplashActivity with the launching intent.
 */
public class DrawerActivity extends ContactsActivity {
    private CenteredActionDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequestPermissionsActivity.startContactsPermissionActivity(this)) {
            return;
        }
        setContentView(R.layout.drawer_activity);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        GroupBrowseListFragment groups =
                (GroupBrowseListFragment) getFragmentManager().findFragmentByTag("groups");
        if (savedInstanceState == null) {
            groups = new GroupBrowseListFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.contacts_content, new ContactBrowseFragment(), "contacts")
                    .add(R.id.groups_content, groups, "groups")
                    .commit();
        }
        // A tapped group is opened the way the list opens a contact: the view intent on its URI.
        groups.setListener(uri -> startActivity(new Intent(Intent.ACTION_VIEW, uri)));
        setupTabs(groups);

        // The bottom action drawer: Sort offers the orders ContactsPreferences keeps, the current
        // one checked; the main list follows the preference itself.
        final ContactsPreferences prefs = new ContactsPreferences(this);
        final PopupMenu menu = new PopupMenu(this, null);
        menu.inflate(R.menu.contacts_action_drawer);
        menu.getMenu().findItem(prefs.getSortOrder() == 1 ? R.id.menu_sort_given_name
                : R.id.menu_sort_family_name).setChecked(true);
        drawer = findViewById(R.id.actionDrawerContainer);
        drawer.setMenu(menu.getMenu());
        drawer.setOnClickListener(v -> {
            if (v.getId() == R.id.menu_sort_given_name || v.getId() == R.id.menu_sort_family_name) {
                prefs.setSortOrder(v.getId() == R.id.menu_sort_given_name ? 1 : 2);
            }
        });
        findViewById(R.id.floating_action_button).setOnClickListener(
                v -> startActivity(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI)));
    }

    /** Two tabs over the pager's own pages; the Groups tab is told whether it shows. */
    private void setupTabs(final GroupBrowseListFragment groups) {
        final ViewPager pager = findViewById(R.id.tab_pager);
        final CharSequence[] titles = {getText(R.string.drawer_tab_contacts),
                getText(R.string.drawer_tab_groups)};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return container.getChildAt(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        final ViewPagerTabs tabs = findViewById(R.id.view_pager_header);
        tabs.setViewPager(pager);
        pager.addOnPageChangeListener(tabs);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                groups.setActive(position == 1);
            }
        });
    }

    /** Scrolling anywhere hides or shows the action drawer; a tap above it closes its panel. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (drawer != null) {
            drawer.handleTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ContactSaveService's answer to a join started from the contact list.
        if ("joinCompleted".equals(intent.getAction()) && intent.getExtras() != null) {
            Fragment fragment = getFragmentManager().getFragment(intent.getExtras(), "fragment");
            if (fragment instanceof ContactBrowseFragment) {
                ((ContactBrowseFragment) fragment).onActionComplete(intent.getData());
            }
        }
    }
}
