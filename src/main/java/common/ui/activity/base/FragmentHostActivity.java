package common.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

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

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configure();

        // After a recreation the fragment manager has restored the fragment already.
        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.findFragmentByTag(getFragmentTag()) == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, createFragment(), getFragmentTag())
                    .commit();
        }
    }
}
