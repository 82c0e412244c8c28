// TODO merge: issue 6 (delete and join) writes the service; only the intents the main list builds.
package com.android.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ContactSaveService {
    public static final String ACTION_DELETE_CONTACTS = "deleteContacts";
    public static final String ACTION_JOIN_CONTACTS = "joinContacts";

    public static Intent createDeleteContactsIntent(Context context, long[] contactIds) {
        return new Intent(ACTION_DELETE_CONTACTS).setPackage(context.getPackageName())
                .putExtra("contactIds", contactIds);
    }

    public static Intent createJoinContactsIntent(Context context, String selectedKey,
            boolean writable, Class<? extends Activity> callbackActivity, String callbackAction,
            Bundle extras) {
        return new Intent(ACTION_JOIN_CONTACTS).setPackage(context.getPackageName())
                .putExtra("selectedKey", selectedKey)
                .putExtra("callbackIntent", new Intent(context, callbackActivity)
                        .setAction(callbackAction).putExtras(extras));
    }
}
