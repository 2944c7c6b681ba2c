/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): the served library's native player cannot load on the
 * JVM. Written from the app's callers (CamControlFragment.java, mstart/SStreamPlayer.java): the source a
 * MediaPlayer plays, and the player states MediaPlayer.getPlayerState() reports (Playing is 3).
 */
package org.videolan.libvlc;

import android.net.Uri;

import standin.players.Sources;

public class Media {
    public static class State {
        static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
        public static final int Error = 7;
    }

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** Caching and codec options change nothing here: nothing is buffered or decoded. */
    public void addOption(String option) {
    }

    /** The player keeps what it needs; nothing native to free. */
    public void release() {
    }

    /** The source's length in ms (0 when live), -1 when it cannot be opened: as the ijkplayer stand-in opens it. */
    long open() {
        return Sources.open(uri.toString());
    }
}
