/*
 * Drives a camera over HTTP GET commands sent to a fixed host, plus a push socket, through one
 * shared instance from getInstance or init. startConnect reads the version string with up to three
 * tries. On success, handlerConnection runs on the same worker thread, opens the socket and loads
 * the mode, recording time, settings and menu lists into shared fields. Each command is a Command
 * whose sorted query pairs getRequestUrl appends to HTTP_URL; replies are read by LyDataPack,
 * SCResponse or XmlPullParser loops, and results reach ISCameraCallBack through postRun and
 * SCUtils.syncRun. Recording time reaches RecodeTimeListener from socket pushes, from the polling
 * task of startRecTime or from the local counter of startRecTimeUpdate. release stops the socket
 * and blocks its reconnection.
 */
package com.peldevia.gekogear.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.cmd.LYCamResponse;
import com.peldevia.gekogear.camera.cmd.LYCameraProtocol;
import com.peldevia.gekogear.camera.cmd.MediaModel;
import com.peldevia.gekogear.camera.cmd.SJCamResponse;
import com.peldevia.gekogear.camera.cmd.SJCamResponseListener;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.interfaces.PlayerChangeListener;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.qz.Chip;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.StrUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements SocketHelper.SocketListener so the push socket opened by handlerConnection reports
 * its events here; onReadData and onConnectFail are the only callbacks that act.
 */
public class DriveRecorder implements SocketHelper.SocketListener {

    private static final String TAG = "LYCamera";
    public static final String LY_HOST = "http://192.168.1.254/";

    public static final int CAMERA_MODEL_CAPTURE = 0;
    public static final int CAMERA_MODEL_RECORD = 1;

    /**
     * Starts with "?", so it fits only a URL that has no query string of its own.
     */
    public static final String THUMB_SUFFIX = "?custom=1&cmd=4001";

    private static final int REFRESH_VIDEO_TIME = 1000;
    /**
     * Number of tries startConnect makes for the version request; an exception ends the tries
     * early.
     */
    private static final int RECONNECTIONCOUNT = 3;

    /**
     * Set by startConnect from parseIsDoubleCam; it keeps its last value when the live-view reply
     * is null.
     */
    public boolean isDoublecam;
    private RecodeTimeListener mRecodeTimeListener;
    private MyTimerTask mTimerTask;
    private Timer blinkTimer;
    /**
     * Last mode sent by changeCameraModel or read by handlerConnection, one of the CAMERA_MODEL_*
     * values; changeCameraModel compares against it to skip requests.
     */
    private int mCameraModel; // 拍照 or 录影

    /**
     * Static, so they are shared by the single instance; init sets mChip, and getInstance, init or
     * getSDCardFreeSpace create mProtocol.
     */
    private static Chip mChip;
    private static LYCameraProtocol mProtocol;

    private DriveRecorder() {
    }

    public static final int CAMERA_MODEL_CAPTURE_TIMELAPSE = 4;
    public static final int CAMERA_MODEL_RECORD_TIMELAPSE = 3;
    public static final int CAMERA_MODEL_PLAYBACK = 2;

    /**
     * One client serves every request here: the blocking execute calls on worker threads and the
     * enqueue calls, whose callbacks arrive on OkHttp threads.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();

    public static class ResponseDelivery {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Filled during startConnect and handlerConnection and handed to the connect callback, on
     * failure too; changeCameraModel updates its mode.
     */
    private SCameraInfo mCameraInfo = new SCameraInfo();

    /**
     * Result codes passed to every ISCameraCallBack here; CODE_SUCCESS can still carry a reply
     * whose own state code is non-zero, as in sendCommand and setting.
     */
    public static int CODE_SUCCESS = 0;
    public static int CODE_ERROR = -10086;

    public static final String LYHOST = "192.168.1.254";
    public static final int LY_PORT = 3333;
    public static final String LY_IP = "192.168.1.254"; // 3333

    /**
     * Base for all command URLs; it already carries the first query pair, so Command.getCommand
     * adds the rest, each with a leading &.
     */
    private static final String HTTP_URL = "http://192.168.1.254/?custom=1";
    public static final String URL_PHOTO = "http://192.168.1.254:8192";
    public static final String URL_VIDEO = "rtsp://192.168.1.254:554/xxx.mp4";

    private static DriveRecorder instance = null;
    private boolean isConnecting;    //用于控制是否在连接中
    private PlayerChangeListener listener;
    /**
     * Loop recording length in seconds, taken from setting 2003; 0 means the local counter in
     * startRecordTime never wraps.
     */
    public int LoopRecordtime;
    /**
     * Entries are "Name Size" strings from parseMovieSizeParamsList; null when the last load
     * failed.
     */
    public ArrayList<String> videoSizeList;
    /**
     * Maps each menu Cmd to its list of Id strings from parseMenuParamsList; null when the last
     * load failed.
     */
    public Map<String, ArrayList> itemList;
    /**
     * True only after a startConnect run that read a non-empty version string; each run sets it
     * false at its start.
     */
    private boolean isConnection;

    /**
     * Double-checked creation under the class lock, so the instance and its protocol are made
     * once. The no-argument Handler fields bind to the Looper of the thread that first runs this
     * method or init, so that thread must have a Looper.
     */
    public static DriveRecorder getInstance() {
        if (instance == null) {
            synchronized (DriveRecorder.class) {
                if (instance == null) {
                    instance = new DriveRecorder();
                    mProtocol = new LYCameraProtocol();
                }
            }
        }
        return instance;
    }

    //save reported time
    private int CurrentTime = 0;
    /**
     * Timer of the local counter in startRecordTime; each start replaces it and cancelRecordTime
     * cancels it.
     */
    private Timer timer;
    private GetTimeInterface getTimeInterface;
    /**
     * Read only by postRun; when true, calls made with the delay flag sleep for 1 s before
     * delivering.
     */
    private boolean isResume;
    /**
     * Current push socket; handlerConnection and onConnectFail replace it, and release releases
     * and clears it.
     */
    private SocketHelper mSocketHelper;


    /**
     * Like getInstance, but also records the chip; both Ly and Qz get an LYCameraProtocol. Once an
     * instance exists, whichever method made it, later calls return it without storing the chip.
     */
    public static DriveRecorder init(Chip chip) {
        if (instance == null) {
            synchronized (DriveRecorder.class) {
                if (instance == null) {
                    instance = new DriveRecorder();
                    mChip = chip;
                    switch (chip) {
                        case Ly:
                            mProtocol = new LYCameraProtocol();
                            break;
                        case Qz:
                            mProtocol = new LYCameraProtocol();
                            break;
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener is kept; a new call replaces the last one, and release clears it.
     */
    public void addRecordeTimeListener(RecodeTimeListener listener) {
        this.mRecodeTimeListener = listener;

    }

    /**
     * Set by release and cleared by handlerConnection; while true, onConnectFail does not reopen
     * the socket.
     */
    private Boolean isShutDownSocket = false;

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * Reconnects after a failure by releasing the old helper and opening a new one to the same
     * host and port with the same 10 * 1000 argument. This repeats on every failure until release
     * sets isShutDownSocket.
     */
    @Override
    public void onConnectFail() {
        if (!isShutDownSocket) {
            Log.d("LYCamera", "failed>>rrrr>>isShutDownSocket");
            if (mSocketHelper != null) {
                mSocketHelper.release();
            }
            mSocketHelper = new SocketHelper(HostSetting.host(LYHOST), LY_PORT, 10 * 1000);
            mSocketHelper.addSocketListener(this);
            mSocketHelper.startSocket();
        }

    }

    /**
     * Handles socket pushes by reading each one's Cmd and Status. Cmd 2020 forwards the status as
     * a time value to the record time listener, and Cmd 3020 with status -7 posts MessageEvent 22
     * on the event bus. Any other push is only logged.
     */
    @Override
    public void onReadData(String data) {
        MLog.log("onReadData:" + data);
        if (TextUtils.isEmpty(data))
            return;
        final LyDataPack pack = new LyDataPack(data);
        final int value = pack.getStatus();
        if (pack.getCmd() == 2020) {
            if (mRecodeTimeListener == null)
                return;
            // The listener is checked again inside the Runnable because release can clear it
            // between the post and the run.
            SCUtils.syncRun(new Runnable() {
                @Override
                public void run() {
                    if (mRecodeTimeListener != null)
                        mRecodeTimeListener.onRecordeTime(value);
                }
            });
        } else if (pack.getCmd() == 3020) {
            if (value == -7) {
                EventBusUtils.post(new MessageEvent(22, null));
            }
        }

    }

    //启动录影计时器
    public void startRecTime() {
        // Polls the camera every second, the first time after 1 s, with MyTimerTask on a daemon
        // timer. Only the latest timer and task are kept, so stopRecTime must run before a second
        // start or the earlier timer keeps polling.
        blinkTimer = new Timer(true);
        mTimerTask = new MyTimerTask();
        blinkTimer.schedule(mTimerTask, 1000, 1000);
    }

    //关闭录影计时器
    public void stopRecTime() {
        // Cancels the task and the timer and drops both; does nothing when no timer is running.
        if (blinkTimer != null) {

            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    //获得相机剩余空间
    public void getSDCardFreeSpace() {
        // Asks the camera for its free space through mProtocol, creating the protocol first if
        // needed. On a successful reply the value is divided by 1024 twice and stored in
        // DriveApp.SDCardFreeSpaceNum, and HasSDCard is set; for example, 2097152 gives 2.0. An
        // error reply changes nothing.
        if (mProtocol == null) {
            mProtocol = new LYCameraProtocol();
        }
        mProtocol.sendCmd(LyCmd.GET_DISK_SPACE, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse sjCamResponse) {
                if (sjCamResponse.isSuccess()) {
                    DriveApp.SDCardFreeSpaceNum = (float) (Long.parseLong(sjCamResponse.getValue()) / 1024.0 / 1024.0);
                    DriveApp.HasSDCard = true;
                }
            }

            @Override
            public void onResponseError() {

            }
        });
    }

    //启动录像更新页面更新
    public void startRecTimeUpdate() {
        // Reads the recording time once with MyThread. The interface set below then stores that
        // value in CurrentTime and sends a message to handler, whose handleMessage starts the
        // local one-second counter from it.
        new MyThread().start();
        setInterface(new GetTimeInterface() {
            @Override
            public void ResultValue(int value) {
                CurrentTime = value;
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so handleMessage, and startRecordTime with it, runs
     * on the Looper of the thread that constructed the instance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startRecordTime();
        }
    };

    private void setInterface(GetTimeInterface getTimeInterface) {
        this.getTimeInterface = getTimeInterface;
    }

    /**
     * 开启录影计时器
     */
    private void startRecordTime() {
        Log.d("4513213", "startRecordTime: ----------------------开始更新页面计时器");
        // The running Timer is stopped first, so only one counter ticks.
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Counts locally from the value MyThread fetched. When LoopRecordtime is positive
                // the count wraps: with 60, the tick at 59 sends 60, and the next tick resets to 0
                // and sends 1. CurrentTime is shared with ResultValue and cancelRecordTime on
                // other threads without locking.
                if (LoopRecordtime > 0)
                    if (CurrentTime >= LoopRecordtime) {
                        CurrentTime = 0;
                    }
                CurrentTime++;
                if (mRecordTimerHandler != null) {
                    Message msg = mRecordTimerHandler.obtainMessage();
                    msg.arg1 = CurrentTime;
                    mRecordTimerHandler.sendMessage(msg);
                    Log.d("4513213", "run:  ----------------  开始计时   " + CurrentTime);
                }


            }
        };
        // First tick after 1 s, then one every second; each tick posts the count to
        // mRecordTimerHandler, which passes it on to mRecodeTimeListener.
        this.timer.schedule(task, 1000, 1000);

    }

    /**
     * Stops the local counter and resets the count to 0, but leaves the polling timer of
     * startRecTime running. The timer reference is kept; calling cancel again on a stopped Timer
     * has no effect.
     */
    public void cancelRecordTime() {
        if (timer != null) {
            timer.cancel();
            CurrentTime = 0;
        }
    }

    /**
     * Receives counts from the local counter and from MyTimerTask and passes arg1 to the listener
     * on this handler's Looper; a message that arrives while the listener is null is dropped.
     */
    private Handler mRecordTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRecodeTimeListener != null)
                mRecodeTimeListener.onRecordeTime(msg.arg1);
        }
    };

    /**
     * Wraps startConnect in one more thread. startConnect itself returns at once and does its work
     * on its own thread, so the callback arrives the same way in both cases.
     */
    public void connection(ISCameraCallBack back) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d("55665332", "run:  ------------------------   连接相机开始");
                startConnect(back);
            }
        }.start();


    }

    /**
     * Blocking request on a new thread. A reply with state 0 passes the value, converted by
     * SCUtils.str2Int and back to a decimal string, with CODE_SUCCESS. An HTTP error, a non-zero
     * state or an IOException gives CODE_ERROR with null.
     */
    public void getRecordVideoTime(ISCameraCallBack<SCResponse> back) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.RECORD_TIME));
                    Response response = mHttpClient.newCall(new Request.Builder().url(requestUrl).build()).execute();
                    if (response != null && response.isSuccessful()) {
                        String string = response.body().string();
                        SCResponse scResponse = new SCResponse(string);
                        if (scResponse.getStateCode() == 0) {
                            int value = SCUtils.str2Int(scResponse.getValue());
                            postRun(back, CODE_SUCCESS, "" + value);
                        } else
                            postRun(back, CODE_ERROR, null);
                    } else
                        postRun(back, CODE_ERROR, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    postRun(back, CODE_ERROR, null);
                }

            }
        }).start();
    }

    /**
     * Each call the guard below accepts calls back once, with CODE_SUCCESS or CODE_ERROR and with
     * mCameraInfo in both cases. A call the guard rejects never calls back.
     */
    public void startConnect(ISCameraCallBack callback) {
        isConnection = false;
        // isConnecting stops a second startConnect from beginning while one is running. It is
        // cleared only after the attempt loop and handlerConnection finish on the worker thread.
        // isConnection is reset first, so it reads false until this attempt succeeds.
        if (isConnecting) {
            Log.d(TAG, "已经在连接了，不要重复发起连接");
            return;
        }
        isConnecting = true;
        String url = getRequestUrl(new Command().setCmd(LyCmd.GET_VERSION));
        MLog.logD(TAG, url);
        final Request request = new Request.Builder()
                .url(url)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mResult = null;
                // Retries only when a try gets a non-2xx reply, an empty body or an empty
                // <String>. An exception, including one from the steps after the version is read,
                // breaks out at once, and the result then depends only on mResult.
                for (int i = 0; i < RECONNECTIONCOUNT; i++) {
                    try {
                        Response response = mHttpClient.newCall(request).execute();

                        if (response != null && response.isSuccessful()) {
                            String data = response.body().string();

                            if (!TextUtils.isEmpty(data)) {                 // 第一版本号
                                LyDataPack dataPack = new LyDataPack(data);
                                mResult = dataPack.getString();
                                MLog.log("CONNECTION:" + data);
                                if (!TextUtils.isEmpty(mResult)) {
                                    // getStrings collects every line that starts with <String>.
                                    // With two or more such lines, the first becomes the camera
                                    // version and the second the firmware version; otherwise
                                    // getString supplies the version and no firmware version is
                                    // set.
                                    String[] strings = dataPack.getStrings();
                                    String string = dataPack.getString();

                                    if (strings != null && strings.length >= 2) {
                                        string = strings[0]; //第一版本号
                                        mCameraInfo.setFwVersion(strings[1]);//第二版本号
                                    }
                                    mCameraInfo.setCameraVersions(strings);
                                    mCameraInfo.setCameraVersion(string);
                                    // Constant.CAMERA_MODEL changes only for these five exact
                                    // version strings; any other version leaves its previous
                                    // value.
                                    if (TextUtils.equals(mCameraInfo.getCameraVersion(), "AKASO_LYCarDV")) {
                                        Constant.CAMERA_MODEL = "AKASO_LYCarDV";
                                    } else if (TextUtils.equals(mCameraInfo.getCameraVersion(), "CDV.001.001.003")) {
                                        Constant.CAMERA_MODEL = "CDV.001.001.003";

                                    } else if (TextUtils.equals(mCameraInfo.getCameraVersion(), "526FW_LOK_V2.28")) {
                                        Constant.CAMERA_MODEL = "526FW_LOK_V2.28";
                                    } else if (TextUtils.equals(mCameraInfo.getCameraVersion(), "REGULAR_0623_001")) {
                                        Constant.CAMERA_MODEL = "REGULAR_0623_001";
                                    } else if (TextUtils.equals(mCameraInfo.getCameraVersion(), "HR800")) {
                                        Constant.CAMERA_MODEL = "HR800";
                                    }
                                    // Synchronous call on this worker thread; a null reply leaves
                                    // isDoublecam as it was.
                                    LYCamResponse camResponse = mProtocol.sendCmd(LyCmd.GetLIVEVIEW_FMT);
                                    if (camResponse != null) {
                                        String source = camResponse.getData();
                                        isDoublecam = parseIsDoubleCam(source);
                                    }
                                    // handlerConnection runs here, before the callback, so the
                                    // callback sees the mode, recording state and settings it
                                    // loaded.
                                    handlerConnection();
                                    break;
                                }
                            }

                        }
                    } catch (Exception e) {
                        Log.d("454132", "run:  --------------------------   " + e);
                        e.printStackTrace();
                        break;
                    }
                }


                isConnecting = false;
                // The code depends only on whether the last <String> text read was non-empty, and
                // isConnection follows it.
                final int code = TextUtils.isEmpty(mResult) ? CODE_ERROR : CODE_SUCCESS;
                isConnection = code == CODE_SUCCESS ? true : false;
                // isConnecting is cleared before the callback is posted, so the callback itself
                // may start a new connection.
                SCUtils.syncRun(new Runnable() {
                    @Override
                    public void run() {
                        callback.callBack(code, mCameraInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only when the MovieLiveViewLink and PhotoLiveViewLink texts are equal and not
     * empty. "A" and "A" give true; "A" and "B", two missing tags or any parse error give false.
     */
    private boolean parseIsDoubleCam(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        HashMap<String, String> map = null;
        XmlPullParser pullParser = Xml.newPullParser();

        try {
            String movieLink = "";
            String photoLink = "";

            // The bytes come from the platform default charset but are read as UTF-8; on Android
            // the default charset is UTF-8.
            pullParser.setInput(new ByteArrayInputStream(source.getBytes()), "utf-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equals("MovieLiveViewLink")) {
                            movieLink = pullParser.nextText();
                        } else if (pullParser.getName().equals("PhotoLiveViewLink")) {
                            photoLink = pullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                }
                eventType = pullParser.next();
            }

            return movieLink.equals(photoLink) && !movieLink.equals("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //相机链接成功处理相机设置
    private void handlerConnection() {
        // Runs on the startConnect worker thread. It clears isShutDownSocket so that a later
        // socket failure reconnects, opens the socket, then blocks through five requests in order:
        // mode, recording time, all settings, menu list and video size list. A failed request
        // leaves its field as it was, except itemList and videoSizeList, which become null.
        isShutDownSocket = false;
        mSocketHelper = new SocketHelper(HostSetting.host(LYHOST), LY_PORT, 10 * 1000);
        mSocketHelper.addSocketListener(this);
        mSocketHelper.startSocket();

        String modeurl = getRequestUrl(new Command().setCmd(LyCmd.GET_MODEL));
        Request buildermode = new Request.Builder()
                .url(modeurl)
                .build();
        String response = request(buildermode, "获取相机模式");
        if (!TextUtils.isEmpty(response)) {
            LyDataPack dataPack = new LyDataPack(response);
            int value = dataPack.getStatus();
            mCameraInfo.setCameraModel(value);
            // A playback reply is stored in mCameraInfo but not in mCameraModel, which keeps the
            // last non-playback mode.
            if (value != CAMERA_MODEL_PLAYBACK) {
                mCameraModel = value;
            }
            // When the camera reports playback and DriveApp.SDCardFreeSpaceNum, as set by
            // getSDCardFreeSpace, is above 1, the camera is switched to record mode and the local
            // counter starts. Without an earlier getSDCardFreeSpace call, whatever value DriveApp
            // already holds is used.
            if (value == CAMERA_MODEL_PLAYBACK && DriveApp.SDCardFreeSpaceNum > 1) {
                changeCameraModel(CAMERA_MODEL_RECORD, null);
                Log.d("4541321", "handlerConnection:  ----------------------   启动计时");
                startRecTimeUpdate();
            }
            Log.d("7584221", "handlerConnection:  ---------------------------   " + DriveApp.SDCardFreeSpaceNum);
        }
        String RecordTimeurl = getRequestUrl(new Command().setCmd(LyCmd.RECORD_TIME));
        Request builderRecordTime = new Request.Builder()
                .url(RecordTimeurl)
                .build();
        response = request(builderRecordTime, "获取相机录像时间");
        if (!TextUtils.isEmpty(response)) {
            LyDataPack dataPack = new LyDataPack(response);
            int value = SCUtils.str2Int(dataPack.getValue());
            // A value above 0 marks the camera as recording and is also kept as the recorded time.
            mCameraInfo.setRecorde(value > 0);
            mCameraInfo.setRecordetime(value);
        }
        String GET_SETTING_VALUEurl = getRequestUrl(new Command().setCmd(LyCmd.GET_ALLSETTING_VALUE));
        Request builderSetting = new Request.Builder()
                .url(GET_SETTING_VALUEurl)
                .build();
        response = request(builderSetting, "获取默认设置");
        if (!TextUtils.isEmpty(response)) {
            Map<String, String> map = parseParamsValue(response);
            mCameraInfo.setSettingValue(map);
            // Setting 2003 is an index into loop lengths in seconds: 0 gives 0 (no wrap), 1 gives
            // 60, 2 gives 180, 3 gives 300. Any other index, a missing key or a reply that can't be
            // parsed leaves LoopRecordtime unchanged.
            String loop = map == null ? null : map.get("2003");
            if (TextUtils.equals(loop, "0")) {
                LoopRecordtime = 0;
            } else if (TextUtils.equals(loop, "1")) {
                LoopRecordtime = 60;
            } else if (TextUtils.equals(loop, "2")) {
                LoopRecordtime = 180;
            } else if (TextUtils.equals(loop, "3")) {
                LoopRecordtime = 300;
            }
        }

        // This request carries str=all, added by the two-argument getRequestUrl.
        String GET_AllItemListurl = getRequestUrl(new Command().setCmd(LyCmd.GET_AllItemList), "all");
        Request builderGetAllItemList = new Request.Builder()
                .url(GET_AllItemListurl)
                .build();
        response = request(builderGetAllItemList, "菜单的参数列表");
        // Cleared before the request, so a failure leaves null rather than the list from an
        // earlier connection.
        itemList = null;
        if (!TextUtils.isEmpty(response))
            itemList = parseMenuParamsList(response);

        String GET_VIDEO_RESOLUTIONurl = getRequestUrl(new Command().setCmd(LyCmd.GET_VIDEO_RESOLUTIONList));
        Request builderGetVIDEO_RESOLUTI = new Request.Builder()
                .url(GET_VIDEO_RESOLUTIONurl)
                .build();
        response = request(builderGetVIDEO_RESOLUTI, "视频分辨率菜单的参数列表");
        videoSizeList = null;
        if (!TextUtils.isEmpty(response))
            videoSizeList = parseMovieSizeParamsList(response);

    }

    /**
     * 释放资源
     */
    public void release() {
        // isShutDownSocket is set before the release, so any onConnectFail that arrives afterwards
        // opens no new socket. Timers started by startRecTime or startRecTimeUpdate keep running.
        isShutDownSocket = true;
        if (mSocketHelper != null) {
            mSocketHelper.release();
        }
        mSocketHelper = null;
        mRecodeTimeListener = null;
    }

    /**
     * Switches the camera mode with MODE_CHANGE and par set to model. When mCameraModel already
     * equals model, no request is sent and success is reported at once. The delay flag passed to
     * postRun is true for every mode except playback.
     */
    public void changeCameraModel(final int model, final ISCameraCallBack<SCResponse> callback) {
        if (model == CAMERA_MODEL_RECORD) {
            Log.d("4513213", "changeCameraModel:  ----------------------   来了小老弟");
        }
        if (mCameraModel == model) {
            postRun(callback, CODE_SUCCESS, null, model == CAMERA_MODEL_PLAYBACK ? false : true);
            return;
        }
        // The mode is stored before the request is sent and is not restored on failure. After a
        // failed switch, a repeat call for the same mode therefore reports success without a
        // request.
        mCameraModel = model;
        mCameraInfo.setCameraModel(mCameraModel);
        String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.MODE_CHANGE).setPar(model + ""));
        MLog.logD(TAG, requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                SCUtils.syncRun(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.callBack(CODE_ERROR, null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any HTTP reply counts as success; the status is not read, the body is closed unread.
                response.body().close();
                // postRun may sleep here, on the OkHttp callback thread, before it posts the
                // result.
                postRun(callback, CODE_SUCCESS, null, model != CAMERA_MODEL_PLAYBACK);
            }
        });
    }

    /**
     * Starts recording (toggle true) or stops it (toggle false). It first reads the recording
     * time, where a value of 1 or more means recording. RECORD with par 1 or 0 is sent only when
     * the camera is not already in the requested state; otherwise the callback gets CODE_SUCCESS
     * with an SCResponse built from "isRecoed". For example, toggle true with value 0 sends par=1,
     * and toggle true with value 12 sends nothing.
     */
    public void take(final boolean toggle, final ISCameraCallBack<SCResponse> callback) {
        String requestUrl_ = getRequestUrl(new Command().setCmd(LyCmd.RECORD_TIME));
        MLog.logD(TAG, requestUrl_);
        Request recordTimeRequest = new Request.Builder().url(requestUrl_).build();
        mHttpClient.newCall(recordTimeRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback == null) {
                    return;
                } else {
                    postRun(callback, CODE_ERROR, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The HTTP status of this reply is not read; whatever body arrives goes through
                // the value checks below.
                LyDataPack dataPack = new LyDataPack(response.body().string());
                // A value of "error", or any other non-numeric value, calls back CODE_ERROR.
                if ("error".equals(dataPack.getValue())) {
                    postRun(callback, CODE_ERROR, null);
                    return;
                }
                int value;
                try {
                    value = Integer.parseInt(dataPack.getValue());
                } catch (NumberFormatException e) {
                    postRun(callback, CODE_ERROR, null);
                    return;
                }
                MLog.logD(TAG, "urlRecodeTime>>vaule>>" + value + ">>toggle" + toggle);
                if (!toggle) {
                    if (value >= 1) {
                        Command command = new Command();
                        command.setCmd(LyCmd.RECORD);
                        // toggle is false in this branch, so par is "0".
                        command.setPar(toggle ? "1" : "0");
                        String requestUrl1 = getRequestUrl(command);
                        MLog.logD(TAG, requestUrl1);
                        Request recordRequest = new Request.Builder().url(requestUrl1).build();
                        mHttpClient.newCall(recordRequest).enqueue(new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                if (callback == null) {
                                    return;
                                } else {
                                    postRun(callback, CODE_ERROR, null);
                                }
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                String data = response.body().string();
                                MLog.logD(TAG, "LyCmd.RECORD>>" + data);
                                if (callback == null) {
                                    return;
                                } else {
                                    SCResponse scResponse = new SCResponse(data);
                                    postRun(callback, CODE_SUCCESS, scResponse);
                                }
                            }
                        });
                    } else {
                        // The value is below 1 here, so the camera counts as already stopped.
                        if (callback == null) {
                            return;
                        } else {
                            SCResponse scResponse = new SCResponse("isRecoed");
                            postRun(callback, CODE_SUCCESS, scResponse);
                        }


                    }
                } else {
                    if (value < 1) {
                        Command command = new Command();
                        command.setCmd(LyCmd.RECORD);
                        // toggle is true in this branch, so par is "1".
                        command.setPar(toggle ? "1" : "0");
                        String requestUrl1 = getRequestUrl(command);
                        MLog.logD(TAG, requestUrl1);
                        Request recordRequest = new Request.Builder().url(requestUrl1).build();
                        mHttpClient.newCall(recordRequest).enqueue(new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                if (callback == null) {
                                    return;
                                } else {
                                    postRun(callback, CODE_ERROR, null);
                                }
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                String data = response.body().string();
                                MLog.logD(TAG, "LyCmd.RECORD>>" + data);
                                if (callback == null) {
                                    return;
                                } else {
                                    SCResponse scResponse = new SCResponse(data);
                                    postRun(callback, CODE_SUCCESS, scResponse);
                                }
                            }
                        });
                    } else {
                        // The value is 1 or more here, so the camera counts as already recording.
                        if (callback == null) {
                            return;
                        } else {
                            SCResponse scResponse = new SCResponse("isRecoed");
                            postRun(callback, CODE_SUCCESS, scResponse);
                        }


                    }

                }

            }
        });


    }

    //相机格式化
    public void formatCameraSDCard(final ISCameraCallBack<SCResponse> callback) {
        // Sends FORMATSDCARD with par 1; the result is CODE_SUCCESS only when the reply state code
        // is 0, and the data is always null.
        Command command = new Command().setCmd(LyCmd.FORMATSDCARD).setPar("1");
        Log.e("haha", ">>>>>>>>>>>>>>>" + getRequestUrl(command));
        mHttpClient.newCall(new Request.Builder().url(getRequestUrl(command)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postRun(callback, CODE_ERROR, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                SCResponse result = new SCResponse(response.body().string());
                postRun(callback, result.getStateCode() == 0 ? CODE_SUCCESS : CODE_ERROR, null);
            }
        });
    }

    public void reSetCamera(final ISCameraCallBack<SCResponse> callback) {
        // Same pattern as formatCameraSDCard, with the RESET command.
        Command command = new Command().setCmd(LyCmd.RESET).setPar("1");
        mHttpClient.newCall(new Request.Builder().url(getRequestUrl(command)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postRun(callback, CODE_ERROR, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                SCResponse result = new SCResponse(response.body().string());
                postRun(callback, result.getStateCode() == 0 ? CODE_SUCCESS : CODE_ERROR, null);
            }
        });

    }

    /**
     * 拍照
     */
    public void capture(final ISCameraCallBack<SCResponse> callback) {
        // Runs a blocking request with cmd 2017 on a new thread; only a 2xx reply with state code
        // 0 gives CODE_SUCCESS, and the data is always null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = getRequestUrl(new Command().setCmd(2017));
                    Response response = mHttpClient.newCall(new Request.Builder().url(requestUrl).build()).execute();
                    if (response.isSuccessful()) {
                        SCResponse result = new SCResponse(response.body().string());
                        if (result.getStateCode() == 0) {
                            postRun(callback, CODE_SUCCESS, null);
                        } else {
                            postRun(callback, CODE_ERROR, null);
                        }
                    } else
                        postRun(callback, CODE_ERROR, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    postRun(callback, CODE_ERROR, null);
                }

            }
        }).start();
    }

    public int getCameraModel() {
        return mCameraModel;
    }

    /**
     * Any HTTP reply, whatever its status, gives CODE_SUCCESS with the parsed SCResponse, so
     * callers must check its state code; only a transport failure gives CODE_ERROR.
     */
    public void sendCommand(Command command, final ISCameraCallBack<SCResponse> callback) {
        String requestUrl = getRequestUrl(command);
        mHttpClient.newCall(new Request.Builder().url(requestUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                SCUtils.syncRun(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.callBack(CODE_ERROR, null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // With no callback, the body is left unread and nothing is posted.
                if (callback == null)
                    return;
                final SCResponse scResponse = new SCResponse(response.body().string());
                SCUtils.syncRun(new Runnable() {
                    @Override
                    public void run() {
                        callback.callBack(CODE_SUCCESS, scResponse);
                    }
                });
            }
        });
    }

    /**
     * Blocking helper for worker threads, since Android rejects network calls on the main thread.
     * It returns the body only for a 2xx reply and null for any other reply or exception.
     */
    private String request(Request request, String source) {
        String responseString = null;
        try {
            Response response = mHttpClient.newCall(request).execute();
            if (response == null) {

                Log.d("55665332", "run:  ------------------------   连接相机开始 获取参数   response = null ");
            } else {
                Log.d("55665332", "run:  ------------------------   连接相机开始 获取参数   " + response.toString());
            }
            if (response != null && response.isSuccessful()) {
                responseString = response.body().string();
            }
        } catch (Exception e) {
            Log.d("55665332", "request:  -----------------   " + e);
            e.printStackTrace();
        }


        return responseString;
    }

    /**
     * Lists files through mProtocol. parseMediaList never returns null, so the sort always gets a
     * list; the order comes from MediaModel's own compareTo.
     */
    public void getCameraMediaFile(final String localPath, final int mediaType, final ISCameraCallBack<List<MediaModel>> callBack) {
        mProtocol.sendCmd(LyCmd.GET_CAMERA_MEDIA_FILES, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                List<MediaModel> list = parseMediaList(response.getSource(), mediaType, localPath);
                Collections.sort(list);
                postRun(callBack, CODE_SUCCESS, list);
            }

            @Override
            public void onResponseError() {
                postRun(callBack, CODE_ERROR, null);
            }
        });
    }

    /**
     * Keeps only .mp4, .mov and .ts names, case-insensitive. Paths containing "emr" or "ro" go to
     * the locked list. mediaType 1 returns the other list; any other type returns the locked list.
     * Returns an empty list for empty input.
     */
    private List<MediaModel> parseMediaList(String strXml, int mediaType, String localPath) {
        Log.d("5+632.", "parseMediaList:  ------------------   " + strXml);
        if (TextUtils.isEmpty(strXml)) {
            return new ArrayList<>();
        }
        XmlPullParser pullParser = Xml.newPullParser();
        MediaModel model = null;
        List<MediaModel> list = new ArrayList<>();
        List<MediaModel> listlock = new ArrayList<>();
        try {
            pullParser.setInput(new ByteArrayInputStream(strXml.getBytes()), "utf-8");// 方法接收两个参数，第一个是InputStream参数，第二个是字符集编码
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        // A new model is made at each File tag. A NAME, TIMECODE, FPATH, SIZE or
                        // TIME tag outside a File finds model null, and the exception ends the
                        // parse.
                        if (nodeName.equals("File")) {
                            model = new MediaModel();
                            model.setModel("SXCAM");
                        } else if (nodeName.equals("NAME")) {
                            model.setName(pullParser.nextText());
                        } else if (nodeName.equals("TIMECODE")) {
                            model.setTimecode(pullParser.nextText());
                        } else if (nodeName.equals("FPATH")) {
                            // Drops the "A:" drive prefix, turns backslashes into slashes and puts
                            // LY_HOST without its last slash in front. A:\DIR\F.MP4 becomes
                            // LY_HOST + "DIR/F.MP4" before HostSetting.url; deleteMediaFile
                            // reverses this mapping.
                            model.setPath(HostSetting.url(LY_HOST.substring(0, LY_HOST.length() - 1) + pullParser.nextText().replace("A:", "").replace("\\", "/")));
                        } else if (nodeName.equals("SIZE")) {
                            // SIZE is a byte count turned into megabytes with one decimal: 1572864
                            // gives "1.5 MB". A non-numeric size throws and ends the parse.
                            float parseFloat = (float) (Long.parseLong(pullParser.nextText()) / 1024.0 / 1024.0);
                            model.setSize(new DecimalFormat("##0.0").format(parseFloat) + " MB");
                        } else if (nodeName.equals("TIME")) {
                            model.setTime(pullParser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (nodeName.equals("File")) {
                            // The extension is taken from the last dot. A name without a dot
                            // throws in substring and, like any parse error, ends the loop with
                            // the entries kept so far.
                            if (model.getName().toLowerCase().substring(model.getName().lastIndexOf(".")).equals(".mp4")
                                    || model.getName().toLowerCase().substring(model.getName().lastIndexOf(".")).toLowerCase().equals(".mov")
                                    || model.getName().toLowerCase().substring(model.getName().lastIndexOf(".")).toLowerCase().equals(".ts")) {

                                // A plain substring match on the lowercased URL, so any path with
                                // "ro" anywhere in it counts as locked.
                                if (model.getPath().toLowerCase().contains("emr") || model.getPath().toLowerCase().contains("ro")) {
                                    listlock.add(model);
                                } else {
                                    list.add(model);
                                }

                            }

                            model = null;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // A parse error is only logged; both lists keep what was added before it.
            e.printStackTrace();
        }
        // The downloaded flag is checked at localPath/name for the normal list and at
        // localPath/eve plus the name for the locked list, each passed through
        // StrUtils.replaceMOV.
        if (mediaType == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (FileUtils.fileExists(StrUtils.replaceMOV(localPath + '/' + list.get(i).getName()))) {
                    list.get(i).setDownloaded(true);
                } else {
                    list.get(i).setDownloaded(false);
                }
            }

            return list;
        } else {
            for (int i = 0; i < listlock.size(); i++) {
                if (FileUtils.fileExists(StrUtils.replaceMOV(localPath + "/eve" + listlock.get(i).getName()))) {
                    listlock.get(i).setDownloaded(true);
                } else {
                    listlock.get(i).setDownloaded(false);
                }
            }
            return listlock;


        }


    }

    /**
     * Delivers the result through SCUtils.syncRun. A null callback is allowed; then only the
     * optional delay happens. When diddelay and isResume are both true, the calling thread first
     * sleeps 1 s.
     */
    private void postRun(final ISCameraCallBack back, final int code, final Object obj, boolean diddelay) {
        if (diddelay && isResume) {
            SystemClock.sleep(1000);
        }

        SCUtils.syncRun(new Runnable() {
            @Override
            public void run() {
                if (back != null)
                    back.callBack(code, obj);
            }
        });
    }

    /**
     * Shorthand that never delays.
     */
    private void postRun(final ISCameraCallBack back, final int code, final Object obj) {
        postRun(back, code, obj, false);
    }

    /**
     * Reads all settings as a Cmd to Status map and refreshes LoopRecordtime from it. A transport
     * failure, or an empty or non-2xx reply, is at most logged and never calls back.
     */
    public void getPreferences(final ISCameraCallBack<Map<String, String>> callback) {
        final String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.GET_ALLSETTING_VALUE));
        final Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                MLog.log("请求相机默认设置失败" + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String result = parseResponseString(response);
                if (!TextUtils.isEmpty(result)) {
                    MLog.log("设置：" + result);
                    Map<String, String> map = parseParamsValue(result);
                    // A reply that can't be parsed reports CODE_ERROR.
                    if (map == null) {
                        postRun(callback, CODE_ERROR, null);
                        return;
                    }
                    // Uses the same 2003 mapping as handlerConnection.
                    String loop = map.get("2003");
                    if (TextUtils.equals(loop, "0")) {
                        LoopRecordtime = 0;
                    } else if (TextUtils.equals(loop, "1")) {
                        LoopRecordtime = 60;
                    } else if (TextUtils.equals(loop, "2")) {
                        LoopRecordtime = 180;
                    } else if (TextUtils.equals(loop, "3")) {
                        LoopRecordtime = 300;
                    }
                    postRun(callback, CODE_SUCCESS, map);
                }
            }
        });
    }

    /**
     * Sends one setting as cmd=settingInstructions and par=parameter. Any HTTP reply reports
     * CODE_SUCCESS with the SCResponse, before the pauses below, so the caller must check its
     * state code.
     */
    public void setting(final String settingInstructions, final String parameter, final ISCameraCallBack<SCResponse> callback) {
        Command command = new Command().setCmd(settingInstructions).setPar(parameter);
        String requestUrl = getRequestUrl(command);
        MLog.logD(TAG, "setting" + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postRun(callback, CODE_ERROR, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                SCResponse result = new SCResponse(response.body().string());
                postRun(callback, CODE_SUCCESS, result);
                // These pauses hold the OkHttp callback thread, not the caller: 2 s after a state
                // 0 reply, then the delayed postRun with a null callback, which sleeps 1 s only
                // when isResume is true and delivers nothing.
                if (result.getStateCode() == 0) {
                    SystemClock.sleep(2000);// 设置成功，延迟2s

                }
                postRun(null, CODE_SUCCESS, null, true);// 延迟1s
            }
        });
    }


    public void setting1(final String settingInstructions, final String parameter, final ISCameraCallBack<SCResponse> callback) {
        final String url = getRequestUrl(new Command().setCmd(settingInstructions).setPar(parameter));
        MLog.logD(TAG, "setting" + url);
        // Stops recording through take(false) before sending the setting. take also reports
        // success when the camera was not recording. If take calls back CODE_ERROR, as with a value
        // of "error", the setting is not sent and the callback gets CODE_ERROR.
        take(false, new ISCameraCallBack<SCResponse>() {
            @Override
            public void callBack(int code, SCResponse data) {
                if (code == CODE_SUCCESS) {
                    mHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            postRun(callback, CODE_ERROR, null);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            SCResponse result = new SCResponse(response.body().string());
                            postRun(callback, CODE_SUCCESS, result);
                            // Same pauses as in setting, after the caller has already been
                            // notified.
                            if (result.getStateCode() == 0) {
                                SystemClock.sleep(2000);// 设置成功，延迟2s

                            }
                            postRun(null, CODE_SUCCESS, null, true);// 延迟1s

                        }
                    });
                } else {
                    // Called directly rather than through postRun; this code already runs inside
                    // the delivery that take made through postRun.
                    callback.callBack(CODE_ERROR, null);
                }

            }
        });

    }

    /**
     * Three blocking steps on a new thread: WIFI_NAME with the name, SETUP_WIFI with the password,
     * then SAVE_SETTING. Each step runs only when the one before returned 2xx with state 0. The
     * save reply must be 2xx, but its state code is not checked before it is passed with
     * CODE_SUCCESS. Any other break in the chain, or an IOException, gives CODE_ERROR.
     */
    public void setCameraWifi(final String name, final String password, final ISCameraCallBack<SCResponse> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // name and password go through StrUtils.getUTF8String because Command does no
                    // encoding of its own.
                    String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.WIFI_NAME).setStr(StrUtils.getUTF8String(name)));
                    Response response = mHttpClient.newCall(new Request.Builder().url(requestUrl).build()).execute();
                    if (response.isSuccessful()) {
                        // The pause follows a 2xx reply and comes before its state code is read.
                        SystemClock.sleep(500);// 设置成功，延迟0.5s
                        SCResponse result = new SCResponse(response.body().string());
                        if (result.getStateCode() == 0) {
                            String requestUrl1 = getRequestUrl(new Command().setCmd(LyCmd.SETUP_WIFI).setStr(StrUtils.getUTF8String(password)));
                            Response response1 = mHttpClient.newCall(new Request.Builder().url(requestUrl1).build()).execute();
                            if (response1.isSuccessful()) {
                                SCResponse result1 = new SCResponse(response1.body().string());
                                if (result1.getStateCode() == 0) {
                                    String requestUrl2 = getRequestUrl(new Command().setCmd(LyCmd.SAVE_SETTING));
                                    Response response2 = mHttpClient.newCall(new Request.Builder().url(requestUrl2).build()).execute();
                                    if (response2.isSuccessful()) {
                                        SCResponse result3 = new SCResponse(response2.body().string());
                                        postRun(callBack, CODE_SUCCESS, result3);
                                        return;
                                    }
                                }

                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                postRun(callBack, CODE_ERROR, null);
            }
        }).start();

    }


    /**
     * 同步相机时间
     */
    public void synchronizeTime() {
        // Sends the phone's current date, then its time, with no callback. The time goes out only
        // when the date reply is 2xx with state 0, and the time reply is ignored.
        Log.d("121233232", "synchronizeTime:  --------------------------  同步相机时间");
        String sdf = StrUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd_HH:mm:ss");
        // The pattern puts a single underscore between date and time, so index 0 holds yyyy-MM-dd
        // and index 1 holds HH:mm:ss, the formats SET_DATA and SET_TIME take.
        final String date = sdf.split("_")[0];
        final String time = sdf.split("_")[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.SET_DATA).setStr(date));
                try {
                    Response response = mHttpClient.newCall(new Request.Builder().url(requestUrl).build()).execute();// 发送同步消息
                    if (response.isSuccessful()) {
                        SCResponse result = new SCResponse(response.body().string());
                        if (result.getStateCode() == 0) {
                            String requestUrl1 = getRequestUrl(new Command().setCmd(LyCmd.SET_TIME).setStr(time));
                            mHttpClient.newCall(new Request.Builder().url(requestUrl1).build()).execute();//发送时间指令

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    /**
     * Sends carNum with SETUP_CARNUM, then SAVE_SETTING, on a new thread. CODE_SUCCESS carries the
     * save reply when both replies are 2xx and the first has state 0; otherwise the result is
     * CODE_ERROR.
     */
    public void setCarNum(final String carNum, final ISCameraCallBack<SCResponse> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.SETUP_CARNUM).setStr(StrUtils.getUTF8String(carNum)));
                try {
                    Response response = mHttpClient.newCall(new Request.Builder().url(requestUrl).build()).execute();
                    if (response.isSuccessful()) {
                        SCResponse result = new SCResponse(response.body().string());
                        if (result.getStateCode() == 0) {
                            String requestUrl1 = getRequestUrl(new Command().setCmd(LyCmd.SAVE_SETTING));
                            Response response1 = mHttpClient.newCall(new Request.Builder().url(requestUrl1).build()).execute();
                            if (response1.isSuccessful()) {
                                SCResponse result1 = new SCResponse(response1.body().string());
                                // The save reply's own state code is passed on unchecked.
                                postRun(callBack, CODE_SUCCESS, result1);
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                postRun(callBack, CODE_ERROR, null);
            }
        }).start();

    }

    /**
     * Asynchronous delete; an empty path returns with no callback. A reply reports CODE_SUCCESS
     * with the camera's state code as an Integer, where 0 is the value treated as success
     * elsewhere in this class. A transport failure gives CODE_ERROR.
     */
    public void deleteMediaFile(String pathparse, final ISCameraCallBack<Integer> callBack) {
        if (TextUtils.isEmpty(pathparse)) {
            return;
        }

        // Reverses the FPATH mapping of parseMediaList: a URL that starts with
        // HostSetting.url(LY_HOST) and ends in DIR/F.MP4 becomes A:\DIR\F.MP4.
        String path = pathparse.replace(HostSetting.url(LY_HOST), "A:\\").replace("/", "\\");
        String str = StrUtils.getUTF8String(path);
        Command command = new Command().setCmd(LyCmd.DELETE_FILE).setStr(str);
        mHttpClient.newCall(new Request.Builder().url(getRequestUrl(command)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postRun(callBack, CODE_ERROR, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                SCResponse result = new SCResponse(response.body().string());
                postRun(callBack, CODE_SUCCESS, result.getStateCode());
            }
        });

    }

    /**
     * 删除文件
     */
    public boolean deleteMediaFile(String pathparse) {
        // Blocking version for worker threads. It returns true only for a 2xx reply whose
        // SCResponse reports success, and false for an empty path, any other reply or an
        // IOException.
        if (TextUtils.isEmpty(pathparse)) {
            return false;
        }
        String path = pathparse.replace(HostSetting.url(LY_HOST), "A:\\").replace("/", "\\");
        String str = StrUtils.getUTF8String(path);
        Command command = new Command().setCmd(LyCmd.DELETE_FILE).setStr(str);
        try {
            Response response = mHttpClient.newCall(new Request.Builder().url(getRequestUrl(command)).build()).execute();
            if (response.isSuccessful()) {
                SCResponse result = new SCResponse(response.body().string());
                return result.isSuccess();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns the body of a 2xx reply, or null for a null, non-2xx or unreadable response.
     */
    private String parseResponseString(Response response) {

        String result = null;
        if (response != null && response.isSuccessful()) {
            try {
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;

    }

    /**
     * Appends the Command pairs to HTTP_URL and passes the result through HostSetting.url;
     * setCmd(3001).setPar("1") gives HTTP_URL + "&cmd=3001&par=1". A null command returns HTTP_URL
     * without going through HostSetting.url.
     */
    private String getRequestUrl(Command command) {
        if (command != null)
            return HostSetting.url(HTTP_URL + command.getCommand());
        else
            return HTTP_URL;
    }

    /**
     * Same as above, with "&str=" and str added after the command pairs; used for the menu list
     * request.
     */
    private String getRequestUrl(Command command, String str) {
        if (command != null)
            return HostSetting.url(HTTP_URL + command.getCommand() + "&str=" + str);
        else
            return HTTP_URL;
    }

    /**
     * Maps each <Status> text to the <Cmd> text read before it: <Cmd>2003</Cmd><Status>1</Status>
     * gives "2003" to "1". An empty status becomes "0", a status before any Cmd goes under the key
     * "", and a repeated Cmd keeps its last status. Empty input or a parse error returns null.
     */
    public Map<String, String> parseParamsValue(String xmlstr) {
        if (TextUtils.isEmpty(xmlstr)) {
            return null;
        }
        HashMap<String, String> map = null;
        XmlPullParser pullParser = Xml.newPullParser();

        String tempkey = "";

        try {
            pullParser.setInput(new ByteArrayInputStream(xmlstr.getBytes()), "utf-8");//方法接收两个参数，第一个是InputStream参数，第二个是字符集编码
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {


                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equals("Cmd")) {
                            tempkey = pullParser.nextText();

                        } else if (pullParser.getName().equals("Status")) {
                            String text = pullParser.nextText();

                            if (TextUtils.isEmpty(text)) {
                                text = "0";
                            }

                            map.put(tempkey, text);

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = pullParser.next();
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a new Id list at each <Cmd> and stores it under that Cmd at </Item>:
     * <Item><Cmd>2002</Cmd><Id>A</Id><Id>B</Id></Item> gives "2002" to [A, B]. An <Id> before any
     * <Cmd> finds no list, and the exception returns null, as empty input does.
     */
    private Map<String, ArrayList> parseMenuParamsList(String xmlstr) {
        if (TextUtils.isEmpty(xmlstr)) {
            return null;
        }
        Log.d("546464633333", "parseMenuParamsList:  -----------------  " + xmlstr);
        HashMap<String, ArrayList> map = null;
        ArrayList<String> ids = null;
        XmlPullParser pullParser = Xml.newPullParser();
        String tempkey = "";
        try {
            pullParser.setInput(new ByteArrayInputStream(xmlstr.getBytes()), "utf-8");//方法接收两个参数，第一个是InputStream参数，第二个是字符集编码
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {


                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equals("Cmd")) {
                            tempkey = pullParser.nextText();
                            ids = new ArrayList<>();

                        } else if (pullParser.getName().equals("Id")) {
                            String text = pullParser.nextText();
                            if (text != null)
                                ids.add(text);

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // An Item without a Cmd of its own is stored again under the previous Cmd,
                        // with the previous list.
                        if (pullParser.getName().equals("Item")) {

                            map.put(tempkey, ids);

                        }
                        break;
                }
                eventType = pullParser.next();
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Adds one "Name Size" string per </Item>, such as "1080P 1920x1080" for
     * <Name>1080P</Name><Size>1920x1080</Size>. Name and size carry over from the previous Item
     * when one lacks them; empty input or a parse error returns null.
     */
    private ArrayList parseMovieSizeParamsList(String xmlstr) {
        if (TextUtils.isEmpty(xmlstr)) {
            return null;
        }
        ArrayList<String> sizes = null;
        XmlPullParser pullParser = Xml.newPullParser();
        String name = "";
        String size = "";
        try {
            pullParser.setInput(new ByteArrayInputStream(xmlstr.getBytes()), "utf-8");//方法接收两个参数，第一个是InputStream参数，第二个是字符集编码
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {


                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        sizes = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equals("Name")) {
                            name = pullParser.nextText();

                        } else if (pullParser.getName().equals("Size")) {
                            size = pullParser.nextText();

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equals("Item")) {

                            sizes.add(name + " " + size);

                        }
                        break;
                }
                eventType = pullParser.next();
            }
            return sizes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only one listener is kept; sendCmdChangePlayerUI reads it on its worker thread.
     */
    public void setPlayerChangeListener(PlayerChangeListener listener) {
        this.listener = listener;

    }

    /**
     * Sends cmd 3028 with par set to id on a new thread. When the reply state is 0, it waits 1 s
     * and then calls listener.isFinish(true) through SCUtils.syncRun; any other state, or an
     * IOException, notifies nothing.
     */
    public void sendCmdChangePlayerUI(int id) {
        Command command = new Command();
        command.setCmd(3028);
        command.setPar("" + id);
        String requestUrl = getRequestUrl(command);
        final Request request = new Request.Builder().url(requestUrl).build();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Response execute = mHttpClient.newCall(request).execute();
                    String string = execute.body().string();
                    Log.d("45641352132", "run:  -----------------------   " + string);
                    SCResponse result1 = new SCResponse(string);
                    if (result1.getStateCode() == 0) {
                        try {
                            Thread.sleep(1000);
                            if (listener != null) {
                                SCUtils.syncRun(() -> listener.isFinish(true));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void getRecordDoubleView(ISCameraCallBack back) {
    }

    /**
     * One-shot read of the recording time for startRecTimeUpdate. An empty reply or value leaves
     * the counter unstarted, and an IOException is only logged.
     */
    private class MyThread extends Thread {

        @Override
        public void run() {
            super.run();
            Log.d("121233232", "run: --------------------------2222");
            String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.RECORD_TIME));
            Request request = new Request.Builder().url(requestUrl).build();
            try {
                Response response = mHttpClient.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    String string = response.body().string();
                    if (!TextUtils.isEmpty(string)) {
                        LyDataPack dataPack = new LyDataPack(string);
                        // The text between the <Value> tags must be a plain integer for parseInt.
                        String value_time = dataPack.getValue();

                        if (!TextUtils.isEmpty(value_time)) {
                            int value = Integer.parseInt(value_time);
                            getTimeInterface.ResultValue(value);//回调数值
                        }

                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polling task of startRecTime: each run reads the recording time and posts it to
     * mRecordTimerHandler. An empty value posts 0, and a failed request posts nothing.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            String requestUrl = getRequestUrl(new Command().setCmd(LyCmd.RECORD_TIME));
            Request request = new Request.Builder().url(requestUrl).build();
            try {
                Response response = mHttpClient.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    String string = response.body().string();
                    if (!TextUtils.isEmpty(string)) {
                        LyDataPack dataPack = new LyDataPack(string);
                        String value = dataPack.getValue();
                        int seconds = 0;
                        if (!TextUtils.isEmpty(value)) {
                            seconds = Integer.parseInt(value);
                        }
                        if (mRecordTimerHandler != null) {
                            Message msg = mRecordTimerHandler.obtainMessage();
                            msg.arg1 = seconds;
                            mRecordTimerHandler.sendMessage(msg);

                        }


                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Command codes sent as the cmd query value. WIFI_PASSWORD and SETUP_WIFI share 3004, so both
     * names send the same request.
     */
    public interface LyCmd {
        int NOTIFICATION_RECORD_TIMELAPSE_START = 1;//录像模式创建成功
        int NOTIFICATION_RECORD_CAPTURE_TIMELAPSE_STOP = 11;//拍照模式销毁成功
        int NOTIFICATION_RECORD_CAPTURE_TIMELAPSE_START = 10;//拍照模式创建成功
        int NOTIFICATION_RECORD_RECORD_TIMELAPSE_STOP = 2;//录像模式销毁成功
        int NOTIFICATION_RECORD_STOP = 9;//录像销毁成功
        int NOTIFICATION_RECORD_START = 8;//开始录像成功
        int GET_VERSION = 3012;//获取摄像机版本号
        int MODE_CHANGE = 3001;// 模式切换指令
        int RECORD = 2001;// 录影指令
        int LIVE_VIEW = 2015;//实时影像指令
        int CAPTURE = 1001;// 拍照指令
        int RESET = 3011;//恢复出厂指令
        int RECORD_TIME = 2016;// 获取录影时间指指令
        int WIFI_NAME = 3003;// 设置wifi名称
        int WIFI_PASSWORD = 3004;// 设置wifi密码
        int SET_DATA = 3005;// 同步日期，格式：yyyy-MM-dd, 使用str=
        int SET_TIME = 3006;// 同步时间， 格式HH:mm:ss, 使用str=
        int SETUP_WIFI = 3004;// 设置wifi密码
        int SETUP_CARNUM = 3034;// 设置车牌
        int DELETE_FILE = 4003;// 删除文件
        int SAVE_SETTING = 3021;// 保持设置
        int FORMATSDCARD = 3010;// sd卡格式化
        int SHUTDOWN = 3007;//相机关机
        int Set_Langue = 3008;
        int GET_MODEL = 3016;//获取相机模式
        int GET_ALLSETTING_VALUE = 3014;//获取相机默认设置
        int GetLIVEVIEW_FMT = 2019;
        int GET_BATTERY = 3019;//获取相机实时电池状态
        int GET_CAMERA_MEDIA_FILES = 3015;// 列出相机目前存在的档案
        int GET_DISK_SPACE = 3017;// 获取磁盘大小
        int GET_VIDEO_RESOLUTIONList = 3030;//获取相机分辨率
        int GET_AllItemList = 3031;
    }

    /**
     * Builds the query part of a command URL from named pairs. The TreeMap keeps its keys in
     * alphabetical order, so getCommand always writes cmd, then par, then str, whatever order the
     * setters ran in. A second call to the same setter replaces the first value, and the setters
     * return this so calls can chain.
     */
    public static class Command {
        private TreeMap<String, String> param = new TreeMap<>();
        private String cmd_;
        private String par_;
        private String str_;
        private Command command_;

        public Command setCmd(int cmd) {
            param.put("cmd", cmd + "");
            return this;
        }

        public Command setCmd(String cmd) {
            param.put("cmd", cmd);
            return this;
        }

        public Command setPar(String par) {
            param.put("par", par);
            return this;
        }

        public Command setStr(String string) {
            param.put("str", string);
            return this;

        }

        /**
         * Each pair is written as &key=value with no URL encoding; an empty Command gives "".
         */
        public String getCommand() {
            StringBuilder sb = new StringBuilder();
            int count = param.size();
            if (count == 0) return "";
            for (Map.Entry<String, String> entry : param.entrySet()) {
                sb.append("&" + entry.getKey() + "=" + entry.getValue());
            }
            return sb.toString();

        }
    }

    /**
     * Wraps one raw reply string and reads each field as the text between a fixed opening and
     * closing tag, through SCUtils.subStr, without a full XML parse.
     */
    public static class LyDataPack {
        private String mData;

        public LyDataPack(String data) {
            MLog.logD(TAG, "LyDataPack:" + data);
            createData(data);
        }

        public LyDataPack() {
        }

        /**
         * True when the stored reply is null or empty.
         */
        public boolean isNull() {
            return TextUtils.isEmpty(mData);
        }

        public void createData(String data) {
            TextUtils.replace(data, new String[]{"\\n"}, new String[]{""});
            mData = data;
            MLog.log("createData:" + mData);
        }

        public String getData() {
            return mData;
        }

        /**
         * getCmd and getStatus convert the tag text with SCUtils.str2Int.
         */
        public int getCmd() {
            return SCUtils.str2Int(SCUtils.subStr(this.mData, "<Cmd>", "</Cmd>"));
        }

        public int getStatus() {
            return SCUtils.str2Int(SCUtils.subStr(this.mData, "<Status>", "</Status>"));
        }

        public String getName() {
            return SCUtils.subStr(this.mData, "<NAME>", "</NAME>");
        }

        public String getFpath() {
            return SCUtils.subStr(this.mData, "<FPATH>", "</FPATH>");
        }


        public String getValue() {
            return SCUtils.subStr(mData, "<Value>", "</Value>");
        }

        public String getString() {
            return SCUtils.subStr(mData, "<String>", "</String>");
        }

        /**
         * Splits on newlines and keeps the inner text of each line that begins with <String>; a
         * line with leading spaces is skipped. The lines <String>A</String> and <String>B</String>
         * give [A, B].
         */
        public String[] getStrings() {
            String[] strings = mData.split("\\n");

            if (strings != null && strings.length != 0) {

                List<String> list = new ArrayList<>();
                for (String str : strings) {
                    if (str.startsWith("<String>"))
                        list.add(SCUtils.subStr(str, "<String>", "</String>"));
                }
                return list.toArray(new String[list.size()]);
            }
            return null;

        }

    }
}
