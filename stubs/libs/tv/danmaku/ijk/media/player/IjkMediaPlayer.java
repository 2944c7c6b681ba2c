/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which no package registry serves
 * (and whose native decoder could not load on the JVM anyway). Written from the app's callers
 * (mstart/player/IjkPlayerView.kt, mstart/player/IjkPlayerController.kt, qz/IjkPlayerView.kt): a plain player
 * that decodes nothing. prepareAsync opens the source on the main looper: a local file must exist (its
 * length comes from the placeholder's "sample video <n>s" header, else 0); a network URL is live (length
 * 0) and is opened by a TCP connection to its host and port (1 s timeout). Then prepared, or an error
 * (what 1, extra -1004) that also reports completion when the error listener returns false. While started,
 * the position follows the clock; a file completes when the position reaches its length.
 */
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

import standin.players.Sources;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    /** The four characters "RV32" (32-bit RGB overlay). */
    public static final int SDL_FCC_RV32 = 'R' | 'V' << 8 | '3' << 16 | '2' << 24;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4,
            COMPLETED = 5, STOPPED = 6, ERROR = 7, RELEASED = 8;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private int state = IDLE;
    private long duration;
    private long position;
    private long startedAt;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            long length = Sources.open(dataSource);
            if (length < 0) {
                state = ERROR;
                boolean handled = onError != null && onError.onError(IjkMediaPlayer.this, 1, -1004);
                if (!handled && onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
                return;
            }
            duration = length;
            position = 0;
            state = PREPARED;
            if (Long.valueOf(1).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) start();
            if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
        }
    };

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = COMPLETED;
            if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
        }
    };

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /** Only an idle (new or reset) player takes a source. */
    public void setDataSource(String path) {
        if (state != IDLE) throw new IllegalStateException("setDataSource called in state " + state);
        dataSource = path;
    }

    public void prepareAsync() {
        state = PREPARING;
        handler.post(prepare);
    }

    /** Nothing is drawn: the stand-in decodes no picture. */
    public void setSurface(Surface surface) {
    }

    @Override
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED) return;
        if (position >= duration && duration > 0) position = 0;
        state = STARTED;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(complete);
        if (duration > 0) handler.postDelayed(complete, duration - position);
    }

    public void pause() {
        if (state != STARTED) return;
        position = getCurrentPosition();
        state = PAUSED;
        handler.removeCallbacks(complete);
    }

    public void seekTo(long msec) {
        boolean playing = state == STARTED;
        pause();
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playing) start();
    }

    public void stop() {
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(complete);
        if (state != RELEASED) state = STOPPED;
    }

    /** Back to idle: source, options, length and position are cleared; the listeners stay. */
    public void reset() {
        stop();
        state = IDLE;
        dataSource = null;
        options.clear();
        duration = 0;
        position = 0;
    }

    public void release() {
        stop();
        state = RELEASED;
        onPrepared = null;
        onCompletion = null;
        onError = null;
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public long getCurrentPosition() {
        if (state != STARTED) return position;
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    /** No picture is decoded, so the size is unknown (0). */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /** What was opened: the source and its length, or null before a source is set. */
    public String getMediaInfo() {
        return dataSource == null ? null : dataSource + " (" + duration + " ms)";
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    /** Kept for the callers: nothing is decoded, so there is no info (render start, size...) to report. */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    /** Kept for the callers: there is no native layer to invoke. */
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
    }
}
