/*
 * Fills the phone's album folder with the Album helpers and MediaStoreProvider, then opens
 * MainActivity on its album page. The tests read the three LocalMediaLibFragment lists through
 * showMediaType: 1 for regular videos, 2 for emergency videos and 3 for photos. They check the
 * listing order, reloading, deletion through the system delete request, and the MediaRepository
 * and MediaStorage calls. page() finds a list among nested fragments, and times() reads the time
 * text from its rows.
 */
package com.peldevia.gekogear.ui.fragment;

import static com.peldevia.gekogear.ui.Album.at;
import static com.peldevia.gekogear.ui.Album.folder;
import static com.peldevia.gekogear.ui.Album.idle;
import static com.peldevia.gekogear.ui.Album.photo;
import static com.peldevia.gekogear.ui.Album.video;
import static com.peldevia.gekogear.ui.Album.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.mstart8629.MediaRepository;
import com.peldevia.gekogear.mstart8629.MediaStorage;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.utils.EventBusUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.MediaStoreProvider;

/** The local album page: regular, emergency and photo lists of the phone's folder; select and delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaLibFragmentTest {
    private ActivityController<MainActivity> main;

    @Before
    public void openAlbum() throws Exception {
        // Installed before any file is made or the activity starts, so the file links resolve
        // through it.
        MediaStoreProvider.install();
        // The regular videos appear as 14:30 and 08:30 on 05-20-2024; the one named with "eve" is
        // the emergency video.
        video("", 14, 30, true);
        video("", 8, 30, false);
        File event = video("eve", 12, 5, false);
        event.setLastModified(at(12, 5, 0).getTimeInMillis()); // no time in this name: the file's date
        photo("20240520_091500_001.jpg");
        photo("20240520_121000_002.jpg");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.vp_container)).setCurrentItem(1);
        idle();
    }

    @After
    public void close() {
        main.pause().stop().destroy();
    }

    @Test
    public void listsTheThreeKindsNewestFirstAndReloadsAfterADownload() throws Exception {
        // Each list is newest first: 14:30 comes before 08:30, and 12:10 before 09:15.
        assertEquals(asList("05-20-2024 14:30:00", "05-20-2024 08:30:00"), times(1));
        assertEquals(asList("05-20-2024 12:05:00"), times(2));
        assertEquals(asList("05-20-2024 12:10:00", "05-20-2024 09:15:00"), times(3));
        RecyclerView photos = page(3).mRecyclerView; // thumbnails load through the MediaStore links
        waitFor(() -> ((ImageView) photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_bg)).getDrawable() != null);

        // A video added later shows up only after a MessageEvent with tag 9 is posted and the page
        // reloads.
        video("", 17, 0, false);
        EventBusUtils.post(new MessageEvent(9, false));
        idle();
        assertEquals(asList("05-20-2024 17:00:00", "05-20-2024 14:30:00", "05-20-2024 08:30:00"), times(1));
    }

    @Test
    public void deletesTheSelectionOnceConfirmedAndAllowed() throws Exception {
        // The GPS file beside the 14:30 video must be removed along with it.
        File gps = new File(MStartDv.getGpsPath(new File(folder(), "FILE240520-143000F.mp4").getPath()));
        gps.createNewFile();
        main.get().findViewById(R.id.iv_select).performClick();
        idle();
        assertTrue(main.get().findViewById(R.id.media_operate).isShown());
        // Row 0 is the newest video, 14:30.
        page(1).mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        // The same delete is run twice. When refused, the list keeps both videos; when allowed,
        // only 08:30 remains.
        for (boolean allow : new boolean[]{false, true}) {
            // Remembers the last sender request so the wait below can see the new one.
            Object before = shadowOf(main.get()).getLastIntentSenderRequest();
            main.get().findViewById(R.id.iv_delete).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog sends the system delete request before anything is removed.
            waitFor(() -> shadowOf(main.get()).getLastIntentSenderRequest() != before);
            MediaStoreProvider.answerDeleteRequest(main.get(), allow);
            idle();
            assertEquals(allow ? asList("05-20-2024 08:30:00") : asList("05-20-2024 14:30:00", "05-20-2024 08:30:00"), times(1));
        }
        assertFalse(new File(folder(), "FILE240520-143000F.mp4").exists());
        assertFalse(gps.exists());
        // After the deletion the selection bar is hidden.
        assertFalse(main.get().findViewById(R.id.media_operate).isShown());
    }

    @Test
    public void mediaQueriesWithoutAFolderListAllAndTheViewerGetsTheType() {
        MediaRepository media = new MediaRepository(main.get());
        // With no folder given, all three videos are listed: two regular and one emergency.
        assertEquals(3, media.getVideos("").size());
        String photo = media.getImages("").get(0).getPath();
        MediaStorage.INSTANCE.view(main.get(), photo, false);
        Intent viewer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("image/*", viewer.getType());
        assertEquals(MediaStorage.INSTANCE.getUri(main.get(), photo), viewer.getData());
    }

    /**
     * Walks the fragments breadth first, adding each fragment's child fragments to the list while
     * it is being read by index. Throws if no page has the wanted type.
     */
    private LocalMediaLibFragment page(int type) {
        List<Fragment> all = new ArrayList<>(main.get().getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof LocalMediaLibFragment && ((LocalMediaLibFragment) all.get(i)).showMediaType() == type) {
                return (LocalMediaLibFragment) all.get(i);
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no local page " + type);
    }

    /**
     * Reads the time text of each adapter position, in adapter order.
     */
    private List<String> times(int type) {
        RecyclerView list = page(type).mRecyclerView;
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row with no bound holder adds null, so the list size still equals the item count.
            times.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_time)).getText().toString());
        }
        return times;
    }
}
