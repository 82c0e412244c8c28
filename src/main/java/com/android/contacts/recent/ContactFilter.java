/*
 * Serves as the search delegate by rewriting a ContentSource's URI. The unfiltered URI is captured
 * once at construction, and every filter change rebuilds from it, so filters never pile up. The
 * search UI reads the mode and the requery delay from this object.
 */
package com.android.contacts.recent;

import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.common.content.ContentSource;
import com.garrobex.common.ui.search.SearchDelegate;
import com.garrobex.common.ui.search.SearchFragment;

/**
 * Narrows a list to the rows the search text matches: the source's URI gets the filter path and
 * the text appended, and gets back its own URI when the text is cleared.
 */
public class ContactFilter implements SearchDelegate {
    private static final long REQUERY_DELAY_MS = 300;

    private final ContentSource source;
    private final Uri baseUri;
    private final String pathSegment;

    /**
     * @param source the list's query
     * @param pathSegment the filter path of the source's provider, such as "filter/email"
     */
    public ContactFilter(ContentSource source, String pathSegment) {
        this.source = source;
        // Captured once, so every setFilter builds on the unfiltered URI and clearing the text
        // restores it exactly.
        this.baseUri = source.getUri();
        this.pathSegment = pathSegment;
    }

    /** Filters by the text, or not at all when it is null or empty. */
    public void setFilter(String filter) {
        // appendEncodedPath keeps the slash in the segment, while appendPath encodes the text as
        // one segment. Example: segment "filter/email" and text "a/b" give the base path followed
        // by filter/email/a%2Fb.
        source.setUri(TextUtils.isEmpty(filter) ? baseUri
                : baseUri.buildUpon().appendEncodedPath(pathSegment).appendPath(filter).build());
    }

    @Override
    public SearchFragment.SearchMode getSearchMode() {
        return SearchFragment.SearchMode.STAND_ALONE;
    }

    @Override
    public long getRequeryDelay() {
        // Milliseconds the search UI waits after a change before querying again.
        return REQUERY_DELAY_MS;
    }

    @Override
    public void onFilterChanged(String filter) {
        setFilter(filter);
    }
}
