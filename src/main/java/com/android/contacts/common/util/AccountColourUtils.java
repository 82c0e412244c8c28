package com.android.contacts.common.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.garrobex.common.ui.theme.ThemeColors;

/**
 * Paints an account's colour; the phone's own account takes the theme's icon tint.
 */
public final class AccountColourUtils {
    private AccountColourUtils() {
    }

    private static int colourOf(Context context, AccountWithDataSet account) {
        return AccountFilters.isLocalAccount(account.name, account.type)
                ? ThemeColors.getIconTintColor(context) : account.color;
    }

    public static void applyIconColour(Context context, Drawable icon, AccountWithDataSet account) {
        icon.setColorFilter(colourOf(context, account), PorterDuff.Mode.SRC_ATOP);
    }

    public static void applyColour(Context context, View view, AccountWithDataSet account) {
        view.setBackgroundColor(colourOf(context, account));
    }

    public static void clearColour(Context context, View view) {
        view.setBackground(null);
    }
}
