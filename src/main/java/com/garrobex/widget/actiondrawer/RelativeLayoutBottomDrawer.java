/*
 * A drawer that slides up from the bottom edge of its parent: it rests flush with the parent's
 * bottom when shown and just below it when hidden. The parent passes touches to handleTouch, where
 * a gesture detector turns mostly vertical scrolls into showDrawer or hideDrawer calls. The
 * animating flag is set when hide or reveal starts a slide and cleared by the shared listener on
 * end or cancel, so those two methods won't start a slide while one runs. While the drawer is
 * shown, a layout listener on the parent, added on attach and removed on detach, moves it back to
 * the bottom when the parent's height changes.
 */
package com.garrobex.widget.actiondrawer;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RelativeLayoutBottomDrawer extends DrawerLayout
        implements View.OnLayoutChangeListener
{

    private final GestureDetectorCompat gestureDetector;
    private boolean animating;
    /**
     * Holds the requested state even when no slide runs, and onLayoutChange reads it.
     */
    private boolean shown;

    private final AnimatorListener animatorListener = new AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }
    };

    public RelativeLayoutBottomDrawer(Context context) {
        this(context, null);
    }

    public RelativeLayoutBottomDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutBottomDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RelativeLayoutBottomDrawer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A mostly vertical scroll shows or hides the drawer depending on its direction
                int absDistanceY = (int) Math.abs(distanceY);
                // The cast truncates, so 20.9 counts as 20 and fails the threshold. For example,
                // distanceY -30.7 and distanceX 5 give 30, which passes and shows the drawer.
                if (absDistanceY > Math.abs(distanceX) && absDistanceY > 20) {
                    if (distanceY < 0) {
                        showDrawer();
                    } else {
                        hideDrawer();
                    }
                    // Marking the scroll as consumed makes handleTouch skip clearSelection.
                    return true;
                }
                return false;
            }
        });
    }

    public void hideDrawer() {
        // This is cleared even when a slide is already running, so onLayoutChange stops
        // re-aligning the drawer.
        shown = false;
        if (!animating) {
            final int height = ((View) getParent()).getHeight();
            // A parent 800 high with a 200-high drawer at y 600 slides down by 200 and ends at
            // 800, just past the bottom.
            if (getY() < height) {
                animate().yBy(getHeight()).setDuration(200).setListener(animatorListener)
                        .start();
                animating = true;
            }
        }
    }

    public void showDrawer() {
        revealDrawer(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final View parent = (View) getParent();
        if (parent != null) {
            parent.addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final View parent = (View) getParent();
        if (parent != null) {
            parent.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldHeight = oldBottom - oldTop;
        int newHeight = bottom - top;
        // Keep the drawer at the bottom if the parent has changed in height and the drawer is shown
        if (shown && newHeight != oldHeight) {
            animate()
                    .y(v.getHeight() - getHeight())
                    .setDuration(200)
                    .setListener(animatorListener)
                    .start();
        }
    }

    public void revealDrawer(boolean forceAnimation) {
        shown = true;
        final int height = ((View) getParent()).getHeight();
        final int target = height - getHeight();
        // With a parent 800 high and a drawer 200 high, target is 600. The drawer is placed there
        // directly only if it sits at or below the bottom edge.
        if (forceAnimation && getY() >= height) {
            clearAnimation();
            setY(target);
        } else if (!animating && getY() >= height) {
            animate().y(target).setDuration(200).setListener(animatorListener).start();
            animating = true;
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Pass touches from the parent layout to me first before handling locally.
     */
    public void handleTouch(MotionEvent event) {
        if (!gestureDetector.onTouchEvent(event)) {
            // Only touches that the detector did not consume, above the drawer's top, clear the
            // selection.
            if (event.getY() < getY() && isDrawerEnabled()) {
                clearSelection();
            }
        }
    }

}
