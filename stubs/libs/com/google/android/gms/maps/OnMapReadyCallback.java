/*
 * Stand-in for the Maps SDK's OnMapReadyCallback (com.google.android.gms.maps):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java and their _ViewBinding classes):
 * what MapView.getMapAsync calls, on the main looper, with the view's map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
