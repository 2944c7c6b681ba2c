package com.peldevia.gekogear.mstart.dv

/**
 * An Event subclass with no fields, told apart only by its type.
 */
class PreviewSourceChange : BaseDv.Event()
