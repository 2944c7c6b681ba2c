/*
 * Stand-in for the Maps SDK's UiSettings (com.google.android.gms.maps):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java and their _ViewBinding classes).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /** The stand-in map draws no zoom controls, so there is nothing to switch. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
