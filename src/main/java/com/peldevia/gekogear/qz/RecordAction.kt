package com.peldevia.gekogear.qz

import com.peldevia.gekogear.mstart.dv.BaseDv

/**
 * 录像状态
 */
class RecordAction(val success: Boolean) : BaseDv.Event()
