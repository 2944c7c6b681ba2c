/*
 * SurfaceView that renders a LibVLC MediaPlayer. The player's video output attaches while the
 * surface exists and detaches when it is destroyed, and both native objects are released when the
 * view leaves the window.
 */
package com.peldevia.gekogear.mstart

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class VlcPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr),
    SurfaceHolder.Callback {
    private val libVLC = LibVLC(null)
    private val mediaPlayer = MediaPlayer(libVLC)

    init {
        holder.addCallback(this)
        mediaPlayer.apply {
            // This only names the target view; drawing starts once surfaceCreated attaches the
            // views.
            this.vlcVout.setVideoView(this@VlcPlayer)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer.vlcVout.detachViews()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mediaPlayer.vlcVout.attachViews()
    }

    override fun onDetachedFromWindow() {
        // After this the view must not be attached again, since its player is already released.
        super.onDetachedFromWindow()
        // Release is final: the player, then its LibVLC instance.
        mediaPlayer.release()
        libVLC.release()
    }

}
