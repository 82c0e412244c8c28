/*
 * A switch whose value lives in ContactsPreferences instead of the preference's own storage.
 * prepare reads the stored value at construction, shouldPersist returns false, and persistBoolean
 * writes into ContactsPreferences.
 */
package com.android.contacts.common.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.garrobex.contacts.R;

public class RapidContactsPreference extends SwitchPreference {

    private Context mContext;

    private ContactsPreferences rapidContactsPrefs;

    public RapidContactsPreference(Context context) {
        super(context);
        prepare();
    }

    public RapidContactsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    private void prepare() {
        mContext = getContext();
        rapidContactsPrefs = new ContactsPreferences(mContext);
        setChecked(rapidContactsPrefs.isRapidContactEnabled());
    }

    @Override
    protected boolean shouldPersist() {
        // The value is kept in ContactsPreferences instead
        return false;
    }

    /**
     * Read from ContactsPreferences on every call, so the summary follows the stored value rather
     * than the switch's checked state.
     */
    @Override
    public CharSequence getSummary() {
        return rapidContactsPrefs.isRapidContactEnabled()
                ? mContext.getString(R.string.rapid_contact_preference_summary_enabled)
                : mContext.getString(R.string.rapid_contact_preference_summary_disabled);
    }

    @Override
    protected boolean persistBoolean(boolean value) {

        // Writes and calls notifyChanged only when the value differs from the stored one, which
        // also refreshes the summary; it returns true either way.
        if (value != rapidContactsPrefs.isRapidContactEnabled()) {
            rapidContactsPrefs.setRapidContactEnabled(value);
            notifyChanged();
        }

        return true;
    }
}
