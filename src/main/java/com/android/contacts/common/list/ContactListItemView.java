/*
 * Lays out a contact row by hand: an optional section header at the left edge, an optional photo
 * on the side photoPosition chooses, and up to six single-line text views stacked and centred
 * vertically. Binders fill the row through the set* and show* methods, which create each child on
 * first use and hide a text line with GONE when its text is empty. onMeasure sizes the children
 * from the width left after the header, the padding and the photo, and onLayout places them at
 * those measured sizes. Both count a child as absent only when hasView says it is GONE.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.contacts.common.R;

import java.util.Locale;

/**
 * A row of the contact lists: an optional section header, a photo, and a column of text lines
 * (name, label and data, snippet, status, subtitle). Views are created on first use; a line
 * without text is hidden.
 */
public class ContactListItemView extends ViewGroup {

    public enum PhotoPosition { LEFT, RIGHT }

    /**
     * The photo goes on the side the text starts from; opposite puts it on the other side.
     */
    public static PhotoPosition getDefaultPhotoPosition(boolean opposite) {
        // Example: in a left-to-right locale with opposite false, rtl != opposite is false and the
        // photo goes LEFT; either flag being true on its own moves it RIGHT, and both being true
        // bring it back LEFT.
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        return rtl != opposite ? PhotoPosition.RIGHT : PhotoPosition.LEFT;
    }

    private final AttributeSet attrs;
    private final int photoSize;
    private final int padding;
    private final int minHeight;
    private PhotoPosition photoPosition = getDefaultPhotoPosition(false);
    private CharSequence unknownNameText;
    private boolean quickContactEnabled;
    private boolean adjustSelectionBoundsEnabled;
    private boolean sectionHeaderEnabled;

    private SectionHeaderView headerView;
    private ImageView photoView;
    private TextView nameTextView;
    private TextView labelView;
    private TextView dataView;
    private TextView snippetView;
    private TextView statusView;
    private TextView subtitleView;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        // These are read once, in pixels: photoSize is the side of the square photo, padding is
        // used on both sides of the row and in the gap after the photo, and minHeight is the
        // smallest row height.
        photoSize = getResources().getDimensionPixelSize(R.dimen.contact_list_photo_size);
        padding = getResources().getDimensionPixelSize(R.dimen.contact_list_item_padding);
        minHeight = getResources().getDimensionPixelSize(R.dimen.contact_list_item_min_height);
    }

    public void setUnknownNameText(CharSequence text) {
        unknownNameText = text;
    }

    public void setQuickContactEnabled(boolean enabled) {
        quickContactEnabled = enabled;
    }

    /**
     * Rows that support the activated state show the list's checked rows highlighted.
     */
    public void setActivatedStateSupported(boolean supported) {
        if (supported) {
            // Only the activated state has a drawable, so the row draws no background in any other
            // state; this replaces whatever background the row had before.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(
                    getResources().getColor(R.color.contact_list_activated)));
            setBackground(background);
        } else {
            setBackground(null);
        }
    }

    public void setAdjustSelectionBoundsEnabled(boolean enabled) {
        adjustSelectionBoundsEnabled = enabled;
    }

    public void setPhotoPosition(PhotoPosition position) {
        photoPosition = position;
        requestLayout();
    }

    public PhotoPosition getPhotoPosition() {
        return photoPosition;
    }

    public int getDefaultPhotoViewSize() {
        return photoSize;
    }

    public void setIsSectionHeaderEnabled(boolean enabled) {
        sectionHeaderEnabled = enabled;
        if (!enabled && headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    /**
     * Rows of one section keep the header's room so that their names line up; only the first
     * row of a section gets the title.
     */
    public void setSectionHeader(String title) {
        if (headerView == null) {
            // With headers disabled and none built yet, nothing is created, so rows of lists
            // without headers have no header view at all.
            if (!sectionHeaderEnabled) {
                return;
            }
            headerView = new SectionHeaderView(getContext(), attrs, this);
            addView(headerView);
        }
        headerView.setSectionHeaderTitle(title);
        // INVISIBLE rather than GONE: hasView treats only GONE as absent, so onMeasure still
        // subtracts the header's width and onLayout still moves the text past it.
        if (sectionHeaderEnabled && TextUtils.isEmpty(title)) {
            headerView.setVisibility(INVISIBLE);
        }
    }

    public ImageView getPhotoView() {
        // The view is created lazily and added as a child; CENTER_CROP fills the square that
        // onMeasure gives it. After removePhotoView, the next call builds a new view.
        if (photoView == null) {
            photoView = new ImageView(getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(photoView);
        }
        return photoView;
    }

    public void removePhotoView() {
        if (photoView != null) {
            // Removing the view, rather than hiding it, lets onMeasure and onLayout give its width
            // and gap to the text.
            removeView(photoView);
            photoView = null;
        }
    }

    public TextView getNameTextView() {
        if (nameTextView == null) {
            nameTextView = newTextView(18);
        }
        return nameTextView;
    }

    public TextView getDataView() {
        if (dataView == null) {
            dataView = newTextView(14);
        }
        return dataView;
    }

    private TextView newTextView(int sizeSp) {
        TextView view = new TextView(getContext());
        // Every line is a single line ellipsized at its end, so its height does not grow with long
        // text; the int size is taken as sp. The order in which lines are added does not matter,
        // because textLines fixes the vertical order.
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(sizeSp);
        addView(view);
        return view;
    }

    public void setDisplayName(CharSequence name) {
        // An empty or null name shows unknownNameText instead. This line's visibility is never
        // changed here, so the name keeps its place even when it shows nothing.
        getNameTextView().setText(TextUtils.isEmpty(name) ? unknownNameText : name);
    }

    /**
     * The name of column nameColumn; displayOrder only chose the column when the query was made.
     */
    public void showDisplayName(Cursor cursor, int nameColumn, int displayOrder) {
        setDisplayName(cursor.getString(nameColumn));
    }

    public void setLabel(CharSequence label) {
        if (labelView == null) {
            labelView = newTextView(14);
        }
        setText(labelView, label);
    }

    public void showData(Cursor cursor, int dataColumn) {
        setText(getDataView(), cursor.getString(dataColumn));
    }

    /**
     * The company, unless the contact's name already is its company name.
     */
    public void showExtraInfo(Cursor cursor) {
        // getColumnIndex gives -1 for a column the projection lacks. A missing company column
        // clears the subtitle, and a missing name-source column counts as a name that is not the
        // company's.
        int company = cursor.getColumnIndex("company");
        int source = cursor.getColumnIndex("display_name_source");
        boolean nameIsCompany = source >= 0 && cursor.getInt(source)
                == ContactsContract.DisplayNameSources.ORGANIZATION;
        setSubtitle(company < 0 || nameIsCompany ? null : cursor.getString(company));
    }

    public void hideExtraInfo() {
        setSubtitle(null);
    }

    /**
     * Job title and office of a search result, joined by a comma.
     */
    public void showSubtitle(Cursor cursor) {
        StringBuilder text = new StringBuilder();
        // Example: title Engineer with an empty office gives Engineer, and with office Room 4
        // gives Engineer, Room 4. When both are empty the builder stays empty, and setSubtitle
        // hides the line.
        for (String column : new String[]{"title", "office"}) {
            int index = cursor.getColumnIndex(column);
            String value = index < 0 ? null : cursor.getString(index);
            if (!TextUtils.isEmpty(value)) {
                text.append(text.length() > 0 ? ", " : "").append(value);
            }
        }
        setSubtitle(text);
    }

    private void setSubtitle(CharSequence text) {
        if (subtitleView == null) {
            subtitleView = newTextView(14);
        }
        setText(subtitleView, text);
    }

    /**
     * The status message, with the presence icon in front of it.
     */
    public void showPresenceAndStatusMessage(Cursor cursor, int presenceColumn, int statusColumn) {
        if (statusView == null) {
            statusView = newTextView(14);
        }
        // A null presence counts as 0, which shows no icon; any other value is mapped by the
        // platform to its presence icon resource.
        int presence = cursor.isNull(presenceColumn) ? 0 : cursor.getInt(presenceColumn);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(presence == 0 ? 0
                : ContactsContract.StatusUpdates.getPresenceIconResourceId(presence), 0, 0, 0);
        setText(statusView, cursor.getString(statusColumn));
        // setText has already hidden the line if the status text is empty; a nonzero presence
        // shows it again, so the icon still appears without text.
        if (presence != 0) {
            statusView.setVisibility(VISIBLE);
        }
    }

    /**
     * The text that matched a search, when the snippet column holds one.
     */
    public void showSnippet(Cursor cursor, int snippetColumn) {
        if (snippetView == null) {
            snippetView = newTextView(14);
        }
        // The index is used only if it is in range and names the snippet column. A projection
        // without snippets, or an index that points at another column, hides the line rather than
        // showing the wrong data.
        boolean hasColumn = snippetColumn >= 0 && snippetColumn < cursor.getColumnCount()
                && "snippet".equals(cursor.getColumnName(snippetColumn));
        setText(snippetView, hasColumn ? cursor.getString(snippetColumn) : null);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text makes the line GONE, so hasView drops it from measuring and layout
        // and the lines below move up.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    protected boolean hasView(View view) {
        // INVISIBLE views count as present: they keep their size and place but draw nothing, which
        // is how hidden names, photos and headers keep their room.
        return view != null && view.getVisibility() != GONE;
    }

    private TextView[] textLines() {
        // This is the top-to-bottom order of the lines. Entries for views never created are null,
        // and hasView skips them.
        return new TextView[]{nameTextView, labelView, dataView, snippetView, statusView,
                subtitleView};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 400, padding 16, a 56-pixel header and a 40-pixel photo leave 400 - 32 -
        // 56 - 56 = 256 pixels for text; the photo costs its size plus one padding for the gap.
        int textWidth = width - 2 * padding;
        if (hasView(headerView)) {
            // The header is measured first with the row's own specs, only to learn its width; it
            // is measured again below once the row's height is known.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            textWidth -= headerView.getMeasuredWidth();
        }
        if (hasView(photoView)) {
            int exactly = MeasureSpec.makeMeasureSpec(photoSize, MeasureSpec.EXACTLY);
            photoView.measure(exactly, exactly);
            textWidth -= photoSize + padding;
        }
        int textHeight = 0;
        for (TextView line : textLines()) {
            if (hasView(line)) {
                // AT_MOST lets short text take less than the full width, and clamping to 0 keeps
                // the spec valid when the header and photo already fill the row.
                line.measure(MeasureSpec.makeMeasureSpec(Math.max(textWidth, 0),
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                textHeight += line.getMeasuredHeight();
            }
        }
        // Example: text lines totalling 60 pixels, a 40-pixel photo and padding 16 give 60 + 32 =
        // 92. A larger minHeight wins instead, and resolveSize then fits the result to the
        // parent's spec.
        int height = resolveSize(Math.max(minHeight, Math.max(textHeight, photoSize) + 2 * padding),
                heightMeasureSpec);
        if (hasView(headerView)) {
            // Measured to the row's height, so that its letter is centred beside the name.
            headerView.measure(MeasureSpec.makeMeasureSpec(headerView.getMeasuredWidth(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int start = padding;
        int end = width - padding;
        if (hasView(headerView)) {
            // The header takes the full row height at the left edge, and the text or a LEFT photo
            // starts at its right edge.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), height);
            start = headerView.getMeasuredWidth();
        }
        if (hasView(photoView)) {
            // The photo is centred vertically. A LEFT photo moves the text's start past it; a
            // RIGHT photo pulls the text's end in from the right padding.
            int photoTop = (height - photoSize) / 2;
            if (photoPosition == PhotoPosition.LEFT) {
                photoView.layout(start, photoTop, start + photoSize, photoTop + photoSize);
                start += photoSize + padding;
            } else {
                photoView.layout(end - photoSize, photoTop, end, photoTop + photoSize);
                end -= photoSize + padding;
            }
        }
        int textHeight = 0;
        for (TextView line : textLines()) {
            textHeight += hasView(line) ? line.getMeasuredHeight() : 0;
        }
        // Example: a 92-pixel row with 60 pixels of text puts the first line at y = 16, which
        // centres the block; the lines below follow with no gap.
        int y = (height - textHeight) / 2;
        for (TextView line : textLines()) {
            if (hasView(line)) {
                // Each line keeps its measured width but is cut at end, so it never runs under a
                // right-hand photo.
                line.layout(start, y, Math.min(end, start + line.getMeasuredWidth()),
                        y + line.getMeasuredHeight());
                y += line.getMeasuredHeight();
            }
        }
    }
}
