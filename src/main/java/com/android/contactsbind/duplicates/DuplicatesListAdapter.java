/*
 * Feeds a RecyclerView in which each row shows one DuplicateSet with link, dismiss and
 * custom-merge buttons. When no sets are passed in, a DuplicatesLoadTask runs and its result fills
 * the list on the main thread. Link and dismiss store the set's sorted key in shared preferences
 * through DuplicatesLoadTask, which later loads use to skip that set. They then drop the row
 * through removeAt. Custom merging spans two activity results, the account picker with request
 * code 0 and the contact editor with code 1, and pendingIndex carries the row index between them.
 */
package com.android.contactsbind.duplicates;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.contacts.ContactSaveService;
import com.android.contacts.activities.ContactEditorAccountsChangedActivity;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.util.DuplicatesCountUtils;
import com.garrobex.common.log.AppLog;
import com.garrobex.contacts.R;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.provider.ContactUriUtils;
import com.garrobex.service.SaveServiceDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for displaying and linking the set of duplicate contacts
 *
 */
public class DuplicatesListAdapter extends RecyclerView.Adapter<DuplicatesListAdapter.DuplicateViewHolder> {

    private static final String TAG = "DuplicatesListAdapter";

    /**
     * Account icons keyed by Contact.getAccountKey(), checked before loadAccountIcon scans
     * allAccounts.
     */
    Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    Context mContext;
    /**
     * Null until the background load finishes, and getItemCount reports 0 meanwhile. Rows are
     * removed from this same list, so indices shift after each removal.
     */
    List<DuplicateSet> duplicateSets;
    /**
     * Accounts from getAccounts(true), passed to DuplicateSet when choosing the master account and
     * the contacts to merge into it.
     */
    List<AccountWithDataSet> writableAccounts;
    DuplicatesFragment fragment;
    AccountTypeManager accountTypes;
    List<AccountWithDataSet> allAccounts;
    DuplicatesLoadTask loadTask;
    /**
     * Row index of the set being custom-merged, or -1 before chooseMasterAccount sets it. It is
     * read again after the launched activities return.
     */
    int pendingIndex = -1;

    public DuplicatesListAdapter(DuplicatesFragment fragment, List<DuplicateSet> duplicateSets) {
        this.fragment = fragment;
        mContext = fragment.getActivity();
        accountTypes = AccountTypeManager.getInstance(mContext);
        allAccounts = accountTypes.getAccounts(false);
        writableAccounts = accountTypes.getAccounts(true);
        // A null list means the sets are found in the background, and the list stays empty until
        // onPostExecute delivers them.
        if (duplicateSets == null) {
            loadTask = new DuplicatesLoadTask(mContext) {
                @Override
                protected void onPostExecute(Object o) {
                    // AsyncTask calls this on the main thread, so the adapter and fragment can be
                    // updated directly.
                    onDuplicatesFound((List<DuplicateSet>) o);
                }
                protected void onDuplicatesFound(List<DuplicateSet> duplicateSets) {
                    AppLog.info("FindDuplicatesTask", "Found %s dup set", duplicateSets.size());
                    setDuplicateSets(duplicateSets);
                    notifyDataSetChanged();
                    DuplicatesListAdapter.this.fragment.refreshJoinMenu();
                }
            };
            loadTask.execute();
        } else {
            setDuplicateSets(duplicateSets);
        }
    }

    /**
     * Links set i through the save service. With doDeleteNext false (the row's link button), only
     * set i is handled: nothing happens unless multiple contacts are selected, and otherwise the
     * join starts and the row is removed at once. With doDeleteNext true, it walks forward past
     * sets that cannot be linked and starts one join for the first set that can, leaving the row
     * in place and reporting completion to DuplicatesActivity as "joinCompleted". For sets [A: one
     * selected, B: two selected], linkAt(0, true) joins B, while linkAt(0, false) does nothing.
     */
    synchronized void linkAt(int i, boolean doDeleteNext) {
        boolean process = false;
        while (!process && i < duplicateSets.size()) {
            DuplicateSet current = duplicateSets.get(i);
            if (!current.hasMultipleSelected()) {
                if (doDeleteNext) {
                    i++;
                } else {
                    break;
                }
            }
            else {
                // The key is stored as linked before the join starts, so a load begun meanwhile
                // waits for it in findDuplicates and filters it out in buildDuplicateSets.
                DuplicatesLoadTask.addToStoredSet(DuplicatesLoadTask.LINKED_KEY, current, mContext);
                if (doDeleteNext) {
                    // Completion of this link is reported back to DuplicatesActivity
                    SaveServiceDialogHelper.startSaveService(mContext, null,
                            ContactSaveService.createJoinIntent(mContext, current.getSelectedKey(),
                                    true, DuplicatesActivity.class, "joinCompleted",
                                    null));
                } else {
                    SaveServiceDialogHelper.startSaveService(mContext, null,
                            ContactSaveService.createJoinIntent(mContext, current.getSelectedKey(),
                                    true, null, null,
                                    null));
                    removeAt(i);
                }
                process = true; // Process one link at a time
            }
        }
        // Reached only in batch mode, once i has passed the last set without finding one to link.
        if (doDeleteNext && !process) {
            // Finished linking all
            fragment.showProgress(View.GONE, duplicateSets.size());
            fragment.updateJoinMenu(false);
        }
    }

    /**
     * Stores the set's sorted key under FILTER_KEY, which keeps the set out of every later load,
     * and then removes the row. An index past the end does nothing.
     */
    synchronized void dismissAt(int i)  {
        if (i < duplicateSets.size()) {
            DuplicateSet current = duplicateSets.get(i);
            DuplicatesLoadTask.addToStoredSet(DuplicatesLoadTask.FILTER_KEY, current, mContext);
            removeAt(i);
        }
    }

    /**
     * Removes the first set whose sorted key equals filterKey, without storing anything, and
     * returns the count left. When nothing matches, it logs and returns the unchanged size.
     */
    synchronized int dismissByKey(String filterKey)  {
        for (int i = 0; i < duplicateSets.size(); i++) {
            DuplicateSet duplicateSet = duplicateSets.get(i);
            if (duplicateSet.getSortedKey().equals(filterKey)) {
                return removeAt(i);
            }
        }
        AppLog.warn(TAG, "Cannot find dismiss key '%s' to remove", filterKey);
        return duplicateSets.size();
    }

    /**
     * Returns how many sets remain. The full refresh rebinds every visible row, which matters
     * because each row's click listeners capture the position they were bound with.
     */
    synchronized int removeAt(int i) {
        duplicateSets.remove(i);
        DuplicatesCountUtils.onDuplicateRemoved(mContext);
        notifyDataSetChanged();
        int remaining = duplicateSets.size();

        // Update UI appropriately when we removed the last item
        if (remaining == 0) {
            // Passes 0 so the fragment learns the list is now empty; a non-empty list is not
            // reported here.
            fragment.showProgress(View.GONE, remaining);
        }

        return remaining;
    }

    private boolean canCustomize(DuplicateSet duplicateSet) {
        if (duplicateSet.getSelectedAccounts(writableAccounts).size() > 1) {
            // Custom linking is not offered
        }
        return false;
    }

    /**
     * Collects the distinct accounts of the set's selected contacts among writableAccounts,
     * launches the picker when there are several, and otherwise opens the merge editor directly.
     * Selected accounts [X, Y, X] become [X, Y] and show the picker, while [X, X] becomes [X] and
     * skips it. At least one such account must exist, because remove(0) throws on an empty list.
     */
    private void chooseMasterAccount(int index) {
        pendingIndex = index;
        DuplicateSet duplicateSet = duplicateSets.get(pendingIndex);
        List<AccountWithDataSet> selectedAccounts =
                duplicateSet.getSelectedAccounts(writableAccounts);
        List<AccountWithDataSet> uniqueAccounts = new ArrayList<AccountWithDataSet>(selectedAccounts.size());
        uniqueAccounts.add(selectedAccounts.remove(0));
        for (AccountWithDataSet account : selectedAccounts) {
            boolean dup = false;
            for (AccountWithDataSet inList : uniqueAccounts) {
                if (account.equals(inList)) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                uniqueAccounts.add(account);
            }
        }

        // Let user choose account to edit if more than one
        if (uniqueAccounts.size() > 1) {
            // The chosen account returns to onActivityResult under request code 0 as the
            // EXTRA_ACCOUNT parcelable.
            Intent intent = new Intent(mContext, ContactEditorAccountsChangedActivity.class);
            intent.putExtra("prompt_description",
                    R.string.master_contact_prompt_multiple_accounts);
            intent.putExtra("prompt_accounts",
                    AccountWithDataSet.serializeList(uniqueAccounts));
            fragment.startActivityForResult(intent, 0);
        } else {
            openMergeEditor(uniqueAccounts.get(0));
        }
    }

    /**
     * Handles only RESULT_OK results, from the picker (code 0) and the editor (code 1). Case 1
     * falls into an empty default, so nothing else runs after deleteOthersAndLink.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Account selected, launch editor
                    AccountWithDataSet accountWithDataSet = data.getParcelableExtra(ContactEditorAccountsChangedActivity.EXTRA_ACCOUNT);
                    openMergeEditor(accountWithDataSet);
                    break;
                case 1:
                    // Just finished editor, process contacts after custom link has occurred
                    deleteOthersAndLink();

                default:
                    // Default Noop
            }
        }
    }

    /**
     * Opens the editor on the pending set's master contact, pre-filled with the data rows of every
     * other contact in a writable account. The marked flag is the handoff: the master is cleared
     * and each copied contact is set, and deleteOthersAndLink later deletes exactly the marked
     * ones. The editor finishes on save and was started with code 1, so a save resumes the merge
     * in onActivityResult.
     */
    private void openMergeEditor(AccountWithDataSet accountWithDataSet) {
        DuplicateSet duplicateSet = duplicateSets.get(pendingIndex);
        Contact masterContact = duplicateSet.getContactForAccount(accountWithDataSet);
        masterContact.marked = false;
        ArrayList<ContentValues> masterContactValues = new ArrayList<ContentValues>();

        // Load contact data from other records into this provided account in the new contact editor
        List<Contact> otherContacts = duplicateSet.getOtherContactsInAccounts(writableAccounts, masterContact);
        for (Contact otherContact : otherContacts) {
            otherContact.marked = true;
            appendContactValues(otherContact, masterContactValues);
        }

        // Edit custom contact for match
        Intent intent = new Intent(Intent.ACTION_EDIT, masterContact.getLookupUri());
        intent.putExtra("name", duplicateSet.getDisplayName());
        intent.putExtra("editOverwriteName", true);
        intent.putExtra("disableDeleteMenuOption", true);
        intent.putParcelableArrayListExtra("data", masterContactValues);
        // Keep the edit within this app
        intent.setPackage(fragment.getActivity().getPackageName());
        intent.putExtra("finishActivityOnSaveCompleted", true);
        fragment.startActivityForResult(intent, 1);
    }

    private void appendContactValues(Contact contact, List<ContentValues> list) {
        // Reads every data row under the contact lookup URI's entity directory and appends each
        // one as ContentValues holding the mime type, the primary flag and DATA1 to DATA15. A null
        // cursor appends nothing.
        Uri uri = Uri.withAppendedPath(contact.getLookupUri(), Contacts.Entity.CONTENT_DIRECTORY);
        uri = ContactUriUtils.adjustUri(uri);
        try (Cursor c = ProfileHelper.query(mContext, 0L, uri,
                new String[] {
                        Contacts.Entity.MIMETYPE,
                        Contacts.Entity.IS_PRIMARY,
                        Contacts.Entity.DATA1,
                        Contacts.Entity.DATA2,
                        Contacts.Entity.DATA3,
                        Contacts.Entity.DATA4,
                        Contacts.Entity.DATA5,
                        Contacts.Entity.DATA6,
                        Contacts.Entity.DATA7,
                        Contacts.Entity.DATA8,
                        Contacts.Entity.DATA9,
                        Contacts.Entity.DATA10,
                        Contacts.Entity.DATA11,
                        Contacts.Entity.DATA12,
                        Contacts.Entity.DATA13,
                        Contacts.Entity.DATA14,
                        Contacts.Entity.DATA15
                }, null, null, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    list.add(readRow(c));
                }
            }
        }
    }

    /**
     * Keys the values by cursor column name. Blob columns stay byte arrays, and every other column
     * is read as a string, so numbers arrive as text.
     */
    private ContentValues readRow(Cursor c) {
        String[] columnNames = c.getColumnNames();
        int length = columnNames.length;
        ContentValues cv = new ContentValues(length);

        for (int i = 0; i < length; i++) {
            if (c != null && c.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                cv.put(columnNames[i], c.getBlob(i));
            } else {
                cv.put(columnNames[i], c.getString(i));
            }
        }

        return cv;
    }

    /**
     * Completes a custom merge after the editor has saved: it deletes the marked contacts, then
     * either links what stays selected or removes the row. The index is range-checked because the
     * list may have changed while the editor was open.
     */
    private void deleteOthersAndLink() {
        if (pendingIndex < 0 || pendingIndex >= duplicateSets.size()) {
            return;
        }
        DuplicateSet duplicateSet = duplicateSets.get(pendingIndex);
        List<Contact> otherContacts = duplicateSet.getMarkedContacts();
        if (otherContacts.isEmpty()) {
            AppLog.warn(TAG, "customLinkPostProcessing: found no contacts to delete");
            return;
        }
        // Deselecting comes before the hasMultipleSelected check below, so contacts being deleted
        // are never passed to the join.
        for (Contact other : otherContacts) {
            other.selected = false;
        }
        AppLog.info(TAG, "Deleting %d other duplicated contacts...", otherContacts.size());
        SaveServiceDialogHelper.startSaveService(mContext, null,
                ContactSaveService.createDeleteIntent(mContext, otherContacts));

        // Link the master contact with the remaining selected contacts, if any
        if (duplicateSet.hasMultipleSelected()) {
            AppLog.info(TAG, "Linking master contact with other read-only contacts...");
            linkAt(pendingIndex, false);
        } else {
            removeAt(pendingIndex);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so removeAt later changes the caller's list.
     * The list must not be null, because size() is called on it.
     */
    void setDuplicateSets(List<DuplicateSet> duplicateSets) {
        this.duplicateSets = duplicateSets;
        fragment.showProgress(View.GONE, duplicateSets.size());
    }

    /**
     * Returns the cached icon for the contact's account key. On a miss, it asks AccountTypeManager
     * for the icon of the first account in allAccounts whose type and name both match, and returns
     * null when none match.
     */
    Drawable loadAccountIcon(Contact contact) {
        String key = contact.getAccountKey();
        Drawable icon = drawableCache.get(key);
        if (icon == null) {
            for (AccountWithDataSet account : allAccounts) {
                if (contact.accountType.equals(account.type) && contact.accountName.equals(account.name)) {
                    icon = accountTypes.getAccountIcon(account);
                    break;
                }
            }
        }
        return icon;
    }

    @Override
    public DuplicateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.duplicates_list_item, viewGroup, false);
        return new DuplicateViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(DuplicateViewHolder duplicateViewHolder, int position) {
        duplicateViewHolder.bind(this, position);
    }

    @Override
    public int getItemCount() {
        return (duplicateSets != null ? duplicateSets.size() : 0);
    }

    static class DuplicateViewHolder extends RecyclerView.ViewHolder {
        DuplicatesListAdapter adapter;
        TextView displayName;
        Button linkButton;
        Button dismissButton;
        TextView reasonText;
        RecyclerView setRecycler;
        Button customButton;

        public DuplicateViewHolder(DuplicatesListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            displayName = itemView.findViewById(R.id.display_name);
            reasonText = itemView.findViewById(R.id.duplicate_reason);
            customButton = itemView.findViewById(R.id.duplicates_custom);
            dismissButton = itemView.findViewById(R.id.duplicates_dismiss);
            linkButton = itemView.findViewById(R.id.duplicates_link);
            setRecycler = itemView.findViewById(R.id.duplicates_set);
        }

        /**
         * A new layout manager and child DuplicateSetAdapter are made on each bind. The listeners
         * capture position, so they act on the right set only while every removal is followed by a
         * rebind.
         */
        void bind(final DuplicatesListAdapter adapter, final int position) {
            final DuplicateSet duplicateSet = adapter.duplicateSets.get(position);
            displayName.setText(duplicateSet.getDisplayName());

            // Let the layout manager handle laying out the children of this view
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.adapter.mContext, LinearLayoutManager.VERTICAL, false);
            setRecycler.setLayoutManager(layoutManager);

            // Child adapter showing the contacts of this set
            final DuplicateSetAdapter setAdapter = new DuplicateSetAdapter(adapter, position);
            setRecycler.setAdapter(setAdapter);

            reasonText.setText(duplicateSet.reason.getLabelResId());

            linkButton.setEnabled(duplicateSet.hasMultipleSelected());
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.linkAt(position, false);
                }
            });

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.dismissAt(position);
                }
            });

            customButton.setEnabled(duplicateSet.hasMultipleSelected());
            boolean canCustomize = this.adapter.canCustomize(duplicateSet);
            if (canCustomize) {
                customButton.setVisibility(View.VISIBLE);
                customButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DuplicateViewHolder.this.adapter.chooseMasterAccount(position);
                    }
                });
            } else {
                customButton.setVisibility(View.GONE);
            }
        }
    }
}
