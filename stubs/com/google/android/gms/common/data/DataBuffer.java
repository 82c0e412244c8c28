// Stand-in for Google Play services (a host program, not rebuilt): a list of results that is released after use.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {
    private final Status status;
    private List<T> items;

    protected DataBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items;
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public boolean isClosed() {
        return items == null;
    }

    public void release() {
        items = null;
    }

    List<T> copy() {
        return items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }
}
