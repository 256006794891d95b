/*
 * First-in first-out queue of segments in a growable array: dequeue moves head forward and enqueue
 * writes at head + size.
 */
package com.miritor.vangoghpaintingcoloring;

public class SegmentQueue {
    public int getSize(){
        return this.size;
    }
    private Segment[] segments;
    private int head;
    private int size;

    public SegmentQueue(int maxSize){
        this.segments = new Segment[maxSize];
        head = 0;
        size = 0;
    }

    public void enqueue(Segment range) {

        // Grows when the tail reaches the end, even if freed slots sit before head: length 4 with
        // head 3 and size 1 becomes length 8 with that item at 0.
        if(head + size == segments.length){
            Segment[] tmp = segments;
            segments = new Segment[2 * segments.length];
            System.arraycopy(tmp, head, segments, 0, size);
            head = 0;
        }
        segments[head + (size++)] = range;
    }

    public Segment dequeue() {
        Segment segment = null;
        // Returns null when empty.
        if(size > 0){
            segment = segments[head];
            segments[head] =  null;
            head = head + 1;
            size--;
        }
        return segment;
    }
}
