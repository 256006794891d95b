/*
 * Draws a ZoomableImageView into a 200x200 bitmap and samples pixels. The test checks that a
 * 100x100 red image appears only in the middle before zooming, fills the corner at zoom 2, and
 * that the scale is capped at 8.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomableImageViewTest {

    private static int pixel(ZoomableImageView view, int x, int y) {
        // The snapshot matches the 200x200 layout below, so sampled points map directly to view
        // coordinates.
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    @Test
    public void showsTheBitmapFittedAndZoomsUpToItsLimit() {
        ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(TestSupport.solid(100, 100, Color.RED));
        // A layout is required before drawing; the view is twice the image's size in each
        // direction.
        view.layout(0, 0, 200, 200);
        assertEquals(Color.RED, pixel(view, 100, 100));
        // The corner stays transparent, so the 100x100 image is not stretched to fill the 200x200
        // view.
        assertEquals(0, pixel(view, 10, 10));

        view.zoomTo(2);
        assertEquals(2, view.getScale(), 1e-6);
        // At scale 2 the image covers the corner point 10,10.
        assertEquals(Color.RED, pixel(view, 10, 10));
        // A zoom of 1000 is clamped to the maximum scale of 8.
        view.zoomTo(1000);
        assertEquals(8, view.getScale(), 1e-6);
    }
}
