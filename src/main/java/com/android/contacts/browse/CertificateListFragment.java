/*
 * Shows the certificates for one email in a list, using CertificateAdapter and a CursorLoader with
 * id 0, and handles the actions the adapter forwards. A row tap resolves a view intent for the
 * certificate and starts it in the row's profile. The options button opens a popup that offers set
 * or unset default and, for file-origin certificates, delete. Default changes are written directly
 * through ProfileHelper.update, while a delete first passes through a confirmation DialogFragment.
 * The email and label color arrive as fragment arguments from newInstance and are read in onCreate
 * before the loader starts.
 */
package com.android.contacts.browse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.garrobex.common.log.AppLog;
import com.garrobex.contacts.R;
import com.garrobex.profile.ContactUriUtils;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.CertificateContract;

import java.util.List;

/**
 * Fragment to display all certificates
 */
public class CertificateListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The email the loader filters on; when it is null, onCreateLoader returns no loader.
     */
    private String email;
    /**
     * Package-private so the adapter can read it when it inflates rows.
     */
    int color;
    private CursorAdapter adapter;
    /**
     * The one popup currently shown, kept so that a new popup or detaching the fragment can
     * dismiss it.
     */
    private PopupMenu optionsMenu;

    public static CertificateListFragment newInstance(String email, int color) {
        CertificateListFragment f = new CertificateListFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putInt("color", color);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString("email");
            color = args.getInt("color");
        }
        // The adapter starts with no cursor; rows appear once onLoadFinished passes one in.
        adapter = new CertificateAdapter(this, null);
        setListAdapter(adapter);
        // Id 0 is the only id onCreateLoader builds a loader for.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDetach() {
        if (optionsMenu != null) {
            optionsMenu.dismiss();
            optionsMenu = null;
        }
        super.onDetach();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // Any other id, or a missing email, yields null.
        if ((id == 0) && (email != null)) {
            Uri profileUri = ContactUriUtils.normalizeUri(CertificateContract.Certificates.CONTENT_URI);
            String[] projection = new String[] {
                    "_id",
                    "description",
                    "issued_date",
                    "expiry_date",
                    "default2",
                    "origin"
            };
            // The email is bound to the ? in the selection rather than written into the SQL text.
            String[] selectionArgs = {email};
            final String selection = "email=?";
            final String orderBy = "_id";
            cursorLoader = new CursorLoader(getActivity(),
                    profileUri, projection, selection, selectionArgs, orderBy);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showCursor(loader, cursor);
    }

    /**
     * Hands the loaded cursor to the list adapter.
     */
    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        cursor.moveToPosition(0);
        cursor.moveToPosition(-1);
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    private void showDeleteDialog(String certId, long profileId) {
        AppLog.debug(AppLog.TAG, "showDeleteDialog()");
        DialogFragment newFragment = CertDeleteDialog.newInstance(
                certId, profileId);
        newFragment.show(getFragmentManager(), "CertDeleteDialog");
    }

    void showOptionsMenu(View view, final boolean isDefault, int origin, final String certId,
            final long profileId) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.certificate_options_menu);
        MenuItem deleteMenuItem = popup.getMenu().findItem(R.id.delete_certificate);
        MenuItem unsetDefaultMenuItem = popup.getMenu().findItem(R.id.unset_default);
        MenuItem setDefaultMenuItem = popup.getMenu().findItem(R.id.set_default);
        // Exactly one of set and unset default is visible, chosen by the row's current state.
        unsetDefaultMenuItem.setVisible(isDefault);
        setDefaultMenuItem.setVisible(!isDefault);
        // Delete is offered only for certificates whose origin is FILE.
        deleteMenuItem.setVisible(
                origin == CertificateContract.Certificates.Origin.FILE.getValue());
        deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showDeleteDialog(certId, profileId);
                return true;
            }
        });

        // One listener serves both items by writing the opposite of the row's current state: it
        // sets default on a non-default row and clears it on a default one. It is attached only to
        // the item that is visible.
        MenuItem.OnMenuItemClickListener defaultListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setCertDefault(certId, profileId, !isDefault);
                return true;
            }
        };
        if (isDefault) {
            unsetDefaultMenuItem.setOnMenuItemClickListener(defaultListener);
        } else {
            setDefaultMenuItem.setOnMenuItemClickListener(defaultListener);
        }

        // Any earlier popup is dismissed, so at most one is open at a time.
        if (optionsMenu != null) {
            optionsMenu.dismiss();
        }
        optionsMenu = popup; // save it so we can dismiss if needed
        popup.show();
    }

    public static class CertDeleteDialog extends DialogFragment
            implements DialogInterface.OnClickListener {

        /**
         * The values travel in fragment arguments so they survive the dialog being recreated;
         * onCreateDialog reads them back.
         */
        public static CertDeleteDialog newInstance(String certId, long profileId) {
            CertDeleteDialog frag = new CertDeleteDialog();
            Bundle args = new Bundle();
            args.putString("CertId", certId);
            args.putLong("ProfileId",
                    profileId);
            frag.setArguments(args);
            return frag;
        }

        private long profileId;
        private String certId;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                certId = args.getString("CertId");
                profileId = args.getLong("ProfileId");
            }
            // Both buttons report to onClick, and only the positive one deletes.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_cert_message)
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(R.string.delete_cert_yes_button, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteCertificate();
            }
        }

        private void deleteCertificate() {
            // certId is the row's _id as text; for example "42" gives the certificates URI with 42
            // appended as the last path segment. A non-numeric id makes parseLong throw.
            Uri certUri = ContentUris.withAppendedId(CertificateContract.Certificates.CONTENT_URI,
                    Long.parseLong(certId));
            // The delete is routed through ProfileHelper with the row's profile id, and the toast
            // is shown once that call returns.
            ProfileHelper.delete(getActivity(), profileId, certUri, null, null);
            Toast.makeText(getActivity(), R.string.certificate_deleted,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the result of ProfileHelper.update; the menu listener that calls this discards it.
     */
    private int setCertDefault(String certId, long profileId, boolean makeDefault) {
        Uri certUri = ContentUris.withAppendedId(CertificateContract.Certificates.CONTENT_URI,
                Long.parseLong(certId));
        ContentValues cv = new ContentValues(1);
        // set the new value
        cv.put("default2", makeDefault ? 1 : 0);

        // The update targets the single certificate row in the row's profile, and writes to
        // default2, the column the adapter reads as the default flag.
        return ProfileHelper.update(getActivity(), profileId, certUri, cv, null, null);
    }

    void openCertificate(String certId, long profileId) {
        // The profile id taken from the adapter's row becomes the profile the activity is started
        // in.
        ProfileValue profile = ProfileValue.fromId(profileId);
        Intent intent = buildCertificateIntent(certId);
        final Context context = getActivity();
        // Matching activities are resolved first; when none match, the tap does nothing.
        final List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!infos.isEmpty()) {
            ProfileHelper.startActivityInProfile(context, profile, intent);
        }
    }

    private static Intent buildCertificateIntent(String certId) {
        Uri.Builder builder = new Uri.Builder();
        // For certId "7" the data URI has scheme content, authority com.garrobex.cert.provider and
        // path Certificates/7.
        builder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.garrobex.cert.provider")
                .appendPath("Certificates");
        ContentUris.appendId(builder, Long.parseLong(certId));

        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // With ACTION_VIEW, this category limits matching to activities that declare it.
        intent.addCategory("com.garrobex.intent.category.CERTIFICATE_DETAILS");
        return intent;
    }
}
