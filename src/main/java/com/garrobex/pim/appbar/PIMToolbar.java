package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import shared.ui.appbar.widget.BaseToolbar;

/**
 * Toolbar whose background tint can be locked to one color through setToolbarTintColor.
 */
public class PIMToolbar extends BaseToolbar {

    /**
     * 0 means no color is locked, so every tint passed to setBackgroundTintList is applied.
     */
    private int toolbarTintColor;

    /**
     * Create a new PIMToolbar instance
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public PIMToolbar(Context context) {
        // Passes null attributes, so only theme defaults apply.
        super(context, null);
    }

    @Override
    protected BackgroundHelper createBackgroundHelper(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new BackgroundHelper(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // While a color is locked, a tint whose default color differs is dropped without notice. A
        // null tint always passes through and clears the tint.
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
        // The field is set before the call below so the new tint passes the check in
        // setBackgroundTintList. Passing 0 removes the lock but still applies a tint list of color
        // 0.
        this.toolbarTintColor = tintColor;
        setBackgroundTintList(ColorStateList.valueOf(tintColor));
    }


    /**
     * Creates a new instance of PIMToolbar using the specified Context and
     * AttributeSet.
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PIMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of PIMToolbar using the specified Context,
     * AttributeSet and default style.
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that supplies
     *                     default values for the view.
     */
    public PIMToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates a new instance of PIMToolbar using the specified Context,
     * AttributeSet, default style and default style resource.
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that supplies
     *                     default values for the view.
     * @param defStyleRes A resource identifier of a style resource that
     *                    supplies default values for the view.
     */
    public PIMToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
