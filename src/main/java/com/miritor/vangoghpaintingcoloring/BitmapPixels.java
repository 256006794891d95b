/*
 * Copies a bitmap's pixels into one row-major int array at construction, so fills can read and
 * write colors by index without touching the bitmap.
 */
package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapPixels {
    private int width;
    private int height;
    private int[] pixels;
    private static final String logTag = "BitmapPixels";

    public BitmapPixels(Bitmap original){
        try{
            width = original.getWidth();
            height = original.getHeight();
            pixels = new int[width * height];
            original.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        catch(OutOfMemoryError e){
            // If the array can't be allocated, the shared FloodFill.fillEnabled flag is cleared
            // and pixels stays null.
            FloodFill.fillEnabled = false;
            Log.d(logTag, "Exception In BitmapPixels() OutOfMemoryError : " + e.getMessage());
        } catch ( Exception e) {
            e.printStackTrace();
        }


    }

    public int getPixel(int x, int y){
        // Row-major index: with width 4, pixel (1, 2) is entry 9.
        return pixels[x + y * width];
    }

    public int[] getPixels(){
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
