package com.google.android.gms.ads;

/** Stand-in for Google Play services ads (no ad service here): the listener an ad calls back. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
