package com.garrobex.vcard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

/**
 * <p>Represents a set of flavours (such as email addresses and phone numbers) and an
 * indication as to which flavours have been selected.</p>
 * 
 * <p>
 * {@link ShareSet} implements {@link Parcelable} though this should not be necessary
 * in the site of use.</p>
 */
public class ShareSet implements Parcelable {
    /**
     * -1 means no aggregate label; getLabel then returns null.
     */
    private int labelRes; // e.g., Phone, or -1 if no specifc flavouring available.
    private String mimeType;
    
    /**
     * Index-aligned with typeArray when both are given.
     */
    private int[] labelResArray; // e.g., Work, Home, or null if no specific flavouring available.
    /**
     * One entry per flavour: typeArray's length, or 1 when typeArray is null.
     */
    private boolean[] enabledFlags; // true if a particular flavour is enabled. One per flavour.
    
    private int[] typeArray; // e.g., phone number type.

    public static final Parcelable.Creator<ShareSet> CREATOR = new Creator<ShareSet>() {
        @Override
        public ShareSet createFromParcel(Parcel source) {
            return createShareSet(source);
        }

        @Override
        public ShareSet[] newArray(int size) {
            return newShareSetArray(size);
        }

        public ShareSet createShareSet(Parcel isource) {
            return new ShareSet(isource);
        }

        public ShareSet[] newShareSetArray(int size) {
            return new ShareSet[size];
        }
    };

    /**
     * Constructor expecting a <code>mimeType</code> and a collective label.
     * A single flavour without a type is assumed; it is enabled (selected) by default.
     * 
     * @param mimeType
     *            the mime-type to use.
     * @param labelRes
     *            the resource for the collective label of the flavours.
     */
    public ShareSet(String mimeType, int labelRes) {
        this(mimeType, labelRes, null, null);
    }

    /**
     * Constructs a share-set with a given
     * <code>mimeType</code>, overall label, and flavours.
     * 
     * @param mimeType
     *            the mime-type to qualify the flavours with.
     * @param labelRes
     *            the label for the group of flavours.
     * @param labelResArray
     *            the label for each flavour.
     * @param typeArray
     *            the designator of each flavour. If this is <code>null</code>
     *            then only one flavour is assumed.
     */
    public ShareSet(String mimeType, int labelRes, int[] labelResArray, int[] typeArray) {
        super();
        this.mimeType = mimeType;
        this.labelRes = labelRes;
        this.labelResArray = labelResArray;
        this.typeArray = typeArray;
        // A null typeArray means one untyped flavour. Every flavour starts enabled.
        int length = (typeArray == null ? 1 : typeArray.length);
        enabledFlags = new boolean[length];
        for (int i = 0; i < length; i++) {
            enabledFlags[i] = true;
        }
    }

    /**
     * Gets the type associated with the flavour designated by <code>index</code>.
     * 
     * @param index
     *            designates which flavour to use.
     * @return the type corresponding to the flavour. If no specific type then
     *         -1 is returned.
     */
    public int getType(int index) {
        // index must be below typeArray's length when typeArray is set.
        return (typeArray == null ? -1 : typeArray[index]);
    }

    /**
     * Gets the mime-type used for the share.
     * 
     * @return the mime-type used for the share.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Gets the aggregate label.
     * 
     * @param context
     *            the context used to obtain the label from the resources.
     * @return the aggregate label a such as "Email". If no resource is defined
     *         the value <code>null</code> is returned.
     */
    public String getLabel(Context context) {
        return (labelRes == -1 ? null : context.getString(labelRes));
    }

    /**
     * Gets the label for a particular flavour.
     * 
     * @param context
     *            the context used to obtain the label from the resources.
     * @param index
     *            designates which flavour to use.
     * @return the label designated by a given <code>index</code>. If no
     *         flavour labels are defined then the
     *         value returned from {@link #getLabel(Context)} is returned.
     */
    public String getTypeLabel(Context context, int index) {
        // The flavour label comes first, e.g. "Work" and "Email" give "Work Email".
        return (labelResArray == null ? getLabel(context) : String.format("%s %s", context
                .getString(labelResArray[index]), getLabel(context)));
    }

    /**
     * Gets whether the given <code>type</code> is enabled (selected).
     * 
     * @param type
     *            the type to check.
     * @return <code>true</code> if the type corresponding to the flavour is
     *         enabled, or if no flavour has the given type.
     */
    public boolean isEnabled(int type) {
        // A type that matches no flavour counts as enabled.
        if (typeArray == null) {
            return enabledFlags[0];
        }
        int itemCount = typeArray.length;
        for (int i = 0; i < itemCount; i++) {
            if (typeArray[i] == type) {
                return enabledFlags[i];
            }
        }
        return true;
    }

    /**
     * Sets a flavour state to enabled or disabled (selected or not-selected).
     * 
     * @param type
     *            the type to set. If none of the types match this call has no
     *            effect.
     * @param enabled
     *            value to set the enabled (selected) flag for the type to.
     */
    public void setEnabled(int type, boolean enabled) {
        // Only the first flavour with this type changes; an unknown type changes nothing.
        if (typeArray != null) {
            int itemCount = typeArray.length;
            for (int i = 0; i < itemCount; i++) {
                if (typeArray[i] == type) {
                    enabledFlags[i] = enabled;
                    return;
                }
            }
        } else {
            enabledFlags[0] = enabled;
        }
    }

    /**
     * Reads in the order writeToParcel writes. labelResArray and typeArray stay null when they
     * were null. With a count of 0, enabledFlags stays null.
     */
    private ShareSet(Parcel p) {
        if (p != null) {
            mimeType = p.readString();
            labelRes = p.readInt();
            int itemCount = p.readInt();
            if (itemCount > 0) {
                enabledFlags = new boolean[itemCount];
                labelResArray = p.createIntArray();
                p.readBooleanArray(enabledFlags);
                typeArray = p.createIntArray();
            }
        }
    }

    /**
     * Returns the number of items in the share.
     * 
     * @return the number of items in the share.
     */
    public int size() {
        return enabledFlags.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel target, int flags) {
        // The field order here must match the Parcel constructor.
        target.writeString(mimeType);
        target.writeInt(labelRes);
        int size = size();
        target.writeInt(size);
        if (size > 0) {
            target.writeIntArray(labelResArray);
            target.writeBooleanArray(enabledFlags);
            target.writeIntArray(typeArray);
        }
    }

    /**
     * Converts a set of share-set values into a string.
     * 
     * @param shareSets
     *            a list of share-set that will be converted to a string.
     * @return the string representation of the provided shareset objects.
     */
    public static String joinSets(ShareSet[] shareSets) {
        // Each set becomes "mimeType:flags" and the sets are joined by single spaces, e.g.
        // "vnd.android.cursor.item/phone_v2:1011 ...".
        String[] sets = new String[shareSets.length];
        int i = 0;
        for (ShareSet set : shareSets) {
            sets[i++] = set.toString();
        }
        return TextUtils.join(" ", sets);
    }

    /**
     * Given a string containing encoded sharing information will return a list of
     * complete ShareSet[] together with their appropriate values.
     * 
     * @param source
     *            the encoded share set.
     * @return the complete set of share sets (both those encoded and not).
     */
    public static ShareSet[] parseSets(String source) {
        // Every known set starts fully enabled. Only sets named in source are changed, so missing
        // entries keep the default.
        ShareSet[] shareSets = new ShareSet[] {
                new ShareSet(Phone.CONTENT_ITEM_TYPE, R.string.vcard_share_phone_title, 
                        new int[] { R.string.vcard_share_home, R.string.vcard_share_work,
                    R.string.vcard_share_mobile, R.string.vcard_share_other }, new int[] { Phone.TYPE_HOME, Phone.TYPE_WORK,
                    Phone.TYPE_MOBILE, Phone.TYPE_OTHER }),
                new ShareSet(SipAddress.CONTENT_ITEM_TYPE, R.string.vcard_share_sip),
                new ShareSet(Email.CONTENT_ITEM_TYPE, R.string.vcard_share_email_title,
                        new int[] { R.string.vcard_share_home, R.string.vcard_share_work,
                    R.string.vcard_share_mobile, R.string.vcard_share_other }, new int[] { Email.TYPE_HOME, Email.TYPE_WORK,
                    Email.TYPE_MOBILE, Email.TYPE_OTHER }),
                new ShareSet(StructuredPostal.CONTENT_ITEM_TYPE, R.string.vcard_share_postal_address,
                        new int[] { R.string.vcard_share_home, R.string.vcard_share_work,
                        R.string.vcard_share_other }, new int[] { StructuredPostal.TYPE_HOME,
                        StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER }),
                new ShareSet(Nickname.CONTENT_ITEM_TYPE, -1),
                new ShareSet(Website.CONTENT_ITEM_TYPE, -1),
                new ShareSet(Organization.CONTENT_ITEM_TYPE, -1),
                new ShareSet(Event.CONTENT_ITEM_TYPE, -1, null, new int[] { Event.TYPE_BIRTHDAY, Event.TYPE_ANNIVERSARY,
                        Event.TYPE_OTHER }),
                new ShareSet(Im.CONTENT_ITEM_TYPE, -1, null, new int[] { Im.PROTOCOL_CUSTOM, Im.PROTOCOL_AIM, Im.PROTOCOL_MSN,
                        Im.PROTOCOL_YAHOO, Im.PROTOCOL_SKYPE, Im.PROTOCOL_QQ, Im.PROTOCOL_GOOGLE_TALK, Im.PROTOCOL_ICQ,
                        Im.PROTOCOL_JABBER, Im.PROTOCOL_NETMEETING }),
                new ShareSet(Note.CONTENT_ITEM_TYPE, -1) };

        if (!TextUtils.isEmpty(source)) {
            // Tokens are split on single spaces; a token without ':' or with an unknown mime type
            // is skipped.
            for (String subs : source.split(" ")) {
                int index = subs.indexOf(':');
                if (index != -1) {
                    String key = subs.substring(0, index);
                    for (ShareSet set : shareSets) {
                        if (set.mimeType.equals(key)) {
                            set.parseFlags(subs.substring(index + 1));
                            break;
                        }
                    }
                }
            }
        }

        return shareSets;
    }

    /**
     * Any character but '1' disables its flavour. A shorter string leaves the remaining flags as
     * they were; a longer one runs past enabledFlags and throws.
     */
    void parseFlags(String flags) {
        for (int i = 0; i < flags.length(); i++) {
            enabledFlags[i] = (flags.charAt(i) == '1');
        }
    }

    /**
     * One character per flavour in index order, '1' for enabled.
     */
    String encodeFlags() {
        StringBuilder flags = new StringBuilder();
        for (boolean flag : enabledFlags) {
            flags.append(flag ? '1' : '0');
        }
        return flags.toString();
    }

    @Override
    public String toString() {
        // E.g. the Event set with flags true, false, true gives
        // "vnd.android.cursor.item/contact_event:101".
        return String.format("%s%s%s", mimeType, ':', encodeFlags());
    }

}
