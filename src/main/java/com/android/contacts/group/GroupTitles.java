/*
 * Maps the stored titles of four built-in groups to localised strings, with or without the prefix.
 * TITLES and DISPLAY_TITLES are parallel arrays, matched by index.
 */
package com.android.contacts.group;

import android.content.Context;

import com.garrobex.contacts.R;

/**
 * The system groups that Google accounts bring, under their names in the user's language.
 */
public final class GroupTitles {
    private static final String SYSTEM_PREFIX = "System Group: ";

    private static final String[] TITLES = {"My Contacts", "Friends", "Family", "Coworkers"};
    private static final int[] DISPLAY_TITLES = {
            R.string.group_title_my_contacts, R.string.group_title_friends,
            R.string.group_title_family, R.string.group_title_coworkers
    };

    private GroupTitles() {
    }

    /** The localised name of a known system group; any other title as it is. */
    public static String getDisplayTitle(Context context, String title) {
        // Example: "System Group: Friends" and plain "Friends" both return the friends string;
        // "Hiking" comes back unchanged. A null title throws.
        final String name = title.startsWith(SYSTEM_PREFIX)
                ? title.substring(SYSTEM_PREFIX.length()) : title;
        for (int i = 0; i < TITLES.length; i++) {
            if (TITLES[i].equals(name)) {
                return context.getString(DISPLAY_TITLES[i]);
            }
        }
        // When nothing matches, the original title is returned, prefix included.
        return title;
    }
}
