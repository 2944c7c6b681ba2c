/*
 * Lets the user pick one of a fixed set of entries from a single-choice dialog, holding the chosen
 * value in entryValue. Opening the dialog calls copy() to snapshot that value. A later restore()
 * rolls back to the snapshot and tells the listener it was a rollback.
 */
package com.peldevia.gekogear.mstart.settings.preferences

import android.support.v7.app.AlertDialog

import com.renvofen.jlcam.ui.camera.settings.preferences.Entry
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceViewDelegate

class ListPreference(val entries: Array<Entry>, var entryValue: String) : Preference() {

    private var copyEntryValue = entryValue


    override var summary: String = ""
        set(value) {
            field = value
        }
        get() {
            // Anything assigned to the summary is ignored. It always shows the name of the entry
            // matching entryValue, so '1080P30' shows '1080P30fps', and it is empty when nothing
            // matches.
            findIndexOfValue(entryValue).run {
                return if (this >= 0) {
                    entries[this].name
                } else {
                    ""
                }
            }
        }

    override fun restore() {
        super.restore()
        entryValue = copyEntryValue
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyEntryValue = entryValue
    }

    override fun getSetValue(): String {
        return entryValue
    }

    private fun findIndexOfValue(value: String): Int {
        val length = entries.size
        if (length > 0) {
            for (i in 0 until length) {
                if (entries[i].value == value) {
                    return i
                }
            }
        }
        return -1
    }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        if (setting) {
            return
        }
        val names = entries.map { i -> i.name }.toTypedArray()
        copy()
        // The index is -1 when entryValue matches no entry, so the dialog opens with no item
        // checked.
        val index = findIndexOfValue(entryValue)
        AlertDialog.Builder(viewDelegate.view.context).apply {
            setTitle(title)
            setNegativeButton(android.R.string.cancel, null)
            setSingleChoiceItems(names, index) { dialogInterface, i ->
                entryValue = entries[i].value
                // A pick hands this preference to the view delegate, then notifies the listener,
                // then closes the dialog. Cancel leaves entryValue unchanged.
                super.onClick(viewDelegate)
                notifyChange(false)
                dialogInterface.cancel()
            }
        }.show()

    }

}
