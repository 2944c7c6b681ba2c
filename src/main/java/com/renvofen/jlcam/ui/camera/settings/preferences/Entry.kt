package com.renvofen.jlcam.ui.camera.settings.preferences

/**
 * One choice of a list setting: the label shown and the value sent to the camera.
 */
class Entry(val name: String, val value: String)
