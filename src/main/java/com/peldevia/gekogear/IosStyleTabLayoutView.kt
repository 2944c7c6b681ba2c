/*
 * Builds a row of equal-width text tabs, each with its own GradientDrawable background that rounds
 * only the row's outer corners. The style setters only store values, and setTitle reads the radius
 * and stroke when it creates each tab's background, so those must be called first. The fill and
 * text colors are applied later by selectedItem, which matches a given id against the title
 * resource ids.
 */
package com.peldevia.gekogear

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class IosStyleTabLayoutView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val color = intArrayOf(0, 0)
    private val textColor = intArrayOf(0, 0)
    private var radius = 0f
    private var strokeWidth = 0
    private var strokeColor = 0
    private var title: IntArray? = null

    fun setTitle(vararg title: Int) {
        // Stored before the loop because getItemView reads title!!.size to find the last tab.
        this.title = title
        for (j in title.indices) {
            val textView = getItemView(j)
            textView.setText(title[j])
            // Zero width with weight 1 splits the row evenly among all tabs.
            val attr = LayoutParams(0, LayoutParams.MATCH_PARENT)
            attr.weight = 1f
            textView.gravity = Gravity.CENTER
            addView(textView, attr)
        }
    }

    fun setColor(color: Int, selectedColor: Int) {
        this.color[0] = color
        this.color[1] = selectedColor
    }

    fun setTextColor(color: Int, selectedColor: Int) {
        this.textColor[0] = color
        this.textColor[1] = selectedColor
    }

    fun setCornerRadius(radius: Float) {
        this.radius = radius
    }

    fun setStroke(width: Int, color: Int) {
        this.strokeColor = color
        this.strokeWidth = width
    }

    private fun selectedItem(id: Int) {
        title?.apply {
            val size = size - 1
            for (j in 0..size) {
                val textView = getChildAt(j) as TextView
                val select = get(j)
                // Index 1 of color and textColor holds the selected value and index 0 the normal
                // one; children are read by position, so they must line up with title.
                textView.setTextColor(if (id == select) textColor[1] else textColor[0])
                (textView.background as GradientDrawable).setColor(if (id == select) color[1] else color[0])
            }
        }
    }

    private fun getItemView(index: Int): TextView {
        val textView = TextView(context)
        // The tab at index 0 gets the ITEM_LEFT shape and the last title's tab the ITEM_RIGHT one.
        val type = when (index) {
            0 -> ITEM_LEFT
            title!!.size - 1 -> ITEM_RIGHT
            else -> ITEM_MID
        }
        textView.background = createItemBackground(type)
        return textView
    }

    private fun createItemBackground(type: Int): GradientDrawable {
        val drawable = GradientDrawable()
        val array = floatArrayOf(0f, 0f, 0f, 0f)
        // Every tab, middle ones included, gets the full stroke, read at creation time.
        drawable.setStroke(strokeWidth, strokeColor)
        // For radius 8, ITEM_LEFT yields cornerRadii 8,8,0,0,0,0,8,8, ITEM_RIGHT gives
        // 0,0,8,8,8,8,0,0 and ITEM_MID gives all zeros.
        when (type) {
            ITEM_LEFT -> {
                array[3] = radius
                array[0] = array[3]
            }
            ITEM_MID -> {
            }
            ITEM_RIGHT -> {
                array[2] = radius
                array[1] = array[2]
            }
        }
        // array holds one radius per corner (top-left, top-right, bottom-right, bottom-left); the
        // drawable takes an x and a y radius for each.
        drawable.cornerRadii = floatArrayOf(array[0], array[0], array[1], array[1], array[2], array[2], array[3], array[3])
        return drawable
    }

}

/**
 * Shape codes passed from getItemView to createItemBackground; only their being distinct matters.
 */
internal const val ITEM_LEFT = 1

internal const val ITEM_MID = 2

internal const val ITEM_RIGHT = 3
