package com.peldevia.gekogear.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.ui.camera.SCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.LyCamera;
import standin.Phone;
import standin.StandIn;

/**
 * The LY screens' common ground: the phone on the LY stand-in camera's Wi-Fi, the camera found as the
 * connect button finds it, and the main looper run while the app waits for the camera.
 */
public abstract class LyScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected LyCamera camera;
    protected File card;
    private Runnable stopCamera;

    @Before
    public void startCamera() throws Exception {
        // as on a phone, the public folders (DCIM) lie in external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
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
        DriveRecorder.getInstance().release();
        DriveRecorder.getInstance().CancleRecordTime();
        DriveRecorder.getInstance().stopRecTime();
        stopCamera.run();
        Phone.leave();
    }

    /** As the connect page: DriveRecorder's connect sequence, then the screens. */
    protected void connect() throws Exception {
        Integer[] code = new Integer[1];
        DriveRecorder.getInstance().connection((c, info) -> code[0] = c);
        assertTrue(await(() -> code[0] != null));
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) code[0]);
    }

    /** Stops the camera answering (it is switched off or out of reach). */
    protected void cameraGone() {
        stopCamera.run();
        stopCamera = () -> { };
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

    protected static void awaitToast(String text) throws Exception {
        assertTrue("toast " + text + ", last " + ShadowToast.getTextOfLatestToast(),
                await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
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
