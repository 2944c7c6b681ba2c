/*
 * Converts dp values to pixels using the context's display metrics. The Int overload truncates: 3
 * dp at density 1.5 gives 4.5, returned as 4.
 */
package cn.renvofen.ui

import android.content.Context
import android.util.TypedValue

object Util {
    @JvmStatic
    fun dp(context: Context, v: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.resources.displayMetrics)
    }

    @JvmStatic
    fun dp(context: Context, v: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), context.resources.displayMetrics).toInt()
    }
}
