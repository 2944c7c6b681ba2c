/*
 * Lets the user turn a value on or off and, when it is on, type a four-character code in a dialog
 * with an on/off choice list and a text field. A click opens the dialog. OK calls copy() to save
 * the old state, writes the new toggle and text, asks the delegate to rebind the row and notifies.
 * restore() brings back the saved state. The summary shows the typed value when on and offText
 * when off.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.peldevia.gekogear.mstart.settings.preferences.Preference

class EditValuePreference(val hint: String, val onText: String, val offText: String, var toggle: Boolean, var value: String) : Preference() {

    /**
     * This holds the state saved by copy() and put back by restore(); it starts equal to the
     * constructor values.
     */
    private var copyToggle: Boolean = toggle
    private var copyValue: String = value

    override fun restore() {
        super.restore()
        toggle = copyToggle
        value = copyValue
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyToggle = toggle
        copyValue = value
    }

    override fun getSetValue(): String {
        return if (toggle) {
            "0"
        } else {
            "1"
        }
    }

    override var summary: String = ""
        get() {
        return if (toggle) {
            value
        } else {
            offText
        }
    }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        if (setting) return

        action(viewDelegate)
    }

    private fun action(viewDelegate: PreferenceViewDelegate) {

        // Index 0 is off and index 1 is on, which matches the checked item chosen below and the i
        // == 1 test in the choice listener.
        val items = arrayOf(this.offText, this.onText)

        val context = viewDelegate.view.context
        val edit = EditText(context)
        val paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt()
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field is full width with a 20dp
        // margin on each side.
        val layoutParam = ViewGroup.MarginLayoutParams(-1,-2).also {
            it.leftMargin = paddingPx
            it.rightMargin = paddingPx
        }
        edit.layoutParams = layoutParam
        edit.setText(value)
        // This caps input at four characters, so the length >= 4 checks below mean exactly four.
        edit.filters = arrayOf(InputFilter.LengthFilter(4))
        edit.hint = hint
        edit.isEnabled = toggle
        edit.inputType = InputType.TYPE_TEXT_VARIATION_URI
        edit.keyListener = DigitsKeyListener.getInstance("qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789")
        var positiveBtn: View? = null

        AlertDialog.Builder(context).setTitle(title).setView(FrameLayout(context).apply {
            addView(edit)
        }).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok) { dialog, _ ->
            copy()
            // copy() runs first so it saves the state before this edit; Cancel skips all of this
            // and leaves the preference as it was.
            toggle = edit.isEnabled
            value = edit.text.toString()
            viewDelegate.updatePreference(this)
            notifyChange()
            dialog.cancel()
        }.setSingleChoiceItems(items, if (toggle) {
            1
        } else {
            0
        }) { _, i ->
            edit.isEnabled = i == 1
            // Switching off with an empty field puts the last value back
            if (i == 0) {
                if (edit.text.length == 0) {
                    edit.setText(value)
                }
            }
        }.show().findViewById<View>(android.R.id.button1)?.also { button -> positiveBtn = button }?.apply {
            // The positive button exists only after show(); it starts enabled from the stored
            // value and is kept in positiveBtn for the watcher.
            isEnabled = value.length >= 4
        }

        // The OK button is only enabled while the value has 4 characters
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // This also fires when the choice listener refills the field, so putting back a
            // four-character value enables OK again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                positiveBtn?.also {
                    it.isEnabled = s.length >= 4
                }
            }
        })
    }
}
