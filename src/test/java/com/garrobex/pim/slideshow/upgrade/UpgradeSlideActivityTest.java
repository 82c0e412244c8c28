/*
 * Tests UpgradeSlideActivity and its SlideBuilder. The builder collects slides keyed by version
 * strings and keeps those above the minimum and up to the maximum, sorted by version. If any
 * remain, it starts the activity with their resource ids as parallel integer lists in the intent
 * extras. The activity pages through the slides in a ViewPager with Next, Done and Skip controls,
 * and static helpers compare versions by their numeric parts. Each run starts the activity from
 * the intent the builder fired, so every test goes through the builder first.
 */
package com.garrobex.pim.slideshow.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.pim.slideshow.FeatureSlide;
import com.garrobex.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpgradeSlideActivityTest {

    /**
     * Each SlideResources gives a layout, a background color, an image, a title and a subtitle, in
     * that order.
     */
    private static final SlideResources WELCOME = new SlideResources(R.layout.slideshow_welcome_slide,
            R.color.slideshow_background, R.drawable.slideshow_welcome_image,
            R.string.slideshow_welcome_title, R.string.slideshow_welcome_subtitle);
    private static final SlideResources NEW_LOOK = new SlideResources(R.layout.slideshow_new_look_slide,
            R.color.slideshow_background, R.drawable.slideshow_new_look_image,
            R.string.slideshow_new_look_title, R.string.slideshow_new_look_subtitle);
    private static final SlideResources DARK_THEME = new SlideResources(R.layout.slideshow_dark_theme_slide,
            R.color.slideshow_background, R.drawable.slideshow_dark_theme_image,
            R.string.slideshow_dark_theme_title, R.string.slideshow_dark_theme_subtitle);

    /**
     * Adds the slides out of version order to show that the builder sorts them. Returns the intent
     * started from a throwaway host, or null when the builder starts nothing.
     */
    private static Intent startBuilder(String max, String min) {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        new UpgradeSlideActivity.SlideBuilder(max, min)
                .addSlide("2.1", DARK_THEME).addSlide("1.0", WELCOME).addSlide("2.0", NEW_LOOK)
                .start(host);
        return shadowOf(host).getNextStartedActivity();
    }

    private static UpgradeSlideActivity showSlides(String max, String min) {
        return Robolectric.buildActivity(UpgradeSlideActivity.class, startBuilder(max, min))
                .setup().get();
    }

    /**
     * The pager marks its current page as selected, and that child is the slide on screen.
     */
    private static View shownSlide(Activity activity) {
        final ViewGroup pager = activity.findViewById(R.id.slideshow_pager);

        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).isSelected()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no slide shown");
    }

    private static String title(View slide) {
        return ((TextView) slide.findViewById(R.id.slideshow_title)).getText().toString();
    }

    @Test
    public void builderStartsTheSlidesInRangeOrNothing() {
        // With a maximum of 2.1 and a minimum of 1.0, the 1.0 slide is left out and 2.1 is kept,
        // so the range excludes its lower bound and includes its upper one.
        final Intent intent = startBuilder("2.1", "1.0");

        assertEquals(UpgradeSlideActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(R.layout.slideshow_new_look_slide, R.layout.slideshow_dark_theme_slide),
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_layout_resources"));
        assertEquals(Arrays.asList(R.string.slideshow_new_look_title, R.string.slideshow_dark_theme_title),
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_title_resources"));

        // No slide lies above 2.1 and up to 3.0, so no activity starts.
        assertNull(startBuilder("3.0", "2.1"));
    }

    private static void swipeLeft(View pager) {
        // A horizontal drag from 90 to 10 percent of the width across the middle, in three events
        // 50 milliseconds apart, far enough to turn to the next page.
        final float y = pager.getHeight() / 2f;
        final float[] xs = {pager.getWidth() * 0.9f, pager.getWidth() * 0.5f, pager.getWidth() * 0.1f};
        final int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};

        for (int i = 0; i < xs.length; i++) {
            final MotionEvent event = MotionEvent.obtain(0, i * 50, actions[i], xs[i], y, 0);
            pager.dispatchTouchEvent(event);
            // Each event is recycled after dispatch because MotionEvent.obtain takes it from a
            // pool.
            event.recycle();
        }
    }

    @Test
    public void userSwipesThroughTitlesAndImages() {
        // A minimum of 0.9 lets the 1.0 welcome slide in, so it is shown first, followed by the
        // 2.0 slide.
        final UpgradeSlideActivity activity = showSlides("2.1", "0.9");
        final ViewPager pager = activity.findViewById(R.id.slideshow_pager);

        assertEquals(3, pager.getAdapter().getCount());
        View slide = shownSlide(activity);
        assertEquals("What's new in Contacts", title(slide));
        assertTrue(((ImageView) slide.findViewById(R.id.slideshow_image)).getDrawable() != null);

        swipeLeft(pager);
        slide = shownSlide(activity);
        assertEquals("A new look", title(slide));
        assertEquals("Contacts has a fresh, cleaner design.",
                ((TextView) slide.findViewById(R.id.slideshow_subtitle)).getText().toString());
        assertTrue(((ImageView) slide.findViewById(R.id.slideshow_image)).getDrawable() != null);
    }

    @Test
    public void darkThemeCheckboxTurnsDarkThemeOn() {
        // With a minimum of 1.0 the slides are 2.0 then 2.1, so one swipe reaches the dark theme
        // slide.
        final UpgradeSlideActivity activity = showSlides("2.1", "1.0");
        final ViewPager pager = activity.findViewById(R.id.slideshow_pager);

        swipeLeft(pager);
        final ViewGroup body = shownSlide(activity).findViewById(R.id.slideshow_body);
        // The checkbox is expected as the last child of the slide body.
        final CheckBox checkBox = (CheckBox) body.getChildAt(body.getChildCount() - 1);
        assertEquals("Use dark theme", checkBox.getText().toString());
        assertFalse(new ContactsPreferences(activity).isDarkThemeEnabled());

        // The click stores the dark theme preference straight away, with no further step.
        checkBox.performClick();

        assertTrue(new ContactsPreferences(activity).isDarkThemeEnabled());
    }

    @Test
    public void zoomingTheFeatureImageOutCentersItAgain() {
        final UpgradeSlideActivity activity = showSlides("2.1", "1.0");
        swipeLeft(activity.findViewById(R.id.slideshow_pager));
        final FeatureSlide slide = (FeatureSlide) shownSlide(activity);
        final RelativeLayout.LayoutParams image =
                (RelativeLayout.LayoutParams) slide.findViewById(R.id.slideshow_image).getLayoutParams();
        // The image starts aligned to the bottom of the slide.
        assertEquals(RelativeLayout.TRUE, image.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        // A zoom of 0 drops the bottom rule and centres the image in the slide instead.
        slide.setZoom(0);

        assertEquals(0, image.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, image.getRule(RelativeLayout.CENTER_IN_PARENT));
    }

    @Test
    public void doneOnTheLastSlideOrSkipClosesTheScreen() {
        final UpgradeSlideActivity activity = showSlides("2.1", "0.9");
        final TextView next = activity.findViewById(R.id.slideshow_next);

        // With three slides, the first Next goes to the second slide and keeps its label, the
        // second reaches the last slide and becomes Done, and the third finishes the activity.
        next.performClick();
        assertEquals("Next", next.getText().toString());
        assertFalse(activity.isFinishing());
        next.performClick();
        assertEquals("Done", next.getText().toString());
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());

        final UpgradeSlideActivity skipped = showSlides("2.1", "0.9");
        // Skip finishes the activity from the first slide.
        skipped.findViewById(R.id.slideshow_skip).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void versionHelpersOrderByVersionCode() {
        // 1.0 and 3.0 fall outside the range, and the rest come back in ascending order.
        assertEquals(Arrays.asList("1.1", "1.2", "2.0"), UpgradeSlideActivity.filterVersions(
                Arrays.asList("2.0", "1.0", "1.2", "3.0", "1.1"), "2.0", "1.0"));
        // Parts compare as numbers, so 1.10 sorts after 1.9, unlike a string comparison.
        assertEquals(Arrays.asList("1.9", "1.10", "2.0"), UpgradeSlideActivity.filterVersions(
                Arrays.asList("1.10", "2.0", "1.9"), "2.1", "0"));
        // Four parts are cut to the first three; two parts stay as they are.
        assertEquals("1.2.3", UpgradeSlideActivity.getShortVersion("1.2.3.4"));
        assertEquals("1.2", UpgradeSlideActivity.getShortVersion("1.2"));
        // The test application's version, as getCurrentVersion reads it, must be 2.1.
        assertEquals("the newest slide's", "2.1",
                UpgradeSlideActivity.getCurrentVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void versionWithLettersIsRefused() {
        try {
            // A part that is not a number fails parsing with NumberFormatException.
            UpgradeSlideActivity.toVersionCode("2.0-beta");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void slidesGivingImagesForSomeVersionsOnlyAreRefused() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One slide gives an image and the other gives 0 for both color and drawable. The builder
        // still starts the activity, but setting it up must throw IllegalArgumentException.
        new UpgradeSlideActivity.SlideBuilder("2.1", "1.0").addSlide("2.0", NEW_LOOK)
                .addSlide("2.1", new SlideResources(R.layout.slideshow_dark_theme_slide, 0, 0,
                        R.string.slideshow_dark_theme_title, R.string.slideshow_dark_theme_subtitle))
                .start(host);
        try {
            Robolectric.buildActivity(UpgradeSlideActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
