/*
 * Parses newline-separated key=value text once, at construction, into a map and answers lookups
 * from it. Any key it never stored gives an empty string.
 */
package com.peldevia.gekogear.mstart.settings

import com.peldevia.gekogear.mstart.settings.preferences.CurrentValueDelegate

class MStartCurrentDelegate(private val text: String) : CurrentValueDelegate {

    private val map = HashMap<String, String>()

    init {
        text.split("\n").forEach { i ->
            i.split("=").let { j ->
                if (j.size == 2) {
                    val key: String = j.first().substringAfterLast(".")
                    val value: String = j.last()
                    map[key] = value
                }
            }
        }
        println(map.keys.joinToString())
    }

    override fun getCurrentValue(key: String): String {
        println("getCurrentValue:$key , ${map[key]}")
        return map[key] ?: ""
    }
}
