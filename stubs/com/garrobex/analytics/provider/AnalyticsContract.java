// Stand-in for the contract of the analytics provider app (authority com.garrobex.analytics.provider).
package com.garrobex.analytics.provider;

import android.net.Uri;

/**
 * The analytics provider keeps the e-mail addresses the user recently contacted; an address the
 * user banned moves from the recent list to the banned list.
 */
public final class AnalyticsContract {
    public static final String AUTHORITY = "com.garrobex.analytics.provider";

    private AnalyticsContract() {
    }

    public static final class Uris {
        /** Notified on every change of either list. */
        public static final Uri NOTIFICATION_URI = Uri.parse("content://" + AUTHORITY);
        /** Recently contacted addresses that are not banned; append filter/email/<text> to filter. */
        public static final Uri RECENT_URI = Uri.withAppendedPath(NOTIFICATION_URI, "recent");
        /** Banned addresses; append filter/email/<text> to filter. */
        public static final Uri BANNED_URI = Uri.withAppendedPath(NOTIFICATION_URI, "banned");

        private Uris() {
        }
    }

    /** Columns of both lists. */
    public static final class Columns {
        public static final String ID = "_id";
        /** The contact the address belongs to, 0 when none. */
        public static final String PERSON_ID = "person_id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String ADDRESS = "address";
        /** Epoch milliseconds of the last contact. */
        public static final String LAST_CONTACTED = "last_contacted";
        /** 1 when banned. */
        public static final String BANNED = "banned";

        private Columns() {
        }
    }
}
