/*
 * Draws a horizontal segmented control of equal-width text tabs. It paints a rounded background
 * and border, divider lines between tabs and a filled highlight behind the selected tab. Colours,
 * corner radius and stroke width come from XML attributes in init. setTabs builds one TextView per
 * string resource. A click goes through onClick, getIndex and selectedView, which recolours the
 * labels, stores selectedIndex and invalidates so draw moves the highlight; the click then
 * notifies tabClickHandler with the tab's id. setupViewPager drives the same selectedView from
 * page changes without notifying the handler.
 */
package cn.renvofen.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.peldevia.gekogear.R

class SimpleSegmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? =
null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * The setter copies the width into the shared paint, which strokes both the border and the
     * dividers. init assigns through this setter too.
     */
    var strokeWidth = 1f
        set(strokeWidth) {
            field = strokeWidth
            paint.strokeWidth = strokeWidth
        }
    var strokeColor = Color.WHITE
    var color = Color.WHITE
    var colorSelected = Color.WHITE
    var colorText = Color.WHITE
    var colorSelectedText = Color.BLACK
    /**
     * Radius in pixels, read with getDimension. It rounds the outer background and border, and the
     * outer corners of the highlight on the first or last tab.
     */
    var corner = 0f

    var tabClickHandler: TabClickHandler? = null

    private val paint = Paint()
    private val path = Path()

    /**
     * Assigning this directly neither recolours labels nor redraws; selectedView does both.
     * setTabs reads it to colour the initial labels.
     */
    var selectedIndex = 0

    /**
     * Each entry is a string resource id. It becomes the tab's text and its view id, and that id
     * is what onTabClick later receives.
     */
    fun setTabs(tabs: IntArray) {
        removeAllViews()
        var index = 0
        for (tab in tabs) {
            val i = index
            index++
            val view = addTab(tab)
            view.setOnClickListener(this)
            // Only the label colour is set here; the highlight comes from draw, which reads
            // selectedIndex.
            view.setTextColor(if (selectedIndex == i)
                colorSelectedText
            else
                colorText)
        }
        invalidate()
    }

    /**
     * The index is not range-checked. With 3 tabs and index 5, no label gets the selected colour
     * and draw places the highlight at 5 × tab width, past the right edge.
     */
    fun selectedView(index: Int) {
        val childCount = childCount
        if (childCount > 0) {
            var i = 0
            do {
                // The cast assumes every child is one of the TextViews made by addTab; any other
                // child type throws ClassCastException here.
                val view = getChildAt(i) as TextView
                view.setTextColor(if (index == i) colorSelectedText else colorText)
                i++
            } while (i < childCount)
        }
        selectedIndex = index
        invalidate()
    }

    val tabSelectedIndex: Int
        get() = selectedIndex

    private fun addTab(title: Int): TextView {
        val tv = TextView(context)
        tv.setText(title)
        tv.gravity = Gravity.CENTER
        tv.id = title
        // Zero width with weight 1 splits the row evenly, matching the width / childCount segment
        // width used in draw.
        val params = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT)
        params.weight = 1f
        addView(tv, params)
        return tv
    }


    init {
        paint.isAntiAlias = true
        // Clears the ViewGroup default that lets the framework skip this view's own drawing, so
        // the draw override paints the segments.
        setWillNotDraw(false)
        // Each attribute missing from XML falls back to the property's current value, which is its
        // initialiser.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SimpleSegmentView, defStyleAttr, 0)
        strokeColor = typedArray.getColor(R.styleable.SimpleSegmentView_segEdgeColor, strokeColor)
        color = typedArray.getColor(R.styleable.SimpleSegmentView_segBackgroundColor, color)
        colorSelected = typedArray.getColor(R.styleable.SimpleSegmentView_segChosenColor, colorSelected)
        colorText = typedArray.getColor(R.styleable.SimpleSegmentView_segLabelColor, colorText)
        colorSelectedText = typedArray.getColor(R.styleable.SimpleSegmentView_segChosenTextColor, colorSelectedText)
        corner = typedArray.getDimension(R.styleable.SimpleSegmentView_segRadius, corner)
        // Assigned through the setter so the paint's stroke width follows the XML value.
        strokeWidth = typedArray.getDimension(R.styleable.SimpleSegmentView_segStrokeWidth, strokeWidth)
        typedArray.recycle()
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Order matters: background, border, dividers and highlight go first, then super.draw paints
     * the child labels on top.
     */
    override fun draw(canvas: Canvas) {
        //draw background
        paint.color = color
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), corner, corner, paint)
        //draw border
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), corner, corner, paint)
        // With fewer than two tabs, neither dividers nor a highlight are drawn.
        if (childCount >= 2) {
            //draw split lines
            val w = width / childCount
            val padding = strokeWidth / 2
            var i = 1
            val count = childCount
            if (i < count) {
                do {
                    val x = i * w.toFloat() - padding
                    canvas.drawLine(x, 0f, x, height.toFloat(), paint)
                    i++
                } while (i < count)
            }
            //draw selected background
            paint.style = Paint.Style.FILL
            paint.color = colorSelected
            // The highlight starts at selectedIndex × w, using the same truncated w as the
            // dividers.
            val left = (selectedIndex * w).toFloat()
            path.reset()
            path.addRoundRect(left, 0f, left + w, height.toFloat(), getCorners(selectedIndex, corner), Path.Direction.CW)
            canvas.drawPath(path, paint)
        }
        super.draw(canvas)
    }

    /**
     * Returns the 8 radii Path.addRoundRect expects, as x/y pairs for top-left, top-right,
     * bottom-right and bottom-left. The first tab rounds its left corners (0,1 and 6,7), the last
     * tab its right corners (2 to 5), and middle tabs stay square.
     */
    private fun getCorners(index: Int, corner: Float): FloatArray {
        val corners = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        if (index == 0) {
            corners[0] = corner
            corners[1] = corner
            corners[6] = corner
            corners[7] = corner
        } else if (index == childCount - 1) {
            corners[2] = corner
            corners[3] = corner
            corners[4] = corner
            corners[5] = corner
        }
        return corners
    }

    /**
     * Finds v among the children by identity; returns -1 for null or for a view that is not a
     * child.
     */
    private fun getIndex(v: View?): Int {
        if (v == null) {
            return -1
        }
        val childCount = childCount
        if (childCount > 0) {
            var i = 0
            do {
                if (getChildAt(i) == v) {
                    return i
                }
                i++
            } while (i < childCount)
        }
        return -1
    }

    /**
     * Clicks from views that are not children are ignored. The handler gets the view id, which is
     * the tab's string resource id, not its position.
     */
    override fun onClick(v: View) {
        val index = getIndex(v)
        if (index != -1) {
            selectedView(index)
            tabClickHandler?.onTabClick(v.id)
        }
    }

    /**
     * Receives the id of the clicked tab, as set from the resource id in addTab.
     */
    interface TabClickHandler {
        fun onTabClick(id: Int)
    }

    /**
     * Only page selection is handled: it moves the highlight but does not call tabClickHandler.
     * Tab clicks do not change the pager's page.
     */
    fun setupViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectedView(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

}
