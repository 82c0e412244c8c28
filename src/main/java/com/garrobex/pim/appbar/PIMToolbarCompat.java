package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import shared.ui.appbar.widget.BaseToolbarCompat;

/**
 * Compat toolbar that can lock its background tint to one color, like PIMToolbar.
 */
public class PIMToolbarCompat extends BaseToolbarCompat {

    private int toolbarTintColor;

    /**
     * Create a new PIMToolbarCompat instance
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public PIMToolbarCompat(Context context) {
        super(context);
    }

    @Override
    protected BackgroundHelper createBackgroundHelper(AttributeSet attrs, int defStyleAttr) {
        // 0 is passed as the default style resource, so no style resource supplies defaults.
        return new BackgroundHelper(this, attrs, defStyleAttr, 0);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // While a color is locked, a tint with a different default color is ignored. Null always
        // passes through.
        if (tint == null || toolbarTintColor == 0 || tint.getDefaultColor() == toolbarTintColor) {
            super.setBackgroundTintList(tint);
        }
    }

    /**
     * Sets the tint color for the toolbar background.  After setting the tint color, the background
     * tint cannot be changed to another color (except by calling this method again).
     * @param tintColor The tint color for the toolbar background
     */
    public void setToolbarTintColor(int tintColor) {
        // Set the field first so the tint applied below passes the check. 0 removes the lock.
        this.toolbarTintColor = tintColor;
        setBackgroundTintList(ColorStateList.valueOf(tintColor));
    }


    /**
     * Creates a new instance of PIMToolbarCompat using the specified Context
     * and AttributeSet.
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PIMToolbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of PIMToolbarCompat using the specified Context,
     * AttributeSet and default style.
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that supplies
     *                     default values for the view.
     */
    public PIMToolbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
