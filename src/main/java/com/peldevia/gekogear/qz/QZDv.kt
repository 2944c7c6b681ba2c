package com.peldevia.gekogear.qz

/**
 * HOST, BHOST and RTSP_URL share one fixed address; only the scheme and port differ.
 */
private const val HOST = "http://192.168.10.1"

private const val BHOST = "http://192.168.10.1:8082"

private const val RTSP_URL = "rtsp://192.168.10.1:8554/"

private const val SET_ACTION_URL = "$BHOST/api/setdeviceinfo/?custom=1"

private const val GET_ACTION_URL = "$BHOST/api/getdeviceinfo/?custom=1"

internal const val EVENT_RECORD_STATUS = 5001

internal const val EVENT_SD_CARD_STATUS = 5002

internal const val EVENT_CAMERA_STATUS = 5003

internal const val IOTYE_CDR_AHD_CAMC_STATUS = 5004

internal const val QZ_TYPE_NORMAL = 0
internal const val QZ_TYPE_URGENT = 2
internal const val QZ_TYPE_CAPTURE = 6
