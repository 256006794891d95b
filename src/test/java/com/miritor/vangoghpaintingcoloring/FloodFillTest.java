/*
 * Checks FloodFill on 8-by-3 bitmaps, filling with red from the seed (0,1). One test puts grey
 * columns in the target and the other puts them in the outline, to show which shades the fill
 * crosses and which stop it.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillTest {

    private static void column(Bitmap bitmap, int x, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.setPixel(x, y, color);
        }
    }

    private static void fill(Bitmap target, Bitmap outline) {
        // The outline is wrapped in BitmapPixels, and each fill starts at column 0 of the middle
        // row.
        FloodFill.create(target, new Paint(), new BitmapPixels(outline), 0).fill(0, 1, Color.RED);
    }

    @Test
    public void fillTakesColoursNearTheSeedAndStopsAtDistantOnes() {
        Bitmap target = TestSupport.solid(8, 3, Color.WHITE);
        column(target, 2, Color.rgb(200, 200, 200));
        column(target, 4, Color.rgb(150, 150, 150));
        fill(target, TestSupport.solid(8, 3, Color.TRANSPARENT));

        // Grey 200 next to white is taken and coloured red, while grey 150 at column 4 stops the
        // fill, so column 6 beyond it stays white.
        assertEquals(Color.RED, target.getPixel(2, 0));
        assertEquals(Color.RED, target.getPixel(3, 2));
        assertEquals(Color.rgb(150, 150, 150), target.getPixel(4, 1));
        assertEquals(Color.WHITE, target.getPixel(6, 1));
    }

    @Test
    public void fillStopsAtTheDarkOutlineButNotAtLightOnes() {
        Bitmap target = TestSupport.solid(8, 3, Color.WHITE);
        Bitmap outline = TestSupport.solid(8, 3, Color.TRANSPARENT);
        column(outline, 2, Color.rgb(200, 200, 200));
        column(outline, 4, Color.rgb(20, 20, 20));
        fill(target, outline);

        // In the outline, the light column at x = 2 is passed through but the dark column at x = 4
        // blocks, so both that column and the area past it stay white.
        assertEquals(Color.RED, target.getPixel(3, 0));
        assertEquals(Color.WHITE, target.getPixel(4, 1));
        assertEquals(Color.WHITE, target.getPixel(6, 2));
    }
}
