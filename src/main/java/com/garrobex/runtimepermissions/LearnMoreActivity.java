/*
 * Maps Android permission names to three groups, each with a description string, and shows the
 * descriptions of the groups passed in its intent as one block of text. The request screen
 * collects the groups of its missing permissions and starts this screen through createIntent,
 * which puts the list in the intent as a serializable extra. onCreate reads that list back and
 * joins the descriptions with blank lines.
 */
package com.garrobex.runtimepermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garrobex.concierge.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tells the user, for each kind of permission given, what the app does with it.
 */
public class LearnMoreActivity extends Activity {

    /**
     * createIntent and onCreate must both use this key, or the list never arrives.
     */
    private static final String EXTRA_TYPES = "permissionTypes";

    public enum PermissionType {
        CONTACTS(R.string.runtimepermissions_learn_more_contacts,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS),
        STORAGE(R.string.runtimepermissions_learn_more_storage,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
        LOCATION(R.string.runtimepermissions_learn_more_location,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        private final int description;
        private final List<String> permissions;

        PermissionType(int description, String... permissions) {
            this.description = description;
            // Arrays.asList gives a fixed-size list over the varargs array; forPermission only
            // runs contains on it.
            this.permissions = Arrays.asList(permissions);
        }

        /** The type a permission belongs to, null for one the screen cannot explain. */
        public static PermissionType forPermission(String permission) {
            // Returns the first type in declaration order that lists the permission. Each
            // permission appears in only one type, so the order does not change the result; for
            // example, ACCESS_COARSE_LOCATION gives LOCATION.
            for (PermissionType type : values()) {
                if (type.permissions.contains(permission)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The parameter is an ArrayList rather than a List so that the extra goes in as a
     * Serializable.
     */
    public static Intent createIntent(Context context, ArrayList<PermissionType> types) {
        return new Intent(context, LearnMoreActivity.class).putExtra(EXTRA_TYPES, types);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.runtimepermissions_learn_more_activity);
        @SuppressWarnings("unchecked")
        List<PermissionType> types =
                (List<PermissionType>) getIntent().getSerializableExtra(EXTRA_TYPES);
        List<String> text = new ArrayList<>();
        // A missing extra leaves the text empty instead of failing.
        if (types != null) {
            for (PermissionType type : types) {
                text.add(getString(type.description));
            }
        }
        ((TextView) findViewById(R.id.learn_more_text)).setText(TextUtils.join("\n\n", text));
    }
}
