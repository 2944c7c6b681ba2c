/*
 * Checks CameraMediaLibAdapter in a real RecyclerView with a two-column grid. Files are grouped by
 * day, with a header row above each day, and each header spans both columns. A click on a file
 * reports that file's index in the data list, not its adapter position.
 */
package com.peldevia.gekogear.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.peldevia.gekogear.model.FileBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HGridAdapterTest {

    /**
     * Time and timecode get the same string; the header of a day shows the time text of that day's
     * first file.
     */
    private static FileBean file(String time) {
        FileBean bean = new FileBean();
        bean.setTime(time);
        bean.setTimecode(time);
        return bean;
    }

    @Test
    public void headerAboveEachNewDaySpansTheGridAndClicksReportDataPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FileBean> files = new ArrayList<>();
        files.add(file("2024-05-02 10:00:00"));
        files.add(file("2024-05-02 09:00:00"));
        files.add(file("2024-05-01 18:00:00"));
        RecyclerView grid = new RecyclerView(activity);
        activity.setContentView(grid);
        // as CameraMediaLibFragment joins them: the adapter first, then a plain two-column grid
        CameraMediaLibAdapter adapter = new CameraMediaLibAdapter(activity, files);
        grid.setAdapter(adapter);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        final int[] clicked = {-1};
        adapter.setOnItemClickListener((action, position, args) -> clicked[0] = position);
        // Idling the main looper runs layout, so view holders exist for the lookups below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, adapter.getItemCount()); // day 2: header, 2 files; day 1: header, 1 file
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(1, spans.getSpanSize(2));
        assertEquals(2, spans.getSpanSize(3));
        // Adapter position 3 is the header of the second day, after header, file and file for the
        // first day.
        RecyclerView.ViewHolder secondHeader = grid.findViewHolderForAdapterPosition(3);
        assertTrue(secondHeader instanceof CameraMediaLibAdapter.HeaderViewHolder);
        assertEquals("2024-05-01 18:00:00", ((CameraMediaLibAdapter.HeaderViewHolder) secondHeader).tv_title.getText().toString());
        // Equal widths show that the header takes the whole row rather than a single column.
        assertEquals(grid.getWidth(), secondHeader.itemView.getWidth());

        CameraMediaLibAdapter.ItemViewHolder last = (CameraMediaLibAdapter.ItemViewHolder) grid.findViewHolderForAdapterPosition(4);
        last.item.performClick();
        // Adapter position 4, minus the two headers before it, gives data index 2: the third file.
        assertEquals(2, clicked[0]);
    }
}
