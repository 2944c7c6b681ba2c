/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc): the served library's native player cannot load on the
 * JVM. Written from the app's callers (ui/fragment/CamControlFragment.java through vlc_util/LibVLCUtil,
 * mstart/SStreamPlayer.java, mstart/VlcPlayer.kt, ui/activity/PlayVideoGoogleActivity.java): the instance a
 * MediaPlayer and a Media are made from. It holds nothing; options are accepted and unused.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context) {
    }

    public LibVLC(Context context, List<String> options) {
    }

    /** Nothing native to free. */
    public void release() {
    }
}
