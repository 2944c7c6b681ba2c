/*
 * Sends a repeating StreamStatus=ON heartbeat every two seconds while running, and a single OFF
 * when stopped.
 */
package com.peldevia.gekogear.mstart

import android.os.Handler

class PreviewKeepLive(private val network: NetWorkObject, private val host: String) {

    /**
     * host is joined with no separator, so it must already end where a query parameter can follow.
     */
    private val url = "${host}property=StreamStatus&value="

    @Volatile
    private var running = false

    private val runnable: Runnable = Runnable {
        request()
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, where the reposted
     * heartbeats run.
     */
    private val handler = Handler()

    private fun request() {
        if (running)
            network.request("${url}ON") {
                // Clearing first leaves only one pending heartbeat.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(runnable, 2 * 1000)
            }
        else
            network.request("${url}OFF") {}
        //正在检测心跳状态
        if (::callBackListener.isInitialized) callBackListener()
    }

    fun start() {

        if (running) return

        running = true

        request()

    }

    fun stop() {

        running = false

        handler.removeCallbacksAndMessages(null)

        request()

    }

    lateinit var callBackListener: () -> Unit

    fun setOnCallBackListener(callBack: () -> Unit) {
        callBackListener = callBack
    }
}
