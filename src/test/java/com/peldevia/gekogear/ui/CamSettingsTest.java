package com.peldevia.gekogear.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.ui.activity.CamSettingsActivity;
import com.peldevia.gekogear.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The LY camera's settings screen (CamSettingsActivity) against the LY stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CamSettingsTest extends LyScreenTest {
    private ActivityController<CamSettingsActivity> controller;
    private CamSettingsActivity activity;

    private void open() throws Exception {
        connect();
        controller = Robolectric.buildActivity(CamSettingsActivity.class).setup();
        activity = controller.get();
        assertTrue(await(() -> "1 MIN".equals(desc("Loop recording")))); // the camera's value, not the file's
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private View row(String title) {
        RecyclerView list = activity.findViewById(R.id.rl_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.jf_setting_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private String desc(String title) {
        return ((TextView) row(title).findViewById(R.id.jf_setting_desc)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog (the app's own or the support library's). */
    private static void press(int which) {
        Dialog d = dialog();
        click(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which));
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rowsShowTheCameraValuesAndChangesAreSent() throws Exception {
        open();
        assertEquals("1080P 1920*1080", desc("Resolution"));
        assertEquals("English", desc("Language"));
        Switch audio = row("Record audio").findViewById(R.id.jf_setting_switch);
        assertTrue(audio.isChecked());

        click(row("Loop recording"));
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        awaitToast(text(R.string.setup_successfully));
        assertEquals("2", camera.settings().get("2003"));
        assertTrue(await(() -> "3 MIN".equals(desc("Loop recording"))));

        click(row("Record audio"));
        assertTrue(await(() -> "0".equals(camera.settings().get("2007"))));
        assertTrue(await(() -> !((Switch) row("Record audio").findViewById(R.id.jf_setting_switch)).isChecked()));
    }

    @Test
    public void formatAndFactoryResetAfterTheirWarnings() throws Exception {
        open();
        assertTrue(new File(card, "CARDV/MOVIE").list().length > 0);
        click(row("Format SD card"));
        assertEquals(text(R.string.formate_waring), message());
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast(text(R.string.format_successfully));
        assertEquals(0, new File(card, "CARDV/MOVIE").list().length);

        click(row("Restore factory settings"));
        assertEquals(text(R.string.restart_waring), message());
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast(text(R.string.reset_successfully));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraWifiAndPlateWithTheirChecks() throws Exception {
        open();
        click(row("Wi-Fi name and password"));
        ((EditText) dialog().findViewById(R.id.d1)).setText("RoadCam");
        ((EditText) dialog().findViewById(R.id.d2)).setText("short");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast(text(R.string.tip_setting_wifi_pass));
        click(row("Wi-Fi name and password"));
        ((EditText) dialog().findViewById(R.id.d1)).setText("RoadCam");
        ((EditText) dialog().findViewById(R.id.d2)).setText("secret123");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast(text(R.string.wifi_modify_success_tip));
        assertEquals("RoadCam", camera.saved(3003));
        assertEquals("secret123", camera.saved(3004));

        click(row("Plate number"));
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast(text(R.string.tip_setting_carnum_empty));
        click(row("Plate number"));
        ((EditText) dialog().findViewById(R.id.d1)).setText("AB-123");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast(text(R.string.setup_successfully));
        assertEquals("AB-123", camera.saved(3034));
    }

    @Test
    public void changeRefusedWhenTheCameraIsGone() throws Exception {
        open();
        cameraGone();
        click(row("Record audio"));
        awaitToast(text(R.string.setup_failed));
        assertFalse(dialog().isShowing()); // the progress dialog
    }

    @Test
    public void wifiLossAsksToLeave() throws Exception {
        open();
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)));
        assertTrue(await(() -> dialog() != null && dialog().isShowing()
                && text(R.string.disconnect_from_the_camera).equals(message())));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy(); // the screen closes with its Wi-Fi listener already stopped
        controller = null;
    }
}
