/*
 * Drives the MStart8629Dv singleton against the camera at 127.0.0.1. Each request is checked
 * through the events the client posts or by reading properties back from Config.cgi. The tests
 * cover preview and keep-alive, switching the stream channel, the settings list built from
 * getAllProperty, property writes, and listing, thumbnails and deletion of files. Tests that wait
 * for events observe the client first, before acting.
 */
package com.peldevia.gekogear.mstart8629

import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.CameraTest
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.CaptureAction
import com.peldevia.gekogear.mstart.dv.MediaFileParams
import com.peldevia.gekogear.mstart.dv.RefreshLiveViewEvent
import com.peldevia.gekogear.mstart.settings.preferences.ListPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MStart8629DvTest : CameraTest("m8629", "192.168.1.1") {
    private val dv = MStart8629Dv.getInstance()

    /**
     * Returns the text after the first = in the property reply, trimmed.
     */
    private fun value(property: String) =
            get("http://127.0.0.1/cgi-bin/Config.cgi?action=get&property=$property").substringAfter("=").trim()

    @Test
    fun keepAliveAndCaptureRaiseTheEventsThePreviewScreenHandles() {
        observe(dv)
        dv.startPreview()
        waitPreview(true)
        // The preview started by startPreview plays the av4 stream.
        assertEquals("rtsp://127.0.0.1/liveRTSP/av4", dv.previewUrl)
        waitEvent<RefreshLiveViewEvent>(2)
        dv.capture()
        assertTrue(waitEvent<CaptureAction>().success)
        dv.stopPreview()
        // Stopping is checked on the camera side, where the MJPEG stream status turns OFF.
        waitUntil { value("Camera.Preview.MJPEG.status.stream") == "OFF" }
    }

    @Test
    fun swipeSwitchesTheStreamChannel() {
        observe(dv)
        dv.setPreviewSource(0)
        waitPreview(true)
        // Source 0 selects av5. Source 1 then switches the channel to av4.
        assertEquals("rtsp://127.0.0.1/liveRTSP/av5", dv.previewUrl)
        dv.setPreviewSource(1)
        waitPreview(true, 2)
        assertEquals("av4", dv.channel)
        dv.stopPreview() // the swipe restarted the keep-alive
        waitPreview(false, 2)
    }

    @Test
    fun settingsFollowTheCameraMenu() {
        val list = settings(dv.getAllProperty())
        // The keys appear in the camera's menu order. The empty key at index 11 is the row whose
        // summary is the firmware version.
        assertEquals(listOf("TimeType", "SpeedUint", "VideoRes", "GSensor", "TimeStampLogoTXT", "SoundRecord",
                "LoopingVideo", "TimeZone", "RearCamFlip", "GpsSync", "MotionSensitivity", "", "TimeSettings", "SD0",
                "FactoryReset", "Net.WIFI_AP.CryptoKey"), list.map { it.key })
        assertEquals("1080P 30fps", (list[2] as ListPreference).summary)
        assertEquals("GMT+08:00", list[7].summary)
        // Index 8 is the RearCamFlip switch, which is off.
        assertFalse((list[8] as SwitchPreference).isChecked)
        assertEquals("V1.0.3-standin", list[11].summary)
        assertTrue(list.last() is WifiPreference)
    }

    @Test
    fun clockSyncSendsThePhoneTimeAndWifiPasswordIsChanged() {
        observe(dv)
        dv.setProperty("TimeSettings", "")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>().success)
        // A password containing & and = checks that the value reaches the camera whole, rather
        // than being split as query syntax.
        dv.setProperty("Net.WIFI_AP.CryptoKey", "road&trip=2024")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>(2).success)
        assertEquals("road&trip=2024", value("Net.WIFI_AP.CryptoKey"))
    }

    @Test
    fun listedFilesHaveThumbnailsAndAreDeletedByTheirAddress() {
        observe(dv)
        dv.getMediaFiles(MediaFileParams(0, 1))
        @Suppress("UNCHECKED_CAST")
        val list = waitEvent<BaseDv.MediaFileResponseEvent>().list as List<FileBean>
        // Listed newest first.
        assertEquals(listOf("FILE240520-083100F.MOV", "FILE240520-083000F.MOV"), list.map { it.name })
        assertEquals("http://127.0.0.1/thumb/SD/Normal/F/FILE240520-083100F.MOV", list[0].thumbUrl)
        // Opens the thumbnail URL itself to confirm that it serves a JPEG.
        assertEquals("image/jpeg", URL(list[0].thumbUrl).openConnection().contentType)
        // The file is deleted by its fpath. Afterwards Normal/F holds only the other file.
        dv.delete(list[0].fpath)
        assertEquals(null, waitEvent<BaseDv.FileDeleteEvent>(2).error)
        assertEquals(listOf("FILE240520-083000F.MOV"), files("Normal/F"))
    }
}
