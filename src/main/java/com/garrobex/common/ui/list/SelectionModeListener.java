package com.garrobex.common.ui.list;

/**
 * Implemented by a list view that is told when the selection mode has started or ended.
 *
 */
public interface SelectionModeListener {
    /**
     * ListFragment2 calls this when its action mode is created, and endSelectionMode when the mode
     * is destroyed.
     */
    public void startSelectionMode();

    public void endSelectionMode();
}
