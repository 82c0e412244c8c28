package com.garrobex.common.ui.bblist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrobex.common.ui.R;

/**
 * Wrapper Layout to draw a surrounding highlighter around a rectangle.
 * This class inflates a layout that draws a border on portions of all 4 sides, thus providing a manner to
 * draw an "open rectange" shape.
 */
public class MultiSelectHighlightableLayout extends RelativeLayout {

    private View leftSelector;
    private View topSelector;
    private View rightSelector;
    private View bottomSelector;

    public MultiSelectHighlightableLayout(Context context) {
        this(context, null);
    }

    /**
     * Sets the highlight state of the view.
     */
    public void setHighlightState(boolean isSelected, boolean hasFocus) {
        // Every state except resetHighlight shows at least the side borders.
        if (isSelected && hasFocus) {
            // Side borders only
            updateSelectorVisibility(1);
        } else if (hasFocus) {
            // Side and top borders
            updateSelectorVisibility(2);
        } else if (isSelected) {
            // Side and bottom borders
            updateSelectorVisibility(4);
        } else {
            // All four borders
            updateSelectorVisibility(7);
        }
    }

    public MultiSelectHighlightableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectHighlightableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiSelectHighlightableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Only this constructor inflates, and the others chain into it, so the selector fields are
        // set before any highlight call.
        initViews(context);
    }

    // 0 hides every border; any other value shows the side borders, bit 2 adds the top and bit 4 the bottom
    private void updateSelectorVisibility(int options) {
        topSelector.setVisibility((options & 2) != 0 ? VISIBLE : GONE);
        bottomSelector.setVisibility((options & 4) != 0 ? VISIBLE : GONE);
        leftSelector.setVisibility(options != 0 ? VISIBLE : GONE);
        rightSelector.setVisibility(options != 0 ? VISIBLE : GONE);
    }

    /**
     * Hides all four borders. This differs from the unselected, unfocused state of
     * setHighlightState, which shows all four.
     */
    public void resetHighlight() {
        updateSelectorVisibility(0);
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflater returns this layout, so the lookups below search
        // this view's own children.
        View inflatedLayout = inflater.inflate(R.layout.commonui_multi_select_highlightable_layout, this, true);

        leftSelector = inflatedLayout.findViewById(R.id.list_item_selector_left);
        topSelector = inflatedLayout.findViewById(R.id.list_item_selector_top);
        rightSelector = inflatedLayout.findViewById(R.id.list_item_selector_right);
        bottomSelector = inflatedLayout.findViewById(R.id.list_item_selector_bottom);

        TypedValue value = new TypedValue();
        // If the theme lacks the attribute, resourceId stays 0 and setBackgroundResource(0) clears
        // the background.
        context.getTheme().resolveAttribute(R.attr.bbtheme_activated_background, value, true);
        setBackgroundResource(value.resourceId);
    }
}
