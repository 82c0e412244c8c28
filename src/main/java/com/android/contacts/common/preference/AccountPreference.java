/*
 * Renders one account as a settings row with a visibility checkbox, an optional color swatch, and
 * click targets that open the account's settings or a color picker. getView binds the row and
 * stores the checkbox and row view in fields that the click and dialog callbacks reuse, so those
 * callbacks only work after a row has been bound. Unchecking the box goes through
 * setAccountSyncEnabled, which clears the default account when it matches, stores the checked
 * state in ContactsPreferences, dims the row and sends an intent to UpdateAccountSyncService in
 * the account's profile. While the first-time flag in ContactsPreferences is set, unchecking shows
 * a confirmation dialog first.
 */
package com.android.contacts.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.AccountTypes;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.telemetry.ContactsTelemetry;
import com.android.contacts.editor.DefaultAccountManager;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.R;
import com.garrobex.service.SaveServiceDialogHelper;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.profile.ProfileValue;

/**
 * Displays an account as a preference.
 */
public class AccountPreference extends Preference {

    private final AccountWithDataSet account;
    /**
     * Computed once in the constructor; false for a null account, so such a row never shows the
     * color item.
     */
    private final boolean supportsColor;
    private LayoutInflater inflater;
    private CheckBox checkBox;
    private ContactsPreferences syncPrefs;
    /**
     * The most recently bound row; setAccountSyncEnabled changes its alpha, so it always refers to
     * the view getView last returned.
     */
    private View rowView;
    /**
     * clickListener compares the tapped view against this field and colorItemView by identity to
     * decide which action to run.
     */
    private View colorItemView;
    private View accountItemView;
    /**
     * Kept so that disabling the default account can refresh the fragment's default-account
     * summary.
     */
    private DisplayOptionsPreferenceFragment fragment;

    /**
     * Uses the fragment's activity as context, so the fragment must already be attached when rows
     * are created.
     */
    public AccountPreference(DisplayOptionsPreferenceFragment fragment, AccountWithDataSet account) {
        super(fragment.getActivity());
        this.account = account;
        inflater = LayoutInflater.from(fragment.getActivity());
        supportsColor = account != null && AccountTypes.supportsColor(account.type);
        syncPrefs = new ContactsPreferences(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * Reuses convertView when one is passed and rebinds every field, listener and visibility each
     * time, because a recycled view may still hold another account's state.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_preference, parent, false);
        }
        final TextView text1 = convertView.findViewById(android.R.id.text1);
        final TextView text2 = convertView.findViewById(android.R.id.text2);
        final ImageView icon = convertView.findViewById(android.R.id.icon);
        text1.setText(account.displayName);
        text2.setText(account.getTypeLabel());

        accountItemView = convertView.findViewById(R.id.pref_account_account_item);
        // The account item and the color item share one listener; the view identity in
        // clickListener picks the action.
        accountItemView.setOnClickListener(clickListener);

        colorItemView = convertView.findViewById(R.id.pref_account_color_item);
        colorItemView.setOnClickListener(clickListener);

        icon.setImageDrawable(AccountTypeManager.getInstance(getContext()).getAccountIcon(account));

        // SRC_ATOP keeps each drawable's shape but paints it with the account color, for both the
        // swatch background and the icon.
        if (supportsColor) {
            // A recycled row may come from an account that hid the color item.
            colorItemView.setVisibility(View.VISIBLE);
            ImageView selectedAccountColorPatch =
                    convertView.findViewById(R.id.color_indicator);
            selectedAccountColorPatch.getBackground()
                    .setColorFilter(account.color, PorterDuff.Mode.SRC_ATOP);

            icon.setColorFilter(account.color, PorterDuff.Mode.SRC_ATOP);
        } else {
            // accounts without color support hide the color item
            colorItemView.setVisibility(View.GONE);
        }

        // The checkbox state is read from ContactsPreferences on every bind, not from the view, so
        // it stays correct after recycling.
        final boolean visible = syncPrefs.isAccountChecked(account);
        checkBox = convertView.findViewById(R.id.account_checkbox);
        checkBox.setChecked(visible);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an uncheck while the first-time flag is set asks for confirmation;
                // checking, or unchecking after the flag is cleared, applies at once.
                if(syncPrefs.isDisplayPreferenceFirstTime() && !checkBox.isChecked()) {
                    showDisableSyncDialog();
                } else {
                    setAccountSyncEnabled(checkBox.isChecked());
                }
            }
        });
        rowView = convertView;
        // Hidden accounts are drawn at half opacity, the same rule setAccountSyncEnabled applies
        // when the box changes.
        rowView.setAlpha(visible ? 1.0f : 0.5f);
        return convertView;
    }

    /**
     * The checkbox is already unchecked when this dialog opens, so every path except OK has to
     * restore it.
     */
    private void showDisableSyncDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.accounts_settings_dialog);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag before applying the change means later unchecks skip this
                // dialog.
                syncPrefs.setDisplayPreferenceFirstTime(false);
                setAccountSyncEnabled(false);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkBox.setChecked(true);
            }
        });

        // Back or a tap outside the dialog cancels the same way.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                checkBox.setChecked(true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Disabling the account that is currently the default clears that default and calls
     * updateDefaultAccount(null), so the summary falls back to the stored default or the local
     * account.
     */
    private void setAccountSyncEnabled(boolean enabled) {
        if (!enabled) {
            final DefaultAccountManager defaultAccountManager = DefaultAccountManager.getInstance(getContext());
            final AccountWithDataSet defaultAccount = defaultAccountManager.getDefaultAccount();
            if (defaultAccount != null && this.account.equals(defaultAccount)) {
                defaultAccountManager.clearDefaultAccount();
                fragment.updateDefaultAccount(null);
            }
        }

        // Stored before the service intent is sent, so the row's visibility does not depend on the
        // service succeeding.
        syncPrefs.setAccountChecked(account, enabled);

        rowView.setAlpha(enabled ? 1.0f : 0.5f);

        // update the account's sync setting in the account's own profile
        final Intent accountSyncServiceIntent = new Intent(getContext(), UpdateAccountSyncService.class);
        // These extra keys must match the ones read in UpdateAccountSyncService.handleSyncIntent;
        // a missing profile_id there defaults to 0.
        accountSyncServiceIntent.putExtra("profile_id", account.profileId);
        accountSyncServiceIntent.putExtra("account_name", account.name);
        accountSyncServiceIntent.putExtra("account_type", account.type);
        accountSyncServiceIntent.putExtra("sync_enabled", enabled);

        sendProfileIntent(getContext(), account.profileId, accountSyncServiceIntent);
    }

    /**
     * Turns the raw profile id into a ProfileValue and hands the intent to SaveServiceDialogHelper
     * for that profile.
     */
    public static void sendProfileIntent(Context context, long profileId, Intent intent) {
        SaveServiceDialogHelper.sendIntent(context, ProfileValue.fromId(profileId), intent);
    }

    /**
     * A tap on the color item or one of its direct children opens the color picker in the
     * account's profile and logs an edit. Any other tap opens the system sync settings for
     * accounts without color support, or an ACTION_EDIT settings URI carrying ACCOUNT_ID for
     * unified email and CardDAV accounts; other color-supporting types do nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            Context context = getContext();

            // The getParent check catches taps that land on a child of the color item rather than
            // on the item itself.
            if (target == colorItemView || target.getParent() == colorItemView) {
                Intent intent = new Intent("com.garrobex.email.activity.setup.PICK_ACCOUNT_COLOR");
                intent.putExtra("account_id", account.accountId);
                intent.putExtra("dark_theme_settings", ThemeColors.isDarkTheme(context));
                ProfileHelper.startActivityInProfile(context, ProfileValue.fromId(account.profileId), intent);
                // The telemetry call receives a hash built from name, type and data set rather
                // than those raw values.
                ContactsTelemetry.logAccountEdited(context.getApplicationContext(), ContactsTelemetry.hashAccount(account.name, account.type, account.dataSet));
            } else {
                //if the account or the whole row was clicked
                if (!supportsColor) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS));
                } else {
                    if (AccountTypes.TYPE_UNIFIED_EMAIL.equals(account.type)) {
                        Uri.Builder builder = Uri.parse("content://ui.email.garrobex.com/settings").buildUpon();
                        ProfileHelper.startActivityInProfile(
                                context,
                                ProfileValue.fromId(account.profileId),
                                new Intent(Intent.ACTION_EDIT,
                                        builder.appendQueryParameter("ACCOUNT_ID", String.valueOf(account.accountId)).build()));
                    } else if (AccountTypes.TYPE_CARDDAV.equals(account.type)) {
                        Uri.Builder builder = Uri.parse("content://ui.dav.garrobex.com/settings").buildUpon();
                        ProfileHelper.startActivityInProfile(
                                context,
                                ProfileValue.fromId(account.profileId),
                                new Intent(Intent.ACTION_EDIT,
                                        builder.appendQueryParameter("ACCOUNT_ID", String.valueOf(account.accountId)).build()));
                    }
                }
            }
        }
    };

}
