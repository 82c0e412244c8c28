/*
 * Holds a place's strings plus a random tag and changes a RawContactDelta in three ways. applyTo
 * adds one tagged row for each non-empty value the contact lacks. removeFrom deletes the rows that
 * carry the tag. detachFrom clears the tag so that those rows become ordinary rows. The tag is
 * parcelled, so a recreated object still finds the rows an earlier instance added, as long as the
 * delta kept their tags.
 */
package com.android.contacts.editor;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.android.contacts.common.model.RawContactDelta;
import com.android.contacts.common.model.ValuesDelta;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A place's details (name as the company, address, phone, website) applied to a raw contact as new
 * data rows. The rows it adds carry its tag, so removeFrom takes out exactly those, also after
 * both this object and the editor have been recreated. A value the contact already holds is not
 * added again. The types are work for a business (storeInThirdParty), other otherwise.
 */
public class RapidContactData implements Parcelable {
    public final String name;
    public final String address;
    private final String phone;
    private final String website;
    private final boolean storeInThirdParty;
    private final String attributions;
    /**
     * A fresh random UUID for each public construction, so two applications of the same place
     * never share a tag.
     */
    private final String tag;

    /**
     * previous is the data applied before this one; the caller removes or detaches it before this
     * one is applied, so nothing of it is kept here.
     */
    public RapidContactData(CharSequence name, CharSequence address, CharSequence phone,
            Uri website, boolean storeInThirdParty, RapidContactData previous,
            CharSequence attributions) {
        // The website is kept as its string form; that string is what gets stored and compared.
        this(toString(name), toString(address), toString(phone),
                website == null ? null : website.toString(), storeInThirdParty,
                toString(attributions), UUID.randomUUID().toString());
    }

    private RapidContactData(String name, String address, String phone, String website,
            boolean storeInThirdParty, String attributions, String tag) {
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.website = website;
        this.storeInThirdParty = storeInThirdParty;
        this.attributions = attributions;
        this.tag = tag;
    }

    private static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    public String getAttributions() {
        return attributions;
    }

    public void applyTo(Context context, RawContactDelta delta) {
        // Each kind is checked on its own, so the order of these calls does not matter. Example:
        // with storeInThirdParty set, the phone row gets Phone.TYPE_WORK in DATA2.
        add(delta, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, name,
                storeInThirdParty ? Organization.TYPE_WORK : Organization.TYPE_OTHER);
        add(delta, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, address,
                storeInThirdParty ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER);
        add(delta, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone,
                storeInThirdParty ? Phone.TYPE_WORK : Phone.TYPE_OTHER);
        add(delta, Website.CONTENT_ITEM_TYPE, Website.URL, website,
                storeInThirdParty ? Website.TYPE_WORK : Website.TYPE_OTHER);
    }

    private void add(RawContactDelta delta, String mimetype, String column, String value, int type) {
        // A null or empty value adds nothing.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        for (ValuesDelta entry : delta.getMimeEntries(mimetype)) {
            // The match is exact string equality against rows of the same kind that are not being
            // deleted. So "555 1234" does not block "5551234", and calling applyTo twice adds
            // nothing the second time.
            if (!entry.isDelete() && value.equals(entry.getAsString(column))) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, mimetype);
        values.put(column, value);
        // DATA2 is the type column for all four kinds written here.
        values.put(Data.DATA2, type);
        // The tag goes on the row the delta holds, which is the row removeFrom and detachFrom
        // later find.
        delta.addEntry(ValuesDelta.fromAfter(values)).setTag(tag);
    }

    /** Removes the rows this data added. */
    public void removeFrom(Context context, RawContactDelta delta) {
        // Matches are collected first in tagged, so removing entries does not disturb the lists
        // being walked.
        for (ValuesDelta entry : tagged(delta)) {
            delta.removeEntry(entry);
        }
    }

    /** Leaves the rows this data added in the contact as if the user had typed them. */
    public void detachFrom(RawContactDelta delta) {
        for (ValuesDelta entry : tagged(delta)) {
            // Once the tag is cleared, removeFrom no longer finds these rows.
            entry.setTag(null);
        }
    }

    private ArrayList<ValuesDelta> tagged(RawContactDelta delta) {
        ArrayList<ValuesDelta> found = new ArrayList<>();
        // Only the four kinds that applyTo writes are searched.
        for (String mimetype : new String[] {Organization.CONTENT_ITEM_TYPE,
                StructuredPostal.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                Website.CONTENT_ITEM_TYPE}) {
            for (ValuesDelta entry : delta.getMimeEntries(mimetype)) {
                // The tag is on the left, so rows without a tag compare false without a null
                // check.
                if (tag.equals(entry.getTag())) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the reads in createFromParcel; the boolean is written as 1 or
        // 0.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(website);
        dest.writeInt(storeInThirdParty ? 1 : 0);
        dest.writeString(attributions);
        dest.writeString(tag);
    }

    public static final Creator<RapidContactData> CREATOR = new Creator<RapidContactData>() {
        @Override
        public RapidContactData createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote, through the private constructor, so the tag
            // is kept and not regenerated.
            return new RapidContactData(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt() != 0, in.readString(), in.readString());
        }

        @Override
        public RapidContactData[] newArray(int size) {
            return new RapidContactData[size];
        }
    };
}
