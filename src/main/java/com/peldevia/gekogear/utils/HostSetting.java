package com.peldevia.gekogear.utils;

/**
 * The address setting: when the system property gekogear.host is set, it replaces the host of every
 * camera and server address the app connects to (ports kept; https becomes http). Unset, addresses stand.
 */
public class HostSetting {
    public static final String PROPERTY = "gekogear.host";

    public static String host(String host) {
        String override = System.getProperty(PROPERTY);
        return override == null || override.isEmpty() ? host : override;
    }

    public static String url(String url) {
        String override = System.getProperty(PROPERTY);
        if (override == null || override.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^https://", "http://").replaceFirst("^([a-z]+://)[^/:?#]+", "$1" + override);
    }
}
