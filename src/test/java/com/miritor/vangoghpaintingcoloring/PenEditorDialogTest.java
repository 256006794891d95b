/*
 * Robolectric tests of the pen editor dialog that the coloring screen's pen button opens. Each
 * test drives the dialog's radio presets, seek bar and tool icons, then checks three things: the
 * size label, the SharedPreferences that OK writes, and the tool of the coloring view. The dialog
 * is then opened a second time to check that the saved choice is restored. setUp must redirect
 * storage before the activity is built.
 */
package com.miritor.vangoghpaintingcoloring;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenEditorDialogTest {

    private ColoringBook book;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Done before building the activity so that any storage paths the activity reads point at
        // the temporary folder.
        TestSupport.useStorage();
        book = Robolectric.buildActivity(ColoringBook.class).setup().get();
        // Same preferences name and mode as the dialog, so the test reads exactly what the
        // dialog's OK writes.
        prefs = book.getSharedPreferences("PenEditorDialogSharePref", PenEditorDialog.prefMode);
    }

    private Dialog openEditor() {
        book.findViewById(R.id.penBtn).performClick();
        // getLatestDialog returns the most recently shown dialog, so it has to be read after the
        // click that shows the editor.
        return ShadowDialog.getLatestDialog();
    }

    private static String label(Dialog editor) {
        return ((TextView) editor.findViewById(R.id.pe_tv_pensize)).getText().toString();
    }

    @Test
    public void presetSetsItsSizeAndIsCheckedAgainNextTime() {
        Dialog editor = openEditor();
        editor.findViewById(R.id.pe_radioSize_4).performClick();
        // Preset 4 stands for size 20, and the label shows the float as "20.0".
        assertEquals("20.0", label(editor));
        editor.findViewById(R.id.pe_btn_ok).performClick();
        assertEquals(20f, prefs.getFloat("PenSize", 0), 0);
        // The preset index is stored next to the size so that reopening can check the same radio
        // button.
        assertEquals(4, prefs.getInt("RadioPosition", 0));

        Dialog again = openEditor();
        assertTrue(((RadioButton) again.findViewById(R.id.pe_radioSize_4)).isChecked());
        assertEquals("20.0", label(again));
    }

    @Test
    public void barSetsATenthOfItsProgressClearsPresetsAndHoldsToolTapsForOk() {
        Dialog editor = openEditor();
        editor.findViewById(R.id.pe_radioSize_2).performClick();
        SeekBar bar = editor.findViewById(R.id.pe_SeekBar);
        // The bar sets a tenth of its progress: 155 gives 15.5. Moving the bar also unchecks the
        // preset chosen just before.
        bar.setProgress(155);
        assertEquals("15.5", label(editor));
        assertFalse(((RadioButton) editor.findViewById(R.id.pe_radioSize_2)).isChecked());
        bar.setProgress(1);
        // Progress 1 is shown as 0.2, not 0.1; reopening later puts the bar at 2, which matches
        // the stored 0.2.
        assertEquals("0.2", label(editor));

        // Tapping the pencil leaves the dialog open and the view still on FILL; the tool changes
        // only when OK is pressed.
        editor.findViewById(R.id.pe_IvPencil).performClick();
        assertTrue(editor.isShowing());
        assertEquals(ColouringBookView.ToolType.FILL, ((ColouringBookView) book.findViewById(R.id.coloringBookView)).getControlType());
        editor.findViewById(R.id.pe_btn_ok).performClick();
        // The tool is stored by its enum name as a string.
        assertEquals("DRAW", prefs.getString("ControlType", ""));
        // A float comparison needs a small delta, because 0.2f is not exact.
        assertEquals(0.2f, prefs.getFloat("PenSize", 0), 1e-6);
        assertEquals(ColouringBookView.ToolType.DRAW, ((ColouringBookView) book.findViewById(R.id.coloringBookView)).getControlType());

        Dialog again = openEditor();
        assertFalse(((RadioButton) again.findViewById(R.id.pe_radioSize_2)).isChecked());
        assertEquals(2, ((SeekBar) again.findViewById(R.id.pe_SeekBar)).getProgress());
    }
}
