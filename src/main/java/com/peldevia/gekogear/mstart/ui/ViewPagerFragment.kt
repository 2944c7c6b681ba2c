/*
 * Runs a subclass's one-time view setup only once the view exists and the page is visible to the
 * user. Either can happen first, so setUserVisibleHint and onViewCreated both call callViewInit,
 * and whichever comes second triggers onViewInit.
 */
package com.peldevia.gekogear.mstart.ui

import android.os.Bundle
import android.view.View

abstract class ViewPagerFragment : BaseFragment() {
    
    protected var isVisibleToUser: Boolean = false
    protected var firstInit: Boolean = true
    
    /**
     * True once onViewInit has run, because firstInit is cleared just before that call.
     */
    protected val isViewInit: Boolean
        get() = !firstInit
    
    override fun layout(): Int {
        return 0
    }
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        callViewInit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        callViewInit()
    }
    
    // Runs onViewInit once, when the view exists and the page is first shown
    private fun callViewInit() {
        if (view != null && firstInit && isVisibleToUser) {
            firstInit = false
            onViewInit()
        }
    }
}
