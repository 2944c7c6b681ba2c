package com.peldevia.gekogear.mstart8629

import com.peldevia.gekogear.mstart.dv.BaseDv

/**
 * Marker event with no fields; its type alone is the signal.
 */
class RefreshLiveViewEvent : BaseDv.Event()
