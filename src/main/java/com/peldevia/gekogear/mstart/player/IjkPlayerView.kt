/*
 * Plays a media path with an IjkMediaPlayer drawn on the inflated layout's surfaceView, under an
 * overlay of play, pause, seek bar, time text and fullscreen controls. An IjkPlayerController
 * turns the player's position into the text and seek bar values. Its one-second refresh starts
 * only when a tap shows the controls, and the play button, the pause button or the start of a drag
 * stops it. controlsShown and isPlaying together decide which of the play and pause buttons is
 * visible. Event reports preparation, play state changes, control visibility, fullscreen and
 * completion to the host.
 */
package com.peldevia.gekogear.mstart.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import com.peldevia.gekogear.R
import com.peldevia.gekogear.utils.LogEx

import kotlinx.android.synthetic.main.ijk_player.view.*

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val player = IjkMediaPlayer()
    private var controlsShown = false
    /**
     * Assigned in initView, after the surface and player listeners are registered.
     */
    private lateinit var playerController: IjkPlayerController
    /**
     * Holds the last value passed to playOrPause, not a reading from the player;
     * setControlViewDisplay uses it to choose which button to show.
     */
    private var isPlaying = false

    var isFullScreen = false

    init {
        LayoutInflater.from(context).inflate(R.layout.ijk_player, this, true)
        initView()
    }

    private var event: Event? = null

    fun setEventListener(event: Event) {
        this.event = event
    }

    private fun initView() {
        try {
            surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                // The surface is handed to the player here, on every format or size change,
                // because surfaceCreated does nothing; Android calls surfaceChanged at least once
                // after creation.
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    player.setSurface(holder.surface)
                }

                // Only pauses the player, which keeps its source and position; any exception is
                // printed and swallowed.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    try {
                        player.pause()
                    } catch (e: Exception) {
                        println("=========================================")
                        e.printStackTrace()
                    }
                }

                override fun surfaceCreated(holder: SurfaceHolder) {}
            })

            // The player is started directly and marked as playing, but the controller is not
            // told, so the time text starts refreshing only once the controls are shown.
            player.setOnPreparedListener { mp ->
                mp.start()
                playOrPause(true)
                event?.onPrepared()
            }

            player.setOnErrorListener { _, _, _ ->
                false
            }

            playerController = IjkPlayerController(player, object : IjkPlayerController.Event {
                override fun onUpdateTimeText(position: String, duration: String, progress: Int) {
                    positionTextView.text = position
                    durationTextView.text = duration
                    seekBar.progress = progress
                    Log.d("123->", "position=${position}  duration=$duration ")
                }
            })

            // Each tap flips the overlay, and the refresh loop runs only while the overlay is
            // visible.
            playControllerAreaView.setOnClickListener {
                setControlViewDisplay(!controlsShown)
                if (controlsShown) playerController.onShow() else playerController.onHide()
            }

            // controller.play stops the refresh loop and the controls are then hidden, so the time
            // text stays still until the next tap.
            playButton.setOnClickListener {
                playOrPause(true)
                playerController.play()
                setControlViewDisplay(false)
            }
            // The controls stay visible, but controller.pause stops the refresh loop, so the text
            // freezes at the paused position.
            pauseButton.setOnClickListener {
                playOrPause(false)
                playerController.pause()
            }

            // playOrPause(false) runs before setControlViewDisplay(true), so isPlaying is already
            // false and the play button is the one shown; the controller then rewinds the player
            // to 0.
            player.setOnCompletionListener {
                playOrPause(false)
                setControlViewDisplay(true)
                seekBar.progress = 0
                playerController.onCompletion()
                event?.onCompletion()
            }

            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Only user drags seek, so progress written by onUpdateTimeText does not trigger a
                // seek of its own.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser)
                        playerController.onSeek(progress)
                }

                // Pauses while the thumb is held; on release, playback and the refresh loop resume
                // only if the player was playing when the drag began.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    playerController.onSeekStart()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    playerController.onSeekStop()
                }
            })

            fullScreenButton.setOnClickListener {
                if (hideFullButton) return@setOnClickListener
                fullScreen()
            }
        } catch (e: Exception) {
            LogEx.logE(e)
        }
    }

    /**
     * Flips the flag; fullScreen(Boolean) then stores the same value again.
     */
    private fun fullScreen() {
        isFullScreen = !isFullScreen
        fullScreen(isFullScreen)
    }

    private var hideFullButton = false
    fun hideFullScreen() {
        hideFullButton = true
        fullScreenButton.visibility = View.INVISIBLE
    }

    /**
     * -10086 marks the flags as not yet saved; the first fullScreen call stores the decor view's
     * flags so that leaving fullscreen restores them instead of clearing them.
     */
    private var lastSystemUiVisibility = -10086
    fun fullScreen(full: Boolean) {
        // If the context is not an Activity, nothing changes, not even isFullScreen, and no event
        // is sent.
        val act = context as? Activity ?: return
        if (lastSystemUiVisibility == -10086) {
            lastSystemUiVisibility = act.window.decorView.systemUiVisibility
        }
        isFullScreen = full
        if (full) {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_black_24dp)
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_black_24dp)
        }
        // Sensor orientations let the device pick either landscape or either portrait direction.
        act.requestedOrientation = if (full) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        act.window.decorView.systemUiVisibility = if (full) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else lastSystemUiVisibility
        event?.onFullScreen(full)
    }

    fun setDataSource(path: String) {
        // Reset lets a new source be set on a player that already had one; it also clears the
        // options, so conf sets them again. Playback begins in the prepared listener.
        player.reset()
        conf(player)
        player.setDataSource(path)
        player.prepareAsync()
    }

    fun getCurrentPosition(): Long = player.currentPosition


    /**
     * Buttons change only while controls are shown; when they are hidden, setControlViewDisplay
     * picks the right one from isPlaying the next time they appear.
     */
    private fun playOrPause(play: Boolean) {
        isPlaying = play
        if (controlsShown) {
            playButton.visibility = if (!play) View.VISIBLE else View.GONE
            pauseButton.visibility = if (!play) View.GONE else View.VISIBLE
        }
        // Seeking pauses the player without calling this, so onStopPlay and onStartPlay come only
        // from preparation, the buttons and completion.
        if (play) event?.onStartPlay() else event?.onStopPlay();
    }

    /**
     * Only the button that matches isPlaying is changed; the other keeps whatever visibility
     * playOrPause last gave it.
     */
    private fun setControlViewDisplay(display: Boolean) {
        positionTextView.visibility = if (display) View.VISIBLE else View.GONE
        durationTextView.visibility = if (display) View.VISIBLE else View.GONE
        // After hideFullScreen the button stays INVISIBLE whatever the display state.
        if (!hideFullButton) fullScreenButton.visibility = if (display) View.VISIBLE else View.GONE
        seekBar.visibility = if (display) View.VISIBLE else View.GONE
        if (isPlaying) {
            pauseButton.visibility = if (!display) View.GONE else View.VISIBLE
        } else {
            playButton.visibility = if (!display) View.GONE else View.VISIBLE
        }
        controlsShown = display
        event?.onControlView(display)
    }

    /**
     * The controller's release removes the posted refresh runnable; an exception from either call
     * is logged and swallowed.
     */
    fun release() {
        try {
            player.release()
            playerController.release()
        } catch (e: Exception) {
            LogEx.logE(e)
        }
    }

    fun pausePlayer() {
        try {
            player.pause()
        } catch (e: Exception) {
            LogEx.logE(e)
        }
    }

    /**
     * Options are set on the player passed in. setDataSource calls this after reset and before
     * prepareAsync, so they apply to the next playback. The format and player settings here turn
     * off delay, reordering and packet buffering, and turn on packet flushing, frame dropping and
     * external clock sync.
     */
    fun conf(player: IjkMediaPlayer) {
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max_delay", 0L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reorder_queue_size", 0L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer")

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L)

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0L)
        //跳过循环过滤
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync", "ext")

        //设置无限读
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L)
        //*****************************视频硬解**********************************/

        //开启视频的 硬解
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L)
        //开启hevc - 265的硬解
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L)
    }

    interface Event {
        fun onPrepared()
        fun onStartPlay()
        fun onStopPlay()
        fun onControlView(visible: Boolean)
        fun onFullScreen(full: Boolean)
        fun onCompletion()
    }
}
