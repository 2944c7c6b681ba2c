package com.peldevia.gekogear.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.ui.activity.CamSettingsActivity;
import com.peldevia.gekogear.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The LY camera's settings screen (CamSettingsActivity) against the LY stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CamSettingsTest extends LyScreenTest {
    private void open() throws Exception {
        connect();
        start(CamSettingsActivity.class);
        assertTrue(await(() -> "1 MIN".equals(desc("Loop recording")))); // the camera's value, not the file's
    }

    private View row(String title) {
        RecyclerView list = (RecyclerView) view(R.id.rl_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.jf_setting_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private String desc(String title) {
        return ((TextView) row(title).findViewById(R.id.jf_setting_desc)).getText().toString();
    }

    private boolean switchedOn(String title) {
        return ((Switch) row(title).findViewById(R.id.jf_setting_switch)).isChecked();
    }

    /** Fills the latest dialog's fields (d1, d2) and presses OK (the app's dialogs or the support library's). */
    private static void confirm(String... fields) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The first value goes into d1 and the second into d2; with no values the fields keep
        // their text and only OK is pressed.
        for (int i = 0; i < fields.length; i++) ((EditText) d.findViewById(i == 0 ? R.id.d1 : R.id.d2)).setText(fields[i]);
        int ok = DialogInterface.BUTTON_POSITIVE;
        // The app's dialogs are framework AlertDialogs and others come from the support library,
        // so the cast follows the dialog's class.
        click(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(ok)
                : ((android.support.v7.app.AlertDialog) d).getButton(ok));
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rowsShowTheCameraValuesAndChangesAreSent() throws Exception {
        open();
        assertEquals("1080P 1920*1080", desc("Resolution"));
        assertEquals("English", desc("Language"));
        assertTrue(switchedOn("Record audio"));
        assertTrue(row("Record audio").findViewById(R.id.jf_setting_switch).isShown());
        for (String titleOnly : new String[]{"Wi-Fi name and password", "Format SD card", "Restore factory settings"}) {
            assertFalse(titleOnly, row(titleOnly).findViewById(R.id.jf_setting_switch).isShown());
        }

        click(row("Loop recording"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        awaitToast(R.string.setup_successfully);
        assertEquals("2", camera.settings().get("2003"));
        assertTrue(await(() -> "3 MIN".equals(desc("Loop recording"))));

        click(row("Record audio"));
        // Tapping the row flips the switch: the camera must store "0" for 2007 and the switch must
        // turn off.
        assertTrue(await(() -> "0".equals(camera.settings().get("2007")) && !switchedOn("Record audio")));
    }

    @Test
    public void formatAndFactoryResetAfterTheirWarnings() throws Exception {
        open();
        // The card starts with movies, and after confirming the format warning the folder must be
        // empty.
        assertTrue(new File(card, "CARDV/MOVIE").list().length > 0);
        click(row("Format SD card"));
        assertEquals(text(R.string.formate_waring), message());
        confirm();
        awaitToast(R.string.format_successfully);
        assertEquals(0, new File(card, "CARDV/MOVIE").list().length);

        click(row("Restore factory settings"));
        assertEquals(text(R.string.restart_waring), message());
        confirm();
        awaitToast(R.string.reset_successfully);
        // A confirmed factory reset shows its toast, starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraWifiAndPlateWithTheirChecks() throws Exception {
        open();
        click(row("Wi-Fi name and password"));
        // The password "short" is refused with the Wi-Fi password tip; only the second attempt is
        // checked as saved under 3003 and 3004.
        confirm("RoadCam", "short");
        awaitToast(R.string.tip_setting_wifi_pass);
        click(row("Wi-Fi name and password"));
        confirm("RoadCam", "secret123");
        awaitToast(R.string.wifi_modify_success_tip);
        assertEquals("RoadCam", camera.saved(3003));
        assertEquals("secret123", camera.saved(3004));

        click(row("Plate number"));
        // Confirming with no text leaves the plate empty, which must give the empty-plate tip;
        // "AB-123" is then saved under 3034.
        confirm();
        awaitToast(R.string.tip_setting_carnum_empty);
        click(row("Plate number"));
        confirm("AB-123");
        awaitToast(R.string.setup_successfully);
        assertEquals("AB-123", camera.saved(3034));
    }

    @Test
    public void changeRefusedWhenTheCameraIsGone() throws Exception {
        open();
        cameraGone();
        click(row("Record audio"));
        awaitToast(R.string.setup_failed);
        // After the failure, the latest dialog, the progress one, must be dismissed rather than
        // left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
    }

    @Test
    public void aModelWithoutParametersOpensWithAnEmptyList() throws Exception {
        connect();
        String model = Constant.CAMERA_MODEL;
        // The model is static and shared, so it is restored in finally even when the test fails.
        Constant.CAMERA_MODEL = "NO-SUCH-MODEL"; // no parameter file for it
        try {
            start(CamSettingsActivity.class);
            Integer[] code = new Integer[1]; // asked after the screen's own request for the values
            DriveRecorder.getInstance().getPreferences((c, values) -> code[0] = c);
            assertTrue(await(() -> code[0] != null));
            Thread.sleep(300); // and the screen's reply too
            shadowOf(getMainLooper()).idle();
        } finally {
            Constant.CAMERA_MODEL = model;
        }
        // With no parameter file for the model, the list stays empty even after the camera's
        // values arrive.
        assertEquals(0, ((RecyclerView) view(R.id.rl_list)).getChildCount());
    }

    @Test
    public void wifiLossAsksToLeave() throws Exception {
        open();
        loseWifi();
        // Losing Wi-Fi must open a dialog with the disconnect message; confirming it must finish
        // the activity.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && text(R.string.disconnect_from_the_camera).equals(message())));
        confirm();
        assertTrue(activity.isFinishing()); // and closes (its Wi-Fi listener already stopped)
    }
}
