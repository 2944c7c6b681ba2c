package com.peldevia.gekogear.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.download.SDownloadTask;
import com.peldevia.gekogear.camera.download.SDownloadTaskListener;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.fragment.AlbumFragment;
import com.peldevia.gekogear.ui.fragment.CameraMediaLibFragment;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;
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
    private final String[] times = new String[4]; // regular with a track, regular, yesterday's, emergency
    /**
     * File names on the card, index for index with times.
     */
    private final String[] names = new String[4];
    /**
     * The phone folder that downloads are saved to.
     */
    private final File fun = dcim("MyGEKOgearCAR/fun");

    @Override
    protected void prepareCard() throws Exception {
        // Worked values: i=0 is today 10:00:00 with a track, i=1 today 10:10:00, i=2 yesterday
        // 10:00:00, and i=3 today 10:30:00 in EMR with a track (i % 3 == 0 for 0 and 3). Each is
        // 30 s long, with its modified time set to its start.
        String[] folders = {"MOVIE", "MOVIE", "MOVIE", "EMR"};
        for (int i = 0; i < 4; i++) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, 10);
            at.set(Calendar.MINUTE, i == 2 ? 0 : i * 10);
            at.set(Calendar.SECOND, 0);
            at.add(Calendar.DAY_OF_MONTH, i == 2 ? -1 : 0);
            names[i] = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(at.getTime()) + ".MP4";
            times[i] = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(at.getTime());
            File file = new File(card, "CARDV/" + folders[i] + "/" + names[i]);
            SampleCard.video(file, at, 30, i % 3 == 0);
            file.setLastModified(at.getTimeInMillis());
        }
    }

    private void open(boolean phoneHasRoom) throws Exception {
        fun.mkdirs();
        // These StatFs figures give fun room to spare; open(false) registers none, which the
        // full-phone test relies on to get the no-space error.
        if (phoneHasRoom) ShadowStatFs.registerStats(fun, 1 << 20, 1 << 19, 1 << 19);
        start(MainActivity.class);
        click(view(R.id.tab_album));
        // The listing is ready once three regular items and one emergency item are laid out.
        assertTrue(await(() -> items(1).size() == 3 && items(2).size() == 1));
    }

    /** The album tab's camera page (MediaFragment "camera"), regular (1) or emergency (2) tab. */
    private CameraMediaLibFragment page(int tab) {
        // The path is MainActivity's fragments, then the AlbumFragment's child tagged "camera",
        // then that child's pages; tab 1 is index 0. Null until that page exists.
        for (Fragment f : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            Fragment media = f instanceof AlbumFragment ? f.getChildFragmentManager().findFragmentByTag("camera") : null;
            List<Fragment> pages = media == null ? null : media.getChildFragmentManager().getFragments();
            if (pages != null && pages.size() >= tab) return (CameraMediaLibFragment) pages.get(tab - 1);
        }
        return null;
    }

    /**
     * Day header rows are included here; items drops them. An absent page or grid gives an empty
     * list.
     */
    private List<View> rows(int tab) {
        List<View> rows = new ArrayList<>();
        View page = page(tab) == null ? null : page(tab).getView();
        RecyclerView grid = page == null ? null : page.findViewById(R.id.rv_list);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) rows.add(grid.getChildAt(i));
        return rows;
    }

    private List<View> items(int tab) {
        List<View> items = new ArrayList<>();
        for (View row : rows(tab)) if (row.getId() != R.id.header) items.add(row);
        return items;
    }

    private View item(int tab, int file) {
        // Items are matched by their tv_time text, which is why times uses the same yyyy/MM/dd
        // HH:mm:ss form.
        for (View v : items(tab)) if (times[file].equals(((TextView) v.findViewById(R.id.tv_time)).getText().toString())) return v;
        throw new AssertionError("no item " + times[file]);
    }

    private boolean downloaded(int tab, int file) {
        return item(tab, file).findViewById(R.id.tv_d_mark).getVisibility() == View.VISIBLE;
    }

    private void select(int tab, int... files) {
        click(view(R.id.iv_select)); // selection mode
        for (int f : files) click(item(tab, f));
    }

    @Test
    public void browseSelectDownloadOpenDeleteRefresh() throws Exception {
        open(true);
        List<String> headers = new ArrayList<>();
        for (View row : rows(1)) if (row.getId() == R.id.header) headers.add(((TextView) row).getText().toString());
        // Today's newest regular file is times[1] (10:10, ahead of times[0] at 10:00), and
        // yesterday's only one is times[2].
        assertEquals(Arrays.asList(times[1], times[2]), headers); // one per day, newest first
        click(rows(1).get(3)); // the second day's header
        int placeholder = activity.getDrawable(R.mipmap.ic_media_video).getIntrinsicWidth();
        // The check passes once the thumbnail's width differs from the placeholder video icon's.
        assertTrue(await(() -> { // the camera's thumbnail in place of the placeholder
            Drawable thumb = ((ImageView) item(1, 0).findViewById(R.id.iv_bg)).getDrawable();
            return thumb != null && thumb.getIntrinsicWidth() != placeholder;
        }));

        // A file not yet downloaded is not played; tapping it only shows the please-download
        // toast.
        click(item(1, 2));
        awaitToast(R.string.please_downLoad);

        select(1, 0, 1);
        assertTrue(view(R.id.media_operate).isShown() && item(1, 0).findViewById(R.id.iv_check).isSelected());
        click(view(R.id.iv_download));
        // Only the two selected files get the downloaded mark, and leaving selection mode hides
        // the operation bar.
        assertTrue(await(() -> downloaded(1, 0) && downloaded(1, 1) && !downloaded(1, 2)));
        assertFalse(view(R.id.media_operate).isShown()); // selection mode ends

        click(item(1, 0)); // with a track: the GPS player, given the file
        // A file with a track opens an activity given the downloaded file's path; one without a
        // track opens an ACTION_VIEW intent.
        assertEquals(new File(fun, names[0]).getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        click(item(1, 1)); // without: the phone's video player
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // the local album deleted one of them: only its mark goes
        EventBusUtils.post(new MessageEvent(8, new File(fun, names[1]).getPath()));
        assertTrue(await(() -> !downloaded(1, 1) && downloaded(1, 0)));

        select(1, 2);
        click(view(R.id.iv_delete));
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Deleting yesterday's file after confirming leaves two items, and the file is also gone
        // from the card.
        assertTrue(await(() -> items(1).size() == 2));
        assertFalse(new File(card, "CARDV/MOVIE/" + names[2]).exists());

        SampleCard.video(new File(card, "CARDV/MOVIE/NEW.MP4"), Calendar.getInstance(), 30, false);
        // A file added to the card only appears after a refresh, which brings the count back to
        // three.
        page(1).onRefresh(); // pulled down
        assertTrue(await(() -> items(1).size() == 3));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainStillTakesTheListing() throws Exception {
        open(true);
        SampleCard.video(new File(card, "CARDV/MOVIE/NEW.MP4"), Calendar.getInstance(), 30, false);
        CameraMediaLibFragment page = page(1);
        // The file is added before the view is rebuilt, so the recreated grid must list four files
        // and stop refreshing.
        page.getFragmentManager().beginTransaction().detach(page).commitNow(); // as a pager does
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.rv_list);
        assertTrue(await(() -> {
            int files = 0;
            for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).getId() != R.id.header) files++;
            return files == 4 && !((SwipeRefreshLayout) page.getView().findViewById(R.id.srl_refresh)).isRefreshing();
        }));
    }

    @Test
    public void emergencyFilesDownloadButAreNotDeleted() throws Exception {
        open(true);
        select(2, 3);
        click(view(R.id.iv_delete));
        // Deleting an emergency file is refused with a toast and it stays on the card, yet the
        // download works and saves it with an "eve" prefix.
        awaitToast(R.string.urgent_file_can_not_be_deleted);
        click(view(R.id.iv_download));
        assertTrue(await(() -> new File(fun, "eve" + names[3]).isFile() && downloaded(2, 3)));
        assertTrue(new File(card, "CARDV/EMR/" + names[3]).exists());
    }

    @Test
    public void downloadOfAFileGoneFromTheCardFails() throws Exception {
        open(true);
        select(1, 1);
        // The file is removed only after it was selected, so the listing still offers it while the
        // download fails.
        assertTrue(new File(card, "CARDV/MOVIE/" + names[1]).delete());
        click(view(R.id.iv_download));
        assertTrue(await(() -> !view(R.id.media_operate).isShown()));
        assertFalse(new File(fun, names[1]).exists());
        assertFalse(downloaded(1, 1));
        // After the failed download there is no local file, no mark, and the path was never passed
        // to the media scanner.
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(fun, names[1]).getPath()));
    }

    @Test
    public void downloadStopsWhenThePhoneIsFull() throws Exception {
        open(false);
        select(1, 0, 1);
        click(view(R.id.iv_download));
        // The progress dialog is the page's child tagged "download"; its tip must show the
        // no-space text followed by "!", with nothing left in fun.
        DialogFragment progress = (DialogFragment) page(1).getChildFragmentManager().findFragmentByTag("download");
        assertTrue(await(() -> (text(R.string.enospc) + "!").equals(((TextView) progress.getDialog().findViewById(R.id.tv_tip)).getText().toString())));
        assertEquals(0, fun.list().length);
    }

    @Test
    public void downloadWithoutContentLengthKeepsTheWholeFile() throws Exception {
        fun.mkdirs();
        ShadowStatFs.registerStats(fun, 1 << 20, 1 << 19, 1 << 19);
        // Binding to port 0 gets a free port; a response length of 0 makes the JDK server send a
        // chunked body without Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // length 0: a chunked body, no Content-Length
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[3000]);
            ex.close();
        });
        server.start();
        List<Integer> progress = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        File file = new File(fun, "a.MP4");
        try {
            // run() is called directly, so the download completes on the test thread before the
            // assertions.
            new SDownloadTask("http://127.0.0.1:" + server.getAddress().getPort() + "/a.MP4", file.getPath(),
                    new SDownloadTaskListener() {
                        public void onProgress(int id, int p, long current, long total, boolean end) { progress.add(p); }
                        public void onStartDownload() { }
                        public void onFinishDownload(String path, int error) { finished.add(path + " " + error); }
                        public void onErrorDownload() { }
                    }).run();
        } finally {
            server.stop(0);
        }
        assertEquals(Arrays.asList(file.getPath() + " 0"), finished);
        assertEquals(3000, file.length());
        // With no total known, all 3000 bytes must still be kept, the finish must report error 0,
        // and every reported percentage must stay within 0 to 100.
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
    }
}
