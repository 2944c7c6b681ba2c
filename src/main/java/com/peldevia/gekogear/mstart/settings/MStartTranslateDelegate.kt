package com.peldevia.gekogear.mstart.settings

import android.content.Context

import com.peldevia.gekogear.mstart.settings.preferences.TranslateDelegate

class MStartTranslateDelegate(private val context: Context) : TranslateDelegate {

    override fun getTranslateById(text: String): String {
        return getStringByName(text)
    }

    private fun getStringByName(name: String): String {
        var result = name
        val res = context.resources
        // The string resource is looked up by name in this app's package. When none is found the id
        // is 0, and the name itself is returned untranslated.
        val id = res.getIdentifier(name, "string", context.packageName)
        if (id > 0) {
            result = context.resources.getString(id)
        }
        return result
    }
}
