package com.android.contacts.common;

import android.accounts.Account;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;

import com.garrobex.contacts.common.R;

import java.util.Locale;

import app.subscription.DefaultTelephony;

/**
 * Account icons and the extra list columns they need: one avatar per SIM slot, shown on phones
 * with more than one slot, plus the phonetic name columns for languages that use them.
 */
public final class AccountIconIds {
    private static final String SIM_ACCOUNT_TYPE = "com.android.sim";

    /** Avatar of the SIM account in slot i (i from 0). */
    public static final int[] ICON_IDS = {
            R.drawable.ic_sim_slot1_avatar, R.drawable.ic_sim_slot2_avatar
    };

    private AccountIconIds() {
    }

    /**
     * The slot of a SIM account named after its slot number ("SIM1" is slot 0), or -1.
     */
    public static int indexOf(String accountType, String accountName) {
        if (!SIM_ACCOUNT_TYPE.equals(accountType) || accountName == null) {
            return -1;
        }
        int start = accountName.length();
        while (start > 0 && Character.isDigit(accountName.charAt(start - 1))) {
            start--;
        }
        if (start == accountName.length() || accountName.length() - start > 3) {
            return -1;
        }
        final int slot = Integer.parseInt(accountName.substring(start)) - 1;
        return slot >= 0 && slot < ICON_IDS.length ? slot : -1;
    }

    /** Lists carry each row's account type and name only where SIM avatars can differ. */
    public static boolean hasAccountColumns() {
        return DefaultTelephony.isMultiSimEnabled();
    }

    /** A copy of the projection with account type and name inserted at index {@code at}. */
    public static String[] insertAccountColumns(String[] projection, int at) {
        final String[] result = new String[projection.length + 2];
        System.arraycopy(projection, 0, result, 0, at);
        result[at] = RawContacts.ACCOUNT_TYPE;
        result[at + 1] = RawContacts.ACCOUNT_NAME;
        System.arraycopy(projection, at, result, at + 2, projection.length - at);
        return result;
    }

    /** The row's account, or null when the columns are absent or empty. */
    public static Account getAccount(Cursor cursor, int nameColumn, int typeColumn) {
        if (nameColumn < 0 || typeColumn < 0) {
            return null;
        }
        final String name = cursor.getString(nameColumn);
        final String type = cursor.getString(typeColumn);
        return name == null || type == null ? null : new Account(name, type);
    }

    /** Android's add-account screen, offering only accounts that sync contacts. */
    public static Intent getAddAccountIntent(int flags) {
        final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.addFlags(flags);
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] {ContactsContract.AUTHORITY});
        return intent;
    }

    /** Names are read phonetically in Japanese, Chinese and Korean. */
    public static boolean isPhoneticNameSupported() {
        final String language = Locale.getDefault().getLanguage();
        return "ja".equals(language) || "zh".equals(language) || "ko".equals(language);
    }

    /** A copy of the projection with the phonetic given and family names appended. */
    public static String[] addPhoneticColumns(String[] projection) {
        final String[] result = new String[projection.length + 2];
        System.arraycopy(projection, 0, result, 0, projection.length);
        result[projection.length] = StructuredName.PHONETIC_GIVEN_NAME;
        result[projection.length + 1] = StructuredName.PHONETIC_FAMILY_NAME;
        return result;
    }
}
