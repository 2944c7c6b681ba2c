/*
 * Opens the app's screens for the 8629 family with type extra 3 and checks the results on views,
 * in toasts and through Config.cgi. The tests cover the preview swipe, the settings rows, the Time
 * Sync and Wi-Fi password dialogs, and the album list.
 */
package com.peldevia.gekogear.mstart8629.ui

import android.widget.EditText
import com.peldevia.gekogear.R
import com.peldevia.gekogear.mstart.ui.ScreenTest
import com.peldevia.gekogear.mstart8629.MStart8629Dv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MStart8629ScreensTest : ScreenTest("m8629", "192.168.1.1", 3) {
    override val dv = MStart8629Dv.getInstance()

    @Test
    fun swipingRightPlaysTheOtherChannel() {
        observe(dv)
        val screen = preview()
        waitUntil { player(screen).isPlaying }
        // A swipe of +300 pixels switches the preview source, after which the player reports the
        // av5 URL.
        swipe(screen.findViewById(R.id.previewSourceChangeView), 300f)
        waitPreview(true, 2)
        waitUntil { player(screen).isPlaying }
        assertEquals("rtsp://127.0.0.1/liveRTSP/av5 (0 ms)", source(player(screen)))
    }

    @Test
    fun settingsFollowTheCameraMenu() {
        val screen = settingsScreen()
        assertEquals("24 Hour", summary(row(screen, "Time Format")))
        assertEquals("V1.0.3-standin", summary(row(screen, "Firmware Version")))
    }

    @Test
    fun timeSyncSendsThePhoneClock() {
        click(row(settingsScreen(), "Time Sync"))
        // Confirms the dialog that the Time Sync row opens.
        ok()
        toast(R.string.setup_successfully)
    }

    @Test
    fun wifiPasswordNeedsSixteenCharacters() {
        val screen = settingsScreen()
        fun enter(password: String) {
            click(row(screen, "Change Wi-Fi Password"))
            dialog().findViewById<EditText>(R.id.passwordValueView)!!.setText(password)
            click(dialog().findViewById(R.id.okButton)!!)
        }
        // Nine characters are rejected with the minimum-length toast for 16. Seventeen characters
        // are accepted, and the password is then read back from the camera.
        enter("road-trip")
        assertEquals(app.getString(R.string.preference_wifi_password_min_length_tip, 16), ShadowToast.getTextOfLatestToast())
        enter("road-trip-2024-ab")
        toast(R.string.setup_successfully)
        assertEquals("road-trip-2024-ab", cgi("Net.WIFI_AP.CryptoKey"))
    }

    @Test
    fun albumListsTheFilesOnceTheCameraIsInPlayback() {
        val pages = album()
        assertEquals(listOf("2024-05-20 08:31:00", "2024-05-20 08:30:00"), times(pages[0], 2))
        // Opening the album leaves the camera's mode at Playback.
        assertEquals("Playback", cgi("Camera.Preview.MJPEG.status.mode"))
    }
}
