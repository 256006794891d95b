/*
 * Static helpers shared by the Robolectric tests. They cover four jobs: redirecting external
 * storage to a fresh temporary folder, granting storage permissions, building the activity another
 * one started, and polling a condition while the main looper runs posted work.
 */
package com.miritor.vangoghpaintingcoloring;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: storage, permission, started activities and waiting. */
final class TestSupport {

    /** External storage in a folder without '_' (saved names are split on '_'). */
    static File useStorage() throws Exception {
        // A new temporary directory for each call, so saved files from one test never show up in
        // another.
        File storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // These static paths keep their values across tests in the same JVM, so they are cleared
        // here.
        Constants.bookPath = "";
        Constants.pagePath = "";
        Constants.imagePath = "";
        return storage;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Builds the activity that the given one started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with a message when the activity started nothing, instead of a
        // NullPointerException on the next line.
        assertTrue("nothing started", next != null);
        // Compares by class name; on a mismatch the message shows the class that was actually
        // started.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        // Built from the recorded intent, so extras such as PictureIndex reach the new activity.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 rounds of 20 ms, about six seconds. Each round idles the main looper so
        // that callbacks posted from background work get to run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs work posted after the final check, before the timeout assertion.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }
}
