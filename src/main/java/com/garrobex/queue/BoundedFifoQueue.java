/*
 * A LinkedBlockingQueue with a soft capacity: instead of refusing new elements when full, offer
 * and add drop elements from the head until there is room, so the newest elements are kept.
 */
package com.garrobex.queue;

import com.garrobex.common.log.AppLog;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

public class BoundedFifoQueue<E> extends LinkedBlockingQueue<E> {
    private int capacity;

    public BoundedFifoQueue(int capacity) {
        super();
        // Non-positive capacities become 1.
        this.capacity = (capacity > 0) ? capacity : 1;
    }

    @Override
    public boolean add(E e) {
        // Routed through offer so that adding to a full queue evicts rather than failing.
        return offer(e);
    }

    @Override
    public boolean offer(E e) {
        if (!isEmpty() && size() >= capacity) {
            while (size() >= capacity) {
                AppLog.debug("apiDDT", "Removing head of fifo queue");
                remove();
            }
        }
        return super.offer(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        int eleToAddSize = collection.size();

        // A collection larger than the capacity is rejected whole, and nothing from it is added.
        if (eleToAddSize > capacity) {
            AppLog.warn("apiDDT", "collection size exceeds capacity");
            return false;
        }

        if (!isEmpty()) {
            // Example: with capacity 5 holding 4, adding 3 removes 2 from the head first.
            while (size() + eleToAddSize > capacity) {
                AppLog.debug("apiDDT", "Removing head of fifo queue");
                remove();
            }
        }
        return super.addAll(collection);
    }
}
