package com.android.contacts.group;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountType;
import com.garrobex.contacts.R;
import com.garrobex.profile.ContactUriUtils;

import java.util.ArrayList;
import java.util.List;

/**
* A grouping of groups for an account as mapped to an {@link GroupBrowseListAdapter.GroupViewHolder} view.
*/
public class AccountGroups implements Parcelable {

    String accountName;
    String accountType;
    String dataSet;
    List<Group> groups;
    long profileId;
    String title;

    /**
     * Reads the current cursor row. Column 0 goes to the account name, 1 to the account type, 2 to
     * the data set and 8 to the profile id. Local accounts get the local-groups string as title.
     */
    public AccountGroups(Cursor cursor, Context context) {
        accountName = cursor.getString(0);
        accountType = cursor.getString(1);
        dataSet = cursor.getString(2);
        profileId = cursor.getLong(8);
        final AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        final AccountType type = accountTypes.getAccountType(accountType, dataSet);
        title = type.isLocalAccount() ? context.getString(R.string.local_groups) : accountName;
    }

    /**
     * Factory method for creating a unique key to group all groups for an account in a cursor.
     *
     * @param cursor The cursor
     * @return A unique key
     */
    static String getGroupKey(Cursor cursor) {
        // Column 2, the data set, is not part of the key.
        final String accountName = cursor.getString(0);
        final String accountType = cursor.getString(1);
        final long profileId = cursor.getLong(8);
        // Example: account name "a", type "t" and profile 0 give "a_t_0". A null string appears as
        // "null".
        return String.format("%s_%s_%s", accountName, accountType, profileId);
    }

    /**
     * groups stays null until the first group is added.
     */
    void addGroup(Cursor cursor, Context context) {
        if (groups == null) {
            groups = new ArrayList<Group>();
        }

        groups.add(new Group(cursor, context));
    }

    public static final Parcelable.Creator<AccountGroups> CREATOR = new Parcelable.Creator<AccountGroups>() {
        public AccountGroups createFromParcel(Parcel in) {
            return new AccountGroups(in);
        }

        public AccountGroups[] newArray(int size) {
            return new AccountGroups[size];
        }
    };

    /**
     * Reads must follow the exact field order of writeToParcel.
     */
    protected AccountGroups(Parcel in) {
        accountName = in.readString();
        accountType = in.readString();
        dataSet = in.readString();
        profileId = in.readLong();
        title = in.readString();
        groups = in.createTypedArrayList(AccountGroups.Group.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(accountType);
        dest.writeString(dataSet);
        dest.writeLong(profileId);
        dest.writeString(title);
        dest.writeTypedList(groups);
    }

    protected Account getAccount() {
        // Built from accountName and the account type. Returns null when either is missing.
        return accountName == null || accountType == null ? null
                : new Account(accountName, accountType);
    }

    private static Uri groupUri(final String uri) {
        return ContactUriUtils.buildUri(ContactUriUtils.GroupsContract.CONTENT_URI, uri);
    }

    /**
     * A single group of an account.
     */
    static class Group implements Parcelable {
        String mName;
        String sourceId;
        String systemGroupId;
        String notes;
        String resourceName;
        int memberCount;
        Uri uri;

        /**
         * Reads column 4 as the title, with null treated as empty. Column 5 is the member count,
         * cut to int. Column 7 is the id appended to the groups content URI.
         */
        public Group (Cursor cursor, Context context) {
            String title = cursor.getString(4);
            if (title == null) {
                title = "";
            }
            // The leading left-to-right mark keeps the title direction stable.
            mName = "\u200e" + (
                    ("com.google".equals(cursor.getString(1)) && cursor.getLong(13) == 1) ?
                            GroupTitles.getDisplayTitle(context, title) : title);
            sourceId = cursor.getString(9);
            systemGroupId = cursor.getString(10);
            notes = cursor.getString(11);
            resourceName = cursor.getString(12);
            memberCount = (int)cursor.getLong(5);
            uri = groupUri(cursor.getString(7));
        }

        public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
            public Group createFromParcel(Parcel in) {
                return new Group(in);
            }

            public Group[] newArray(int size) {
                return new Group[size];
            }
        };

        /**
         * Reads must follow the exact field order of writeToParcel.
         */
        protected Group(Parcel in) {
            mName = in.readString();
            sourceId = in.readString();
            systemGroupId = in.readString();
            notes = in.readString();
            resourceName = in.readString();
            memberCount = in.readInt();
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeString(sourceId);
            dest.writeString(systemGroupId);
            dest.writeString(notes);
            dest.writeString(resourceName);
            dest.writeInt(memberCount);
            dest.writeParcelable(uri, flags);
        }
    }

    /**
     * groups is null until addGroup has run, so at least one group must have been added.
     */
    Group getGroup(int index) {
        return groups.get(index);
    }
}
