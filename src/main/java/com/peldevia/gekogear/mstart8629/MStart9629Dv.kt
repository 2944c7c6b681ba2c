package com.peldevia.gekogear.mstart8629

private const val BHOST = "http://192.168.1.1"

private const val HOST = "${BHOST}/cgi-bin/Config.cgi?"

/**
 * Ends with an ampersand so callers append the remaining query parameters directly.
 */
private const val SET_ACTION_URL = "${HOST}action=set&"

private const val GET_ACTION_URL = "${HOST}action=get&"

private const val THUMB_HOST = "${BHOST}/thumb"

private const val RTSP_URL = "rtsp://192.168.1.1/liveRTSP/"
