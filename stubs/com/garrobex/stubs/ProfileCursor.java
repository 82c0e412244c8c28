// Stand-in for the provider apps' cursors: they tell respond() the profile their rows come from.
package com.garrobex.stubs;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

/** Answers a respond() that asks for the profile id with the profile id of its rows. */
class ProfileCursor extends CursorWrapper {
    private static final String EXTRA_PROFILE_ID = "com.garrobex.extras.profile.id";

    private final long profileId;

    ProfileCursor(Cursor cursor, long profileId) {
        super(cursor);
        this.profileId = profileId;
    }

    @Override
    public Bundle respond(Bundle extras) {
        if (!extras.containsKey(EXTRA_PROFILE_ID)) {
            return super.respond(extras);
        }
        final Bundle reply = new Bundle();
        reply.putLong(EXTRA_PROFILE_ID, profileId);
        return reply;
    }
}
