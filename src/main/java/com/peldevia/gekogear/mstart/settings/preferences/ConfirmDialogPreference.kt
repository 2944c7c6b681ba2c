/*
 * A preference that asks before it acts. A click shows an alert with the given message, and only
 * OK notifies the listener. Cancel just closes the dialog.
 */
package com.peldevia.gekogear.mstart.settings.preferences

import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceViewDelegate

class ConfirmDialogPreference(private val msg: String) : Preference() {

    var value = ""

    /**
     * Reports the preset value, assigned by the builder, rather than user input.
     */
    override fun getSetValue(): String {
        return value
    }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        if (setting) {
            return
        }
        AlertDialog.Builder(viewDelegate.view.context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { di, i ->
                    notifyChange(false)
                }).show()
    }
}
