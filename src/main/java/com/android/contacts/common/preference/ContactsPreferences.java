/*
 * Stores contact-app settings in a private SharedPreferences file named after the package, and
 * caches several integer settings in fields where -1 means not yet read. Integer settings use 1
 * for the primary or enabled choice and 2 for the alternative. When a resource flag says a setting
 * is not user changeable, its getter returns the resource default and ignores the stored value.
 * The constructor migrates sort and display order from system settings once. After
 * setChangeListener, each preference change is posted to a Handler, refreshes the cached orders
 * and calls the listener; per-account visibility is kept as one JSON object string keyed by id,
 * type and name.
 */
package com.android.contacts.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;

import com.android.contacts.common.model.account.AccountWithDataSet;
import com.garrobex.common.log.AppLog;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for managing preference storage for the contacts application.
 *
 * This currently wraps SharedPreferences.
 */
public final class ContactsPreferences implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = ContactsPreferences.class.getSimpleName();

    /**
     * Both order keys serve as the system-setting names in migrateFromSettings and as the
     * SharedPreferences keys.
     */
    public static final String DISPLAY_ORDER_KEY = "android.contacts.DISPLAY_ORDER";
    public static final String SORT_ORDER_KEY = "android.contacts.SORT_ORDER";

    // GROUP_DETAIL_STYLE PREFERENCE
    private static final String PREF_GROUP_DETAIL_STYLE = "GROUP_DETAIL_STYLE";

    public static final String PREF_DISPLAY_PREFERENCE_FIRST_TIME = "preferences_contacts_display_preference_first_time";

    /**
     * Stored value of the share set.
     */
    public static final String PREF_SHARE_SET = "pref_share_set";

    /**
     * The attribute variable for storing JSON data for account filter settings.
     */
    private static final String PREF_ACCOUNT_CHECKED = "preferences_contacts_display";

    /**
     * Persistance of copy operation
     */
    private static final String PREF_COPY_ACCOUNT_URI = "copy_account_uri";
    private static final String PREF_COPY_ACCOUNT_START = "copy_account_start";
    private static final String PREF_COPY_EXPECTED_COUNT = "copy_expected_count";

    /**
     * Indicates if the app has been launched already or not
     */
    private static final String PREF_FIRST_LAUNCH = "att_first_launch";

    /**
     * Separator between id, type and name in account keys; getCheckedAccountsMap splits keys on
     * it.
     */
    private static final char KEY_DELIMITER = '_';

    // Wrapped SharedPreferences
    private SharedPreferences prefs;
    /**
     * -1 marks a value not yet read; getSortOrder overwrites it on every call.
     */
    private int sortOrder = -1;
    private int displayOrder = -1;
    private int groupDetailStyle = -1;

    /**
     * Rapid Contact FEATURE PREFERENCE
     */
    private int rapidContactFeature = -1;
    private static final String RAPID_CONTACT_FEATURE_KEY = "RAPID_CONTACT_FEATURE";

    private int darkThemeFeature = -1;
    private static final String DARK_THEME_FEATURE_KEY = "DARK_THEME_FEATURE";

    private final Context mContext;

    private PreferenceChangeListener changeListener = null;

    /**
     * Set of account keys looked up through {@link #isAccountKeyChecked(long, String, String)}.
     * Stored keys missing from this set are dropped by {@link #removeInactiveKeys()}.
     */
    private Set<String> activeKeys = null;

    /**
     * Created on the thread that delivers the first change callback, and used from then on to
     * defer the handling of each change.
     */
    private Handler mHandler;

    // Callback for contact display settings updates.
    public interface PreferenceChangeListener {
        void onPreferencesChanged();
    }

    public ContactsPreferences(Context context) {
        mContext = context;
        // getSharedPreferences and the migration run inside one try, so an exception from either
        // is swallowed and construction still returns.
        try {
            prefs = mContext.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Migrate the order values from Settings if they aren't stored yet.
            migrateFromSettings();
        } catch (Exception e) {
            // Preferences unavailable; defaults are used.
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Has the app ever been launched? Always reports {@code false}.
     */
    public boolean isFirstLaunch() {
        return false;
    }

    public void clearFirstLaunch() {
        // Written with apply, which saves asynchronously; isFirstLaunch does not read this key.
        setBoolean(PREF_FIRST_LAUNCH, false);
    }

    private void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getShareSet() {
        return prefs.getString(PREF_SHARE_SET, null);
    }

    public void setShareSet(String shareSet) {
        prefs.edit().putString(PREF_SHARE_SET, shareSet).apply();
    }

    public void saveCopyAccount(Uri destinationUri, long startMs, int expectedCount) {
        // All three values go through one editor, so they are saved together in a single apply.
        prefs.edit().putLong(PREF_COPY_ACCOUNT_START, startMs)
                .putInt(PREF_COPY_EXPECTED_COUNT, expectedCount)
                .putString(PREF_COPY_ACCOUNT_URI, destinationUri.toString()).apply();
    }

    public void clearCopyAccountUri() {
        prefs.edit().remove(PREF_COPY_ACCOUNT_URI).apply();
    }

    public Uri getCopyAccountUri() {
        String uri = prefs.getString(PREF_COPY_ACCOUNT_URI, null);
        // Null when no copy destination is stored.
        return uri != null ? Uri.parse(uri) : null;
    }

    /**
     * Returns 0 when saveCopyAccount has not stored a start time; getCopyExpectedCount below falls
     * back to 0 the same way.
     */
    public long getCopyAccountStart() {
        return prefs.getLong(PREF_COPY_ACCOUNT_START, 0);
    }

    public int getCopyExpectedCount() {
        return prefs.getInt(PREF_COPY_EXPECTED_COUNT, 0);
    }

    /*
     * Sort setting (1 = primary, 2 = alternative)
     */
    public boolean isSortOrderUserChangeable() {
        return mContext.getResources().getBoolean(
                R.bool.config_sort_order_user_changeable);
    }

    public int getDefaultSortOrder() {
        // Example: config_default_sort_order_primary set to true gives 1, and false gives 2.
        return mContext.getResources().getBoolean(
                R.bool.config_default_sort_order_primary) ? 1
                : 2;
    }

    public int getSortOrder() {
        if (!isSortOrderUserChangeable()) {
            return getDefaultSortOrder();
        }

        // Read from storage on every call, with the resource default when the key is unset; the
        // field only mirrors the last value read.
        sortOrder = prefs.getInt(SORT_ORDER_KEY, getDefaultSortOrder());
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SORT_ORDER_KEY, sortOrder);
        // commit writes synchronously; while a listener is registered, the change also reaches
        // onSharedPreferenceChanged, which re-reads the value.
        editor.commit();
    }

    /*
     * Display setting (given name first v.s. family name first; 1 = primary, 2 = alternative)
     */
    public boolean isDisplayOrderUserChangeable() {
        return mContext.getResources().getBoolean(
                R.bool.config_display_order_user_changeable);
    }

    public int getDefaultDisplayOrder() {
        return mContext.getResources().getBoolean(
                R.bool.config_default_display_order_primary) ? 1
                : 2;
    }

    /**
     * Unlike getSortOrder, the stored value is read only while the cache is -1. setDisplayOrder,
     * setChangeListener and a change of the stored value are what update or reset it.
     */
    public int getDisplayOrder() {
        if (!isDisplayOrderUserChangeable()) {
            return getDefaultDisplayOrder();
        }

        if (displayOrder == -1) {
            displayOrder = prefs.getInt(DISPLAY_ORDER_KEY,
                    getDefaultDisplayOrder());
        }
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DISPLAY_ORDER_KEY, displayOrder);
        editor.commit();
    }

    public int getDefaultGroupDetailStyle() {
        return mContext.getResources().getBoolean(
                R.bool.config_default_group_detail_style_primary) ? 1
                : 2;
    }

    public boolean isGroupDetailStyleUserChangeable() {
        return mContext.getResources().getBoolean(
                R.bool.config_group_detail_style_user_changeable);
    }

    public int getGroupDetailStyle() {
        if (!isGroupDetailStyleUserChangeable()) {
            return getDefaultGroupDetailStyle();
        }

        // Cached like display order; only setGroupDetailStyle updates this cache, since change
        // callbacks reset display and sort order only.
        if (groupDetailStyle == -1) {
            groupDetailStyle = prefs.getInt(PREF_GROUP_DETAIL_STYLE,
                    getDefaultGroupDetailStyle());
        }
        return groupDetailStyle;
    }

    public void setGroupDetailStyle(int groupDetailStyle) {
        this.groupDetailStyle = groupDetailStyle;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_GROUP_DETAIL_STYLE, groupDetailStyle);
        editor.commit();
    }

    /*
     * Rapid Contact Setting (1 = on, 2 = off)
     */
    public boolean isRapidContactUserChangeable() {
        return mContext.getResources().getBoolean(
                R.bool.config_rapid_contact_feature_user_changeable);
    }

    public int getDefaultRapidContactFeature() {
        return mContext.getResources().getBoolean(
                R.bool.config_rapid_contact_feature_primary) ? 1
                : 2;
    }

    public boolean isRapidContactEnabled() {
        if (!isRapidContactUserChangeable()) {
            // Without user control, the feature is on only when the resource default is 1.
            return (1 == getDefaultRapidContactFeature());
        }

        // Read once and cached; setRapidContactEnabled keeps the cache and the stored value in
        // step.
        if (rapidContactFeature == -1) {
            rapidContactFeature = prefs.getInt(RAPID_CONTACT_FEATURE_KEY,
                    getDefaultRapidContactFeature());
        }

        return (1 == rapidContactFeature);
    }

    public void setRapidContactEnabled(boolean enabled) {
        rapidContactFeature = enabled ? 1 : 2;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(RAPID_CONTACT_FEATURE_KEY, rapidContactFeature);
        editor.commit();
    }
    /*
     * Dark theme (1 = dark, 2 = light)
     */

    public int getDarkThemeDefault() {
        // Fixed at 2, so the fallback theme when nothing is stored is the light value.
        return 2;
    }

    private int getDarkThemeSetting() {

        // The theme is stored as a ThemeColors string value, not as 1 or 2.
        String defSetting = getDarkThemeDefault() == 1 ? ThemeColors.getDarkThemeValue(mContext) : ThemeColors.getLightThemeValue(mContext);
        String theme = prefs.getString(DARK_THEME_FEATURE_KEY, defSetting);
        // Only the exact dark value maps to 1; any other stored string counts as light (2).
        return (theme.equals(ThemeColors.getDarkThemeValue(mContext))) ? 1 : 2;
    }

    private void saveDarkTheme(int setting) {
        String theme = (setting == 1) ? ThemeColors.getDarkThemeValue(mContext) : ThemeColors.getLightThemeValue(mContext);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DARK_THEME_FEATURE_KEY, theme);
        editor.commit();
    }

    public boolean isDarkThemeEnabled() {
        if(darkThemeFeature == -1) {
            // Read once; after this, only setDarkThemeEnabled changes the cached value, because
            // change callbacks do not reset it.
            darkThemeFeature = getDarkThemeSetting();
        }

        return 1 == darkThemeFeature;
    }

    public void setDarkThemeEnabled(boolean enabled) {
        darkThemeFeature = enabled ? 1 : 2;
        saveDarkTheme(darkThemeFeature);
    }

    public void setChangeListener(PreferenceChangeListener listener) {
        // A previous listener is cleared first, which also unregisters this object before it
        // registers again.
        if (changeListener != null) {
            clearChangeListener();
        }
        changeListener = listener;
        displayOrder = -1; // Invalidate the order values
        sortOrder = -1;
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void clearChangeListener() {
        if (changeListener != null) {
            changeListener = null;
        }
        // Unregisters even when no listener was set.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
            final String key) {
        // Handling is posted rather than run inline, so the re-read and the listener call happen
        // after this callback returns.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DISPLAY_ORDER_KEY.equals(key)) {
                    // Resetting to -1 first makes getDisplayOrder read storage instead of
                    // returning the cached value.
                    displayOrder = -1;
                    displayOrder = getDisplayOrder();
                } else if (SORT_ORDER_KEY.equals(key)) {
                    // getSortOrder reads storage on every call, so no reset is needed.
                    sortOrder = getSortOrder();
                }

                // Called for any changed key, including the account-visibility and theme keys, not
                // only the two order keys.
                if (changeListener != null) {
                    changeListener.onPreferencesChanged();
                }
            }
        });
    }

    /**
     * Migrate the display order and sort order preferences out of the old
     * Settings preferences and into SharedPreferences.
     */
    private void migrateFromSettings() {
        // Runs only when the key is absent; the setter writes it, so later constructions skip the
        // migration.
        if (!prefs.contains(SORT_ORDER_KEY)) {
            int sortOrder = getDefaultSortOrder();
            try {
                // Settings.System.getInt throws SettingNotFoundException when the setting is
                // missing, which leaves the resource default in place.
                sortOrder = Settings.System.getInt(
                        mContext
                                .getContentResolver(),
                        SORT_ORDER_KEY);
            } catch (Settings.SettingNotFoundException e) {
                // Do nothing if setting doesn't exist.
            }
            setSortOrder(sortOrder);
        }

        if (!prefs.contains(DISPLAY_ORDER_KEY)) {
            int displayOrder = getDefaultDisplayOrder();
            try {
                displayOrder = Settings.System.getInt(
                        mContext
                                .getContentResolver(),
                        DISPLAY_ORDER_KEY);
            } catch (Settings.SettingNotFoundException e) {
                // Do nothing if setting doesn't exist.
            }
            setDisplayOrder(displayOrder);
        }
    }

    /**
     * Returns the stored first-time flag of the display preference; {@code true} if not stored.
     */
    public boolean isDisplayPreferenceFirstTime() {
        return prefs.getBoolean(PREF_DISPLAY_PREFERENCE_FIRST_TIME, true);
    }

    public void setDisplayPreferenceFirstTime(boolean firstTime) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_DISPLAY_PREFERENCE_FIRST_TIME, firstTime);
        editor.commit();
    }

    public boolean isAccountChecked(
            final AccountWithDataSet account) {
        return isAccountKeyChecked(
                account.accountId, account.type, account.name);
    }

    /**
     * Adds a key to the activeKeys set. Creating it if necessary
     */
    private void addActiveKey(String key) {
        if (activeKeys == null) {
            activeKeys = new HashSet<String>();
        }
        activeKeys.add(key);
    }

    /**
     * Checks if the given key within the activeKeys set
     */
    private boolean isActiveKey(String key) {
        // A null set means no key has been looked up yet, so no key is active.
        return (activeKeys == null) ? false : activeKeys.contains(key);
    }

    /**
     * Removes any stored keys that are not in the active key set.
     */
    public void removeInactiveKeys() {
        // With no stored JSON there is nothing to prune.
        final JSONObject json = loadAccountJson();
        if (json != null) {
            // Keys are collected first and removed afterwards, so the key iterator is not changed
            // while it is in use.
            List<String> keysToRemove = new ArrayList<String>(json.length());
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();

                // If no key has been looked up since this object was created, every stored key is
                // removed.
                if (!isActiveKey(key)) {
                    keysToRemove.add(key);
                }
            }

            if (!keysToRemove.isEmpty()) {
                for (String key : keysToRemove) {
                    AppLog.d(TAG, "Removing inactive key: " + key);
                    json.remove(key);
                }
                // Saved only when at least one key was removed.
                saveAccountJson(json);
            }
        }
    }

    /**
     * Reports whether the account represented by acId/acType/acName is
     *         checked (visible) in the contact display area.
     */
    public boolean isAccountKeyChecked(long acId, String acType, String acName) {
        // Defaults to visible; when no JSON is stored at all, the method returns true without
        // recording the key or storing anything.
        boolean checked = true;
        JSONObject json = loadAccountJson();
        if (json != null) {
            // If there is no preference stored, then default to visible.
            final String key = buildAccountKey(acId, acType, acName);
            // Recorded before the lookup, so removeInactiveKeys keeps this key whether or not it
            // was already stored.
            addActiveKey(key);

            try {
                // getBoolean throws JSONException when the key is missing, and the handler then
                // stores the key as true.
                checked = json.getBoolean(key);
            } catch (JSONException e) {
                // No coresponding key was found, assume that they want it
                // checked and create the key so it shows up in the UI
                try {
                    json.put(key, true);
                    saveAccountJson(json);
                } catch (JSONException ex) {
                    // Couldn't add the key, ignore this error since all that
                    // will happen is the account will be checked when we didn't
                    // intend it to be, no harm no foul
                }
            }
        }
        return checked;
    }

    private JSONObject loadAccountJson() {
        // Stays null when nothing is stored or the stored string is not valid JSON; a parse
        // failure is logged.
        JSONObject json = null;

        try {
            final String data = prefs.getString(PREF_ACCOUNT_CHECKED,
                    null);
            if (data != null) {
                json = new JSONObject(data);
            }
        } catch (Exception e) {
            AppLog.error(TAG, e, "Failed to set account checked preference: ");
        }
        return json;
    }

    private String getAccountKey(AccountWithDataSet account) {
        return buildAccountKey(account.accountId,
                account.type, account.name);
    }

    /**
     * Example: id 7, type "local", name "phone" gives "7_local_phone". getCheckedAccountsMap splits
     * it into at most three parts, so a name that itself contains '_' is kept whole.
     */
    private String buildAccountKey(long acId, String acType, String acName) {
        return String.format("%s%s%s%s%s", acId, KEY_DELIMITER, acType,
                KEY_DELIMITER, acName);
    }

    public void setAccountChecked(AccountWithDataSet account, boolean checked) {
        try {
            JSONObject json = loadAccountJson();
            if (json == null) {
                // Starts a new object when none is stored; this write does not add the key to
                // activeKeys.
                json = new JSONObject();
            }
            json.put(getAccountKey(account), checked);
            saveAccountJson(json);
        } catch (JSONException e) {
            AppLog.error(TAG, e, "Failed to set account checked preference: ");
        }
    }

    private void saveAccountJson(JSONObject json) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_ACCOUNT_CHECKED, json.toString());
        // The whole object is rewritten as one string under a single key, and commit saves it
        // synchronously.
        editor.commit();
    }

    /**
     * Returns only ids that have at least one hidden (false) entry, each mapped to the visible
     * type and name pairs stored under the same id, or to null when there are none. Example: 7_a_x
     * true, 7_b_y false and 9_c_z false give {7: [(a, x)], 9: null}.
     */
    public Map<Long, List<Pair<String, String>>> getCheckedAccountsMap() {
        final JSONObject json = loadAccountJson();
        Map<Long, List<Pair<String, String>>> accountTypeToVisible = new HashMap<Long, List<Pair<String, String>>>();
        List<Long> hiddenAccounts = new ArrayList<Long>(2);
        if (json != null) {
            for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
                final String key = iterator.next();
                final String[] split = key.split(String.valueOf(KEY_DELIMITER), 3);
                try
                {
                    // A non-numeric id is skipped by the catch; a key with fewer than three parts
                    // is skipped only when its value is true, since only that branch reads
                    // split[1] and split[2].
                    Long acId = Long.valueOf(split[0]);
                    // optBoolean falls back to true for a value that cannot be read as a boolean,
                    // so that entry is listed as visible.
                    if (json.optBoolean(key, true)) {
                        List<Pair<String, String>> accountToVisible = accountTypeToVisible.get(acId);
                        if (accountToVisible == null) {
                            accountToVisible = new ArrayList<Pair<String, String>>();
                            accountTypeToVisible.put(acId, accountToVisible);
                        }
                        accountToVisible.add(new Pair<String, String>(split[1], split[2]));
                    } else {
                        hiddenAccounts.add(acId);
                    }
                }
                catch (Exception e) {
                    // Failed to parse key, ignore
                }
            }
        }
        // Keys come only from hidden ids; an id hidden by several entries appears once, because
        // put replaces the earlier value.
        Map<Long, List<Pair<String, String>>> retVal = new HashMap<Long, List<Pair<String, String>>>(hiddenAccounts.size());
        for (Long acId : hiddenAccounts) {
            retVal.put(acId, accountTypeToVisible.get(acId));
        }
        return retVal;
    }
}
