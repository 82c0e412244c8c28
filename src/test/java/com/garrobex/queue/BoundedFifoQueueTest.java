/*
 * Checks that BoundedFifoQueue never holds more than its capacity. When it is full, add and offer
 * still succeed by dropping the oldest element, and addAll fills free room before it drops
 * anything. addAll refuses a collection larger than the capacity and leaves the queue unchanged. A
 * capacity of 0 behaves as 1, and toArray lists elements oldest first.
 */
package com.garrobex.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BoundedFifoQueueTest {

    @Test
    public void dropsTheOldestOnceFull() {
        final BoundedFifoQueue<Integer> queue = new BoundedFifoQueue<>(3);
        for (int i = 1; i <= 5; i++) {
            assertTrue(queue.add(i));
        }
        // Five adds into three places drop 1 and 2 in the order they came, leaving 3, 4, 5.
        assertEquals(Arrays.asList(3, 4, 5), Arrays.asList(queue.toArray()));
    }

    @Test
    public void addAllFillsUpToTheCapacityBeforeDropping() {
        final BoundedFifoQueue<Integer> queue = new BoundedFifoQueue<>(3);
        queue.add(5);
        assertTrue(queue.addAll(Arrays.asList(6, 7)));
        assertEquals(Arrays.asList(5, 6, 7), Arrays.asList(queue.toArray()));
        queue.add(8);
        assertEquals(Arrays.asList(6, 7, 8), Arrays.asList(queue.toArray()));
    }

    @Test
    public void rejectsACollectionLargerThanItAndClampsTheCapacity() {
        final BoundedFifoQueue<Integer> queue = new BoundedFifoQueue<>(2);
        queue.add(1);
        // Three elements cannot fit in a capacity of 2 even if everything were dropped, so addAll
        // returns false and the queue still holds only 1.
        assertFalse(queue.addAll(Arrays.asList(2, 3, 4)));
        assertEquals(Arrays.asList(1), Arrays.asList(queue.toArray()));

        final BoundedFifoQueue<Integer> single = new BoundedFifoQueue<>(0);
        single.offer(1);
        single.offer(2);
        assertEquals(Arrays.asList(2), Arrays.asList(single.toArray()));
    }
}
