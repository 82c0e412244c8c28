/*
 * Maps a profile id to Android's UserHandle through UserManager serial numbers and routes each
 * call to that user. The current user's URIs and activities are used as they are. Another user's
 * URIs get that user's id through ContentProvider.maybeAddUserId, and its activities start through
 * startActivityAsUser. Every call resolves the id afresh, so an unknown profile makes a call log a
 * warning and do nothing, return 0, or be skipped. Observers are broadcast receivers on the
 * application, kept in a static map by tag until removeObserver unregisters them.
 */
package com.garrobex.profile;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.garrobex.common.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reaches the profiles of the device user that Android reports: the current (personal) profile
 * directly, and a second one, such as a work profile, through its user id. A profile id is
 * Android's serial number for that user.
 */
public final class ProfileHelper {
    private static final String TAG = "ProfileHelper";

    /**
     * Change codes passed to ProfileCommunicationListener, one for each managed-profile broadcast.
     */
    public static final int CHANGE_PROFILE_ADDED = 1;
    public static final int CHANGE_PROFILE_REMOVED = 2;
    public static final int CHANGE_PROFILE_AVAILABLE = 3;
    public static final int CHANGE_PROFILE_UNAVAILABLE = 4;

    /**
     * Holds one receiver per tag; an entry, and the listener it holds, lives as long as the
     * process unless it is removed.
     */
    private static final Map<String, BroadcastReceiver> sObservers = new HashMap<>();

    private ProfileHelper() {
    }

    private static UserManager userManager(Context context) {
        return (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /** The user of a profile id, or null when Android holds no such profile. */
    private static UserHandle userOf(Context context, long profileId) {
        // Returns null for a serial number Android does not know; every caller checks for this.
        return userManager(context).getUserForSerialNumber(profileId);
    }

    /** The URI that reaches the provider of the given user. */
    private static Uri uriFor(UserHandle user, Uri uri) {
        // For the current user the URI is left unchanged; for any other user, that user's id is
        // added so the resolver reaches that user's provider.
        return Process.myUserHandle().equals(user) ? uri
                : ContentProvider.maybeAddUserId(uri, user.getIdentifier());
    }

    public static ProfileValue getCurrentProfile(Context context) {
        // The current profile's id is the serial number of the process's own user.
        return ProfileValue.fromId(userManager(context).getSerialNumberForUser(Process.myUserHandle()));
    }

    /** The current profile always is; another one while it runs and is not paused. */
    public static boolean isProfileEnabled(Context context, ProfileValue profile) {
        final UserHandle user = userOf(context, profile.profileId);
        if (user == null) {
            return false;
        }
        final UserManager um = userManager(context);
        // The current user is enabled without further checks. Any other user must be running and
        // out of quiet mode, the paused state of a work profile.
        return Process.myUserHandle().equals(user)
                || (um.isUserRunning(user) && !um.isQuietModeEnabled(user));
    }

    public static boolean isWorkProfile(Context context, ProfileValue profile) {
        final UserHandle user = userOf(context, profile.profileId);
        // isManagedProfile takes the integer user id, not the serial number.
        return user != null && userManager(context).isManagedProfile(user.getIdentifier());
    }

    public static void startActivityInProfile(Context context, ProfileValue profile, Intent intent) {
        final UserHandle user = userOf(context, profile.profileId);
        if (user == null) {
            AppLog.warn(TAG, "No profile %d to start %s in", profile.profileId, intent);
        } else if (Process.myUserHandle().equals(user)) {
            context.startActivity(intent);
        } else {
            context.startActivityAsUser(intent, user);
        }
    }

    /**
     * Runs the query in every profile Android reports, the current one first. Profiles that are
     * off or answer nothing are left out.
     */
    public static Cursor[] queryProfiles(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        final UserManager um = userManager(context);
        // Copies the list so it can be reordered. Removing the current user and inserting it again
        // puts it first whatever order was reported, and adds it if it was missing.
        final List<UserHandle> users = new ArrayList<>(um.getUserProfiles());
        users.remove(Process.myUserHandle());
        users.add(0, Process.myUserHandle());
        final List<Cursor> cursors = new ArrayList<>(users.size());
        for (UserHandle user : users) {
            // Each user is turned into its serial number and back inside isProfileEnabled, so a
            // profile removed in the meantime is skipped too.
            if (!isProfileEnabled(context, ProfileValue.fromId(um.getSerialNumberForUser(user)))) {
                continue;
            }
            final Cursor cursor = context.getContentResolver().query(uriFor(user, uri), projection,
                    selection, selectionArgs, sortOrder);
            // A null cursor is dropped, so the array can be shorter than the profile list, or
            // empty. The caller receives the cursors and is responsible for closing them.
            if (cursor != null) {
                cursors.add(cursor);
            }
        }
        return cursors.toArray(new Cursor[0]);
    }

    /** Deletes in the given profile; nothing is deleted when Android holds no such profile. */
    public static int delete(Context context, long profileId, Uri uri, String where,
            String[] selectionArgs) {
        final UserHandle user = userOf(context, profileId);
        if (user == null) {
            AppLog.warn(TAG, "No profile %d to delete %s in", profileId, uri);
            return 0;
        }
        return context.getContentResolver().delete(uriFor(user, uri), where, selectionArgs);
    }

    /** Updates in the given profile; nothing is updated when Android holds no such profile. */
    public static int update(Context context, long profileId, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        final UserHandle user = userOf(context, profileId);
        if (user == null) {
            AppLog.warn(TAG, "No profile %d to update %s in", profileId, uri);
            return 0;
        }
        return context.getContentResolver().update(uriFor(user, uri), values, where, selectionArgs);
    }

    /**
     * Tells the listener, under the tag, when a profile beside the current one changes. The
     * handler runs the calls; null means the main thread.
     */
    public static void addObserver(String tag, final ProfileCommunicationListener listener,
            Handler handler) {
        // Unregisters any receiver already under the tag, so adding twice leaves one registration
        // and only the newest listener is told.
        removeObserver(tag);
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int change;
                switch (intent.getAction()) {
                    case Intent.ACTION_MANAGED_PROFILE_ADDED:
                        change = CHANGE_PROFILE_ADDED;
                        break;
                    case Intent.ACTION_MANAGED_PROFILE_REMOVED:
                        change = CHANGE_PROFILE_REMOVED;
                        break;
                    case Intent.ACTION_MANAGED_PROFILE_AVAILABLE:
                        change = CHANGE_PROFILE_AVAILABLE;
                        break;
                    default:
                        // Only four actions pass the filter, so the default case is the
                        // unavailable broadcast.
                        change = CHANGE_PROFILE_UNAVAILABLE;
                        break;
                }
                // EXTRA_USER carries the UserHandle of the profile that changed.
                listener.onCommunicationChange(change, intent.getParcelableExtra(Intent.EXTRA_USER));
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
        // Registered on the application context, not the caller's, so the receiver lasts until
        // removeObserver; a null handler runs onReceive on the main thread.
        ActivityThread.currentApplication().registerReceiver(receiver, filter, null, handler);
        sObservers.put(tag, receiver);
    }

    public static void removeObserver(String tag) {
        // An unknown tag does nothing.
        final BroadcastReceiver receiver = sObservers.remove(tag);
        if (receiver != null) {
            ActivityThread.currentApplication().unregisterReceiver(receiver);
        }
    }
}
