/*
 * Gives RecyclerView children without their own layout params full width and content height, so
 * rows built in code, like SettingsAdapter's, stretch across the list.
 */
package com.peldevia.gekogear.mstart.ui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class NiceLinearLayoutManager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

}
