/*
 * Lets a preference reach the row that shows it and ask that row to rebind.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.view.View
import com.peldevia.gekogear.mstart.settings.preferences.Preference

interface PreferenceViewDelegate {
    fun updatePreference(preference: Preference)
    val view: View
}
