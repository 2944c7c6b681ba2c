package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.dv.BaseDv

/**
 * Carries no data; the event type alone signals a lens switch.
 */
internal class CameraLensSwitchEvent : BaseDv.Event()
