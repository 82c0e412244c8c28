/*
 * Hosts one fragment in android.R.id.content. onCreate first runs the registered helpers through
 * configure. It then adds the fragment from createFragment, unless the fragment manager already
 * holds one under getFragmentTag. Each resume and each activity result is also passed to the
 * licence helper class.
 */
package common.ui.activity.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.garrobex.common.ui.licensing.ConciergeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose content is one fragment, created once and kept under {@link #getFragmentTag()}.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    /** A part that configures the activity before its fragment is added. */
    public interface Helper {
        void onConfigure();
    }

    /**
     * Helpers run in the order they were added, and a helper added twice runs twice. A helper only
     * takes part if it is added before onCreate calls configure.
     */
    private final List<Helper> helpers = new ArrayList<>();

    /** @return The tag the hosted fragment is kept under. */
    protected abstract String getFragmentTag();

    /** @return A new instance of the fragment to host. */
    protected abstract Fragment createFragment();

    /**
     * Adds a helper that {@link #configure()} runs.
     *
     * @param helper The helper to add.
     */
    protected void addHelper(final Helper helper) {
        helpers.add(helper);
    }

    /** Configures the activity, running each added helper in turn. */
    protected void configure() {
        for (final Helper helper : helpers) {
            helper.onConfigure();
        }
    }

    /** The licence is checked each time the screen comes to the front, as on the app's others. */
    @Override
    protected void onResume() {
        super.onResume();
        final Application application = getApplication();
        // The application is passed only when it implements LicenseHost; otherwise the check gets
        // null.
        ConciergeUtils.checkState(this, application instanceof ConciergeUtils.LicenseHost
                ? (ConciergeUtils.LicenseHost) application : null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, so the fragment manager handles results of fragment requests before
        // the licence helper sees the result.
        ConciergeUtils.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configure runs before the fragment is looked up or created, so whatever the helpers set
        // up is in place when createFragment is called.
        configure();

        // After a recreation the fragment manager has restored the fragment already.
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // getFragmentTag is called once for the lookup and once for the add, so it must return the
        // same tag both times.
        if (fragmentManager.findFragmentByTag(getFragmentTag()) == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, createFragment(), getFragmentTag())
                    .commit();
        }
    }
}
