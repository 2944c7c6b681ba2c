/*
 * Robolectric tests of the app's server work. They cover camera parameter sync through
 * CameraParamPresenter, the firmware check round through MainPresenter and FirmwareUpdateHelper,
 * downloads in FirmwareDownloadService, the firmware list screen, and the upgrade dialog in
 * MainActivity. Each test starts the "ly" servers on a fresh temporary card folder and joins a
 * Wi-Fi that is not a camera's. EventModel and MessageEvent posts from EventBus are collected into
 * events, which await and posted poll while idling the main looper. Android does not run the
 * services here: runDownloads takes each started-service intent and runs the service by hand.
 * tearDown releases the DriveRecorder singleton and stops the servers.
 */
package com.peldevia.gekogear.presenter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.CameraParamModel;
import com.peldevia.gekogear.camera.CameraParamPresenter;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.firmware.FirmwareDownloadService;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.model.EventModel;
import com.peldevia.gekogear.model.FirmwareInfoModel;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.activity.CamControlActivity;
import com.peldevia.gekogear.ui.activity.FirmwareActivity;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.ui.widget.CameraUpgradeDialog;
import com.peldevia.gekogear.utils.DateUtils;
import com.peldevia.gekogear.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Phone;
import standin.StandIn;

/**
 * The server jobs against the stand-ins: parameter sync, the firmware check and download, the firmware list
 * screen and the upgrade offer after connecting, as the app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static final String MODEL = "CDV.001.001.003"; // the LY stand-in's model, firmware V1.0.0
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so that subscribers can add posts arriving on other threads while a test
     * iterates over the list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Stops the servers. A test that stops them early replaces it with a no-op so that tearDown
     * does not stop them a second time.
     */
    private Runnable stop;
    private File card;

    @Before
    public void setUp() throws Exception {
        // The servers' files sit beside card in the same temporary folder, which serverFile and
        // the sync definition path rely on.
        card = folder.newFolder("card");
        stop = StandIn.start("ly", card);
        Phone.joinCameraWifi(""); // on a Wi-Fi with internet, not a camera's
        EventBusUtils.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtils.unregister(this);
        // DriveRecorder is a singleton, so its state is released and its record timer cancelled
        // between tests.
        DriveRecorder.getInstance().release();
        DriveRecorder.getInstance().cancelRecordTime();
        stop.run();
        Phone.leave();
    }

    @Subscribe
    public void onEventModel(EventModel event) {
        events.add(event);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms, idling the main looper on each pass so that posted work runs. The
        // final call decides the result, so a condition that turns true right at the deadline
        // still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** True once EventModel tagId was posted for this model tag (null: the end of a check round). */
    private boolean posted(int tagId, Object tag) {
        for (Object e : events) {
            // Both the tag id and the model tag must match. A null tag matches only events whose
            // modelTag is null, so posted(20, null) is not satisfied by posted(20, MODEL).
            if (e instanceof EventModel && ((EventModel) e).modelTagId == tagId
                    && (tag == null ? ((EventModel) e).modelTag == null : tag.equals(((EventModel) e).modelTag))) {
                return true;
            }
        }
        return false;
    }

    /** The firmware check round as MainActivity runs it, for the cameras the helper holds. */
    private void checkFirmware(String cameraFirmware) throws Exception {
        // Records the camera's model and firmware version with the helper so that the round has
        // this camera to check.
        new FirmwareUpdateHelper(app).putCameraInfo(MODEL, cameraFirmware);
        // The status callback is ignored; only the posted events are watched.
        new MainPresenter(app, status -> { }).checkFirmwareUpdate();
        assertTrue(await(() -> posted(20, null)));
    }

    /** Runs the downloads the app queued, as Android runs the service, until each has posted 20. */
    private int runDownloads() throws Exception {
        int count = 0;
        // Each intent the app started is taken once through getNextStartedService, so the count
        // equals the number of downloads queued. events is cleared for each download, so
        // posted(20, MODEL) refers to the current one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
            events.clear();
            // Runs the service as Android would: create it, then deliver the intent with start id
            // 1.
            Robolectric.buildService(FirmwareDownloadService.class, intent).create().startCommand(0, 1);
            assertTrue(await(() -> posted(20, MODEL)));
        }
        return count;
    }

    private File serverFile() {
        // The V2.0 firmware file that the server offers for MODEL, stored under the servers folder
        // beside card.
        return new File(card.getParentFile(), "servers/firmware/" + MODEL + "/V2.0/" + MODEL + "_V2.0.bin");
    }

    @Test
    public void paramSyncStoresTheServersDefinitionsOncePerTenMinutes() throws Exception {
        CameraParamPresenter presenter = new CameraParamPresenter(app);
        // Before any sync, the params come from the bundled file, which has no devicename.
        assertNull(presenter.getParams(MODEL).devicename); // the bundled file
        presenter.checkParams();
        assertTrue(await(() -> presenter.getParams(MODEL).devicename != null));
        CameraParamModel synced = presenter.getParams(MODEL);
        assertEquals("Dash camera " + MODEL, synced.devicename);
        assertNotNull(synced.modify_on);
        assertEquals("Video", synced.getParams().get(0).getTitle());

        // a newer definition on the server is not fetched within ten minutes
        File def = new File(card.getParentFile(), "servers/sync/" + MODEL + ".json");
        // Rewrites the definition with a new name and a modification time 5 s in the future, so
        // any fetch would change devicename.
        Files.write(def.toPath(), new String(Files.readAllBytes(def.toPath()), "UTF-8")
                .replace("Dash camera", "Renamed camera").getBytes("UTF-8"));
        def.setLastModified(System.currentTimeMillis() + 5000);
        presenter.checkParams();
        // Idles for a fixed second instead of awaiting, because the expected outcome is that
        // nothing changes.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle(); // time for a reply, if a request went out
        }
        // The name is still the one from the first sync.
        assertEquals("Dash camera " + MODEL, presenter.getParams(MODEL).devicename);
    }

    @Test
    public void syncTimeIsTheEpochSecondsInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone far from UTC makes any offset in the result show up as hours of difference.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            long now = System.currentTimeMillis() / 1000;
            // The value must be epoch seconds; the 2 s tolerance covers a second boundary between
            // the two clock reads.
            assertTrue(Math.abs(Long.parseLong(DateUtils.getUTCTimeStr()) - now) <= 2);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void firmwareCheckDownloadsNewerFirmwareAndDropsCurrentOnes() throws Exception {
        checkFirmware("V1.0.0");
        // Exactly one download is queued, for the newer V2.0.
        assertEquals(1, runDownloads());
        assertTrue(posted(19, MODEL));
        // After the download, the helper reports V2.0 for a camera on V1.0.0, and the stored file
        // matches the server's file byte for byte.
        FirmwareInfoModel info = new FirmwareUpdateHelper(app).checkFirmwareUpdate(MODEL, "V1.0.0");
        assertEquals("V2.0", info.firmwareVersion);
        assertTrue(Arrays.equals(Files.readAllBytes(serverFile().toPath()),
                Files.readAllBytes(new File(info.filePath).toPath())));

        // the camera runs the newest firmware: its entries are dropped and nothing is downloaded
        events.clear();
        // With the camera on V2.0, the same round queues nothing and empties both of the helper's
        // stored lists.
        checkFirmware("V2.0");
        assertEquals(0, runDownloads());
        assertTrue(new FirmwareUpdateHelper(app).getAllFirmwareInfo().isEmpty());
        assertTrue(new FirmwareUpdateHelper(app).getAllCameraInfo().isEmpty());
    }

    @Test
    public void serversNotAnsweringLeaveTheBundledParamsAndNoFirmware() throws Exception {
        // The servers are stopped before anything is requested, and stop becomes a no-op so that
        // tearDown does not stop them again.
        stop.run();
        stop = () -> { };
        CameraParamPresenter presenter = new CameraParamPresenter(app);
        presenter.checkParams();
        checkFirmware("V1.0.0"); // the round still ends with 20
        assertEquals(0, runDownloads());
        assertTrue(new FirmwareUpdateHelper(app).getAllFirmwareInfo().isEmpty());
        // Params stay the bundled ones.
        assertNull(presenter.getParams(MODEL).devicename);
    }

    @Test
    public void downloadWithWrongHashIsNotStored() throws Exception {
        checkFirmware("V1.0.0");
        // The file is read after the check has run, so flipping the lowest bit of its last byte
        // makes the download differ from what the server described.
        byte[] data = Files.readAllBytes(serverFile().toPath());
        data[data.length - 1] ^= 1; // the file changes after the server described it
        Files.write(serverFile().toPath(), data);
        assertEquals(1, runDownloads());
        // The download ran but its file was rejected: the helper has no firmware info and no
        // stored file.
        assertNull(new FirmwareUpdateHelper(app).checkFirmwareUpdate(MODEL, "V1.0.0"));
        assertFalse(FirmwareUpdateHelper.firmwareFileExists(app, MODEL, "V2.0"));
    }

    @Test
    public void firmwareScreenDownloadsThenHandsTheFileOver() throws Exception {
        checkFirmware("V1.0.0");
        // Clears the download the check round queued, so that runDownloads later counts only the
        // one the screen starts.
        shadowOf(app).clearStartedServices(); // not yet downloaded
        ActivityController<FirmwareActivity> controller = Robolectric.buildActivity(FirmwareActivity.class).setup();
        FirmwareActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Idling lets the list bind its rows before row 0 is read.
        shadowOf(getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("V2.0", ((TextView) row.findViewById(R.id.tv_firmware_version)).getText().toString());

        Phone.leave(); // no network: nothing to download with
        row.performClick();
        // Clicking without a network shows the no-network toast and starts no service.
        assertEquals(app.getString(R.string.no_network_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());

        Phone.joinCameraWifi("");
        row.performClick();
        // Back on a network, the same click queues exactly one download.
        assertEquals(1, runDownloads());
        assertTrue(posted(19, MODEL));
        assertTrue(FirmwareUpdateHelper.firmwareFileExists(app, MODEL, "V2.0"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // stored: handed over
        // The failure message is the event list. A stored file makes the screen post MessageEvent
        // tag 21 and finish.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e instanceof MessageEvent && ((MessageEvent) e).tag == 21));
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void upgradeOfferAfterReconnectPutsTheFirmwareOnTheCamera() throws Exception {
        checkFirmware("V1.0.0");
        runDownloads();
        // Joining the camera's Wi-Fi at SCamera.LY_IP before MainActivity starts.
        Phone.joinCameraWifi(SCamera.LY_IP);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        EventBusUtils.post(new MessageEvent(21, null)); // from the firmware screen
        // A tag 21 post leads MainActivity to show a CameraUpgradeDialog for this model.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof CameraUpgradeDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(MODEL, ((TextView) dialog.findViewById(R.id.tv_camera_name)).getText().toString());
        shadowOf(getMainLooper()).idle(); // laid out
        ArrayList<View> titles = new ArrayList<>();
        // The title text must appear exactly once in the dialog and be visible.
        dialog.getWindow().getDecorView().findViewsWithText(titles, app.getString(R.string.camera_upgrade_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(titles.size() == 1 && titles.get(0).isShown());
        for (int id : new int[]{R.id.btn_ok, R.id.btn_cancel}) { // each word whole, on one line
            TextView button = dialog.findViewById(id);
            // The button text must lay out as a single line no wider than the area between the
            // button's paddings.
            assertTrue(button.getLineCount() == 1 && button.getLayout().getLineWidth(0)
                    <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
        assertEquals(app.getString(R.string.camera_upgrade_new, "V2.0"),
                ((TextView) dialog.findViewById(R.id.tv_new_version)).getText().toString());
        // Cancel closes the dialog, and the next tag 21 post must open a new one.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        EventBusUtils.post(new MessageEvent(21, null));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != dialog));
        // OK sends the firmware, and the sent toast confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(await(() -> app.getString(R.string.camera_upgrade_sent).equals(ShadowToast.getTextOfLatestToast())));

        // the camera now runs V2.0: no offer, the live screen opens
        Dialog offered = ShadowDialog.getLatestDialog();
        EventBusUtils.post(new MessageEvent(21, null));
        List<String> started = new ArrayList<>(); // the permission request, then the live screen
        // Each poll records the next started activity's class name, or an empty string when none
        // was started. add always returns true for an ArrayList, so the check succeeds once
        // CamControlActivity has appeared.
        assertTrue(await(() -> {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            return started.add(next == null ? "" : next.getComponent().getClassName())
                    && started.contains(CamControlActivity.class.getName());
        }));
        // No new upgrade dialog was shown after the third post.
        assertTrue(offered == ShadowDialog.getLatestDialog());
        // The helper now records V2.0 as the camera's version.
        assertEquals("V2.0", new FirmwareUpdateHelper(app).getCameraVersion(MODEL));
        // Torn down in lifecycle order.
        controller.pause().stop().destroy();
    }
}
