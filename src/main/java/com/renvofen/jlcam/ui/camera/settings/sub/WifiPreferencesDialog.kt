/*
 * Shows a modal dialog for editing a WifiPreference's password, pre-filled with its ssid and
 * current password. The OK button stays disabled and dimmed while the password field is empty, and
 * it updates as the user types. On OK, a password shorter than the preference's minimum shows a
 * formatted toast and closes without saving. Otherwise the new password is stored, notifyChange is
 * called, and the dialog closes.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import cn.renvofen.acumen.R

import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference

class WifiPreferencesDialog(private val context: Context, private val preference: WifiPreference) {

    fun show() {
        // This is declared before the listeners and assigned only at the end, so the click
        // handlers capture it and see the built dialog by the time they run.
        var dialog: AlertDialog? = null
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_preferences, null)
        val okButton = view.findViewById<View>(R.id.okButton)
        val cancelButton = view.findViewById<View>(R.id.cancelButton)
        val wifiNameView = view.findViewById<EditText>(R.id.wifiNameValueView)
        val passwordView = view.findViewById<EditText>(R.id.passwordValueView)

        wifiNameView.setText(preference.ssid)
        passwordView.setText(preference.password)

        // Sets the initial state the same way onTextChanged does, so the button is correct before
        // any typing.
        val okButtonEnable = passwordView.length() > 0
        okButton.isEnabled = okButtonEnable
        okButton.alpha = if (okButtonEnable) 1.0f else 0.5f

        cancelButton.setOnClickListener {
            dialog?.cancel()
        }

        okButton.setOnClickListener {
            val password = passwordView.text.toString()
            if(password.length < preference.passMinLength) {
                val tip = context.getString(R.string.preference_wifi_password_min_length_tip)

                // The tip string is used as a format pattern and is filled with the minimum
                // length.
                val tipFormated = String.format(tip, preference.passMinLength)
                Toast.makeText(context, tipFormated, Toast.LENGTH_SHORT).show()
                dialog?.cancel()
                return@setOnClickListener
            }

            preference.copy()
            preference.password = password
            preference.notifyChange()
            dialog?.cancel()
        }

        passwordView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val okButtonEnable = passwordView.length() > 0
                okButton.isEnabled = okButtonEnable
                okButton.alpha = if (okButtonEnable) 1.0f else 0.5f
            }
        })

        // The dialog is not cancelable, so back presses and outside taps do nothing; only the two
        // buttons close it.
        dialog = AlertDialog.Builder(context).setView(view).setCancelable(false).show()
    }
}
