/*
 * Shows a network stream on a SurfaceView through one IjkMediaPlayer that lives as long as the
 * view. The init block sets the player's low-delay options and gives it the surface once that
 * surface is created. setPlayerEvent must run before play, because play and the player listeners
 * both call the lateinit event. The isStop flag is set by stop, by completion and by error, and it
 * tells the next play to reset the player and reapply the surface and options before setting a new
 * data source. The player is released when the view leaves the window.
 */
package com.peldevia.gekogear.qz

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerView(context: Context, attrs: AttributeSet) :
    SurfaceView(context, attrs) {
    private val ijkMediaPlayer = IjkMediaPlayer()
    /**
     * Set only by setPlayerEvent; calling play before that throws, because play reads this field
     * at once.
     */
    private lateinit var event: LiveStreamPlayerEvent

    fun setPlayerEvent(event: LiveStreamPlayerEvent) {
        this.event = event
        ijkMediaPlayer.setOnCompletionListener {
            println("==========ijkMediaPlayer Completion")
            // An ended player takes no new source either: the next play resets it.
            isStop = true
            // false marks a normal end; the error listener and a failed play pass true instead.
            this.event.onPlayComplete(false)
        }
        ijkMediaPlayer.setOnErrorListener { mp, what, extra ->
            println("==========ijkMediaPlayer Error")
            isStop = true
            this.event.onPlayComplete(true)
            false
        }
        ijkMediaPlayer.setOnPreparedListener {
            println("==========ijkMediaPlayer Prepared")
            this.event.onFirstFrameRender()
        }
        ijkMediaPlayer.setOnInfoListener { mp, what, extra ->
            println("==========ijkMediaPlayer setOnInfoListener what=${what} extra=${extra}")
            // Returns true to mark the info as handled; the view only logs it.
            return@setOnInfoListener true
        }
        ijkMediaPlayer.setOnNativeInvokeListener { what, args ->
            println("==========ijkMediaPlayer setOnNativeInvokeListener what=${what}  args=${args}")
            return@setOnNativeInvokeListener true
        }
    }

    /**
     * Starts false, so the first play uses the player as configured in init, with no reset.
     */
    private var isStop = false
    private var mute = false
    /**
     * mute and tcpMode are read only inside lowDelayConf, so any change applies only at the next
     * configuration; no code in this class assigns them.
     */
    private var tcpMode = false

    /**
     * Applies the player, format and codec options; init calls it once, and play calls it again
     * after each reset.
     */
    private fun lowDelayConf() {
        ijkMediaPlayer.apply {
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
            setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "overlay-format",
                IjkMediaPlayer.SDL_FCC_RV32.toLong()
            );
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 30)
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer")
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzedmaxduration", 100L)
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", "5000000")
            setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1)

            if (mute)
                setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1)

            if (tcpMode) {
                // tcp
                setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
            }

        }
    }


    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The player draws on this surface; play passes it again after a reset.
                ijkMediaPlayer.setSurface(holder.surface)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                println("==========ijkMediaPlayer surfaceChanged width=$width  height=${height} ")
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }

        })
        // Runs while the view is constructed, so the options are in place before any call to play.
        lowDelayConf()
    }

    fun play(url: String) {
        // A play call during playback is ignored, so a new URL only takes effect after stop,
        // completion or error.
        if (ijkMediaPlayer.isPlaying) return
        println("==play $url")
        event.onPlayPrepare()
        try {
            // A stopped, ended or failed player cannot take a new data source, so reset it, then
            // restore the surface and options first.
            if (isStop) {
                ijkMediaPlayer.apply {
                    reset()
                    setSurface(holder.surface)
                    lowDelayConf()
                }
            }
            ijkMediaPlayer.setDataSource(url)
            ijkMediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            event.onPlayComplete(true)
        }
        // Cleared whether or not the try block succeeded.
        isStop = false
    }

    fun stop() {
        // Setting the flag first makes the next play reset the player before it takes a new
        // source.
        isStop = true
        // Stop playback
        ijkMediaPlayer.stop()
    }

    val isPlaying: Boolean
        get() {
            // Each read logs the media info and video size, then reports the player's own state.
            println("==========ijkMediaPlayer mediaInfo=${ijkMediaPlayer.mediaInfo}")
            println("==========ijkMediaPlayer videoWidth=${ijkMediaPlayer.videoWidth} videoHeight=${ijkMediaPlayer.videoHeight} ")
            return ijkMediaPlayer.isPlaying
        }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The view owns the player and frees it here; the field is never recreated.
        ijkMediaPlayer.release()
    }
}
