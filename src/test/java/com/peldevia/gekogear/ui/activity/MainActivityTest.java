/*
 * Drives MainActivity under Robolectric from a cold start. Each test first calls
 * Phone.joinCameraWifi to set the Wi-Fi the app sees, then start() builds and settles the
 * activity, and tearDown undoes that setup. Tests act through clicks, back presses or broadcasts,
 * and call settle so the main looper runs the posted work before anything is asserted. A test that
 * runs a camera keeps its stop action in stopCamera. Bus events reach the events list only in
 * tests that register this object.
 */
package com.peldevia.gekogear.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.peldevia.gekogear.IosStyleTabLayoutView;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.model.EventModel;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.ui.fragment.AlbumFragment;
import com.peldevia.gekogear.ui.fragment.CamConnFragment;
import com.peldevia.gekogear.ui.fragment.PreferenceFragment;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.OutsideServers;
import standin.Phone;
import standin.StandIn;

/** The main screen as the app starts: tabs, permission request, back, Wi-Fi state, about page, server checks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives each test fresh folders for the camera card and the server files, deleted when the
     * test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null until start() runs; tearDown skips the lifecycle teardown in that case.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set only by tests that start a camera; when it is set, tearDown also resets the recorder
     * before running it.
     */
    private Runnable stopCamera;
    /**
     * Filled by onEvent, possibly on the thread that posted, and read by settle's condition on the
     * test thread, so the list is synchronized.
     */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * setup() takes the activity through create, start and resume. The settle call's condition is
     * never true, so it simply runs the looper for the full 300 ms and lets the startup work
     * finish.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(() -> false, 300);
    }

    /**
     * The bus listener is removed first and the activity is destroyed next. Only then are the
     * recorder cleared and the camera stopped. StandIn.stopHttp and Phone.leave run whether or not
     * a camera was used.
     */
    @After
    public void tearDown() {
        EventBusUtils.unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (stopCamera != null) {
            DriveRecorder.getInstance().release();
            DriveRecorder.getInstance().cancelRecordTime();
            // A static field, so without this reset the next test would inherit the free-space
            // count.
            DriveApp.SDCardFreeSpaceNum = 0;
            stopCamera.run();
        }
        StandIn.stopHttp();
        Phone.leave();
    }

    @Subscribe
    public void onEvent(EventModel event) {
        events.add(event.modelTagId);
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up. */
    public static boolean settle(Callable<Boolean> condition, long millis) {
        // The deadline is wall-clock time. Each pass advances the looper clock by 20 ms and sleeps
        // 10 ms so that background threads can post back. A 300 ms call therefore makes at most
        // about 30 passes.
        long end = System.currentTimeMillis() + millis;
        try {
            do { // at least once: a click's debounce is lifted by a posted task
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            } while (!condition.call() && System.currentTimeMillis() < end);
            // Checks the condition once more so that a condition turning true on the last pass is
            // still reported. With () -> false the method just spends the whole time and returns
            // false.
            return condition.call();
        } catch (Exception e) {
            // Failures in the condition, or an interrupted sleep, become assertion errors, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * The 200 ms settle lets the click's posted tasks, such as page changes and fragment
     * transactions, run before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        settle(() -> false, 200);
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.vp_container);
    }

    /**
     * Casts the pager's adapter to the support FragmentPagerAdapter and asks it for item i.
     */
    private Fragment page(int i) {
        return ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(i);
    }

    @Test
    public void threeTabsSwitchAndPermissionsAreAsked() {
        // An empty address puts the phone on a Wi-Fi that belongs to no camera.
        Phone.joinCameraWifi("");
        start();
        // The first activity started is the permission request, with both permissions under
        // KEY_INPUT_PERMISSIONS.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(asked.getStringArrayExtra("KEY_INPUT_PERMISSIONS")));

        assertEquals(3, pager().getAdapter().getCount());
        assertTrue(page(0) instanceof CamConnFragment && page(1) instanceof AlbumFragment && page(2) instanceof PreferenceFragment);
        assertTrue(activity.findViewById(R.id.tab_camera).isSelected());
        click(R.id.tab_album);
        assertEquals(1, pager().getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_album).isSelected());
        // The page is set directly, with no click, which shows that the tab follows the page.
        pager().setCurrentItem(2); // a swipe selects the tab too
        assertTrue(activity.findViewById(R.id.tab_about).isSelected());
        assertFalse(activity.findViewById(R.id.tab_album).isSelected());
    }

    @Test
    public void backClosesSelectionThenReturnsToFirstTabThenExitsOnSecondPress() {
        Phone.joinCameraWifi("");
        start();
        click(R.id.tab_album);
        // On the local album page, selection mode shows the operation bar with delete only and
        // relabels the button to Cancel.
        click(R.id.iv_select);
        View bar = activity.findViewById(R.id.media_operate);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_download).getVisibility()); // local page: delete only
        assertEquals("Cancel", ((TextView) activity.findViewById(R.id.iv_select)).getText().toString());

        // Back presses take effect in order: the first closes the selection and stays on the
        // album, the second returns to the first tab, and the third only shows the exit tip.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("Select", ((TextView) activity.findViewById(R.id.iv_select)).getText().toString());
        assertEquals(1, pager().getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager().getCurrentItem());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exittip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The short settle before the fourth press lets the exit tip's posted work run; the fourth
        // press then finishes the activity.
        settle(() -> false, 200);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiLossAndReturnReachTheAlbumPage() throws Exception {
        // StandIn.start returns the camera's stop action, which tearDown runs after clearing the
        // recorder.
        stopCamera = StandIn.start("ly", folder.newFolder("card"));
        Phone.joinCameraWifi(SCamera.LY_IP);
        start();
        click(R.id.tab_album);
        AlbumFragment album = (AlbumFragment) page(1);
        assertEquals(1, album.currentIndex); // on the camera's Wi-Fi the album opens on the camera
        Fragment oldCameraPage = album.getChildFragmentManager().findFragmentByTag("camera");

        // Losing Wi-Fi shows the disconnect toast and turns the album back to its local page,
        // index 0.
        activity.sendBroadcast(wifiState(NetworkInfo.State.DISCONNECTED));
        settle(() -> false, 200);
        assertEquals(activity.getString(R.string.disconnect_from_the_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(0, album.currentIndex);

        // The 2000 ms settle gives the app time to reconnect. The camera tab of the album is then
        // found by the string resource id of its title, which it carries as its view id.
        activity.sendBroadcast(wifiState(NetworkInfo.State.CONNECTED));
        settle(() -> false, 2000);
        album.getView().findViewById(R.string.cam_video).performClick();
        settle(() -> false, 500);
        // the camera page is built anew and the old one is gone: one local and one camera page
        assertNotSame(oldCameraPage, album.getChildFragmentManager().findFragmentByTag("camera"));
        assertEquals(2, album.getChildFragmentManager().getFragments().size());
    }

    /**
     * Builds the system Wi-Fi state broadcast: a Wi-Fi NetworkInfo, subtype 0, marked available,
     * carrying the given state.
     */
    private static Intent wifiState(NetworkInfo.State state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void aboutPageShowsVersionAndOpensManualsGuideAndFirmware() throws Exception {
        Phone.joinCameraWifi("");
        start();
        click(R.id.tab_about);
        assertEquals("Version:1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        String[][] manuals = {{"install", "Quick user guide", "V1QuickUserManual.pdf"}, {"use", "User manual", "V1UserManual.pdf"}};
        // Drains the permission request so that each later getNextStartedActivity returns the
        // intent a click started.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        for (String[] manual : manuals) {
            // The ids "install" and "use" are resolved by name. Each click starts a guide
            // activity, which is built from that intent to check its title, its loaded URL and
            // that the named asset begins with the PDF signature.
            click(activity.getResources().getIdentifier(manual[0], "id", activity.getPackageName()));
            Intent next = shadowOf(activity).getNextStartedActivity();
            UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next).setup().get();
            assertEquals(manual[1], ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("file:///android_asset/pdf-website/index.html?pdf=../" + manual[2],
                    shadowOf((WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl());
            try (InputStream pdf = guide.getAssets().open(manual[2])) {
                byte[] head = new byte[5];
                assertEquals(5, pdf.read(head));
                assertEquals("%PDF-", new String(head, "US-ASCII"));
            }
        }
        // Throws if the viewer page is missing from the assets.
        activity.getAssets().open("pdf-website/index.html").close();
        click(R.id.guide);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.firmware);
        assertEquals(FirmwareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkOtherThanTheCameraRunsFirmwareCheckAndParameterSync() throws Exception {
        // OutsideServers.start serves the firmware and parameter replies from its own folder.
        OutsideServers.start(folder.newFolder("servers"));
        Phone.joinCameraWifi("");
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Stores a known camera model and version so that the check has a camera to look up.
        new FirmwareUpdateHelper(app).putCameraInfo("AKASO_LYCarDV", "V1.0");
        // Registered before start() so that events posted during startup are also collected.
        EventBusUtils.register(this);
        start();
        // A connectivity change on a network that is not the camera's triggers both the firmware
        // check and the parameter sync.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits up to 10 s for a bus event with tag 20.
        assertTrue("firmware check", settle(() -> events.contains(20), 10_000));
        // The sync is done once the camera_params preferences hold an entry for the model.
        assertTrue("parameter sync", settle(() -> app.getSharedPreferences("camera_params", Context.MODE_PRIVATE)
                .contains("AKASO_LYCarDV"), 10_000));
        // the newer firmware the server offers is noted for download
        assertEquals(OutsideServers.SEEDED_FIRMWARE_VERSION, new FirmwareUpdateHelper(app).getAllFirmwareInfo().get(0).getVersion());
    }

    @Test
    public void segmentTabsRoundTheOuterCornersOfTheFirstAndLastTab() {
        // Corner radii come in GradientDrawable order: top-left, top-right, bottom-right and
        // bottom-left, two values each. With radius 8, the first tab rounds only its left corners,
        // the middle tab none, and the last tab only its right corners.
        IosStyleTabLayoutView tabs = new IosStyleTabLayoutView(RuntimeEnvironment.getApplication());
        tabs.setCornerRadius(8f);
        tabs.setTitle(R.string.local_video, R.string.cam_video, R.string.select);
        float[][] radii = new float[3][];
        for (int i = 0; i < 3; i++) {
            radii[i] = ((GradientDrawable) tabs.getChildAt(i).getBackground()).getCornerRadii();
        }
        assertArrayEquals(new float[]{8, 8, 0, 0, 0, 0, 8, 8}, radii[0], 0f);
        assertArrayEquals(new float[8], radii[1], 0f);
        assertArrayEquals(new float[]{0, 0, 8, 8, 8, 8, 0, 0}, radii[2], 0f);
    }
}
