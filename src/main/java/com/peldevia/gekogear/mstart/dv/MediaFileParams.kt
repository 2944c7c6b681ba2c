package com.peldevia.gekogear.mstart.dv

/**
 * Listing request: from is the start index, and type picks the catalog.
 */
data class MediaFileParams(val from: Int, val type: Int)
