/*
 * Stand-in for the Maps SDK's CameraUpdate (com.google.android.gms.maps):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java and their _ViewBinding classes):
 * a camera change made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    /** A whole new position, or the current one at the new zoom. */
    CameraPosition apply(CameraPosition current) {
        return position != null ? position : new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }
}
