/*
 * A ListView subclass that adds no behaviour of its own and offers only the three-argument
 * constructor.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of the contact lists.
 */
public class AutoScrollListView extends ListView {

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
