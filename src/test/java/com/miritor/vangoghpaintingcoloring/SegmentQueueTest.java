/*
 * Checks the segment queue, started at capacity 2, on three counts: it grows past that capacity
 * after a dequeue, it keeps first-in-first-out order by y, and it returns null once empty.
 */
package com.miritor.vangoghpaintingcoloring;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SegmentQueueTest {

    @Test
    public void growingKeepsTheSegmentsInArrivalOrder() {
        SegmentQueue queue = new SegmentQueue(2);
        queue.enqueue(new Segment(0, 1, 0));
        queue.enqueue(new Segment(0, 1, 1));
        assertEquals(0, queue.dequeue().y);
        queue.enqueue(new Segment(0, 1, 2));
        queue.enqueue(new Segment(0, 1, 3));
        assertEquals(3, queue.getSize());
        for (int y = 1; y <= 3; y++) {
            assertEquals(y, queue.dequeue().y);
        }
        assertNull(queue.dequeue());
    }
}
