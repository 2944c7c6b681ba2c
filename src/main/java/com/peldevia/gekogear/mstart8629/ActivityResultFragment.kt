/*
 * Passes an activity result to a lambda set by the caller, and gives callers the constants NAME
 * and REQUEST_CODE.
 */
package com.peldevia.gekogear.mstart8629

import android.content.Intent
import android.support.v4.app.Fragment

class ActivityResultFragment: Fragment() {

    var callback: ((Int, Int, Intent?) -> Unit)? = null

    companion object {
        const val NAME = "ActivityResultFragment_op"
        const val REQUEST_CODE = 18745
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callback?.invoke(requestCode, resultCode, data)
        // The lambda fires once, so later results reach nothing until callback is set again.
        callback = null
    }

}
