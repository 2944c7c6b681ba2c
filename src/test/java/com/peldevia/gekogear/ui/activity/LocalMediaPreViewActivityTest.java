/*
 * Drives the local media preview over files written by Album.photo and Album.video, with
 * MediaStoreProvider installed and the test object registered on the event bus before each test,
 * so delete messages land in deleted. The photo test pages, shares and reads the shared link back
 * through the manifest's providers, opens the photo viewer and closes it with a tap, then deletes
 * through the confirm dialog and the system delete request MediaStoreProvider answers. The video
 * test checks that a clip with a track opens the map player and a plain one the full-screen
 * player. open builds the screen with a media type and start position, and page finds the view of
 * the current item.
 */
package com.peldevia.gekogear.ui.activity;

import static com.peldevia.gekogear.ui.Album.idle;
import static com.peldevia.gekogear.ui.Album.photo;
import static com.peldevia.gekogear.ui.Album.video;
import static com.peldevia.gekogear.ui.Album.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import cn.renvofen.ui.FullScreenIjkPlayerActivity;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.utils.EventBusUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MediaStoreProvider;
import uk.co.senab.photoview.PhotoView;

/** The local preview pager: "i/n", share, delete, and opening a photo or a video where it belongs. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaPreViewActivityTest {
    /**
     * Filled by onMessageEvent with the obj of each tag 8 event.
     */
    private final List<Object> deleted = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.tag == 8) deleted.add(event.obj);
    }

    @Before
    public void setUp() {
        MediaStoreProvider.install();
        // Registered per test and unregistered in tearDown, so no subscriber outlives its test.
        EventBusUtils.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtils.unregister(this);
    }

    @Test
    public void pagesSharesOpensAndDeletesPhotos() throws Exception {
        photo("20240520_091500_001.jpg");
        File newest = photo("20240520_121000_002.jpg");
        // Opening at position 1 shows "2/2"; the checks after paging show item 0 is the newer
        // photo.
        LocalMediaPreViewActivity preview = open(3, 1);
        assertEquals("2/2", preview.mTitleTv.getText().toString());
        preview.mViewPager.setCurrentItem(0);
        idle();
        assertEquals("1/2", preview.mTitleTv.getText().toString());

        preview.findViewById(R.id.iv_share).performClick();
        // The share goes through a chooser, so the real share intent is the EXTRA_INTENT of the
        // started one.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("content://cn.renvofen.acumen.fileProvider/fun/20240520_121000_002.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // the receiving app opens the link, through each authority IntentUtils names (share, playVideo)
        attachManifestProviders();
        // Both links, the shared one and one made with the app's own authority, must serve the
        // file's exact bytes.
        for (Uri link : new Uri[]{share.getParcelableExtra(Intent.EXTRA_STREAM),
                FileProvider.getUriForFile(preview, "com.peldevia.gekogear.fileProvider", newest)}) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (InputStream in = preview.getContentResolver().openInputStream(link)) {
                for (int b; (b = in.read()) >= 0; ) got.write(b);
            }
            assertArrayEquals(Files.readAllBytes(newest.toPath()), got.toByteArray());
        }

        page(preview).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(newest.getPath(), open.getStringExtra(PhotoViewActivity.EXTRA_PATH));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        PhotoView photo = viewer.findViewById(R.id.photoview);
        // The photo is decoded asynchronously, so its drawable is polled for.
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(photo.canZoom());
        // A single tap on the photo closes the viewer.
        tap(photo);
        assertTrue(viewer.isFinishing());

        idle();
        preview.findViewById(R.id.iv_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(preview).getLastIntentSenderRequest() != null);
        // MediaStoreProvider answers that request with true; only then are the file, the title and
        // the event checked.
        MediaStoreProvider.answerDeleteRequest(preview, true);
        idle();
        assertFalse(newest.exists());
        assertEquals("1/1", preview.mTitleTv.getText().toString());
        // Exactly one delete event, carrying the deleted photo's path.
        assertEquals(java.util.Arrays.asList(newest.getPath()), deleted);
    }

    @Test
    public void opensAVideoInTheMapPlayerWhenItCarriesATrack() throws Exception {
        File plain = video("", 8, 30, false);
        File tracked = video("", 14, 30, true);
        // Item 0 is the clip with a track, item 1 the plain one.
        LocalMediaPreViewActivity preview = open(1, 0);
        page(preview).performClick();
        Intent map = shadowOf(preview).getNextStartedActivity();
        assertEquals(MStartPlayVideoGoogleActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(tracked.getPath(), map.getStringExtra("path"));

        preview.mViewPager.setCurrentItem(1);
        idle();
        page(preview).performClick();
        Intent player = shadowOf(preview).getNextStartedActivity();
        assertEquals(FullScreenIjkPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(plain.getPath(), player.getStringExtra("path"));
    }

    /** As Android when the app's process starts: attaches every provider its manifest declares. */
    @SuppressWarnings("unchecked")
    private static void attachManifestProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Each provider is built from its class name and created with its ProviderInfo, which
            // carries its authority.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    private static LocalMediaPreViewActivity open(int type, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalMediaPreViewActivity.class)
                .putExtra(LocalMediaPreViewActivity.EXTRA_MEDIA_TYPE, type)
                .putExtra(LocalMediaPreViewActivity.EXTRA_CURRENT_POSITION, position);
        return Robolectric.buildActivity(LocalMediaPreViewActivity.class, intent).setup().get();
    }

    /** The page in view (the adapter gives each page its position as id). */
    private static View page(LocalMediaPreViewActivity preview) {
        for (int i = 0; i < preview.mViewPager.getChildCount(); i++) {
            if (preview.mViewPager.getChildAt(i).getId() == preview.mViewPager.getCurrentItem()) {
                return preview.mViewPager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** A single tap: down, up, and the double-tap timeout passing. */
    private static void tap(View view) {
        // Down at t and up 50 ms later at the same point; the 400 ms idle then passes the 300 ms
        // default double-tap timeout, so the gesture counts as a single tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
