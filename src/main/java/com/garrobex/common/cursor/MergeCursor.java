package com.garrobex.common.cursor;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.garrobex.common.log.AppLog;
import com.google.common.base.Preconditions;

/**
 * A Cursor that presents the rows of 2 or more cursors one after another.
 * <p>
 * Null entries in the cursor array are skipped. Row ids can optionally be encoded with the index of the cursor they come from.
 */
public class MergeCursor extends AbstractCursor {

	/**
	 * The cursors this class is merging.
     */
    protected final Cursor[] cursors;
	
	/** The current delegate cursor. */
    protected Cursor currentCursor = null;
	
	/** Use read-ahead or not on the fillWindow method of superclass. */
    private boolean useReadAhead = true;
	
	/** The total count. */
    private int totalCount = 0;

	/** Index of the column which contains unique IDs for rows */
    private int idColumnIndex = -1;

	/**
	 * When set, ids from the _ID column are rewritten so each carries a bit naming its source
	 * cursor.
	 */
	private final boolean encodeIds;

	/**
	 * Constructor
	 * @param cursors The cursors to merge
	 * @param encodeIds
	 * @param extras
	 * @throws IllegalArgumentException
	 */
    public MergeCursor(final Cursor[] cursors, boolean encodeIds, Bundle extras) {
		// Null entries are allowed, but the constructor throws if every entry is null.
		this.cursors=cursors;
		Preconditions.checkNotNull(cursors);
		Preconditions.checkArgument(cursors.length > 0);
		this.encodeIds=encodeIds;
        CursorUtils.applyExtras(this, extras);

		// count up sum total size and find a non-null active cursor
		for (final Cursor cursor : cursors) {
			if (cursor != null) {
				// The first non-null cursor supplies the column names and the _ID index, so all
				// children are expected to share one column layout.
				if (null == currentCursor)
                    currentCursor = cursor;
				cursor.registerDataSetObserver(childObserver);
				totalCount += cursor.getCount();
			}
		}

		if (currentCursor == null)
			throw new IllegalArgumentException("Cursor array contains all null arrays");

		// idColumnIndex stays -1 when there are no columns or no _ID column, and then ids are
		// never rewritten.
		if (currentCursor.getColumnCount() > 0)
            idColumnIndex = currentCursor.getColumnIndex(BaseColumns._ID);
	}
	
	/**
     * Close all the cursor objects
	 */
	@Override
    public void close() {
		for (final Cursor cursor : cursors) {
			if (cursor != null &&! cursor.isClosed()){
				try{
					// Unregistering an observer that was never registered throws
					// IllegalStateException. The finally block still closes the child.
					cursor.unregisterDataSetObserver(childObserver);
				} catch (IllegalStateException e){
					// observer was not registered
				}finally{
					cursor.close();
				}
			}
		}
		super.close();
	}

	/**
	 * Call deactivate on all the sub-cursors.
	 */
	@Override
    public void deactivate() {
		for (final Cursor cursor : cursors)
			if (cursor != null)
				cursor.deactivate();
		super.deactivate();
	}

	/**
	 * @see android.database.Cursor#getColumnNames()
	 */
	@Override
    public String[] getColumnNames() {
		return currentCursor.getColumnNames();
	}

	/**
	 * @see android.database.AbstractCursor#getBlob(int)
	 */
	@Override
    public byte[] getBlob(int column) {
		return currentCursor.getBlob(column);
	}

	/**
	 * @return the total count
	 * @see android.database.Cursor#getCount()
	 */
	@Override
    public int getCount() {
		return totalCount;
	}

	/**
	 * @see android.database.AbstractCursor#getDouble(int)
	 */
	@Override
    public double getDouble(int column) {
		return currentCursor.getDouble(column);
	}

	/**
	 * @see android.database.AbstractCursor#getFloat(int)
	 */
	@Override
    public float getFloat(int column) {
		return currentCursor.getFloat(column);
	}

	/**
	 * Example with 3 cursors: the mask keeps the low 60 bits. Child id 5 from cursor index 1 gets
	 * bit 62 set and becomes 4611686018427387909. Cursor index 0 sets bit 63, so its ids are
	 * negative.
	 */
	private long getId() {
		if (encodeIds) {
			long id = currentCursor.getLong(idColumnIndex);
			// Keep the low (63 - cursor count) bits of the child id
			long childIdMask = ~(-1L << (63-cursors.length));
			id = id & childIdMask;
			// Set a high bit chosen by the index of the current cursor
			long cursorIdBitMask = 1L << (63-indexOfCursor(currentCursor));
			return id | cursorIdBitMask;
		}
		return currentCursor.getLong(idColumnIndex);
	}

	/**
	 * Matches by identity, not equals(). Returns -1 when the cursor is not a child.
	 */
	public int indexOfCursor(Cursor childCursor){
		for(int index = 0; index < cursors.length; index++){
			if(cursors[index] == childCursor)
				return index;
		}
		return -1;
	}
	/**
	 * @see android.database.AbstractCursor#getInt(int)
	 */
	@Override
    public int getInt(int column) {
		return currentCursor.getInt(column);
	}

	/**
	 * @see android.database.AbstractCursor#getLong(int)
	 */
	@Override
    public long getLong(int column) {
		if (column==idColumnIndex)
			return getId();
		return currentCursor.getLong(column);
	}

	/**
	 * @see android.database.AbstractCursor#getShort(int)
	 */
	@Override
    public short getShort(int column) {
		return currentCursor.getShort(column);
	}

	/**
	 * @see android.database.AbstractCursor#getString(int)
	 */
	@Override
    public String getString(int column) {
		if (column==idColumnIndex)
			return Long.toString(getId());
		return currentCursor.getString(column);
	}

	/**
	 * @see android.database.AbstractCursor#getType(int)
	 */
	@Override
    public int getType(int column) {
		return currentCursor.getType(column);
	}

	/**
	 * Returns true always.
	 *
	 * @return true always
	 * @see android.database.AbstractCursor#getWantsAllOnMoveCalls()
	 */
	@Override
    public boolean getWantsAllOnMoveCalls() {
		// Makes AbstractCursor call onMove even when the position is unchanged, so currentCursor
		// is always re-selected.
		return true; 
	}

	/**
	 * @see android.database.AbstractCursor#isNull(int)
	 */
	@Override
    public boolean isNull(final int column) {
		return currentCursor.isNull(column);
	}

	/**
	 * Read-ahead fill: starts 100 rows before the position; if the window does not reach the position,
	 * read-ahead is turned off and the window is filled from the position itself.
	 * @see android.database.AbstractCursor#fillWindow(int, android.database.CursorWindow)
	 */
	@Override
    public void fillWindow(int position, final CursorWindow window) {
		if(useReadAhead){
			// Example: position 250 fills from 150. If only 80 rows fit, the window ends at 229,
			// short of 250. Read-ahead is then switched off for good and the fill restarts at 250.
			int min = Math.max(position - 100, 0);
			super.fillWindow(min, window);
			if(min+window.getNumRows() <= position){
				useReadAhead = false;
				super.fillWindow(position, window);
			}
		}else{
			super.fillWindow(position, window);
		}
	}

	/**
	 * @return true if the move succeeded and false otherwise
	 * @see android.database.AbstractCursor#onMove(int, int)
	 */
	@Override
    public boolean onMove(int oldPosition, int newPosition) {
		// Walks the non-null children, subtracting each count. With counts 3 and 5, position 4
		// maps to row 1 of the second cursor.
		int offset = 0;

		Cursor delegateCursor = null;

		for (final Cursor cursor : cursors) {
			if (cursor!=null){
				// Uses each child's live count rather than totalCount.
				if (newPosition-offset < cursor.getCount()){
					delegateCursor = cursor;
					currentCursor = delegateCursor;
					break;
                }
				offset += cursor.getCount();
			}
		}

		// The position lies past the last row of every child.
		if (delegateCursor == null)
			return false;

		return delegateCursor.moveToPosition(newPosition-offset);
	}

	/**
	 * @see android.database.AbstractCursor#registerContentObserver(android.database.ContentObserver)
	 */
	@Override
    public void registerContentObserver(ContentObserver observer) {
		// Observers are attached to the children only. This cursor's own observable gets none.
		for (final Cursor cursor : cursors)
			if (cursor != null)
				cursor.registerContentObserver(observer);
	}

	/**
	 * @see android.database.AbstractCursor#registerDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
    public void registerDataSetObserver(DataSetObserver observer) {
		for (final Cursor cursor : cursors)
			if (cursor != null)
				cursor.registerDataSetObserver(observer);
	}
	
	/**
	 * @see android.database.AbstractCursor#requery()
	 */
	@Override
    public boolean requery() {
		// Stops at the first child that fails, leaving later children un-requeried.
		for (final Cursor cursor : cursors)
			if (cursor != null && !cursor.requery())
				return false;
		return true;
	}
	
    /**
     * Any change in a child recomputes the total count and the current cursor.
     */
    private DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
        @Override
        public void onInvalidated() {
            refresh();
        }
    };
	
	/**
	 * Update the total count. And set the current cursor.
	 */
	protected void refresh() {
		currentCursor = null;
		totalCount = 0;
		for(Cursor cursor:cursors){
			if(cursor!=null){
				// Closed children are skipped. If every child is closed, currentCursor is left
				// null.
				if(cursor.isClosed()){
					AppLog.d("MergeCursor", "cursor closed "+cursor);
				}else {
					if(null == currentCursor)
                        currentCursor = cursor;
					totalCount += cursor.getCount();
				}
			}
		}
	}
	@Override
    public Bundle respond(Bundle extras) {
		// Only the current child sees the request.
		return currentCursor.respond(extras);
	}
	/**
	 * @see android.database.AbstractCursor#unregisterContentObserver(android.database.ContentObserver)
	 */
	@Override
    public void unregisterContentObserver(ContentObserver observer) {
		for (final Cursor cursor : cursors)
			if (cursor != null)
				cursor.unregisterContentObserver(observer);
	}

	/**
	 * @see android.database.AbstractCursor#unregisterDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
		for (final Cursor cursor : cursors)
			if (cursor != null)
				cursor.unregisterDataSetObserver(observer);
	}
	
}
