/*
 * Turns a device JSON reply into current setting values, keyed by command number as text, for
 * QZPreferenceBuilder to look up. Each element of the "info" array maps its cmd to its status, and
 * a later duplicate cmd overwrites an earlier one. Unknown keys return an empty string.
 */
package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.settings.preferences.CurrentValueDelegate

import org.json.JSONObject

internal class QZCurrentDelegate(private val text: String) : CurrentValueDelegate {
    private val map = HashMap<String, String>()

    init {
        try {
            val optJSONArray = JSONObject(text).optJSONArray("info")
            if(optJSONArray != null){
                val length = optJSONArray.length()
                if(length > 0){
                    for (i in 0 until length){
                        // Missing cmd or status fields read as 0, so an element holding only cmd 2
                        // maps "2" to "0".
                        map[optJSONArray.getJSONObject(i).optInt("cmd").toString()] = optJSONArray.getJSONObject(i).optInt("status").toString()
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

        println(map.keys.joinToString())
    }
    override fun getCurrentValue(key: String): String {
        println("getCurrentValue:$key , ${map[key]}")
        return map[key] ?: ""
    }
}
