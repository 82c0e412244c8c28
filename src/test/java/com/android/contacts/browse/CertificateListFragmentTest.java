package com.android.contacts.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrobex.contacts.R;
import com.garrobex.provider.CertificateContract;
import com.garrobex.stubs.CertificateProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CertificateListFragmentTest {
    /**
     * All rows share this expiry, counted in seconds, so every row shows the same expiry text and
     * the rows differ only by name and badge.
     */
    private static final long EXPIRY = 1699963200L; // 14 November 2023, noon UTC
    private Activity activity;
    private CertificateListFragment fragment;
    private long fileCertId;
    /**
     * Kept so that the details test can build the content URI of the second Ann row.
     */
    private long otherCertId;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(CertificateProviderStandIn.class,
                CertificateContract.AUTHORITY);
        // Ann signing is the default with origin 1, and Ann encryption is not the default and has
        // origin 2; the Bob row must never appear in Ann's list.
        fileCertId = addCertificate("ann@example.com", "Ann signing", 1, 1);
        otherCertId = addCertificate("ann@example.com", "Ann encryption", 0, 2);
        addCertificate("bob@example.com", "Bob signing", 1, 1);
    }

    /**
     * Writes the provider's raw column names directly and returns the new row id, parsed from the
     * URI that insert returned.
     */
    private static long addCertificate(String email, String name, int isDefault, int origin) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("description", name);
        // The issue date is 86400 * 365 = 31,536,000 seconds before the expiry; the product fits
        // in an int and is widened when subtracted from the long.
        values.put("issued_date", EXPIRY - 86400 * 365);
        values.put("expiry_date", EXPIRY);
        values.put("default2", isDefault);
        values.put("origin", origin);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CertificateContract.Certificates.CONTENT_URI, values));
    }

    private void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The colour passed here is the one the default badge is drawn in, as the first test
        // asserts.
        fragment = CertificateListFragment.newInstance("ann@example.com", Color.RED);
        // commitNow attaches the fragment and creates its view immediately, so idle() can call
        // getListView right away.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
    }

    /**
     * A ListView creates child views only when it is laid out, so after each data change it is
     * measured and laid out at exactly 480 by 800 to rebind its rows before getChildAt is used.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Each row as "name|expiry|DEFAULT", the badge only when it shows. */
    private List<String> rows() {
        ListView list = fragment.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView badge = row.findViewById(R.id.certificate_default_text_view);
            rows.add(text(row, R.id.certificate_name_text_view) + "|"
                    + text(row, R.id.certificate_expires_text_view)
                    + (badge.getVisibility() == View.VISIBLE ? "|" + badge.getText() : ""));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The position is a child index of the laid-out list; clicking the row's options button opens
     * a popup, which is returned as the most recent one.
     */
    private PopupMenu openOptions(int position) {
        fragment.getListView().getChildAt(position)
                .findViewById(R.id.certificate_options_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void listsOnlyTheAddressCertificatesWithExpiryAndDefaultBadge() {
        start();
        // Only Ann's two certificates are listed, and the default badge appears on the first row
        // only.
        assertEquals(List.of("Ann signing|Expires on November 14, 2023|DEFAULT",
                "Ann encryption|Expires on November 14, 2023"), rows());
        TextView badge = fragment.getListView().getChildAt(0)
                .findViewById(R.id.certificate_default_text_view);
        assertEquals(Color.RED, badge.getCurrentTextColor());
    }

    @Test
    public void optionsSetAndUnsetTheDefault() {
        start();
        // Row 1, which is not the default, offers "set default" and hides "unset default".
        PopupMenu menu = openOptions(1);
        assertTrue(menu.getMenu().findItem(R.id.set_default).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.unset_default).isVisible());
        // performIdentifierAction runs the item's handler as a tap would; afterwards the badge has
        // moved to row 1 and row 0 has lost it, so at most one row carries it, while the row order
        // stays the same.
        menu.getMenu().performIdentifierAction(R.id.set_default, 0);
        idle();
        assertEquals(List.of("Ann signing|Expires on November 14, 2023",
                "Ann encryption|Expires on November 14, 2023|DEFAULT"), rows());

        // A fresh popup is opened so that its items reflect the row's new default state.
        menu = openOptions(1);
        assertFalse(menu.getMenu().findItem(R.id.set_default).isVisible());
        menu.getMenu().performIdentifierAction(R.id.unset_default, 0);
        // After unsetting, no row shows the badge at all.
        idle();
        assertEquals(List.of("Ann signing|Expires on November 14, 2023",
                "Ann encryption|Expires on November 14, 2023"), rows());
    }

    @Test
    public void deletingAFileCertificateAsksFirstThenRemovesIt() {
        start();
        // Row 1, inserted with origin 2, offers no delete, while row 0, inserted with origin 1,
        // does.
        assertFalse(openOptions(1).getMenu().findItem(R.id.delete_certificate).isVisible());
        PopupMenu menu = openOptions(0);
        assertTrue(menu.getMenu().findItem(R.id.delete_certificate).isVisible());
        menu.getMenu().performIdentifierAction(R.id.delete_certificate, 0);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the confirmation is open, both rows are still listed.
        assertEquals(2, rows().size());

        // Confirming deletes the row, shows the toast and leaves only Ann encryption in the list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Certificate deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ann encryption|Expires on November 14, 2023"), rows());
    }

    @Test
    public void cancellingTheDeleteKeepsTheCertificate() {
        start();
        openOptions(0).getMenu().performIdentifierAction(R.id.delete_certificate, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling shows no toast and deletes nothing.
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, rows().size());
    }

    @Test
    public void tappingARowOpensItsDetails() {
        Uri uri = ContentUris.withAppendedId(CertificateContract.Certificates.CONTENT_URI,
                otherCertId);
        // The package manager is taught to resolve exactly this VIEW intent with the details
        // category; without a matching entry, a tap starts nothing, as the next test shows.
        Intent details = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory("com.garrobex.intent.category.CERTIFICATE_DETAILS");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.certs";
        info.activityInfo.name = "com.example.certs.DetailsActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(details, info);
        start();
        // Row 1 is Ann encryption, whose id matches the URI that was registered.
        fragment.getListView().getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
        assertTrue(started.hasCategory("com.garrobex.intent.category.CERTIFICATE_DETAILS"));
    }

    @Test
    public void tappingARowWithoutADetailsAppStartsNothing() {
        start();
        fragment.getListView().getChildAt(0).performClick();
        // Row 0 has no registered handler, so the tap neither starts an activity nor throws.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
