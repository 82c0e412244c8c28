/*
 * Checks the key functions used to spot duplicate contacts: addresses, numbers and names that
 * differ only in form must give the same key, and missing values give empty strings.
 */
package com.android.contactsbind.duplicates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DuplicateKeysTest {

    @Test
    public void equalAddressesNumbersAndNamesGiveOneKey() {
        // For these addresses, case, surrounding spaces, dots in the local part and the googlemail
        // domain leave the key unchanged, yet for example.com the dots count.
        assertEquals(DuplicateKeys.normalizeEmail("john.doe@gmail.com"),
                DuplicateKeys.normalizeEmail(" John.D.oe@GoogleMail.com"));
        assertEquals("johndoe@gmail.com", DuplicateKeys.normalizeEmail("johndoe@gmail.com"));
        assertNotEquals(DuplicateKeys.normalizeEmail("john.doe@example.com"),
                DuplicateKeys.normalizeEmail("johndoe@example.com"));
        // Only the digits remain.
        assertEquals("15551234567", DuplicateKeys.normalizePhone("+1 (555) 123-4567"));
        assertEquals("johnsmith", DuplicateKeys.normalizeKey(" John Smith "));
        // Unlike normalizeKey, trimLower keeps the inner space.
        assertEquals("john smith", DuplicateKeys.trimLower(" John Smith "));
    }

    @Test
    public void missingValuesGiveEmptyKeys() {
        assertEquals("", DuplicateKeys.normalizeEmail(null));
        assertEquals("", DuplicateKeys.normalizePhone(null));
        assertEquals("", DuplicateKeys.trimLower(null));
    }
}
