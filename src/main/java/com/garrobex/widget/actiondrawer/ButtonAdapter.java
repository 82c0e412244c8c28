/*
 * Binds ButtonData to ButtonView holders: each bind sets the view id, text, tinted icon and
 * selected state from the data's UI state. The data id also serves as the stable item id. Clicks
 * go through onButtonClick to the selection handler or to the listener. The same adapter creates
 * the grid views, either the bar or a hidden sub-option panel, and binds them with a divider and a
 * background color; the panel made last is kept for getView.
 */
package com.garrobex.widget.actiondrawer;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.contacts.R;
import com.garrobex.widget.actiondrawer.view.ButtonView;

import java.util.List;

/**
 * Shows a list of {@link ButtonData} as a grid of {@link ButtonView}s, either as the drawer's bar or
 * as the sub-options panel of one bar button. Each button view and its stable item id carry the
 * button's id.
 */
public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * How a button shows its selection. A menu item picks its type with the digit of its numeric
     * shortcut.
     */
    public enum ButtonType {
        /** Selected while its panel is open. */
        DEFAULT(0),
        /** The type of checkable menu items; shown like DEFAULT. */
        BAR(1),
        /** The bar button is never shown as selected, only the chosen sub-option. */
        BAR_NO_SELECTION(2),
        /** Each click flips the button's selected state and opens nothing. */
        BAR_TOGGLE(3);

        /**
         * Equal to the shortcut digit, and both getters return it.
         */
        private final int value;

        ButtonType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A menu item with the shortcut '2', for example, maps to BAR_NO_SELECTION.
         */
        public int getShortcutDigit() {
            return value;
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(View view, ButtonAdapter adapter, int position);
    }

    private final List<ButtonData> buttons;
    private boolean topLevel;
    private SelectionHandler selectionHandler;
    private ButtonClickListener clickListener;
    private DividerDecoration dividerDecoration;
    /**
     * Applied to every button's icon at bind time, and passed on to ButtonView as it is, even when
     * null.
     */
    private ColorStateList iconTint;
    private int barBackgroundColor;
    /**
     * Both colors are read only when bindBarView or bindSubView runs, so setting one later does
     * not recolor a grid that is already bound.
     */
    private int backgroundColor;
    /** The sub-options panel made by createSubView; null for the bar's adapter. */
    private View view;

    public ButtonAdapter(List<ButtonData> buttons) {
        this(buttons, false);
    }

    /**
     * @param topLevel true for an adapter that the drawer shows directly, as its bar or a panel
     */
    public ButtonAdapter(List<ButtonData> buttons, boolean topLevel) {
        this.buttons = buttons;
        this.topLevel = topLevel;
        // Stable ids come from ButtonData ids, so each button's id must be unique within the list
        // for the RecyclerView to keep its view across data changes.
        setHasStableIds(true);
    }

    /**
     * Creates the grid that shows this adapter's buttons.
     */
    public View createView(ViewGroup parent) {
        // Inflated without attaching, so the caller must add the view to parent.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.action_drawer_recycler, parent, false);
    }

    public View createBarView(ViewGroup parent) {
        return createView(parent);
    }

    public void bindBarView(View bar) {
        bindView(bar, barBackgroundColor);
    }

    /**
     * Creates the panel of parent's sub-options; it stays hidden until the panel opens.
     */
    public View createSubView(ButtonData parent, ViewGroup container) {
        // Each call replaces the stored panel, so getView returns only the latest one.
        view = createView(container);
        view.setVisibility(View.GONE);
        return view;
    }

    public void bindSubView(ButtonData parent, View subView) {
        bindView(subView, backgroundColor);
    }

    private void bindView(View grid, int color) {
        if (grid instanceof RecyclerView) {
            // A grid that is not a RecyclerView is left as it is, and a null decoration is
            // skipped.
            if (dividerDecoration != null) {
                ((RecyclerView) grid).addItemDecoration(dividerDecoration);
            }
            applyBackgroundColor((RecyclerView) grid, color);
        }
    }

    public void applyBackgroundColor(RecyclerView recyclerView, int color) {
        recyclerView.setBackgroundColor(color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ButtonViewHolder holder = new ButtonViewHolder((ButtonView) LayoutInflater
                .from(parent.getContext()).inflate(R.layout.action_drawer_button, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than bind time, so it still matches the
                // item after moves. A NO_POSITION during a layout change is dropped in
                // onButtonClick.
                onButtonClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /**
     * A click goes through the selection handler, which opens or closes panels and then calls the
     * click listener; without a handler it goes to the listener directly.
     */
    private void onButtonClick(View v, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (selectionHandler != null) {
            selectionHandler.handleClick(this, v, position, clickListener);
        } else if (clickListener != null) {
            clickListener.onButtonClick(v, this, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ButtonData data = buttons.get(position);
        ButtonView buttonView = ((ButtonViewHolder) holder).getButtonView();
        buttonView.setId(data.getId());
        // A nonzero string resource takes priority over the plain label; 0 means getLabel is used.
        buttonView.setText(data.getTextResId() != 0
                ? buttonView.getContext().getText(data.getTextResId()) : data.getLabel());
        buttonView.setIcon(data.getIcon(), iconTint);
        // A null UI state shows as not selected.
        buttonView.setSelected(data.getUiState() != null && data.getUiState().isSelected());
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    @Override
    public long getItemId(int position) {
        // Must match the view id set in onBindViewHolder, since both are the data id;
        // ButtonSelection finds bar views by this id.
        return buttons.get(position).getId();
    }

    public int getButtonCount() {
        return buttons.size();
    }

    public ButtonData getButtonData(int position) {
        return buttons.get(position);
    }

    public List<ButtonData> getButtonDataList() {
        // Returns the live list; ButtonSelection writes the chosen option into its items' UI
        // states through it.
        return buttons;
    }

    public View getView() {
        return view;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public SelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    /** The bar's handler: one panel open at a time. */
    public void setExclusiveHandler(SelectionHandler handler) {
        selectionHandler = handler;
    }

    /** A panel's handler: choosing a sub-option closes the panel. */
    public void setToggleHandler(SelectionHandler handler) {
        // Both handler setters write the same field, so whichever runs last decides how clicks are
        // handled.
        selectionHandler = handler;
    }

    public ButtonClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DividerDecoration getDividerDecoration() {
        return dividerDecoration;
    }

    public void setDividerDecoration(DividerDecoration dividerDecoration) {
        this.dividerDecoration = dividerDecoration;
    }

    public ColorStateList getIconTint() {
        return iconTint;
    }

    public void setIconTint(ColorStateList iconTint) {
        this.iconTint = iconTint;
    }

    public void setBarBackgroundColor(int color) {
        barBackgroundColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
