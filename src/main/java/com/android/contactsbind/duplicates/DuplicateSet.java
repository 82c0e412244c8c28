/*
 * Joins the contact ids of a selection into one comma-separated key.
 */
package com.android.contactsbind.duplicates;

import android.text.TextUtils;

import com.android.contacts.common.list.SelectedContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts that may be one person. Its key names the contacts that a join takes.
 */
public class DuplicateSet {

    /** The selected contacts' ids, comma separated, as ContactSaveService's join reads them. */
    public static String buildSelectedKey(List<SelectedContact> contacts) {
        // Order and repeats are kept: ids 3, 7 and 3 give "3,7,3".
        List<String> ids = new ArrayList<>();
        for (SelectedContact contact : contacts) {
            ids.add(String.valueOf(contact.contactId));
        }
        return TextUtils.join(",", ids);
    }
}
