package com.peldevia.gekogear.interfaces;

/**
 * The phone's Wi-Fi connected or lost.
 */
public interface WifiStateChangeListener {
    void connect();

    void disconnect();
}
