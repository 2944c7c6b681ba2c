/*
 * Plays a video in a full-screen IjkPlayerView, taking the path from the launching intent's "path"
 * extra. The path flows from open, which puts it in the intent, to onCreate, which reads it and
 * passes it to initVideo. initVideo gives the path to the player, turns on full-screen mode, wires
 * the back button and ties the toolbar's visibility to the player's control overlay. onPause
 * pauses the player and onDestroy releases it, each logging any exception instead of letting it
 * out of the lifecycle callback.
 */
package cn.renvofen.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout

import cn.renvofen.acumen.R

import com.peldevia.gekogear.mstart.player.IjkPlayerView
import com.peldevia.gekogear.utils.LogEx

class FullScreenIjkPlayerActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_ijk_player)
        try {
            // Without a "path" extra, onCreate returns after setting the layout, so the player
            // gets no source and no listener. Exceptions thrown during setup are logged by the
            // catch below.
            val path = intent?.getStringExtra("path") ?: return
            path.let {
                LogEx.logD("FullScreenIjkPlayerActivity path=$path")
                findViewById<View>(R.id.video_layout)
                initVideo(path)
            }
        } catch (e: Exception) {
            LogEx.logD(e)
        }
    }

    private fun initVideo(path: String) {
        findViewById<IjkPlayerView>(com.peldevia.gekogear.R.id.videoView).setDataSource(path)
        findViewById<IjkPlayerView>(com.peldevia.gekogear.R.id.videoView).hideFullScreen()
        findViewById<IjkPlayerView>(com.peldevia.gekogear.R.id.videoView).fullScreen(true)
        // The safe call skips the listener when the layout has no view with this id, since
        // findViewById then returns null.
        findViewById<View>(R.id.backButton)?.setOnClickListener { onBackPressed() }
        findViewById<IjkPlayerView>(com.peldevia.gekogear.R.id.videoView).setEventListener(object : IjkPlayerView.Event {
            override fun onStartPlay() {
            }

            override fun onStopPlay() {

            }

            override fun onPrepared() {

            }

            override fun onCompletion() {

            }

            // The toolbar tracks the player's control overlay: visible while the controls show,
            // GONE when they hide, so it also gives up its layout space.
            override fun onControlView(controlShow: Boolean) {
                findViewById<FrameLayout>(com.peldevia.gekogear.R.id.toolbar).visibility =
                        if (controlShow) View.VISIBLE else View.GONE
            }

            override fun onFullScreen(full: Boolean) {

            }
        })
    }

    public override fun onDestroy() {
        super.onDestroy()
        try {
            findViewById<IjkPlayerView>(com.peldevia.gekogear.R.id.videoView).release()
        } catch (e: Exception) {
            LogEx.logE(e)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            findViewById<IjkPlayerView>(com.peldevia.gekogear.R.id.videoView).pausePlayer()
        } catch (e: Exception) {
            LogEx.logE(e)
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, FullScreenIjkPlayerActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
