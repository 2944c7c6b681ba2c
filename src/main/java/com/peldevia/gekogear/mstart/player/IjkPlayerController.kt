/*
 * Turns an IjkMediaPlayer's position and duration into formatted time text and a 0–100 progress
 * value, and hands them to the Event callback. onShow starts a main-thread runnable that refreshes
 * these once a second. play, pause, onSeekStart and release all remove that runnable, so it stops;
 * it restarts only through onShow, or through onSeekStop when the player was playing as the seek
 * began. onSeekStart records that play state, and onSeekStop reads it to decide whether to resume.
 */
package com.peldevia.gekogear.mstart.player

import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.Formatter
import java.util.Locale

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerController(private val ijkPlayer: IjkMediaPlayer, private val event: Event) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    private val updateRunnable = object : Runnable {
        override fun run() {
            updateDuration()
            mainHandler.postDelayed(this, 1000)
        }
    }

    /**
     * -1 means read the player's own position; onSeek and onCompletion pass the position they just
     * sought to. Progress is a rounded percent, so 30000 of 120000 ms gives 25; with both values 0
     * the float division gives NaN, which Math.round turns into 0.
     */
    fun updateDuration(position: Long = -1) {
        val currentPosition = if (position == -1L) ijkPlayer.currentPosition else position
        val duration = ijkPlayer.duration
        Log.d("123->", "ijkPlayer.duration=${duration} ")
        Log.d("123->", "ijkPlayer.currentPosition=${currentPosition} ")
        event.onUpdateTimeText(stringForTime(currentPosition), stringForTime(duration),
                Math.round(currentPosition * 1f / duration * 100).toInt())
    }

    fun play() {
        onHide()
        ijkPlayer.start()
    }

    fun pause() {
        onHide()
        ijkPlayer.pause()
    }

    fun onShow() {
        mainHandler.removeCallbacks(updateRunnable)
        mainHandler.post(updateRunnable)
    }

    fun onHide() {
        mainHandler.removeCallbacks(updateRunnable)
    }

    /**
     * Leaves the player paused at the start, with the refresh loop stopped and the text showing
     * position 00:00.
     */
    fun onCompletion() {
        pause()
        ijkPlayer.seekTo(0)
        updateDuration(0)
    }

    fun onSeek(progress: Int) {
        // Progress is a percent of the duration: 50 with a 200000 ms duration seeks to 100000 ms.
        val pos = (progress / 100.0f * ijkPlayer.duration).toLong()
        ijkPlayer.seekTo(pos)
        updateDuration(pos)
        println("===============seekState:$seekState")
    }

    private var seekState: Boolean = false
    private var lastSeekPlayState: Boolean = false
    fun onSeekStart() {
        seekState = true
        lastSeekPlayState = ijkPlayer.isPlaying
        pause()
    }

    fun onSeekStop() {
        seekState = false
        if (lastSeekPlayState) {
            play()
            onShow()
        }
    }


    /**
     * formatBuilder is shared and cleared on every call. Hours appear only when non-zero, so
     * 3725000 ms gives "1:02:05" and 65000 ms gives "01:05".
     */
    private fun stringForTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    fun release() {
        onHide()
    }

    interface Event {
        fun onUpdateTimeText(position: String, duration: String, progress: Int)
    }
}
