/*
 * Reads and updates the analytics provider's recent and banned address lists. Both lists share one
 * projection, an order by last contact and a notification URI for observing changes. ban and unban
 * set the BANNED column on the rows matching a person id and an address, once in every enabled
 * profile of the user. isCorpContact asks the cursor itself which profile its row came from.
 */
package com.android.contacts.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import com.garrobex.analytics.provider.AnalyticsContract;
import com.garrobex.analytics.provider.AnalyticsContract.Columns;
import com.garrobex.common.content.ContentSource;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.profile.ProfileValue;

/**
 * The recent and banned addresses kept by the analytics provider.
 */
public final class RecentContactUtils {
    private static final String EXTRA_PROFILE_ID = "com.garrobex.extras.profile.id";

    /**
     * getContactId reads PERSON_ID by name from cursors built with these columns.
     */
    private static final String[] PROJECTION = new String[] {
            Columns.ID, Columns.PERSON_ID, Columns.DISPLAY_NAME, Columns.ADDRESS,
            Columns.LAST_CONTACTED
    };

    private RecentContactUtils() {
    }

    /** The banned addresses, the most recently contacted first. */
    public static ContentSource getBannedDataSource() {
        return dataSource(AnalyticsContract.Uris.BANNED_URI);
    }

    /** The recently contacted addresses that are not banned, the most recent first. */
    public static ContentSource getRecentDataSource() {
        return dataSource(AnalyticsContract.Uris.RECENT_URI);
    }

    private static ContentSource dataSource(Uri uri) {
        // No selection is given; the URI alone decides which list is read.
        return new ContentSource(uri, PROJECTION, null, null, Columns.LAST_CONTACTED + " DESC",
                AnalyticsContract.Uris.NOTIFICATION_URI);
    }

    /** The contact the row's address belongs to, 0 when none. */
    public static long getContactId(Context context, Cursor cursor) {
        // Throws IllegalArgumentException when the cursor lacks the PERSON_ID column.
        return cursor.getLong(cursor.getColumnIndexOrThrow(Columns.PERSON_ID));
    }

    /** Moves the address from the recent list to the banned one; returns the rows moved. */
    public static int ban(Context context, long personId, String address) {
        // Sets banned to 1 on matching rows of the recent list; banned is set to 0 through the
        // banned list's URI.
        return setBanned(context, AnalyticsContract.Uris.RECENT_URI, personId, address, 1);
    }

    /** Moves the address from the banned list back to the recent one; returns the rows moved. */
    public static int unban(Context context, long personId, String address) {
        return setBanned(context, AnalyticsContract.Uris.BANNED_URI, personId, address, 0);
    }

    private static int setBanned(Context context, Uri list, long personId, String address,
            int banned) {
        final ContentValues values = new ContentValues(1);
        values.put(Columns.BANNED, banned);
        // The lists merge the rows of every profile that is on, so the address moves in each.
        final UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        int count = 0;
        // Each user profile's serial number is turned into a profile id; disabled profiles are
        // skipped.
        for (UserHandle user : um.getUserProfiles()) {
            final ProfileValue profile = ProfileValue.fromId(um.getSerialNumberForUser(user));
            if (ProfileHelper.isProfileEnabled(context, profile)) {
                count += ProfileHelper.update(context, profile.profileId, list, values,
                        Columns.PERSON_ID + "=? AND " + Columns.ADDRESS + "=?",
                        new String[] {String.valueOf(personId), address});
            }
        }
        return count;
    }

    /** True when the row was read from a work profile. */
    public static boolean isCorpContact(Context context, Cursor cursor) {
        final Bundle request = new Bundle();
        // Long.MIN_VALUE stands for no profile. A cursor that ignores the request answers with an
        // empty bundle, the default of Cursor.respond, so getLong falls back to MIN_VALUE and the
        // result is false.
        request.putLong(EXTRA_PROFILE_ID, Long.MIN_VALUE);
        final long profileId = cursor.respond(request).getLong(EXTRA_PROFILE_ID, Long.MIN_VALUE);
        return profileId != Long.MIN_VALUE
                && ProfileHelper.isWorkProfile(context, ProfileValue.fromId(profileId));
    }
}
