/*
 * Binds certificate rows from a cursor into list items that show a description, an expiry date and
 * a default marker, and sends taps back to the owning CertificateListFragment. swapCursor caches
 * the column indexes that bindView later reads, so every cursor must pass through it before rows
 * are bound. Each row's profile id is not a column; it is fetched per row by sending a request
 * bundle through Cursor.respond. A tap on the row opens the certificate, and the options button
 * asks the fragment for a popup menu built from the row's values.
 */
package com.android.contacts.browse;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garrobex.contacts.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * List adapter to display all certificates
 */
class CertificateAdapter extends CursorAdapter {

    /**
     * Owner that supplies the label color, the activity used for resources, and the open and
     * options-menu actions.
     */
    private final CertificateListFragment fragment;
    /**
     * Column indexes are set in swapCursor; getColumnIndex gives -1 for a missing column, and a
     * null cursor leaves the previous values in place.
     */
    private int idColumn;
    private int descriptionColumn;
    private int expiryDateColumn;
    private int originColumn;
    private int defaultColumn;
    private final DateFormat dateFormat;
    private Bundle profileExtras;

    CertificateAdapter(CertificateListFragment fragment, Cursor cursor) {
        super(fragment.getActivity(), cursor, 0);
        this.fragment = fragment;
        this.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        // Request bundle asking the cursor for the profile id of its rows
        this.profileExtras = new Bundle();
        profileExtras.putLong("com.garrobex.extras.profile.id", Long.MIN_VALUE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Activity activity = (Activity) context;
        // The color is applied only when a view is inflated, so a recycled view keeps the color it
        // was created with.
        final View view = activity.getLayoutInflater().inflate(
                R.layout.certificate_list, parent, false);
        // Set color of "DEFAULT" label
        ((TextView) view.findViewById(R.id.certificate_default_text_view))
                .setTextColor(fragment.color);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setTextViewText(view, R.id.certificate_name_text_view,
                cursor.getString(descriptionColumn));
        setTextViewText(view, R.id.certificate_expires_text_view,
                getExpiresText(cursor));

        // Row values are copied into finals so the click listeners below capture this row's data;
        // the listeners are reattached on every bind because the list recycles item views.
        final long profileId = getProfileId(cursor);
        final int origin = cursor.getInt(originColumn);
        final String certId = cursor.getString(idColumn);
        // Any nonzero value counts as default, which matches the 1 or 0 the fragment writes.
        final boolean isDefault = cursor.getInt(defaultColumn) != 0;
        int defaultVisibility = View.VISIBLE;
        if (!isDefault) {
            defaultVisibility = View.GONE;
        }
        view.findViewById(R.id.certificate_default_text_view)
                .setVisibility(defaultVisibility);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openCertificate(certId, profileId);
            }
        });

        view.findViewById(R.id.certificate_options_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.showOptionsMenu(v, isDefault, origin, certId, profileId);
                    }
                });
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
            descriptionColumn = cursor.getColumnIndex("description");
            expiryDateColumn = cursor.getColumnIndex("expiry_date");
            originColumn = cursor.getColumnIndex("origin");
            defaultColumn = cursor.getColumnIndex("default2");
        }
        // Indexes are cached before super.swapCursor, because the base class notifies the list and
        // rows may then be bound with the new cursor straight away.
        return super.swapCursor(cursor);
    }

    private String getExpiresText(Cursor cursor) {
        return fragment.getActivity().getResources().getString(R.string.expires_on,
                formatExpiryDate(cursor));
    }

    private String formatExpiryDate(Cursor cursor) {
        String date = "";
        if (!cursor.isNull(expiryDateColumn)) {
            // The column holds seconds; for example 86400 becomes 86,400,000 ms before formatting.
            // A null column leaves the date text empty, so the expires string gets an empty
            // argument.
            long expiryMs = cursor.getLong(expiryDateColumn) * 1000; // milliseconds
            date = dateFormat.format(new Date(expiryMs));
        }
        return date;
    }

    private long getProfileId(Cursor cursor) {
        // Asks the cursor for the profile id its rows belong to
        profileExtras = cursor.respond(profileExtras);
        // Bundle.getLong returns 0 when the reply lacks this key.
        return profileExtras.getLong("com.garrobex.extras.profile.id");
    }

    private static void setTextViewText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
    }
}
