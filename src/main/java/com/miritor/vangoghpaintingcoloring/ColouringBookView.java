/*
 * A touch-driven painting view: single-finger input becomes smoothed paths, stamped brush tips,
 * dots or flood fills on the drawing bitmap, and two-finger input pinch-zooms while the host's
 * colour view is refilled with a crop of the colour layer. setupCanvas, run once from
 * onSizeChanged, must come before any touch because it creates the drawing bitmap, its canvas, the
 * brush-tip bitmaps and the paints. onTouch keeps a small gesture state in touchState,
 * pointerState and touchMoved. On ACTION_UP it pushes the drawing to undoHistory, copies it into a
 * fresh bitmap and bakes the finished stroke there. Screen coordinates feed strokePath for the
 * live preview in onDraw, while toCanvasX/toCanvasY convert them into historyPath in bitmap
 * coordinates.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

/**
 * Registers itself as its own touch listener; startFill detaches it while a fill runs and the fill
 * task reattaches it when done.
 */
public class ColouringBookView extends ZoomableImageView implements OnTouchListener {
	private static final String TAG = "ColouringBookView";
	Bitmap colorBitmap;
	/**
	 * Pixel wrapper around colorBitmap, rebuilt by setOverlay whenever the bitmaps change.
	 */
	BitmapPixels colorLayer;
	Bitmap overlayBitmap;
	/**
	 * Passed to FloodFill.create, which reads it as the line-art layer during a fill.
	 */
	BitmapPixels overlayLayer;
	/**
	 * Replaced by a new bitmap copy at the end of most gestures; drawCanvas is rebuilt each time
	 * so it keeps pointing at the current object.
	 */
	private Bitmap drawing;
	private Canvas drawCanvas;
	/**
	 * strokePath holds screen coordinates and is only drawn as the on-screen preview; historyPath
	 * holds the same stroke in bitmap coordinates and is what gets baked into drawing and recorded
	 * for undo.
	 */
	private Path strokePath, historyPath;
	private final Paint eraserPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * currentPaint is the active tool's paint at bitmap scale; strokePaint is its copy with the
	 * width multiplied by the zoom for the screen preview.
	 */
	private Paint currentPaint = new Paint();
	private Paint strokePaint = new Paint();
	ToolType controlType;
	private UndoManager undoHistory = new UndoManager();
	/**
	 * Raw position of ACTION_DOWN, used only for the movement threshold that separates taps from
	 * drags.
	 */
	private float touchDownX, touchDownY;
	private int historySize;
	private int pointerCount;
	/**
	 * Last smoothing point in screen coordinates; drawStroke advances it as the finger moves and
	 * the pan code uses it as the previous finger position.
	 */
	private int downX, downY;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	double touchX, touchY;
	private int touchXInt, touchYInt;
	private int canvasWidth, canvasHeight;
	private MaskFilter embossFilter;
	private Bitmap airbrushBitmap; // airbrush tip
	private Rect airbrushFrame; // source rect for airbrush tip
	/**
	 * Alpha chosen per tool in setPenColor and applied to markerPaint for coloured strokes.
	 */
	int penAlpha = 0xff;
	private Bitmap fountainPenBitmap;
	private Rect fountainPenFrame;
	private final RectF strokeRect = new RectF();
	/**
	 * Position and size of the previous stamp; a negative lastStrokeSize means no previous stamp,
	 * so the next segment is a single stamp with no interpolation.
	 */
	private float lastStrokeX = 0, lastStrokeY = 0;
	private PressureCurve pressureCurve;
	private float strokeLength = 0;
	private float lastStrokeSize = -1;
	/**
	 * The curved pressure is raised to this power in drawPressurePoint, so 0.5 becomes 0.25 with
	 * the value 2.
	 */
	private float pressureExponent = 2f;
	/**
	 * Reused as the destination rectangle of every brush stamp instead of allocating one per
	 * stamp.
	 */
	final RectF dirtyRect = new RectF();

	private Bitmap airbrush2Bitmap; // airbrush2 tip
	private Rect airbrush2Frame; // source rect for airbrush2 tip
	private Bitmap fountainPen2Bitmap;
	private Rect fountainPen2Frame;
	public AsyncTask<String, String, String> fillTask;
	/**
	 * Counts the first new-image overlay load; both branches in setOverlay then do the same work.
	 */
	int overlayLoaded = 0;
	private Paint whiteboardPaint = new Paint();
	private Handler handler = new Handler();
	public long startTime = 0;
	double scaleX = 0.0;
	double scaleY = 0.0;
	int modeA = 0;
	int modeB = 0;
	int drawState = 0;
	/**
	 * False until the first touch or resetCanvas pulls the overlay and colour bitmaps from
	 * coloringBook.
	 */
	public boolean overlaySet = false;

	/**
	 * Color vars
	 */

	private int penColor;

	/**
	 * Carries the colour set by setColor; it draws dots, is handed to FloodFill, and draws drawing
	 * onto the screen.
	 */
	private final Paint bitmapPaint = new Paint();
	public enum ToolType {
		DRAW, ERASE, FILL, ZOOM1X, DOTDRAW, WHITEBOARD_MARKER, FELTTIP_MARKER, AIRBRUSH_MARKER, FOUNTAINPEN_MARKER, AIRBRUSH_MARKER_2, FOUNTAINPEN_MARKER_2
	}

	private float penSize = 10;
	private final Rect viewRect = new Rect();
	public ZoomState zoomState = new ZoomState();
	private ZoomState overlayZoomState = new ZoomState();
	private PointF midPoint = new PointF();
	/**
	 * Captured at ACTION_POINTER_DOWN so applyPinchZoom can scale relative to the zoom and finger
	 * spread at the start of the pinch.
	 */
	private float pinchStartDistance;
	private double startZoom;
	/**
	 * touchState 1 with pointerState 0 is a one-finger draw; 1 with 1 is a two-finger pinch; 0
	 * with 0 is idle.
	 */
	private int pointerState = 0;
	private int touchState = 0;
	/**
	 * Set this true if the touch event moves a distance
	 */
	private boolean touchMoved = false;
	/**
	 * Makes onSizeChanged run setupCanvas only for the first size it receives.
	 */
	boolean needsInit = true;

	public ColouringBookView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOnTouchListener(this);
	}





	/**
	 * Swaps in new overlay and colour bitmaps and wraps each in a BitmapPixels. For a new image,
	 * overlayZoomState takes the colour bitmap and copies zoomState's zoom data, so both states
	 * crop the same region.
	 */
	public void setOverlay(Bitmap overlay, Bitmap b, Boolean newImage) {
		if (overlayBitmap != null) {
			overlayBitmap = null;
			overlayLayer = null;
		}
		if (colorBitmap != null) {
			colorBitmap = null;
			colorLayer = null;
		}

		overlayBitmap = overlay;
		colorBitmap = b;

	overlayLayer = new BitmapPixels(overlayBitmap);
		colorLayer = new BitmapPixels(colorBitmap);
		// If a new book is opened, then reset the zoomstate
		if (newImage) {
			if (overlayLoaded == 0) {
				overlayLoaded++;
				overlayZoomState.setImage(colorBitmap);
			} else {
				overlayZoomState.setImage(colorBitmap);
			}
			overlayZoomState.setZoomData(zoomState.getZoomData());
		}
	}

	public void setControlType(ToolType type) {
		controlType = type;
	}

	public ToolType getControlType() {
		return controlType;
	}

	/**
	 * Replaces drawing without rebuilding drawCanvas or touching undo; if called before the first
	 * size change, setupCanvas keeps this bitmap instead of creating a blank one.
	 */
	public void setBitmap(Bitmap bmp) {
this .drawing = bmp;
		invalidate();

	}

	/**
	 * Later size changes are ignored, so drawing keeps the dimensions of the first layout.
	 */
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (needsInit) {
			 setupCanvas(w, h);
			 needsInit = false;
		}

	}

	/* Initialize all the tools and parameters */

	public static final Bitmap.Config bitmapConfig =

	Bitmap.Config.ARGB_8888;
	/**
	 * viewRect is inclusive, so its right and bottom edges are w-1 and h-1.
	 */
	public void setupCanvas(int w, int h) throws OutOfMemoryError {
		canvasWidth = w;
		canvasHeight = h;

		viewRect.left = 0;
		viewRect.top = 0;
		viewRect.right = w - 1;
		viewRect.bottom = h - 1;

		pressureCurve = new PressureCurve(getContext());
		{
			// airbrush brush bitmap
			Options o = new Options();
			o.inPreferredConfig = bitmapConfig;
			airbrushBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.airbrush_light, o);
			// The source frame covers the whole tip bitmap, so drawStampPoint scales the full tip
			// into each stamp rectangle.
			airbrushFrame = new Rect(0, 0, airbrushBitmap.getWidth(),
					airbrushBitmap.getHeight());
		}
		{
			// airbrush2 brush bitmap
			Options o = new Options();
			o.inPreferredConfig = bitmapConfig;
			airbrush2Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.airbrush_light2, o);
			airbrush2Frame = new Rect(0, 0, airbrush2Bitmap.getWidth(),
					airbrush2Bitmap.getHeight());

		}
		{
			// fountain pen brush bitmap
			Options o = new Options();
			o.inPreferredConfig = bitmapConfig;
			fountainPenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fountainpen, o);
			fountainPenFrame = new Rect(0, 0, fountainPenBitmap.getWidth(),
					fountainPenBitmap.getHeight());
		}
		{

			// fountain pen2 brush bitmap
			Options o = new Options();
			o.inPreferredConfig = bitmapConfig;
			fountainPen2Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fountainpen2, o);
			fountainPen2Frame = new Rect(0, 0, fountainPen2Bitmap.getWidth(),
					fountainPen2Bitmap.getHeight());

		}

		// A fresh bitmap gets its own canvas and a white fill; a bitmap supplied earlier through
		// setBitmap keeps its pixels.
		if (drawing == null) {
		/** create a new bitmap if empty */
			drawing = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
			drawCanvas = new Canvas(drawing);
			undoHistory.clear();

			clearCanvas();
		} else {
			drawCanvas = new Canvas();
			undoHistory.clear();
			clearCanvas();
		}
		// Set the default pen size via prefs

		prefs = getContext().getSharedPreferences(
				"PenEditorDialogSharePref", PenEditorDialog.prefMode);
		prefsEditor = prefs.edit();

			// A stored size of 0 is treated as unset, and the default of 10 is written back;
			// stroke widths are twice penSize, so the default line is 20 px wide.
			if (prefs.getFloat("PenSize", 0) == 0) {
				penSize = 10;
				prefsEditor.putFloat("PenSize", penSize);
				prefsEditor.commit();

			} else {
				penSize = prefs.getFloat("PenSize", 0);

			}
// Used only by whiteboardPaint, which setPenColor gives this filter when the whiteboard tool is
// active.
this.embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

		whiteboardPaint.setAntiAlias(true);
		whiteboardPaint.setDither(true);
		whiteboardPaint.setStyle(Paint.Style.STROKE);
		whiteboardPaint.setStrokeJoin(Paint.Join.ROUND);
		whiteboardPaint.setStrokeCap(Paint.Cap.ROUND);
		whiteboardPaint.setStrokeWidth(penSize * 2);

		eraserPaint.setColor(Color.WHITE);
		eraserPaint.setAntiAlias(true);
		eraserPaint.setDither(true);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);

		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeWidth(penSize * 2);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);

		markerPaint.setAntiAlias(true);
		markerPaint.setDither(true);
		markerPaint.setStrokeJoin(Paint.Join.ROUND);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(penSize * 2);
		markerPaint.setStrokeCap(Paint.Cap.ROUND);
		// Both working paints start as copies of markerPaint so onDraw has a valid paint before
		// the first ACTION_DOWN picks a tool.
		currentPaint.set(markerPaint);
		strokePaint.set(markerPaint);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		strokePath = new Path();
		historyPath = new Path();
		// initialize zoomState to match canvas
		zoomState.setImage(drawing);
	}

	// called by the GUI thread
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// At zoom 1 the bitmap is drawn 1:1; otherwise only the zoom source rectangle is
			// scaled to fill the view.
			if (zoomState.getZoom() == 1.0f) {
				canvas.drawBitmap(drawing, 0, 0, bitmapPaint);
			} else {
				canvas.drawBitmap(drawing, zoomState.getSourceRect(), viewRect, bitmapPaint);
			}

			// Only the path tools need a live preview; stamp, dot and fill tools paint straight
			// into drawing, which is already shown above.
			switch (controlType) {
			case DRAW:
			case ERASE:
			case WHITEBOARD_MARKER:
			case FELTTIP_MARKER:
				canvas.drawPath(strokePath, strokePaint);
				break;
			case AIRBRUSH_MARKER:
				break;
			case FOUNTAINPEN_MARKER:
				break;
			case AIRBRUSH_MARKER_2:
				break;
			case FOUNTAINPEN_MARKER_2:
				break;
			case DOTDRAW:
				break;
			case FILL:
				break;
			case ZOOM1X:
				break;

		
			}// end switch

		} catch (Exception ex) {
			// ignore
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) throws  OutOfMemoryError {

		try {
			// Overlay bitmaps are loaded on the first touch, which needs setColoringBook to have
			// been called.
			if (!overlaySet) {
				overlaySet = true;
				setOverlay(coloringBook.getOverlayBitmap(), coloringBook.getColorBitmap(), true);
			}


		
			touchXInt = (int) event.getX();
			touchYInt = (int) event.getY();
			// convert to canvas space
			int x = touchXInt, y = touchYInt;
			historySize = event.getHistorySize();
			pointerCount = event.getPointerCount();
			// At zoom 1, screen coordinates are used directly as bitmap coordinates.
			if (zoomState.getZoom() != 1.0) {
				x = (int) toCanvasX(touchXInt);
				y = (int) toCanvasY(touchYInt);
			}
	
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

			touchDownX = event.getX();
				touchDownY = event.getY();
				downX = touchXInt;
				downY = touchYInt;

				if (controlType == ToolType.DRAW
						|| controlType == ToolType.ERASE
						|| controlType == ToolType.WHITEBOARD_MARKER
						|| controlType == ToolType.FELTTIP_MARKER
						|| controlType == ToolType.AIRBRUSH_MARKER
						|| controlType == ToolType.FOUNTAINPEN_MARKER
						|| controlType == ToolType.AIRBRUSH_MARKER_2
						|| controlType == ToolType.FOUNTAINPEN_MARKER_2) {
					// Reapplies the current colour so penAlpha and the tint match the tool now
					// selected; below API 23 this step is skipped and the paints keep their
					// previous colour setup.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						setPenColor(penColor);

						if (controlType == ToolType.AIRBRUSH_MARKER
								|| controlType == ToolType.FOUNTAINPEN_MARKER
								|| controlType == ToolType.AIRBRUSH_MARKER_2
								|| controlType == ToolType.FOUNTAINPEN_MARKER_2) {
							// The zero-length lineTo makes a plain tap leave a mark; the path
							// tools below only move to the start point.
							strokePath.moveTo(touchXInt, touchYInt);
							strokePath.lineTo(touchXInt, touchYInt);
							historyPath.moveTo(x, y);
							historyPath.lineTo(x, y);
							prevX = x;
							prevY = y;
							downX = touchXInt;
							downY = touchYInt;
						} else {
							if (controlType == ToolType.DRAW
									|| controlType == ToolType.ERASE
									|| controlType == ToolType.WHITEBOARD_MARKER
									|| controlType == ToolType.FELTTIP_MARKER) {
								prevX = x;
								prevY = y;
								downX = touchXInt;
								downY = touchYInt;
								strokePath.moveTo(touchXInt, touchYInt);
								historyPath.moveTo(x,y);
							} else {
								strokePath.moveTo(touchXInt, touchYInt);
								strokePath.lineTo(touchXInt, touchYInt);
								historyPath.moveTo(x,y);
								historyPath.lineTo(x, y);
								prevX = x;
								prevY = y;
								downX = touchXInt;
								downY = touchYInt;
							}
						}
					} else {
						strokePath.moveTo(touchXInt, touchYInt);
						strokePath.lineTo(touchXInt, touchYInt);
						historyPath.moveTo(x, y);
						historyPath.lineTo(x, y);
						prevX = x;
						prevY = y;
						downX = touchXInt;
						downY = touchYInt;

					}

					// The preview width is scaled by the zoom so it matches the baked stroke on
					// screen, e.g. penSize 10 gives width 20, shown as 40 px at zoom 2.
					switch (controlType) {

					case DRAW:
						currentPaint.set(markerPaint);
						strokePaint.set(this.currentPaint);
						strokePaint.setStrokeWidth(currentPaint.getStrokeWidth()
								* (float) zoomState.getZoom());
						break;
					case ERASE:
						currentPaint.set(eraserPaint);
						strokePaint.set(this.currentPaint);
						strokePaint.setStrokeWidth(currentPaint.getStrokeWidth()
								* (float) zoomState.getZoom());
						break;
					case WHITEBOARD_MARKER:
						currentPaint.set(whiteboardPaint);
						strokePaint.set(this.currentPaint);
						strokePaint.setStrokeWidth(currentPaint.getStrokeWidth()
								* (float) zoomState.getZoom());
						break;
					case FELTTIP_MARKER:
						currentPaint.set(markerPaint);
						strokePaint.set(this.currentPaint);
						strokePaint.setStrokeWidth(currentPaint.getStrokeWidth()
								* (float) zoomState.getZoom());
						break;
					case AIRBRUSH_MARKER:
					case AIRBRUSH_MARKER_2:
						currentPaint.set(markerPaint);
						strokePaint.set(this.currentPaint);
						strokePaint.setStrokeWidth(currentPaint.getStrokeWidth()
								* (float) zoomState.getZoom());
						break;
					case FOUNTAINPEN_MARKER:
					case FOUNTAINPEN_MARKER_2:
						currentPaint.set(markerPaint);
						strokePaint.set(this.currentPaint);
						strokePaint.setStrokeWidth(currentPaint.getStrokeWidth()
								* (float) zoomState.getZoom());
						break;
					case DOTDRAW:
						break;
					case FILL:
						break;
					case ZOOM1X:
						break;
					
					}

					// strokePaint is what is drawn on canvas


				
				}
				
				
				// A new single-finger gesture starts only from the idle state.
				if (touchState == 0 && pointerState == 0) {
					touchState = 1;
					pointerState = 0;
					touchMoved = false;
				}

				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				{
				touchX = event.getX();
				touchY = event.getY();
				// -- Determine Touch Movement via distance moved from the
				// point of initial
				// touch
				double touchDistance = Math.abs(touchX - touchDownX)
						+ Math.abs(touchY - touchDownY);



				if (touchState == 1 && pointerState == 0
						&& touchDistance >= 15) {
					if (controlType == ToolType.DOTDRAW) {
						// The dot is drawn straight into drawing at bitmap coordinates with radius
						// penSize and the setColor colour.
						drawCanvas
								.drawCircle(x, y, penSize, bitmapPaint);
					} else {
						// drawStroke receives screen coordinates; it converts them itself where
						// bitmap coordinates are needed.
						drawStroke(touchXInt, touchYInt, event);
					}
					touchMoved = true;
				}

				else if (touchState == 1 && pointerState == 1
						&& event.getPointerCount() == 2) {

					// Pinch zoom runs only when the ZoomFlag preference is true; otherwise the
					// two-finger move is consumed and only marks the gesture as moved.
					boolean zoomFlag = prefs.getBoolean(
							"ZoomFlag", false);
					if (zoomFlag) {
						// scrolling and zooming
						applyPinchZoom(event);
					}

					touchMoved = true;
				}

				invalidate();
				break;
				}
			case MotionEvent.ACTION_POINTER_DOWN:
				// Baseline for the pinch: finger spread, midpoint in bitmap coordinates and the
				// zoom at that moment.
				pinchStartDistance = pinchDistance(event);
				computeMidpoint(midPoint, event);
				startZoom = zoomState.getZoom();


				if (touchState == 1 && pointerState == 0) {
					touchState = 1;
					pointerState = 1;
				}
				break;

			// Lifting either finger of a pinch returns to idle, so the remaining finger does not
			// draw until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				// reset touch and pointer state
				drawState = 0;
				touchState = 0;
				pointerState = 0;
				break;

			case MotionEvent.ACTION_UP:

				// A tap: DOTDRAW stamps one dot and FILL starts a flood fill; the stamp tools
				// already drew their point on ACTION_DOWN and MOVE.
				if (touchState == 1 && pointerState == 0 && !touchMoved) {
					drawState = 3;
					touchState = 0;
					pointerState = 0;
					if (controlType == ToolType.DOTDRAW) {
						// The current bitmap goes to undo and drawing continues on a copy, so the
						// recorded bitmap object is not drawn on again here.
						undoHistory.addBitmap(drawing);
						Bitmap b = drawing;

						drawing = Bitmap.createBitmap(canvasWidth, canvasHeight,
								bitmapConfig);
						drawCanvas = new Canvas(drawing);
						drawCanvas.drawBitmap(b, 0, 0, bitmapPaint);
						try {
							drawCanvas.drawCircle(x, y, penSize, bitmapPaint);
						} catch (Exception e) {
							// ignore
						}

					}

					else if (controlType == ToolType.FILL) {
						undoHistory.addBitmap(drawing);
						Bitmap b = drawing;

						drawing = Bitmap.createBitmap(canvasWidth, canvasHeight,
								bitmapConfig);
						drawCanvas = new Canvas(drawing);
						drawCanvas.drawBitmap(b, 0, 0, bitmapPaint);
						FloodFill.fillEnabled = true;


					
							// Taps on the top row or left column (x or y equal to 0) start no
							// fill.
							if (x > 0 && y > 0) {



								// Touch input stays disconnected until the fill task's
								// onPostExecute reattaches the listener.
								setOnTouchListener(null);
								startFill(view, x, y);
							}

						}
						else if ((getControlType() == ColouringBookView.ToolType.FOUNTAINPEN_MARKER)
								|| (getControlType() == ColouringBookView.ToolType.AIRBRUSH_MARKER)
								|| (getControlType() == ColouringBookView.ToolType.FOUNTAINPEN_MARKER_2)
								|| (getControlType() == ColouringBookView.ToolType.AIRBRUSH_MARKER_2))
							{
						}
					
					
					  else {


					}
					
					
					
					
				} else {
					drawState = 0;
					touchState = 0;
					pointerState = 0;
				}

				// Path tools bake historyPath with currentPaint into a fresh copy and record the
				// path for undo; FILL enters this branch but does nothing more, and every other
				// tool takes the snapshot-and-copy branch below.
				if (controlType == ToolType.DRAW
						|| controlType == ToolType.ERASE
						|| controlType == ToolType.WHITEBOARD_MARKER
						|| controlType == ToolType.FELTTIP_MARKER
						|| controlType == ToolType.FILL)


				{
					if (controlType == ToolType.DRAW
							|| controlType == ToolType.ERASE
							|| controlType == ToolType.WHITEBOARD_MARKER
							|| controlType == ToolType.FELTTIP_MARKER) {
						undoHistory.addBitmap(drawing);
						Bitmap b = drawing;
						drawing = Bitmap.createBitmap(canvasWidth, canvasHeight,
								bitmapConfig);

						drawCanvas = new Canvas(drawing);
						drawCanvas.drawBitmap(b, 0, 0, bitmapPaint);

						drawCanvas.drawPath(historyPath, currentPaint);
						undoHistory.addPath(historyPath, currentPaint);
						// New paths so the next stroke does not continue the finished one.
						strokePath = new Path();
						historyPath = new Path();



											}

					else {} // ends if/else - draw section

				} else {
					// NON DRAWING MODE > ZOOM, SCROLL
					try {

						undoHistory.addBitmap(drawing);
						Bitmap b = drawing;

						drawing = Bitmap.createBitmap(canvasWidth, canvasHeight,
								bitmapConfig);
						drawCanvas = new Canvas(drawing);
						drawCanvas.drawBitmap(b, 0, 0, bitmapPaint);

						// clear strokePath data
						strokePath = new Path();
						historyPath = new Path();
					} catch (OutOfMemoryError e) {
						// An out-of-memory copy turns flood fill off through the shared flag.
						FloodFill.fillEnabled = false;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} // ends nested if/else

				invalidate();
				// Stops the next stamp stroke from interpolating from where this one ended.
				resetStrokeState();

				break;
			}
			invalidate();
			return  true;
		}catch (Exception ex){
			// Any failure is swallowed and the event is still reported as handled.
			return  true;
		}
	}

	
	/**
	 * doInBackground runs FloodFill on drawing with penColor off the UI thread and catches its own
	 * failures. onPostExecute then runs on the UI thread, records the result for undo and redraws.
	 * Each of its paths reattaches this view as touch listener.
	 */
	public void startFill(final View view, final int x, final int y)
			throws OutOfMemoryError {
		fillTask = new AsyncTask<String, String, String>() {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					undoHistory.addBitmap(drawing);
					invalidate();

					// once done reset the touch handlers
					setOnTouchListener(ColouringBookView.this);
					// renable the fill drawing
					FloodFill.fillEnabled = true;
				} catch (OutOfMemoryError e) {
					FloodFill.fillEnabled = false;
					// once done reset the touch handlers
					setOnTouchListener(ColouringBookView.this);
				} catch (Exception ex) {
					ex.printStackTrace();
					// once done reset the touch handlers
					setOnTouchListener(ColouringBookView.this);
				}

			}

			@Override
			protected void onPreExecute() {
						super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... strings) {

				try {
					FloodFill.create(drawing, bitmapPaint, overlayLayer,startTime).fill(x,
							y, penColor);

				} catch (OutOfMemoryError e) {
					FloodFill.fillEnabled = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
		};

		fillTask.execute();

	}
	private int prevX, prevY;
	/**
	 * New zoom = startZoom × current spread / start spread, clamped to 1..5; e.g. startZoom 2 with
	 * fingers going from 200 to 300 px apart gives 3.0. Both zoom states centre on the same
	 * midpoint, and colorView is given a crop of colorBitmap matching overlayZoomState's source
	 * rectangle.
	 */
	private void applyPinchZoom(MotionEvent event) {
		try {

			float pinchEndDistance = pinchDistance(event);
			double scale = startZoom * (pinchEndDistance / pinchStartDistance);

			if (scale <= 1) {
				scale = 1;
			} else if (scale >= 5) {
				scale = 5;
			}

		zoomState.setZoomCenter(midPoint.x, midPoint.y, scale);
			overlayZoomState.setZoomCenter(midPoint.x, midPoint.y, scale);
			Rect b = overlayZoomState.getSourceRect();
			// Runs while zoomCount is 0 and leaves it at 2, recording the first zoomed crop size
			// and colour bitmap on ColoringBook.
			if (ColoringBook.zoomCount == 0) {
				ColoringBook.zoomCount++;
				ColoringBook.zoomHeight = b.height();
				ColoringBook.zoomWidth = b.width();
				ColoringBook.zoomCount++;
				ColoringBook.zoomColorBitmap = null;
				ColoringBook.zoomColorBitmap  = coloringBook.getColorBitmap();
			}
		coloringBook.overlayView.setVisibility(INVISIBLE);

			setImageViewBitmap(
					coloringBook.colorView, Bitmap.createBitmap(colorBitmap,
							b.left, b.top, b.width(), b.height()));

		
		} catch (OutOfMemoryError e) {
			FloodFill.fillEnabled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extends the current stroke: smoothed paths for the pen tools, stamped
	 * points for the airbrush and fountain pen tools, otherwise pans the
	 * zoomed view.
	 */
	private void drawStroke(float x, float y, MotionEvent event) {
		try {
			if (controlType == ToolType.DRAW
					|| controlType == ToolType.ERASE
					|| controlType == ToolType.WHITEBOARD_MARKER
					|| controlType == ToolType.FELTTIP_MARKER) {
				// Movement under 5 px on both axes is skipped. Otherwise the last point becomes
				// the curve's control point and the midpoint its end, e.g. last (100,100) and now
				// (110,104) give quadTo(100,100, 105,102).
				float dx = Math.abs(x - downX);
				float dy = Math.abs(y - downY);
				if (dx >= 5 || dy >= 5) {
					strokePath.quadTo(downX, downY, (downX + x) / 2, (downY + y) / 2);
					historyPath.quadTo(prevX, prevY,
							(float) ((toCanvasX(x) + prevX) / 2),
							(float) ((toCanvasY(y) + prevY) / 2));
					downX = (int) x;
					downY = (int) y;
					prevX = (int) toCanvasX(x);
					prevY = (int) toCanvasY(y);
				}
			} else if (controlType == ToolType.AIRBRUSH_MARKER
					|| controlType == ToolType.FOUNTAINPEN_MARKER
					|| controlType == ToolType.AIRBRUSH_MARKER_2
					|| controlType == ToolType.FOUNTAINPEN_MARKER_2) {
				// Replays the batched samples so fast moves still leave stamps along the way;
				// pressure plus contact size feeds the pressure curve.
				for (int h = 0; h < historySize; h++) {
					for (int p = 0; p < pointerCount; p++) {
						drawPressurePoint(event.getHistoricalX(p, h),
								event.getHistoricalY(p, h),
								event.getHistoricalPressure(p, h)
										+ event.getHistoricalSize(p, h));
					}
				}
				for (int p = 0; p < pointerCount; p++) {
					drawPressurePoint(event.getX(p), event.getY(p),
							event.getPressure(p) + event.getSize(p));
				}
			} else if (zoomState.getZoom() != 1.0) {
				// pan the zoomed view
				float dx = (float) ((x - downX) / zoomState.getZoom());
				float dy = (float) ((y - downY) / zoomState.getZoom());
				Rect rect = zoomState.getSourceRect();
				int centerX = (rect.left + rect.right) / 2;
				int centerY = (rect.top + rect.bottom) / 2;
				zoomState.setZoomCenter((int) (centerX - dx), (int) (centerY - dy),
						zoomState.getZoom());
				Rect visible = zoomState.getSourceRect();
				setImageViewBitmap(
						coloringBook.colorView, Bitmap.createBitmap(colorBitmap,
								visible.left, visible.top, visible.width(), visible.height()));
				downX = (int) x;
				downY = (int) y;
			}
		} catch (OutOfMemoryError e) {
			FloodFill.fillEnabled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads pointer indices 0 and 1, so the event needs at least two pointers.
	 */
	private float pinchDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Places mid point in object mid
	 * 
	 * @param mid
	 *            midpoint as x, y in layer units
	 * @param event
	 *            MotionEvent for the event, shall be a pointerDown event
	 */
	private void computeMidpoint(PointF mid, MotionEvent event) {
		// The midpoint of the first two pointers, converted with the current zoom and pan.
		float sum = event.getX(0) + event.getX(1);
		float sum2 = event.getY(0) + event.getY(1);
		// might as well do the canvas conversion here
		mid.set((float) toCanvasX(sum / 2), (float) toCanvasY(sum2 / 2));
	}

	/**
	 * Screen to bitmap space: pan plus screen offset divided by zoom, e.g. pan 100 and zoom 2 map
	 * screen x 300 to bitmap x 250.
	 */
	private double toCanvasX(double x) {
		return zoomState.getPanX() + (x / zoomState.getZoom());
	}

	private double toCanvasY(double y) {
		return zoomState.getPanY() + (y / zoomState.getZoom());
	}

	/**
	 * Stores the colour in the stroke paints, in bitmapPaint for dots and fills, and in penColor,
	 * which ACTION_DOWN and fills reuse.
	 */
	public void setColor(int color) {

		setPenColor(color);
		bitmapPaint.setColor(color);
		penColor = color;
	}

	/**
	 * Picks the tool's alpha, then configures markerPaint. Colour 0 makes markerPaint cut pixels
	 * out with DST_OUT; any other colour draws black tinted to that colour through a SRC_ATOP
	 * colour filter. whiteboardPaint gets the emboss filter and the colour only while the
	 * whiteboard tool is selected.
	 */
	public void setPenColor(final int color) {
		switch(getControlType()){
		case FOUNTAINPEN_MARKER:
			penAlpha = 255;
			break;
		case FELTTIP_MARKER:
			penAlpha = 80;
			break;
		case WHITEBOARD_MARKER:
			penAlpha = 255;
			this.whiteboardPaint.setMaskFilter(embossFilter);
			this.whiteboardPaint.setColor(color);
			this.whiteboardPaint.setAlpha(penAlpha);
			break;
		case AIRBRUSH_MARKER:
			penAlpha = 128;
			break;
		
		case AIRBRUSH_MARKER_2:
			penAlpha = 128;
			break;
		case FOUNTAINPEN_MARKER_2:
			penAlpha = 255;
			break;
		default:
			penAlpha = 0xff;
			break;
		}

		if (color==0) {
			markerPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_OUT));
			markerPaint.setColor(Color.BLACK);
		
		} else {
			markerPaint.setXfermode(null);
			markerPaint.setColor(Color.BLACK);
			markerPaint.setAlpha(penAlpha);
			markerPaint.setColorFilter(new PorterDuffColorFilter(color,
					PorterDuff.Mode.SRC_ATOP));
		}


	}



	

	
	/**
	 * penSize is the dot and stamp radius, and stroke widths are twice that; the value is not
	 * written back to preferences here.
	 */
	public void setPencilSize(final float size) {
		penSize = size;
		markerPaint.setStrokeWidth(size * 2);
		eraserPaint.setStrokeWidth(size * 2);
		whiteboardPaint.setStrokeWidth(size * 2);
	}

	/**
	 * Steps undo back, clears to white and lets undoHistory repaint its remaining state onto
	 * drawCanvas.
	 */
	public void redrawCanvas() {
		try {

			undoHistory.undo();



			clearCanvas();
			undoHistory.draw(drawCanvas, 0, 0, bitmapPaint);
			invalidate();
		} catch (Exception ex) {
			// ignore
		}

	}

	/**
	 * Starts a blank white bitmap with empty undo, returns both zoom states to zoom 1, and
	 * refreshes the overlay and colour views with crops of the unzoomed source rectangle. Does
	 * nothing more before the first size change, while the canvas size is 0.
	 */
	public void resetCanvas() {
		try {
			if (drawing != null) {
				drawing = null;
			}
			if (canvasWidth == 0 || canvasHeight == 0) {
				return;
			}

			drawing = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
			drawCanvas = new Canvas(drawing);
			undoHistory.clear();

			Paint clearPaint = new Paint(Paint.DITHER_FLAG);
			clearPaint.setColor(Color.WHITE);
			clearPaint.setAntiAlias(true);
			// fill the entire bitmap with white
			drawCanvas.drawPaint(clearPaint);
			zoomState.setZoomCenter(1.0, 1.0, 1.0);
			overlayZoomState.setZoomCenter(1.0, 1.0, 1.0);
			if (!overlaySet) {
				overlaySet = true;
				setOverlay(coloringBook.getOverlayBitmap(), coloringBook.getColorBitmap(), true);
			}
			// reset overlays
			Rect b = zoomState.getSourceRect();
			try {



				setImageViewBitmap(
						coloringBook.overlayView, Bitmap.createBitmap(overlayBitmap,
								b.left, b.top, b.width(), b.height()));
				setImageViewBitmap(
						coloringBook.colorView, Bitmap.createBitmap(colorBitmap,
								b.left, b.top, b.width(), b.height()));
			} catch (Exception e) {
			}

			invalidate();
		} catch (Exception ex) {
			// ignore
		}

	}

	/**
	 * Drops the references and clears undo; none of the bitmaps is recycled here.
	 */
	public void releaseBitmaps() {

		try {
			if (drawing != null) {
				drawing = null;
				undoHistory.clear();
			}
			drawCanvas = null;
			if (overlayBitmap != null) {
				overlayBitmap = null;
			}
			if (overlayLayer != null) {
				overlayLayer = null;
			}

			if (colorBitmap != null) {
				colorBitmap = null;
			}
			if (colorLayer != null) {
				colorLayer = null;
			}

		} catch (Exception ex) {
			// ignore
		}
	}

	public Bitmap getBitmap() {
		return drawing;
	}

	/**
	 * Fills the whole canvas with white, ignoring any clip or zoom.
	 */
	private void clearCanvas() {

		try {
			if (drawCanvas != null) {
				Paint clearPaint = new Paint(Paint.DITHER_FLAG);
				clearPaint.setColor(Color.WHITE);
				clearPaint.setAntiAlias(true);
				drawCanvas.drawPaint(clearPaint);
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Clears the image view before assigning the new bitmap.
	 */
	public void setImageViewBitmap(final ImageView iv, final Bitmap bmp) {
		iv.setImageBitmap(null);
		iv.setImageBitmap(bmp);
	}

	/**
	 * Host screen providing the overlay and colour bitmaps and views; touch handling, resetCanvas
	 * and zoom/pan all read it.
	 */
	private ColoringBook coloringBook;

	public void setColoringBook(ColoringBook cb) {
		this.coloringBook = cb;
	}

	/**
	 * Both ends of the interpolation are penSize, so newSize evaluates to penSize. Coordinates are
	 * converted to bitmap space only when zoomed.
	 */
	private void drawPressurePoint(float touchX, float touchY, float pressure) {
		try {
			double pressureCurved = pressureCurve.adjustPressure(pressure);
			float scaled = (float) Math.pow(pressureCurved, pressureExponent);
			float newSize = interpolate(penSize, penSize, scaled);
			if (zoomState.getZoom() != 1) {
				drawStrokeSegment(drawCanvas, (float) toCanvasX(touchX),
						(float) toCanvasY(touchY), newSize);
			} else {
				drawStrokeSegment(drawCanvas, touchX, touchY, newSize);
			}
		} catch (OutOfMemoryError e) {
			FloodFill.fillEnabled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the tool's tip into a square of side 2·size centred on the point, e.g. size 20 at
	 * (100,100) fills (80,80)-(120,120). The dirty rectangle grows by that square for every tool,
	 * including ones that draw nothing.
	 */
	final void drawStampPoint(Canvas canvas, float x, float y, float size,
			RectF dirty) throws OutOfMemoryError {
		switch (this.getControlType()) {
		case AIRBRUSH_MARKER:
			// src coords
			dirtyRect.set(x - size, y - size, x + size, y + size);
			if (airbrushBitmap == null || airbrushFrame == null) {
				throw new RuntimeException(
						"ColouringBookView.drawStampPoint: no airbrush bitmap - frame="
								+ airbrushFrame);
			}
			canvas.drawBitmap(airbrushBitmap, airbrushFrame, dirtyRect,
					currentPaint);
			break;
		case AIRBRUSH_MARKER_2:
			// src coords
			dirtyRect.set(x - size, y - size, x + size, y + size);
			if (airbrush2Bitmap == null || airbrush2Frame == null) {
				throw new RuntimeException(
						"ColouringBookView.drawStampPoint: no airbrush bitmap - frame="
								+ airbrushFrame);
			}
			canvas.drawBitmap(airbrush2Bitmap, airbrush2Frame, dirtyRect,
					currentPaint);
			break;
		case FOUNTAINPEN_MARKER:
			// affect dirty rect
			dirtyRect.set(x - size, y - size, x + size, y + size);
			// use image
			if (fountainPenBitmap == null || fountainPenFrame == null) {
				throw new RuntimeException(
						"ColouringBookView.drawStampPoint: no fountainpen bitmap - frame="
								+ fountainPenFrame);
			}
			canvas.drawBitmap(fountainPenBitmap, fountainPenFrame, dirtyRect,
					currentPaint);
			break;
		case FOUNTAINPEN_MARKER_2:
			// affect dirty rect
			dirtyRect.set(x - size, y - size, x + size, y + size);
			// use image
			if (fountainPen2Bitmap == null || fountainPen2Frame == null) {
				throw new RuntimeException(
						"ColouringBookView.drawStampPoint: no fountainpen bitmap - frame="
								+ fountainPen2Frame);
			}
			canvas.drawBitmap(fountainPen2Bitmap, fountainPen2Frame,
					dirtyRect, currentPaint);
			break;




		default:
			break;
		}
		// affect draw rect
		dirty.union(x - size, y - size, x + size, y + size);
	}

	/**
	 * The first stamp of a stroke is drawn alone. Later calls walk from the previous stamp to the
	 * new point with both ends included, interpolating position and size, 1 px per stamp for sizes
	 * up to 16 and wider steps above. For size 36 the step is √(1 + 0.1·400) ≈ 6.4. The returned
	 * rectangle is the shared strokeRect, overwritten on the next call.
	 */
	public RectF drawStrokeSegment(Canvas canvas, float x, float y, float size)
			throws OutOfMemoryError {

		final RectF rv = strokeRect;
		rv.setEmpty();

		if (lastStrokeSize < 0) {
			drawStampPoint(canvas, x, y, size, rv);
		} else {
			strokeLength = distance(lastStrokeX, lastStrokeY, x, y);
			float step = 0;
			while (step <= strokeLength) {
				// A zero-length segment draws one stamp at the previous point instead of dividing
				// by zero.
				final float morphPct = (step == 0) ? 0 : step
						/ strokeLength;
				float size1 = interpolate(lastStrokeSize, size, morphPct);
				drawStampPoint(canvas, interpolate(lastStrokeX, x, morphPct),
						interpolate(lastStrokeY, y, morphPct), size1, rv);
				if (size1 <= 16) {
					step++;
				} else {
					step += Math.sqrt(1 + 0.1f
							* Math.pow(size1 - 16, 2.0));
				}
			}
		}

		lastStrokeX = x;
		lastStrokeY = y;
		lastStrokeSize = size;

		return rv;
	}

	final float distance(float oldX, float oldY, float newX, float newY) {
		final float deltaX = newX - oldX;
		final float deltaY = newY - oldY;
		return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	/**
	 * Reset the stylus stroke state.
	 * 
	 */

	public void resetStrokeState() {
		lastStrokeX = 0;
		lastStrokeY = 0;
		lastStrokeSize = -1f;
	}

	/**
	 * Linear blend returning a at t = 0 and b at t = 1, e.g. a 10, b 20, t 0.25 gives 12.5.
	 */
	public float interpolate(double a, double b, float t) {
		return (float) (a + t * (b - a));
	}

}
