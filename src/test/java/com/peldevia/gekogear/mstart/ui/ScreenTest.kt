/*
 * Robolectric base for screen tests of one camera family. Each open call builds an activity
 * through setup and records its controller, and closeScreens pauses, stops and destroys them after
 * every test, in that order. The helpers act as a user would: a click followed by idling the main
 * looper, a synthetic swipe, or a dialog button. They read results back from views, from the
 * player's private media player field, or from the camera's Config.cgi at 127.0.0.1. The waitFor
 * and waitUntil polling helpers let asynchronous camera replies arrive before a test asserts, and
 * album opens MainActivity and waits for the camera page's three tab fragments.
 */
package com.peldevia.gekogear.mstart.ui

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.peldevia.gekogear.R
import com.peldevia.gekogear.mstart.CameraTest
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.MStartDv
import com.peldevia.gekogear.mstart8629.MStart8629Dv
import com.peldevia.gekogear.qz.IjkPlayerView
import com.peldevia.gekogear.qz.QZDv
import com.peldevia.gekogear.ui.activity.MainActivity
import com.peldevia.gekogear.ui.fragment.AlbumFragment
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceView
import java.io.File
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/** The family's screens (preview, settings, the album's camera page) as the app opens them, against its stand-in. */
abstract class ScreenTest(family: String, ip: String, private val type: Int) : CameraTest(family, ip) {
    /**
     * The camera client under test. closeScreens watches its events, and a QZDv skips the wait for
     * a Playback exit.
     */
    abstract val dv: BaseDv
    val app get() = RuntimeEnvironment.getApplication()!!
    /**
     * Controllers of every activity opened during the test, in opening order, so that closeScreens
     * can tear each one down.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /**
     * A folder under the public DCIM directory, recomputed on each read.
     */
    val local get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyGEKOgearCAR/fun")

    /**
     * Passes the family's type as the "type" extra unless the caller supplies its own intent, as
     * album does with an empty one. Robolectric's setup runs create, start, postCreate, resume and
     * visible, so the returned activity is already resumed.
     */
    fun <A : Activity> open(c: Class<A>, intent: Intent = Intent().putExtra("type", type)): A =
            Robolectric.buildActivity(c, intent).setup().also { screens += it }.get()

    fun preview() = open(MstartPreviewActivity::class.java)

    fun settingsScreen() = open(MStartSettingsActivity::class.java)

    /** Leaves every screen; a left album takes the camera out of Playback, as on the phone. */
    @After
    fun closeScreens() {
        // Observing before the screens close lets the count include exit events posted during
        // teardown.
        observe(dv)
        // Counts ModeChangeEvents with enter false from either client class. Comparing against
        // before ignores exits that happened earlier in the test.
        val exits = { events.count { it is MStartDv.ModeChangeEvent && !it.enter || it is MStart8629Dv.ModeChangeEvent && !it.enter } }
        val before = exits()
        for (c in screens) {
            // The state is read once per screen. A resumed screen is paused and then stopped,
            // while a screen that is only created is neither paused nor stopped.
            val state = (c.get() as LifecycleOwner).lifecycle.currentState
            if (state == Lifecycle.State.RESUMED) c.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop()
        }
        // A Playback exit must follow only when MainActivity was opened, which is what album does.
        // QZDv clients are excluded from this wait.
        if (screens.any { it.get() is MainActivity } && dv !is QZDv) waitUntil { exits() > before }
        // Destroys only the screens that are not yet destroyed, so a controller the test closed
        // itself is not destroyed twice.
        screens.filter { !it.get().isDestroyed }.forEach { it.destroy() }
    }

    /**
     * Returns the text after the first = in the reply, trimmed, so a reply line key=value gives
     * value.
     */
    fun cgi(property: String) =
            get("http://127.0.0.1/cgi-bin/Config.cgi?action=get&property=$property").substringAfter("=").trim()

    fun click(v: View) {
        v.performClick()
        // Idling the main looper runs the work the click posted before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun swipe(v: View, dx: Float) {
        // Sends a down event at x 200 and an up event at 200 + dx ten milliseconds later, with no
        // move events in between. For example, dx 300 ends the gesture at x 500, a fast rightward
        // fling.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 50f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200f + dx, 50f, 0))
    }

    /**
     * Throws ClassCastException if the latest dialog is not a support AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun ok() = click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))

    /**
     * Polls until the most recent toast's text equals the given string resource.
     */
    fun toast(id: Int) = waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(id) }

    fun player(a: Activity): IjkPlayerView = a.findViewById(R.id.playerView)

    /** What the player opened (the stand-in player keeps its source). */
    fun source(p: IjkPlayerView) = (IjkPlayerView::class.java.getDeclaredField("ijkMediaPlayer")
            .apply { isAccessible = true }.get(p) as IjkMediaPlayer).mediaInfo

    /**
     * Calls onLost on every network callback the app registered with ConnectivityManager, passing
     * network id 1.
     */
    fun loseNetwork() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { it.onLost(ShadowNetwork.newInstance(1)) }

    /** The settings row with this title, scrolled to. */
    fun row(a: Activity, title: String): PreferenceView = waitFor {
        // Each pass checks only the rows the RecyclerView has laid out. When the title is absent,
        // the pass scrolls half the list's height and returns null so that waitFor tries again.
        // Every child is cast to PreferenceView.
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) as PreferenceView }.firstOrNull { it.preference?.title == title }
                ?: null.also { list.scrollBy(0, list.height / 2) }
    }

    /**
     * The visible summary text of a settings row.
     */
    fun summary(row: View) = row.findViewById<TextView>(R.id.summaryView).text.toString()

    /**
     * Set by album so that tests can reach the MainActivity it opened.
     */
    lateinit var main: MainActivity

    /** The phone on the camera's Wi-Fi opens the album tab: the camera page's three tab pages. */
    fun album(): List<Fragment> {
        // The empty intent means MainActivity gets no type extra.
        main = open(MainActivity::class.java, Intent())
        // Page 1 of the main pager is the album tab.
        main.findViewById<ViewPager>(R.id.vp_container).currentItem = 1
        val album = main.supportFragmentManager.fragments.first { it is AlbumFragment }
        // Polls until the nested "camera" fragment holds exactly three child pages, then sorts
        // them by their param1 argument so that index 0 is the page with the lowest param1.
        return waitFor {
            album.childFragmentManager.findFragmentByTag("camera")?.childFragmentManager?.fragments?.takeIf { it.size == 3 }
        }.sortedBy { it.arguments!!.getInt("param1") }
    }

    /**
     * The tab controls live in the view of the page's parent fragment, not in the page itself.
     */
    fun tab(page: Fragment, id: Int) = click(page.parentFragment!!.view!!.findViewById(id))

    /** The page's file cells in list order, once there are n. */
    fun items(page: Fragment, n: Int): List<View> = waitFor {
        // Cells tagged with an Int are file rows, and sorting by that tag gives list order.
        // waitFor keeps polling until exactly n such cells are laid out.
        val list = page.view!!.findViewById<RecyclerView>(R.id.rv_list)
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.tag is Int }.sortedBy { it.tag as Int }
                .takeIf { it.size == n }
    }

    /**
     * The time label of each of the n cells, in list order.
     */
    fun times(page: Fragment, n: Int) = items(page, n).map { it.findViewById<TextView>(R.id.tv_time).text.toString() }

    /**
     * A cell counts as marked when its mark view is VISIBLE; INVISIBLE and GONE both count as
     * unmarked.
     */
    fun marked(cell: View) = cell.findViewById<View>(R.id.tv_d_mark).visibility == View.VISIBLE
}
