package com.peldevia.gekogear.mstart8629

import com.peldevia.gekogear.mstart.dv.BaseDv

/**
 * An event with no fields; its type alone carries the meaning.
 */
class CameraLensSwitchEvent : BaseDv.Event()
