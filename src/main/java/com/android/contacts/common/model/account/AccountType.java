/*
 * Describes one account type: its authenticator's package, label and icon resource ids, and
 * whether its contacts can be written. Labels and icons are loaded on demand from that package
 * through PackageManager. The phone's own type uses this app's label, and anything missing falls
 * back to the raw type string or a generic icon.
 */
package com.android.contacts.common.model.account;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garrobex.contacts.common.R;

/**
 * One kind of account, described by the authenticator that Android registered for it. The label
 * and icon come from the authenticator's package; the phone's own store has its own.
 */
public class AccountType {
    public final String accountType;
    private final String resourcePackageName;
    private final int labelRes;
    private final int iconRes;
    /**
     * Set by AccountTypeManager from whether the type's contacts sync adapter uploads.
     */
    private final boolean contactsWritable;

    public AccountType(String accountType, String resourcePackageName, int labelRes, int iconRes,
            boolean contactsWritable) {
        this.accountType = accountType;
        this.resourcePackageName = resourcePackageName;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.contactsWritable = contactsWritable;
    }

    public boolean isLocalAccount() {
        // Only the type is checked; the null name keeps the no-account case from matching, since
        // the type here is the type's own string.
        return AccountFilters.isLocalAccount(null, accountType);
    }

    /** False when the type's contacts sync adapter does not upload changes. */
    public boolean areContactsWritable() {
        return contactsWritable;
    }

    public CharSequence getDisplayLabel(Context context) {
        if (isLocalAccount()) {
            return context.getText(R.string.account_phone_label);
        }
        // A zero labelRes means there is no label. The fallback is the raw type string, also used
        // when PackageManager returns null.
        CharSequence label = labelRes == 0 ? null
                : context.getPackageManager().getText(resourcePackageName, labelRes, null);
        return label != null ? label : accountType;
    }

    public Drawable getDisplayIcon(Context context) {
        // A zero iconRes, or a null from PackageManager, gives the generic account icon.
        Drawable icon = iconRes == 0 ? null
                : context.getPackageManager().getDrawable(resourcePackageName, iconRes, null);
        return icon != null ? icon : context.getDrawable(R.drawable.ic_account_generic);
    }
}
