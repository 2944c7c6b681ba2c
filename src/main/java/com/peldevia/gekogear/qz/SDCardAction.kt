/*
 * A BaseDv event carrying only a success flag for SD card.
 */
package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.dv.BaseDv

class SDCardAction(val success: Boolean) : BaseDv.Event()
