/*
 * Defines the abstract API that a concrete recorder implements (preview, properties, modes, media
 * listing, deletion, capture) and an event bus shared by all of them. Listeners join through
 * addEventObserver and leave automatically when their LifecycleOwner reaches ON_DESTROY.
 * notifyEvent passes each Event to every listener in the order they were added. The latest
 * mode-change event is kept and replayed to each new listener at once, so a late screen still
 * learns the current mode. Subclasses run their async work in a shared LiveCoroutineScope, whose
 * errorEvent is bound to onError, and release() drops both the scope and the cached event.
 */
package com.peldevia.gekogear.mstart.dv

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import com.peldevia.gekogear.mstart.LiveCoroutineScope
import com.peldevia.gekogear.mstart.ResultX
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import com.peldevia.gekogear.mstart8629.MStart8629Dv

abstract class BaseDv {

    abstract fun getMediaFiles(param: Any)

    interface MediaFileParser<T> {
        fun onParse(source: String): List<T>
    }


    abstract class MediaFileObject<T>(private val parser: MediaFileParser<T>) {

        abstract fun getMediaFiles(param: String): List<T>

        abstract fun delete(file: String)
        abstract fun delete(files: Array<String>)
    }

    abstract val previewUrl: String

    abstract fun startPreview()

    abstract fun stopPreview()

    abstract fun setPreviewSource(index: Int)

    abstract fun getAllProperty(): LiveData<ResultX<List<Preference>>>

    abstract fun setProperty(name: String, value: String)
    abstract fun synchronizeTime()

    abstract fun capture()

    /**
     * The wrapper object, not the lambda, is what sits in actionEvents, so it can only leave the
     * list through the owner's ON_DESTROY.
     */
    fun addEventObserver(lifecycleOwner: LifecycleOwner, callback: (event: Event) -> Unit) {
        addEventObserver(lifecycleOwner, object : BaseDv.DvEvent {
            override fun onDvEvent(event: Event) {
                callback.invoke(event)
            }
        })
    }

    fun addEventObserver(lifecycleOwner: LifecycleOwner, event: DvEvent) {
        actionEvents.add(event)
        // The replay happens synchronously inside this call, before the lifecycle observer is
        // attached.
        lastModeChangeEvent?.apply { event.onDvEvent(this) }
        lifecycleOwner.lifecycle.addObserver(object : GenericLifecycleObserver {
            val observeEvent: Lifecycle.Event? = Lifecycle.Event.ON_DESTROY

            override fun onStateChanged(
                    source: LifecycleOwner,
                    lifecycleEvent: Lifecycle.Event
            ) {
                //自动移除观察者
                if (lifecycleEvent == Lifecycle.Event.ON_DESTROY)
                    source.lifecycle.removeObserver(this)

                if (observeEvent == null || lifecycleEvent == observeEvent) {
                    // remove drops the first equal entry, so a listener added twice needs both of
                    // its owners to be destroyed before it stops receiving events.
                    actionEvents.remove(event)
                    println("==============actionEvents.remove")
                }
            }
        })
    }

    /**
     * actionEvents is iterated directly, so a listener must not add or remove observers from
     * inside onDvEvent.
     */
    fun notifyEvent(event: Event) {
        // Only these two types are cached. Any other event is delivered but not kept for replay.
        if (event is MStartDv.ModeChangeEvent || event is MStart8629Dv.ModeChangeEvent) {
            lastModeChangeEvent = event
        }
        actionEvents.forEach { it.onDvEvent(event) }
    }

    interface DvEvent {
        fun onDvEvent(event: Event)
    }

    abstract fun setMode(mode: Int)

    abstract fun delete(file: String)
    abstract fun delete(files: Array<String>)

    open class Event
    class PreviewEvent(val start: Boolean) : Event()
    class PropertyChangeEvent(val name: String, val value: String, val success: Boolean) : Event()
    class MediaFileResponseEvent(val param: String, val list: List<Any>) : Event()
    /**
     * A delete reports Start and then Complete, and error is null unless the device's reply showed
     * a failure.
     */
    class FileDeleteEvent(val file: String, val status: Int, val error: Throwable?) : Event() {
        object Status {
            const val Start = 1
            const val Complete = 2
        }
    }

    protected val scope = LiveCoroutineScope().apply {
        errorEvent = ::onError
    }
    // The subclasses call getScope(); its JVM name keeps it apart from the getter of scope.
    @JvmName("scopeOf") protected fun getScope() = scope
    private var lastModeChangeEvent: Event? = null

    open fun release() {
        lastModeChangeEvent = null
        scope.release()
    }

    /**
     * By default, errors reported by the scope are ignored. Subclasses override this to react.
     */
    protected open fun onError(error: Throwable) {

    }

    /**
     * Every registered listener, in the order of registration. It is filled by addEventObserver
     * and read by notifyEvent.
     */
    internal val actionEvents: MutableList<DvEvent> = ArrayList()

    open val channel: String get() = ""

    open fun stopHeartMsg() {}
}
