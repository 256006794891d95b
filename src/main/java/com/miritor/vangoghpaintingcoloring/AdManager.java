/*
 * Holds a context and a fixed ad mode. loadAd creates an AdView from that context with a null
 * second argument and keeps no reference to it.
 */
package com.miritor.vangoghpaintingcoloring;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("SetJavaScriptEnabled")
public class AdManager {
    private static final int AD_MODE_DFP = 1;
    private Context context;
    private int mAdMode = AD_MODE_DFP;

    public AdManager(Context context) {
        this.context = context;

        // -----------------------------------------------
        // AD MODE
        // -----------------------------------------------
        mAdMode = AD_MODE_DFP;
    }

    public void loadAd() {
        new AdView(context, null);
    }
}
