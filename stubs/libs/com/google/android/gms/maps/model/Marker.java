/*
 * Stand-in for the Maps SDK's Marker (com.google.android.gms.maps.model):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java):
 * a marker shown on a map; GoogleMap.addMarker makes it with the map's marker list and view.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> shownOn;
    private final View view;
    private final float rotation;
    private LatLng position;

    public Marker(MarkerOptions options, List<Marker> shownOn, View view) {
        this.shownOn = shownOn;
        this.view = view;
        this.position = options.position;
        this.rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public void remove() {
        shownOn.remove(this);
        view.invalidate();
    }
}
