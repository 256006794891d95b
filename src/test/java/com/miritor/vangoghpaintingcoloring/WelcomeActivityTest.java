/*
 * Robolectric tests of the start screen. They press its buttons and the back key, then check the
 * results: permission requests, rationale and exit dialogs, toasts, which activities start and
 * with which extras, and how the ad notice button depends on timer flags in the "12HourSharePref"
 * preferences. Storage starts ungranted unless a test grants it, and permission results are handed
 * to onRequestPermissionsResult by hand. Each test gets a fresh temporary storage folder from
 * setUp.
 */
package com.miritor.vangoghpaintingcoloring;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The toast text expected when storage permission is denied.
     */
    private static final String PERMISSION_TOAST = "Please allow permission to save your work.";

    @Before
    public void setUp() throws Exception {
        TestSupport.useStorage();
    }

    private WelcomeActivity open() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs work the activity posted during creation, so views and preferences are settled
        // before the asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next activity started, past the system's permission request. */
    private static Intent nextStarted(WelcomeActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The platform's requestPermissions goes through startActivityForResult with this action,
        // so requests show up among started activities and are skipped here.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void opensWithButtonsAdViewAndLaunchCount() {
        WelcomeActivity activity = open();
        for (int id : new int[]{R.id.startBtn, R.id.browseBtn, R.id.galleryBtn, R.id.helpBtn}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The ad view starts hidden even though the buttons are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.myAdView).getVisibility());
        // A first launch counts one use.
        assertEquals(1, activity.getSharedPreferences("12HourSharePref", Context.MODE_PRIVATE).getInt("AppUseCount", 0));
    }

    @Test
    public void startOpensARandomPictureWhenGrantedAndAsksFirstOtherwise() {
        WelcomeActivity activity = open();
        activity.findViewById(R.id.startBtn).performClick();
        // Without permission, Start asks for storage under the activity's actionPlay code and
        // starts nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.actionPlay, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(nextStarted(activity));

        // The system dialog never runs under Robolectric, so the result is handed in directly,
        // first as a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = nextStarted(activity);
        assertEquals(ColoringBook.class.getName(), started.getComponent().getClassName());
        // Start passes PictureIndex -1; its default of 0 in this read proves the extra was
        // actually set. The start screen then finishes itself.
        assertEquals(-1, started.getIntExtra("PictureIndex", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithPermissionGoesStraightToTheColoringScreen() {
        TestSupport.grantStorage();
        WelcomeActivity activity = open();
        activity.findViewById(R.id.startBtn).performClick();
        // With permission already granted, no request is recorded at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(ColoringBook.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void rationaleDialogSendsTheRequestOnlyAfterOk() {
        // With a rationale wanted, the Gallery button shows an explanation dialog before any
        // request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        WelcomeActivity activity = open();

        activity.findViewById(R.id.galleryBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access to External Storage", shadowOf(dialog).getMessage());
        // The negative button only closes the dialog; no request follows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.galleryBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the OK button run before the request is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.actionGallery, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void browseShowsThePictureGridAndOpensTheTappedPicture() {
        WelcomeActivity activity = open();
        activity.findViewById(R.id.browseBtn).performClick();
        // Browse asks for permission under its own code, actionBrowse.
        assertEquals(activity.actionBrowse, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No permission names are passed; the test expects the grid to appear on the request code
        // and the grant result alone.
        activity.onRequestPermissionsResult(activity.actionBrowse, new String[0],
                new int[]{PackageManager.PERMISSION_GRANTED});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.select_gridview);
        // The picture grid offers three pictures.
        assertEquals(3, grid.getAdapter().getCount());
        // Building the view for position 2 with no recycled view must give a thumbnail with an
        // image set.
        ImageView thumbnail = (ImageView) grid.getAdapter().getView(2, null, grid);
        assertNotNull(thumbnail.getDrawable());

        // Tapping position 2 starts the coloring screen with PictureIndex 2 and closes the grid
        // dialog.
        grid.performItemClick(thumbnail, 2, 0);
        Intent started = nextStarted(activity);
        assertEquals(ColoringBook.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("PictureIndex", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void galleryOpensTheSavedWorkFromTheStartScreen() {
        TestSupport.grantStorage();
        WelcomeActivity activity = open();
        activity.findViewById(R.id.galleryBtn).performClick();
        assertEquals(GridActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Opening the gallery records "Welcome" in Constants.imagePath as the screen it came from.
        assertEquals("Welcome", Constants.imagePath);
    }

    @Test
    public void helpOpensTheStorePageOrSaysBrowserError() {
        WelcomeActivity activity = open();
        // With nothing installed to handle the store link, Help shows "Browser error" and starts
        // nothing.
        activity.findViewById(R.id.helpBtn).performClick();
        assertEquals("Browser error", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.miritor.vangoghpaintingcoloring"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "StoreActivity";
        // Registers a handler for the market link so that the same tap now resolves and starts the
        // view intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        activity.findViewById(R.id.helpBtn).performClick();
        Intent started = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store.getData(), started.getData());
    }

    @Test
    public void backAsksForARatingThreeTimesThenConfirmsExit() {
        WelcomeActivity activity = open();
        // The first three back presses each ask for a rating. Dismissing that dialog does not
        // finish the activity.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            assertEquals("Please Rate Us...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertFalse(activity.isFinishing());

        // The fourth back press asks whether to exit, and its positive button finishes the
        // activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.do_you_want_to_exit_), shadowOf(exit).getMessage());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adNoticeShowsTheButtonWhichRevealsTheAd() {
        WelcomeActivity activity = open();
        View button = activity.findViewById(R.id.btn_notification);
        // With no timer flags set, the ad notice button is shown at launch.
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // Tapping the notice hides the button and reveals the ad view.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myAdView).getVisibility());
    }

    @Test
    public void adTimersHoldTheAdBackUntilTheirTimeHasPassed() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("12HourSharePref", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        // A 30-minute timer stamped just now keeps the notice button hidden.
        prefs.edit().putBoolean("Flag30Min", true).putLong("Date30Min", now).commit();
        assertEquals(View.GONE, open().findViewById(R.id.btn_notification).getVisibility());

        // A 12-hour timer stamped just now also keeps it hidden.
        prefs.edit().putBoolean("Flag30Min", false).putBoolean("Flag12Hour", true).putLong("Date12Hour", now).commit();
        assertEquals(View.GONE, open().findViewById(R.id.btn_notification).getVisibility());

        // A 30-minute timer stamped 601000 ms (ten minutes and one second) earlier counts as
        // passed: the button shows and the flag is reset to false.
        prefs.edit().putBoolean("Flag12Hour", false).putBoolean("Flag30Min", true).putLong("Date30Min", now - 601000).commit();
        assertEquals(View.VISIBLE, open().findViewById(R.id.btn_notification).getVisibility());
        assertFalse(prefs.getBoolean("Flag30Min", true));
    }
}
