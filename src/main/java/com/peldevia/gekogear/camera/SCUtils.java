package com.peldevia.gekogear.camera;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Small helpers of the camera client: main-thread delivery and the text the camera's XML replies are
 * read with.
 */
public class SCUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs r on the main thread: at once when called there, otherwise posted to the main looper.
     */
    public static void syncRun(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    /**
     * The number in value, or -1 when it is null, empty or not a number.
     */
    public static int str2Int(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The text between the first begin and the next end after it; null when either is missing.
     */
    public static String subStr(String src, String begin, String end) {
        if (src == null) {
            return null;
        }
        int start = src.indexOf(begin);
        if (start < 0) {
            return null;
        }
        start += begin.length();
        int stop = src.indexOf(end, start);
        return stop < 0 ? null : src.substring(start, stop);
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
