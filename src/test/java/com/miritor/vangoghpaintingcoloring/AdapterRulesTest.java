/*
 * Checks two adapter rules under Robolectric. A resource stub feeds the gallery adapter three rows
 * with one name repeated, and the test expects the first row for that name to be kept and the rows
 * after it to be indexed without a gap. The menu adapter is expected to set the divider bar's
 * visibility by position, even when a row view is recycled.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    @Test
    public void galleryAdapterDropsRepeatedNamesKeepingRowsAligned() {
        Context app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // For any id, openRawResource returns the same three semicolon-separated rows, so the
        // adapter parses this text instead of a packaged file.
        final Resources rows = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream("A;picture_ring;first\nB;picture_frame;second\nA;picture_triangle;third\n".getBytes());
            }
        };
        // The wrapper gives the adapter the stub resources and passes every other call through to
        // the real application.
        GalleryAdapter adapter = new GalleryAdapter(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return rows;
            }
        });

        // Of the rows A, B and A, the second A is dropped, which leaves two rows with B moving up
        // to index 1. Name A keeps its first drawable, picture_ring rather than picture_triangle.
        assertEquals(2, adapter.getCount());
        assertEquals(R.drawable.picture_ring, adapter.getImageResId(0));
        assertEquals("B", adapter.getImageName(1));
        assertEquals(R.drawable.picture_frame, adapter.getImageResId(1));
        assertEquals("second", adapter.getImageAuthor(1));
        assertEquals("second", adapter.getFileValue(1));
        assertEquals(0, adapter.getImageIndex("A"));
        assertEquals(1, adapter.getImageIndex("B"));
    }

    @Test
    public void menuRowsShowTheBarOnAllButTheLastEvenWhenRecycled() {
        Context app = RuntimeEnvironment.getApplication();
        MenuListAdapter adapter = new MenuListAdapter(app, R.layout.adp_overlay_menu_list, OverlayMenuDialog.MENU_ITEMS);
        ListView parent = new ListView(app);

        View last = adapter.getView(3, null, parent);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.adp_oml_bar).getVisibility());
        // Passing the invisible last row back as convertView checks that reuse turns the bar
        // visible again instead of keeping the recycled state.
        View first = adapter.getView(0, last, parent);
        assertEquals(View.VISIBLE, first.findViewById(R.id.adp_oml_bar).getVisibility());
        assertEquals("New Image", ((android.widget.TextView) first.findViewById(R.id.adp_oml_tv_item)).getText().toString());
    }
}
