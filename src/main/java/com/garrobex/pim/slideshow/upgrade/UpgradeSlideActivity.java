package com.garrobex.pim.slideshow.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;

import common.ui.activity.base.FragmentHostActivity;

import com.garrobex.pim.slideshow.FeatureFragment;
import com.garrobex.pim.slideshow.SlideController;
import com.garrobex.pim.slideshow.SlideHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upgrade slideshow hosting activity.
 * <p>
 * To display a slide show, an application calls the following methods on the
 * {@link SlideBuilder} class:
 * <ul>
 * <li>{@link SlideBuilder#addSlide(String, SlideResources)} - to specify upgrade slide
 * resources for a particular version of the application.</li>
 * <li>{@link SlideBuilder#start(Activity)} - to display the upgrade slideshow.</li>
 * </ul>
 * <p>
 * If the {@link SlideBuilder#setRequestCode(int)} method has been called, the activity is
 * started for a result with that request code.
 */
public class UpgradeSlideActivity extends FragmentHostActivity implements SlideController.SlideListener {

    /**
     * Builder class used to configure and launch the {@code UpgradeSlideActivity} activity.
     * <p>
     * Applications must minimally invoke {@link #addSlide(String, SlideResources)} and
     * {@link #start(Activity)} methods on this class in order to launch an upgrade slide show.
     */
    public static class SlideBuilder {

        /**
         * Creates a new SlideBuilder instance.
         *
         * @param maxVersion The maximum (inclusive) application version that slide show resources
         *                   may be defined for (ie. ignore versions greater than this).
         * @param minVersion The minimum (exclusive) application version that slide show resources
         *                   may be defined for (ie. ignore versions less than or equal to this).
         */
        public SlideBuilder(final String maxVersion, final String minVersion) {
            // filterVersions passes both bounds through toVersionCode, so each must be
            // dot-separated digits.
            this.maxVersion = maxVersion;
            this.minVersion = minVersion;
        }

        /**
         * Adds a new set of slide resources for configuring a slide instance for the given version.
         *
         * @param version The version that the slide resources are valid for.
         * @param slideResources The slide resources for the given version (slide instance).
         * @return SlideBuilder instance that this method has been invoked on.
         */
        public SlideBuilder addSlide(final String version,
                                     final SlideResources slideResources) {

            // All five maps take the same key, so a version added once is present in each. Adding
            // the same version again replaces its earlier resources.
            layouts.put(version, slideResources.layouts);
            backgrounds.put(version, slideResources.backgrounds);
            images.put(version, slideResources.images);
            titles.put(version, slideResources.titles);
            subtitles.put(version, slideResources.subtitles);

            return this;
        }

        /**
         * Sets the request code used to start the slide show activity for a result.
         *
         * @param requestCode The request code to use.
         * @return SlideBuilder instance that this method has been invoked on.
         */
        public SlideBuilder setRequestCode(final int requestCode) {
            // If this is never called, requestCode stays null, and start then uses a plain
            // startActivity.
            this.requestCode = requestCode;

            return this;
        }

        /**
         * Starts the upgrade slide show if one is to be presented.
         * <p>
         * An upgrade slideshow is only shown if one or more upgrade slides are configured for
         * versions within the maxVersion/minVersion range.
         *
         * @param context An Activity instance used to launch the upgrade slideshow activity.
         */
        public void start(final Activity context) {

            // Get the list of application versions to run slides for - ie. versions that slide
            // resources have been defined for (filtered by the maxVersion/minVersion values).
            final List<String> versions = filterVersions(new ArrayList<String>(layouts.keySet()),
                    maxVersion, minVersion);

            // Nothing is launched when no configured version lies inside the range.
            if (versions.isEmpty()) {
                return;
            }

            // Get a layout/background/image/title/subtitle resource ID list for each application /
            // slide version.
            final ArrayList<Integer> layoutIds = new ArrayList<>();
            final ArrayList<Integer> backgroundIds = new ArrayList<>();
            final ArrayList<Integer> imageIds = new ArrayList<>();
            final ArrayList<Integer> titleIds = new ArrayList<>();
            final ArrayList<Integer> subtitleIds = new ArrayList<>();

            // The five lists are parallel: index i of each list holds the resources of the i-th
            // version, in ascending version-code order.
            for (final String version : versions) {
                layoutIds.add(layouts.get(version));
                backgroundIds.add(backgrounds.get(version));
                imageIds.add(images.get(version));
                titleIds.add(titles.get(version));
                subtitleIds.add(subtitles.get(version));
            }

            // Create intent and set the resource ID lists.
            final Intent intent = new Intent(context, UpgradeSlideActivity.class);

            // createFragment passes this intent to UpgradeFragments.newInstance, so these keys are
            // the contract with the fragment.
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_layout_resources", layoutIds);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_background_resources", backgroundIds);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_image_resources", imageIds);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_title_resources", titleIds);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_subtitle_resources", subtitleIds);

            // Start the upgrade slideshow activity with or without a request code that expects a
            // result.
            if (requestCode == null) {
                context.startActivity(intent);
            }
            else {
                context.startActivityForResult(intent, requestCode);
            }
        }

        /** The maximum (inclusive) application version that slide show resources may be defined for. */
        protected final String maxVersion;
        /** The minimum (exclusive) application version that slide show resources may be defined for. */
        protected final String minVersion;

        /** The request code to use for the upgrade slide. */
        protected Integer requestCode;

        /** Layout resource ID mappings, indexed by application / slide version string. */
        protected final Map<String, Integer> layouts = new HashMap<>();
        /** Background resource ID mappings, indexed by application / slide version string. */
        protected final Map<String, Integer> backgrounds = new HashMap<>();
        /** Large image resource ID mappings, indexed by application / slide version string. */
        protected final Map<String, Integer> images = new HashMap<>();
        /** Title resource ID mappings, indexed by application / slide version string. */
        protected final Map<String, Integer> titles = new HashMap<>();
        /** Subtitle resource ID mappings, indexed by application / slide version string. */
        protected final Map<String, Integer> subtitles = new HashMap<>();
    }

    /**
     * Get the current version.
     *
     * @param context A Context instance.
     * @return A version string, or an empty string if the package could not be found.
     */
    public static String getCurrentVersion(final Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            // versionName is null when the package declares none, and that null is returned as is.
            return packageInfo.versionName;
        }
        catch (final PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e("UpgradeSlideActivity", "getCurrentVersion(): got exception",
                    nameNotFoundException);
        }

        // An empty result means the version is unknown. toVersionCode cannot parse it.
        return "";
    }

    @Override
    protected String getFragmentTag() {
        // onPause and onResume find the hosted fragment by this tag.
        return "UpgradeSlideFragment";
    }

    /**
     * Create a fragment instance that will be hosted in the content of the current activity.
     *
     * @return Fragment instance to host.
     */
    @Override
    protected Fragment createFragment() {
        // The fragment is built from the launching intent, which carries the resource lists that
        // SlideBuilder.start put there.
        return UpgradeFragments.newInstance(this, getIntent());
    }

    /**
     * Configure the activity, creating and adding the slide helper first.
     */
    @Override
    protected void configure() {

        // Create and add the slide helper.
        helper = createHelper();

        // The helper is added before the base configuration runs.
        addHelper(helper);
        super.configure();
    }

    /**
     * Create the helper.
     *
     * @return Helper.
     */
    protected SlideHelper createHelper() {
        // Override this to supply a different helper; configure stores the result in helper.
        return new SlideHelper(this);
    }

    /**
     * Perform any required pause processing.
     */
    @Override
    protected void onPause() {

        // Disconnect this activity from the slide controller of the hosted fragment.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());

        // A missing fragment, or one of another type, is skipped.
        if (fragment instanceof FeatureFragment) {
            final SlideController slideController =
                    ((FeatureFragment) fragment).getSlideController();

            if (slideController != null) {
                // This pairs with addListener in onResume, so the activity listens only while
                // resumed and is never registered twice.
                slideController.removeListener(this);
            }
        }
        super.onPause();
    }

    /**
     * Perform any required resume processing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Connect this activity to (and refresh) the slide controller of the hosted fragment.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());

        if (fragment instanceof FeatureFragment) {
            final SlideController slideController = ((FeatureFragment) fragment).getSlideController();

            if (slideController != null) {
                slideController.addListener(this);
                // refresh runs after addListener, so this activity is already registered when it
                // runs.
                slideController.refresh();
            }
        }
    }

    /**
     * Truncate the version and return the shortened string.
     *
     * @param version Version to truncate.
     * @return The short version.
     */
    public static String getShortVersion(final String version) {
        return truncateVersion(version, 3);
    }

    /**
     * Truncate the version to the given number of parts and return the shortened string.
     *
     * @param version Version to truncate.
     * @param numParts Number of parts to include.
     * @return The truncated version.
     */
    public static String truncateVersion(final String version, final int numParts) {
        // The dot is escaped because split takes a regular expression; an unescaped dot would
        // match every character.
        final String[] parts = version.split("\\.");
        final StringBuilder builder = new StringBuilder("");
        // A version with fewer parts than requested is kept whole, e.g. "1.2" stays "1.2". A
        // numParts of zero or less gives an empty string.
        final int numToUse = Math.min(parts.length, numParts);

        for (int i = 0; i < numToUse; i++) {
            if (i != 0) {
                builder.append('.');
            }
            builder.append(parts[i]);
        }

        return builder.toString();
    }

    /**
     * Get the version code for a version string (its first three parts, each below 1000).
     *
     * @param version Version string.
     * @return Version code.
     */
    public static int toVersionCode(final String version) {
        // Each of the first three parts takes three digits and a missing part counts as 0, e.g.
        // "1.10" gives 1010000 and "2" gives 2000000. Any part that isn't digits makes
        // Integer.valueOf throw NumberFormatException.
        final String[] parts = version.split("\\.");
        int code = 0;
        for (int i = 0; i < 3; i++) {
            code = code * 1000 + (i < parts.length ? Integer.valueOf(parts[i]) : 0);
        }
        return code;
    }

    /**
     * Given a list of versions and a minimum/maximum version number, return the versions
     * that are within that range.
     *
     * @param versions List of versions to compare.
     * @param maxVersion Maximum version (inclusive).
     * @param minVersion Minimum version (exclusive).
     * @return List of versions that fall within the range.
     */
    public static List<String> filterVersions(final List<String> versions,
                                              final String maxVersion,
                                              final String minVersion) {

        final List<String> filteredVersions = new ArrayList<>();
        final List<Integer> matchingVersionCodes = new ArrayList<>();
        final SparseArray<String> versionNames = new SparseArray<>();

        final int maxVersionCode = toVersionCode(maxVersion);
        final int minVersionCode = toVersionCode(minVersion);

        // Check every version, create a list of the ones that are in the range.
        for (final String version : versions) {

            final int versionCode = toVersionCode(version);

            // The minimum is exclusive and the maximum inclusive. With bounds 1.0 and 1.2, 1.1
            // and 1.2 pass but 1.0 does not.
            if ((versionCode > minVersionCode) &&
                    (versionCode <= maxVersionCode)) {
                matchingVersionCodes.add(versionCode);
                // Versions with the same code share one slot. The last name put is the one
                // returned, once for each match.
                versionNames.put(versionCode, version);
            }
        }

        // Sort the list by versions and create the sorted list of version strings.
        Collections.sort(matchingVersionCodes);

        // The result is ordered by numeric version code, not by input order or string order.
        for (final Integer versionCode : matchingVersionCodes) {
            filteredVersions.add(versionNames.get(versionCode));
        }

        return filteredVersions;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onSlideshowFinished(final boolean terminatedEarly) {

        // Mark the activity as finished.
        finish();
    }

    /** Slide helper for this activity. */
    protected SlideHelper helper;
}
