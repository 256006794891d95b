package com.google.android.gms.ads;

/** Stand-in for Google Play services ads (no ad service here): a request that carries nothing. */
public class AdRequest {
    public static class Builder {
        /**
         * Ignores the id, which the real builder records for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
