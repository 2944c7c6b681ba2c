/*
 * Shows a camera's live preview and routes user input and camera events through one shared dv
 * object, chosen from the launching intent's "type" extra. onCreate picks that singleton,
 * registers this screen as its event observer and wires the buttons, swipe view and player.
 * onDvEvent then turns capture, SD card, source and preview events into toasts, source changes or
 * player play/stop calls. The lifecycle drives the camera: onStart syncs time, onResume and
 * onPause start and stop the preview and set isPause, and onDestroy stops the heartbeat. Full
 * screen mode swaps orientation and system UI flags, and the back key undoes it before the screen
 * can close.
 */
package com.peldevia.gekogear.mstart.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.peldevia.gekogear.R
import com.peldevia.gekogear.mstart.WifiObserver
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.CaptureAction
import com.peldevia.gekogear.mstart.dv.MStartDv
import com.peldevia.gekogear.mstart.dv.RefreshLiveViewEvent
import com.peldevia.gekogear.mstart8629.MStart8629Dv
import com.peldevia.gekogear.qz.CameraAction
import com.peldevia.gekogear.qz.AhdCameraAction
import com.peldevia.gekogear.qz.LiveStreamPlayerEvent
import com.peldevia.gekogear.qz.QZDv
import com.peldevia.gekogear.qz.RecordAction
import com.peldevia.gekogear.qz.SDCardAction

import kotlinx.android.synthetic.main.activity_mstart_preview.*

class MstartPreviewActivity : AppCompatActivity(), BaseDv.DvEvent {

    // Values for the "type" intent extra, read here and passed on to the settings screen;
    // REQUEST_CODE tags that settings launch so onActivityResult can recognise its return.
    companion object {
        const val REQUEST_CODE = 123
        const val DV_TYPE_M_START = 1
        const val DV_TYPE_QZ = 2
        const val DV_TYPE_M_START_8629 = 3
    }

    // Assigned once in onCreate before any listener can use it; every later camera call goes
    // through this shared instance.
    private lateinit var dv: BaseDv

    private var isFullScreen = false
    // The value -10086 marks that the original system UI flags have not been saved yet;
    // setFullScreen saves them on its first call and restores them when leaving full screen.
    private var systemUiVisibility = -10086

    // True between onPause and onResume, so a RefreshLiveViewEvent does not restart playback while
    // the screen is in the background.
    private var isPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }

        // A missing or unknown type falls back to DV_TYPE_M_START; for example, a type of 7 gives
        // MStartDv.
        val type = intent.getIntExtra("type", DV_TYPE_M_START)

        dv = when(type) {
            DV_TYPE_M_START -> MStartDv.getInstance()
            DV_TYPE_QZ -> QZDv.getInstance()
            DV_TYPE_M_START_8629 -> MStart8629Dv.getInstance()
            else -> MStartDv.getInstance()
        }

        setContentView(R.layout.activity_mstart_preview)

        // Runs after dv is chosen, so this screen receives that camera's events through onDvEvent.
        dv.addEventObserver(this, this)

        backButton.setOnClickListener { onBackPressed() }

        settingButton.setOnClickListener {
            startActivityForResult(Intent(this,
                MStartSettingsActivity::class.java).apply {
                    // Sends the type back in the same encoding onCreate reads; MStart8629Dv is
                    // tested before MStartDv, so it is matched first.
                    putExtra("type", when(dv) {
                        is MStart8629Dv -> DV_TYPE_M_START_8629
                        is MStartDv -> DV_TYPE_M_START
                        is QZDv -> DV_TYPE_QZ
                        else -> DV_TYPE_M_START
                    })
                }, REQUEST_CODE)
        }
        fullScreenButton.setOnClickListener {
            setFullScreen(!isFullScreen)
        }

        // The loading overlay stays up until the player reports its first frame, and it returns
        // whenever playback is being prepared again.
        loadingView.visibility = View.VISIBLE
        playerView.setPlayerEvent(object : LiveStreamPlayerEvent {
            override fun onFirstFrameRender() {
                loadingView.visibility = View.GONE
            }

            override fun onPlayComplete(error: Boolean) {

            }

            override fun onPlayPrepare() {
                loadingView.visibility = View.VISIBLE
            }

        })

        // The swipe view reports 0 or 1, and that value is handed to the camera as the new preview
        // source.
        previewSourceChangeView.changeEvent = {
            dv.setPreviewSource(it)
        }

        actionCaptureButton.setOnClickListener {
            dv.capture()
        }

        // The screen closes on every onLost call; the toast shows only while it is visible.
        WifiObserver(this, object : WifiObserver.Event {
            override fun onLost(visible: Boolean) {
                if (visible) {
                    Toast.makeText(this@MstartPreviewActivity,
                        R.string.disconnect_from_the_camera, Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        })
    }

    private fun fullScreen(full: Boolean) {
        settingButton.visibility = if (full) View.GONE else View.VISIBLE
        titleView.visibility = if (full) View.GONE else View.VISIBLE
        fullScreenButton.visibility = if (full) View.GONE else View.VISIBLE
    }

    private fun setFullScreen(full: Boolean) {

        // This runs only on the first toggle, so the flags that existed before any full screen
        // change are the ones restored on exit.
        if (systemUiVisibility == -10086) {
            systemUiVisibility = this.window.decorView.systemUiVisibility
        }

        isFullScreen = full
        fullScreen(full)
        // The sensor variants let the device turn between both landscape or both portrait
        // directions while staying on that axis.
        requestedOrientation =
            if (full) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        this.window.decorView.systemUiVisibility = if (full) {
            //隐藏虚拟键
            var uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // hide navigation bar
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // hide status bar
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_FULLSCREEN
            // keep the bars hidden after a swipe
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            uiFlags
        } else {
            systemUiVisibility
        }
    }

    // Reacts to camera events posted through the observer registered in onCreate.
    override fun onDvEvent(event: BaseDv.Event) {
        when(event) {
            is CaptureAction -> {
                if (event.success) {
                    Toast.makeText(this, R.string.capture_success, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, R.string.capture_failed, Toast.LENGTH_SHORT).show()
                }
            }
            is RecordAction -> {
                if (event.success) {

                } else {

                }
            }
            is SDCardAction -> {
                if (event.success) {
                    Toast.makeText(this, R.string.SDSuccess, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, R.string.SDError, Toast.LENGTH_SHORT).show()
                }
            }
            is CameraAction -> {
                // When the camera source fails, the preview falls back to source 1 unless the
                // camera's channel is "ch13".
                if (!event.success) {
                    if (dv.channel != "ch13") {
                        dv.setPreviewSource(1)
                    }
                }
            }
            is AhdCameraAction -> {
                if (!event.success) {
                    // Same rule for AhdCameraAction, with "ch12" as the exempt channel.
                    if (dv.channel != "ch12") {
                        dv.setPreviewSource(1)
                    }
                }
            }
            is BaseDv.PreviewEvent -> {
                // The camera signals when its preview stream starts or stops, and the player
                // follows it using previewUrl.
                if (event.start) {
                    playerView.play(dv.previewUrl)
                } else {
                    playerView.stop()
                }
            }
            is RefreshLiveViewEvent -> {
                println("123-> RefreshLiveViewEvent")
                // Restarts only a stream that has stopped, and never while paused, because onPause
                // has already stopped the preview.
                if (!playerView.isPlaying && !isPause) {
                    println("123-> RefreshLiveViewEvent  refresh")
                    playerView.play(dv.previewUrl)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Time is synced on every start, including when the screen returns from the settings
        // screen.
        dv.synchronizeTime()
    }

    override fun onResume() {
        super.onResume()
        // Clearing isPause before startPreview lets the refresh events that follow restart the
        // player.
        isPause = false
        dv.startPreview()
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        dv.stopPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        dv.stopHeartMsg()
    }

    override fun onBackPressed() {
        // Back first leaves full screen and closes the screen only from the normal layout.
        if (isFullScreen) {
            setFullScreen(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any return from the settings screen, whatever its resultCode, makes a QZDv refresh its
        // recording status; other camera types do nothing.
        if (requestCode == REQUEST_CODE) {
            if (dv is QZDv) {
                (dv as QZDv).recordStatusChange(true)
            }
        }

    }

}
