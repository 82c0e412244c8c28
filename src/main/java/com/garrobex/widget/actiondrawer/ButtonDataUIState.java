package com.garrobex.widget.actiondrawer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-button UI flags for animation and selection, parcelled together with the button they point
 * to, unless that is the button they belong to.
 */
public class ButtonDataUIState implements Parcelable {
    private boolean animating;
    private ButtonData button;
    private boolean selected;

    public ButtonDataUIState() {
    }

    public void setButton(ButtonData button) {
        this.button = button;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public ButtonData getButton() {
        return button;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match ButtonDataUIState(Parcel): animating byte, button, selected byte.
        // Any nonzero byte reads back as true. A button whose own state this is writes this state
        // itself, so it is not written again here.
        dest.writeByte(this.animating ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.button != null && this.button.getUiState() == this ? null : this.button, flags);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected ButtonDataUIState(Parcel in) {
        this.animating = in.readByte() != 0;
        this.button = in.readParcelable(ButtonDataUIState.class.getClassLoader());
        this.selected = in.readByte() != 0;
    }

    public static final Creator<ButtonDataUIState> CREATOR = new Creator<ButtonDataUIState>() {
        @Override
        public ButtonDataUIState createFromParcel(Parcel source) {
            return new ButtonDataUIState(source);
        }

        @Override
        public ButtonDataUIState[] newArray(int size) {
            return new ButtonDataUIState[size];
        }
    };
}
