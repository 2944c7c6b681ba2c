/*
 * Process-wide registry that forwards each page id to every added listener in order; a listener
 * added twice is called twice.
 */
package com.peldevia.gekogear.mstart

object SBEvent {
    interface PageEvent {
        fun onPageEvent(id: Int)
    }

    private val eventList = mutableListOf<PageEvent>()
    fun page(id: Int) {
        eventList.forEach {
            it.onPageEvent(id)
        }
    }

    fun add(event: PageEvent) {
        eventList.add(event)
    }
}
