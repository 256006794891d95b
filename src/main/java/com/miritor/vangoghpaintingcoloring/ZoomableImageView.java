/*
 * A View that draws one bitmap through a matrix built from a base fit, scaled down to fit and
 * centered, and a user matrix for pinch zoom, double-tap zoom, drag and fling. Touch events go to
 * a ScaleGestureDetector and, when no pinch is in progress, to a GestureDetector; their listeners
 * change the user matrix, center keeps the image against the view edges, and setImageMatrix stores
 * the combined matrix that onDraw uses. A single tap calls the registered Callback.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ZoomableImageView extends View {

    private static final String logTag = ZoomableImageView.class.getSimpleName();

    private float maxScale;
    private Paint paint;
    private Runnable layoutAction;
    private Runnable invalidateAction;
    /**
     * The latest eased scroll, kept so a drag can cancel its remaining frames.
     */
    private Runnable scrollAction;

    /**
     * baseMatrix fits the bitmap into the view, suppMatrix holds the user's zoom and pan,
     * displayMatrix is scratch for their product, and imageMatrix is the last product applied,
     * which onDraw uses.
     */
    private Matrix baseMatrix;
    private Matrix suppMatrix;
    private Matrix displayMatrix;
    private Matrix imageMatrix;

    /**
     * Reused by every getMatrixValue call.
     */
    private float[] matrixValues;

    private Bitmap bitmap;
    private int viewWidth;
    /**
     * Both stay -1 until the first onLayout; the zoom limits divide by them.
     */
    private int viewHeight;

    /**
     * Time of the last draw with the filtering paint, used to throttle filtered draws.
     */
    private double lastDrawTime;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Callback touchListener;


    public ZoomableImageView(Context context) {
        super(context);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayMatrix = new Matrix();
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        viewWidth = -1;
        viewHeight = -1;
        layoutAction = null;
        invalidateAction = null;
        scrollAction = null;
        lastDrawTime = 0;
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attr) {
        super(context, attr);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayMatrix = new Matrix();
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        viewWidth = -1;
        viewHeight = -1;
        layoutAction = null;
        invalidateAction = null;
        scrollAction = null;
        lastDrawTime = 0;
        init(context);
    }

    public void setOnImageTouchedListener(Callback callback) {
        touchListener = callback;
    }

    private void init(Context context) {
        paint = new Paint();
        // Dither, bitmap filtering and anti-aliasing make this the smoother but costlier paint,
        // used only for throttled software draws.
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // Posted with a delay by drawImage to ask for one more, filtered, redraw.
        invalidateAction = new Runnable() {
            public void run() {
                postInvalidate();
            }
        };
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // With a hardware layer, drawImage draws every frame without throttling.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * Shows the bitmap fitted to the view with no user zoom. Before the first layout the fit is
     * left to onLayout.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Resetting suppMatrix discards the previous image's zoom and pan.
        suppMatrix.reset();
        if (bitmap != null && getWidth() > 0) {
            setBaseMatrix(bitmap, baseMatrix);
        }
        setImageMatrix(getImageViewMatrix());
        invalidate();
    }

    protected void onLayout(boolean needChanged, int left, int top, int right, int bottom) {
        super.onLayout(needChanged, left, top, right, bottom);
        Log.d(logTag, "onLayout==");
        viewWidth = right - left;
        viewHeight = bottom - top;
        // Cleared before running so it runs once; an action it sets itself waits for the next
        // layout.
        if (layoutAction != null) {
            final Runnable action = layoutAction;
            layoutAction = null;
            action.run();
        }
        // The fit is redone on every layout while suppMatrix is kept, so a size change keeps the
        // user's zoom relative to the new fit.
        if(bitmap != null){
            setBaseMatrix(bitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void setImageMatrix(Matrix m) {
        Log.d(logTag, "setImageMatrix==");
        // An identity matrix is treated as null, and Matrix.set(null) resets to identity, so both
        // cases compare alike; the view is invalidated only when the stored matrix actually
        // changes.
        if ((m != null) && m.isIdentity()) {
            m = null;
        }
        if ((m == null) && !this.imageMatrix.isIdentity() || ((m != null) && !this.imageMatrix.equals(m))) {
            this.imageMatrix.set(m);
            invalidate();
        }
    }

    protected void center(boolean vertical, boolean horizontal, boolean animate) {
        Log.d(logTag, "center==");
        if (bitmap == null) {
            return;
        }
        Matrix matrix = getImageViewMatrix();
        // Maps the bitmap's corners to view coordinates to get the displayed bounds.
        float[] coords1 = new float[] { 0, 0 };
        float[] coords2 = new float[] { bitmap.getWidth(), bitmap.getHeight() };
        ZoomableImageView.translatePoint(matrix, coords1);
        ZoomableImageView.translatePoint(matrix, coords2);
        float ylen = coords2[1] - coords1[1];
        float xlen = coords2[0] - coords1[0];
        float ydiff = 0, xdiff = 0;

        if (vertical) {
            int height = getHeight();
            // A shorter image is centered: in a 1000-pixel-tall view, a 600-pixel image with its
            // top at 100 gets ydiff 100, moving the top to 200. A taller one only closes a gap at
            // the top or bottom edge.
            if (ylen < height) {
                ydiff = (height - ylen) / 2 - coords1[1];
            }
            else if (coords1[1] > 0) {
                ydiff = -coords1[1];
            }
            else if (coords2[1] < height) {
                ydiff = getHeight() - coords2[1];
            }
        }

        if (horizontal) {
            int width = getWidth();
            // Same rule horizontally.
            if (xlen < width) {
                xdiff = (width - xlen) / 2 - coords1[0];
            }
            else if (coords1[0] > 0) {
                xdiff = -coords1[0];
            }
            else if (coords2[0] < width) {
                xdiff = width - coords2[0];
            }
        }

        postTranslate(xdiff, ydiff);
        if (animate) {
            // The view animation starts offset back by the shift and slides to zero over 250 ms,
            // so the jump looks like a slide.
            Animation anim = new TranslateAnimation(-xdiff, 0, -ydiff, 0);
            anim.setStartTime(SystemClock.elapsedRealtime());
            anim.setDuration(250);
            setAnimation(anim);
        }
        setImageMatrix(getImageViewMatrix());
    }

    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    protected float getScaleFromMatrix(Matrix matrix) {
        Log.d(logTag, "getScale=(Matrix)=");
        if (bitmap != null) {
            // The scale is uniform, so one value is enough.
            return getMatrixValue(matrix, Matrix.MSCALE_X);
        }
        return 1f;
    }

    public float getScale() {
        Log.d(logTag, "getScale==");
        // Reads suppMatrix only, so 1 means no zoom beyond the base fit.
        return getScaleFromMatrix(suppMatrix);
    }

    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        Log.d(logTag, "setBaseMatrix==");
        float vwidth = getWidth();
        float vheight = getHeight();
        matrix.reset();
        // Each ratio is capped at 1, so small bitmaps are never enlarged, and the smaller one
        // wins: a 2160 by 2160 bitmap in a 1080 by 1920 view scales by 0.5 to 1080 by 1080, then
        // moves down 420 to center.
        float widthScale = Math.min(vwidth / bitmap.getWidth(), 1);
        float heightScale = Math.min(vheight / bitmap.getHeight(), 1);
        float scale = widthScale > heightScale ? heightScale : widthScale;
        matrix.setScale(scale, scale);
        float tw = (vwidth - scale * bitmap.getWidth()) / 2;
        float th = (vheight - scale * bitmap.getHeight()) / 2;
        matrix.postTranslate(tw, th);
    }

    protected Matrix getImageViewMatrix() {
        Log.d(logTag, "getImageViewMatrix==");
        displayMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so user zoom and pan act in view
        // coordinates.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float getMaxZoom() {
        Log.d(logTag, "maxZoom==");
        if (bitmap == null) {
            return 1f;
        }
        // Sixteen times the larger bitmap-to-view ratio: the 2160 by 2160 bitmap in a 1080 by 1920
        // view allows max(2, 1.125) × 16 = 32.
        return Math.max(bitmap.getWidth() / (float) viewWidth, bitmap.getHeight() / (float) viewHeight) * 16;
    }

    public float getDefaultZoom() {
        Log.d(logTag, "zoomDefault==");
        if (bitmap == null) {
            return 1f;
        }
        // The fit ratio, but at least 1: that large bitmap gives min(0.5, 0.89) = 0.5, raised to
        // 1, while a 540 by 540 bitmap gives min(2, 3.56) = 2.
        return Math.max(Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight()), 1);
    }

    protected void zoomToAt(float scale, float centerX, float centerY) {
        Log.d(logTag, "zoomTo=4parameter=");
        // The same limit as the pinch zoom.
        maxScale = getMaxZoom();
        // Only the upper limit is applied here; onScale applies the lower bound of 1 itself.
        if (scale > maxScale) {
            scale = maxScale;
        }
        float oldScale = getScale();
        // postScale multiplies the current scale, so the ratio is applied: going from 2 to 3
        // scales by 1.5 about the given point.
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // center then pulls the zoomed image back against the view edges and stores the final
        // matrix.
        center(true, true, false);
    }

    protected void animateZoomTo(final float targetZoom, final float x, final float y, final float durationMs) {
        // Linear zoom from the current scale: each frame recomputes the scale from elapsed time
        // capped at the duration, so the last frame lands exactly on targetZoom, and the runnable
        // reposts itself until then.
        final float incrementPerMs = (targetZoom - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        Log.d(logTag, "zoomTo==");
        post(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);
                float target = oldScale + (incrementPerMs * currentMs);
                zoomToAt(target, x, y);
                if (currentMs < durationMs) {
                    post(this);
                }
            }
        });
    }

    public void zoomTo(float scale) {
        Log.d(logTag, "zoomTo=scale=");
        // Zooms about the middle of the view.
        float cx = this.getWidth() / 2.0f;
        float cy = this.getHeight() / 2.0f;
        zoomToAt(scale, cx, cy);
    }

    protected void postTranslate(float dx, float dy) {
        Log.d(logTag, "postTranslate()==");
        suppMatrix.postTranslate(dx, dy);
    }

    protected void scrollBy(final float distanceX, final float distanceY, final float durationMs) {
        Log.d(logTag, "scrollBy==");
        final long startTime = System.currentTimeMillis();
        scrollAction = new Runnable() {
            float old_x = 0;
            float old_y = 0;
            public void run() {
                Log.d(logTag, "scrollBy -- in run()==");
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);
                // Each frame computes the eased offset for the elapsed time and applies only its
                // change since the last frame, so the total moved equals the requested distance.
                float x = easeOut(currentMs, 0, distanceX, durationMs);
                float y = easeOut(currentMs, 0, distanceY, durationMs);
                postTranslate((x - old_x), (y - old_y));
                center(true, true, false);
                old_x = x;
                old_y = y;
                if (currentMs < durationMs) {
                    post(this);
                }
            }
        };
        post(scrollAction);
    }

    protected void onDraw(Canvas canvas) {
        Log.d(logTag, "onDraw==");
        if (bitmap != null) {
            try{
                // A failed draw is retried once; a second failure is only logged.
                drawImage(canvas);
            }catch (Exception e) {
                try{
                    drawImage(canvas);
                }catch (Exception e2) {
                    Log.e(logTag, "drawImage failed", e2);
                }
            }
        }
    }


    public void drawImage(Canvas canvas) {
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                // Software drawing uses the filtering paint at most once per 250 ms; a draw inside
                // that window goes unfiltered and replaces any pending redraw with one 250 ms
                // later, so a filtered frame follows once motion stops.
                if (getLayerType() == View.LAYER_TYPE_HARDWARE)
                    canvas.drawBitmap(bitmap, imageMatrix, null);
                else if (System.currentTimeMillis() - lastDrawTime > 250)
                    {
                    canvas.drawBitmap(bitmap, imageMatrix, paint);
                    lastDrawTime = System.currentTimeMillis();
                } else {
                    canvas.drawBitmap(bitmap, imageMatrix, null);
                    removeCallbacks(invalidateAction);
                    postDelayed(invalidateAction, 250);
                }
            }
            else {
                if (System.currentTimeMillis() - lastDrawTime > 250){
                    canvas.drawBitmap(bitmap, imageMatrix, paint);
                    lastDrawTime = System.currentTimeMillis();
                } else {
                    canvas.drawBitmap(bitmap, imageMatrix, null);
                    removeCallbacks(invalidateAction);
                    postDelayed(invalidateAction, 250);
                }
            }

    }

    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(logTag, "onTouchEvent==");
        if (bitmap != null) {
            // The scale detector sees every event; the gesture detector is fed only when no pinch
            // is in progress, so a pinch doesn't also scroll.
            scaleDetector.onTouchEvent(ev);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(ev);
            }
        }
        // Returning true claims the whole gesture so later events keep arriving.
        return true;
    }

    private static void translatePoint(Matrix matrix, float[] xy) {
        Log.d(logTag, "translatePoint==");
        matrix.mapPoints(xy);
    }
    private float easeOut(float time, float start, float end, float duration) {
        // Cubic ease-out: with t = time / duration - 1 the result is end × (t³ + 1) + start, so
        // halfway through t is -0.5 and 87.5% of the distance is covered.
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(logTag, "onScale==");
            if (detector == null || !detector.isInProgress()){
                return false;
            }
            try{
                float target = getScale() * detector.getScaleFactor();
                float maxZoom = getMaxZoom();
                // Clamped between 1, the base fit, and the maximum zoom.
                target = Math.min(maxZoom, Math.max(target, 1));
                zoomToAt(target, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }catch(IllegalArgumentException i){
                i.printStackTrace();
                return false;
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(logTag, "onSingleTapConfirmed==");
            if (touchListener!= null) {
                // A confirmed single tap, not part of a double tap, is passed to the callback.
                touchListener.onFinished();
            }
            else {
                return super.onSingleTapConfirmed(e);
            }
            return false;
        }

        public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
            Log.d(logTag, "onScroll==");
            if ((start != null && start.getPointerCount() > 1) || (end != null && end.getPointerCount() > 1) || (scaleDetector != null && scaleDetector.isInProgress())) {
                return false;
            }
            // Dragging pans only when zoomed past the default zoom; it cancels any running fling
            // scroll, and the distances are negated because GestureDetector reports the previous
            // position minus the current one.
            if (getScale() > getDefaultZoom()) {
                removeCallbacks(scrollAction);
                postTranslate(-distanceX, -distanceY);
                center(true, true, false);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.d(logTag, "onDoubleTap==");
            // Double tap toggles: when zoomed in it snaps back to the default zoom, otherwise it
            // animates to three times the default about the tap point over 200 ms.
            if (getScale() > getDefaultZoom()) {
                zoomTo(getDefaultZoom());
            } else {
                animateZoomTo(getDefaultZoom() * 3.0f, event.getX(), event.getY(), 200);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, final float velocityX, final float velocityY) {
            Log.d(logTag, "onFling==");
            if ((start != null && start.getPointerCount() > 1) || (end != null && end.getPointerCount() > 1)){
                return false;
            }
            if(scaleDetector.isInProgress()){
                return false;
            }
            try{
                float diffX = end.getX() - start.getX();
                float diffY = end.getY() - start.getY();
                // Only a fling faster than 800 pixels per second on either axis scrolls, by half
                // the distance between the gesture's first and last points, eased over 300 ms.
                if((Math.abs(velocityX) > 800) || (Math.abs(velocityY) > 800)){
                    scrollBy(diffX / 2, diffY / 2, 300);
                    invalidate();
                }
            }catch (NullPointerException n){
            }
            return super.onFling(start, end, velocityX, velocityY);
        }
    }
}
