/*
 * Keeps at most five undo steps on a stack of UndoElements and draws only the top one. addBitmap
 * starts a new step holding a bitmap, addPath adds strokes to the top step, and undo removes the
 * newest stroke or, when the top step has none left, the step itself.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.util.Pair;

import java.util.Stack;

public class UndoManager {

    private static final String logTag = "UndoManager";
    private final int maxUndoSize = 5;
    private Stack<UndoElement> undoElements;

    public UndoManager() {
        undoElements = new Stack<UndoElement>();
        // Starts with a blank step so addPath and draw have a top step before any bitmap is added.
        undoElements.add(new UndoElement());
    }

    public void undo() {
        Log.d(logTag, "undoElements.empty()--"+ undoElements.empty());
        if (undoElements.empty()) {
            return;
        }
        Log.d(logTag, "undoElements.size()--"+ undoElements.size());
        UndoElement element = undoElements.peek();
        // With steps [A, B] and two strokes in B, two undos remove the strokes and the third
        // removes B; the last remaining step is kept.
        if (element.removeLast()) {
            if (1 == undoElements.size()) {
                return;
            }
            undoElements.pop();
        }
        System.gc();
    }
    public void clear() {
        undoElements.clear();
        UndoElement element = new UndoElement();
        undoElements.add(element);
    }
    public void draw(Canvas c, int x, int y, Paint p) {
        if (!undoElements.empty()) {
            undoElements.peek().draw(c, x, y,p);
        }
    }
    public void addBitmap(Bitmap bitmap) {
        if (undoElements.size() >= maxUndoSize) {
            // Drops the oldest step at the bottom, so five steps remain after the add.
            undoElements.remove(0);
        }
        UndoElement undoElement = new UndoElement();
        undoElement.bitmap = bitmap;
        undoElements.add(undoElement);
        Log.d(logTag, "addBitmap()--undoElements.size()--"+ undoElements.size());
        System.gc();
    }
    public void addPath(Path path, Paint paint) {

        if (undoElements.empty()) {
            undoElements.add(new UndoElement());
        }
        UndoElement element = undoElements.peek();
        // The paint is copied so later changes to the caller's paint don't alter recorded strokes;
        // the path is stored as given.
        element.paths.add(new Pair<Path, Paint>(path, new Paint(paint)));
        Log.d(logTag, "addPath()--undoElements.size()--"+ undoElements.size());
    }

}
