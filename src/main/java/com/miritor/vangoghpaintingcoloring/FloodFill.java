/*
 * Fills a connected region of a bitmap with one color using scanlines. create snapshots the
 * target's pixels; fill paints the run through the seed, then pops runs from a SegmentQueue and
 * scans the rows just above and below each, painting and queuing every new run of pixels that are
 * unvisited, close to the seed's original color and near white in a separate color source. The
 * painted array is copied back into the target bitmap at the end.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class FloodFill {

    public static boolean fillEnabled;
    private static final String logTag = "FloodFill";
    private int[] filledPixels;
    private boolean[] checked;
    private int targetColor, replacementColor;
    private BitmapPixels originalPixels, colorSource;
    private Canvas canvas;
    private Bitmap targetBitmap;
    private Paint fillPaint;
    private SegmentQueue segmentQueue;
    public static long timeLimit = 0;


    /**
     * colors is read with the target's coordinates, so it needs at least the target's width and
     * height.
     */
    public static FloodFill create(Bitmap target, Paint p, BitmapPixels colors, long tl){
        timeLimit = tl;
        if(target == null){
            throw new RuntimeException("bitmap is required for fill");
        }
        FloodFill fill = new FloodFill();
        fill.targetBitmap = target;
        fill.colorSource = colors;
        fill.canvas = new Canvas(fill.targetBitmap);
        fill.fillPaint = p;
        // The snapshot is taken once here, so drawing on the bitmap after create is not seen by
        // later fills, while each fill's own changes stay in the snapshot.
        fill.originalPixels = new BitmapPixels(target);
        return fill;
    }

    public boolean isNearWhite(int pixel) {
        // Each channel must be at least 100 of 255, or the pixel must be exactly 0, fully
        // transparent black; 0xFF808080 passes, 0xFF5A5A5A does not.
        return (Color.red(pixel) >= 100 && Color.green(pixel) >= 100 && Color.blue(pixel) >= 100) || pixel == 0;
    }

    private FloodFill(){
    }

    public void fill(int x, int y, int color) {
        // This is the snapshot array itself, not a copy, so every fill on this instance writes
        // into it in place.
        filledPixels = originalPixels.getPixels();
        replacementColor = color;


        Log.d("Test","x0 : "+String.valueOf(x));
        Log.d("Test","y0 : "+String.valueOf(y));
        Log.d("Test","width : "+String.valueOf(originalPixels.getWidth()));
        Log.d("Test","Heigth : "+String.valueOf(originalPixels.getHeight()));
        Log.d("Test","Pixels : "+String.valueOf(originalPixels.getPixels().length));
        Log.d("Test","cal Pixels : "+String.valueOf(originalPixels.getWidth()*y+x));


        targetColor = originalPixels.getPixel(x, y);
        // New per call: a pixel is marked when painted, so each is painted once and the loop ends.
        checked = new boolean[originalPixels.getWidth() * originalPixels.getHeight()];

        Log.d("Test","mPixelsChecked : "+String.valueOf(checked.length));


        // Initial capacity; the queue grows when it runs full
        segmentQueue = new SegmentQueue(originalPixels.getWidth() + originalPixels.getHeight());
        fillSpan(x, y);
        while (segmentQueue.getSize() > 0) {                // Continue to check if we can fill above or below

            Segment range = segmentQueue.dequeue();
            int upY = range.y - 1;                                // so we check above and below and queue up the segments
            int downY = range.y + 1;
            for (int i = range.startX; i <= range.endX; i++) {
                if (canFill(i, upY)) {
                    //                  Filling above the current segment
                    fillSpan(i, upY);
                }
                if (canFill(i, downY)) {
                    //                  Filling below the current segment
                    fillSpan(i, downY);
                }
            }
        }

        targetBitmap.setPixels(filledPixels, 0, targetBitmap.getWidth(), 0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
    }

    // Fills the horizontal run through (x, y) and queues it as a segment
    private void fillSpan(int x, int y) {
        int pxIdx;

        int left = x;
        // The starting pixel is painted without a canFill test; callers check it first, except for
        // the seed itself.
        do {
            pxIdx = (originalPixels.getWidth() * (y)) + left;
            filledPixels[pxIdx] = replacementColor;
            checked[pxIdx] = true;
            left--;
        } while (canFill(left, y));

        // The loop exits one past the last fillable pixel: seeding at x = 5 with 4 and 3 fillable
        // and 2 not leaves left at 2, corrected here to 3.
        left++;
        int right = x;
        do {
            pxIdx = (originalPixels.getWidth() * (y)) + right;
            filledPixels[pxIdx] = replacementColor;
            checked[pxIdx] = true;
            right++;
        } while (canFill(right, y));
        right--;
        final Segment range = new Segment(left, right, y);
        segmentQueue.enqueue(range);
    }

    private boolean canFill(int x, int y) {

        // The index is used only after the bounds checks pass, because && stops at the first
        // false.
        int pxIdx = (originalPixels.getWidth() * y) + x;
        return x >= 0 && x < originalPixels.getWidth() // Check x is inside the bitmap
                && y >= 0 && y < originalPixels.getHeight() // Check y is inside the bitmap
                && !checked[pxIdx]                // If has checked return right away
                && isSimilarColor(x, y) && isNearWhite(colorSource.getPixel(x, y)); // Else, the color must be similar and the source pixel near white
    }

    private boolean isSimilarColor(int x, int y) {
        // Reads the array being painted, so a painted pixel counts as similar only if the new
        // color is near the seed's original color. The four-channel distance must be below 100:
        // differing by 60 in red and green gives about 84.9 and passes, by 60 in red, green and
        // blue about 103.9 and fails.
        int currentColor = filledPixels[(originalPixels.getWidth() * y) + x];
        int r1 = Color.red(targetColor);
        int r2 = Color.red(currentColor);
        int b1 = Color.blue(targetColor);
        int b2 = Color.blue(currentColor);
        int g1 = Color.green(targetColor);
        int g2 = Color.green(currentColor);
        int a1 = Color.alpha(targetColor);
        int a2 = Color.alpha(currentColor);

// Euclidean distance formula
        return Math.sqrt(Math.pow(r2 - r1, 2) + Math.pow(g2-g1, 2) + Math.pow(b2-b1, 2) + Math.pow(a2- a1, 2)) < 100 ;
    }
}
