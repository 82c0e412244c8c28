// Stand-in for the vendor's problem-report app: a plain e-mail to the app's support address.
package com.garrobex.feedback.report;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class ProblemReport {
    private ProblemReport() {
    }

    /** An e-mail draft naming the app, its version and the device. */
    public static Intent createIntent(Activity activity) {
        String version = null;
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reported without a version.
        }
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Problem report: " + activity.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "Version: " + version + "\nDevice: " + Build.MODEL
                        + "\nAndroid: " + Build.VERSION.SDK_INT + "\n\n");
    }
}
