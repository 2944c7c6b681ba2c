/*
 * Base for Robolectric camera tests. Before each test it starts a camera family's server on a
 * fresh card folder, joins the phone to its Wi-Fi and resumes its own lifecycle, so that LiveData
 * and event observers bound to it become active. After each test it destroys that lifecycle, stops
 * the camera and leaves the network. The wait helpers step the main looper until a condition
 * holds, and they read the shared events list that observe() fills.
 */
package com.peldevia.gekogear.mstart

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.os.Looper
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Phone
import standin.StandIn

/** A camera family's stand-in on loopback, the phone on its Wi-Fi, and a screen-like owner for the Dv's events. */
@RunWith(RobolectricTestRunner::class)
abstract class CameraTest(private val family: String, private val cameraIp: String) : LifecycleOwner {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Set in joinCamera before startCamera runs, because startCamera reads it; touching it earlier
     * throws.
     */
    lateinit var card: File
    val events = mutableListOf<BaseDv.Event>()
    private val lifecycle = LifecycleRegistry(this)
    /**
     * Cleared after use, so a test that calls stopCamera itself does not have the runnable run a
     * second time in leaveCamera.
     */
    private var stop: Runnable? = null

    override fun getLifecycle(): Lifecycle = lifecycle

    /** Starts the camera; the QZ tests start theirs themselves to reach its events. */
    open fun startCamera(): Runnable = StandIn.start(family, card)

    @Before
    fun joinCamera() {
        card = File(folder.root, "card")
        stop = startCamera()
        Phone.joinCameraWifi(cameraIp)
        // RESUMED makes this owner active; without it, the observer in settings() would never
        // receive a value.
        lifecycle.markState(Lifecycle.State.RESUMED)
    }

    @After
    fun leaveCamera() {
        // Destroying first removes every observer bound to this owner, before the camera and
        // network go away.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        stopCamera()
        Phone.leave()
    }

    fun stopCamera() {
        stop?.run()
        stop = null
    }

    fun observe(dv: BaseDv) = dv.addEventObserver(this) { events += it }

    /** Runs the main looper (clock included) until get() gives a value. */
    fun <T> waitFor(get: () -> T?): T {
        // The deadline is wall-clock time, while each round also moves the looper's clock on by 50
        // ms, so delayed main-thread work such as keep-alive timers still fires.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out; events: ${events.map { it.javaClass.simpleName }}" }
            // Gives background threads real time between polls.
            Thread.sleep(5)
        }
    }

    fun waitUntil(condition: () -> Boolean) = waitFor { if (condition()) true else null }

    /**
     * Returns the count-th event of type E, not the latest; count = 3 waits for three
     * RefreshLiveViewEvents and returns the third.
     */
    inline fun <reified E : BaseDv.Event> waitEvent(count: Int = 1): E =
            waitFor { events.filterIsInstance<E>().let { if (it.size >= count) it[count - 1] else null } }

    fun waitPreview(start: Boolean, count: Int = 1) =
            waitUntil { events.count { it is BaseDv.PreviewEvent && it.start == start } >= count }

    /** What a screen gets from getAllProperty(). */
    fun settings(data: LiveData<ResultX<List<Preference>>>): List<Preference> {
        var result: ResultX<List<Preference>>? = null
        data.observe(this, Observer { result = it })
        // A non-Success result fails here with a ClassCastException.
        return (waitFor { result } as ResultX.Success).data
    }

    fun get(url: String) = URL(url).readText()

    /**
     * Fails if the folder does not exist; names come back sorted, so order on disk does not
     * matter.
     */
    fun files(folder: String) = File(card, folder).listFiles()!!.map { it.name }.sorted()
}
