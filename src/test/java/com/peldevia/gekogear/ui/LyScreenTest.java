package com.peldevia.gekogear.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.ui.camera.SCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.LyCamera;
import standin.Phone;
import standin.StandIn;

/** The LY screens' ground: the phone on the LY stand-in's Wi-Fi, one screen open, the main looper run while waiting. */
public abstract class LyScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected LyCamera camera;
    protected File card;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    private Runnable stopCamera;

    @Before
    public void startCamera() throws Exception {
        // as on a phone, the public folders (DCIM) lie in external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        forgetFileProviderRoots();
        Phone.joinCameraWifi(SCamera.LY_IP);
        card = folder.newFolder("card");
        prepareCard();
        stopCamera = StandIn.start("ly", card);
        camera = StandIn.ly;
        DriveApp.HasSDCard = false;
        assertTrue(SCamera.isConnection(RuntimeEnvironment.getApplication()));
        assertTrue(await(() -> DriveApp.HasSDCard));
    }

    /** A card to start from; empty: the camera seeds its own. */
    protected void prepareCard() throws Exception {
    }

    @After
    public void stopCamera() {
        if (controller != null) controller.pause().stop().destroy();
        DriveRecorder.getInstance().release();
        DriveRecorder.getInstance().cancelRecordTime();
        DriveRecorder.getInstance().stopRecTime();
        stopCamera.run();
        Phone.leave();
        forgetFileProviderRoots();
    }

    /** As in a new app process: FileProvider's static cache keeps no roots of another test's storage. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the connect page does before it opens the screens. */
    protected void connect() throws Exception {
        Integer[] code = new Integer[1];
        DriveRecorder.getInstance().connection((c, info) -> code[0] = c);
        assertTrue(await(() -> code[0] != null));
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) code[0]);
    }

    protected <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> started = Robolectric.buildActivity(screen).setup();
        controller = started;
        activity = started.get();
        return started.get();
    }

    protected static File dcim(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    /** The class name of the screen the open one started last. */
    protected String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Stops the camera answering (it is switched off or out of reach). */
    protected void cameraGone() {
        stopCamera.run();
        stopCamera = () -> { };
    }

    /** The phone drops the camera's Wi-Fi. */
    protected void loseWifi() {
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)));
    }

    /** Runs the main looper (its clock too) until the condition holds, 15 s at most. */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return condition.call();
    }

    protected static void awaitToast(int text) throws Exception {
        String expected = text(text);
        assertTrue(expected, await(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
    }

    protected static void click(View view) {
        shadowOf(getMainLooper()).idle();
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
