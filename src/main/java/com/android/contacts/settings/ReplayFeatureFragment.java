/*
 * Registers this fragment as the click listener of the replay_feature row. A tap builds a
 * slideshow with UpgradeSlideActivity.SlideBuilder and starts it from the hosting activity. Each
 * tap makes a fresh builder, so nothing is kept between taps.
 */
package com.android.contacts.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;
import com.garrobex.pim.slideshow.upgrade.SlideResources;
import com.garrobex.pim.slideshow.upgrade.UpgradeSlideActivity;

/**
 * Replays the slides that introduced each release of the app.
 */
public class ReplayFeatureFragment extends BaseSettingsFragment
        implements Preference.OnPreferenceClickListener {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_replay_feature;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        findPreference("replay_feature").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // SlideBuilder is given "2.1" and "0" as its two leading strings. Each addSlide ties a
        // version string to a layout, background colour, image, title and subtitle. Three slides,
        // for 1.0, 2.0 and 2.1, are added before start runs them on the activity.
        new UpgradeSlideActivity.SlideBuilder("2.1", "0")
                .addSlide("1.0", new SlideResources(R.layout.slideshow_welcome_slide,
                        R.color.slideshow_background, R.drawable.slideshow_welcome_image,
                        R.string.slideshow_welcome_title, R.string.slideshow_welcome_subtitle))
                .addSlide("2.0", new SlideResources(R.layout.slideshow_new_look_slide,
                        R.color.slideshow_background, R.drawable.slideshow_new_look_image,
                        R.string.slideshow_new_look_title, R.string.slideshow_new_look_subtitle))
                .addSlide("2.1", new SlideResources(R.layout.slideshow_dark_theme_slide,
                        R.color.slideshow_background, R.drawable.slideshow_dark_theme_image,
                        R.string.slideshow_dark_theme_title, R.string.slideshow_dark_theme_subtitle))
                .start(getActivity());
        // True marks the tap as handled.
        return true;
    }
}
