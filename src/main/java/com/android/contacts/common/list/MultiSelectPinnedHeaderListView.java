/*
 * Adds no behaviour of its own: the constructor passes the context and XML attributes straight on
 * to MultiSelectAutoScrollListView.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The contact list view of contact_list_content: a list that the browse screen puts in modal
 * multiple choice mode for its action mode.
 */
public class MultiSelectPinnedHeaderListView extends MultiSelectAutoScrollListView {

    public MultiSelectPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
