/*
 * Turns a horizontal swipe into a preview source choice: a right swipe gives 0 and a left swipe
 * gives 1, passed to changeEvent, while iconImageView is shown briefly.
 */
package com.peldevia.gekogear.mstart.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.peldevia.gekogear.utils.MLog

class PreviewSourceChangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    var changeEvent: ((Int) -> Unit)? = null
    var iconImageView: ImageView? = null

    private var downX = 0F
    // 前后
    private var previewIndex = 0

    /**
     * Hides the icon; it is posted 500 ms after each accepted change.
     */
    private val hideRunnable: () -> Unit = { iconImageView?.visibility = View.GONE }

    /**
     * Consumes every touch so that it receives the matching ACTION_UP; a change needs more than 5
     * pixels of horizontal travel and at least 1500 ms since the last change.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (Math.abs(event.x - downX) > 5F &&
                    System.currentTimeMillis() - lastChangeTime >= 1500) {
                    val offset = if(event.x > downX) {
                        2
                    } else {
                        -1
                    }
                    // Because previewIndex is reset to 0 after each change, only the direction
                    // matters: a right swipe gives 0+2=2, and 2%2=0; a left swipe gives |0-1|=1,
                    // and 1%2=1.
                    previewIndex += offset
                    previewIndex = Math.abs(previewIndex)
                    MLog.log("previewIndex::$previewIndex")

                    if (iconImageView != null && iconImageView?.visibility != View.VISIBLE) {
                        iconImageView?.visibility = View.VISIBLE
                    }

                    iconImageView?.removeCallbacks(hideRunnable)
                    iconImageView?.postDelayed(hideRunnable, 500)

                    changeEvent?.invoke(previewIndex % 2)
                    lastChangeTime = System.currentTimeMillis()
                    previewIndex = 0
                }
            }
        }
        return true
    }

    /**
     * Time of the last accepted change in epoch milliseconds; its starting value of 0 lets the
     * first swipe pass.
     */
    private var lastChangeTime = 0L
}
