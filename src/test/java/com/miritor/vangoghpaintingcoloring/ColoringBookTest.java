/*
 * Drives the colouring screen end to end under Robolectric with native graphics. Each test gets
 * there from the welcome screen's start button, then sends synthetic touches to the canvas, clicks
 * palette and dialog views, and reads canvas pixels back. The helpers build taps, straight strokes
 * and a corner fill that waits for its result, and they find a pixel the outline covers. Storage
 * comes from TestSupport, so the save tests can count and decode the files the activity writes.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringBookTest {

    private File storage;
    private ColoringBook book;
    private ColouringBookView canvas;

    @Before
    public void setUp() throws Exception {
        // External storage is pointed at the test folder and access is granted before any activity
        // opens, because saveWork writes under that root.
        storage = TestSupport.useStorage();
        TestSupport.grantStorage();
        // The screen is reached the way a user reaches it, through the start button, rather than
        // by building ColoringBook directly.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.startBtn).performClick();
        book = TestSupport.follow(welcome, ColoringBook.class);
        canvas = book.findViewById(R.id.coloringBookView);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state. It is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Moves along one row from x 40 to 160, so the checked point x = 100 lies between two move
     * samples and tests the joined line, not a sample point.
     */
    private void stroke(float y) {
        touch(MotionEvent.ACTION_DOWN, 40, y);
        touch(MotionEvent.ACTION_MOVE, 80, y);
        touch(MotionEvent.ACTION_MOVE, 120, y);
        touch(MotionEvent.ACTION_MOVE, 160, y);
        touch(MotionEvent.ACTION_UP, 160, y);
    }

    /** A tap on the canvas corner, which lies outside every picture's outline, and the wait for the fill. */
    private void fillCorner() throws InterruptedException {
        tap(5, 5);
        // Waiting on the pixel covers a fill that completes after the tap returns, and it ends as
        // soon as the corner is no longer white.
        TestSupport.waitFor(() -> canvas.getBitmap().getPixel(5, 5) != Color.WHITE);
    }

    private int pixel(int x, int y) {
        return canvas.getBitmap().getPixel(x, y);
    }

    /** A pixel that the outline covers. */
    private int[] outlinePixel() {
        Bitmap outline = book.getOverlayBitmap();
        for (int y = 0; y < outline.getHeight(); y++) {
            for (int x = 0; x < outline.getWidth(); x++) {
                // Only fully opaque pixels count, so a partly transparent edge pixel is never
                // taken as outline. The first one in row-major order is returned.
                if (Color.alpha(outline.getPixel(x, y)) == 255) {
                    return new int[]{x, y};
                }
            }
        }
        throw new AssertionError("no outline");
    }

    private int swatchColor(int position) {
        GridView palette = book.findViewById(R.id.paletteGrid);
        ImageView swatch = (ImageView) palette.getAdapter().getView(position, null, palette);
        // Reads pixel (1,1), while ColoringBook reads the swatch's centre. The two agree only when
        // a swatch is a single colour, which these tests assume.
        return ((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private void chooseMenuItem(String item) {
        book.findViewById(R.id.menuBtn).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_om_lv_list);
        // The position is the label's index in MENU_ITEMS, so reordering the menu does not break
        // the tests. Idling the looper then runs anything the selection posted.
        list.performItemClick(null, java.util.Arrays.asList(OverlayMenuDialog.MENU_ITEMS).indexOf(item), 0);
        ShadowLooper.idleMainLooper();
    }

    private void choosePen(int toolId) {
        book.findViewById(R.id.penBtn).performClick();
        // The tool is picked by clicking its view in the pen dialog. The saved-choice test also
        // expects this click to close the dialog.
        ShadowDialog.getLatestDialog().findViewById(toolId).performClick();
    }

    @Test
    public void opensThePictureOutlineOverAWhiteCanvas() {
        Bitmap outline = book.getOverlayBitmap();
        // The outline is built in onGlobalLayout at the canvas size, and the same bitmap object is
        // set on both image views.
        assertEquals(canvas.getWidth(), outline.getWidth());
        assertEquals(canvas.getHeight(), outline.getHeight());
        assertEquals(outline, ((BitmapDrawable) book.overlayView.getDrawable()).getBitmap());
        assertEquals(outline, ((BitmapDrawable) book.colorView.getDrawable()).getBitmap());
        int[] p = outlinePixel();
        // The canvas stays white under the outline because the outline lives in separate views
        // drawn over it, not in the canvas bitmap.
        assertEquals(Color.WHITE, pixel(p[0], p[1]));
        // With no ControlType saved in the pen preferences, onCreate falls back to FILL.
        assertEquals(ColouringBookView.ToolType.FILL, canvas.getControlType());
    }

    @Test
    public void fillColoursTheTappedAreaUpToTheOutline() throws Exception {
        fillCorner();
        assertEquals(swatchColor(0), pixel(5, 5));
        // The opposite corner is expected to get the same colour, which shows the fill spreading
        // from (5,5) across the background.
        assertEquals(swatchColor(0), pixel(canvas.getWidth() - 3, canvas.getHeight() - 3));
        int[] p = outlinePixel();
        // An outline pixel left white shows the fill stopping at the outline instead of painting
        // beneath it.
        assertEquals(Color.WHITE, pixel(p[0], p[1]));
    }

    @Test
    public void penToolsPaintAlongTheStrokeAndDotsOnATap() {
        // Each pen draws on its own row (20, 60, then 100), so a mark left by one tool cannot
        // satisfy the check for the next.
        choosePen(R.id.pe_IvPencil);
        stroke(20);
        assertNotEquals(Color.WHITE, pixel(100, 20));

        choosePen(R.id.pe_IvPm);
        stroke(60);
        assertNotEquals(Color.WHITE, pixel(100, 60));

        choosePen(R.id.pe_IvDotBrush);
        tap(100, 100);
        assertNotEquals(Color.WHITE, pixel(100, 100));
    }

    @Test
    public void paletteSetsTheFillColour() throws Exception {
        GridView palette = book.findViewById(R.id.paletteGrid);
        // The clicked view is passed along because the palette listener reads the colour from the
        // view, not from the position.
        palette.performItemClick(palette.getAdapter().getView(3, null, palette), 3, 0);
        fillCorner();
        assertEquals(swatchColor(3), pixel(5, 5));
        // Swatches 0 and 3 must differ, or the fill would match swatch 3 just by keeping the
        // default colour.
        assertNotEquals(swatchColor(0), swatchColor(3));
    }

    @Test
    public void penEditorChoiceIsSavedAndAppliedToTheCanvas() {
        choosePen(R.id.pe_IvFm);
        assertEquals(ColouringBookView.ToolType.FELTTIP_MARKER, canvas.getControlType());
        // The choice is stored as the enum name under the same preference file and key that
        // onCreate reads back.
        assertEquals("FELTTIP_MARKER", book.getSharedPreferences("PenEditorDialogSharePref", 0).getString("ControlType", ""));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void undoBringsThePreviousCanvasBack() throws Exception {
        fillCorner();
        // The undo button calls redrawCanvas, and the test expects the corner to be white again
        // after it.
        book.findViewById(R.id.undoBtn).performClick();
        assertEquals(Color.WHITE, pixel(5, 5));

        choosePen(R.id.pe_IvPencil);
        stroke(20);
        book.findViewById(R.id.undoBtn).performClick();
        assertEquals(Color.WHITE, pixel(100, 20));
    }

    @Test
    public void pinchZoomsAndDragPansWithTheOutlineFollowing() {
        book.findViewById(R.id.penBtn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Ticking zoom select and confirming puts the canvas into pinch and pan mode before the
        // gesture.
        dialog.findViewById(R.id.pe_ChkZoomSelect).performClick();
        dialog.findViewById(R.id.pe_btn_ok).performClick();

        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        touch(MotionEvent.ACTION_DOWN, 140, 150);
        for (float spread : new float[]{20, 80}) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The two pointers sit symmetrically about x = 160. Spread 20 gives a distance of 40
            // and spread 80 gives 160, so the ratio 160 / 40 = 4 is the zoom expected below.
            at[0].x = 160 - spread; at[0].y = 150; at[1].x = 160 + spread; at[1].y = 150;
            // The first two-finger event is POINTER_DOWN for pointer index 1, encoded by the index
            // shift. The second is a MOVE that widens the pinch.
            int action = spread == 20 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(MotionEvent.ACTION_POINTER_UP, 140, 150);
        touch(MotionEvent.ACTION_UP, 140, 150);
        assertEquals(4.0, canvas.zoomState.getZoom(), 0.01);
        // While zoomed, the overlay is hidden and colorView shows a bitmap as wide as the visible
        // source rect.
        assertEquals(View.INVISIBLE, book.overlayView.getVisibility());
        Bitmap shown = ((BitmapDrawable) book.colorView.getDrawable()).getBitmap();
        assertEquals(canvas.zoomState.getSourceRect().width(), shown.getWidth());

        int left = canvas.zoomState.getSourceRect().left;
        // A drag of 40 view pixels to the left at zoom 4 is 40 / 4 = 10 image pixels, so the
        // source rect's left edge moves right by 10. This holds because the canvas bitmap matches
        // the view size and the rect is clear of the image edge.
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 160, 150);
        touch(MotionEvent.ACTION_UP, 160, 150);
        assertEquals(left + 10, canvas.zoomState.getSourceRect().left);
    }

    @Test
    public void menuStartsANewImageRestartsOrOpensTheStore() throws Exception {
        fillCorner();
        chooseMenuItem("Restart Current Image");
        assertEquals(Color.WHITE, pixel(5, 5));

        chooseMenuItem("Get our other free apps in Google Play");
        // No store app resolves the market intent here, so the activity falls back to the "Browser
        // error" toast.
        assertEquals("Browser error", ShadowToast.getTextOfLatestToast());

        chooseMenuItem("New Image");
        // New Image saves the current work first, so exactly one file appears in the save folder.
        assertEquals(1, new File(storage, Constants.saveSuffix).list().length);
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(ColoringBook.class.getName(), next.getComponent().getClassName());
        // The restart asks for a random picture with -1, and the page path is cleared so the new
        // screen does not reopen the old template.
        assertEquals(-1, next.getIntExtra("PictureIndex", 0));
        assertEquals("", Constants.pagePath);
    }

    @Test
    public void backSavesTheWorkAndItsTemplateWhereTheGalleryReadsThem() throws Exception {
        fillCorner();
        book.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        File work = new File(Constants.bookPath);
        // The work goes in the save folder under the IMGCOLORING_<picture>_<millis>.png pattern.
        // The template path is the same path with the folder swapped.
        assertEquals(new File(storage, Constants.saveSuffix), work.getParentFile());
        assertTrue(work.getName().matches("IMGCOLORING_\\d+_\\d+\\.png"));
        assertEquals(Constants.pagePath, work.getPath().replace(Constants.saveSuffix, Constants.templateSuffix));
        int[] p = outlinePixel();
        Bitmap saved = BitmapFactory.decodeFile(Constants.bookPath);
        Bitmap template = BitmapFactory.decodeFile(Constants.pagePath);
        assertEquals(swatchColor(0), saved.getPixel(5, 5));
        // The saved work has the outline drawn on top of it, while the template keeps the bare
        // canvas, so only the template is white at an outline pixel.
        assertNotEquals(Color.WHITE, saved.getPixel(p[0], p[1]));
        assertEquals(Color.WHITE, template.getPixel(p[0], p[1]));
        assertNotNull(template);
    }
}
