/*
 * Tests ShareSet, the per-MIME-type switches for contact-data types. parseSets(null) gives
 * defaults in which every checked type is enabled. joinSets turns the choices into a string that
 * parseSets reads back, skipping unknown and malformed entries. Sets also survive a Parcel. Note
 * and SipAddress are switched here with the type -1.
 */
package com.garrobex.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareSetTest {

    /**
     * A linear search by MIME type; the AssertionError naming the type fails the test when
     * parseSets left that set out.
     */
    private static ShareSet find(ShareSet[] sets, String mimeType) {
        for (ShareSet set : sets) {
            if (set.getMimeType().equals(mimeType)) {
                return set;
            }
        }
        throw new AssertionError(mimeType);
    }

    @Test
    public void choicesSurviveTheStoredStringAndNameTheirFlavours() {
        final ShareSet[] sets = ShareSet.parseSets(null);
        find(sets, Phone.CONTENT_ITEM_TYPE).setEnabled(Phone.TYPE_WORK, false);
        find(sets, Note.CONTENT_ITEM_TYPE).setEnabled(-1, false);

        // Store and reload: the sets are rebuilt from the joinSets string into new objects, so the
        // checks below test only what the string kept.
        final ShareSet[] parsed = ShareSet.parseSets(ShareSet.joinSets(sets));
        final ShareSet phones = find(parsed, Phone.CONTENT_ITEM_TYPE);
        assertFalse(phones.isEnabled(Phone.TYPE_WORK));
        assertTrue(phones.isEnabled(Phone.TYPE_HOME));
        assertFalse(find(parsed, Note.CONTENT_ITEM_TYPE).isEnabled(-1));
        assertTrue(find(parsed, Email.CONTENT_ITEM_TYPE).isEnabled(Email.TYPE_WORK));

        final Context context = RuntimeEnvironment.getApplication();
        assertEquals("Work Email addresses", find(parsed, Email.CONTENT_ITEM_TYPE).getTypeLabel(context, 1));
        assertEquals(null, find(parsed, Note.CONTENT_ITEM_TYPE).getTypeLabel(context, 0));
    }

    @Test
    public void unknownAndMalformedEntriesKeepTheDefaults() {
        // Of three space-separated entries, nocolon lacks the type:value form and text/unknown
        // names no set, so both are skipped. For phones, 0 turns TYPE_HOME off while TYPE_MOBILE
        // and TYPE_PAGER keep their defaults.
        final ShareSet[] parsed = ShareSet.parseSets("nocolon text/unknown:0 " + Phone.CONTENT_ITEM_TYPE + ":0");
        final ShareSet phones = find(parsed, Phone.CONTENT_ITEM_TYPE);
        assertFalse(phones.isEnabled(Phone.TYPE_HOME));
        assertTrue(phones.isEnabled(Phone.TYPE_MOBILE));
        assertTrue(phones.isEnabled(Phone.TYPE_PAGER));
    }

    @Test
    public void setsSurviveAParcelAndCarryNoFileDescriptor() {
        final ShareSet[] sets = ShareSet.parseSets(null);
        final ShareSet phones = find(sets, Phone.CONTENT_ITEM_TYPE);
        final ShareSet sip = find(sets, SipAddress.CONTENT_ITEM_TYPE);
        phones.setEnabled(Phone.TYPE_WORK, false);
        sip.setEnabled(-1, false);

        final Parcel parcel = Parcel.obtain();
        // writeTypedArray writes a length and then each set through its writeToParcel.
        // createTypedArray rebuilds them with CREATOR in the same order, so read[0] is phones and
        // read[1] is sip.
        parcel.writeTypedArray(new ShareSet[] {phones, sip}, 0);
        parcel.setDataPosition(0);
        final ShareSet[] read = parcel.createTypedArray(ShareSet.CREATOR);
        parcel.recycle();
        assertFalse(read[0].isEnabled(Phone.TYPE_WORK));
        assertTrue(read[0].isEnabled(Phone.TYPE_HOME));
        assertFalse(read[1].isEnabled(-1));
        // An intent extra holding a file descriptor would make starting an activity with it throw,
        // so a set must parcel none.
        assertFalse(new Intent().putExtra("set", sip).hasFileDescriptors());
    }
}
