/*
 * Drives the MStartDv singleton against the camera over loopback. Each operation is checked two
 * ways: by the BaseDv events the Dv posts, which observe() collects, and by reading the camera's
 * state back through Config.cgi or from the card's files. Preview tests cover the keep-alive that
 * repeatedly refreshes the stream, setting tests cover writes and their failures, and the listing
 * tests page through media files by tab type.
 */
package com.peldevia.gekogear.mstart

import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.CameraLensSwitchEvent
import com.peldevia.gekogear.mstart.dv.CaptureAction
import com.peldevia.gekogear.mstart.dv.MStartDv
import com.peldevia.gekogear.mstart.dv.MediaFileParams
import com.peldevia.gekogear.mstart.dv.RefreshLiveViewEvent
import com.peldevia.gekogear.mstart.settings.preferences.ListPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference
import java.io.File
import java.net.URL
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.SampleCard

class MStartDvTest : CameraTest("mstart", "192.72.1.1") {
    /**
     * One instance is shared by every test, so tests that change the lens switch it back in a
     * finally block.
     */
    private val dv = MStartDv.getInstance()

    /**
     * Reads one property straight from the camera, keeping what follows the first '='; a reply of
     * "Camera.Menu.VideoRes=720P30" yields "720P30".
     */
    private fun value(property: String) =
            get("http://127.0.0.1/cgi-bin/Config.cgi?action=get&property=$property").substringAfter("=").trim()

    @Test
    fun previewStartsTheStreamKeepsItAliveAndStopsIt() {
        observe(dv)
        dv.startPreview()
        waitPreview(true)
        assertEquals("rtsp://127.0.0.1/liveRTSP/v3", dv.previewUrl)
        assertEquals("ON", value("Camera.Preview.MJPEG.status.stream"))
        assertEquals("Recording", value("Camera.Preview.MJPEG.status.record"))
        // the keep-alive sends StreamStatus=ON every 2 s and asks the screen to refresh each time
        waitEvent<RefreshLiveViewEvent>(3)

        dv.stopPreview()
        waitPreview(false)
        // Polled, not asserted once, because the camera may report OFF only after the stop event
        // has arrived.
        waitUntil { value("Camera.Preview.MJPEG.status.stream") == "OFF" }
    }

    @Test
    fun aCameraThatStopsAnsweringFailsTheSettingWhileTheKeepAliveGoesOn() {
        observe(dv)
        dv.startPreview()
        waitPreview(true)
        // The camera goes silent while the preview and its keep-alive are still running.
        stopCamera()
        dv.setProperty("TVSystem", "PAL")
        assertFalse(waitEvent<BaseDv.PropertyChangeEvent>().success)
        // Counts the refreshes seen so far plus two, so it passes only if the keep-alive refreshes
        // twice more after the failed setting.
        waitEvent<RefreshLiveViewEvent>(events.count { it is RefreshLiveViewEvent } + 2)
        dv.stopPreview()
    }

    @Test
    fun captureTakesAPhoto() {
        observe(dv)
        dv.capture()
        assertTrue(waitEvent<CaptureAction>().success)
        // Two photos means one new file beside the single photo the card starts with.
        assertEquals(2, files("Photo/F").size)
    }

    @Test
    fun swipeSwitchesToTheRearCameraAndRestartsTheStream() {
        observe(dv)
        dv.setPreviewSource(1)
        waitPreview(true)
        // Changing the source stops the preview and then starts it again, in that order.
        assertEquals(listOf(false, true), events.filterIsInstance<BaseDv.PreviewEvent>().map { it.start })
        assertEquals("rear", value("Camera.Preview.Source.1.Camid"))
        assertEquals("ON", value("Camera.Preview.MJPEG.status.stream"))
        dv.stopPreview() // the swipe restarted the keep-alive
        // The second stop event: the first one came from the source change.
        waitPreview(false, 2)
    }

    @Test
    fun settingsShowTheCameraValuesWithTranslatedTitles() {
        val list = settings(dv.getAllProperty())
        assertEquals(listOf("VideoRes", "SoundRecord", "VideoClipTime", "TVSystem", "SD0", "FactoryReset"), list.map { it.key })
        assertEquals(listOf("Resolution", "Record audio"), list.take(2).map { it.title })
        // The summary shows the label "1080P30fps" for the value, while a write sends the bare
        // value, such as "720P30" below.
        assertEquals("1080P30fps", (list[0] as ListPreference).summary)
        assertTrue((list[1] as SwitchPreference).isChecked)
    }

    @Test
    fun listAndSwitchSettingsAreWrittenAfterRecordingStops() {
        observe(dv)
        dv.setProperty("VideoRes", "720P30")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>().success)
        dv.setProperty("SoundRecord", "OFF")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>(2).success)
        assertEquals("720P30", value("Camera.Menu.VideoRes"))
        assertEquals("OFF", value("Camera.Menu.SoundRecord"))
        // The writes leave recording stopped.
        assertEquals("Standby", value("Camera.Preview.MJPEG.status.record"))
    }

    @Test
    fun formatEmptiesTheCardAndFactoryResetRestoresSettings() {
        observe(dv)
        // Enters the setting mode, stops recording and sets PAL through raw CGI calls, so the
        // factory reset has a value to restore to NTSC.
        for (q in listOf("Setting&value=enter", "Video&value=recordoff", "TVSystem&value=PAL")) {
            get("http://127.0.0.1/cgi-bin/Config.cgi?action=set&property=$q")
        }
        dv.setProperty("SD0", "format")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>().success)
        // Folders may remain; only files must be gone.
        assertTrue(File(card, "Normal").walk().none { it.isFile })
        dv.setProperty("FactoryReset", "FactoryReset")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>(2).success)
        assertEquals("NTSC", value("Camera.Menu.TVSystem"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun list(from: Int, type: Int): List<FileBean> {
        // Counting the earlier responses lets waitEvent(before + 1) pick the reply to this
        // request, not an older page.
        val before = events.count { it is BaseDv.MediaFileResponseEvent }
        dv.getMediaFiles(MediaFileParams(from, type))
        val event = waitEvent<BaseDv.MediaFileResponseEvent>(before + 1)
        // The response echoes the requested type as a string.
        assertEquals(type.toString(), event.param)
        return event.list as List<FileBean>
    }

    @Test
    fun tabsListTenFilesAPageWithThumbnails() {
        observe(dv)
        val start = Calendar.getInstance().apply { set(2024, Calendar.MAY, 21, 9, 0, 0) }
        for (i in 0 until 11) {
            // %02d pads the seconds, so i = 10 gives FILE240521-090010F.MOV, the newest of the
            // eleven.
            SampleCard.video(File(card, "Normal/F/FILE240521-0900%02dF.MOV".format(i)), start, 1, false)
        }
        val page = list(0, 1)
        assertEquals(10, page.size)
        // Pages are newest first, and the time comes from the file name.
        assertEquals("FILE240521-090010F.MOV", page[0].name)
        assertEquals("2024-05-21 09:00:10", page[0].time)
        assertTrue(page.all { it.isVideo && it.fpath.startsWith("http://127.0.0.1/SD/Normal/F/") })
        assertEquals("image/jpeg", URL(page[0].thumbUrl).openConnection().contentType)
        // The 11 new videos plus the card's 2 front Normal videos make 13, so the page from 10
        // holds 3 and the page from 13 is empty.
        assertEquals(3, list(10, 1).size)
        assertEquals(0, list(13, 1).size)
        assertEquals(listOf("FILE240520-083200F.MOV"), list(0, 2).map { it.name })
        val photos = list(0, 3)
        // A photo entry has type 0.
        assertEquals(listOf(0), photos.map { it.type })
    }

    @Test
    fun lensSwitchListsTheRearCameraFiles() {
        observe(dv)
        dv.switchCameraLens()
        waitEvent<CameraLensSwitchEvent>()
        // The finally block restores the lens even if the assertion fails, because the Dv is
        // shared.
        try {
            assertEquals(listOf("FILE240520-083000R.MOV"), list(0, 1).map { it.name })
        } finally {
            dv.switchCameraLens()
        }
    }

    @Test
    fun deleteRemovesTheSelectedFiles() {
        observe(dv)
        val files = list(0, 1)
        // Files are deleted by their fpath URLs.
        dv.delete(files.map { it.fpath }.toTypedArray())
        // Waits for the Complete status specifically, not just for any delete event.
        waitUntil { events.any { it is BaseDv.FileDeleteEvent && it.status == BaseDv.FileDeleteEvent.Status.Complete } }
        assertEquals(listOf<String>(), files("Normal/F"))
    }
}
