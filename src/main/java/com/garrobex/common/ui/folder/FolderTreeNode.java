/*
 * Immutable link from a folder id to its parent id. It is parcelled as a two-element long array
 * that the Parcel constructor reads back in the same order, and two nodes are equal when both ids
 * match.
 */
package com.garrobex.common.ui.folder;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FolderTreeNode implements Parcelable, Serializable
{
    public final long folderId;
    public final long parentId;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLongArray(new long[]{folderId, parentId});
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public FolderTreeNode createFromParcel(Parcel source)
        {
            return new FolderTreeNode(source);
        }

        @Override
        public FolderTreeNode[] newArray(int size)
        {
            return new FolderTreeNode[size];
        }
    };

    public FolderTreeNode(Parcel in)
    {
        // Two slots, matching what writeToParcel writes: index 0 holds the folder id and index 1
        // the parent id.
        long[] resultArray = new long[2];
        in.readLongArray(resultArray);
        folderId = resultArray[0];
        parentId = resultArray[1];
    }

    @Override
    public boolean equals(Object o)
    {
        if(o instanceof FolderTreeNode)
        {
            return folderId == ((FolderTreeNode) o).folderId && parentId == ((FolderTreeNode) o).parentId;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // The sum of both ids is cut to an int, so nodes (5, 7) and (7, 5) share hash 12 even
        // though they are not equal.
        return (int) (folderId + parentId);
    }
}
