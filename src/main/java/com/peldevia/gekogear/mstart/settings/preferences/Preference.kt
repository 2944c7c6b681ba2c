/*
 * The base settings entry: it holds the key, title, summary and enabled state, and passes changes
 * to an optional listener. Subclasses override copy and restore to snapshot and roll back their
 * value, and override getSetValue to report it.
 */
package com.peldevia.gekogear.mstart.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceViewDelegate

open class Preference {

    open var isClickable = false

    // While set, clicks are ignored.
    var setting = false

    var key = ""

    open var title = ""

    open var summary = ""

    open var changeEvent: PreferenceChangeEvent? = null

    var enable = true

    open fun getSetValue(): String {
        return ""
    }

    open fun notifyChange(restore: Boolean = false) {
        // With no listener set, the change goes nowhere.
        changeEvent?.onPreferenceChange(this, restore)
    }

    open fun restore() {
    }

    open fun copy() {
    }

    open fun onClick(viewDelegate: PreferenceViewDelegate) {
        viewDelegate.updatePreference(this)
    }

    interface PreferenceChangeEvent {
        fun onPreferenceChange(preference: Preference, restore: Boolean)
    }
}
