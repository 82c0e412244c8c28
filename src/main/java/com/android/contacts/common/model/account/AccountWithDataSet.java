/*
 * Value object for one contacts account within one profile, carrying its identity (name, type,
 * data set, profile) and display data (account id, display name, colour, type label). equals and
 * hashCode use only the identity fields, so AccountTypeManager's change check and contains lookups
 * ignore display data. writeToParcel and CREATOR pass all fields, the type label included, in one
 * fixed order.
 */
package com.android.contacts.common.model.account;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.contacts.common.AccountIconIds;
import com.android.contacts.common.list.ContactListFilter;
import com.garrobex.contacts.common.R;

/**
 * An account that holds contacts, in one profile. Two instances are equal when name, type, data
 * set and profile match.
 */
public class AccountWithDataSet implements Parcelable {
    public final String name;
    public final String type;
    public final String dataSet;
    /**
     * Neither accountId nor color takes part in equals or hashCode.
     */
    public final long accountId;
    public final long profileId;
    public final String displayName;
    public final int color;
    /** The account type's label, filled in by AccountTypeManager. */
    private CharSequence typeLabel;

    public AccountWithDataSet(String name, String type, String dataSet, long accountId,
            long profileId, String displayName, int color) {
        this.name = name;
        this.type = type;
        this.dataSet = dataSet;
        this.accountId = accountId;
        this.profileId = profileId;
        this.displayName = displayName;
        this.color = color;
    }

    public boolean hasDisplayInfo() {
        // An empty display name or a type label not yet set means there is no display info.
        return !TextUtils.isEmpty(displayName) && typeLabel != null;
    }

    public void setTypeLabel(CharSequence typeLabel) {
        this.typeLabel = typeLabel;
    }

    public CharSequence getTypeLabel() {
        return typeLabel;
    }

    public CharSequence getDisplayLabel(Resources res) {
        // The phone's own account always shows the fixed label, whatever its displayName.
        if (AccountFilters.isLocalAccount(name, type)) {
            return res.getText(R.string.account_phone_label);
        }
        // An empty display name falls back to the account name.
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    /** The MIME type of items that belong to accounts of this type. */
    public String getMimeType() {
        // For example, a type "a.b" gives "vnd.android.cursor.item/vnd.a.b"; a null type gives
        // "…/vnd.null".
        return "vnd.android.cursor.item/vnd." + type;
    }

    public boolean isNullAccount() {
        return name == null && type == null;
    }

    public ContactListFilter toContactListFilter() {
        // Filter type 0 is the one-account filter, as ContactFilterHelper reads it.
        return new ContactListFilter(0, name, type, dataSet, accountId, profileId, displayName,
                AccountIconIds.indexOf(type, name));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountWithDataSet)) {
            return false;
        }
        final AccountWithDataSet other = (AccountWithDataSet) o;
        // Display fields are ignored, so two entries that differ only in label or colour are
        // equal.
        return profileId == other.profileId && TextUtils.equals(name, other.name)
                && TextUtils.equals(type, other.type) && TextUtils.equals(dataSet, other.dataSet);
    }

    @Override
    public int hashCode() {
        int hash = name == null ? 0 : name.hashCode();
        hash = 31 * hash + (type == null ? 0 : type.hashCode());
        hash = 31 * hash + (dataSet == null ? 0 : dataSet.hashCode());
        // Uses the same fields as equals; the cast keeps only the low 32 bits of profileId, which
        // keeps equal objects' hashes equal.
        return 31 * hash + (int) profileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(dataSet);
        dest.writeLong(accountId);
        dest.writeLong(profileId);
        dest.writeString(displayName);
        dest.writeInt(color);
        TextUtils.writeToParcel(typeLabel, dest, flags);
    }

    public static final Creator<AccountWithDataSet> CREATOR = new Creator<AccountWithDataSet>() {
        @Override
        public AccountWithDataSet createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the order writeToParcel
            // used.
            final AccountWithDataSet account = new AccountWithDataSet(in.readString(),
                    in.readString(), in.readString(), in.readLong(), in.readLong(),
                    in.readString(), in.readInt());
            // Read last because it was written last.
            account.typeLabel = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            return account;
        }

        @Override
        public AccountWithDataSet[] newArray(int size) {
            return new AccountWithDataSet[size];
        }
    };
}
