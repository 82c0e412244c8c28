package com.android.contacts.recent;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.contacts.common.list.ContactListItemView;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.R;

/**
 * Custom ContactListItemView used to display recent contacts in the ListView.
 */
public class RecentContactItemView extends ContactListItemView {

    // The action icon placed opposite the contact photo.
    private ImageView actionIcon;

    // Size of the views containing contact photos.
    private int photoSize;

    // Cached sizes of the photo's half and fourth.
    private int halfPhotoSize;
    /**
     * Derived by integer division, for example photoSize 40 gives half 20 and quarter 10. All
     * three stay 0 until setActionIcon runs.
     */
    private int quarterPhotoSize;

    // Corp icon view.
    private ImageView corpIcon;

    /**
     * Constructor.
     * @param context the current context
     */
    public RecentContactItemView(Context context) {
        super(context, null);
        setActivatedStateSupported(true);
    }

    /**
     * Sets the resource ID of the icon to display on the action button.
     * @param resId icon resource
     */
    public void setActionIcon(int resId) {
        // The action icon is only created once.
        if (actionIcon == null) {
            // Later calls with a different resId are ignored, because the view keeps its first
            // icon. An ID is set only for the blacklist and whitelist icons.
            actionIcon = new ImageView(getContext());

            if (resId == R.drawable.ca_contact_blacklist) {
                actionIcon.setId(R.id.recent_contact_list_item_action_icon_blacklist);
            } else if (resId == R.drawable.ca_contact_whitelist) {
                actionIcon.setId(R.id.recent_contact_list_item_action_icon_whitelist);
            }

            actionIcon.setImageResource(resId);
            actionIcon.setColorFilter(ThemeColors.getIconTintColor(getContext()));
            actionIcon.setVisibility(VISIBLE);

            // photoSize is set only here, so measuring and layout depend on setActionIcon having
            // been called.
            photoSize = getDefaultPhotoViewSize();

            addView(actionIcon);
            halfPhotoSize = photoSize / 2;
            quarterPhotoSize = halfPhotoSize / 2;
        }
    }

    /** Sets what a tap on the action icon does; setActionIcon must have run. */
    public void setOnActionClickListener(OnClickListener listener) {
        actionIcon.setOnClickListener(listener);
    }

    /**
     * Sets whether the corp icon should be visible.
     * @param visible visibility for the corp icon view
     */
    public void setCorpIconVisible(boolean visible) {
        // The corp icon is created on the first visible request and only hidden afterwards.
        if (visible) {
            if (corpIcon == null) {
                corpIcon = new ImageView(getContext());
                corpIcon.setImageResource(R.drawable.ic_corp_icon);
                addView(corpIcon);
            }
            corpIcon.setVisibility(VISIBLE);
        } else {
            if (corpIcon != null) {
                corpIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure the name that's left over after the photo views and action icon view.
        View name = getNameTextView();
        if (hasView(name)) {
            int width = name.getMeasuredWidth();
            // After the base measure, the text is narrowed by photoSize plus a quarter to leave
            // room for the action icon. For example, 40 + 10 = 50 px.
            int extraSpace = photoSize + quarterPhotoSize;
            name.measure(View.MeasureSpec.makeMeasureSpec(width - extraSpace,
                    View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        // Measure the data that's left over after the photo views and action icon view.
        View data = getDataView();
        if (hasView(data)) {
            int width = data.getMeasuredWidth();
            int extraSpace = photoSize + quarterPhotoSize;
            data.measure(View.MeasureSpec.makeMeasureSpec(width - extraSpace,
                    View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (hasView(actionIcon)) {
            int height = bottom - top;
            // Centers the icon vertically, for example height 72 and photo 40 give top 16 and
            // bottom 56.
            int actionIconTop = (height - photoSize) / 2;
            int actionIconBottom = actionIconTop + photoSize;

            if (getPhotoPosition() == PhotoPosition.LEFT) {
                // With the photo on the left, the action icon sits against the right padding.
                int actionIconRight = right - left - getPaddingRight();
                int actionIconLeft = actionIconRight - photoSize;
                actionIcon.layout(actionIconLeft, actionIconTop, actionIconRight, actionIconBottom);
            } else {
                // Put the action icon where the photo would normally go.
                int actionIconLeft = getPaddingLeft();
                int actionIconRight = actionIconLeft + photoSize;
                actionIcon.layout(actionIconLeft, actionIconTop,
                        actionIconRight, actionIconBottom);
            }
        }

        // Make room for the photo.
        View name = getNameTextView();
        if (hasView(name)) {
            if (getPhotoPosition() == PhotoPosition.LEFT) {
                // Shift the name over so only a quarter of the photo will overlap it.
                name.setLeft(name.getLeft() + quarterPhotoSize);
            } else {
                // With the photo moved, the text shifts right by a full photo width.
                name.setLeft(name.getLeft() + photoSize);
            }
        }

        // Make room for the photo.
        View data = getDataView();
        if (hasView(data)) {
            if (getPhotoPosition() == PhotoPosition.LEFT) {
                // Shift the data over so only a quarter of the photo will overlap it.
                data.setLeft(data.getLeft() + quarterPhotoSize);
            } else {
                data.setLeft(data.getLeft() + photoSize);
            }
        }

        // Position the photo and the corp badge on its corner.
        ImageView photo = getPhotoView();
        if (hasView(photo)) {
            // Shift the photo over by a quarter of its size when it is not on the left.
            if (getPhotoPosition() != PhotoPosition.LEFT) {
                // When the photo is not on the left, it shifts left by a quarter of its size.
                photo.setLeft(photo.getLeft() - quarterPhotoSize);
                photo.setRight(photo.getRight() - quarterPhotoSize);
            }

            if (hasView(corpIcon)) {
                // The badge is half the photo size and sits on its bottom-right corner,
                // overhanging by a quarter. For example, photo right 56, half 20, quarter 10 give
                // a left of 46 and a right of 66.
                int corpTop = photo.getBottom() - halfPhotoSize;
                int corpLeft = photo.getRight() - halfPhotoSize + quarterPhotoSize;
                // Brought to front so the badge draws over the photo.
                corpIcon.bringToFront();
                corpIcon.layout(corpLeft, corpTop, corpLeft + halfPhotoSize,
                        corpTop + halfPhotoSize);
            }
        }
    }
}
