/*
 * List view subclass that adds no behavior of its own; the one- and two-argument constructors pass
 * the platform listViewStyle attribute as the default style, and the three-argument constructor
 * passes the caller's style instead.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.util.AttributeSet;

public class MultiSelectAutoScrollListView extends AutoScrollListView {
    public MultiSelectAutoScrollListView(Context context) {
        super(context, null, android.R.attr.listViewStyle);
    }

    public MultiSelectAutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewStyle);
    }

    public MultiSelectAutoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
