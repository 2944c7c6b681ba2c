/*
 * Ties a network-loss callback to the lifecycle of the Context it is given, which must implement
 * LifecycleOwner or the constructor throws. The init block adds a lifecycle observer. ON_CREATE
 * registers the network callback, ON_START and ON_STOP set and clear visible, and ON_DESTROY
 * unregisters the callback, clears pending main-thread work and removes the observer. Each lost
 * network posts one runnable to the main looper, and that runnable passes the current visible flag
 * to Event.onLost.
 */
package com.peldevia.gekogear.mstart

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

class WifiObserver(private val context: Context, private val event: Event) {
    interface Event {
        fun onLost(visible: Boolean)
    }

    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Read when lostRunnable runs, not when the loss is reported, so it reflects the lifecycle
     * state at delivery time.
     */
    internal var visible = false

    private val lostRunnable: Runnable = Runnable {
        event.onLost(visible)
    }

    internal fun observe() {
        val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        conn.registerNetworkCallback(builder.build(), networkCallback)
    }

    internal fun unObserve() {
        val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        conn.unregisterNetworkCallback(networkCallback)
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            super.onLost(network)
            // Dropping any queued run first merges losses reported before the main thread gets to
            // them, so two quick losses give one onLost call.
            mainHandler.removeCallbacks(lostRunnable)
            mainHandler.post(lostRunnable)
        }
    }

    /**
     * Last, so that the properties above are set when a late observer gets the owner's past
     * events (create, start) replayed at once.
     */
    init {
        val lifecycleOwner = context as? LifecycleOwner
                ?: throw IllegalArgumentException("需要带有LifecycleOwner接口的context对象！")
        lifecycleOwner.lifecycle.addObserver(object : GenericLifecycleObserver {
            val observeEvent: Lifecycle.Event? = null

            override fun onStateChanged(
                    source: LifecycleOwner,
                    event: Lifecycle.Event
            ) {
                //自动移除观察者
                if (event == Lifecycle.Event.ON_DESTROY)
                    // The observer is removed, but this call still runs on to the ON_DESTROY
                    // branch below.
                    source.lifecycle.removeObserver(this)

                if (observeEvent == null || event == observeEvent) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            observe()
                        }

                        Lifecycle.Event.ON_START -> {
                            visible = true
                        }

                        Lifecycle.Event.ON_STOP -> {
                            visible = false
                        }

                        Lifecycle.Event.ON_DESTROY -> {
                            unObserve()
                            // The null token clears every callback and message on this handler, so
                            // a lostRunnable queued before destroy never reaches event afterwards.
                            mainHandler.removeCallbacksAndMessages(null)
                        }

                        else -> {
                        }
                    }
                }
            }
        })
    }
}
