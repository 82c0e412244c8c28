package com.garrobex.pim.settings.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;

import shared.ui.settings.res.SettingsStrings;

/**
 * Preference to launch a ringtone picker.
 */
public class RingtonePreferenceCompat extends Preference implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /** Request code counter so that each instance uses its own request code */
    protected static int requestCodeCounter = 0;

    /** Request code for this RingtonePreference instance */
    protected int requestCode;

    protected boolean showDefault = true;
    protected boolean showSilent = true;
    /**
     * Defaults kept when the XML declaration leaves an attribute out.
     */
    protected int ringtoneType = RingtoneManager.TYPE_RINGTONE;

    /**
     * Create an instance with the given {@link Context} and {@link AttributeSet}.
     *
     * @param context
     *            The context this object is running in (normally one of the activities).
     * @param attributes
     *            Set of XML attributes from the Preference XML declaration.
     */
    public RingtonePreferenceCompat(Context context, AttributeSet attributes) {
        super(context, attributes);

        if (attributes != null) {
            // The index in this array is the index read below: 0 ringtoneType, 1 showDefault, 2
            // showSilent. Reordering the array means changing those indices.
            TypedArray ta = context.obtainStyledAttributes(attributes, new int[] {
                    android.R.attr.ringtoneType, android.R.attr.showDefault, android.R.attr.showSilent
            });

            if (ta.hasValue(0)) {
                ringtoneType = ta.getInteger(0, ringtoneType);
            }
            if (ta.hasValue(1)) {
                showDefault = ta.getBoolean(1, showDefault);
            }
            if (ta.hasValue(2)) {
                showSilent = ta.getBoolean(2, showSilent);
            }
            // A TypedArray has to be recycled once it has been read.
            ta.recycle();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();

        // Removes the listener registered in onAttached(). The two calls have to stay paired.
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Return the string that is shown when no ringtone is set.
     *
     * @return The string.
     */
    protected String getNoneTitle() {
        return getContext().getString(SettingsStrings.settings_none_text);
    }

    /**
     * Set the summary string to the current ringtone name based on the stored ringtone URI.
     */
    protected void updateSummary() {
        Context context = getContext();
        String ringtoneURI = getSharedPreferences().getString(getKey(), null);
        // A null or empty stored URI skips the lookup, so the summary stays at the None title.
        Ringtone ringtone = !TextUtils.isEmpty(ringtoneURI)
                ? RingtoneManager.getRingtone(context, Uri.parse(ringtoneURI)) : null;
        String ringtoneName = getNoneTitle();

        if (!TextUtils.isEmpty(ringtoneURI) && ringtone != null) {
            ringtoneName = ringtone.getTitle(context);

            // The Ringtone is fetched only to read its title. stop() keeps it from being left
            // playing.
            ringtone.stop();
        }

        setSummary(ringtoneName);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // Every call takes the next counter value. For example, the first instance gets 0 and the
        // second gets 1, so picker results can be told apart by request code.
        requestCode = requestCodeCounter++;

        updateSummary();
    }

    /**
     * Called when the stored ringtone value changes.
     *
     * @param value
     *            The new stored value.
     */
    protected void onRingtoneValueChanged(String value) {
        updateSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals(getKey())) {
            onRingtoneValueChanged(preferences.getString(key, null));
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();

        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onClick() {
        // Precondition: getContext() is a ContextThemeWrapper whose base context is an Activity. Any other
        // context fails at the casts, before the null check.
        Activity activity = (Activity) ((ContextThemeWrapper) getContext()).getBaseContext();

        if (activity == null) {
            Log.e("RingtonePreferenceCompa", "can't start ringtone picker from non-Activity Context");
            return;
        }

        // A null or empty value sends no existing URI, so the picker opens with nothing selected.
        String existingValue = getPersistedString(null);
        Uri existingUri = !TextUtils.isEmpty(existingValue) ? Uri.parse(existingValue) : null;

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault);
        // The default URI is attached only when the picker shows the default entry.
        if (showDefault) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(ringtoneType));
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);

        // The result is delivered to the activity under this instance's requestCode. The activity
        // has to pass it on.
        activity.startActivityForResult(intent, requestCode);
    }
}
