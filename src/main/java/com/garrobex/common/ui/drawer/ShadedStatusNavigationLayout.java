package com.garrobex.common.ui.drawer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that allows a customizable status bar background color, which is shaded
 * if the parent is a DrawerLayout and is interacted with.
 */
public class ShadedStatusNavigationLayout extends RelativeLayout {

    private final FrameLayout statusBarScrim;

    private ColorDrawable scrimDrawable;

    private int scrimAlpha = 255;
    private float drawerOffset = 0.0f;

    public ShadedStatusNavigationLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // We only show the status bar scrim if the window is laid out behind the status bar.
        boolean layoutInDecor = (getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;

        // The scrim is only shown when the window draws behind the status bar and this view does
        // not inset itself for it.
        if (getParent() instanceof DrawerLayout && layoutInDecor && !getFitsSystemWindows()) {
            ((DrawerLayout) getParent()).addDrawerListener(drawerListener);
            statusBarScrim.setVisibility(VISIBLE);
            // Puts the scrim above the other children so it covers them under the status bar.
            bringChildToFront(statusBarScrim);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).removeDrawerListener(drawerListener);
        }
    }

    public void setScrimColor(int scrimColor) {
        // The unsigned shift keeps only the alpha byte, 0 to 255. For example, 0x99000000 gives
        // 153.
        scrimAlpha = scrimColor >>> 24;

        scrimDrawable.setColor(scrimColor);
        updateScrimAlpha();
    }

    public ShadedStatusNavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadedStatusNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void updateScrimAlpha() {
        // The scrim fades in with the drawer. For example, offset 0.5 with alpha 153 gives 76, and
        // offset 0, the starting value, leaves it transparent.
        scrimDrawable.setAlpha((int) (drawerOffset * scrimAlpha));
    }

    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            drawerOffset = slideOffset;

            updateScrimAlpha();
        }
    };

    public ShadedStatusNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // add a view at the top to function as a status bar scrim
        int statusBarHeightId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");

        // default to 0 if we can't find the resource for some reason
        int statusBarHeight = statusBarHeightId == 0 ? 0 : getContext().getResources().getDimensionPixelSize(statusBarHeightId);
        statusBarScrim = new FrameLayout(context);
        // Full width and exactly one status bar tall, anchored as this layout's first child.
        addView(statusBarScrim, ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);

        // scrimDrawable must exist before setScrimColor runs, or updateScrimAlpha would
        // dereference null.
        scrimDrawable = new ColorDrawable(0x99000000);

        statusBarScrim.setBackground(scrimDrawable);
        // will be made visible if needed
        statusBarScrim.setVisibility(GONE);

        // Set the default color
        setScrimColor(0x99000000);
    }
}
