/*
 * Hosts two pager tabs, recent and banned, each with a list fed by its own controller, plus a
 * search bar that filters the list of the tab shown. onCreate finds fragments by tag after
 * re-creation, then inflates the views, adds any missing fragments and builds the controllers, in
 * that order, because the controllers take the list fragments. A separate loader reads every email
 * data row to build a map from lower-cased address to photo ID, and both controllers get this map
 * so their rows can show contact photos. Search mode is a flag in the pager adapter. Typing a
 * character, the search menu item or restored state turns it on; Back, the search back button or a
 * tab change turns it off and resets both filters.
 */
package com.android.contacts.recent;

import android.Manifest;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.android.contacts.ContactsBaseActivity;
import com.android.contacts.common.list.ViewPagerTabs;
import com.android.contacts.common.util.PermissionsUtil;
import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.RetainedDelegateFragment;
import com.garrobex.common.ui.list.ListFragment2;
import com.garrobex.common.ui.search.SearchFragment;
import com.garrobex.contacts.R;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.HashMap;
import java.util.Locale;

/**
 * Displays recently contacted and banned contacts.
 */
public class RecentContactsActivity extends ContactsBaseActivity implements
        LoaderManager.LoaderCallbacks, RetainedDelegateFragment.DelegateProvider {

    /**
     * Only the photo ID and the address columns are read, and populatePhotoIds depends on this
     * order: photo ID at index 0, address at index 1.
     */
    private static final String[] EMAIL_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Email.PHOTO_ID,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    /**
     * Tab labels by pager position, filled in setupViews and read by getPageTitle.
     */
    private String[] tabTitles;

    private TabPagerAdapter pagerAdapter;
    private TabPageChangeListener pageListener;

    /**
     * Each tab has three parts: a page fragment, a list fragment added to that tab's list
     * container, and the controller that feeds the list.
     */
    private RecentContactsFragment recentFragment;
    private ListFragment2 recentListFragment;
    private RecentContactsController recentController;

    private BannedContactsFragment bannedFragment;
    private ListFragment2 bannedListFragment;
    private BannedContactsController bannedController;

    /**
     * The search fragment shares these two filters, and createDelegate gives it the one for the
     * tab currently shown.
     */
    private SearchFragment searchFragment;
    private ContactFilter recentFilter;
    private ContactFilter bannedFilter;

    /**
     * ViewPager that will host the two section fragments.
     */
    private ViewPager pager;

    /**
     * ViewPagerTabs for switching between tabs.
     */
    private ViewPagerTabs viewPagerTabs;
    /**
     * showSearch and hideSearch switch these two, so only one of the toolbar and the search bar is
     * visible at a time.
     */
    private ViewGroup toolbarParent;
    private ViewGroup searchContainer;

    /**
     * Map of email addresses to photo IDs of contacts with photos.
     */
    HashMap<String, Long> photoIdMap;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // If re-creating from a previous state, restore fragment references.
        if (savedState != null) {
            // After re-creation the FragmentManager has already re-added the fragments, so they
            // are found by the tags that setupFragments gave them, and setupFragments then skips
            // creating any that were found.
            final FragmentManager fm = getFragmentManager();
            recentFragment = (RecentContactsFragment) fm.findFragmentByTag(
                    "recent-contacts-fragment-tag");
            recentListFragment = (ListFragment2) fm.findFragmentByTag(
                    "recent-contacts-list-fragment-tag");
            bannedFragment = (BannedContactsFragment) fm.findFragmentByTag(
                    "banned-contacts-fragment-tag");
            bannedListFragment = (ListFragment2) fm.findFragmentByTag(
                    "banned-contacts-list-fragment-tag");
            searchFragment = (SearchFragment) fm.findFragmentByTag(
                    "search-fragment-tag");
        }

        // Inflate view
        setContentView(R.layout.contacts_recent_activity);

        // Set up views.
        setupViews();

        // Create controllers and fragments.
        setupFragments();
        // Controllers are built after setupFragments because they take the list fragments, which
        // are only assigned by that point.
        setupControllers();

        // Request permission to read contacts, if needed.
        if (! PermissionsUtil.hasReadContactsPermission(this)) {
            // The contacts permission is requested as non-essential, and in that case the email
            // photo loader is not started here. When permission is already granted, the loader
            // starts only on a fresh launch; on re-creation the photo map comes from
            // onRestoreInstanceState instead.
            RuntimePermission[] perms = new RuntimePermission[] {
                    new RuntimePermission.RuntimePermissionBuilder(
                            Manifest.permission.READ_CONTACTS)
                        .setEssential(false)
                        .setRationale(R.string.permission_rationale_contacts)
                        .build()
            };
            PermissionsUtil.checkPermissionsGranted(this, perms);
        } else if (savedState == null) {
            // Only request cursor loads if we don't have any saved state, which means that
            // the activity isn't being re-created from a previous state.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is added on each start and removed in onStop, so tab changes only update
        // the tab strip and search while the activity is started.
        pageListener = new TabPageChangeListener();
        pager.addOnPageChangeListener(pageListener);
        // Both list loaders are started on every onStart, including when the activity returns from
        // the background.
        recentController.getLoader().start();
        bannedController.getLoader().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the page listener is removed here; the list loaders started in onStart are left
        // alone.
        pager.removeOnPageChangeListener(pageListener);
        pageListener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A typed character that is printable, not a combining accent and not whitespace opens
        // search outside search mode and is replayed into the search fragment, so typing starts a
        // query. The key is still passed to the superclass afterwards. For example, pressing 'a'
        // gives unicodeChar 97, which passes all three tests.
        final int unicodeChar = event.getUnicodeChar();
        if (!pagerAdapter.isSearchMode() && unicodeChar != 0
                && (unicodeChar & KeyCharacterMap.COMBINING_ACCENT) == 0
                && !Character.isWhitespace(unicodeChar)) {
            showSearch();
            searchFragment.onKey(viewPagerTabs, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a press outside search mode gets the default
        // handling.
        if (pagerAdapter.isSearchMode()) {
            hideSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow finishes this activity.
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_search:
                showSearch();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public Delegate createDelegate(int delegateId) {
        // Matches the requesting fragment by its unique ID. Each list fragment gets its own
        // controller. The search fragment gets the filter for the current pager item, which is the
        // recent filter for item 0 and the banned filter otherwise. An unknown ID gets null.
        Delegate delegate = null;
        if (recentListFragment.getUniqueId() == delegateId) {
            delegate = recentController;
        } else if (bannedListFragment.getUniqueId() == delegateId) {
            delegate = bannedController;
        } else if (searchFragment.getUniqueId() == delegateId) {
            delegate = (pager.getCurrentItem() == 0)
                    ? recentFilter : bannedFilter;
        }
        return delegate;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_recent, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save necessary state.
        if (pagerAdapter != null) {
            // Search mode and the photo map are saved so that onRestoreInstanceState can reopen
            // search and give the lists their photos again without the email loader.
            outState.putBoolean("search-mode-state",
                    pagerAdapter.isSearchMode());
        }
        if (photoIdMap != null) {
            outState.putSerializable("photo-id-map-state", photoIdMap);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore search mode state if necessary.
        if (savedInstanceState.getBoolean("search-mode-state")) {
            // A missing key reads as false, so search only reopens when it was saved as open.
            showSearch();
        }

        // Restore photo ID map if necessary.
        Object object = savedInstanceState.getSerializable(
                "photo-id-map-state");
        // The instanceof test also rejects a missing entry, which reads as null. The cast is
        // unchecked because generic types are erased at run time.
        if (object instanceof HashMap<?,?>) {
            photoIdMap = (HashMap<String,Long>) object;
            recentController.setPhotoIdMap(photoIdMap);
            bannedController.setPhotoIdMap(photoIdMap);
        }
    }

    /*---------- LoaderCallbacks interface ----------*/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects every data row whose MIME type is email, with no sort order. The id and args are
        // ignored because this activity only starts loader 0.
        return new CursorLoader(this, ContactsContract.Data.CONTENT_URI,
                EMAIL_PROJECTION, ContactsContract.CommonDataKinds.Email.MIMETYPE + "=?",
                new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populatePhotoIds(loader, (Cursor)data);
    }

    /**
     * Rebuilds the map of lower-cased email addresses to photo IDs from the loaded cursor
     * and hands it to both controllers.
     */
    public void populatePhotoIds(Loader<Cursor> loader, Cursor cursor) {
        // The existing map is reused and cleared rather than replaced, so the adapters that
        // already hold it see the new contents.
        if (photoIdMap == null) {
            photoIdMap = new HashMap<>();
        } else {
            photoIdMap.clear();
        }
        // Rewinding to -1 makes the loop visit every row, even if the cursor was read before.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // A row without an address has nothing to match and is skipped.
            if (!cursor.isNull(1)) {
                photoIdMap.put(cursor.getString(1).toLowerCase(), cursor.getLong(0));
            }
        }
        // Each adapter's setPhotoIdMap calls notifyDataSetChanged, so rows already shown are bound
        // again with the new photos.
        recentController.setPhotoIdMap(photoIdMap);
        bannedController.setPhotoIdMap(photoIdMap);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // With a null map the adapters find no photo ID and request default images for every row.
        recentController.setPhotoIdMap(null);
        bannedController.setPhotoIdMap(null);
    }

    /*---------- Internal setup methods ----------*/

    private void setupViews() {
        // Set up tabs
        tabTitles = new String[2];
        // Index 0 is the recent tab and index 1 the banned tab, matching
        // TabPagerAdapter.getFragment.
        tabTitles[0] = getString(R.string.contacts_recent_list);
        tabTitles[1] = getString(R.string.contacts_banned_list);
        pagerAdapter = new TabPagerAdapter();
        pager = findViewById(R.id.tab_pager);
        pager.setAdapter(pagerAdapter);
        viewPagerTabs = findViewById(R.id.view_pager_header);
        viewPagerTabs.setViewPager(pager);

        // Set up action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Turns on the up arrow and the title. Other display options stay as they are, because
            // only the bits in the mask change.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // Back button of the search bar leaves search mode.
        toolbarParent = findViewById(R.id.toolbar_parent);
        findViewById(R.id.search_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearch();
            }
        });
    }

    private void setupFragments() {
        final FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        // Each tab's fragments are created only when its page fragment was not found by tag.
        // Finding the page fragment is taken to mean its list fragment was found too.
        if (recentFragment == null) {
            recentFragment = new RecentContactsFragment();
            tx.add(R.id.tab_pager, recentFragment,
                    "recent-contacts-fragment-tag");
            recentListFragment = new ListFragment2();
            // Only the recent list allows selecting several rows.
            recentListFragment.setMultiSelectMode(true);
            tx.add(R.id.recentListContainer, recentListFragment,
                    "recent-contacts-list-fragment-tag");
        }

        if (bannedFragment == null) {
            bannedFragment = new BannedContactsFragment();
            tx.add(R.id.tab_pager, bannedFragment,
                    "banned-contacts-fragment-tag");
            bannedListFragment = new ListFragment2();
            tx.add(R.id.bannedListContainer, bannedListFragment,
                    "banned-contacts-list-fragment-tag");
        }

        if (searchFragment == null) {
            // Create SearchFragment.
            searchFragment = new SearchFragment();
            searchFragment.setIconResId(R.drawable.ic_ab_search);
            tx.add(R.id.search_container, searchFragment,
                    "search-fragment-tag");
        }

        searchContainer = findViewById(R.id.search_container);

        // commitAllowingStateLoss lets the commit go through even if state was already saved.
        // executePendingTransactions then runs it at once, so the fragments are added before
        // setupControllers uses them.
        tx.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void setupControllers() {
        recentController = new RecentContactsController(this, recentListFragment);
        // Each filter is built on the content source of the controller created just before it.
        recentFilter = new ContactFilter(recentController.getContentSource(),
                "filter/email");
        bannedController = new BannedContactsController(this, bannedListFragment);
        bannedFilter = new ContactFilter(bannedController.getContentSource(),
                "filter/email");
    }

    private void showSearch() {
        // Show the search fragment along with the buttons to return back.
        toolbarParent.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        searchFragment.expandSearch();
        pagerAdapter.setSearchMode(true);
        // Runs after the search flag is set, since updateSearchIcons reads that flag.
        updateSearchIcons();
    }

    private void hideSearch() {
        // Hide the search fragment and show the toolbar again.
        toolbarParent.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        searchFragment.collapseSearch();
        pagerAdapter.setSearchMode(false);
        // Both filters are reset with null, not only the one for the tab shown.
        recentFilter.setFilter(null);
        bannedFilter.setFilter(null);
        updateSearchIcons();
    }

    private void updateSearchIcons() {
        final boolean searchMode = pagerAdapter.isSearchMode();
        int visibility = searchMode ? View.VISIBLE : View.GONE;
        // Both list fragments must already have views here, because getView is used without a null
        // check.
        recentListFragment.getView().findViewById(R.id.search_icon).setVisibility(visibility);
        bannedListFragment.getView().findViewById(R.id.search_icon).setVisibility(visibility);
    }

    /**
     * Serves the two page fragments that setupFragments already added; instantiateItem hands them
     * back rather than adding them.
     */
    class TabPagerAdapter extends PagerAdapter {
        private Fragment currentFragment;
        private boolean searchMode;

        public boolean isSearchMode() {
            return searchMode;
        }

        public void setSearchMode(boolean searchMode) {
            if (searchMode != this.searchMode) {
                this.searchMode = searchMode;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Reports the page of each known fragment, swapped in RTL locales, and POSITION_NONE for
         * any other object. For example, in an RTL locale recentFragment reports 1 and
         * bannedFragment reports 0.
         */
        @Override
        public int getItemPosition(Object object) {
            // Mirror the tab positions for RTL languages.
            if (object == recentFragment) {
                return mirrorPosition(0);
            } else if (object == bannedFragment) {
                return mirrorPosition(1);
            } else {
                return POSITION_NONE;
            }
        }

        private Fragment getFragment(int position) {
            final Fragment fragment;
            if (position == 0) {
                fragment = recentFragment;
            } else if (position == 1) {
                fragment = bannedFragment;
            } else {
                // Only positions 0 and 1 exist, matching getCount.
                throw new IllegalArgumentException("position: " + position);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = getFragment(position);

            // Only the primary fragment is visible to the user.
            fragment.setUserVisibleHint(fragment == currentFragment);
            // The fragment itself is the page's key object, which isViewFromObject checks against
            // each view.
            return fragment;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view belongs to a page when it is that fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            final Fragment fragment = (Fragment) object;
            // Acts only when the primary page changes: the old page loses the visible hint and the
            // new one gains it, so at most one page has the hint.
            if (currentFragment != fragment) {
                if (currentFragment != null) {
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }
                currentFragment = fragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1; any other value falls outside tabTitles.
            return tabTitles[position];
        }

        /**
         * No pager state is kept, because onCreate finds the fragments by tag instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Passes every pager event on to the tab strip, and on a tab change also leaves search mode so
     * a query does not carry over to the other tab.
     */
    class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            viewPagerTabs.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            viewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            viewPagerTabs.onPageSelected(position);
            if (pagerAdapter.isSearchMode()) {
                // Hide the search fragment when switching tabs.
                hideSearch();
            }
        }
    }

    /**
     * Returns if the devices language is an RTL language.
     */
    private boolean isRtl() {
        // The direction comes from the default locale, not from any view's layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Mirror the position for RTL languages.
     * Returns the mirrored tab position if the language is RTL, otherwise the position itself.
     */
    private int mirrorPosition(int position) {
        // With two tabs, 1 - position swaps the pair: 0 becomes 1 and 1 becomes 0.
        return isRtl() ? (1 - position) : position;
    }
}
