package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The app's promo ad view. It stands in for an ad (there is no ad server here): it shows a plain
 * placeholder, and once built it posts to its context, when that is a Listener, that an ad is due.
 */
public class AdView extends TextView {

    /**
     * Told on the main thread that an ad is due.
     */
    public interface Listener {
        void onAdDue(boolean due);
    }

    /**
     * Only a context that implements Listener is told. Any other context just shows the yellow
     * placeholder.
     */
    public AdView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        // Posted, not called here: the layout builds this view before its listener is ready.
        if (context instanceof Listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ((Listener) context).onAdDue(true);
                }
            });
        }
    }
}
