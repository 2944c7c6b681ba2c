/*
 * Adds lifecycle observers that run a callback for chosen events and unregister themselves on
 * ON_DESTROY.
 */
package com.peldevia.gekogear.mstart

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle.Event
import android.arch.lifecycle.LifecycleOwner

fun LifecycleOwner.observe(observeEvent: Event?, block: (Event) -> Unit) {
    lifecycle.addObserver(object : GenericLifecycleObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Event) {
            // Removal comes before the callback, yet ON_DESTROY is still delivered to block; a
            // null observeEvent receives every event.
            if (event == Event.ON_DESTROY) source.lifecycle.removeObserver(this)
            if (event == observeEvent || observeEvent == null) block(event)
        }
    })
}

fun LifecycleOwner.observeDestroy(block: () -> Unit) {
    val observeEvent = Event.ON_DESTROY
    lifecycle.addObserver(object : GenericLifecycleObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Event) {
            if (event == Event.ON_DESTROY) source.lifecycle.removeObserver(this)
            // block runs only for ON_DESTROY, after which the observer is gone.
            if (event == observeEvent || observeEvent == null) block()
        }
    })
}
