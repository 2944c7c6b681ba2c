/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player), which no package registry
 * serves. Written from the app's callers (mstart/player/IjkPlayerView.kt, qz/IjkPlayerView.kt): the player
 * handed to the listeners, and the listener interfaces those files pass as lambdas.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void start();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** Returning false also reports completion, as a player does when an error was not handled. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
