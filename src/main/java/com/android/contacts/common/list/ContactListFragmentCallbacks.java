package com.android.contacts.common.list;

/**
 * What a list fragment's host tells it about the rows ticked in selection mode.
 */
public interface ContactListFragmentCallbacks {

    /** The user confirmed the ticked rows. */
    default void onSelectionConfirmed() {
    }

    /** The ticked rows changed. */
    default void onSelectionUpdated() {
    }
}
