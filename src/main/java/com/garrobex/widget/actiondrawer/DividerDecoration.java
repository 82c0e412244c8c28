/*
 * Draws grid lines over the laid-out children of a RecyclerView: a one-pixel line along each
 * child's top edge, and one along its left edge unless the child starts at the parent's left
 * padding.
 */
package com.garrobex.widget.actiondrawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws one-pixel lines of the given color above each grid cell and between neighbouring cells.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public DividerDecoration(int color) {
        paint.setColor(color);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getTop() + 1, paint);
            // A child whose left edge is at the left padding is in the first column, so in a
            // three-column grid only the second and third columns get a vertical line, which
            // divides them from their left neighbour.
            if (child.getLeft() > parent.getPaddingLeft()) {
                canvas.drawRect(child.getLeft(), child.getTop(), child.getLeft() + 1, child.getBottom(), paint);
            }
        }
    }
}
