/*
 * Shows the live video stream of a Wi-Fi dash camera through LibVLC, with an elapsed recording
 * time, a blinking red point, still capture, fullscreen switching and a reaction to Wi-Fi loss.
 * onActivityCreated wires up the Wi-Fi receiver, EventBus, the DriveRecorder singleton and, for a
 * double camera, swipe handling that stops the stream, asks the camera to switch views and
 * restarts playback when the camera reports success. onResume starts the first stream directly and
 * later restarts go through setUserVisibleHint, which onPause also uses to stop everything.
 * startPlay builds a new MediaPlayer each time and then queues messages on the handler field that
 * redo the layout for the current orientation. The fields mediaPlayer, vlcVout, callback and
 * eventListener are shared by startPlay, stopPlay, pausePlay, resumePlay and the Wi-Fi receiver,
 * so the stopping and pausing methods need a startPlay first.
 */
package com.peldevia.gekogear.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.gekogear.GlideApp;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.ISCameraCallBack;
import com.peldevia.gekogear.camera.RecodeTimeListener;
import com.peldevia.gekogear.camera.SCResponse;
import com.peldevia.gekogear.camera.SCUtils;
import com.peldevia.gekogear.interfaces.PlayerChangeListener;
import com.peldevia.gekogear.interfaces.PlayerTouchListener;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.activity.CamControlActivity;
import com.peldevia.gekogear.ui.activity.CamSettingsActivity;
import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.widget.RatioFrameLayout;
import com.peldevia.gekogear.ui.widget.ScollerPlayer;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.StrUtils;
import com.peldevia.gekogear.utils.ToastTool;
import com.peldevia.gekogear.utils.UIUtils;
import com.peldevia.gekogear.vlc_util.LibVLCUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements RecodeTimeListener so the recorder can push the elapsed recording time into
 * onRecordeTime, which the fragment registers for in onActivityCreated.
 */
public class CamControlFragment extends Fragment implements RecodeTimeListener {

    @BindView(R.id.image_setting)
    ImageView IVSetting;
    @BindView(R.id.image_full)
    ImageView IVFullScreen;
    @BindView(R.id.exite_full)
    ImageView IVExiteFullScreen;

    /**
     * Video surface for LibVLC; it also gets the touch events that the activity forwards through
     * listener, and the double-camera swipes are detected on it.
     */
    @BindView(R.id.srfc)
    ScollerPlayer srfc;

    @BindView(R.id.btn_capture)
    View mBtnCapture;
    @BindView(R.id.player_layout)
    RatioFrameLayout playerLayout;

    @BindView(R.id.sc_time_txt)
    TextView mTimeTv;
    @BindView(R.id.sc_red_point)
    ImageView mRedPoint;
    /**
     * Holds a copy of the last captured photo only while the shrink-and-fade animation runs.
     */
    @BindView(R.id.iv_cover)
    ImageView mIvCover;

    /**
     * Cover shown during a double-camera view switch; the isFinish callback hides it once the
     * camera reports success.
     */
    @BindView(R.id.im_for_cover)
    ImageView imageCover;

    /**
     * Stays visible until eventListener sees the player reach the Playing state.
     */
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    @BindView(R.id.title_layout)
    LinearLayout titleLayout;

    /**
     * The LibVLC objects below are rebuilt by every startPlay. callback and eventListener are kept
     * in fields so stopPlay and pausePlay can remove the same instances and resumePlay can add
     * them back.
     */
    private LibVLC libvlc;
    private MediaPlayer mediaPlayer;
    private IVLCVout vlcVout;
    private IVLCVout.Callback callback;
    private MediaPlayer.EventListener eventListener;
    Unbinder unbinder;
    /**
     * Binding made in onViewCreated; this is the one that onDestroyView unbinds.
     */
    private Unbinder mUnbinder;
    private DriveRecorder mCamera;
    /**
     * Set from the decoder's reported frame size in onNewLayout.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Handler created on the thread that builds the fragment. It runs the hideRedPoint blinks and
     * the delayed restart after a camera switch.
     */
    private Handler delayHandler = new Handler();
    /**
     * Last stream URL after HostSetting.url, kept so the no-argument startPlay can replay it.
     */
    private String path;

    private WifiReceiver receiver;//wifi广播
    /**
     * Counts startPlay calls; onResume reads a value above zero as "a player already exists" and
     * resumes instead of starting fresh.
     */
    private int playCount = 0;
    /**
     * Kept so onDestroyView can unregister the same instance it registered.
     */
    private CamControlActivity.MyTouchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frg_cam_control, container, false);
        unbinder = ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered on the activity here and unregistered in onDetach, so the two
        // calls must stay paired.
        registerWifi();

        EventBusUtils.register(this);
        // Shared singleton; this fragment adds itself as time listener and releases the recorder
        // in onDetach.
        mCamera = DriveRecorder.getInstance();
        mCamera.addRecordeTimeListener(this);

        // Shown before any stream starts; eventListener hides it.
        mPbLoading.setVisibility(View.VISIBLE);
        if (mCamera.isDoublecam) {
            srfc.setPlayerTouchListener(new PlayerTouchListener() {
                @Override
                public void touchToRight(int currentViewLinkType) {

                    Log.d("1231321", "touchToRight:  --------------------   禁止划");
                    // Marks a view switch as in progress; eventListener clears it once the new
                    // stream is Playing.
                    srfc.setIsChangeView(true);

                    // The old stream is stopped and detached before the camera is asked to switch,
                    // so the surface is not fed while the source changes.
                    stopPlay();

                    // The camera's answer comes back asynchronously through the
                    // PlayerChangeListener set below.
                    mCamera.sendCmdChangePlayerUI(currentViewLinkType);


                    srfc.setCurrentViewLinkType(currentViewLinkType);


                }

                @Override
                public void touchToLeft(int currentViewLinkType) {
                    Log.d("1231321", "touchToLeft:  --------------------   禁止划");
                    srfc.setIsChangeView(true);

                    stopPlay();

                    mCamera.sendCmdChangePlayerUI(currentViewLinkType);

                    srfc.setCurrentViewLinkType(currentViewLinkType);

                }
            });

            //Camera类里的回调监听切换界面
            mCamera.setPlayerChangeListener(new PlayerChangeListener() {
                @Override
                public void isFinish(boolean isSuccess) {
                    // On success, the cover is hidden and playback restarted 1 s later, on the main
                    // thread, which is not blocked meanwhile. When isSuccess is false, the cover
                    // stays and the swipe lock stays set.
                    if (isSuccess) {
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The view may be gone (unbound) by then.
                                if (imageCover == null) return;
                                imageCover.setVisibility(View.INVISIBLE);
                                startPlay();
                            }
                        }, 1000);
                    }
                }
            });
            // Gives the swipe view the same cover image that isFinish later hides.
            srfc.setCover(imageCover);
        }

        listener = new CamControlActivity.MyTouchListener() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Forwards every activity touch event to the video view so it can detect swipes.
                srfc.onTouchEvent(event);
                return false;
            }
        };
        ((CamControlActivity) getActivity()).registerMyTouchListener(listener);

        // Same free-space threshold as in setUserVisibleHint; below it the recording timer is not
        // started.
        if (DriveApp.SDCardFreeSpaceNum > 1) {
            mCamera.startRecTimeUpdate();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the EventBus registration in onActivityCreated.
        EventBusUtils.unregister(this);
        mUnbinder.unbind();
        ((CamControlActivity) getActivity()).unRegisterMyTouchListener(listener);

    }

    //eventBus接收
    @Subscribe
    public void onMessageEvent(MessageEvent event) {

        // An event with tag 22 queues handler message 0, which shows the SD error toast and
        // restarts the stream after one second.
        if (event.tag == 22) {
            handler.sendEmptyMessage(0);
        }


    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, including returns from the settings screen.
        DriveRecorder.getInstance().synchronizeTime(); //同步行车记录仪时间

        // After the first start, setUserVisibleHint(true) restarts playback. It needs mediaPlayer
        // to be non-null, which holds once startPlay has run.
        if (playCount > 0) {
            Log.d("7584221", "onPause: --------------切换屏,恢复");

            mPbLoading.setVisibility(View.VISIBLE);

            setUserVisibleHint(true);
        } else {
            Log.d("7584221", "onPause: --------------第一次，直接播");
            if (mCamera.isDoublecam) {
                // In double-camera mode startPlay uses URL_PHOTO whatever it is passed, so this
                // branch only makes the choice explicit.
                startPlay(DriveRecorder.URL_PHOTO);
            } else {
                startPlay(DriveRecorder.URL_VIDEO);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("7584221", "onPause: --------------切换屏,暂停");
        // Stops playback and the recording display through the same path that the invisible branch
        // of setUserVisibleHint takes.
        setUserVisibleHint(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the shared recorder together with this screen.
        if (mCamera != null) {
            mCamera.release();
        }
        // The player kept since the last startPlay is released with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Must be the same receiver instance that registerWifi registered; hideRedPoint is also
        // dropped so no blink fires after detach.
        getActivity().unregisterReceiver(receiver);//wifi

        delayHandler.removeCallbacks(hideRedPoint);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework hint is still recorded by super, but before the first startPlay there is
        // no stream to start or stop.
        if (mediaPlayer == null) {
            return;
        }
        Log.d("11121212312312", "setUserVisibleHint: ------------mediaPlayer不为null-------------执行");
        if (isVisibleToUser) {
            if (DriveApp.SDCardFreeSpaceNum > 1) {
                Log.d("4513213", "setUserVisibleHint:  ----------------  走着");

                // When visible and storage allows it, the steps run as a chain: switch to record
                // mode, restart the time updates, call take(true), then after 50 ms restart the
                // stream. Each step starts in the callback of the one before.
                mCamera.changeCameraModel(DriveRecorder.CAMERA_MODEL_RECORD, new ISCameraCallBack<SCResponse>() {

                    @Override
                    public void callBack(int resultCode, SCResponse msg) {
                        mCamera.startRecTimeUpdate();

                        // resultCode is not checked at either step, so playback restarts whatever
                        // the camera answered.
                        DriveRecorder.getInstance().take(true, new ISCameraCallBack<SCResponse>() {
                            @Override
                            public void callBack(int resultCode, SCResponse msg) {

                                new Handler().postDelayed(new Runnable() {//防止startPlay的时候而为空
                                    @Override
                                    public void run() {

                                        // onDetach may have released and nulled the player during
                                        // the delay, so it is checked again here.
                                        if (mediaPlayer == null) {
                                            return;
                                        }
                                        if (mCamera.isDoublecam) {
                                            startPlay(DriveRecorder.URL_PHOTO);
                                        } else {
                                            startPlay(DriveRecorder.URL_VIDEO);
                                        }
                                    }
                                }, 50);
                            }
                        });
                    }
                });
            } else {
                // Without enough free space, record mode is skipped and only the stream is
                // restarted.
                Log.d("4513213", "setUserVisibleHint:  ----------------  走着   " + DriveApp.SDCardFreeSpaceNum);
                if (mediaPlayer == null) {
                    return;
                }
                if (mCamera.isDoublecam) {
                    startPlay(DriveRecorder.URL_PHOTO);
                } else {
                    startPlay(DriveRecorder.URL_VIDEO);
                }
            }
        } else {
            // These steps are the same ones stopPlay opens with; stopPlay then stops and detaches
            // the player.
            mTimeTv.setText("");
            mTimeTv.setVisibility(View.INVISIBLE);
            mRedPoint.setVisibility(View.INVISIBLE);

            Log.d("4541321", "setUserVisibleHint:  --------------------   remove");
            mCamera.stopRecTime();            //暂停计时
            delayHandler.removeCallbacks(hideRedPoint);
            mCamera.cancelRecordTime();
            stopPlay();
        }

    }

    @OnClick({R.id.btn_capture, R.id.iv_cover})
    public void onCaptureClick() {
        capture();
    }

    /**
     * Copies Glide's downloaded file to a timestamped .jpg under the phone's Camera folder and
     * re-enables capture. It shows a toast, animates from the saved copy and deletes the
     * downloaded file. Finally it asks the media scanner to index the copy. Deleting src after the
     * animation is fine because the animation decodes dest.
     */
    private void downloadPicture(File src) {
        String dest = FileUtils.getSdPath("/Camera") + File.separator + StrUtils.formatTime(System.currentTimeMillis()) + ".jpg";
        FileUtils.copyFile(src.getAbsolutePath(), dest);
        captureBtnEnable(true);
        ToastTool.showShort(DriveApp.getContext(), R.string.the_picture_has_been_saved_to_the_phone_album);
        doScreenshotAnimation(dest);
        src.delete();
        MediaScannerConnection.scanFile(UIUtils.getContext(), new String[]{dest}, null, null);// 通知相册刷新图片库
    }

    // 播放截图缩放动画
    private void doScreenshotAnimation(String file) {
        try {
            // The cover takes the video view's layout size so the animation starts at the size of
            // the picture. In landscape this copies MATCH_PARENT, which changeLandscape gives
            // srfc.
            ViewGroup.LayoutParams params = srfc.getLayoutParams();
            ViewGroup.LayoutParams params2 = mIvCover.getLayoutParams();
            params2.width = params.width;
            params2.height = params.height;
            mIvCover.setLayoutParams(params2);

            // The file is decoded at full size; an OutOfMemoryError is caught, so a very large
            // photo only skips the animation.
            Bitmap bm = BitmapFactory.decodeFile(file);
            mIvCover.setImageBitmap(bm);
            screenshotAnimation();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void screenshotAnimation() {
        // Scales from 1 to 0 around the horizontal center (0.5) and the bottom edge (1.0), so the
        // image shrinks toward the bottom center while fading out. Both run for 500 ms and share
        // the set's accelerate interpolator.
        ScaleAnimation s = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        s.setDuration(500);
        AlphaAnimation a = new AlphaAnimation(1f, 0);
        a.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(s);
        set.addAnimation(a);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIvCover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE afterwards, so the cover takes no space and blocks no taps on the video
                // once the animation ends.
                mIvCover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mIvCover.startAnimation(set);
    }

    @Override
    public void onRecordeTime(final int time) {
        // Non-positive times are ignored. Each tick shows the red point and schedules hideRedPoint to
        // hide it 500 ms later, so the point blinks once per tick.
        if (time <= 0) {
            return;
        }
        // mTimeTv is null after the views are unbound, so ticks that arrive after the view is
        // destroyed are dropped.
        if (!isDetached() && mTimeTv != null) {
            Log.d("4541321", "onRecordeTime:  ----------------------   更新");
            mRedPoint.setVisibility(View.VISIBLE);
            mTimeTv.setText(SCUtils.formatTime(time));
            mTimeTv.setVisibility(View.VISIBLE);
            delayHandler.postDelayed(hideRedPoint, 500);
        }
    }


    /**
     * A disabled button is drawn at half opacity. The null check covers camera and Glide callbacks
     * that run after the views are unbound.
     */
    private void captureBtnEnable(boolean enable) {
        if (mBtnCapture == null) {
            return;
        }
        mBtnCapture.setEnabled(enable);
        float alpha = enable ? 1.0f : 0.5f;
        mBtnCapture.setAlpha(alpha);
    }

    private void capture() {
        // Re-enabled on each outcome: right after the camera reports success (before the photo is
        // downloaded), on a failure code, or when the download fails.
        captureBtnEnable(false);
        mCamera.capture(new ISCameraCallBack<SCResponse>() {
            @Override
            public void callBack(int resultCode, SCResponse response) {
                MLog.logD("tag", "tag_bt" + resultCode);
                if (resultCode == DriveRecorder.CODE_SUCCESS) {

                    captureBtnEnable(true);


                    Log.d("45631321321", "callBack:  ---------------------  http://192.168.1.254/?custom=1&cmd=2018");
                    // Fetches the captured photo with Glide into a cached File; HostSetting.url
                    // resolves the address before the request.
                    GlideApp.with(DriveApp.getContext()).load(HostSetting.url("http://192.168.1.254/?custom=1&cmd=2018")).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            try {
                                // Exceptions from the copy or animation are only printed; the
                                // button was already re-enabled above.
                                downloadPicture(resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            captureBtnEnable(true);
                        }
                    });
                } else {
                    captureBtnEnable(true);
                }
            }
        });
    }


    /**
     * 注册WIFI广播
     */
    private void registerWifi() {
        // An inner class, so it is built with this fragment's context and activity and can reach
        // the fragment's fields.
        receiver = new CamControlFragment.WifiReceiver(getContext(), getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//状态改变
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络连接改变
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Inner receiver, so it can reach the player, the time views and delayHandler of the fragment.
     */
    public class WifiReceiver extends BroadcastReceiver {

        private static final String TAG = "wifiReceiver";
        private Context context;
        private Activity activity;

        /**
         * Built while registerWifi runs in onActivityCreated, so the cleanup runs on that thread's
         * looper. It stops and releases the stream only if it is playing, then clears the time
         * display, stops the recording timer and drops any pending blink.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(context, "wifi断开连接", Toast.LENGTH_SHORT).show();

                // A player that exists but is not playing is left in place, so mediaPlayer stays
                // non-null in that case.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                mTimeTv.setText("");
                mTimeTv.setVisibility(View.INVISIBLE);
                mRedPoint.setVisibility(View.INVISIBLE);
                mCamera.stopRecTime();

                delayHandler.removeCallbacks(hideRedPoint);

            }
        };

        public WifiReceiver(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //监听wifi网络改变的状态
            if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {
                Log.i(TAG, "wifi信号强度变化");
            }
            // On a disconnect the cleanup is queued and MainActivity is started; on a connect only
            // the SSID is logged. Other network states are ignored.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {//断开连接


                    handler.sendEmptyMessage(0);

                    // Uses the outer fragment's getActivity(), not the stored activity field.
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));


                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {//连接成功
                    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = manager.getConnectionInfo();

                    Log.i(TAG, "连接到网络 " + wifiInfo.getSSID());
                }
            }
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Falls back to WIFI_STATE_DISABLED when the extra is missing, so a missing value
                // logs as "switched off".
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(TAG, "系统关闭wifi");
                } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i(TAG, "系统开启wifi");
                }
            }
        }
    }

    @OnClick({R.id.exite_full, R.id.image_full, R.id.image_setting})
    public void onViewClicked(View view) {
        // Only the requested orientation changes here; the layout switch follows in
        // onConfigurationChanged through handler messages 2 and 3.
        switch (view.getId()) {
            case R.id.exite_full://退出全屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                break;
            case R.id.image_full://全屏显示
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                break;
            case R.id.image_setting:
                startActivity(new Intent(getActivity(), CamSettingsActivity.class));
                break;

        }
    }

    /**
     * Counterpart of resumePlay: it detaches the surface and listeners but keeps the media, so
     * resumePlay can reattach the same callback and listener and continue. Both require an earlier
     * startPlay.
     */
    private void pausePlay() {


        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        vlcVout.detachViews();
        vlcVout.removeCallback(callback);
        mediaPlayer.setEventListener(null);
    }

    private void resumePlay() {

        // The view must be set before attachViews so the output has a surface to attach to.
        vlcVout.setVideoView(srfc);
        vlcVout.attachViews();
        vlcVout.addCallback(callback);
        mediaPlayer.setEventListener(eventListener);

        mediaPlayer.play();
    }

    /**
     * Requires an earlier startPlay, because mediaPlayer and vlcVout are used without null checks.
     * The player is stopped only while playing, and not released, since the field keeps it: the
     * next startPlay or onDetach releases it.
     */
    public void stopPlay() {
        mTimeTv.setText("");
        mTimeTv.setVisibility(View.INVISIBLE);
        mRedPoint.setVisibility(View.INVISIBLE);
        Log.d("4541321", "setUserVisibleHint:  --------------------   remove");


        mCamera.stopRecTime();            //暂停计时
        delayHandler.removeCallbacks(hideRedPoint);
        mCamera.cancelRecordTime();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        vlcVout.detachViews();
        vlcVout.removeCallback(callback);
        mediaPlayer.setEventListener(null);
    }

    /**
     * Posted on srfc's queue so the restart runs after pending view work. This overload is called
     * only from the double-camera isFinish callback, where startPlay(String) switches to URL_PHOTO
     * anyway.
     */
    public void startPlay() {

        if (srfc != null) {
            srfc.post(new Runnable() {
                public void run() {
                    startPlay(path);
                }
            });
        }
    }

    public void startPlay(String path) {
        // In double-camera mode the argument is ignored and URL_PHOTO is used. The resolved URL is
        // stored for the no-argument overload.
        this.path = HostSetting.url(mCamera.isDoublecam ? DriveRecorder.URL_PHOTO : path);
        Log.d("7464541321", "StartPlay: ----------------   " + this.path);
        SurfaceHolder surfaceHolder = srfc.getHolder();

        ArrayList<String> options = new ArrayList<>();
        // The same options go to LibVLCUtil on every start; whether it reuses an instance is left
        // to that helper.
        options.add("--network-caching=500");
        options.add("--clock-jitter=500");

        libvlc = LibVLCUtil.getLibVLC(requireContext().getApplicationContext(), options);//调用封装类


        // Keeps the display awake while the stream surface exists.
        surfaceHolder.setKeepScreenOn(true);
        // The previous player, whatever its state, is released before it is replaced.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer(libvlc);
        vlcVout = mediaPlayer.getVLCVout();
        // onNewLayout fits the surface to the screen width and keeps the video's aspect ratio. For
        // a 1280x720 stream on a 1080-wide screen, the height is ceil(720*1080/1280) = ceil(607.5)
        // = 608.
        callback = new IVLCVout.Callback() {
            @Override
            public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
                try {
                    videoWidth = width;
                    videoHeight = height;
                    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Point outPoint = new Point();
                    display.getSize(outPoint);
                    android.view.ViewGroup.LayoutParams params = srfc.getLayoutParams();
                    params.width = outPoint.x;
                    // 视频分辨率
                    params.height = (int) Math.ceil((float) videoHeight * outPoint.x / videoWidth);
                    srfc.setLayoutParams(params);
                } catch (Exception e) {
                    Log.d("vlc-newlayout", e.toString());
                }
            }

            @Override
            public void onSurfacesCreated(IVLCVout vlcVout) {
            }

            @Override
            public void onSurfacesDestroyed(IVLCVout vlcVout) {
            }
        };
        vlcVout.addCallback(callback);
        vlcVout.setVideoView(srfc);
        vlcVout.attachViews();
        // Applies a 16:9 size right away; onNewLayout refines it when the decoder reports the real
        // frame size.
        updateSurfaceViewSize();
        Media m = new Media(libvlc, Uri.parse(this.path));
        mediaPlayer.setMedia(m);
        // The player holds its own reference after setMedia, so the local one is released at once.
        m.release();
        playCount++;
        // Reacts to every player event but acts only once the state is Playing. It then unlocks
        // swiping and hides the spinner; any failure is just logged.
        eventListener = new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                try {
                    if (mediaPlayer.getPlayerState() == Media.State.Playing) {//准备播放，隐藏进度条
                        srfc.setIsChangeView(false);
                        mPbLoading.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.d("vlc-event", e.toString());
                }
            }
        };
        mediaPlayer.setEventListener(eventListener);
        mediaPlayer.play();
        Log.d("4541321", "StartPlay:  ----------------------   启动");
        // Message 1 gives the player container a 400 px top margin on every start.
        handler.sendEmptyMessage(1);

        // A new player starts with a fresh video output, so the layout for the current orientation
        // is applied again through message 2 or 3.
        if (currentScreenType == 2) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(3);
        }

    }

    /**
     * Sizes the output and the surface to the screen's full width and a 16:9 height. getRealSize
     * includes system bars, and the cast truncates. For a width of 1080 the height is 1080 /
     * 1.7777778 ≈ 607.5, so 607, against 608 from onNewLayout.
     */
    private void updateSurfaceViewSize() {
        if (mediaPlayer != null && srfc != null) {

            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            Point outPoint = new Point();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(outPoint);
            int screenWidth = outPoint.x;
            int screenHeight = (int) (screenWidth / 1.7777778f);

            vlcVout.setWindowSize(screenWidth, screenHeight);
            // For that example the aspect string is "1080:607"; setScale(0) lets LibVLC fit the
            // video to the window.
            mediaPlayer.setAspectRatio(screenWidth + ":" + screenHeight);
            mediaPlayer.setScale(0);

            android.view.ViewGroup.LayoutParams params = srfc.getLayoutParams();
            // Only the height is changed; the width keeps whatever the layout already had.
            params.height = screenHeight;
            srfc.setLayoutParams(params);
        }
    }


    /**
     * Set by changeLandscape (2) and changePortrait (1), and read by startPlay to pick the layout
     * message.
     */
    int currentScreenType = 1;//1是竖屏

    /**
     * Surface size saved on entering landscape and handed back to the video output by
     * changePortrait; both are 0 if landscape was never entered.
     */
    int portraitHeight = 0;
    int portraitWidth = 0;
    int statehight = 0;
    int bottomhight = 0;
    int marginBottom = 0;


    /**
     * 切换到横屏模式
     */
    public void changeLandscape() {

        // Hides the portrait controls and shows only the exit-fullscreen button.
        currentScreenType = 2;

        IVSetting.setVisibility(View.GONE);
        IVFullScreen.setVisibility(View.GONE);
        mBtnCapture.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        IVExiteFullScreen.setVisibility(View.VISIBLE);


        // Saved before srfc's params are replaced with MATCH_PARENT below.
        portraitWidth = srfc.getLayoutParams().width;//保存当前的宽度
        portraitHeight = srfc.getLayoutParams().height;//保存当前的高度
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A RelativeLayout.LayoutParams built from plain ViewGroup.LayoutParams copies only width
        // and height. This resets the 400 px top margin that message 1 set.
        RelativeLayout.LayoutParams laypar_child =
                new RelativeLayout.LayoutParams(playerLayout.getLayoutParams());
        playerLayout.setLayoutParams(laypar_child);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        srfc.setLayoutParams(params);
        mediaPlayer.getVLCVout().setWindowSize(-1, -1);
    }

    //切换成竖屏模式
    public void changePortrait() {

        currentScreenType = 1;

        IVSetting.setVisibility(View.VISIBLE);
        IVFullScreen.setVisibility(View.VISIBLE);
        IVExiteFullScreen.setVisibility(View.GONE);
        mBtnCapture.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);

        final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Fullscreen is set among the other window flags and then cleared, so the others survive.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//不是全屏

        mediaPlayer.getVLCVout().setWindowSize(-1, -2);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(playerLayout.getLayoutParams());
        // Puts back the same 400 px top margin that handler message 1 applies.
        lp.topMargin = 400;
        playerLayout.setLayoutParams(lp);
        mediaPlayer.getVLCVout().setWindowSize(portraitWidth, portraitHeight);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The switch is queued on the handler while updateSurfaceViewSize runs right away. The
        // 16:9 size is therefore applied first, and in landscape changeLandscape's MATCH_PARENT
        // then replaces it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            Log.d("453121.", "onConfigurationChanged:  --------------------  横屏");
            handler.sendEmptyMessage(2);

        } else {
            Log.d("453121.", "onConfigurationChanged:  --------------------  竖屏");
            // 竖屏显示
            handler.sendEmptyMessage(3);

        }
        updateSurfaceViewSize();


    }


    /**
     * Main message dispatcher: 0 shows the SD error toast and restarts the stream after one
     * second, 1 sets the top margin, 2 switches to landscape and 3 to portrait. It is created with
     * the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // Restarts only if a player exists when the delay ends. URL_VIDEO is passed,
                    // which startPlay swaps for URL_PHOTO on a double camera.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer == null) {
                                return;
                            }
                            startPlay(DriveRecorder.URL_VIDEO);

                        }
                    }, 1000);

                    Toast.makeText(getActivity(), getResources().getString(R.string.SDError), Toast.LENGTH_SHORT).show();//SD卡未插入或空间不足

                    break;
                case 1:
                    RelativeLayout.LayoutParams laypar_child =
                            new RelativeLayout.LayoutParams(playerLayout.getLayoutParams());
                    laypar_child.topMargin = 400;
                    playerLayout.setLayoutParams(laypar_child);
                    break;

                case 2:

                    changeLandscape();

                    break;
                case 3:

                    changePortrait();
                    break;
            }
        }
    };

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the system dimension by name. If it is absent the identifier is 0, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + height);
        return height;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 16 dp at density 3.0 gives (int) 48.5 = 48.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A single shared instance, so one removeCallbacks call cancels every pending blink; the null
     * check covers ticks that land after the views are unbound.
     */
    private Runnable hideRedPoint = new Runnable() {
        @Override
        public void run() {
            if (mRedPoint != null)
                mRedPoint.setVisibility(View.INVISIBLE);
        }
    };


}
