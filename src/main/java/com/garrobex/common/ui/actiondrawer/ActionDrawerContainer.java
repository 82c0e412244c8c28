/*
 * A LinearLayout that watches its parent's layout while attached to a window. When its
 * animateOnResize flag is set and the parent's height changes, it animates its own vertical
 * translation from the current value back to zero over 200 ms. Each resize builds a new
 * ValueAnimator that shares one update listener, and any animator still running is cancelled
 * first.
 */
package com.garrobex.common.ui.actiondrawer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garrobex.widget.actiondrawer.DrawerLayout;

public class ActionDrawerContainer extends LinearLayout
        implements View.OnLayoutChangeListener {

    /**
     * While false, onLayoutChange returns at once, and resizing the parent causes no animation.
     */
    private boolean animateOnResize = false;

    private ValueAnimator translationAnimator;
    private ValueAnimator.AnimatorUpdateListener translationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int translationY = (Integer) animation.getAnimatedValue();
            ActionDrawerContainer.this.setTranslationY(translationY);
        }
    };

    public ActionDrawerContainer(Context context) {
        this(context, null);
    }

    public ActionDrawerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionDrawerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ActionDrawerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers on the parent rather than on itself, because the parent's height change
        // triggers the animation; onDetachedFromWindow removes the same listener.
        View parentView = (View) getParent();
        if (parentView != null)
            parentView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        View parentView = (View) getParent();
        if (parentView != null)
            parentView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // Only the height is compared, so a parent going from 800 to 600 px tall animates, while a
        // change in width alone does not.
        if (!animateOnResize || bottom - top == oldBottom - oldTop)
            return;

        // Cancelling keeps two animators from writing translationY at once; the new one starts
        // from wherever the old one stopped.
        if (translationAnimator != null && translationAnimator.isStarted())
            translationAnimator.cancel();

        translationAnimator = ValueAnimator.ofInt(Math.round(getTranslationY()),
                0);

        translationAnimator.setDuration(200);
        translationAnimator.addUpdateListener(translationUpdateListener);

        translationAnimator.start();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) child;
        }
    }

    public void setVisibilityStateChangeListener(
            VisibilityStateChangeListener listener) {
    }

    public interface VisibilityStateChangeListener {
    }
}
