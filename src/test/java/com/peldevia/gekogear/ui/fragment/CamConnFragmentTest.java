/*
 * Starts MainActivity on a chosen Wi-Fi and presses the connect button on the first page. Each
 * test sets the phone's camera address with Phone.joinCameraWifi, checks what connect() yields,
 * and then checks the toasts and dialogs. The yield is either the started activity, a dialog or a
 * toast. LY camera tests start a LyCamera on a temporary card and keep its stop action for
 * tearDown.
 */
package com.peldevia.gekogear.ui.fragment;

import static com.peldevia.gekogear.ui.activity.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.ui.MstartPreviewActivity;
import com.peldevia.gekogear.ui.activity.CamControlActivity;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.EventBusUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LyCamera;
import standin.Phone;

/** The connect button on the first page, as the app starts, for each kind of Wi-Fi the phone can be on. */
@RunWith(RobolectricTestRunner.class)
public class CamConnFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by lyCamera(); tearDown then clears the recorder and stops the camera.
     */
    private Runnable stopCamera;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (stopCamera != null) {
            DriveRecorder.getInstance().release();
            DriveRecorder.getInstance().cancelRecordTime();
            DriveApp.SDCardFreeSpaceNum = 0;
            stopCamera.run();
        }
        Phone.leave();
    }

    /**
     * Wi-Fi is set before the activity exists, so the startup check sees it. The permission
     * request is drained so that connect() returns only what the button starts.
     */
    private void start(String cameraIp) {
        Phone.joinCameraWifi(cameraIp);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(() -> false, 300);
        shadowOf(activity).getNextStartedActivity(); // the permission request
    }

    /**
     * Waits up to 5 s for any outcome: a started activity, a dialog or a toast. Returns the
     * started intent, or null when the outcome was a dialog or a toast.
     */
    private Intent connect() {
        activity.findViewById(R.id.btn_conn).performClick();
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                || ShadowToast.getLatestToast() != null, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The version becomes the first line of the 3012 reply, the model the app checks. The camera
     * must be started before start() so the app finds it at launch.
     */
    private LyCamera lyCamera(String version) throws Exception {
        LyCamera camera = new LyCamera(folder.newFolder("card"));
        camera.version = version;
        stopCamera = camera.start();
        return camera;
    }

    @Test
    public void notOnACameraWifiOffersTheWifiSettings() {
        start("");
        // Null means that no activity was started; the outcome is the dialog checked below.
        assertNull(connect());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.check_cam_connection_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the connection tip opens the system Wi-Fi settings.
        settle(() -> false, 100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lyCameraConnectsAndOpensTheControlScreenOnce() throws Exception {
        lyCamera("CDV.001.001.003");
        start(SCamera.LY_IP);
        Intent next = connect();
        assertEquals(CamControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CDV.001.001.003", Constant.CAMERA_MODEL);
        // V1.0.0 is LyCamera's default second 3012 line, which the app has stored for this model.
        assertEquals("V1.0.0", new FirmwareUpdateHelper(activity).getCameraVersion("CDV.001.001.003"));
        // pressed again while the control screen is open: a notice, no second screen
        settle(() -> false, 200);
        assertNull(connect());
        // The second press is answered with the fixed notice text instead of a second control
        // screen.
        assertTrue(settle(() -> "实时流已经打开不能重复进入".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void lyCameraOfAnotherModelIsRefused() throws Exception {
        lyCamera("OTHER_MODEL_V1");
        start(SCamera.LY_IP);
        // An unknown model starts nothing and ends in the unavailable toast.
        assertNull(connect());
        String refused = activity.getString(R.string.the_device_is_temporarily_unavailable);
        assertTrue(settle(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));

        // a stored firmware handed over by the firmware screen, none for this model: refused too
        ShadowToast.reset();
        EventBusUtils.post(new MessageEvent(21, null));
        assertTrue(settle(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mStart8629AndQzCamerasOpenThePreviewWithTheirType() {
        start("");
        // Each pair holds a camera address and the "type" extra its preview intent must carry.
        String[][] cameras = {{SCamera.MSTART_IP, "1"}, {SCamera.MSTART_8629_IP, "3"}, {SCamera.QZ_IP, "2"}};
        for (String[] camera : cameras) {
            // The Wi-Fi changes on the running activity without a restart; the settle lets it
            // notice before the press.
            Phone.joinCameraWifi(camera[0]);
            settle(() -> false, 100);
            Intent next = connect();
            assertEquals(MstartPreviewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Integer.parseInt(camera[1]), next.getIntExtra("type", 0));
        }
    }
}
