package com.garrobex.ui.actionbarlayout;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Holds an int array and one selected int across a state restore. The constructor must read fields
 * in the same order that writeToParcel writes them.
 */
public class ActionBarLayout$SavedState extends View.BaseSavedState {

    /**
     * Creates a new SavedState instance from a Parcel source.
     *
     * @param in A Parcel instance.
     */
    public ActionBarLayout$SavedState(final Parcel in) {
        super(in);

        // readIntArray fills an existing array whose length must equal the stored one. That is why
        // the length is written first and read here to size the array.
        values = new int[in.readInt()];
        in.readIntArray(values);
        selected = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(values.length);
        dest.writeIntArray(values);
        dest.writeInt(selected);
    }

    /** Parcelable creator used to create SavedState instances. */
    public static final Parcelable.Creator<ActionBarLayout$SavedState> CREATOR =
            new Parcelable.Creator<ActionBarLayout$SavedState>() {

        @Override
        public ActionBarLayout$SavedState createFromParcel(final Parcel in) {
            return new ActionBarLayout$SavedState(in);
        }

        @Override
        public ActionBarLayout$SavedState[] newArray(final int size) {
            return new ActionBarLayout$SavedState[size];
        }
    };

    /** Saved integer values. */
    protected final int[] values;
    /** Saved single integer value. */
    protected final int selected;
}
