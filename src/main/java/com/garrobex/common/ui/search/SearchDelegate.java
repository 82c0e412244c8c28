/*
 * Lists what SearchFragment needs from its delegate: the search mode read when the view is
 * created, the delay before each requery, and the filter text to apply.
 */
package com.garrobex.common.ui.search;

import com.garrobex.common.ui.delegate.Delegate;

public interface SearchDelegate extends Delegate {
  /** Return the search mode for this search */
  public SearchFragment.SearchMode getSearchMode();

  /** Returns the delay in ms before requery. */
  public long getRequeryDelay();

  /** Update the UI from the current filter */
  public void onFilterChanged(String filter);
}
