package com.peldevia.gekogear.vlc_util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

import java.util.ArrayList;

/**
 * One LibVLC for the app, made on first use with the given options (the defaults when null).
 */
public class LibVLCUtil {
    private static LibVLC libVLC;

    public static synchronized LibVLC getLibVLC(Context context, ArrayList<String> options) {
        if (libVLC == null) {
            libVLC = options == null ? new LibVLC(context) : new LibVLC(context, options);
        }
        return libVLC;
    }
}
