package com.miritor.vangoghpaintingcoloring;

/**
 * One horizontal run of pixels, from startX to endX inclusive, on row y.
 */
public class Segment {
    /**
     * Both ends are inclusive: a one-pixel run has startX equal to endX.
     */
    public final int startX;
    public final int endX;
    public final int y;

    public Segment(int startX, int endX, int y) {
        this.startX = startX;
        this.endX = endX;
        this.y = y;
    }
}
