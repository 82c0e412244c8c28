/*
 * Adds and strips the profile_id query parameter of contacts URIs, rebuilding the query so that
 * the other parameters survive, and appends row ids to base URIs.
 */
package com.garrobex.profile;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contacts URIs that name the profile they belong to. The profile travels as the "profile_id"
 * query parameter; the provider of a profile is asked without it.
 */
public final class ContactUriUtils {
    public static final String PARAM_PROFILE_ID = "profile_id";

    public static final class GroupsContract {
        public static final Uri CONTENT_URI = ContactsContract.Groups.CONTENT_URI;
    }

    private ContactUriUtils() {
    }

    public static Uri appendProfileId(Uri uri, long profileId) {
        return removeProfileId(uri).buildUpon()
                .appendQueryParameter(PARAM_PROFILE_ID, String.valueOf(profileId)).build();
    }

    /** The URI as the profile's own provider takes it, without the profile parameter. */
    public static Uri normalizeUri(Uri uri) {
        return removeProfileId(uri);
    }

    private static Uri removeProfileId(Uri uri) {
        if (uri.getQueryParameter(PARAM_PROFILE_ID) == null) {
            return uri;
        }
        // clearQuery drops the whole query. Each other name is then appended again with all of its
        // values, so a repeated parameter keeps every value.
        final Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!PARAM_PROFILE_ID.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }

    /** The row under base whose id is the given string. */
    public static Uri buildUri(Uri base, String id) {
        // The id is appended as already encoded, so it must not hold characters that need
        // escaping.
        return base.buildUpon().appendEncodedPath(id).build();
    }
}
