/*
 * Checks ZoomState on a 100x200 image. For a given centre and zoom, it tests the source rectangle
 * of the image to show, the pan and zoom that map a screen point back to the image, and copying
 * zoom data from one state to another.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ZoomStateTest {

    private static ZoomState zoomed(double x, double y, double zoom) {
        ZoomState state = new ZoomState();
        // The image is 100 wide and 200 high; all the expected rectangles below are derived from
        // that size.
        state.setImage(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        state.setZoomCenter(x, y, zoom);
        return state;
    }

    @Test
    public void sourceRectIsTheZoomedPartKeptInsideTheImage() {
        // At zoom 1 the whole image is shown, whatever the centre.
        assertEquals(new Rect(0, 0, 100, 200), zoomed(1, 1, 1).getSourceRect());
        // Zoom 2 shows a 50x100 window: centred on 50,100 it spans 25..75 by 50..150.
        assertEquals(new Rect(25, 50, 75, 150), zoomed(50, 100, 2).getSourceRect());
        // Centred on 10,190 the window would span -15..35 by 140..240; it is shifted inside the
        // image to 0..50 by 100..200.
        assertEquals(new Rect(0, 100, 50, 200), zoomed(10, 190, 2).getSourceRect());
        // Zoom 4 gives a 25x50 window; centred on 99,0 it is pushed back to 75..100 by 0..50.
        assertEquals(new Rect(75, 0, 100, 50), zoomed(99, 0, 4).getSourceRect());
    }

    @Test
    public void canvasPointIsThePanPlusTheScreenPointOverTheZoom() {
        ZoomState state = zoomed(10, 190, 2);
        // Pan is the window's top-left corner. Screen point 40,60 at zoom 2 maps to 0+20 = 20 and
        // 100+30 = 130.
        assertEquals(20.0, state.getPanX() + 40 / state.getZoom(), 1e-9);
        assertEquals(130.0, state.getPanY() + 60 / state.getZoom(), 1e-9);

        ZoomState overlay = zoomed(50, 100, 1);
        // Copying the zoom data makes a second state show the same part of the image.
        overlay.setZoomData(state.getZoomData());
        assertEquals(state.getSourceRect(), overlay.getSourceRect());
    }
}
