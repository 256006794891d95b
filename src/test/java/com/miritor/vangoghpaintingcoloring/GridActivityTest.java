/*
 * Exercises the gallery screen over files written straight into the test storage. Each work is a
 * PNG in the save folder with a twin of the same name in the template folder, named as
 * ColoringBook names them. Tests set Constants.imagePath to say which screen opened the gallery,
 * wait until every listed path has its thumbnail, and then check listing order, filtering,
 * reopening, deleting, sharing and back navigation.
 */
package com.miritor.vangoghpaintingcoloring;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {

    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = TestSupport.useStorage();
        TestSupport.grantStorage();
    }

    /** A saved work and its template, as the colouring screen writes them. */
    private File savedWork(int picture, long time) throws Exception {
        // The name follows the IMGCOLORING_<picture>_<time>.png pattern that saveWork uses, with
        // the picture index that the gallery later reads back from it.
        String name = "IMGCOLORING_" + picture + "_" + time + ".png";
        Bitmap bitmap = TestSupport.solid(20, 20, Color.BLUE);
        File work = null;
        // The template is written first and the save copy second, so the returned file is the one
        // in the save folder.
        for (String folder : new String[]{Constants.templateSuffix, Constants.saveSuffix}) {
            work = new File(new File(storage, folder), name);
            work.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(work)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return work;
    }

    private GridActivity openGallery(String from) throws Exception {
        // imagePath is set before the activity is built because the gallery reads it to choose
        // where back should lead.
        Constants.imagePath = from;
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        // Loading can finish after setup returns, so the wait is for both the path list and one
        // thumbnail per path.
        TestSupport.waitFor(() -> grid.imagePaths != null && grid.innerLayout.getChildCount() == grid.imagePaths.size());
        return grid;
    }

    private static String nextStartedClass(GridActivity grid) {
        return shadowOf(grid).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheSavedWorksLastOnTopAndShowsTheTappedOneLarge() throws Exception {
        savedWork(0, 100);
        savedWork(2, 300);
        GridActivity grid = openGallery("Welcome");
        assertEquals(2, grid.innerLayout.getChildCount());
        // The work with the later name (2_300) is expected at the top, and the selection starts
        // there at index 0.
        assertTrue(grid.imagePaths.get(0).endsWith("IMGCOLORING_2_300.png"));
        assertEquals(0, grid.selectedIndex);

        grid.innerLayout.getChildAt(1).performClick();
        assertEquals(1, grid.selectedIndex);
        // The pre-draw pass is dispatched by hand before the test waits for the large image to get
        // its drawable.
        grid.selectedImage.getViewTreeObserver().dispatchOnPreDraw();
        TestSupport.waitFor(() -> grid.selectedImage.getDrawable() != null);
    }

    @Test
    public void listingKeepsOnlyWorkFilesSortedLastFirst() throws Exception {
        GridActivity grid = openGallery("Welcome");
        // With nothing saved yet, the listing returns an empty list rather than failing.
        assertTrue(grid.listSavedImages().isEmpty());

        savedWork(0, 100);
        savedWork(1, 200);
        savedWork(2, 300);
        // A PNG without the prefix and a folder with the prefix are both expected to be left out
        // of the listing.
        new File(storage, Constants.saveSuffix + "/notes.png").createNewFile();
        new File(storage, Constants.saveSuffix + "/IMGCOLORING_folder").mkdir();
        String folder = new File(storage, Constants.saveSuffix).getAbsolutePath() + "/";
        assertEquals(Arrays.asList(folder + "IMGCOLORING_2_300.png", folder + "IMGCOLORING_1_200.png",
                folder + "IMGCOLORING_0_100.png"), grid.listSavedImages());
    }

    @Test
    public void playReopensTheSavedWorkWithItsColours() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.startBtn).performClick();
        // A real work is made through the colouring screen, so the file names and both folders
        // come from saveWork itself.
        ColoringBook book = TestSupport.follow(welcome, ColoringBook.class);
        ColouringBookView canvas = book.findViewById(R.id.coloringBookView);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.waitFor(() -> canvas.getBitmap().getPixel(5, 5) != Color.WHITE);
        int colour = canvas.getBitmap().getPixel(5, 5);
        book.onItemSelected("Show Gallery");
        assertEquals("ColoringBookGallery", Constants.imagePath);

        GridActivity grid = TestSupport.follow(book, GridActivity.class);
        TestSupport.waitFor(() -> grid.innerLayout.getChildCount() == 1);
        String work = grid.imagePaths.get(0);
        grid.playButton.performClick();
        Intent play = shadowOf(grid).getNextStartedActivity();
        // The picture index is the second underscore-separated field of the name, and Play is
        // expected to pass it as PictureIndex.
        int picture = Integer.parseInt(new File(work).getName().split("_")[1]);
        assertEquals(picture, play.getIntExtra("PictureIndex", -1));

        // Constants still hold the work's paths, so the reopened screen loads the template and
        // shows the same corner colour.
        ColoringBook reopened = Robolectric.buildActivity(ColoringBook.class, play).setup().get();
        ColouringBookView reopenedCanvas = reopened.findViewById(R.id.coloringBookView);
        assertEquals(colour, reopenedCanvas.getBitmap().getPixel(5, 5));
        reopened.onBackPressed();
        // Back saves over the reopened files instead of making new ones, so the folder still holds
        // a single work.
        assertEquals(work, Constants.bookPath);
        assertEquals(1, new File(storage, Constants.saveSuffix).list().length);
    }

    @Test
    public void deleteRemovesTheWorkAndTemplateThenLeavesAnEmptyGallery() throws Exception {
        File first = savedWork(0, 100);
        File second = savedWork(1, 200);
        GridActivity grid = openGallery("Welcome");

        // Delete asks for confirmation first. The positive button removes the selected work, the
        // newer one at index 0, together with its template twin.
        grid.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> grid.innerLayout.getChildCount() == 1);
        assertFalse(second.exists());
        assertFalse(new File(second.getPath().replace(Constants.saveSuffix, Constants.templateSuffix)).exists());
        assertTrue(first.exists());

        grid.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the last work finishes the gallery with an empty-gallery toast and a return to
        // the welcome screen.
        TestSupport.waitFor(() -> grid.isFinishing());
        assertEquals("Your gallery is empty. No images have been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class.getName(), nextStartedClass(grid));
    }

    @Test
    public void shareSendsTheSelectedWorkAsPng() throws Exception {
        File work = savedWork(0, 100);
        GridActivity grid = openGallery("Welcome");
        grid.shareButton.performClick();

        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside a chooser. Its stream is a content URI from the app's file
        // provider whose path is the work's absolute path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.miritor.vangoghpaintingcoloring.provider", stream.getAuthority());
        assertEquals(work.getAbsolutePath(), stream.getPath());
        assertEquals("image/png", grid.getContentResolver().getType(stream));
        try (InputStream in = grid.getContentResolver().openInputStream(stream)) {
            // A blue pixel shows that the provider returns the bytes of the file written in
            // savedWork.
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(10, 10));
        }
    }

    @Test
    public void backGoesToTheScreenThatOpenedTheGallery() throws Exception {
        savedWork(2, 100);
        GridActivity fromWelcome = openGallery("Welcome");
        fromWelcome.backButton.performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStartedClass(fromWelcome));

        GridActivity fromBook = openGallery("ColoringBookGallery");
        // bookPath names a listed work, so back from a gallery opened by the colouring screen
        // returns to picture 2.
        Constants.bookPath = fromBook.imagePaths.get(0);
        fromBook.onBackPressed();
        Intent back = shadowOf(fromBook).getNextStartedActivity();
        assertEquals(ColoringBook.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("PictureIndex", -1));

        // A work that is no longer listed: the gallery is empty and still goes back to its picture.
        Constants.bookPath = fromBook.listSavedImages().get(0);
        // With the only file deleted the gallery opens empty, and it still starts ColoringBook
        // with the picture index taken from bookPath's name.
        new File(Constants.bookPath).delete();
        GridActivity empty = openGallery("ColoringBookGallery");
        assertEquals(2, shadowOf(empty).getNextStartedActivity().getIntExtra("PictureIndex", -1));
    }
}
