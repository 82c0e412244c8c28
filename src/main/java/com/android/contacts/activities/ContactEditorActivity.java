package com.android.contacts.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.contacts.ContactsBaseActivity;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.editor.ContactEditorFragment;
import com.android.contacts.editor.PlacesAutocompleteFragment;
import com.garrobex.common.ui.dialog.DiscardChangesDialog;
import com.garrobex.contacts.R;

/**
 * Creates a contact (ACTION_INSERT on Contacts.CONTENT_URI, the local profile with
 * "newLocalProfile") or edits one (ACTION_EDIT on its lookup URI). It hosts the editor, the place
 * search above it, shown only while rapid contacts are on, and the snackbar in which the place
 * search reports its problems. Done saves and returns RESULT_OK with the contact's URI; Up and Back
 * ask before unsaved changes are discarded.
 */
public class ContactEditorActivity extends ContactsBaseActivity
        implements DiscardChangesDialog.DiscardListener {

    private ContactEditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_editor_activity);
        editorFragment = (ContactEditorFragment) getFragmentManager()
                .findFragmentById(R.id.contact_editor_fragment);
        if (editorFragment.getCurrentRawContactDelta() == null) {
            Toast.makeText(this, R.string.editor_contact_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PlacesAutocompleteFragment placesFragment = (PlacesAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.places_autocomplete_fragment_id);
        if (new ContactsPreferences(this).isRapidContactEnabled()) {
            placesFragment.setLocationSearchEnabled(true);
            if (savedInstanceState == null) {
                placesFragment.checkRequirements(this);
            }
        } else {
            getFragmentManager().beginTransaction().hide(placesFragment).commit();
        }
    }

    public ContactEditorFragment getEditorFragment() {
        return editorFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                save();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (editorFragment.hasChanges()) {
            DiscardChangesDialog dialog = new DiscardChangesDialog();
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "discard");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel(View view) {
    }

    @Override
    public void onDiscard(View view) {
        finish();
    }

    /**
     * A new contact with nothing typed is not written and the editor just closes; when the
     * provider refuses the changes the editor stays open with them.
     */
    private void save() {
        Uri contactUri = editorFragment.save();
        if (contactUri == null) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        if (Uri.EMPTY.equals(contactUri)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(contactUri));
        }
        finish();
    }
}
