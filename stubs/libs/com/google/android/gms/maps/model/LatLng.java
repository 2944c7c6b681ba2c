/*
 * Stand-in for the Maps SDK's LatLng (com.google.android.gms.maps.model):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java):
 * a point in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
