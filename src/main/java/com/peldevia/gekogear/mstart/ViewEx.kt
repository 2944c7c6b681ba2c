/*
 * View, LiveData and Context shortcuts for visibility, enabled state, observation and short
 * toasts.
 */
package com.peldevia.gekogear.mstart

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * INVISIBLE and GONE both count as not visible.
 */
fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}
fun View.setVisible(value: Boolean) {
    this.visibility = if (value) View.VISIBLE else View.GONE
}
fun View.setEnable(value: Boolean) {
    this.isEnabled = value
    // Disabled views are drawn at half opacity.
    this.alpha = if (value) 1.0f else 0.5f
}
fun View.getEnable(): Boolean {
    return this.isEnabled
}

fun <T> LiveData<T>.observeS(owner: LifecycleOwner, block: (value: T) -> Unit) {
    // The !! makes a null LiveData value throw before block runs.
    observe(owner, Observer { block(it!!) })
}

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.toast(msg: Int) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
