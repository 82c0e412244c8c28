package com.garrobex.common.ui.util;

/**
 * An activity told whether a list selection of its fragments is active.
 */
public interface SelectionHost {
    /** True once the selection mode ended, false when a selection started. */
    void setSelectionInactive(boolean inactive);
}
