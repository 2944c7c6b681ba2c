/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): the served library's native player cannot load
 * on the JVM. Written from the app's callers (CamControlFragment.java, mstart/SStreamPlayer.java,
 * mstart/VlcPlayer.kt, PlayVideoGoogleActivity.java): a plain player that decodes nothing. play() opens the
 * media on the main looper (see Media.open) and sends Opening, then Playing and TimeChanged with
 * getPlayerState() == Media.State.Playing (3), or EncounteredError with state Error. A file with a known
 * length sends EndReached (state Ended) when its playing time reaches that length. Events go to the
 * listener on the main looper.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;
        public static final int TimeChanged = 7;
        public static final int PositionChanged = 8;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private Media media;
    private EventListener listener;
    private int state;
    private long length;
    private long played;
    private long startedAt;

    private final Runnable open = new Runnable() {
        @Override
        public void run() {
            deliver(Event.Opening);
            length = media.open();
            if (length < 0) {
                state = Media.State.Error;
                deliver(Event.EncounteredError);
                return;
            }
            played = 0;
            begin();
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            state = Media.State.Ended;
            played = length;
            deliver(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        stopClock();
        this.media = media;
        state = 0;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public int getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == Media.State.Playing;
    }

    /** Opens the media (from the start after a stop, an end or an error), or resumes after a pause. */
    public void play() {
        if (media == null || state == Media.State.Playing || state == Media.State.Opening) return;
        if (state == Media.State.Paused) {
            begin();
            return;
        }
        state = Media.State.Opening;
        handler.post(open);
    }

    public void pause() {
        if (state != Media.State.Playing) return;
        played += SystemClock.uptimeMillis() - startedAt;
        stopClock();
        state = Media.State.Paused;
        send(Event.Paused);
    }

    public void stop() {
        stopClock();
        if (state == 0) return;
        state = Media.State.Stopped;
        send(Event.Stopped);
    }

    public void release() {
        stopClock();
        listener = null;
        media = null;
        state = 0;
    }

    /** No picture: track, aspect ratio and scale change nothing here. */
    public void setVideoTrackEnabled(boolean enabled) {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    private void begin() {
        state = Media.State.Playing;
        startedAt = SystemClock.uptimeMillis();
        send(Event.Playing);
        send(Event.TimeChanged);
        if (length > 0) handler.postDelayed(end, length - played);
    }

    private void stopClock() {
        handler.removeCallbacks(open);
        handler.removeCallbacks(end);
    }

    /** Delivered on the main looper after the current work, as the state then stands. */
    private void send(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(type);
            }
        });
    }

    private void deliver(int type) {
        if (listener != null) listener.onEvent(new Event(type));
    }

    private static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private boolean hasTarget;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView view) {
            hasTarget = view != null;
        }

        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder holder) {
            hasTarget = surface != null;
        }

        @Override
        public void attachViews() {
            if (attached || !hasTarget) return;
            attached = true;
            for (Callback c : new ArrayList<>(callbacks)) c.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!attached) return;
            attached = false;
            for (Callback c : new ArrayList<>(callbacks)) c.onSurfacesDestroyed(this);
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /** Nothing is drawn, so the window size changes nothing. */
        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
