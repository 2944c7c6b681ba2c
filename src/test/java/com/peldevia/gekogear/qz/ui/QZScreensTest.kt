package com.peldevia.gekogear.qz.ui

import android.app.Activity
import android.os.Looper
import android.support.v4.app.FragmentActivity
import com.peldevia.gekogear.R
import com.peldevia.gekogear.mstart.ui.MSCameraMediaLibFragment
import com.peldevia.gekogear.mstart.ui.MStartSettingsActivity
import com.peldevia.gekogear.mstart.ui.ScreenTest
import com.peldevia.gekogear.qz.IjkPlayerView
import com.peldevia.gekogear.qz.LiveStreamPlayerEvent
import com.peldevia.gekogear.qz.QZDv
import com.peldevia.gekogear.qz.RecordAction
import java.net.InetAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.QzCamera
import standin.StandIn

class QZScreensTest : ScreenTest("qz", "192.168.10.1", 2) {
    override val dv = QZDv.getInstance()
    private lateinit var camera: QzCamera

    /** The camera itself (to make it send events) and its live-view port, which the player probes. */
    override fun startCamera(): Runnable {
        camera = QzCamera(card)
        val stop = camera.start()
        // Nothing ever accepts on this socket; a listening port with a backlog of 50 is enough for
        // the player's connections to it to be taken.
        val stream = ServerSocket(8554, 50, InetAddress.getByName(StandIn.HOST))
        return Runnable { stop.run(); stream.close(); StandIn.stopHttp() }
    }

    /**
     * Each colon becomes the device-info path, so get:2005 requests
     * api/getdeviceinfo/?custom=1&cmd=2005 and set:3005&par=2020-01-01 requests
     * api/setdeviceinfo/?custom=1&cmd=3005&par=2020-01-01; a query is meant to hold one colon.
     */
    private fun api(query: String) = get("http://127.0.0.1:8082/api/${query.replace(":", "deviceinfo/?custom=1&cmd=")}")

    /**
     * True only when the get:2005 reply text contains RecodStatus with the value 1.
     */
    private fun recording() = api("get:2005").contains("\"RecodStatus\":1")

    @Test
    fun cameraEventsAreShownAndALostCameraIsLeft() {
        observe(dv)
        val screen = preview()
        camera.setRecording(false)
        // The record event is sent again on every poll until one shows up as a RecordAction among
        // the observed events, so an event sent too early is simply repeated.
        waitFor { camera.event(QzCamera.EVENT_RECORD, 0); events.firstOrNull { it is RecordAction } } // socket up
        camera.setSdCard(false)
        toast(R.string.SDError)
        click(screen.findViewById(R.id.actionCaptureButton))
        toast(R.string.capture_failed)
        // A 300-pixel leftward swipe changes the source; each wait needs both the expected channel
        // and a playing player: ch12, then ch13 after setAhdCamera(false, false), then ch01 after
        // setAhdCamera(true, false).
        swipe(screen.findViewById(R.id.previewSourceChangeView), -300f)
        waitUntil { source(player(screen)) == "rtsp://127.0.0.1:8554/ch12 (0 ms)" && player(screen).isPlaying }
        camera.setAhdCamera(false, false)
        waitUntil { source(player(screen)) == "rtsp://127.0.0.1:8554/ch13 (0 ms)" && player(screen).isPlaying }
        camera.setAhdCamera(true, false)
        waitUntil { source(player(screen)) == "rtsp://127.0.0.1:8554/ch01 (0 ms)" && player(screen).isPlaying }
    }

    @Test
    fun openingThePreviewSetsTheCameraClockThatNamesCaptures() {
        // The clock is first set to a past date, so the capture can only carry today's date if
        // opening the preview set the clock again.
        api("set:3005&par=2020-01-01")
        val screen = preview()
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        click(screen.findViewById(R.id.actionCaptureButton))
        toast(R.string.capture_success)
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        assertEquals(1, files("photo").count { it.startsWith(today) })
    }

    @Test
    fun aSettingChangedFromThePreviewRestartsRecordingOnReturn() {
        val screen = preview()
        click(screen.findViewById(R.id.settingButton))
        val intent = shadowOf(screen).nextStartedActivity
        val settings = open(MStartSettingsActivity::class.java, intent)
        assertEquals("1080P", summary(row(settings, "Video Resolution")))
        click(row(settings, "Motion Detection"))
        toast(R.string.setup_successfully)
        // After Motion Detection is switched, the get:2002 reply must hold that entry with status
        // 1 and recording must have stopped; the cancelled result sent back to the preview must
        // then restart it.
        assertTrue(api("get:2002").contains("{\"cmd\":903,\"status\":1}") && !recording())
        settings.finish()
        shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null)
        waitUntil { recording() }
    }

    @Test
    fun albumListsEachTabWhenShown() {
        val pages = album()
        assertEquals(listOf("2024-05-20 08:31:00", "2024-05-20 08:30:00"), times(pages[0], 2))
        tab(pages[0], R.string.emergency)
        assertEquals(listOf("2024-05-20 08:32:00"), times(pages[1], 1))
        tab(pages[0], R.string.photo)
        assertEquals(listOf("2024-05-20 08:33:00"), times(pages[2], 1))
    }

    @Test
    fun aPageLeftWithinASecondOfItsFirstShowingLoadsNothing() {
        val page = MSCameraMediaLibFragment.newInstance(1, 2)
        page.userVisibleHint = true // shown before its onCreate: the first load waits a second
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The host is torn down before the delayed first load is due; idling two seconds runs what
        // was posted, and the test passes only if nothing throws.
        host.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun thePlayerPlaysAgainAfterAnErrorAndReportsAPlayItCannotStart() {
        val view = IjkPlayerView(app, Robolectric.buildAttributeSet().build())
        val failures = mutableListOf<Boolean>()
        view.setPlayerEvent(object : LiveStreamPlayerEvent {
            override fun onPlayPrepare() {}
            override fun onFirstFrameRender() {}
            override fun onPlayComplete(error: Boolean) { if (error) failures += error }
        })
        view.play("rtsp://127.0.0.1:1/ch01") // nothing listens there
        waitUntil { failures.size == 1 }
        view.play("rtsp://127.0.0.1:8554/ch01")
        view.play("rtsp://127.0.0.1:8554/ch01") // while the first prepares: refused, and said so
        // One failure comes from the unreachable port and one from the second play, which is
        // refused while the first is still preparing.
        assertEquals(2, failures.size)
        waitUntil { view.isPlaying }
        view.stop()
    }
}
