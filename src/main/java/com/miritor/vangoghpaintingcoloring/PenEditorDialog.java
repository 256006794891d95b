/*
 * Lets the user pick a drawing tool and a pen size, restoring the last choice from private shared
 * preferences on open and writing it back on confirm. The size comes either from a seek bar, whose
 * progress is divided by ten, or from one of five preset radio buttons, and each clears the other:
 * moving the bar unchecks the presets, and a preset hides the bar's thumb. A tool icon highlights
 * its layout and records the tool name in controlType. If the size was not touched in this dialog,
 * a tool tap saves and closes at once; otherwise OK does. Saving commits the preferences and then
 * calls the host, which must implement PenSelectionListener.
 */
package com.miritor.vangoghpaintingcoloring;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritor.vangoghpaintingcoloring.ColouringBookView.ToolType;

public class PenEditorDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "PenEditorDialog";
    /**
     * Current pen size, 10 until it is restored or changed. The seek bar maps it as progress / 10,
     * so 10 sits at progress 100.
     */
    public float penSize = 10;
    /**
     * These are static, so every instance shares the preferences handle and editor that the most
     * recent onCreate set.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    static int prefMode = Context.MODE_PRIVATE;
    private PenSelectionListener listener;
    private Context context;
    private LinearLayout feltTipLayout, fountainPenLayout, fountainPen2Layout, airbrushLayout, airbrush2Layout, whiteboardLayout, eraserLayout, fillLayout, pencilLayout, dotBrushLayout;
    private ImageView feltTipIcon, fountainPenIcon, fountainPen2Icon, airbrushIcon, airbrush2Icon, whiteboardIcon, eraserIcon, fillIcon, pencilIcon, dotBrushIcon;
    /**
     * Becomes true once the bar or a preset is used. After that, tool taps only highlight and wait
     * for OK.
     */
    private boolean penSizeTouched = false;
    private CheckBox zoomCheckBox;
    private SeekBar penSizeSeekBar;
    private RadioGroup penSizeGroup;
    private RadioButton size1Button, size2Button, size3Button, size4Button, size5Button;
    /**
     * Last preset chosen, 1 to 5 for size1Button to size5Button. It is saved as RadioPosition.
     */
    private int radioPosition;
    /**
     * True when the size came from a preset. It is saved as RadioFlag and decides which restore
     * branch onCreate takes.
     */
    private boolean radioFlag;
    private TextView penSizeLabel;
    private Button cancelButton, okButton;
    /**
     * Name of the selected ToolType, turned back into the enum by valueOf in saveAndApply.
     */
    private String controlType;

    public PenEditorDialog(Context context) {
        super(context);
        this.context = context;
        // The host context must implement PenSelectionListener, or this cast throws
        // ClassCastException at construction.
        this.listener = (PenSelectionListener) this.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(_)");
        context = this.getContext();

        // The keys read below are the ones saveAndApply writes to this same preferences file.
        prefs = context.getSharedPreferences("PenEditorDialogSharePref", prefMode);
        prefsEditor = prefs.edit();

        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pen_editor);
        // Copies the current window attributes and only shrinks the width and height to the
        // content, keeping everything else.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        eraserLayout = (LinearLayout) findViewById(R.id.pe_LlEraser);
        fillLayout = (LinearLayout) findViewById(R.id.pe_LlFill);
        pencilLayout = (LinearLayout) findViewById(R.id.pe_LlPencil);
        dotBrushLayout = (LinearLayout) findViewById(R.id.pe_LlDotBrush);
        airbrushLayout = (LinearLayout) findViewById(R.id.pe_LlAm);
        // INVISIBLE hides the two airbrush entries and the second fountain pen while still
        // reserving their space in the layout.
        airbrushLayout.setVisibility(View.INVISIBLE);
        airbrush2Layout = (LinearLayout) findViewById(R.id.pe_LlAm2);
        airbrush2Layout.setVisibility(View.INVISIBLE);
        whiteboardLayout = (LinearLayout) findViewById(R.id.pe_LlWm);
        fountainPenLayout = (LinearLayout) findViewById(R.id.pe_LlPm);
        fountainPen2Layout = (LinearLayout) findViewById(R.id.pe_LlPm2);
        fountainPen2Layout.setVisibility(View.INVISIBLE);
        feltTipLayout = (LinearLayout) findViewById(R.id.pe_LlFm);
        eraserIcon = (ImageView) findViewById(R.id.pe_IvEraser);
        fillIcon = (ImageView) findViewById(R.id.pe_IvFill);
        pencilIcon = (ImageView) findViewById(R.id.pe_IvPencil);
        dotBrushIcon = (ImageView) findViewById(R.id.pe_IvDotBrush);
        airbrushIcon = (ImageView) findViewById(R.id.pe_IvAm);
        airbrush2Icon = (ImageView) findViewById(R.id.pe_IvAm2);
        whiteboardIcon = (ImageView) findViewById(R.id.pe_IvWm);
        fountainPenIcon = (ImageView) findViewById(R.id.pe_IvPm);
        fountainPen2Icon = (ImageView) findViewById(R.id.pe_IvPm2);
        feltTipIcon = (ImageView) findViewById(R.id.pe_IvFm);
        penSizeGroup = (RadioGroup) findViewById(R.id.pe_radioPenSize);
        size1Button = (RadioButton) findViewById(R.id.pe_radioSize_1);
        size2Button = (RadioButton) findViewById(R.id.pe_radioSize_2);
        size3Button = (RadioButton) findViewById(R.id.pe_radioSize_3);
        size4Button = (RadioButton) findViewById(R.id.pe_radioSize_4);
        size5Button = (RadioButton) findViewById(R.id.pe_radioSize_5);
        cancelButton = (Button) findViewById(R.id.pe_btn_cancel);
        okButton = (Button) findViewById(R.id.pe_btn_ok);
        penSizeLabel = (TextView) findViewById(R.id.pe_tv_pensize);
        zoomCheckBox = (CheckBox) findViewById(R.id.pe_ChkZoomSelect);
        // Each preset button gets its own listener instance. Each one reads every button's checked
        // state, not just the clicked one.
        size1Button.setOnClickListener(new RadioSizeClickListener());
        size2Button.setOnClickListener(new RadioSizeClickListener());
        size3Button.setOnClickListener(new RadioSizeClickListener());
        size4Button.setOnClickListener(new RadioSizeClickListener());
        size5Button.setOnClickListener(new RadioSizeClickListener());
        Log.d(TAG, "PEN_SIZE : " + prefs.getFloat("PenSize", 0));
        Log.d(TAG, "CONTROL_TYPE : " + prefs.getString("ControlType", ""));
        penSizeSeekBar = (SeekBar) findViewById(R.id.pe_SeekBar);
        // With no saved tool, as on first run, this falls back to FILL. Otherwise the saved string
        // must name a ToolType constant, or valueOf throws IllegalArgumentException.
        if (TextUtils.isEmpty(prefs.getString("ControlType", ""))) {
            selectTool(ColouringBookView.ToolType.FILL);
        } else {
            selectTool(ToolType.valueOf(prefs.getString("ControlType", "")));
        }

        zoomCheckBox.setChecked(prefs.getBoolean("ZoomFlag", false));

        // A saved preset restores its button. A RadioPosition outside 1 to 5 checks no button, but
        // the saved size still applies.
        if (prefs.getBoolean("RadioFlag", false)) {

            switch (prefs.getInt("RadioPosition", 0)) {
                case 1:
                    size1Button.setChecked(true);
                    break;

                case 2:
                    size2Button.setChecked(true);
                    break;
                case 3:
                    size3Button.setChecked(true);
                    break;
                case 4:
                    size4Button.setChecked(true);
                    break;
                case 5:
                    size5Button.setChecked(true);
                    break;
            }
            // Hiding the thumb shows that the size came from a preset. The bar's progress is not
            // set in this branch.
            penSizeSeekBar.setThumb(null);
            // A missing PenSize falls back to 0 here, while the other branch falls back to the
            // field's 10.
            setPenSize(prefs.getFloat("PenSize", 0));
            penSizeLabel.setText(String.valueOf(prefs.getFloat("PenSize", 0)));
        } else {
            // With no saved size, as on first run, the default penSize is shown.
            penSizeSeekBar.setProgress((int) (prefs.getFloat("PenSize", penSize) * 10));

            setPenSize(prefs.getFloat("PenSize", penSize));
            penSizeLabel.setText(String.valueOf(prefs.getFloat("PenSize", penSize)));
        }
        // Attached only after the initial setProgress, so restoring the saved size does not run
        // onProgressChanged. Running it would mark the size touched and uncheck the presets.
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any movement brings back the thumb that a preset hid.
                penSizeSeekBar.setThumb(getContext().getResources().getDrawable(R.drawable.bar));
                penSizeTouched = true;
                // Clamps progress to 2..300, which the division by ten turns into sizes from 0.2
                // to 30.0. For example, progress 1 gives 0.2, 155 gives 15.5 and 300 gives 30.0.
                if (progress < 2) {
                    progress = 2;
                } else if (progress > 300) {
                    progress = 300;
                }


                float penSize = (float) (progress / 10.0);
                // Moving the bar overrides any preset, so none is saved with this size.
                radioFlag = false;
                // Unchecks the presets so that saveAndApply, which re-reads them, does not replace
                // this size with a preset value.
                if (size1Button.isChecked() || size2Button.isChecked() || size3Button.isChecked()
                        || size4Button.isChecked() || size5Button.isChecked()) {
                    clearRadioSelection();
                }
                Log.d(TAG, "Seek Bar Value : " + penSize);
                setPenSize(penSize);
                penSizeLabel.setText(String.valueOf(getPenSize()));
            }
        });
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        eraserIcon.setOnClickListener(this);
        fillIcon.setOnClickListener(this);
        pencilIcon.setOnClickListener(this);
        dotBrushIcon.setOnClickListener(this);
        airbrushIcon.setOnClickListener(this);
        airbrush2Icon.setOnClickListener(this);
        whiteboardIcon.setOnClickListener(this);
        fountainPenIcon.setOnClickListener(this);
        fountainPen2Icon.setOnClickListener(this);
        feltTipIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        switch (v.getId()) {
            // OK saves and notifies the host before closing. Cancel closes without saving or
            // calling the host, so the previous preferences stay.
            case R.id.pe_btn_ok:
                saveAndApply();
                this.dismiss();
                break;
            case R.id.pe_btn_cancel:
                this.dismiss();
                break;
            // Each tool icon clears all highlights, marks its own layout and records its tool
            // name. It then saves and closes only if the size was not touched.
            case R.id.pe_IvEraser:
                Log.d(TAG, "onClick pe_IvEraser");
                clearToolHighlights();
                eraserLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.ERASE.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvFill:
                clearToolHighlights();
                fillLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FILL.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvPencil:
                clearToolHighlights();
                pencilLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.DRAW.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvDotBrush:
                clearToolHighlights();
                dotBrushLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.DOTDRAW.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvAm:
                clearToolHighlights();
                airbrushLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.AIRBRUSH_MARKER.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvAm2:
                clearToolHighlights();
                airbrush2Layout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.AIRBRUSH_MARKER_2.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvWm:
                clearToolHighlights();
                whiteboardLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.WHITEBOARD_MARKER.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvPm:
                clearToolHighlights();
                fountainPenLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FOUNTAINPEN_MARKER.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvPm2:
                clearToolHighlights();
                fountainPen2Layout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FOUNTAINPEN_MARKER_2.toString();
                applyAndDismissIfUntouched();
                break;
            case R.id.pe_IvFm:
                clearToolHighlights();
                feltTipLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FELTTIP_MARKER.toString();
                applyAndDismissIfUntouched();
                break;
        }
    }

    /**
     * A checked preset overrides penSize with its fixed value before saving. With no preset
     * checked, the bar's value is saved as is.
     */
    private void saveAndApply() {
        if (size1Button.isChecked() || size2Button.isChecked() || size3Button.isChecked()
                || size4Button.isChecked() || size5Button.isChecked()) {
            applyRadioPenSize();
        }
        prefsEditor.putString("ControlType", controlType);
        prefsEditor.putBoolean("RadioFlag", radioFlag);
        prefsEditor.putInt("RadioPosition", radioPosition);
        prefsEditor.putFloat("PenSize", getPenSize());
        prefsEditor.putBoolean("ZoomFlag", zoomCheckBox.isChecked());
        // commit writes to storage before returning, so the next onCreate reads these values and
        // the host is called after they are stored.
        prefsEditor.commit();
        this.listener.onPenSelected(getPenSize(), ToolType.valueOf(controlType));
    }

    /**
     * Handles a preset click: it takes the preset's size, hides the bar's thumb to show no bar
     * value is in use, updates the label and marks the size as touched, so tool taps no longer
     * close the dialog.
     */
    class RadioSizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "RadioSizeClickListener.onClick() : ");
            applyRadioPenSize();
            penSizeSeekBar.setThumb(null);
            penSizeLabel.setText(String.valueOf(getPenSize()));
            penSizeTouched = true;
        }
    }

    /**
     * Maps the checked preset to a size (1→2, 2→5, 3→10, 4→20, 5→30) and records its position. The
     * checks are separate ifs, so if several were checked the last would win. With none checked,
     * penSize and radioPosition keep their values, yet radioFlag still becomes true.
     */
    private void applyRadioPenSize() {
        if (size1Button.isChecked()) {
            penSize = 2;
            radioPosition = 1;
        }
        if (size2Button.isChecked()) {
            penSize = 5;
            radioPosition = 2;
        }
        if (size3Button.isChecked()) {
            penSize = 10;
            radioPosition = 3;
        }
        if (size4Button.isChecked()) {
            penSize = 20;
            radioPosition = 4;
        }
        if (size5Button.isChecked()) {
            penSize = 30;
            radioPosition = 5;
        }
        radioFlag = true;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    /**
     * Unchecks all five presets one by one. The seek bar listener calls this when the bar moves.
     */
    public void clearRadioSelection() {
        Log.d(TAG, "clearRadioSelection() : ");

        size1Button.setChecked(false);
        size2Button.setChecked(false);
        size3Button.setChecked(false);
        size4Button.setChecked(false);
        size5Button.setChecked(false);
    }

    /**
     * Resets every tool layout to a white background, hidden ones included, so only the layout
     * marked afterwards shows the selected drawable.
     */
    private void clearToolHighlights() {
        eraserLayout.setBackgroundColor(Color.WHITE);
        fillLayout.setBackgroundColor(Color.WHITE);
        pencilLayout.setBackgroundColor(Color.WHITE);
        dotBrushLayout.setBackgroundColor(Color.WHITE);
        airbrushLayout.setBackgroundColor(Color.WHITE);
        airbrush2Layout.setBackgroundColor(Color.WHITE);
        whiteboardLayout.setBackgroundColor(Color.WHITE);
        fountainPenLayout.setBackgroundColor(Color.WHITE);
        fountainPen2Layout.setBackgroundColor(Color.WHITE);
        feltTipLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Restores the highlight and controlType for a tool without saving. ZOOM1X records its name
     * but highlights nothing, since it has no layout here.
     */
    private void selectTool(ToolType toolType) {
        switch (toolType) {
            case ERASE:
                clearToolHighlights();
                eraserLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.ERASE.toString();
                break;
            case FILL:
                clearToolHighlights();
                fillLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FILL.toString();
                break;
            case DRAW:
                clearToolHighlights();
                pencilLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.DRAW.toString();
                break;
            case DOTDRAW:
                clearToolHighlights();
                dotBrushLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.DOTDRAW.toString();
                break;
            case ZOOM1X:
                clearToolHighlights();
                controlType = ToolType.ZOOM1X.toString();
                break;
            case AIRBRUSH_MARKER:
                clearToolHighlights();
                airbrushLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.AIRBRUSH_MARKER.toString();
                break;
            case AIRBRUSH_MARKER_2:
                clearToolHighlights();
                airbrush2Layout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.AIRBRUSH_MARKER_2.toString();
                break;
            case WHITEBOARD_MARKER:
                clearToolHighlights();
                whiteboardLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.WHITEBOARD_MARKER.toString();
                break;
            case FOUNTAINPEN_MARKER:
                clearToolHighlights();
                fountainPenLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FOUNTAINPEN_MARKER.toString();
                break;
            case FOUNTAINPEN_MARKER_2:
                clearToolHighlights();
                fountainPen2Layout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FOUNTAINPEN_MARKER_2.toString();
                break;
            case FELTTIP_MARKER:
                clearToolHighlights();
                feltTipLayout.setBackgroundResource(R.drawable.selected);
                controlType = ToolType.FELTTIP_MARKER.toString();
                break;
        }
    }

    /**
     * Lets a single tool tap confirm the dialog as long as the size was left alone. Once the size
     * has changed, tool taps only select, and OK confirms.
     */
    private void applyAndDismissIfUntouched() {
        if (!penSizeTouched) {
            saveAndApply();
            dismiss();
        }
    }

    /**
     * Implemented by the host context. It receives the chosen size and tool each time the dialog
     * saves.
     */
    public interface PenSelectionListener {
        public void onPenSelected(float newSize, ColouringBookView.ToolType toolType);
    }

}
