/*
 * A FrameLayout that shows a stream through LibVLC on a child SurfaceView and keeps its own height
 * at width divided by 16:9. Visibility is set by lifecycle ON_START/ON_STOP, or by manual
 * onStart/onStop calls, and play() does nothing until onStart has run. play() creates the LibVLC
 * instance and player if they are missing, attaches the surface and starts the media. stop(), also
 * run on ON_PAUSE, tears the player down again. A shared event listener keeps isPlaying in step
 * with the player state and reports loading to the PlayerEvent only when the flag changes.
 */
package com.peldevia.gekogear.mstart;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * A View that plays a video stream with LibVLC
 */
public class SStreamPlayer extends FrameLayout {


    /**
     * Equal to 16/9, about 1.778; onMeasure uses it through VIEW_RATION, and updateSurfaceViewSize
     * uses it to size the VLC window.
     */
    private static final float FIX_16_9 = 16F / 9F;//宽高比

    /**
     * onMeasure divides width by this, so a width of 1080 gives a height of 607 after the int cast
     * truncates 607.5.
     */
    private static final float VIEW_RATION = FIX_16_9;//显示时长款比

    private Context mContext;
    private SurfaceView mSurfaceView;
    private String path;
    //播放状体  true 是缓冲中 ，false  是已经开始播放
    private boolean isLoading = false;
    /**
     * The loading value last seen by the listener; onLoading fires only when the new value differs
     * from it, so a run of same-kind events sends one callback.
     */
    private boolean lastLoading = false;
    private PlayerEvent mPlayerEvent = null;
    private SurfaceHolder mSurfaceHolder;
    private LibVLC mLibVLC;
    private MediaPlayer mediaPlayer;
    /**
     * Set only from the player state in the event listener; play() and stop() reset it to false.
     */
    private boolean isPlaying;
    private int videoBottom = 0;
    /**
     * play() starts nothing while this is false, so onStart must come before play.
     */
    private boolean isVisibility;//是否在用户界面
    private MediaPlayer.EventListener eventListener;


    public SStreamPlayer(Context context) {
        super(context);
        init();
    }

    public SStreamPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * playerEvent must not be null, because onLoading(true) is called on it at once.
     */
    public void setPlayerEvent(PlayerEvent playerEvent) {
        this.mPlayerEvent = playerEvent;
        mPlayerEvent.onLoading(true);
    }

    private void init() {
        Context context = getContext();

        // Only a LifecycleOwner context gets automatic visibility tracking; any other context must
        // call onStart and onStop itself, as the log says.
        if (context instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) context).getLifecycle();
            lifecycle.addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_START) {
                        onStart();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        onStop();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        // The observer removes itself so the destroyed lifecycle no longer holds
                        // this view.
                        source.getLifecycle().removeObserver(this);
                    } else if (event == Lifecycle.Event.ON_PAUSE) {
                        // stop() releases the player, whatever its state; a later play() builds
                        // a new one.
                        stop();
                    }
                }
            });
        } else {
            Log.e(getClass().getSimpleName(), "你需要手动调用 onStart 和 onStop 方法！");
        }

        mContext = context;
        eventListener = new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                try {
                    // Playing sets the flag, and Stopped, Ended, Error or Paused clear it; any
                    // other state leaves it as it was.
                    if (mediaPlayer.getPlayerState() == Media.State.Playing) {
                        isPlaying = true;
                    } else if (mediaPlayer.getPlayerState() == Media.State.Stopped ||
                            mediaPlayer.getPlayerState() == Media.State.Ended ||
                            mediaPlayer.getPlayerState() == Media.State.Error ||
                            mediaPlayer.getPlayerState() == Media.State.Paused) {
                        isPlaying = false;
                    }
                } catch (Exception e) {
                    Log.d("vlc-1231313213", e.toString());
                }
                // Loading ends once playback reports time or position progress
                isLoading = !(event.type == MediaPlayer.Event.TimeChanged || event.type == MediaPlayer.Event.PositionChanged);
                // For example, after a TimeChanged event set the flag to false, a later Buffering
                // event sets it to true, which differs from lastLoading, so onLoading(true) is
                // sent.
                if (isLoading != lastLoading && mPlayerEvent != null) {
                    mPlayerEvent.onLoading(isLoading);
                }
                lastLoading = isLoading;
            }
        };
        mSurfaceView = new SurfaceView(context);
        LayoutParams recordParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recordParams.gravity = Gravity.CENTER;
        addView(mSurfaceView, recordParams);
        mSurfaceView.getHolder().setFormat(PixelFormat.RGB_888);
        if (mSurfaceHolder == null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.setKeepScreenOn(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is derived from the width alone, and the height spec is ignored.
        int height = (int) (width / VIEW_RATION);
        // Children are measured at exactly the computed height.
        measureChildren(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * An existing LibVLC instance and player are reused; new ones appear only after stop() has
     * nulled them, and only a new player gets the surface attached.
     */
    private void createPlayer() {
        final ArrayList<String> args = new ArrayList<>();
        args.add("--network-caching=500");
        args.add("--file-caching=500");
        if (mLibVLC == null) {
            mLibVLC = new LibVLC(this.getContext().getApplicationContext(), args);
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(mLibVLC);
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoSurface(mSurfaceHolder.getSurface(), mSurfaceHolder);
            vlcVout.attachViews();
        }
        // Runs on every call, so each play() resizes the output.
        updateSurfaceViewSize();
    }

    public void play(String path) {
        this.path = path;
        isPlaying = false;
        // The path is stored even when nothing starts, such as on an empty path or while the view
        // is not visible.
        if (!TextUtils.isEmpty(path) && isVisibility) {
            createPlayer();

            Uri uri = Uri.parse(this.path);
            Media m = new Media(mLibVLC, uri);
            m.addOption(":file-caching=500");

            m.addOption(":network-caching=500");
            if (mPlayerEvent != null) {
                mPlayerEvent.onLoading(true);
            }
            m.addOption(":codec=all");
            mediaPlayer.setMedia(m);
            // The local Media is released once it has been handed to the player.
            m.release();
            mediaPlayer.setEventListener(eventListener);
            mediaPlayer.setVideoTrackEnabled(true);
            mediaPlayer.play();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSurfaceViewSize();
    }

    private void updateSurfaceViewSize() {
        if (mediaPlayer != null && mSurfaceView != null) {
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            Point windowSize = new Point();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(windowSize);
            // This uses the real display width, not the view's width; a width of 1080 gives sv =
            // 607 and the aspect string "1080:607".
            int sh = windowSize.x;
            int sv = (int) (sh / FIX_16_9);//确保为16/9的宽高比
            vlcVout.setWindowSize(sh, sv);
            mediaPlayer.setAspectRatio(sh + ":" + sv);
            // A scale of 0 lets VLC fit the video to the window size set above.
            mediaPlayer.setScale(0.f);
            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            // The surface height follows the display width, so it can differ from the height that
            // onMeasure gives this view.
            lp.height = sv;
            mSurfaceView.setLayoutParams(lp);
        }
    }


    public void onStart() {
        isVisibility = true;
    }


    public void onStop() {
        isVisibility = false;
    }


    /**
     * Reflects only the most recent player event, so it can lag behind the real state.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void stop() {
        // Loading false is reported even when no player exists.
        if (mPlayerEvent != null) {
            mPlayerEvent.onLoading(false);
        }
        // The player and LibVLC are released whatever the play state (buffering, paused, ended).
        if (mediaPlayer != null) {
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            mediaPlayer.setVideoTrackEnabled(false);
            vlcVout.detachViews();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer.setEventListener(null);
            mediaPlayer = null;
            isPlaying = false;
            // The LibVLC instance is released together with the player, so the next play()
            // recreates both.
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    /**
     * onLoading is called from setPlayerEvent, play, stop, and from the listener when loading
     * changes.
     */
    public interface PlayerEvent {
        /**
         * 是否在加载
         *
         * @param loading
         */
        void onLoading(boolean loading);
    }


}
