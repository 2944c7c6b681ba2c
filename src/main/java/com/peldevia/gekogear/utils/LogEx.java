package com.peldevia.gekogear.utils;

import android.util.Log;

import com.peldevia.gekogear.app.CachException;
import com.peldevia.gekogear.app.Config;

/**
 * Debug log, written only when Config.DEBUG is on; errors are always logged.
 */
public class LogEx {
    private static final String TAG = "gekogear";

    public static void logD(Object msg) {
        if (Config.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logE(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** The crash handler: writes the trace, then ends the process. */
    public static class CatchException extends CachException {
    }
}
