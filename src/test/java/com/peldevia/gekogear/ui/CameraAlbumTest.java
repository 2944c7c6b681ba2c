package com.peldevia.gekogear.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.fragment.AlbumFragment;
import com.peldevia.gekogear.ui.fragment.CameraMediaLibFragment;
import com.peldevia.gekogear.utils.EventBusUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.SampleCard;

/** The camera album (MainActivity, album tab, camera page: CameraMediaLibFragment) against the LY stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CameraAlbumTest extends LyScreenTest {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    private final String[] times = new String[4]; // regular with a track, regular, yesterday's, emergency
    private final String[] names = new String[4];
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final File fun = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyGEKOgearCAR/fun");

    @Override
    protected void prepareCard() throws Exception {
        String[] folders = {"MOVIE", "MOVIE", "MOVIE", "EMR"};
        for (int i = 0; i < 4; i++) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, 10);
            at.set(Calendar.MINUTE, i == 2 ? 0 : i * 10);
            at.set(Calendar.SECOND, 0);
            at.add(Calendar.DAY_OF_MONTH, i == 2 ? -1 : 0);
            names[i] = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(at.getTime()) + ".MP4";
            times[i] = TIME.format(at.getTime());
            File file = new File(card, "CARDV/" + folders[i] + "/" + names[i]);
            SampleCard.video(file, at, 30, i % 3 == 0);
            file.setLastModified(at.getTimeInMillis());
        }
    }

    private void open(boolean phoneHasRoom) throws Exception {
        fun.mkdirs();
        if (phoneHasRoom) ShadowStatFs.registerStats(fun, 1 << 20, 1 << 19, 1 << 19);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(activity.findViewById(R.id.tab_album));
        assertTrue(await(() -> items(1).size() == 3 && items(2).size() == 1));
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private CameraMediaLibFragment page(int tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AlbumFragment)) continue;
            Fragment media = f.getChildFragmentManager().findFragmentByTag("camera");
            List<Fragment> pages = media == null ? new ArrayList<>() : media.getChildFragmentManager().getFragments();
            return pages.size() < tab ? null : (CameraMediaLibFragment) pages.get(tab - 1);
        }
        return null;
    }

    private List<View> rows(int tab) {
        List<View> rows = new ArrayList<>();
        CameraMediaLibFragment page = page(tab);
        if (page == null || page.getView() == null) return rows;
        RecyclerView grid = page.getView().findViewById(R.id.rv_list);
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(grid.getChildAt(i));
        return rows;
    }

    private List<View> items(int tab) {
        List<View> items = new ArrayList<>();
        for (View row : rows(tab)) if (row.getId() != R.id.header) items.add(row);
        return items;
    }

    private View item(int tab, int file) {
        for (View v : items(tab)) if (times[file].equals(((TextView) v.findViewById(R.id.tv_time)).getText().toString())) return v;
        throw new AssertionError("no item " + times[file]);
    }

    private boolean downloaded(int tab, int file) {
        return item(tab, file).findViewById(R.id.tv_d_mark).getVisibility() == View.VISIBLE;
    }

    private String dialogTip(int tab) {
        DialogFragment d = (DialogFragment) page(tab).getChildFragmentManager().findFragmentByTag("download");
        return ((TextView) d.getDialog().findViewById(R.id.tv_tip)).getText().toString();
    }

    private void select(int tab, int... files) {
        click(activity.findViewById(R.id.iv_select));
        assertTrue(activity.findViewById(R.id.media_operate).isShown());
        for (int f : files) click(item(tab, f));
    }

    @Test
    public void browseSelectDownloadOpenDeleteAndRefresh() throws Exception {
        open(true);
        List<String> headers = new ArrayList<>();
        for (View row : rows(1)) if (row.getId() == R.id.header) headers.add(((TextView) row).getText().toString());
        assertEquals(Arrays.asList(times[1], times[2]), headers); // one per day, newest first
        click(rows(1).get(3)); // the second day's header
        int placeholder = activity.getDrawable(R.mipmap.ic_media_video).getIntrinsicWidth();
        assertTrue(await(() -> { // the camera's thumbnail in place of the placeholder
            Drawable thumb = ((ImageView) item(1, 0).findViewById(R.id.iv_bg)).getDrawable();
            return thumb != null && thumb.getIntrinsicWidth() != placeholder;
        }));

        click(item(1, 2));
        awaitToast(text(R.string.please_downLoad));

        select(1, 0, 1);
        assertTrue(item(1, 0).findViewById(R.id.iv_check).isSelected());
        click(activity.findViewById(R.id.iv_download));
        assertTrue(await(() -> new File(fun, names[0]).isFile() && new File(fun, names[1]).isFile()));
        assertTrue(await(() -> downloaded(1, 0) && downloaded(1, 1) && !downloaded(1, 2)));
        assertEquals(new File(card, "CARDV/MOVIE/" + names[0]).length(), new File(fun, names[0]).length());
        assertFalse(activity.findViewById(R.id.media_operate).isShown()); // selection mode ends

        click(item(1, 0)); // with a track: the GPS player, given the file
        assertEquals(new File(fun, names[0]).getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        click(item(1, 1)); // without: the phone's video player
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // the local album deleted one of them: only its mark goes
        EventBusUtils.post(new MessageEvent(8, new File(fun, names[1]).getPath()));
        assertTrue(await(() -> !downloaded(1, 1) && downloaded(1, 0)));

        select(1, 2);
        click(activity.findViewById(R.id.iv_delete));
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> items(1).size() == 2));
        assertFalse(new File(card, "CARDV/MOVIE/" + names[2]).exists());

        Calendar now = Calendar.getInstance();
        SampleCard.video(new File(card, "CARDV/MOVIE/NEW.MP4"), now, 30, false);
        page(1).onRefresh(); // pulled down
        assertTrue(await(() -> items(1).size() == 3));
    }

    @Test
    public void emergencyFilesDownloadButAreNotDeleted() throws Exception {
        open(true);
        select(2, 3);
        click(activity.findViewById(R.id.iv_delete));
        awaitToast(text(R.string.urgent_file_can_not_be_deleted));
        click(activity.findViewById(R.id.iv_download));
        assertTrue(await(() -> new File(fun, "eve" + names[3]).isFile() && downloaded(2, 3)));
        assertTrue(new File(card, "CARDV/EMR/" + names[3]).exists());
    }

    @Test
    public void downloadOfAFileGoneFromTheCardFails() throws Exception {
        open(true);
        select(1, 1);
        assertTrue(new File(card, "CARDV/MOVIE/" + names[1]).delete());
        click(activity.findViewById(R.id.iv_download));
        assertTrue(await(() -> !activity.findViewById(R.id.media_operate).isShown()));
        assertFalse(new File(fun, names[1]).exists());
        assertFalse(downloaded(1, 1));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(fun, names[1]).getPath()));
    }

    @Test
    public void downloadStopsWhenThePhoneIsFull() throws Exception {
        open(false);
        select(1, 0, 1);
        click(activity.findViewById(R.id.iv_download));
        assertTrue(await(() -> (text(R.string.enospc) + "!").equals(dialogTip(1))));
        assertEquals(0, fun.list().length);
    }
}
