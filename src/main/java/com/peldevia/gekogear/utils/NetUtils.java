/*
 * Queries the Wi-Fi and connectivity services through the application context, answering false or
 * an empty string when a service or its data is missing. activeNetwork is also used by Tools.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetUtils {
    public static boolean isWifiOpened(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The Wi-Fi gateway as dotted IPv4 (the camera, when the phone is on its Wi-Fi); "" when unknown.
     */
    public static String getWifiRemoteIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        // A zero gateway is treated as unknown, as is a missing Wi-Fi service.
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return "";
        }
        int ip = dhcpInfo.gateway;
        // The lowest byte is taken as the first octet, so gateway 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
