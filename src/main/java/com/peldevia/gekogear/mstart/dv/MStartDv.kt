package com.peldevia.gekogear.mstart.dv

/**
 * Every request URL shares one host; the set and get variants append query parameters.
 */
private const val HOST = "http://192.72.1.1/cgi-bin/Config.cgi?"
private const val SET_ACTION_URL = "http://192.72.1.1/cgi-bin/Config.cgi?action=set&"
private const val GET_ACTION_URL = "http://192.72.1.1/cgi-bin/Config.cgi?action=get&"
private const val BHOST = "http://192.72.1.1"
private const val RTSP_URL = "rtsp://192.72.1.1/liveRTSP/v3"
