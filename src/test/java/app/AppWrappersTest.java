/*
 * Checks under Robolectric the app package's wrappers around framework calls: suggestion URIs,
 * number, date and web text formatting, parcelled text, device and service lookups, operation type
 * codes and SMS thread ids. Each test calls the wrappers with fixed inputs and compares the
 * results with the framework's own answer or with known values.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.TtsSpan;

import app.aggregation.AggregationUris.AggregationSuggestions.AggregationGroup.AggregationUriBuilder;
import app.contacts.ContactsAggregation.ContactSuggestions.ContactSuggestionsGroup.SuggestionUriBuilder;
import app.icu.IcuDateFormats;
import app.operation.OperationTypes;
import app.parcel.ParcelText;
import app.parcel.UserManagers;
import app.phone.PhoneNumbers;
import app.phone.TelephonyManagers;
import app.picker.NumberPickerFormats;
import app.service.ServiceLookup;
import app.service.SystemPropertyAccess;
import app.sms.SmsHelpers.ThreadIdProvider;
import app.subscription.DefaultTelephony;
import app.subscription.PhoneNumberTts;
import app.telephony.TelephonyHelper;
import app.web.WebAddressText;

import com.garrobex.stubs.TelephonyProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app/** wrappers of hidden or version-dependent framework calls, grouped by purpose. */
@RunWith(RobolectricTestRunner.class)
public class AppWrappersTest {

    @Test
    public void suggestionUrisCarryTheLimitContactAndGivenNames() {
        // The two builders must give equal URIs for the same limit 5, contact 9 and two names.
        final Uri uri = AggregationUriBuilder.buildSuggestionUri(5, 9, "Ann", "Lee");
        assertEquals(SuggestionUriBuilder.buildSuggestionUri(5, 9, "Ann", "Lee"), uri);
        // With its query removed, the URI is the suggestions path of contact 9.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/9/suggestions",
                uri.buildUpon().clearQuery().build().toString());
        assertEquals("5", uri.getQueryParameter("limit"));
        // Each name gives one query parameter: two names give two, while an empty name and a null
        // name give none.
        assertEquals(2, uri.getQueryParameters("query").size());
        assertEquals(0, AggregationUriBuilder.buildSuggestionUri(5, 9, "", null)
                .getQueryParameters("query").size());
    }

    @Test
    public void numbersDatesAndAddressesAreFormattedForDisplay() {
        assertTrue(PhoneNumbers.isUriNumber("sip:ann@example.com"));
        assertFalse(PhoneNumbers.isUriNumber("555 1234"));
        final CharSequence spoken = PhoneNumberTts.toTtsPhoneNumber("555 1234");
        assertEquals(1, ((Spanned) spoken).getSpans(0, spoken.length(), TtsSpan.class).length);
        // 7 is padded to two digits.
        assertEquals("07", NumberPickerFormats.getTwoDigitFormatter().format(7));
        // Each of day, month and year appears once, in pattern order: dd, MM and yyyy give d, M
        // and y.
        assertArrayEquals(new char[] {'d', 'M', 'y'}, IcuDateFormats.getDateFormatOrder("dd.MM.yyyy"));
        assertEquals("http://example.com/a", new WebAddressText("example.com/a").toString());
    }

    @Test
    public void parcelledTextReadsBackAsWritten() {
        final Parcel parcel = Parcel.obtain();
        ParcelText.writeText(parcel, "Ann");
        // Reading must start where writing started, so the position is rewound to 0 first.
        parcel.setDataPosition(0);
        assertEquals("Ann", ParcelText.readText(parcel).toString());
        parcel.recycle();
    }

    @Test
    public void deviceQueriesAnswerFromTheHost() {
        final Context context = RuntimeEnvironment.getApplication();
        // An absent property yields the given default, 7.
        assertEquals(7, SystemPropertyAccess.getInt("no.such.property", 7));
        assertNull(ServiceLookup.getService("no.such.service"));
        assertNotNull(UserManagers.getUserManager(context));
        final TelephonyManager manager = TelephonyHelper.createTelephonyManager(context);
        // The wrapper must agree with the system service's answer, whatever the host reports.
        assertEquals(context.getSystemService(TelephonyManager.class).isVoiceCapable(),
                TelephonyHelper.isVoiceCapable(manager));
        // Multi-SIM must be reported exactly when more than one phone is counted.
        assertEquals(TelephonyManagers.isMultiSimEnabled(), DefaultTelephony.getPhoneCount() > 1);
    }

    @Test
    public void operationsTellTheirTypeCodes() {
        final Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        // The codes follow the builder used: insert 1, update 2, delete 3, assert 4.
        assertEquals(1, OperationTypes.getOperationType(
                ContentProviderOperation.newInsert(uri).build()));
        assertEquals(2, OperationTypes.getOperationType(
                ContentProviderOperation.newUpdate(uri).withValue("starred", 1).build()));
        assertEquals(3, OperationTypes.getOperationType(
                ContentProviderOperation.newDelete(uri).build()));
        assertEquals(4, OperationTypes.getOperationType(
                ContentProviderOperation.newAssertQuery(uri).withExpectedCount(1).build()));
    }

    @Test
    public void aRecipientKeepsItsSmsThread() {
        // The thread lookup queries the mms-sms authority, so a provider class is registered there
        // first.
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "mms-sms");
        final Context context = RuntimeEnvironment.getApplication();
        final long thread = ThreadIdProvider.getOrCreateThreadId(context, "555 1234");
        // The same recipient gets the same thread id back, and a different recipient gets another
        // one.
        assertEquals(thread, ThreadIdProvider.getOrCreateThreadId(context, "555 1234"));
        assertNotEquals(thread, ThreadIdProvider.getOrCreateThreadId(context, "ann@example.com"));
    }
}
