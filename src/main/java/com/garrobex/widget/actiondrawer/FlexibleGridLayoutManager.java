package com.garrobex.widget.actiondrawer;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.widget.actiondrawer.view.ButtonView;

/**
 * A grid layout manager that spreads rows of three items over the full width and shifts the outer items of such
 * a row towards the center.
 */
public class FlexibleGridLayoutManager extends GridLayoutManager {
	/**
	 * Create a layout manager that organizes items in a grid with the given span count.
	 *
	 * @param context the context from the creator
	 * @param spanCount how many spans to fit into this view
	 */
	public FlexibleGridLayoutManager(final Context context, final int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Create a layout manager that determines items will be organized in a grid.
	 *
	 * @param context the context from the creator
	 * @param set the set of XML attributes from the XML
	 * @param styleAttr any specific XML style attribute references
	 * @param styleRes any specific XML style resource references
	 */
	public FlexibleGridLayoutManager(final Context context, final AttributeSet set, final int styleAttr, final int styleRes) {
		super(context, set, styleAttr, styleRes);
	}

	/**
	 * Place the given view within this grid. Rows with more than two items are split into equal columns over the
	 * whole width of the parent.
	 *
	 * @param child the child view to place within the grid
	 * @param left the left positioning of the child
	 * @param top the top position
	 * @param right the right position
	 * @param bottom the bottom position
	 */
	@Override
	public void layoutDecoratedWithMargins(final View child, final int left, final int top, final int right, final int bottom) {
		final ViewGroup parent = child != null ? (ViewGroup) child.getParent() : null;

		// Children without a RecyclerView parent, or a parent not yet measured, keep the default
		// placement. A width of 0 would otherwise yield zero-width columns.
		if (child == null || !(parent instanceof RecyclerView) || parent.getWidth() == 0) {
			super.layoutDecoratedWithMargins(child, left, top, right, bottom);
			return;
		}

		RecyclerView recyclerView = (RecyclerView) parent;
		boolean isRtl = getLayoutDirection() == LayoutDirection.RTL;

		// Collapse some important variables we will need to know for our layout
		// the important things are which column and row the view is in
		final int currentPosition = recyclerView.getChildAdapterPosition(child);
		final int totalViews = getItemCount();
		// The per-row count is capped by the number of items.
		final int ourColumnsAndRowsCount = Math.min(getSpanCount(), totalViews);
		final int currentColumn = currentPosition % ourColumnsAndRowsCount;
		// Zero-based row. For example, position 4 with 3 per row gives ceil(5 / 3) - 1 = 1.
		final int currentRow = (int) Math.ceil((double)(currentPosition + 1f) / (double) ourColumnsAndRowsCount) - 1;
		final int rowPadding = (currentRow + 1) * ourColumnsAndRowsCount;
		final int paddingRowItems = Math.min(totalViews, rowPadding);
		// This is the count of items in the current row. For example, 7 items at 3 per row give
		// min(7, 9) - 6 = 1 in row 2.
		final int lastRowItemsCount = paddingRowItems - (currentRow * ourColumnsAndRowsCount);

		// The width of one column when the row is split evenly over the parent
		final int defaultIndividualWidth = parent.getWidth() / lastRowItemsCount;
		final View contentView = child instanceof ButtonView ? ((ButtonView) child).getButtonLayout() : child;

		// we now need to apply all of our given values
		// to certain indexes within our whole series of views
		if (lastRowItemsCount == 3) {
			// For example, round(900 * 0.4) - 300 = 60, so the outer items move 60 px toward the
			// center.
			final int centerOvershoot = (int) Math.round(parent.getWidth() * 0.4) - defaultIndividualWidth;

			if ((currentColumn == 0 && !isRtl) || (currentColumn == lastRowItemsCount - 1 && isRtl)) {
				// First column if ltr OR Last column if rtl
				contentView.setTranslationX(centerOvershoot);
			}
			else if ((currentColumn == lastRowItemsCount - 1 && !isRtl) || (currentColumn == 0 && isRtl)) {
				// Last column if ltr OR First column if rtl
				contentView.setTranslationX(-centerOvershoot);
			}
			else {
				// The middle item stays in place, whatever an earlier row left on a recycled view.
				contentView.setTranslationX(0f);
			}
		}
		else {
			// Views are recycled, so a translation left from an earlier three-item row is cleared.
			contentView.setTranslationX(0f);
		}

		// Columns are counted from the other end of the row in right-to-left layouts
		final int layoutColumn = isRtl ? lastRowItemsCount - currentColumn - 1 : currentColumn;
		int childLeft = left;
		int childRight = right;

		// Rows of one or two items keep the bounds given by the superclass.
		if (lastRowItemsCount > 2) {
			childLeft = layoutColumn * defaultIndividualWidth;
			childRight = childLeft + defaultIndividualWidth;
		}

		super.layoutDecoratedWithMargins(child, childLeft, top, childRight, bottom);
	}
}
