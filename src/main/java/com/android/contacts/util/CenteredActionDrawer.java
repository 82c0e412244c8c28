/*
 * Supplies a bottom action drawer whose buttons sit in evenly split, centered rows. The base
 * drawer asks createButtonAdapter for its adapter. That adapter takes the RecyclerView built by
 * its parent class and installs a grid layout manager with a span count of 1. The layout manager
 * then overrides where each child is placed: the parent's width is divided equally among the items
 * in the child's row, cells are ordered right to left under an RTL layout direction, and in a row
 * of exactly three items the outer buttons are shifted toward the middle.
 */
package com.android.contacts.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.widget.actiondrawer.ButtonAdapter;
import com.garrobex.widget.actiondrawer.ButtonData;
import com.garrobex.widget.actiondrawer.ButtonViewHolder;
import com.garrobex.widget.actiondrawer.RelativeLayoutBottomDrawer;
import com.garrobex.widget.actiondrawer.view.ButtonView;

import java.util.List;

public class CenteredActionDrawer extends RelativeLayoutBottomDrawer
{
    public CenteredActionDrawer(Context context)
    {
        super(context);
    }

    /**
     * Hook the base drawer calls to build its adapter; returning the centered adapter is what
     * brings in the custom grid placement.
     */
    @Override
    protected ButtonAdapter createButtonAdapter(List<ButtonData> buttons)
    {
        return new CenteredActionAdapter(buttons);
    }

    public CenteredActionDrawer(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CenteredActionDrawer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public CenteredActionDrawer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    private class CenteredGridLayoutManager extends GridLayoutManager
    {
        @Override
        public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom)
        {
            ViewGroup parent = child == null ? null : (ViewGroup) child.getParent();
            
            // Falls back to the stock grid placement when there is no child, no RecyclerView
            // parent, or a parent with zero width, which would otherwise give cells with no width.
            if (child == null || !(parent instanceof RecyclerView) || parent.getWidth() == 0)
            {
                super.layoutDecoratedWithMargins(child, left, top, right, bottom);
                return;
            }
            
            RecyclerView rv = (RecyclerView) parent;
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            
            int position = rv.getChildAdapterPosition(child);
            int count = getItemCount();
            // Row math for the child: with 3 spans, 5 items and position 4, spanIndex is 1, row is
            // ceil(5/3) - 1 = 1 and rowSize is min(5, 6) - 3 = 2, so the last row is split in
            // halves.
            int span = Math.min(getSpanCount(), count);
            int spanIndex = position % span;
            int row = (int) Math.ceil((double) (position + 1) / span) - 1;
            int rowSize = Math.min(count, ((row + 1) * span)) - (row * span);
            
            // Integer division leaves leftover pixels unused at the end of the row; a width of
            // 1000 over 3 items gives 333-pixel cells and 1 spare pixel.
            int cellWidth = parent.getWidth() / rowSize;
            View targetChild = child;
            
            // The shift is applied to the button's inner layout, so the cell bounds passed to the
            // grid stay as they are.
            if (child instanceof ButtonView)
            {
                ButtonView buttonView = (ButtonView) child;
                targetChild = buttonView.getButtonLayout();
            }
            
            if (rowSize == 3)
            {
                // Distance to pull each outer button toward the middle. For example, width 1000
                // gives a cell width of 333, so the protrusion is 400 - 333 = 67 px.
                int protrusion = (int) Math.round(parent.getWidth() * 0.4) - cellWidth;
                
                // Shift the outer buttons of a three-button row; the middle one is not shifted
                if ((spanIndex == 0 && !rtl) || (spanIndex == rowSize - 1 && rtl))
                {
                    targetChild.setTranslationX(protrusion);
                }
                else if ((spanIndex == rowSize - 1 && !rtl) || (spanIndex == 0 && rtl))
                {
                    targetChild.setTranslationX(-protrusion);
                }
                else
                {
                    targetChild.setTranslationX(0);
                }
            }
            else
            {
                // Cleared explicitly because recycled views may keep a translation from an earlier
                // three-item row.
                targetChild.setTranslationX(0);
            }
            
            // In RTL the cell index is mirrored within the row, so position 0 of a full three-item
            // row lands in cell 2, the rightmost.
            int itemPosition = rtl ? rowSize - spanIndex - 1 : spanIndex;
            int startX = cellWidth * itemPosition;
            // Only the horizontal bounds are replaced; top and bottom come from the grid's own row
            // layout.
            super.layoutDecoratedWithMargins(child, startX, top, startX + cellWidth, bottom);
        }

        public CenteredGridLayoutManager(Context context, int spanCount)
        {
            super(context, spanCount);
        }
    }
    
    private class CenteredActionAdapter extends ButtonAdapter
    {
        @Override
        public View createView(ViewGroup parent)
        {
            RecyclerView rv = (RecyclerView) super.createView(parent);
            // With a span count of 1, each row holds one cell spanning the parent's full width.
            rv.setLayoutManager(new CenteredGridLayoutManager(parent.getContext(), 1));
            return rv;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            super.onBindViewHolder(holder, position);
            
            if (holder instanceof ButtonViewHolder)
            {
                ButtonView buttonView = ((ButtonViewHolder)holder).getButtonView();
                if(buttonView != null)
                {
                    // Sets the button's text back to the value it already holds, once the base
                    // bind has run.
                    buttonView.setText(buttonView.getText());
                }
            }
        }

        public CenteredActionAdapter(List<ButtonData> data)
        {
            super(data, true);
        }
    }
}
