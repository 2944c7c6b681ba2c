/*
 * Measures itself and its children at a fixed 16:9 shape, with the height taken from the available
 * width and the height the parent offers ignored.
 */
package com.peldevia.gekogear.mstart.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class FixFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val ration = 16F / 9

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Height is derived from the width to keep a 16:9 aspect ratio
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((width / ration).toInt(), MeasureSpec.EXACTLY)
        measureChildren(widthMeasureSpec, childHeightMeasureSpec)
        // A width of 1080 gives a height of 607. The children get that same exact height and the
        // unchanged width spec, so they fill the view.
        setMeasuredDimension(width, (width / ration).toInt())
    }

}
