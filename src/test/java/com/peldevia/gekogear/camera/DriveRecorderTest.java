/*
 * Drives the DriveRecorder instance against a LyCamera serving a temporary card folder, with the
 * phone joined to the SCamera.LY_IP Wi-Fi. Each test checks callbacks, recorder fields and the
 * state the camera kept. Every call reports through a Result, and await polls it while idling the
 * Robolectric main looper, so that work posted to the main thread runs. setUp connects through
 * SCamera.isConnection and then registers for MessageEvents. tearDown unregisters, releases the
 * recorder, cancels its record clock, and stops the camera, HTTP and Wi-Fi, so each test gets a
 * new camera.
 */
package com.peldevia.gekogear.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.cmd.MediaModel;
import com.peldevia.gekogear.camera.params.JFCameraSettingItem;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LyCamera;
import standin.Phone;
import standin.StandIn;

/**
 * The LY camera jobs through DriveRecorder, as the app's screens call it, against the LY stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveRecorderTest {
    /**
     * A new folder per test; its card subfolder holds the camera's files, which
     * captureStoresASnapshotOnTheCard counts under card/CARDV/PHOTO.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LyCamera camera;
    private Runnable stopCamera;
    private DriveRecorder recorder;
    /**
     * Events can be added by a posting thread while the test thread reads, hence the copy-on-write
     * list.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();

    /** Collects one callback's code and payload. */
    static class Result<T> implements ISCameraCallBack<T> {
        /**
         * volatile, so writes from a callback thread are seen by the polling thread. data is
         * written before code, so once code is non-null, data is visible too.
         */
        volatile Integer code;
        volatile T data;

        @Override
        public void callBack(int resultCode, T t) {
            data = t;
            code = resultCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        Phone.joinCameraWifi(SCamera.LY_IP);
        camera = new LyCamera(folder.newFolder("card"));
        stopCamera = camera.start();
        // as the connect button: the family by gateway, init + free space (3017)
        assertTrue(SCamera.isConnection(RuntimeEnvironment.getApplication()));
        recorder = DriveRecorder.getInstance();
        // Registered after the connection check, so events from setUp's connect are not collected.
        EventBusUtils.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtils.unregister(this);
        recorder.release();
        recorder.cancelRecordTime();
        stopCamera.run();
        StandIn.stopHttp();
        Phone.leave();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 000 ms, then checks once more, so the final state is the
        // answer.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, where callbacks posted to the main thread
            // wait.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }

    private static <T> Result<T> await(Result<T> result) throws Exception {
        // The test fails with "no callback" if no code arrived in time.
        assertTrue("no callback", await(() -> result.code != null));
        return result;
    }

    private SCameraInfo connect() throws Exception {
        Result<Object> result = await(connection());
        // Any code other than CODE_SUCCESS fails the test; the payload is the SCameraInfo.
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) result.code);
        return (SCameraInfo) result.data;
    }

    private Result<Object> connection() {
        Result<Object> result = new Result<>();
        recorder.connection(result);
        return result;
    }

    @Test
    public void connectReadsVersionSettingsListsAndOpensPushSocket() throws Exception {
        // Cleared first, so the check below proves the connection set the model from the camera
        // version.
        Constant.CAMERA_MODEL = null;
        SCameraInfo info = connect();
        assertEquals("CDV.001.001.003", info.getCameraVersion());
        assertEquals("V1.0.0", info.getFwVersion());
        assertEquals("CDV.001.001.003", Constant.CAMERA_MODEL);
        assertTrue(DriveApp.HasSDCard);
        assertEquals(60, recorder.LoopRecordtime); // 2003 = 1: one-minute loop
        assertEquals(Arrays.asList("1080P 1920*1080", "720P 1280*720"), recorder.videoSizeList);
        assertEquals(Arrays.asList("OFF", "1 MIN", "3 MIN", "5 MIN"), recorder.itemList.get("2003"));

        // the settings screen's rows: the model's parameter file with the camera's option lists
        CameraParamPresenter presenter = new CameraParamPresenter(RuntimeEnvironment.getApplication());
        List<JFCameraSettingItem> rows = presenter.parseCameraParams(presenter.getParams(Constant.CAMERA_MODEL));
        List<String> titles = new ArrayList<>();
        for (JFCameraSettingItem row : rows) {
            titles.add(row.title);
        }
        assertEquals(Arrays.asList("Video", "Resolution", "Loop recording", "Record audio", "System", "Language",
                "Wi-Fi name and password", "Plate number", "Format SD card", "Restore factory settings"), titles);
        // Row 1 is Resolution, whose default is the first size in videoSizeList.
        assertEquals("1080P 1920*1080", rows.get(1).getDefaultValue());

        // the push socket is open: the camera's SD-card error reaches the app as event 22
        assertTrue(await(() -> {
            // Pushed again on every poll until an event shows, so a single push sent before the
            // socket listens is not the only try.
            camera.pushSdError();
            return !events.isEmpty();
        }));
        assertEquals(22, events.get(0).tag);
    }

    @Test
    public void unacceptedVersionLeavesTheModelUnset() throws Exception {
        camera.version = "OTHER_CAM_1.0";
        Constant.CAMERA_MODEL = null;
        assertEquals("OTHER_CAM_1.0", connect().getCameraVersion());
        // An unaccepted version still comes back in the info, yet the model stays unset.
        assertNull(Constant.CAMERA_MODEL);
    }

    @Test
    public void cameraNotAnsweringFailsConnectAndCommands() throws Exception {
        stopCamera.run();
        // A no-op, so tearDown does not stop the already stopped camera a second time.
        stopCamera = () -> { };
        StandIn.stopHttp();
        // Connect, capture and record must each report CODE_ERROR; a request that never called
        // back would fail await instead.
        assertEquals(DriveRecorder.CODE_ERROR, (int) await(connection()).code);
        Result<SCResponse> capture = new Result<>();
        recorder.capture(capture);
        assertEquals(DriveRecorder.CODE_ERROR, (int) await(capture).code);
        Result<SCResponse> record = new Result<>();
        recorder.take(true, record);
        assertEquals(DriveRecorder.CODE_ERROR, (int) await(record).code);
    }

    @Test
    public void recordStartAndStopWithTheClockFromThePushMessage() throws Exception {
        connect();
        List<Integer> times = new CopyOnWriteArrayList<>();
        recorder.addRecordeTimeListener(times::add);
        Result<SCResponse> start = await(recordToggle(true));
        assertEquals(0, start.data.getStateCode());
        assertTrue(camera.recordSeconds() > 0);
        // the live view starts the local clock more than once; it must still count one second a second
        for (int i = 0; i < 3; i++) {
            // If each of the three calls started its own clock, the reported time would run about
            // three times as fast and pass camera.recordSeconds() + 1 in the check below.
            recorder.startRecTimeUpdate();
        }
        // Six ticks at one a second take about six seconds, inside await's ten.
        assertTrue(await(() -> times.size() >= 6));
        int last = times.get(times.size() - 1);
        assertTrue(times + " vs " + camera.recordSeconds(), last >= 1 && last <= camera.recordSeconds() + 1);

        await(recordToggle(false));
        // Stopping resets the camera's counter to 0.
        assertEquals(0, camera.recordSeconds());
        assertFalse(await(recordToggle(false)).data.isSuccess()); // not recording: nothing sent ("isRecoed")
    }

    private Result<SCResponse> recordToggle(boolean on) {
        Result<SCResponse> result = new Result<>();
        recorder.take(on, result);
        return result;
    }

    @Test
    public void dualCameraViewSwitchReportsOnTheMainThread() throws Exception {
        camera.dualCam = true;
        connect();
        assertTrue(recorder.isDoublecam);
        Result<Boolean> finished = new Result<>();
        // Passes true only when the switch succeeded and the listener ran on the main looper, so
        // one assertion checks both.
        recorder.setPlayerChangeListener(ok -> finished.callBack(0, ok && Looper.myLooper() == getMainLooper()));
        recorder.sendCmdChangePlayerUI(2);
        assertTrue(await(finished).data);
        // The index 2 that was sent is what the camera stored under 3028.
        assertEquals("2", camera.settings().get("3028"));
    }

    @Test
    public void captureStoresASnapshotOnTheCard() throws Exception {
        // No connect first; exactly one file must land in PHOTO.
        Result<SCResponse> result = new Result<>();
        recorder.capture(result);
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) await(result).code);
        assertEquals(1, new File(folder.getRoot(), "card/CARDV/PHOTO").list().length);
    }

    @Test
    public void changeASettingThenFormatAndReset() throws Exception {
        connect();
        Result<SCResponse> set = new Result<>();
        recorder.setting("2003", "2", set);
        assertEquals(0, await(set).data.getStateCode());
        Result<Map<String, String>> values = new Result<>();
        recorder.getPreferences(values);
        assertEquals("2", await(values).data.get("2003"));
        // Value 2 of 2003 gives a 180 s loop, against 60 s for value 1 after connect.
        assertEquals(180, recorder.LoopRecordtime);

        Result<SCResponse> format = new Result<>();
        recorder.formatCameraSDCard(format);
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) await(format).code);
        assertTrue(mediaList(1).isEmpty()); // an empty card answers with an empty list

        Result<SCResponse> reset = new Result<>();
        recorder.reSetCamera(reset);
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) await(reset).code);
        // Reset brings 2003 back to 1, its value before the change.
        assertEquals("1", camera.settings().get("2003"));
    }

    @Test
    public void wifiNamePasswordPlateDateAndTime() throws Exception {
        Result<SCResponse> wifi = new Result<>();
        recorder.setCameraWifi("Road Cam&1", "se&cret#1 2+", wifi); // sent URL-encoded, arriving whole
        assertEquals(0, await(wifi).data.getStateCode());
        // saved returns the decoded value, so &, #, space and + arrive unchanged.
        assertEquals("Road Cam&1", camera.saved(3003));
        assertEquals("se&cret#1 2+", camera.saved(3004));

        Result<SCResponse> plate = new Result<>();
        recorder.setCarNum("AB #12&3", plate);
        assertEquals(0, await(plate).data.getStateCode());
        assertEquals("AB #12&3", camera.saved(3034));

        Result<SCResponse> past = new Result<>();
        // Command 3005 with a date string moves the camera clock to a past day, so the sync after
        // it makes a visible change.
        recorder.sendCommand(new DriveRecorder.Command().setCmd(3005).setStr("2001-02-03"), past);
        assertTrue(await(past).data.isSuccess());
        assertTrue(camera.clock().startsWith("2001-02-03"));
        recorder.synchronizeTime();
        // Only the date is compared, so the seconds between sync and read do not matter.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(camera.clock(), await(() -> camera.clock().startsWith(today)));
    }

    @Test
    public void mediaListsRegularAndEmergencyAndDelete() throws Exception {
        Result<SCResponse> mode = new Result<>();
        recorder.changeCameraModel(DriveRecorder.CAMERA_MODEL_PLAYBACK, mode);
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) await(mode).code);

        List<MediaModel> regular = mediaList(1);
        assertEquals(2, regular.size());
        // Times compare as strings; newest first means the first is greater.
        assertTrue(regular.get(0).getTime().compareTo(regular.get(1).getTime()) > 0); // newest first
        assertTrue(regular.get(0).getPath().startsWith("http://127.0.0.1/CARDV/MOVIE/"));
        // Type 1 lists MOVIE files and type 2 lists those under EMR.
        List<MediaModel> emergency = mediaList(2);
        assertEquals(1, emergency.size());
        assertTrue(emergency.get(0).getPath().contains("/CARDV/EMR/"));

        String path = regular.get(0).getPath();
        Result<Boolean> deleted = new Result<>();
        // deleteMediaFile returns its answer directly, so it runs on its own thread while await
        // keeps the main looper moving; the Result carries the boolean back.
        new Thread(() -> deleted.callBack(0, recorder.deleteMediaFile(path))).start();
        assertTrue(await(deleted).data);
        // Deleting the newest leaves one of the two regular files.
        assertEquals(1, mediaList(1).size());
    }

    private List<MediaModel> mediaList(int type) throws Exception {
        Result<List<MediaModel>> result = new Result<>();
        recorder.getCameraMediaFile(folder.getRoot().getPath(), type, result);
        assertEquals(DriveRecorder.CODE_SUCCESS, (int) await(result).code);
        return result.data;
    }
}
