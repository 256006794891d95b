/*
 * One undo step: an optional bitmap drawn first, then a stack of strokes, each path with its own
 * paint.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.Stack;

public class UndoElement {
    public Stack<Pair<Path, Paint>> paths;
    Bitmap bitmap;
    public UndoElement() {
        paths = new Stack<Pair<Path, Paint>>();
    }
    public boolean removeLast() {
        if (!paths.empty()) {
            // Returns false when a stroke was removed and true when none was left, which
            // UndoManager takes as the cue to drop the whole step.
            paths.pop();
            return false;
        }
        return true;
    }
    public void draw(Canvas c, int x, int y,Paint p) {
        if (bitmap != null)
            c.drawBitmap(bitmap, x, y, p);
        if (!paths.empty()) {
            // The stack iterates from bottom to top, so older strokes are drawn first and newer
            // ones over them.
            for (Pair<Path, Paint> pair : paths) {
                c.drawPath(pair.first, pair.second);
            }
        }
    }
}
