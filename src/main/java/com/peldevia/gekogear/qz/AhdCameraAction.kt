/*
 * Event that QZDv posts for status code 5004; success is true when the device sends status 1.
 */
package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.dv.BaseDv

internal class AhdCameraAction(val success: Boolean) : BaseDv.Event()
