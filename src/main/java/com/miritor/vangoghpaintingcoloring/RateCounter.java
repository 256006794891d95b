package com.miritor.vangoghpaintingcoloring;

import android.content.Context;

/**
 * A count kept in the app's shared preferences; 0 when never set.
 */
public class RateCounter {
    private static final String PREFS_NAME = "RateCounterSharePref";

    public static int get(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void set(Context context, String key, int count) {
        // commit() writes synchronously, so the count is stored before set returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, count).commit();
    }
}
