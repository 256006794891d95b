package com.miritor.vangoghpaintingcoloring;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The zoom of a bitmap shown over a view of its size: a zoom factor and the image point that
 * stays at the centre of the view.
 */
public class ZoomState {
    private int imageWidth, imageHeight;
    private double centerX, centerY;
    private double zoom = 1;

    public void setImage(Bitmap image) {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // A new image resets to zoom 1, centred on the image.
        setZoomCenter(imageWidth / 2.0, imageHeight / 2.0, 1);
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoomCenter(double x, double y, double zoom) {
        this.centerX = x;
        this.centerY = y;
        this.zoom = zoom;
    }

    /**
     * The visible part of the image: its size divided by the zoom, centred on the zoom centre and
     * moved back inside the image where it would cross an edge.
     */
    public Rect getSourceRect() {
        // For example, a 400x600 image at zoom 4 shows a 100x150 region.
        int width = (int) Math.round(imageWidth / zoom);
        int height = (int) Math.round(imageHeight / zoom);
        int left = (int) Math.round(centerX - width / 2.0);
        int top = (int) Math.round(centerY - height / 2.0);
        // A centre of 10 with width 100 gives left -40, which is clamped to 0. Below zoom 1 the
        // rect is larger than the image and starts at 0.
        left = Math.max(0, Math.min(left, imageWidth - width));
        top = Math.max(0, Math.min(top, imageHeight - height));
        return new Rect(left, top, left + width, top + height);
    }

    public double getPanX() {
        return getSourceRect().left;
    }

    public double getPanY() {
        return getSourceRect().top;
    }

    /**
     * The order is centerX, centerY, zoom. setZoomData reads the same three entries in that order.
     */
    public double[] getZoomData() {
        return new double[]{centerX, centerY, zoom};
    }

    public void setZoomData(double[] data) {
        setZoomCenter(data[0], data[1], data[2]);
    }
}
