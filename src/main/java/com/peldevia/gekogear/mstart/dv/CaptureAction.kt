/*
 * Reports whether the device's reply to a capture request contained OK.
 */
package com.peldevia.gekogear.mstart.dv

class CaptureAction(val success: Boolean) : BaseDv.Event()
