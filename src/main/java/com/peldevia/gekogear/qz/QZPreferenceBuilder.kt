/*
 * Builds the settings entries from the device's menu JSON. Each element of the "Menu" array
 * becomes one Preference keyed by its Cmd number as text. Fixed sets of numbers become a
 * ListPreference of Id and Index choices or a SwitchPreference. Any other number becomes a
 * ListPreference only when it has both a name and choices, and a bare Preference otherwise.
 * Current values come from the CurrentValueDelegate under the same key, so the delegate's keys
 * must match Cmd as text.
 */
package com.peldevia.gekogear.qz

import com.renvofen.jlcam.ui.camera.settings.preferences.Entry
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference
import com.peldevia.gekogear.mstart.settings.preferences.CurrentValueDelegate
import com.peldevia.gekogear.mstart.settings.preferences.ListPreference
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import com.peldevia.gekogear.mstart.settings.preferences.TranslateDelegate

import org.json.JSONObject

/**
 * text must be valid JSON; build throws otherwise, and getAllProperty turns that into a Fail.
 */
class QZPreferenceBuilder(
    private val text: String,
    private val currentValueDelegate: CurrentValueDelegate,
    private val translateDelegate: TranslateDelegate
) {

    fun build(): List<Preference> {

        val list = mutableListOf<Preference>()
        val optJSONArray = JSONObject(text).optJSONArray("Menu")
        if (optJSONArray != null) {
            val length = optJSONArray.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val jsonObject = optJSONArray.getJSONObject(i)
                    val name = jsonObject.optString("Name")
                    val cmd = jsonObject.optInt("Cmd")
                    // A fresh list for each menu element, so choices never carry over from one
                    // entry to the next.
                    val list1 = ArrayList<Entry>()
                    val preference: Preference = when (cmd) {
                        900,
                        901,
                        902,
                        907,
                        908,
                        909,
                        911,
                        913,
                        914,
                        915,
                        921,
                        922,
                        926,
                        928 -> {
                            val optJSONArray1 = jsonObject.optJSONArray("MenuList")
                            if (optJSONArray1 != null) {
                                val length1 = optJSONArray1.length()
                                if (length1 > 0) {
                                    for (j in 0 until length1) {
                                        val jsonObject1 = optJSONArray1.optJSONObject(j)
                                        val t1 = jsonObject1.optString("Id")
                                        val t2 = jsonObject1.optString("Index")
                                        // Each Entry takes Id first and Index second; a missing
                                        // field gives "".
                                        list1.add(Entry(t1, t2))
                                    }
                                }
                            }
                            // The current value is looked up by Cmd as text, so Cmd 900 reads key
                            // "900".
                            ListPreference(list1.toTypedArray(), currentValueDelegate.getCurrentValue(cmd.toString())).apply {
                                title = name
                                key = cmd.toString()
                            }
                        }
                        903,
                        910,
                        917,
                        919,
                        923,
                        925,
                        930,
                        931,
                        932 -> {
                            // The switch is on only when the current value is exactly "1"; a
                            // missing key gives "" and so off.
                            SwitchPreference("", "", currentValueDelegate.getCurrentValue(cmd.toString()) == "1").apply {
                                title = name
                                key = cmd.toString()
                            }
                        }
                        else -> {
                            val optJSONArray1 = jsonObject.optJSONArray("MenuList")
                            if (optJSONArray1 != null) {
                                val length1 = optJSONArray1.length()
                                if (length1 > 0) {
                                    for (j in 0 until length1) {
                                        val jsonObject1 = optJSONArray1.optJSONObject(j)
                                        val t1 = jsonObject1.optString("Id")
                                        val t2 = jsonObject1.optString("Index")
                                        list1.add(Entry(t1, t2))
                                    }
                                }
                            }
                            // A Cmd outside both fixed sets that has no Name or no choices becomes
                            // a plain Preference, with no title or key set here.
                            if (name.isNotEmpty() && list1.isNotEmpty()) {
                                ListPreference(list1.toTypedArray(), currentValueDelegate.getCurrentValue(cmd.toString())).apply {
                                    title = name
                                    key = cmd.toString()
                                }
                            } else {
                                Preference()
                            }
                        }
                    }
                    // The entry with key 926 is built but not shown
                    if (preference.key != "926") {
                        // Entries keep the order of the Menu array.
                        list.add(preference)
                    }
                }
            }
        }
        // Empty when Menu is missing or has no elements.
        return list
    }
}
