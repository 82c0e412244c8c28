// TODO merge: issue 6 (delete and join) writes the join key; only what the main list compiles against.
package com.android.contactsbind.duplicates;

import android.text.TextUtils;

import com.android.contacts.common.list.SelectedContact;

import java.util.ArrayList;
import java.util.List;

public class DuplicateSet {

    /** The selected contacts' ids, comma separated. */
    public static String buildSelectedKey(List<SelectedContact> contacts) {
        List<String> ids = new ArrayList<>();
        for (SelectedContact contact : contacts) {
            ids.add(String.valueOf(contact.contactId));
        }
        return TextUtils.join(",", ids);
    }
}
