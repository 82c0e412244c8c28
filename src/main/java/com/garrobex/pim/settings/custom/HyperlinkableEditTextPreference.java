/*
 * Builds an edit-text preference whose dialog is inflated from the settings hyperlinkable
 * edit-text layout.
 */
package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.util.AttributeSet;

import shared.ui.settings.res.SettingsLayouts;

/**
 * Differs from BBEditTextPreference only in its dialog layout resource.
 */
public class HyperlinkableEditTextPreference extends BBEditTextPreference {
    public HyperlinkableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set after super() so it overrides any layout the superclass constructor may assign.
        setDialogLayoutResource(SettingsLayouts.settings_hyperlinkable_edittext_preference);
    }
}
