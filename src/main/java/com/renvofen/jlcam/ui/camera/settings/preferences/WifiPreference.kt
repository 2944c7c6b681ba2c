package com.renvofen.jlcam.ui.camera.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.sub.WifiPreferencesDialog
import com.peldevia.gekogear.mstart.settings.preferences.Preference

/**
 * getSetValue exposes only the password, never the ssid.
 */
class WifiPreference(var ssid: String, var password: String, val ssidMinLength: Int, val passMinLength: Int) : Preference() {
    override fun getSetValue(): String {
        return this.password
    }

    /**
     * Unlike the other preferences, there is no setting check, so the dialog always opens.
     */
    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        val view = viewDelegate.view
        WifiPreferencesDialog(view.context,this).show()
    }
}
