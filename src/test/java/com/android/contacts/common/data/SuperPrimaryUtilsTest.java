/*
 * Checks that SuperPrimaryUtils.setSuperPrimary turns a data row id into a single update.
 * Robolectric's content resolver shadow records the update without any provider behind it.
 */
package com.android.contacts.common.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuperPrimaryUtilsTest {

    @Test
    public void marksExactlyTheGivenDataRowAndIgnoresTheInvalidId() {
        final Context context = RuntimeEnvironment.getApplication();
        // The call with -1 must record nothing, so the one recorded statement belongs to row 42.
        SuperPrimaryUtils.setSuperPrimary(context, -1);
        SuperPrimaryUtils.setSuperPrimary(context, 42);

        final List<ShadowContentResolver.UpdateStatement> updates =
                shadowOf(context.getContentResolver()).getUpdateStatements();
        assertEquals(1, updates.size());
        // The target is Data.CONTENT_URI with the id appended as the last path segment.
        // IS_SUPER_PRIMARY and IS_PRIMARY are both set to 1 in that one statement.
        assertEquals(Data.CONTENT_URI + "/42", updates.get(0).getUri().toString());
        final ContentValues values = updates.get(0).getContentValues();
        assertEquals(Integer.valueOf(1), values.getAsInteger(Data.IS_SUPER_PRIMARY));
        assertEquals(Integer.valueOf(1), values.getAsInteger(Data.IS_PRIMARY));
    }
}
