/*
 * Plays one file at a time through a MediaPlayer drawn on this view's surface. setVideoPath
 * releases any earlier player, builds a new one, wires its listeners and prepares it
 * asynchronously. mPrepared gates every call into the player, and mWantPlaying remembers a start()
 * made before preparation so onPrepared can act on it. The surface callbacks attach or detach the
 * display as the surface comes and goes, and onMeasure fits the view to the size the player
 * reports. The attached controller is told to redraw after each state change.
 */
package com.peldevia.gekogear.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldevia.gekogear.utils.LogEx;

import java.io.IOException;

/**
 * A video view over android.media.MediaPlayer. The file is opened as soon as its path is set and
 * drawn once the surface exists; start() may come before or after, playback begins when both the
 * file is prepared and start was asked for. The callback hears start, pause, buffering and scale.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * This is true only from onPrepared until release or an error. While it is false, position and
     * duration read 0 and seeks are dropped.
     */
    private boolean mPrepared;
    /**
     * Holds the caller's intent to play. start sets it; pause, completion and errors clear it. It
     * survives preparation, so an early start is not lost.
     */
    private boolean mWantPlaying;
    private int mVideoWidth, mVideoHeight;
    private VideoViewCallback mCallback;
    private UniversalMediaController mMediaController;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        // Releasing first means the old player never keeps playing beside the new one, and it
        // resets mPrepared so the old file's state does not carry over.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // A start() made while preparing only set mWantPlaying; playback begins here.
                if (mWantPlaying) start();
                if (mMediaController != null) mMediaController.update();
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                // The new size only takes effect in onMeasure, which needs another layout pass.
                requestLayout();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the intent makes isPlaying false, so the controller shows play and
                // stops its refresh loop.
                mWantPlaying = false;
                if (mMediaController != null) mMediaController.update();
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) mCallback.onBufferingStart(mp);
                if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) mCallback.onBufferingEnd(mp);
                return false;
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogEx.logD("UniversalVideoView error " + what + "/" + extra);
                mPrepared = false;
                mWantPlaying = false;
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // If the surface already exists, it is attached now; otherwise surfaceCreated attaches
            // it later.
            if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad path or player state is only logged. mPrepared stays false, so the view acts
            // as if nothing is loaded.
            LogEx.logE(e);
        }
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void start() {
        mWantPlaying = true;
        // The isPlaying check keeps a repeated start from firing onStart and the controller update
        // twice.
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mCallback != null) mCallback.onStart(mMediaPlayer);
            if (mMediaController != null) mMediaController.update();
        }
    }

    public void pause() {
        mWantPlaying = false;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mCallback != null) mCallback.onPause(mMediaPlayer);
            if (mMediaController != null) mMediaController.update();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void seekTo(int msec) {
        if (mPrepared) mMediaPlayer.seekTo(msec);
    }

    public void setFullscreen(boolean fullscreen) {
        if (mCallback != null) mCallback.onScaleChange(fullscreen);
    }

    /**
     * Nulling the player makes the surface callbacks skip it. Playing again needs a new
     * setVideoPath.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves its window.
        release();
    }

    /** Keeps the video's aspect ratio inside the space given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the space the parent allows, then shrinks one side to keep the ratio. For a
        // 1920x1080 video in 1000x1000, 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 =
        // 562.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > width * mVideoHeight) height = width * mVideoHeight / mVideoWidth;
            else width = height * mVideoWidth / mVideoHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        // Detaching keeps the player from drawing to a surface that no longer exists.
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
    }
}
