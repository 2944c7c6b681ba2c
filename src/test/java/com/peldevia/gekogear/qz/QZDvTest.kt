package com.peldevia.gekogear.qz

import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.CameraTest
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.CaptureAction
import com.peldevia.gekogear.mstart.dv.MediaFileParams
import com.peldevia.gekogear.mstart.settings.preferences.ListPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.QzCamera
import standin.StandIn

class QZDvTest : CameraTest("qz", "192.168.10.1") {
    private val dv = QZDv.getInstance()
    /**
     * Set by startCamera. Tests use it to push events and to change the camera's state.
     */
    private lateinit var camera: QzCamera

    override fun startCamera(): Runnable {
        camera = QzCamera(card)
        val stop = camera.start()
        // Stopping runs the camera's own stop first, then StandIn.stopHttp.
        return Runnable { stop.run(); StandIn.stopHttp() }
    }

    private fun api(query: String): JSONObject {
        val set = query.startsWith("set")
        // The part before the colon becomes the path prefix and the rest goes into the query. For
        // example, "get:cmd=2002" becomes /api/getdeviceinfo/?custom=1&cmd=2002. Queries that
        // start with set are sent as POST.
        val connection = URL("http://127.0.0.1:8082/api/${query.substringBefore(":")}deviceinfo/?custom=1&${query.substringAfter(":")}")
                .openConnection() as HttpURLConnection
        if (set) connection.requestMethod = "POST"
        // Reads the whole reply body as one JSON object.
        return JSONObject(connection.inputStream.reader().readText())
    }

    private fun status(cmd: Int): Int {
        val info = api("get:cmd=2002").getJSONArray("info")
        // cmd 2002 answers with an info array of cmd and status entries. The status of the first
        // entry with the given cmd is returned, and first throws if no entry matches.
        return (0 until info.length()).map { info.getJSONObject(it) }.first { it.getInt("cmd") == cmd }.getInt("status")
    }

    /**
     * Pushes a record event every half second until the app's event socket has it (it connects in the
     * background); spaced out so that no push is still on its way to merge with the test's next event.
     */
    private fun connected(count: Int): RecordAction {
        var pushed = 0L
        return waitFor {
            // A new EVENT_RECORD push goes out only when more than 500 ms have passed since the
            // last one. The first pass always pushes, because pushed starts at 0.
            if (System.currentTimeMillis() - pushed > 500) {
                camera.event(QzCamera.EVENT_RECORD, 1)
                pushed = System.currentTimeMillis()
            }
            // Returns the latest RecordAction once at least count have arrived, and null otherwise
            // so that waitFor polls again.
            events.filterIsInstance<RecordAction>().let { if (it.size >= count) it.last() else null }
        }
    }

    /** The success of the first CameraAction / AhdCameraAction (classes internal to the app's module). */
    private fun cameraEvent(name: String) = waitFor { events.firstOrNull { it.javaClass.simpleName == name } }
            .let { it.javaClass.getMethod("getSuccess").invoke(it) as Boolean }

    @Test
    fun cameraEventsReachTheScreenAlsoAfterAReconnect() {
        observe(dv)
        dv.startPreview()
        waitPreview(true)
        // The main preview plays ch01.
        assertEquals("rtsp://127.0.0.1:8554/ch01", dv.previewUrl)
        assertTrue(connected(1).success)
        // one message at a time: the app takes each read as one message
        camera.setRecording(false)
        // Each state change is awaited before the next one is made, so each message reaches the
        // app on its own.
        waitUntil { events.filterIsInstance<RecordAction>().last().success == false }
        camera.setSdCard(false)
        assertFalse(waitEvent<SDCardAction>().success)
        camera.setAhdCamera(false, false)
        assertFalse(cameraEvent("CameraAction"))

        // the screen closes (heartbeat stopped); the next message ends that session
        dv.stopHeartMsg()
        // The RecordAction count before the reconnect. connected(before + 1) then needs one more
        // RecordAction than that.
        val before = events.count { it is RecordAction }
        camera.setSdCard(true)
        waitEvent<SDCardAction>(2)
        Thread.sleep(300)
        dv.startPreview()
        connected(before + 1)
        camera.setAhdCamera(true, false)
        // After the reconnect, the AHD camera change arrives as an AhdCameraAction.
        assertFalse(cameraEvent("AhdCameraAction"))
        dv.stopHeartMsg()
    }

    @Test
    fun clockSyncSetsTheCameraClockThatNamesCaptures() {
        observe(dv)
        // Sets the camera's date to a past day, so that only a clock sync can make the capture's
        // name carry today's date.
        api("set:cmd=3005&par=2020-01-01")
        dv.synchronizeTime()
        val end = System.currentTimeMillis() + 1000
        // Waits one second so that the sync reaches the camera before the capture.
        waitUntil { System.currentTimeMillis() > end }
        dv.capture()
        assertTrue(waitEvent<CaptureAction>().success)
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // Exactly one photo's name begins with today's yyyyMMdd.
        assertEquals(1, files("photo").count { it.startsWith(today) })
    }

    @Test
    fun swipeSwitchesToTheConnectedCameraChannel() {
        observe(dv)
        dv.setPreviewSource(0)
        waitPreview(true)
        // Source 0 plays ch13. Source 1 switches the channel to ch01.
        assertEquals("rtsp://127.0.0.1:8554/ch13", dv.previewUrl)
        dv.setPreviewSource(1)
        waitPreview(true, 2)
        assertEquals("ch01", dv.channel)
    }

    @Test
    fun settingsComeFromTheCameraMenu() {
        val list = settings(dv.getAllProperty())
        // The keys are the menu's cmd numbers, in menu order.
        assertEquals(listOf("900", "901", "903", "910", "911", "917", "3010"), list.map { it.key })
        assertEquals("Video Resolution", list[0].title)
        assertEquals("1080P", (list[0] as ListPreference).summary)
        assertFalse((list[2] as SwitchPreference).isChecked)
        assertTrue((list[3] as SwitchPreference).isChecked)
    }

    @Test
    fun listAndSwitchSettingsAreWrittenAfterRecordingStops() {
        observe(dv)
        dv.setProperty("901", "2")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>().success)
        dv.setProperty("903", "ON")
        assertTrue(waitEvent<BaseDv.PropertyChangeEvent>(2).success)
        // The list write reads back as status 2, and ON reads back as status 1.
        assertEquals(2, status(901))
        assertEquals(1, status(903))
        // RecodStatus 0 from cmd 2005 shows that recording is stopped after the writes.
        assertEquals(0, api("get:cmd=2005").getInt("RecodStatus"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun list(type: Int): List<FileBean> {
        dv.getMediaFiles(MediaFileParams(0, type))
        // Waits for the response whose param equals the type as text, so responses for other tabs
        // are skipped.
        return waitFor { events.filterIsInstance<BaseDv.MediaFileResponseEvent>().lastOrNull { it.param == "$type" } }
                .list as List<FileBean>
    }

    @Test
    fun tabsListTheirFilesAsVideosOrPhotosWithThumbnails() {
        observe(dv)
        val normal = list(1)
        // Tab 1 lists two files, newest first.
        assertEquals(listOf("20240520_083100_F.mp4", "20240520_083000_F.mp4"), normal.map { it.name })
        assertEquals("2024-05-20 08:31:00", normal[0].time)
        assertEquals("http://127.0.0.1:8082/camera/20240520_083100_F_ths.jpg", normal[0].thumbUrl)
        assertEquals("image/jpeg", URL(normal[0].thumbUrl).openConnection().contentType)
        // Tabs 2 and 3 each hold a single file: tab 2 a video and tab 3 a photo.
        assertTrue(list(2).single().isVideo)
        assertFalse(list(3).single().isVideo)
    }

    @Test
    fun deleteRemovesTheSelectedFiles() {
        observe(dv)
        // Deletes the only file of tab 2 by its fpath.
        dv.delete(arrayOf(list(2).single().fpath))
        waitUntil { events.any { it is BaseDv.FileDeleteEvent && it.status == BaseDv.FileDeleteEvent.Status.Complete } }
        // After a Complete delete status, the event folder is empty.
        assertEquals(listOf<String>(), files("event"))
    }
}
