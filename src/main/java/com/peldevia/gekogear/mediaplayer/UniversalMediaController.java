/*
 * Binds a control bar to one UniversalVideoView: the play/pause text toggles playback, dragging
 * the bar seeks, and update() redraws the button text, bar and both times from the view's state.
 * While the view plays, update() reposts itself every 500 ms, so the display keeps refreshing
 * until playback stops. update() reads the view without a null check, so setVideoView must come
 * first.
 */
package com.peldevia.gekogear.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevia.gekogear.R;

import java.util.Locale;

/**
 * The controls over a UniversalVideoView: title, play/pause, position bar and times.
 */
public class UniversalMediaController extends FrameLayout {
    private static final int UPDATE_MS = 500;

    private UniversalVideoView mVideoView;
    private TextView mTitle, mPlayPause, mCurrentTime, mTotalTime;
    private SeekBar mSeekBar;

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.uvv_player_controller, this);
        mTitle = findViewById(R.id.uvv_title);
        mPlayPause = findViewById(R.id.uvv_play_pause);
        mCurrentTime = findViewById(R.id.uvv_current_time);
        mTotalTime = findViewById(R.id.uvv_total_time);
        mSeekBar = findViewById(R.id.uvv_seekbar);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setVideoView are ignored. An unprepared view reports isPlaying
                // false, so it gets start(), which records the wish to play until preparation
                // ends.
                if (mVideoView == null) return;
                if (mVideoView.isPlaying()) mVideoView.pause();
                else mVideoView.start();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mVideoView != null) {
                    // Maps bar progress to milliseconds through a long product so the
                    // multiplication cannot overflow int: progress 500 of max 1000 on a 7,200,000
                    // ms file seeks to 3,600,000. Only user drags pass fromUser true; update()'s
                    // own setProgress calls do not seek.
                    mVideoView.seekTo((int) ((long) mVideoView.getDuration() * progress / seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void setVideoView(UniversalVideoView videoView) {
        mVideoView = videoView;
        update();
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /** Shows the player's state now; keeps doing so while it plays. */
    void update() {
        boolean playing = mVideoView.isPlaying();
        int duration = mVideoView.getDuration(), position = mVideoView.getCurrentPosition();
        mPlayPause.setText(playing ? R.string.player_pause : R.string.player_play);
        // This is the inverse of the seek mapping. A duration of 0 (not prepared) shows an empty
        // bar instead of dividing by zero.
        mSeekBar.setProgress(duration > 0 ? (int) ((long) mSeekBar.getMax() * position / duration) : 0);
        mCurrentTime.setText(time(position));
        mTotalTime.setText(time(duration));
        // Removing any pending run first keeps at most one refresh queued, however often update()
        // is called.
        removeCallbacks(mUpdater);
        if (playing) postDelayed(mUpdater, UPDATE_MS);
    }

    private static String time(int ms) {
        // Seconds are truncated. 3,725,000 ms gives 3725 s, shown as 1:02:05; under an hour,
        // 65,000 ms shows as 01:05.
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
