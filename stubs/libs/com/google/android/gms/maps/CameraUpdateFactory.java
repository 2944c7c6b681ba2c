/*
 * Stand-in for the Maps SDK's CameraUpdateFactory (com.google.android.gms.maps):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java and their _ViewBinding classes).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, position.zoom);
    }
}
