package com.peldevia.gekogear.mstart.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base of the MStart pages: inflates layout() when it is not 0; onViewInit is the page's set-up.
 */
abstract class BaseFragment : Fragment() {

    open fun layout(): Int = 0

    protected open fun onViewInit() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = layout()
        return if (layout != 0) inflater.inflate(layout, container, false) else super.onCreateView(inflater, container, savedInstanceState)
    }

    /** The page's view (support-fragment 28 has no requireView). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
}
