package com.peldevia.gekogear.mstart.settings.preferences

/**
 * The camera's current value of a setting, by key; "" when it has none.
 */
interface CurrentValueDelegate {
    fun getCurrentValue(key: String): String
}
