/*
 * Holds one drawer button: its id, icon, label, text resource, group, display mode, checked flag
 * and nested sub-option buttons, plus its runtime UI state and the adapter that shows its
 * sub-options. It goes into a Parcel by writing its primitive fields, label, sub-option list and
 * UI state in a fixed order, which the Parcel constructor reads back. The icon and sub-options
 * adapter are not written, so a restored button has neither until they are set again.
 */
package com.garrobex.widget.actiondrawer;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents data associated with a button.
 */

public class ButtonData implements Parcelable {
    private int id;
    private Drawable icon;
    private int textResId;
    private String label;
    private int groupId;
    private List<ButtonData> subOptions;
    private ButtonDataUIState uiState;
    private int displayMode;
    private ButtonAdapter subOptionsAdapter;
    private boolean checked;

    public ButtonData() {

    }

    protected void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public ButtonDataUIState getUiState() {
        return uiState;
    }

    public ButtonAdapter getSubOptionsAdapter() {
        return subOptionsAdapter;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getTextResId() {
        return textResId;
    }

    public List<ButtonData> getSubOptions() {
        return subOptions;
    }

    public String getLabel() {
        return label;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getDisplayMode() {
        return displayMode;
    }


    /**
     * True when there is an icon or a nonzero text resource. The label is not checked, so a button
     * with only a label counts as empty. After a parcel round trip the icon is null, so only
     * textResId decides.
     */
    public boolean hasContent() {
        return getIcon() != null || getTextResId() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in exactly this order, so adding or moving a field
        // means changing both places. Each sub-option is written as a nested ButtonData through
        // its own writeToParcel.
        dest.writeInt(this.id);
        dest.writeInt(this.textResId);
        dest.writeInt(this.groupId);
        dest.writeString(this.label);
        dest.writeList(this.subOptions);
        dest.writeInt(this.displayMode);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.uiState, flags);
    }

    protected ButtonData(Parcel in) {
        this.id = in.readInt();
        this.textResId = in.readInt();
        this.groupId = in.readInt();
        this.label = in.readString();
        // readList fills a new list, so the restored button does not share a list with the written
        // one. A list written as null comes back as an empty list, not null.
        this.subOptions = new ArrayList<ButtonData>();
        in.readList(this.subOptions, ButtonData.class.getClassLoader());
        this.displayMode = in.readInt();
        this.checked = in.readByte() != 0;
        this.uiState = in.readParcelable(ButtonData.class.getClassLoader());
    }

    public ButtonData(int id, Drawable icon, String label, List<ButtonData> subOptions, ButtonAdapter.ButtonType buttonType, boolean checked) {
        // Delegates with textResId and groupId of 0. A null buttonType gives displayMode 0.
        this(id, 0, icon, 0, label, subOptions, buttonType == null ? 0 : buttonType.getValue(), checked);
    }

    public void setSubOptionsAdapter(ButtonAdapter subOptionsAdapter) {
        this.subOptionsAdapter = subOptionsAdapter;
    }

    public ButtonData(int id, int textResId, Drawable icon, int groupId, String label, List<ButtonData> subOptions, int displayMode, boolean checked) {

        this.id = id;
        this.textResId = textResId;
        this.icon = icon;
        this.groupId = groupId;
        this.label = label;
        this.subOptions = subOptions;
        this.displayMode = displayMode;
        this.checked = checked;
        // uiState is never null from this constructor. checked (from a checked menu item) decides
        // whether it starts out selected.
        this.uiState = new ButtonDataUIState();
        if (this.checked) {
            this.uiState.setSelected(true);
        }

    }

    public static final Creator<ButtonData> CREATOR = new Creator<ButtonData>() {
        @Override
        public ButtonData createFromParcel(Parcel source) {
            return new ButtonData(source);
        }

        @Override
        public ButtonData[] newArray(int size) {
            return new ButtonData[size];
        }
    };
}
