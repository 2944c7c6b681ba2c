package com.peldevia.gekogear.mstart8629

import com.peldevia.gekogear.mstart.dv.BaseDv

/**
 * Event reporting whether a capture succeeded or failed.
 */
class CaptureAction(val success: Boolean) : BaseDv.Event()
