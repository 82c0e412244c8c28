/*
 * Wraps one drawer ButtonView as a RecyclerView holder so the adapter can reach it again as a
 * ButtonView when it binds.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;

import com.garrobex.widget.actiondrawer.view.ButtonView;

/**
 * Holds one {@link ButtonView} of a {@link ButtonAdapter}.
 */
public class ButtonViewHolder extends RecyclerView.ViewHolder {
    public ButtonViewHolder(ButtonView buttonView) {
        super(buttonView);
    }

    public ButtonView getButtonView() {
        // The constructor only accepts a ButtonView, so this cast always holds.
        return (ButtonView) itemView;
    }
}
