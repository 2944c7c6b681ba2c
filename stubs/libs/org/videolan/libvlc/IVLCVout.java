/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc): the served library's native player cannot load on
 * the JVM. Written from the app's callers (CamControlFragment.java, mstart/SStreamPlayer.java,
 * mstart/VlcPlayer.kt): the video output of a MediaPlayer, which attaches to a view or surface and tells its
 * callbacks when the surfaces are created and destroyed. No picture is decoded, so no layout is reported.
 */
package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView view);

    void setVideoSurface(Surface surface, SurfaceHolder holder);

    void attachViews();

    void detachViews();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void setWindowSize(int width, int height);

    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                         int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}
