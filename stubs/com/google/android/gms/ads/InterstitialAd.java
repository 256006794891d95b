package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Play services ads (no ad service here): loads and serves no ad. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Loads nothing and never calls the listener, unlike the real InterstitialAd.
     */
    public void loadAd(AdRequest request) {
    }
}
