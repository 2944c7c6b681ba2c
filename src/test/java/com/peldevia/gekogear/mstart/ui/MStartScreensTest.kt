/*
 * Drives the MStart preview, settings and album screens under Robolectric against the camera. Each
 * test acts through views, dialogs and toasts, then checks the result on the screen, in the
 * activity it starts, through the camera's CGI values, or in files on the card and the local
 * download folder. The card holds two front Normal videos, one Event video and one photo, and the
 * album lists them newest first.
 */
package com.peldevia.gekogear.mstart.ui

import android.content.pm.ActivityInfo
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import cn.renvofen.ui.FullScreenIjkPlayerActivity
import com.peldevia.gekogear.R
import com.peldevia.gekogear.model.MessageEvent
import com.peldevia.gekogear.mstart.WifiObserver
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.MStartDv
import com.peldevia.gekogear.mstart.dv.RefreshLiveViewEvent
import com.peldevia.gekogear.ui.activity.MStartPlayVideoGoogleActivity
import com.peldevia.gekogear.ui.activity.PhotoViewActivity
import com.peldevia.gekogear.utils.EventBusUtils
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import standin.SampleCard

class MStartScreensTest : ScreenTest("mstart", "192.72.1.1", 1) {
    override val dv = MStartDv.getInstance()
    /**
     * Times of the two front Normal videos; the album lists second before first.
     */
    private val first = "2024-05-20 08:30:00"
    private val second = "2024-05-20 08:31:00"

    @Test
    fun previewPlaysTheStreamTheKeepAliveHoldsOpen() {
        observe(dv)
        val screen = preview()
        waitUntil { player(screen).isPlaying }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingView).visibility)
        // The player is given the keep-alive's RTSP address.
        assertEquals("rtsp://127.0.0.1/liveRTSP/v3 (0 ms)", source(player(screen)))
        assertEquals("Recording", cgi("Camera.Preview.MJPEG.status.record"))
        waitEvent<RefreshLiveViewEvent>(3)
        assertEquals("ON", cgi("Camera.Preview.MJPEG.status.stream"))
    }

    @Test
    fun captureTakesAPhotoAndSaysSo() {
        click(preview().findViewById(R.id.actionCaptureButton))
        toast(R.string.capture_success)
        assertEquals(2, files("Photo/F").size)
    }

    @Test
    fun swipingLeftShowsTheRearCameraAndTheKeepAliveReplaysTheStream() {
        observe(dv)
        val screen = preview()
        waitPreview(true)
        // A leftward swipe on the source view switches to the rear camera, which shows up as one
        // stop and a second start.
        swipe(screen.findViewById(R.id.previewSourceChangeView), -300f)
        waitPreview(false)
        waitPreview(true, 2)
        waitUntil { player(screen).isPlaying }
        assertEquals("rear", cgi("Camera.Preview.Source.1.Camid"))
    }

    @Test
    fun fullScreenHidesTheBarsUntilBack() {
        val screen = preview()
        click(screen.findViewById(R.id.fullScreenButton))
        // Full screen turns the screen landscape and hides the title; Back undoes both instead of
        // closing the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.requestedOrientation)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.titleView).visibility)
        screen.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.requestedOrientation)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.titleView).visibility)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun settingsButtonOpensThisCamerasSettings() {
        val screen = preview()
        click(screen.findViewById(R.id.settingButton))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MStartSettingsActivity::class.java.name, next.component!!.className)
        // The extra defaults to 0, so reading 1 proves the screen set it.
        assertEquals(1, next.getIntExtra("type", 0))
    }

    @Test
    fun losingTheNetworkClosesPreviewAndSettings() {
        val screens = listOf(preview(), settingsScreen())
        loseNetwork()
        toast(R.string.disconnect_from_the_camera)
        // One loss finishes both screens and shows a single toast.
        assertTrue(screens.all { it.isFinishing })
    }

    @Test
    fun aWifiObserverMadeOnAStartedScreenStillReportsTheLoss() {
        val losses = mutableListOf<Boolean>()
        // The observer is created after the screen has started; the loss must still arrive,
        // exactly once and as visible.
        WifiObserver(settingsScreen(), object : WifiObserver.Event {
            override fun onLost(visible: Boolean) { losses += visible }
        })
        loseNetwork()
        waitUntil { losses == listOf(true) }
    }

    @Test
    fun settingsShowTheCameraValues() {
        val screen = settingsScreen()
        assertEquals("1080P30fps", summary(row(screen, "Resolution")))
        assertTrue(row(screen, "Record audio").findViewById<Switch>(R.id.switchView).isChecked)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingView).visibility)
    }

    @Test
    fun aPickedResolutionIsWritten() {
        val screen = settingsScreen()
        click(row(screen, "Resolution"))
        // Item 0 is 720P30, which the summary then shows as its label, 720P30fps.
        dialog().listView.performItemClick(null, 0, 0)
        toast(R.string.setup_successfully)
        assertEquals("720P30", cgi("Camera.Menu.VideoRes"))
        assertEquals("720P30fps", summary(row(screen, "Resolution")))
    }

    @Test
    fun aSwitchTheCameraDoesNotTakeIsRestored() {
        val screen = settingsScreen()
        val audio = row(screen, "Record audio")
        // The camera stops before the click, so the toggle cannot be written.
        stopCamera()
        click(audio)
        toast(R.string.setup_failed)
        // Polled because the switch flips back to checked only after the failure comes in.
        waitUntil { row(screen, "Record audio").findViewById<Switch>(R.id.switchView).isChecked }
    }

    @Test
    fun formatAsksThenEmptiesTheCard() {
        val screen = settingsScreen()
        click(row(screen, "Format SD card"))
        ok()
        toast(R.string.setup_successfully)
        // Format removes every file on the card, the photo and event videos included.
        assertTrue(card.walk().none { it.isFile })
    }

    @Test
    fun albumListsEachTabOnceTheCameraIsInPlayback() {
        val pages = album()
        assertEquals(listOf(second, first), times(pages[0], 2))
        assertEquals("Playback", cgi("Camera.Preview.MJPEG.status.mode"))
        tab(pages[0], R.string.emergency)
        assertEquals(listOf("2024-05-20 08:32:00"), times(pages[1], 1))
        tab(pages[0], R.string.photo)
        assertEquals(listOf("2024-05-20 08:33:00"), times(pages[2], 1))
        // Gives any second load of the first tab 500 ms of real time to show up before the list is
        // checked again.
        val end = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(listOf(second, first), times(pages[0], 2)) // loaded once
    }

    @Test
    fun pullingReloadsTheListAndScrollingDownLoadsTheNextTen() {
        observe(dv)
        val pages = album()
        // Both loads finish before new files are added, so the refresh below is the only one
        // pending.
        waitUntil { events.count { it is BaseDv.MediaFileResponseEvent } == 2 } // the list, and its empty next page
        val start = Calendar.getInstance().apply { set(2024, Calendar.MAY, 21, 9, 0, 0) }
        for (i in 0 until 11) SampleCard.video(File(card, "Normal/F/FILE240521-0900%02dF.MOV".format(i)), start, 1, false)
        val refresh = pages[0].view as SwipeRefreshLayout
        // The pull gesture is not simulated; the private listener is read by reflection and called
        // directly.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(refresh).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        val list = refresh.findViewById<RecyclerView>(R.id.rv_list)
        // The first page needs at least eleven rows, one more than its ten files.
        waitUntil { list.adapter!!.itemCount >= 10 + 1 }
        // Scrolling to the last row asks for the next page; 13 files then give 15 rows.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { list.adapter!!.itemCount == 13 + 2 }
    }

    @Test
    fun lensButtonListsTheRearCamera() {
        val pages = album()
        times(pages[0], 2)
        val lens = main.findViewById<View>(R.id.cameraSwitchButton)
        assertEquals(View.VISIBLE, lens.visibility)
        click(lens)
        try {
            // The rear lens has only the 08:30 video.
            assertEquals(listOf(first), times(pages[0], 1))
        } finally {
            // Switches back even if the check fails, so later tests see the front lens.
            click(lens)
        }
    }

    @Test
    fun selectedFilesAreDeletedButEventFilesAreNot() {
        val pages = album()
        val cells = items(pages[0], 2)
        // Selection mode shows the operation bar.
        click(main.findViewById(R.id.iv_select))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.media_operate).visibility)
        // Row 1 is the older 08:30 video, so only 08:31 remains on the card.
        click(cells[1])
        click(main.findViewById(R.id.iv_delete))
        ok()
        assertEquals(listOf(second), times(pages[0], 1))
        assertEquals(listOf("FILE240520-083100F.MOV"), files("Normal/F"))

        tab(pages[0], R.string.emergency)
        click(items(pages[1], 1)[0])
        click(main.findViewById(R.id.iv_delete))
        // Event videos are refused with a toast and stay on the card.
        toast(R.string.urgent_file_can_not_be_deleted)
        assertTrue(File(card, "Event/F/FILE240520-083200F.MOV").isFile)
    }

    @Test
    fun downloadFetchesTheVideoAndItsGpsFile() {
        // Makes StatFs queries on the local folder report 1 shl 20 = 1,048,576 blocks rather than
        // nothing.
        ShadowStatFs.registerStats(local, 1 shl 20, 1 shl 20, 1 shl 20)
        val pages = album()
        click(main.findViewById(R.id.iv_select))
        click(items(pages[0], 2)[1])
        click(main.findViewById(R.id.iv_download))
        waitUntil { marked(items(pages[0], 2)[1]) }
        // The .MOV is saved locally as .mp4 of the same length, and its NMEA track is saved under
        // gps in the cache.
        assertEquals(File(card, "Normal/F/FILE240520-083000F.MOV").length(), File(local, "FILE240520-083000F.mp4").length())
        assertTrue(File(app.cacheDir, "gps/FILE240520-083000F.NMEA").readText().startsWith("\$GPRMC"))
        // Finishing the download leaves selection mode.
        assertEquals(View.GONE, main.findViewById<View>(R.id.media_operate).visibility)
    }

    /** Both Normal videos as downloaded before: 08:30 with a GPS track, 08:31 without. */
    private fun downloaded() = listOf("FILE240520-083000F", "FILE240520-083100F")
            .map { File(card, "Normal/F/$it.MOV").copyTo(File(local, "$it.mp4")) }

    @Test
    fun downloadedVideosOpenOnTheMapWhenTrackedAndAPhotoFromTheCamera() {
        val (tracked, plain) = downloaded()
        val pages = album()
        val cells = items(pages[0], 2)
        // Row 0 is the untracked 08:31 copy, so it opens in the plain full-screen player; row 1
        // has a track and opens on the map.
        click(cells[0])
        val player = shadowOf(main).nextStartedActivity
        assertEquals(FullScreenIjkPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(plain.path, player.getStringExtra("path"))
        click(cells[1])
        val map = shadowOf(main).nextStartedActivity
        assertEquals(MStartPlayVideoGoogleActivity::class.java.name, map.component!!.className)
        assertEquals(tracked.path, map.getStringExtra("path"))

        tab(pages[0], R.string.emergency)
        click(items(pages[1], 1)[0])
        // An Event video that is not stored locally only shows a toast.
        toast(R.string.please_downLoad)
        tab(pages[0], R.string.photo)
        click(items(pages[2], 1)[0])
        val photo = shadowOf(main).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, photo.component!!.className)
        // The photo opens from its camera URL, not from a local copy.
        assertEquals("http://127.0.0.1/SD/Photo/F/FILE240520-083300F.JPG", photo.getStringExtra(PhotoViewActivity.EXTRA_PATH))
    }

    @Test
    fun aLocalCopyRemovedClearsOnlyItsMark() {
        val removed = downloaded()[1]
        val pages = album()
        assertTrue(items(pages[0], 2).all { marked(it) })
        removed.delete()
        // The removed copy is 08:31, which is row 0; only that row's mark should clear, and row 1
        // keeps its mark.
        EventBusUtils.post(MessageEvent(8, removed.path))
        waitUntil { !marked(items(pages[0], 2)[0]) }
        assertTrue(marked(items(pages[0], 2)[1]))
    }
}
