package com.android.contacts.browse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.R;

/**
 * ArrayAdapter showing the sort order choices (given name, family name, company name) in a
 * spinner.
 */
public class SortOrderSpinnerAdapter extends ArrayAdapter<String> {

    private final LayoutInflater layoutInflater;
    private final ContactsPreferences contactsPrefs;

    public SortOrderSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item, new String[] {
                context.getString(R.string.action_bar_sort_by_given_name),
                context.getString(R.string.action_bar_sort_by_family_name),
                context.getString(R.string.action_bar_sort_by_company_name)
        });
        contactsPrefs = new ContactsPreferences(context);
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the adapter position of the sort order currently in effect.
     */
    public int getSortOrder() {
        // Preference values start at 1 while adapter positions start at 0, so position 0 (given
        // name) is stored as 1; setSortOrder adds the same offset back.
        return contactsPrefs.getSortOrder() - 1;
    }

    /**
     * Changes the sort order and stores the value in preferences.
     *
     * @param which the adapter position of the chosen sort order
     */
    public void setSortOrder(int which) {
        contactsPrefs.setSortOrder(which + 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner always shows the same title layout and ignores position, so no item
        // text is bound here.
        return convertView == null
                ? layoutInflater.inflate(R.layout.contact_title_spinner, parent, false)
                : convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null
                ? layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent,
                        false)
                : convertView;

        // Text and checked state are set on every bind because a recycled row keeps the values of
        // the row it last showed.
        String label = getItem(position);
        ((CheckedTextView)view.findViewById(android.R.id.text1)).setText(label);
        ((CheckedTextView)view.findViewById(android.R.id.text1)).setChecked(position ==
                getSortOrder());

        // Tint the check mark drawable, shown only on the checked item
        Drawable checkMark = getContext().getDrawable(R.drawable.cab_checkmark);
        checkMark.setTint(ThemeColors.getIconTintColor(getContext()));
        CheckedTextView item = view.findViewById(android.R.id.text1);
        if (item.isChecked()) {
            item.setCheckMarkDrawable(checkMark);
        } else {
            // Resource id 0 removes the check mark, so a recycled row that was checked before does
            // not keep it.
            item.setCheckMarkDrawable(0);
        }

        return view;
    }
}
