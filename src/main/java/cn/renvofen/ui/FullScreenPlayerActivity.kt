/*
 * Plays a video full screen in a UniversalVideoView paired with a UniversalMediaController, with
 * the path passed through the intent's "path" extra. open puts the path in the intent; onCreate
 * reads it and hands it to initVideo. initVideo sets the source, attaches the controller,
 * registers this activity as the view's callback, starts playback, switches to full screen, sets a
 * fixed title and wires the back button. Every callback method is empty, so playback events cause
 * nothing here.
 */
package cn.renvofen.ui

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import cn.renvofen.acumen.R

import com.peldevia.gekogear.mediaplayer.UniversalMediaController
import com.peldevia.gekogear.mediaplayer.UniversalVideoView

class FullScreenPlayerActivity : AppCompatActivity(), UniversalVideoView.VideoViewCallback {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_player)
        // If the extra is missing, the layout is shown but no video is set up or started.
        val path = intent?.getStringExtra("path") ?: return
        path.let {
            findViewById<View>(R.id.video_layout)
            initVideo(it)
        }
    }

    private fun initVideo(path: String) {
        findViewById<UniversalVideoView>(com.peldevia.gekogear.R.id.videoView).setVideoPath(path)
        // The controller is attached and the callback registered before start() is called.
        findViewById<UniversalVideoView>(com.peldevia.gekogear.R.id.videoView)
                .setMediaController(findViewById<UniversalMediaController>(com.peldevia.gekogear.R.id.media_controller))
        findViewById<UniversalVideoView>(com.peldevia.gekogear.R.id.videoView).setVideoViewCallback(this)
        findViewById<UniversalVideoView>(com.peldevia.gekogear.R.id.videoView).start()
        findViewById<UniversalVideoView>(com.peldevia.gekogear.R.id.videoView).setFullscreen(true)
        findViewById<UniversalMediaController>(com.peldevia.gekogear.R.id.media_controller)
                .setTitle(R.string.satellite_positioning)
        // The safe call skips the listener when the layout has no back_btn view.
        findViewById<View>(R.id.back_btn)?.setOnClickListener { onBackPressed() }
    }

    /**
     * This and the other callback overrides below are empty, so the activity does nothing on
     * start, buffering, pause or scale changes.
     */
    override fun onStart(mediaPlayer: MediaPlayer?) {
    }

    override fun onBufferingStart(mediaPlayer: MediaPlayer?) {

    }

    override fun onBufferingEnd(mediaPlayer: MediaPlayer?) {

    }

    override fun onPause(mediaPlayer: MediaPlayer?) {

    }

    override fun onScaleChange(isFullscreen: Boolean) {

    }

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, FullScreenPlayerActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
