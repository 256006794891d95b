package com.miritor.vangoghpaintingcoloring;

import android.content.Context;

/**
 * Maps a touch's pressure (plus its size) into 0..1.
 */
public class PressureCurve {

    public PressureCurve(Context context) {
    }

    public float adjustPressure(float pressure) {
        // Only clamps the value: 1.3 gives 1, and -0.2 gives 0.
        return Math.max(0f, Math.min(1f, pressure));
    }
}
