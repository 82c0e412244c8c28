/*
 * A search box fragment that either embeds a SearchView in its own layout (STAND_ALONE) or places
 * it in the action bar as a collapsible menu action view (ACTION_BAR), as the delegate decides.
 * Typed text is debounced: each change stores the filter and reschedules a single RequeryTask on
 * the main handler, which hands the filter to the delegate after the delegate's delay. The filter,
 * icon, input type, IME options, hint and expanded flag go into the saved state and are reapplied
 * in onCreateView and onCreateOptionsMenu. Both use searchView, so the view must exist first. Keys
 * routed through onKey start a search with the typed character.
 */
package com.garrobex.common.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.SearchView;

import com.garrobex.common.log.AppLog;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.delegate.RetainedDelegateFragment;

public class SearchFragment extends RetainedDelegateFragment<SearchDelegate> implements View.OnKeyListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

  public enum SearchMode {
    STAND_ALONE, ACTION_BAR
  };

  public interface SearchStateListener {
    /** Indicates that search has opened. */
    public void onSearchOpened();

    /** Indicates that search text has been cleared. */
    public void onSearchCleared();

    /** Indicates that search has been collapsed or closed. */
    public void onSearchCollapsed();
  }

  public interface SearchSubmitListener {
    /** Indicated that the search has been submitted. */
    public void onSubmit(SearchFragment frag);
  }

  /**
   * Listeners are not saved; they must be set again after recreation.
   */
  private SearchStateListener stateListener;
  private SearchSubmitListener submitListener;
  private SearchView searchView;
  private MenuItem searchMenuItem;

  /**
   * A single instance per view, so removeCallbacks cancels any pending requery before a new one is
   * posted.
   */
  private RequeryTask requeryTask;

  /**
   * Records whether the action view is expanded so that onCreateOptionsMenu can expand it again
   * after recreation.
   */
  private boolean actionBarExpanded = false;
  /**
   * -1 means no hint has been set. For the two fields below, 0 means unset, so those values are
   * not reapplied.
   */
  private int hintResId = -1;
  private int inputType = 0;
  private int imeOptions = 0;
  private boolean forceExpand;

  /**
   * Bound to the looper of the thread that constructs the fragment, so requeries run on that
   * thread.
   */
  private final Handler mHandler = new Handler();

  private String filterText = "";
  private int iconResId = android.R.drawable.ic_menu_search;

  public void setSearchStateListener(final SearchStateListener listener) {
    stateListener = listener;
  }

  public void setSearchSubmitListener(final SearchSubmitListener listener) {
    submitListener = listener;
  }

  public void setIconResId(final int iconResId) {
    this.iconResId = iconResId;
    // The value is kept for the menu built later and for the saved state, and is applied
    // immediately if the item already exists.
    if (searchMenuItem != null) {
      searchMenuItem.setIcon(this.iconResId);
    }
  }

  /** Launches search and focus. */
  public void expandSearch() {
    // Setting iconified expands the search view.
    searchView.setIconified(false);

    searchView.requestFocus();
    searchView.requestFocusFromTouch();

    // Reached from the menu expand listener and from onKey. In ACTION_BAR mode, a key press can
    // call this twice, so onSearchOpened may fire more than once per opening.
    if (stateListener != null) {
      stateListener.onSearchOpened();
    }
  }

  /** Collapses search. */
  public void collapseSearch() {
    // The mode is read from the delegate on each call. In ACTION_BAR, collapsing goes through the
    // menu item, so the collapse listener runs hideSearch and clears actionBarExpanded.
    if (getDelegate().getSearchMode() == SearchMode.ACTION_BAR) {
      if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
        MenuItemCompat.collapseActionView(searchMenuItem);
      }
    } else {
      hideSearch();
    }
  }

  /** Hides the search UI. */
  private void hideSearch() {
    searchView.setIconified(true);
    searchView.clearFocus();

    if (stateListener != null) {
      // Both callbacks always fire together, cleared first and then collapsed.
      stateListener.onSearchCleared();
      stateListener.onSearchCollapsed();
    }
  }

  /** Returns if the search UI is open. */
  public boolean isActive() {
    // STAND_ALONE always counts as active because the view is always shown in the layout.
    return (getDelegate().getSearchMode() == SearchMode.STAND_ALONE)
        || (searchMenuItem != null && searchMenuItem.isActionViewExpanded());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflate the layout
    final View viewMain = inflater.inflate(R.layout.commonui_fragment_search, container, false);
    // Created before the early return below, so onFilterEdited and onDestroy have a task whenever
    // a view exists.
    requeryTask = new RequeryTask();

    final FrameLayout container_layout = viewMain.findViewById(R.id.search);

    // configure the searchView widget

    searchView = new SearchView(getActivity());

    searchView.setMaxWidth(Integer.MAX_VALUE);
    // Not iconified by default, so the embedded view shows its text field immediately.
    searchView.setIconifiedByDefault(false);
    searchView.setQueryHint(getString(R.string.commonui_action_search));
    searchView.setOnQueryTextListener(this);
    searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    // Restored values are reapplied through the setters below, now that searchView exists.
    if (savedInstanceState != null) {
      filterText = savedInstanceState.getString("saved_search_text_tag");
      iconResId = savedInstanceState.getInt("saved_icon_id_tag");
      inputType = savedInstanceState.getInt("saved_input_type_tag");
      imeOptions = savedInstanceState.getInt("saved_ime_option_id_tag");
      hintResId = savedInstanceState.getInt("saved_pending_hint_resource_id");
      actionBarExpanded = savedInstanceState.getBoolean("saved_action_bar_expanded_tag");
    }

    if (inputType != 0) {
      // setInputType ORs into the view's current type, so the restored flags add to the defaults.
      setInputType(inputType);
    }
    if (imeOptions != 0) {
      setImeOptions(imeOptions);
    }

    if (hintResId != -1) {
      setHint(hintResId);
    }

    final SearchDelegate delegate;
    try {
      delegate = getDelegate();
    } catch (NullPointerException e) {
      // Without a delegate, the configured SearchView is neither attached nor given an options
      // menu.
      return viewMain;
    }

    // ACTION_BAR hides the embedded container and leaves hosting to onCreateOptionsMenu. onClose
    // returns true, which overrides the SearchView's default close handling.
    if (delegate.getSearchMode() == SearchMode.ACTION_BAR) {
      container_layout.setVisibility(View.GONE);
      searchView.setOnCloseListener(this);
      setHasOptionsMenu(true);
    } else {
      container_layout.addView(searchView);
    }

    // A restored filter is applied at once, without the requery delay. The setQuery that follows
    // triggers onFilterEdited, but since the text is unchanged, no requery is scheduled.
    if (!filterText.isEmpty()) {
      delegate.onFilterChanged(filterText);
      searchView.setQuery(filterText, false);
    }
    return viewMain;
  }

  private class RequeryTask implements Runnable {

    @Override
    public void run() {
      // Runs after the delay, so it sends whatever filterText holds by then, which is always the
      // latest edit.
      if (stateListener != null && isActive()) {
        stateListener.onSearchOpened();
      }
      getDelegate().onFilterChanged(filterText);
    }

  }

  private void onFilterEdited() {
    // The query counts as empty before the view exists, and only a real change reschedules.
    // Example: with a 300 ms delay, typing "a" then "b" quickly posts at "a", then removes that
    // post and reposts at "b", so the delegate sees "ab" once, 300 ms after the last key.
    final String search = (searchView == null) ? "" : searchView.getQuery().toString();
    if (!search.equals(filterText)) {
      AppLog.v("SearchFragment", "current filter is updated and will requery.");
      filterText = search;

      mHandler.removeCallbacks(requeryTask);
      mHandler.postDelayed(requeryTask, getDelegate().getRequeryDelay());
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // These keys must match those read in onCreateView.
    savedInstanceState.putString("saved_search_text_tag", filterText);
    savedInstanceState.putInt("saved_icon_id_tag", iconResId);
    savedInstanceState.putInt("saved_input_type_tag", inputType);
    savedInstanceState.putInt("saved_ime_option_id_tag", imeOptions);
    savedInstanceState.putInt("saved_pending_hint_resource_id", hintResId);
    savedInstanceState.putBoolean("saved_action_bar_expanded_tag", actionBarExpanded);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

    // The item is added in code with order 1 in the system category, and the icon is taken from
    // the current or restored iconResId.
    searchMenuItem = menu.add(Menu.CATEGORY_SYSTEM, R.id.commonui_search_menu_button, 1, R.string.commonui_action_search);
    searchMenuItem.setIcon(iconResId);

    MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    // The same searchView instance becomes the action view, which is why onCreateView does not add
    // it to the container in ACTION_BAR mode.
    MenuItemCompat.setActionView(searchMenuItem, searchView);

    MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

      @Override
      public boolean onMenuItemActionCollapse(final MenuItem item) {
        actionBarExpanded = false;
        hideSearch();
        // Returning true lets the item actually collapse; the expand handler below does the same
        // for expansion.
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(final MenuItem item) {
        actionBarExpanded = true;
        expandSearch();
        return true;
      }

    });

    // After recreation, expands again if a filter or the expanded flag was saved; the
    // isActionViewExpanded check avoids expanding twice.
    if ((!filterText.isEmpty() || actionBarExpanded || forceExpand) && getDelegate().getSearchMode() == SearchMode.ACTION_BAR && !searchMenuItem.isActionViewExpanded()) {
      MenuItemCompat.expandActionView(searchMenuItem);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    // Hide the search menu item while the search is expanded
    if (actionBarExpanded) {
      MenuItemCompat.setActionView(searchMenuItem.setVisible(false), searchView);
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN
        || event.getUnicodeChar() <= 0) {
      return false; // Let BACK, key ups, keys with no character and dead keys work normally
    } else {
      if (getDelegate().getSearchMode() == SearchMode.ACTION_BAR) {
        expandSearch();
        if (!searchMenuItem.isActionViewExpanded()) {
          MenuItemCompat.expandActionView(searchMenuItem);
        }
      }

      // Character.toChars also handles code points outside the basic plane.
      final String key = String.valueOf(Character.toChars(event.getUnicodeChar()));
      final CharSequence search = searchView.getQuery();
      if (TextUtils.isEmpty(search)) {
        // query is empty check if we need to capitalize the first letter.
        final String newSearchStr = ((searchView.getInputType() & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) ? key.toUpperCase() : key;
        // Example: with TYPE_TEXT_FLAG_CAP_SENTENCES set, typing "h" into an empty query gives
        // "H", while later keys are appended unchanged. Passing false does not submit, but the
        // text change still reaches onQueryTextChange and schedules a requery.
        searchView.setQuery(newSearchStr, false);

        return true;
      } else {
        searchView.setQuery(search + key, false);
        return true;
      }
    }
  }

  /** Update the search hint. */
  public void setHint(final int resId) {
    hintResId = resId;
    if (searchView != null) {
      searchView.setQueryHint(getString(resId));
    }
  }

  @Override
  public boolean onQueryTextSubmit(final String s) {
    if (submitListener != null) {
      submitListener.onSubmit(this);
    }
    // Returning true marks the submit as handled, so the SearchView does not start its default
    // search action.
    return true;
  }

  @Override
  public boolean onQueryTextChange(final String newText) {
    onFilterEdited();
    return true;
  }

  @Override
  public boolean onClose() {
    return true;
  }

  @Override
  public void onDestroy() {
    // Drops a pending requery so that the delegate is not called after the fragment is destroyed.
    mHandler.removeCallbacks(requeryTask);
    super.onDestroy();
  }

  /**
   * Update the search input type.
   */
  public void setInputType(final int inputType) {
    if (searchView != null) {
      // ORs into the existing type, so flags accumulate and a later call never removes one; the
      // stored field holds only the last argument.
      searchView.setInputType(searchView.getInputType() | inputType);
    }
    this.inputType = inputType;
  }

  /**
   * Update the input method options
   */
  public void setImeOptions(final int imeOptions) {
    if (searchView != null) {
      // Unlike setInputType, this replaces the options, so the IME_ACTION_SEARCH set in
      // onCreateView is lost whenever other options are passed.
      searchView.setImeOptions(imeOptions);
    }
    this.imeOptions = imeOptions;
  }
}
