/*
 * Builds, in a fixed order, the settings list: resolution, audio recording, loop length, TV
 * system, format and factory reset. Each item's starting value is read from the current-value
 * delegate under the same key the item carries. Each title goes through the translate delegate.
 * Every call builds new objects.
 */
package com.peldevia.gekogear.mstart.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.preferences.Entry
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference

class PreferenceBuilder(private val text: String,private val currentValueDelegate: CurrentValueDelegate,private val translateDelegate: TranslateDelegate) {



    fun build() : List<Preference> {
        val preferences = arrayListOf<Preference>()


        ListPreference(
                arrayOf(Entry("720P30fps", "720P30"),Entry("1080P30fps", "1080P30"), Entry("1296P30fps", "1296P30")),
                currentValueDelegate.getCurrentValue("VideoRes")
        ).apply {
            title = translateDelegate.getTranslateById("Resolution")
            key = "VideoRes"
        }.run {
            preferences.add(this)
        }

        // The switch starts on only when the stored value is exactly 'ON'. Any other value, or a
        // missing key, starts it off.
        SwitchPreference("", "", currentValueDelegate.getCurrentValue("SoundRecord") == "ON").apply {
            title = translateDelegate.getTranslateById("RecordAudio")
            key = "SoundRecord"
        }.run {
            preferences.add(this)
        }

        ListPreference(
                arrayOf(Entry("1MIN", "1MIN"), Entry("2MIN", "2MIN"), Entry("3MIN", "3MIN")),
                currentValueDelegate.getCurrentValue("VideoClipTime")
        ).apply {
            title = translateDelegate.getTranslateById("LoopRecording")
            key = "VideoClipTime"
        }.run {
            preferences.add(this)
        }

        ListPreference(
                arrayOf(Entry("NTSC", "NTSC"), Entry("PAL", "PAL")),
                currentValueDelegate.getCurrentValue("TVSystem")
        ).apply {
            title = translateDelegate.getTranslateById("TVMode")
            key = "TVSystem"
        }.run {
            preferences.add(this)
        }

        // The dialog message is the translated title followed by a question mark. The value set
        // here is what getSetValue reports when the user confirms.
        ConfirmDialogPreference("${translateDelegate.getTranslateById("Format")}?").apply {
           title = translateDelegate.getTranslateById("Format")
            key = "SD0"
            value = "format"
        }.run {
            preferences.add(this)
        }

        ConfirmDialogPreference("${translateDelegate.getTranslateById("DefaultSetting")}?").apply {
            title = translateDelegate.getTranslateById("DefaultSetting")
            key = "FactoryReset"
            value = "FactoryReset"
        }.run {
            preferences.add(this)
        }


        return preferences
    }
}
