/*
 * Holds an on/off flag that each click flips and reports as "ON" or "OFF".
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import com.peldevia.gekogear.mstart.settings.preferences.Preference

class SwitchPreference(val onText: String = "", val offText: String = "", var isChecked: Boolean) : Preference() {

    private var copyChecked = isChecked

    override fun restore() {
        super.restore()
        isChecked = copyChecked
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyChecked = isChecked
    }

    override fun getSetValue(): String {
        return if (isChecked) {
            "ON"
        } else {
            "OFF"
        }
    }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        // Nothing changes while setting is true.
        if (setting) return
        // The flag is saved before it flips, so restore() returns to the state before this click
        // and notifies with true.
        copy()
        isChecked = !isChecked
        super.onClick(viewDelegate)
        notifyChange()
    }
}
