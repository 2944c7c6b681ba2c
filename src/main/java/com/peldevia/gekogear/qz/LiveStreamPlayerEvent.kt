/*
 * Callbacks that IjkPlayerView raises before playback, once the player is prepared, and when
 * playback ends or fails.
 */
package com.peldevia.gekogear.qz

interface LiveStreamPlayerEvent {
    fun onPlayPrepare()
    fun onFirstFrameRender()
    fun onPlayComplete(error: Boolean)
}
