/*
 * Extends MergeCursor to present the rows of all child cursors in comparator order, like the merge
 * step of a merge sort. On each move, onMove either restores a cached snapshot of every child's
 * position for the target row or steps there from the previous row through advance, which moves
 * the current child and then picks the next child by comparing the rows the children sit on.
 * Snapshots live in an LRU cache keyed by merged position, and refresh clears them after a child
 * reports a data change.
 */
package com.garrobex.common.cursor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.LruCache;

import com.garrobex.common.cursor.comparator.CursorComparator;
import com.google.common.base.Preconditions;

import java.util.Arrays;

public class SortedMergeCursor extends MergeCursor {
    /**
     * Snapshot for one merged position: which child supplies the row, every child's position, and
     * the direction last travelled.
     */
    private final class CursorState {
        public int cursorIndex = 0;
        public int[] childPositions = null;
        public boolean forward;
    }
    protected final CursorComparator comparator;
    private final LruCache<Integer, CursorState> positionCache;
    /**
     * Merged position of the last move, -1 before any, so the first move to 0 is a single forward
     * step.
     */
    private int mPos = -1;
    private boolean lastForward = true;

    public SortedMergeCursor(Cursor[] cursors, CursorComparator comparator){
        this(cursors,comparator,true);
    }
    public SortedMergeCursor(Cursor[] cursors, CursorComparator comparator, boolean encodeIds) {
        // Defaults to a cache of 100 snapshots and no extras.
        this(cursors, comparator, encodeIds, 100, null);
    }

    public SortedMergeCursor(Cursor[] cursors, CursorComparator comparator, boolean encodeIds, int cacheSize, Bundle extras) {
        super(cursors, encodeIds, extras);
        this.comparator = comparator;
        Preconditions.checkNotNull(comparator, "Comparator is null");
        positionCache = new LruCache<Integer, CursorState>(cacheSize);
    }

    /**
     * Positions are index-aligned with cursors, which restoreChildPositions relies on.
     */
    protected int[] captureChildPositions(){
        int[] positions = new int[cursors.length];
        for(int index = 0; index< cursors.length; index++){
            positions[index] = cursors[index].getPosition();
        }
        return positions;
    }

    protected void restoreChildPositions(int[] positions){
        for(int index = 0; index< cursors.length; index++){
            cursors[index].moveToPosition(positions[index]);
        }
    }

    private CursorState saveState(Cursor cursor, boolean forward){
        CursorState state = null;
        if(cursor != null){
            state = new CursorState();
            state.cursorIndex = indexOfCursor(cursor);
            state.childPositions = captureChildPositions();
            state.forward = forward;
        }
        return state;
    }

    protected Cursor cursorForDelta(int previousPosition, int position){
        return advance(position-previousPosition);
    }

    /**
     * When the direction flips, every child except the current one is stepped once in the new
     * direction: going forward, a non-current child rests on its next unread row, and going
     * backward it must instead rest on the last row already emitted from it.
     */
    protected Cursor advance(int delta){
        final boolean forward = delta >= 0;
        if(forward != lastForward){
            for(Cursor cursor : cursors){
                if(forward && cursor != currentCursor && !cursor.isAfterLast()){
                    cursor.moveToNext();
                }else if (! forward && cursor != currentCursor && !cursor.isBeforeFirst()){
                    cursor.moveToPrevious();
                }
            }
        }
        // Each step moves the current child one row, then picks whichever child now offers the
        // best row, so a delta of 3 repeats this three times.
        for(int count = 0; count < Math.abs(delta); count++){
            if(currentCursor != null && ! currentCursor.isBeforeFirst() && ! currentCursor.isAfterLast()){
                if(forward){
                    currentCursor.moveToNext();
                }else{
                    currentCursor.moveToPrevious();
                }
            }
            Cursor next = selectCursor(forward);
            if(null != next)
                currentCursor = next;
        }
        this.lastForward = forward;
        return currentCursor;
    }


    /**
     * Children before their first row (forward) or after their last (backward) are first moved
     * onto it; empty or exhausted children are skipped. The rest are sorted and the smallest is
     * chosen going forward, the largest going backward; null means no child has a row.
     */
    private Cursor selectCursor(boolean forward) {
        Cursor selected = null;
        Cursor[] sort = new Cursor[cursors.length];
        Arrays.fill(sort,null);
        int count = -1;
        for(Cursor cursor : cursors){
            if(forward && cursor.isBeforeFirst() && ! cursor.moveToFirst()){
                continue;
            }
            if(! forward && cursor.isAfterLast() && ! cursor.moveToLast()){
                continue;
            }
            if(cursor.isBeforeFirst() || cursor.isAfterLast() || cursor.getCount() == 0){
                continue;
            }
            count++;
            sort[count] = cursor;
        }
        if(count != -1){
            Arrays.sort(sort,0, count+1,comparator);
            selected = forward ? sort[0] : sort[count];
        }
        return selected;
    }

    private Cursor restoreState(CursorState state){
        restoreChildPositions(state.childPositions);
        lastForward = state.forward;
        return cursors[state.cursorIndex];
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Taken before moving so that, if no child can supply a row, every child's position can be
        // put back.
        CursorState outState = saveState(currentCursor,lastForward);
        CursorState inState = positionCache.get(newPosition);
        if(inState==null){
            // First move example: mPos -1 to 0 gives delta 1; the current child is still before
            // its first row, so selectCursor moves each child to its first row and picks the
            // smallest.
            currentCursor = cursorForDelta(mPos, newPosition);
        }else{
            currentCursor = restoreState(inState);
        }
        if(currentCursor == null)
            restoreState(outState);
        else if(inState==null){
            // Only newly computed positions are cached; restored ones are already present.
            positionCache.put(newPosition, saveState(currentCursor,lastForward));
        }
        mPos = newPosition;
        // Returns true even when the children had no row to move to.
        return true;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Cached snapshots may no longer match rows after a child changes, so all are dropped.
        positionCache.evictAll();
    }

}
