/*
 * Keeps one process-wide Volley queue. On API 23 and later, it can also request a Wi-Fi network
 * and bind the whole process to it while that network lasts.
 */
package com.peldevia.gekogear.protocol.NetWorkRequest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Volley queue, and the binding that sends its traffic over Wi-Fi (the camera's network has
 * no internet, so Android would otherwise route it over mobile data).
 */
public class SNetWorkProtocol {
    private static RequestQueue sRequestQueue;

    public static void initSNetWorkProtocol(Context context) {
        // Must run before getRequestQueue, which returns null until then. Using the application
        // context keeps the queue from holding an activity.
        sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static void bindToWifi(Context context) {
        // bindProcessToNetwork exists only from API 23, so older systems keep the default routing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        manager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding affects every socket the process opens afterwards, not just Volley's.
                manager.bindProcessToNetwork(network);
            }

            @Override
            public void onLost(Network network) {
                // Clearing the binding lets traffic use the default network again once the Wi-Fi
                // network is lost.
                manager.bindProcessToNetwork(null);
            }
        });
    }
}
