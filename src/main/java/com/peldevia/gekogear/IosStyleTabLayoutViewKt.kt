package com.peldevia.gekogear

/**
 * Shape tags for tab backgrounds, only compared with each other in createItemBackground.
 */
internal const val ITEM_LEFT = 1

internal const val ITEM_MID = 2

internal const val ITEM_RIGHT = 3
