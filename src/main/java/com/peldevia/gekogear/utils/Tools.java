/*
 * Helpers for the app's versionName (empty when the package lookup fails), a mobile-data check
 * built on NetUtils.activeNetwork, and reading a whole stream as UTF-8 text.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tools {
    public static String getAPPVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True while the phone's mobile data is connected. */
    public static boolean isMobleConnected(Context context) {
        NetworkInfo info = NetUtils.activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps multi-byte characters that are split across 4096-byte
        // reads intact. The caller still owns the stream and closes it.
        return out.toString("UTF-8");
    }
}
