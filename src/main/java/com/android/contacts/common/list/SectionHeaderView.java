/*
 * Builds a section-header label whose background, start padding and top offset come from the
 * ContactListItemView styleable, and shows or hides it by title.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.contacts.common.util.ViewVisibilityUtils;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.common.R;

public class SectionHeaderView extends TextView {

    public SectionHeaderView(Context context, AttributeSet attributeSet, View listView) {
        super(context, attributeSet);
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.ContactListItemView);
        int backgroundColor = a.getColor(R.styleable.ContactListItemView_list_item_background_color, ThemeColors.getBackgroundColor(context));
        int offsetMargin = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_text_offset_top, 0);
        int startMargin = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_padding_left, 0);
        // Width is the header dimen plus the start margin; for example, 56 px and 16 px give 72
        // px. Start padding grows by the same margin, and top padding by twice the top offset.
        int width = getResources().getDimensionPixelSize(R.dimen.contact_list_section_header_width) + startMargin;
        a.recycle();
        this.setBackgroundColor(backgroundColor);
        this.setTextAppearance(this.getContext(), R.style.SectionHeaderStyle);
        this.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Direction is copied from the list before the RTL check below. Gravity therefore puts the
        // text at the right edge in right-to-left lists and at the left edge otherwise.
        this.setLayoutDirection(listView.getLayoutDirection());
        int gravity = Gravity.CENTER_VERTICAL | (ViewVisibilityUtils.isViewLayoutRtl(this) ? Gravity.RIGHT : Gravity.LEFT);
        this.setGravity(gravity);
        int startPadding = startMargin + this.getPaddingStart();
        int topPadding = offsetMargin *2 + this.getPaddingTop() ;
        this.setPaddingRelative(startPadding, topPadding, this.getPaddingEnd(), this.getPaddingBottom());
    }

    public void setSectionHeaderTitle(String title) {
        // A null or empty title hides the header with GONE but leaves its old text in place.
        if (!TextUtils.isEmpty(title)) {
            setText(title);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
