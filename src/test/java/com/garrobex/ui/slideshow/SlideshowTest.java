/*
 * Checks that Slideshow, given a bare PagerAdapter that implements only getCount, isViewFromObject
 * and instantiateItem, creates and shows its first page once it is an activity's content view and
 * queued main-thread work has run.
 */
package com.garrobex.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    @Test
    public void showsThePagesOfAPlainPagerAdapter() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Slideshow slideshow = new Slideshow(activity, null);
        slideshow.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                // The adapter adds the page to the container itself and returns the page as its
                // key, which is why isViewFromObject can compare with ==.
                container.addView(page);
                return page;
            }
        });

        activity.setContentView(slideshow);
        // Runs main-thread tasks queued after setContentView, such as layout, so the page exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("page 0", ((TextView) slideshow.getChildAt(0)).getText().toString());
    }
}
