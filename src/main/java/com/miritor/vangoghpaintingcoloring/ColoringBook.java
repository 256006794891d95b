package com.miritor.vangoghpaintingcoloring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritor.vangoghpaintingcoloring.ColouringBookView.ToolType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The colouring screen. It opens a picture, or a reopened work, and saves the work whenever it is
 * left.
 */
public class ColoringBook extends Activity implements OverlayMenuDialog.MenuItemListener, PenEditorDialog.PenSelectionListener {

	/** Menu counters kept by the overlay menu */
	public static int menuResetCounter = 0;
	/**
	 * Static, so these values outlive each activity and are shared by every instance.
	 */
	public static int menuSelectionCount = 0;

	/** Zoom record kept by the canvas on its first pinch */
	public static int zoomCount = 0;
	public static int zoomHeight, zoomWidth;
	public static Bitmap zoomColorBitmap;

	/** The canvas and the outline views laid over it */
	ColouringBookView coloringBookView;
	ImageView overlayView, colorView;

	/** The picture's outline at the canvas size */
	private Bitmap outlineBitmap;
	private int pictureIndex;
	private int pictureResId;

	/** The files this work is saved to, chosen at its first save unless it was reopened */
	private String workPath = "";
	/**
	 * Empty until the first save, or until a reopened work is loaded. From then on, every save
	 * overwrites the same two files.
	 */
	private String templatePath = "";

	public static Drawable loadDrawable(Context context, int resId) {
		// The theme is passed so theme attributes in the drawable resolve. This overload needs API
		// 21.
		return context.getResources().getDrawable(resId, context.getTheme());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window features below are requested before setContentView, which Android requires.
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lock screen orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// Inflate layout
		setContentView(R.layout.coloring_book);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The picture index follows the rows that Browse shows; -1 picks one at random
		GalleryAdapter pictures = new GalleryAdapter(this);
		// A missing extra reads as -1, so a plain launch also picks a random picture.
		pictureIndex = getIntent().getIntExtra("PictureIndex", -1);
		if (pictureIndex == -1) {
			pictureIndex = pictures.nextRandomIndex();
		}
		pictureResId = pictures.getImageResId(pictureIndex);

		// Retrieve layout items
		coloringBookView = (ColouringBookView) findViewById(R.id.coloringBookView);
		overlayView = (ImageView) findViewById(R.id.overlayView);
		colorView = (ImageView) findViewById(R.id.colorView);
		coloringBookView.setColoringBook(this);

		// A work reopened from the gallery starts from its template and is saved back to its files
		if (!Constants.pagePath.isEmpty()) {
			workPath = Constants.bookPath;
			templatePath = Constants.pagePath;
			coloringBookView.setBitmap(BitmapFactory.decodeFile(templatePath));
		}

		// The tool saved by the pen editor, set before any colour
		SharedPreferences penPrefs = getSharedPreferences("PenEditorDialogSharePref", PenEditorDialog.prefMode);
		String controlType = penPrefs.getString("ControlType", "");
		// An empty setting falls back to FILL. A saved name that is not a ToolType constant makes
		// valueOf throw.
		coloringBookView.setControlType(TextUtils.isEmpty(controlType) ? ToolType.FILL : ToolType.valueOf(controlType));

		// The palette sets the colour of the tapped swatch, the first one at start
		final GridView palette = (GridView) findViewById(R.id.paletteGrid);
		BitmapAdapter swatches = new BitmapAdapter(this);
		palette.setAdapter(swatches);
		palette.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				coloringBookView.setColor(swatchColor(view));
			}
		});
		// A fresh swatch view is built here only to read the first swatch's colour before any tap.
		coloringBookView.setColor(swatchColor(swatches.getView(0, null, palette)));

		// The outline is made once the canvas has its size, so that its pixels match the canvas
		coloringBookView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout can report a zero size first. The listener stays until both sides are
				// positive and is then removed, so the outline is made only once.
				if (coloringBookView.getWidth() > 0 && coloringBookView.getHeight() > 0) {
					coloringBookView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					outlineBitmap = Bitmap.createBitmap(coloringBookView.getWidth(), coloringBookView.getHeight(), Bitmap.Config.ARGB_8888);
					Drawable picture = loadDrawable(ColoringBook.this, pictureResId);
					picture.setBounds(0, 0, outlineBitmap.getWidth(), outlineBitmap.getHeight());
					picture.draw(new Canvas(outlineBitmap));
					// Both views show the same bitmap object, and both getters below return it.
					overlayView.setImageBitmap(outlineBitmap);
					colorView.setImageBitmap(outlineBitmap);
				}
			}
		});

		findViewById(R.id.menuBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new OverlayMenuDialog(ColoringBook.this).show();
			}
		});
		findViewById(R.id.penBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new PenEditorDialog(ColoringBook.this).show();
			}
		});
		findViewById(R.id.undoBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				coloringBookView.redrawCanvas();
			}
		});

	}

	/** The colour of a palette swatch, read from the middle of its square */
	private static int swatchColor(View swatch) {
		// The swatch must be an ImageView holding a BitmapDrawable, or the casts throw. For a
		// 40x40 square, the pixel read is (20, 20).
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) swatch).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	public Bitmap getOverlayBitmap() {
		return outlineBitmap;
	}

	public Bitmap getColorBitmap() {
		return outlineBitmap;
	}

	@Override
	public void onPenSelected(float newSize, ToolType toolType) {
		coloringBookView.setPencilSize(newSize);
		coloringBookView.setControlType(toolType);
	}

	@Override
	public void onItemSelected(String selectedItem) {

		// Items are matched by their exact menu text. Any other string does nothing.
		if (selectedItem.equals("New Image")) {

			// The work is saved before the paths are cleared, so it keeps its files. Clearing them
			// makes the next screen start blank instead of reopening it.
			saveWork();
			Constants.bookPath = "";
			Constants.pagePath = "";
			Intent i = new Intent(ColoringBook.this, ColoringBook.class);
			i.putExtra("PictureIndex", -1);
			startActivity(i);
			finish();
			// Called after finish so the switch to the next screen has no animation.
			overridePendingTransition(0, 0);

		} else if (selectedItem.equals("Restart Current Image")) {

			coloringBookView.resetCanvas();

		} else if (selectedItem.equals("Show Gallery")) {

			saveWork();
			// Tells the gallery to come back here
			Constants.imagePath = "ColoringBookGallery";
			startActivity(new Intent(ColoringBook.this, GridActivity.class));
			finish();
			overridePendingTransition(0, 0);

		} else if (selectedItem.equals("Get our other free apps in Google Play")) {

			Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:miritor"));
			// With no app for the market URI, a toast is shown rather than letting startActivity
			// throw.
			if (storeIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(storeIntent);
			} else {
				Toast.makeText(getApplicationContext(), "Browser error", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void onBackPressed() {

		saveWork();
		startActivity(new Intent(ColoringBook.this, WelcomeActivity.class));
		finish();
		overridePendingTransition(0, 0);

	}

	/**
	 * Writes the canvas with the outline over it where the gallery lists it, and the canvas alone
	 * under the same name in the template folder.
	 */
	public void saveWork() {

		Bitmap drawing = coloringBookView.getBitmap();
		// With no canvas bitmap there is nothing to save, and the paths are left as they were.
		if (drawing == null) {
			return;
		}

		if (workPath.isEmpty()) {
			// For example IMGCOLORING_3_<millis>.png. The same name is used in both folders, so
			// the template path is the work path with its folder swapped.
			String name = "IMGCOLORING_" + pictureIndex + "_" + System.currentTimeMillis() + ".png";
			File root = Environment.getExternalStorageDirectory();
			workPath = new File(new File(root, Constants.saveSuffix), name).getAbsolutePath();
			templatePath = new File(new File(root, Constants.templateSuffix), name).getAbsolutePath();
		}

		// A copy, so drawing the outline does not touch the canvas, and the template stays the
		// canvas alone.
		Bitmap work = drawing.copy(Bitmap.Config.ARGB_8888, true);
		if (outlineBitmap != null) {
			// A null source rect draws the whole outline, scaled to the work's full size.
			new Canvas(work).drawBitmap(outlineBitmap, null, new Rect(0, 0, work.getWidth(), work.getHeight()), null);
		}

		try {
			writePng(work, workPath);
			writePng(drawing, templatePath);
			// The shared paths change only when both writes succeed. On IOException the fields
			// still hold the new names, so the next save reuses them.
			Constants.bookPath = workPath;
			Constants.pagePath = templatePath;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void writePng(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// Creates the save or template folder on the first save.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

}
