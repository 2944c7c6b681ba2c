/*
 * Wraps android.util.Log behind the isDebug switch, which is false, so none of these methods
 * writes anything.
 */
package com.peldevia.gekogear.utils;

import android.util.Log;

public class MLog {
    private static final boolean isDebug = false;

    public static void log(String log, Object... args) {
        // String.format runs before the switch is checked, so a bad format or an argument mismatch
        // still throws.
        log(String.format(log, args));
    }

    public static void log(Object log) {
        if (isDebug) {
            if (log != null) {
                Log.d("XXXXXXXXXXLOG", " > " + log.toString());
            } else {
                Log.d("XXXXXXXXXXLOG", " > " + "NULL");
            }
        }
    }
    public static void logD(String TAG,String msg){
        if (isDebug){
            Log.d(TAG, msg);
        }
    }
}
