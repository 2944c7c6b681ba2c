/*
 * Event that QZDv posts for status code 5003; success is true when the device sends status 1.
 */
package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.dv.BaseDv

internal class CameraAction(val success: Boolean) : BaseDv.Event()
