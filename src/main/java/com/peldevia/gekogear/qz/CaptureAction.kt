package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.dv.BaseDv

/**
 * Capture result event; success is false when the capture failed.
 */
internal class CaptureAction(val success: Boolean): BaseDv.Event()
