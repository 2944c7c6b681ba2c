package com.peldevia.gekogear.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.ui.activity.CamControlActivity;
import com.peldevia.gekogear.ui.activity.CamSettingsActivity;
import com.peldevia.gekogear.ui.activity.CapturePreActivity;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.widget.RatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The LY camera's live view (CamControlActivity) and capture preview (CapturePreActivity) against the LY stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CamControlTest extends LyScreenTest {
    private void open() throws Exception {
        connect();
        start(CamControlActivity.class);
        assertTrue("stream plays", await(() -> view(R.id.pb_loading).getVisibility() == View.GONE));
    }

    @Test
    public void livePlaysSyncsClockShowsRecordingCapturesAndOpensSettings() throws Exception {
        // The camera clock is first moved to 2001, so the later check proves that opening the
        // screen set it to today.
        DriveRecorder.getInstance().sendCommand(new DriveRecorder.Command().setCmd(3005).setStr("2001-02-03"), null);
        assertTrue(await(() -> camera.clock().startsWith("2001")));
        open();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(camera.clock(), await(() -> camera.clock().startsWith(today)));

        // back on the screen the camera records; the push socket's clock shows with the red dot
        controller.pause().resume();
        // Pausing and resuming the controller is what brings back the recording state; both the
        // time and the red dot must be shown.
        assertTrue(await(() -> view(R.id.fc_tv_time).isShown() && view(R.id.record_red_point).isShown()));
        assertTrue(camera.recordSeconds() > 0);
        // The format 00:0d:dd only matches a recording shorter than ten minutes, e.g. 00:03:27.
        assertTrue(((TextView) view(R.id.fc_tv_time)).getText().toString().matches("00:0\\d:\\d\\d"));

        click(view(R.id.btn_capture));
        awaitToast(R.string.the_picture_has_been_saved_to_the_phone_album);
        File[] saved = dcim("Camera").listFiles();
        // Exactly one non-empty .jpg must land in DCIM/Camera.
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertNotNull(((ImageView) view(R.id.iv_cover)).getDrawable()); // shown as it shrinks away

        camera.pushSdError();
        awaitToast(R.string.SDError);

        assertTrue(view(R.id.image_setting).isShown());
        click(view(R.id.image_setting));
        assertEquals(CamSettingsActivity.class.getName(), started());
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        open();
        click(view(R.id.image_full));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(await(() -> view(R.id.exite_full).isShown() && !view(R.id.btn_capture).isShown()));

        click(view(R.id.exite_full));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(await(() -> view(R.id.image_full).isShown() && view(R.id.btn_capture).isShown() && !view(R.id.exite_full).isShown()));
    }

    @Test
    public void dualCameraSwipeSwitchesTheView() throws Exception {
        camera.dualCam = true;
        open();
        // A right-to-left swipe is synthesized: DOWN at x 600, MOVE at 450 and 300, UP at 150, all
        // at y 300 and 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float[] xs = {600, 450, 300, 150}; // right to left
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
        }
        assertTrue(view(R.id.ic_cover).isShown());
        long longestStep = 0; // the main thread waits for nothing meanwhile
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end
                && !("3".equals(camera.settings().get("3028")) && view(R.id.ic_cover).getVisibility() == View.INVISIBLE); Thread.sleep(20)) {
            long start = System.nanoTime();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            longestStep = Math.max(longestStep, System.nanoTime() - start);
        }
        assertEquals(View.INVISIBLE, view(R.id.ic_cover).getVisibility());
        // No single 20 ms looper step may take half a second, so the switch never blocks the main
        // thread for that long.
        assertTrue(longestStep + " ns", longestStep < 500_000_000L);
        assertTrue(await(() -> view(R.id.pb_loading).getVisibility() == View.GONE));
    }

    @Test
    public void captureRefusedByAGoneCameraLeavesTheButtonUsable() throws Exception {
        open();
        cameraGone();
        View capture = view(R.id.btn_capture);
        // Idling first clears earlier posted work, so only the click's own refusal is left pending
        // when the button is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(capture.performClick()); // the refusal is posted to the main looper, not yet run
        assertFalse(capture.isEnabled());
        // Once the posted refusal runs, the button must be enabled again at full opacity.
        assertTrue(await(() -> capture.isEnabled() && capture.getAlpha() == 1f));
    }

    @Test
    public void wifiLossReturnsToTheMainScreen() throws Exception {
        open();
        loseWifi();
        // Losing Wi-Fi must start MainActivity.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void capturePreviewShowsSavesAndSharesTheLastCapture() throws Exception {
        // A one-element array lets the callback lambda store the reply code; the capture makes a
        // last picture exist before CapturePreActivity opens.
        Integer[] code = new Integer[1];
        DriveRecorder.getInstance().capture((c, response) -> code[0] = c);
        assertTrue(await(() -> code[0] != null));
        start(CapturePreActivity.class);
        assertTrue(await(() -> ((ImageView) view(R.id.iv)).getDrawable() != null));

        click(view(R.id.iv_download));
        awaitToast(R.string.the_picture_has_been_saved_to_the_phone_album);
        File[] saved = dcim("SJCAMCAR").listFiles();
        // The download goes to another DCIM folder, with a name starting with Capture-.
        assertTrue(saved.length == 1 && saved[0].getName().startsWith("Capture-") && saved[0].length() > 0);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // The share intent sits inside the started chooser's EXTRA_INTENT, and its stream URI must
        // point at the file just saved.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith(saved[0].getName()));
    }

    @Test
    public void ratioLayoutGivesItsChildTheSpaceInsideItsPadding() {
        RatioFrameLayout layout = new RatioFrameLayout(RuntimeEnvironment.getApplication());
        layout.mShowRatio = 2f;
        layout.setPadding(10, 10, 10, 10);
        View child = new View(layout.getContext());
        layout.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Worked numbers: an exact width of 400 with ratio 2 gives a height of 400 / 2 = 200, and
        // the child gets what lies inside the 10-pixel padding, 400 - 20 = 380 by 200 - 20 = 180.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(200, layout.getMeasuredHeight());
        assertEquals(380, child.getMeasuredWidth());
        assertEquals(180, child.getMeasuredHeight());
    }
}
