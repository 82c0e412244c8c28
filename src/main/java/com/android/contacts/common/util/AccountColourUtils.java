/*
 * Shows an account's colour on its icon and on a strip view. The tint uses SRC_ATOP, and the strip
 * is shown or hidden but never removed from the layout.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.garrobex.common.ui.theme.ThemeColors;

/**
 * Shows an account's colour: on its icon, and on a colour strip beside its row.
 */
public final class AccountColourUtils {
    private AccountColourUtils() {
    }

    /** The phone's own store takes the theme's icon tint; other accounts their own colour. */
    public static void applyIconColour(Context context, Drawable icon, AccountWithDataSet account) {
        // SRC_ATOP paints only the icon's opaque pixels, so its shape is kept; the phone's own
        // store takes the theme tint rather than its stored colour.
        icon.setColorFilter(AccountFilters.isLocalAccount(account.name, account.type)
                ? ThemeColors.getIconTintColor(context) : account.color, PorterDuff.Mode.SRC_ATOP);
    }

    /** Does nothing before the strip is bound. */
    public static void applyColour(Context context, View strip, AccountWithDataSet account) {
        if (strip != null) {
            strip.setBackgroundColor(account.color);
            // Made visible because clearColour may have hidden it while the view was showing
            // another row.
            strip.setVisibility(View.VISIBLE);
        }
    }

    public static void clearColour(Context context, View strip) {
        if (strip != null) {
            // INVISIBLE keeps the strip's space, so rows with and without colour stay aligned.
            strip.setVisibility(View.INVISIBLE);
        }
    }
}
