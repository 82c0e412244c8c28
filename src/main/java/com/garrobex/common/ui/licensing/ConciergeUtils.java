/*
 * Static helpers that read the app's license state from the ConciergeClient singleton and react to
 * it. checkState either waits for the state to leave INIT through a one-shot listener, or hands
 * the state to notifyStateChanged. Only while the host is in the foreground does
 * notifyStateChanged act: it may launch the nag activity with request code 1024, and it forwards
 * the state to an activity implementing StateListener. The activity must route its results to
 * handleActivityResult, which exits the app when the nag returns OK without a completed purchase
 * while the state is NOT_PAID. Two more helpers build intents for the available-apps page and the
 * license screen.
 */
package com.garrobex.common.ui.licensing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.log.AppLog;
import com.garrobex.concierge.ConciergeClient;
import com.garrobex.concierge.LicenseState;
import com.garrobex.concierge.StateChangeListener;

/**
 * Class to hold static methods for working with Concierge
 */
public final class ConciergeUtils {

  /**
   * LicenseHost will be used by ConciergeUtils to decide whether the nag
   * activity should be displayed and what to do on foreground or background
   * transitions
   */
  public interface LicenseHost {
    /**
     * Decides only whether the nag is launched for NOT_PAID or TRIAL; it is consulted after the
     * foreground test.
     */
    public boolean needsNag();

    /**
     * Passed to Concierge when building both the nag and license intents, and while true,
     * processActivityResult ignores nag results.
     */
    public boolean isSuppressed();

    /**
     * When false, notifyStateChanged drops the state change entirely: no nag is shown and the
     * StateListener gets no callback.
     */
    public boolean isForeground();
  }

  /**
   * Never registered: notifyStateChanged tests the activity given to checkState with instanceof.
   */
  public interface StateListener {
    public void onStateChanged(final LicenseState state);
  }

  /**
   * Checks the license state of the activity's package. While the state is
   * still being initialized, the check is repeated once Concierge reports a
   * state change for the package.
   * 
   * @param activity
   *        the activity being checked
   * @param application
   *        the license host of the activity
   */
  public static void checkState(final Activity activity, final LicenseHost application) {
    // Null inputs are only logged; nothing is thrown.
    if (activity != null && application != null) {
      AppLog.i("LUtils", "checkState: %s", activity.getComponentName()
          .toString());
      final ConciergeClient concierge = ConciergeClient.getInstance();
      final String packageName = activity.getPackageName();
      final LicenseState state = concierge.getState(activity, packageName);
      AppLog.i("LUtils", "state: %d", state.ordinal());

      // INIT means the state is not known yet, so instead of acting, the code waits for Concierge
      // to report a change for this package and then reruns the whole check.
      if (state == LicenseState.INIT) {
        concierge.addStateListener(new StateChangeListener() {
          @Override
          public void onStateChanged(final String packageNameStateChanged) {
            // The listener hears changes for every package, so changes for other packages are
            // ignored and the listener stays registered.
            if (packageNameStateChanged.equals(packageName)) {
              AppLog.i("LUtils", "onStateChanged");
              checkState(activity, application);
              // Removed only after the recheck. If the recheck still sees INIT, it has already
              // added a fresh listener, so each round leaves exactly one listener. Until it fires,
              // the listener keeps the activity reachable.
              concierge.removeStateListener(this);
            }
          }
        });
      } else {
        notifyStateChanged(activity, concierge, application, state);
      }
    } else {
      AppLog.e("LUtils", "null activity or null application");
    }
  }

  private static void notifyStateChanged(final Activity activity, final ConciergeClient concierge,
      final LicenseHost application, final LicenseState state) {
    if (activity == null || application == null || concierge == null) {
      AppLog.e("LUtils", "null activity or null application or null concierge");
      return;
    }
    final String shortComponentString = activity.getComponentName()
        .toShortString();
    AppLog.i("LUtils", "onStateChanged:%s :%d", shortComponentString, state.ordinal());
    // Unreachable from checkState, which calls this only with non-INIT states; it is logged as
    // error code 4.
    if (state == LicenseState.INIT) {
      AppLog.e("LUtils", "Error code: %d", 4);
    } else if (application.isForeground()) {
      // Any state other than NOT_PAID or TRIAL skips the nag but is still forwarded to the
      // StateListener below.
      if (state == LicenseState.NOT_PAID || state == LicenseState.TRIAL) {
        showNagIfNeeded(activity, concierge, application);
      }
      if (activity instanceof StateListener) {
        final StateListener stateListener = (StateListener) activity;
        stateListener.onStateChanged(state);
      }
    } else {
      AppLog.i("LUtils", "Ignoring state change while in background");
    }
  }

  private static void showNagIfNeeded(final Activity activity, final ConciergeClient concierge,
      final LicenseHost application) {
    if (activity == null || application == null || concierge == null) {
      AppLog.e("LUtils", "null activity or null application or null concierge");
    } else if (application.needsNag()) {
      final Intent nagIntent = concierge.getNagIntent(activity, activity.getPackageName(), application.isSuppressed());
      // A null intent from getNagIntent means nothing is shown.
      if (nagIntent != null) {
        // Launching from a finishing or destroyed activity is skipped silently, and the nag is not
        // retried.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
          // 1024 is the request code that processActivityResult checks, so the result must come
          // back through handleActivityResult.
          activity.startActivityForResult(nagIntent, 1024);
        }
      } else {
        AppLog.i("LUtils", "nagIntent is NULL");
      }
    }
  }

  public static void handleActivityResult(final Activity activity, final int requestCode, final int resultCode,
      final Intent data) {
    // Here the LicenseHost is always the Application. An application that is not a LicenseHost
    // logs error code 1 and the result is dropped. A null activity throws at this line, before the
    // null check further down.
    final Application application = activity.getApplication();
    if (application instanceof LicenseHost) {
      processActivityResult(activity, requestCode, resultCode, data, (LicenseHost) application);
    } else {
      AppLog.e("LUtils", "Cannot handle activity result. Error code: %d", 1);
    }
  }

  private static void processActivityResult(final Activity activity, final int requestCode, final int resultCode,
      final Intent data, final LicenseHost application) {
    // Results for other request codes are ignored, so callers can pass every result through.
    if (requestCode == 1024) {
      if (activity == null || application == null) {
        AppLog.e("LUtils", "null activity or null application");
      } else if (application.isSuppressed()) {
        // Results are ignored while the nag is suppressed
      } else {
        AppLog.i("LUtils", "Got Activity Result: RequestCode:%d ResultCode:%d", requestCode, resultCode);
        // A nag that returns anything other than RESULT_OK, or returns without data, leaves the
        // app running.
        if (resultCode != Activity.RESULT_OK) {
          AppLog.d("LUtils", "result is not ok: %d", resultCode);
        } else if (data == null) {
          AppLog.d("LUtils", "got null intent");
        } else {
          final ConciergeClient concierge = ConciergeClient.getInstance();
          final String packageName = activity.getPackageName();
          // The current state is read first, and the purchase-completed extra overrides it to
          // PAID. So the app ends only on an OK result without that flag while the state is
          // NOT_PAID. For example, TRIAL without the flag keeps running.
          LicenseState state = concierge.getState(activity, packageName);
          if (data.getBooleanExtra("com.garrobex.concierge.extra.PURCHASE_COMPLETED", false)) {
            state = LicenseState.PAID;
            AppLog.i("LUtils", "activity result indicates user followed through");
          } else {
            AppLog.i("LUtils", "activity result indicates user did not follow through");
          }
          if (state == LicenseState.NOT_PAID) {
            AppLog.i("LUtils", "exiting app");
            activity.finishAndRemoveTask();
            // Removes the task and then ends the process with status 0.
            System.exit(0);
          }
        }
      }
    }
  }

  /**
   * Builds an intent to show the "Available Apps" page.
   *
   * @param packageName
   *        Name of the package to request the "Available Apps" page to
   *        display. If null, no package name is added to the intent.
   *
   * @return An Intent for the "Available Apps" page.
   */
  public static Intent createAvailableAppsIntent(final String packageName) {
    // An implicit intent carrying only an action; the package extra is added only when a name is
    // given.
    final Intent intent = new Intent("com.garrobex.intent.action.SHOW_AVAILABLE_APPS");

    // If package name was provided, then add it to the intent
    if (packageName != null) {
      intent.putExtra("com.garrobex.extra.PACKAGE_NAME", packageName);
    }
    return intent;
  }

  /**
   * Builds an intent for the Concierge app
   *
   * @param context
   *        context
   *
   * @param application
   *        application
   *
   * @return the intent from Concierge, or null if context or application is null
   */
  public static Intent createNagIntent(final Context context, final LicenseHost application) {
    Intent intent = null;
    if (context == null || application == null) {
      AppLog.d("LUtils", "null context or null application");
    } else {
      final ConciergeClient concierge = ConciergeClient.getInstance();
      final String packageName = context.getPackageName();
      // No license state is checked before building this intent; null is returned when either
      // input is null.
      intent = concierge.getLicenseIntent(context, packageName, application.isSuppressed());
    }
    return intent;
  }

}
