/*
 * Preference row that shows the default contacts account as a label, an icon and a coloured strip.
 * Each bind asks the default-account manager for the account and falls back to the local account
 * when none is stored or the stored account is no longer among those returned by
 * getAccounts(true). The strip view found during binding is kept in a field so that the two public
 * strip methods can recolour or clear it later.
 */
package com.android.contacts.common.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.util.AccountColourUtils;
import com.android.contacts.editor.DefaultAccountManager;
import com.garrobex.contacts.R;

public class DefaultAccountPreference extends Preference {
    /**
     * Assigned on each bind and null before the first one; the two strip methods pass it on as it
     * stands.
     */
    private View colourStrip;

    public DefaultAccountPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.account_preference);
    }

    /**
     * Linear scan using equals that returns true on the first match and false when the list is
     * empty.
     */
    private boolean hasAccount(AccountWithDataSet account) {
        for (AccountWithDataSet accountWithDataSet : AccountTypeManager.getInstance(getContext()).getAccounts(true)) {
            if (account.equals(accountWithDataSet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.colourStrip = holder.findViewById(R.id.account_colour_strip);
        ImageView imageView = (ImageView) holder.findViewById(R.id.account_icon);
        TextView textView = (TextView) holder.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) holder.findViewById(android.R.id.text2);
        textView.setText(R.string.preferences_default_account);
        AccountWithDataSet defaultAccount = DefaultAccountManager.getInstance(getContext()).getDefaultAccount();
        AccountTypeManager accountTypeManager = AccountTypeManager.getInstance(getContext());
        // If the local-account lookup also returns null, the icon and the summary are left as the
        // layout provides them.
        if (defaultAccount == null || !hasAccount(defaultAccount)) {
            defaultAccount = accountTypeManager.findAccount(AccountFilters.LOCAL_ACCOUNT_NAME, AccountFilters.LOCAL_ACCOUNT_TYPE);
        }
        if (defaultAccount != null) {
            Drawable accountIcon = accountTypeManager.getAccountIcon(defaultAccount);
            if (accountIcon != null) {
                if (accountIcon instanceof BitmapDrawable) {
                    // Bitmap icons are rescaled to a filtered square of account_icon_size pixels;
                    // getDimension returns a float that the cast truncates, so 40.7 becomes 40.
                    // Other drawable types keep their own size.
                    int dimension = (int) getContext().getResources().getDimension(R.dimen.account_icon_size);
                    accountIcon = new BitmapDrawable(getContext().getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) accountIcon).getBitmap(), dimension, dimension, true));
                }
                imageView.setImageDrawable(accountIcon);
                // The colour is applied to the same drawable object that was just set on the image
                // view.
                AccountColourUtils.applyIconColour(getContext(), accountIcon, defaultAccount);
            }
            // An account whose isNullAccount check is true gets a cleared strip instead of an
            // account colour.
            if (!defaultAccount.isNullAccount()) {
                setColourStrip(defaultAccount);
            } else {
                refreshColourStrip();
            }
            textView2.setText(defaultAccount.getDisplayLabel(getContext().getResources()));
        }
    }

    public void setColourStrip(AccountWithDataSet accountWithDataSet) {
        AccountColourUtils.applyColour(getContext(), this.colourStrip, accountWithDataSet);
    }

    public void refreshColourStrip() {
        AccountColourUtils.clearColour(getContext(), this.colourStrip);
    }
}
