package com.peldevia.gekogear.mstart.settings.preferences

/**
 * The shown text of a setting's title; the text itself when there is no translation.
 */
interface TranslateDelegate {
    fun getTranslateById(text: String): String
}
