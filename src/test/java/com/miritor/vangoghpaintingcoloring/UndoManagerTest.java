/*
 * Tests UndoManager by drawing its top state onto a white 4x4 bitmap and reading the middle pixel.
 * They cover three things: a path drawn over its snapshot, the order in which undo peels states
 * off, and the cap on stored snapshots. Native graphics mode is needed so that drawing really
 * changes pixels.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UndoManagerTest {

    /** The colour at the middle after the manager draws its top snapshot over white. */
    private static int drawn(UndoManager manager) {
        Bitmap canvas = TestSupport.solid(4, 4, Color.WHITE);
        // Drawn at offset 0,0 with no paint, so the pixel shows the manager's own content.
        manager.draw(new Canvas(canvas), 0, 0, null);
        return canvas.getPixel(2, 2);
    }

    @Test
    public void undoTakesTheLastPathBeforeItsSnapshot() {
        UndoManager manager = new UndoManager();
        manager.addBitmap(TestSupport.solid(4, 4, Color.BLUE));
        Path path = new Path();
        // A rectangle over the whole 4x4 snapshot, so the sampled middle pixel is covered by the
        // path.
        path.addRect(0, 0, 4, 4, Path.Direction.CW);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        manager.addPath(path, paint);
        // Changing the paint after addPath must not change the drawing: the stored path still
        // draws red.
        paint.setColor(Color.GREEN);
        assertEquals(Color.RED, drawn(manager));

        // The first undo removes the path, the second the blue snapshot. A third undo with nothing
        // left keeps white and does not throw.
        manager.undo();
        assertEquals(Color.BLUE, drawn(manager));
        manager.undo();
        assertEquals(Color.WHITE, drawn(manager));
        manager.undo();
        assertEquals(Color.WHITE, drawn(manager));
    }

    @Test
    public void onlyTheLastFiveSnapshotsAreKept() {
        UndoManager manager = new UndoManager();
        // Six snapshots pushed in order from black to cyan.
        int[] colors = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        for (int color : colors) {
            manager.addBitmap(TestSupport.solid(4, 4, color));
        }
        for (int i = 0; i < 10; i++) {
            manager.undo();
        }
        // After ten undos red remains: black, the first of the six, was dropped, and undo stops at
        // red, the oldest kept snapshot.
        assertEquals(Color.RED, drawn(manager));
    }
}
