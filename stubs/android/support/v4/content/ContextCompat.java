package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat (not served in a usable form here): hands the
 * permission check on to the platform's own Context call.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
