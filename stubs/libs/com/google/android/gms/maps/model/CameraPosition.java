/*
 * Stand-in for the Maps SDK's CameraPosition (com.google.android.gms.maps.model):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java):
 * where the map looks (target), its zoom, tilt and bearing.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
