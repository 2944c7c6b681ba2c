/*
 * Plays a recorded video next to the GPS track stored with it, and keeps a map, coordinate and
 * date texts and a speed dashboard in step with the playback position. The static startActivity
 * picks which screen opens a path. onCreate reads the GPS records either from a sidecar file or
 * from the video, and initGPS indexes them by a second-resolution timestamp key before initView
 * starts the video. Once playback starts, a Handler loop runs once a second: it turns the playback
 * position into a timestamp, looks up the matching record, updates the texts and dashboard, and
 * redraws the route up to that record with a rotated car marker. The MapView gets lifecycle calls
 * only after initGMap has created it, and the static PLAY_END flag carries "playback completed"
 * from the completion listener to the next start.
 */
package com.peldevia.gekogear.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.renvofen.ui.FullScreenPlayerActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.altavan.driverecorder.gpsparser.GPSModel;
import com.altavan.driverecorder.gpsparser.GPSParser;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.map.Converter;
import com.peldevia.gekogear.mediaplayer.UniversalMediaController;
import com.peldevia.gekogear.mediaplayer.UniversalVideoView;
import com.peldevia.gekogear.mstart.dv.GPSInfoParser;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.qz.QZDv;
import com.peldevia.gekogear.ui.widget.DashboardView5;
import com.peldevia.gekogear.utils.CountryUtils;
import com.peldevia.gekogear.utils.DateUtils;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.OKHttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.videolan.libvlc.LibVLC;


public class PlayVideoGoogleActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {

    private static final String TAG = "PlayVideoGoogleActivity";
    View mBottomLayout;
    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;
    FrameLayout mVideoLayout;
    TextView latTv;
    TextView lonTv;
    TextView dateTv;
    TextView timeTv;
    DashboardView5 dashboardView5;
    MapView mapView;

    private GoogleMap gMap;

    @Nullable
    private GetCoordinate getCoordinate;
    ImageView mapWeixing;
    ImageView mapModel3;
    ImageView mapBiaozhun;
    private String path;
    private Polyline polyline;
    private boolean isFullscreen;
    private LatLng latTemp;
    LinearLayout linearLayout;

    private int cachedHeight;
    /**
     * Records exactly as the parser returned them; initGPS later rewrites their id and coordinate
     * signs in place, so the map and list below share these same objects.
     */
    private GPSModel[] gpsModel;
    /**
     * Epoch time of the first record as given by DateUtils.getTime; adding the video position in
     * milliseconds to it gives the wall time being shown.
     */
    private long initTime = 0;
    /**
     * Keyed by parseString(GPSModel), a yyyyMMddHHmmss string, so lookups work only at one-second
     * resolution.
     */
    private Map<String, GPSModel> gpsModelMap = new HashMap<>();
    /**
     * Kept in file order so that the index of a record equals the id initGPS assigns it, which
     * getPoints relies on.
     */
    private List<GPSModel> mGPSModelList = new ArrayList<>();
    /**
     * Converted route points for the current redraw, rebuilt from scratch on every tick and read
     * on the handler by addMark and setUpMap.
     */
    private List<LatLng> points = new ArrayList<>();
    public static final int GET_PLAY_TIME = 0x01;
    public static final int GET_POINTS = 0x02;
    private String[] arr;
    boolean hasLocation;
    /**
     * Updated from camera changes so each redraw in addMark keeps whatever zoom the user last
     * chose.
     */
    float mCurrentZoom = 18;
    private boolean hideMPH = false;
    private Typeface typeface;
    FrameLayout titleFramelayout;
    RelativeLayout relativeLayout;
    private boolean mapViewCreated = false;

    /**
     * Static, so the flag is shared by every instance; set on completion and consumed by
     * startGetPlayTime.
     */
    public static boolean PLAY_END = false;


    /**
     * A path for which QZDv.hasGps is true opens the MStart screen with the isQZ extra, which
     * later hides the speed panel; in the other branches the path and the info array travel as the
     * "path" and "infor" extras.
     */
    public static void startActivity(Context context, String path, String[] arr) {
        if (QZDv.hasGps(path)) {
            Intent intent = new Intent(context, MStartPlayVideoGoogleActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("infor", arr);
            intent.putExtra("isQZ", true);
            context.startActivity(intent);
            return;
        }
        if (TextUtils.equals("acumen", "acumen")) {
            FullScreenPlayerActivity.open(context, path);
            return;
        }
        File gpsFile = MStartDv.getGpsFile(path);
        if (gpsFile.exists()) {
            Intent intent = new Intent(context, MStartPlayVideoGoogleActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("infor", arr);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PlayVideoGoogleActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("infor", arr);
            context.startActivity(intent);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo_google);
        ButterKnife.bind(this);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));

        try {
            typeface = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
            latTv.setTypeface(typeface);
            lonTv.setTypeface(typeface);
            dateTv.setTypeface(typeface);
            timeTv.setTypeface(typeface);

            // The "infor" array can be null; initGPS checks its length before it is used for the
            // view record.
            path = getIntent().getStringExtra("path");
            arr = getIntent().getStringArrayExtra("infor");
            hideMPH = getIntent().getBooleanExtra("isQZ", false);
            if (hideMPH) {
                linearLayout.setVisibility(View.GONE);
            }
            // A GPS sidecar file takes priority. Otherwise the track is parsed from the video
            // itself, and when that yields null (or the file holds no records) the map is never
            // initialised and hasLocation stays false.
            final File gpsFile = MStartDv.Companion.getGpsFile(path);
            if (gpsFile.exists()) {
                GPSInfoParser parser = new GPSInfoParser(gpsFile);
                gpsModel = parser.getGpsInfos();
                if (gpsModel.length > 0)
                    initGPS(savedInstanceState);
            } else {
                GPSParser parse = new GPSParser();
                gpsModel = parse.parserGPS(path, "");
                if (gpsModel != null) {
                    initGPS(savedInstanceState);
                }
            }
            initView();
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }

    /**
     * Returns true only when the locale's country code is "CN"; the result is passed unchanged to
     * PlayRec2Server.
     */
    private boolean isOutChinaByLanguage() {
        String language = getResources().getConfiguration().locale.getCountry();//本地化的国家名
        if (language.equals("CN")) {//中文
            return true;
        }
        return false;
    }

    private void initGPS(Bundle savedInstanceState) {
        // Throws when the array is empty; in the non-sidecar branch that exception reaches
        // onCreate's catch, which logs it and skips initView.
        initTime = DateUtils.getTime(parseString(gpsModel[0]));

        // -1000 lies outside any valid latitude or longitude, so it marks "no record with Status
        // 'A' found".
        double firstLat = -1000;
        double firstLng = -1000;
        //检查第一个点
        for (int i = 0; i < gpsModel.length; i++) {
            GPSModel gps = gpsModel[i];
            if (gps.Status == 'A') {
                firstLat = gps.Latitude;
                firstLng = gps.Longitude;
                //跳出循环
                Log.d("452412112121", "initGPS:  -----------------------   提交浏览记录");
                // Only the first 'A' record is reported, and only when the info array has at least
                // two entries, because recordView reads both arr[0] and arr[1].
                if (arr != null && arr.length >= 2)
                    recordView(gps, arr[1]);
                break;
            }
        }

        // With a fix, the hybrid map button is hidden and hasLocation enables route drawing;
        // without one, the map is still created but changeBootomView never draws on it.
        if (firstLat != -1000 || firstLng != -1000) {
            //定位成功
            mapModel3.setVisibility(View.GONE);
            hasLocation = true;
        }
        initGMap(savedInstanceState);

        for (int i = 0; i < gpsModel.length; i++) {
            GPSModel gps = gpsModel[i];
            // The id is the record's index, so getPoints can take every earlier record from
            // mGPSModelList by counting up to it.
            gps.id = i;
            // Hemisphere letters turn positive magnitudes into signed coordinates, e.g. 122.5 with
            // 'W' becomes -122.5; values that are already negative are left alone.
            if (gps.EWInd == 'W' && gps.Longitude > 0)//西经 ：-
                gps.Longitude = -gps.Longitude;//东经：+
            if (gps.NSInd == 'S' && gps.Latitude > 0)//南纬 ：-
                gps.Latitude = -gps.Latitude;//北纬：+
            gps.Speed *= 1.0f;
            // Two records in the same second produce the same key, and the later one replaces the
            // earlier in the map, while both stay in the list.
            gpsModelMap.put(parseString(gps), gps);
            mGPSModelList.add(gps);
            Log.d("changeBootomView", parseString(gps));
        }
    }

    private void initView() {
        // The map doubles as the bottom area that onScaleChange hides in fullscreen; the reference
        // is set here, before initVideo.
        mBottomLayout = mapView;
        initVideo();
        initEvent();
        mapBiaozhun.setSelected(true);

    }

    private void recordView(final GPSModel mGpsModel, final String gpscode) {

        // The server call runs on its own thread so the network request stays off the UI thread;
        // nothing waits for it or reads its result.
        new Thread() {
            @Override
            public void run() {
                super.run();
                OKHttpRequest.getInstance().PlayRec2Server(mGpsModel, PlayVideoGoogleActivity.this, gpscode,isOutChinaByLanguage(),arr[0]);
            }
        }.start();
    }

    private void initGMap(Bundle savedInstanceState) {
        // Must come before getMapAsync and before any forwarded lifecycle call, which is why
        // mapViewCreated is set right after it.
        mapView.onCreate(savedInstanceState);
        // From here the activity's lifecycle calls reach the MapView, the first onResume included.
        mapViewCreated = true;

        mapView.setVisibility(View.VISIBLE);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                System.out.println("================onMapReady");
                PlayVideoGoogleActivity.this.gMap = googleMap;
                gMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoom));
                PlayVideoGoogleActivity.this.gMap.getUiSettings().setZoomControlsEnabled(false);
                // Any camera change, whether from the user or from addMark's moveCamera, writes
                // the zoom back so later moves keep it.
                gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        mCurrentZoom = cameraPosition.zoom;
                    }
                });
            }
        });
    }

    private String parseString(int time) {
        String result = String.valueOf(time);
        // Pads to two digits, e.g. 7 becomes "07" and 12 stays "12", so the concatenated key has
        // fixed field widths.
        return (time < 10 ? "0" + result : result);
    }

    private String parseString(GPSModel gps) {
        // A two-digit year is prefixed with "20", e.g. Year 21, Month 3, Day 7, 14:05:09 gives
        // "20210307140509", the same shape changeBootomView rebuilds from the clock.
        return (gps.Year <= 99 ? "20" + parseString(gps.Year) : parseString(gps.Year)) + parseString(gps.Month) + parseString(gps.Day)
                + parseString(gps.Hour) + parseString(gps.Minute) + parseString(gps.Second);
    }

    private void startGetPlayTime() {
        // Dropping any pending tick first keeps a second start from running two loops at once.
        handler.removeMessages(GET_PLAY_TIME);
        Message message = handler.obtainMessage(GET_PLAY_TIME);
        handler.sendMessageDelayed(message, 1000);
        // After a completed playback, the old route points are cleared before the loop resumes;
        // the flag is then reset for the next run.
        if (PLAY_END) {
            playFinsh();
        }
        PLAY_END = false;
    }


    private void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(GET_PLAY_TIME);
                onBackPressed();
            }

        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVideo() {
        mVideoView.setMediaController(mMediaController);
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);
        mVideoView.start();
        mMediaController.setTitle(R.string.satellite_positioning);

        // Completion stops the polling loop; the next onStart callback restarts it through
        // startGetPlayTime.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handler.removeMessages(GET_PLAY_TIME);
                PLAY_END = true;
            }
        });
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // Fullscreen stretches the video to the whole parent and hides the map and title; leaving
        // it restores the 720:405 height cached by setVideoAreaSize.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);
            titleFramelayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = this.mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);
            titleFramelayout.setVisibility(View.VISIBLE);
        }
        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onStart UniversalVideoView callback");
        startGetPlayTime();
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }

    @Override
    public void onBackPressed() {
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"NewApi"})
    private void setVideoAreaSize() {
        // Posted so it runs after layout, when getWidth returns the real width; the video path is
        // set only after the area has been sized.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                // Height follows a 720:405 ratio, e.g. a width of 1080 gives 1080 * 405 / 720 =
                // 607.5, truncated to 607.
                cachedHeight = (int) (width * 405f / 720f);  //显示视频高度
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.setVideoPath(path);
                mVideoView.requestFocus();
            }
        });
        LibVLC libVLC = new LibVLC(getApplicationContext());
        org.videolan.libvlc.MediaPlayer mediaPlayer = new org.videolan.libvlc.MediaPlayer(libVLC);
        mediaPlayer.getVLCVout();
        mediaPlayer.release();
        libVLC.release();


    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PLAY_TIME:
                    // Playback position in milliseconds added to the first record's time gives the
                    // clock time of the current frame.
                    long curTime = initTime + mVideoView.getCurrentPosition();
                    changeBootomView(curTime);
                    // The message re-posts itself, so the loop runs until one of the
                    // removeMessages calls or removeCallbacksAndMessages stops it.
                    Message message = handler.obtainMessage(GET_PLAY_TIME);
                    handler.sendMessageDelayed(message, 1000);
                    break;
                case GET_POINTS:
                    Log.d("874210", "handleMessage:  ---------------   " + (msg.getData().get("angle") == null));
                    // The angle comes back as an Object from the Bundle and is unboxed to float.
                    setUpMap((float) msg.getData().get("angle"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void changeBootomView(long curTime) {
        // The time is shifted one second ahead before formatting. The date part's fields at index
        // 2, 0 and 1 are joined and the colons are removed from the time, which rebuilds the
        // yyyyMMddHHmmss key that parseString(GPSModel) produced.
        String date = DateUtils.getDate(curTime + 1000);
        String[] dateTime = date.split(" ");
        String parseDate = dateTime[0];
        String parseTime = dateTime[1];
        String[] arrDate = parseDate.split("/");
        String updata = arrDate[2] + arrDate[0] + arrDate[1];
        updata += parseTime.replace(":", "");
        GPSModel gps = gpsModelMap.get(updata);
        Log.d("changeBootomView", updata + "");
        // When no record exists for that second, the texts, dashboard and map keep their previous
        // values.
        if (gps != null) {
            dateTv.setText("DATE:  " + parseDate);
            timeTv.setText("TIME:  " + parseTime);

            Log.d("7454354", "changeBootomView:  -----------------    " + (float) gps.Latitude + "\r\n" + "-------------------------  " + (float) gps.Longitude);
            latTv.setText("LAT：" + (float) gps.Latitude);
            lonTv.setText("LON：" + (float) gps.Longitude);

            String current_tiemzone = TimeZone.getDefault().getID();
            Log.d("4521132213", "changeBootomView:  -------------------   " + current_tiemzone);
            // In the United States' zones and London the speed is shown after multiplying by 0.62,
            // e.g. 100 becomes 62, and the flag passed is 1 instead of 0.
            if (current_tiemzone.matches(CountryUtils.US_TIME_ZONES) || current_tiemzone.endsWith("London")) {
                dashboardView5.setVelocity((int) (gps.Speed * 0.62), 1);
            } else {
                dashboardView5.setVelocity((int) gps.Speed, 0);
            }
            // Route drawing needs at least one valid fix, as found in initGPS.
            if (hasLocation)
                drawMap(gps);
        } else {
            Log.d("12312", "changeBootomView:   ------------  " + (gps == null));
        }
    }

    private void playFinsh() {
        // Only the route points are reset; the map itself is cleared on the next setUpMap.
        points.clear();
    }

    public void onViewClicked(View view) {
        // Map type buttons do nothing until onMapReady has delivered the map.
        if (gMap == null)
            return;
        switch (view.getId()) {
            case R.id.iv_map_biaozhun:
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapBiaozhun.setSelected(true);
                mapWeixing.setSelected(false);
                mapModel3.setSelected(false);
                break;
            case R.id.iv_map_model_3:
                gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                mapModel3.setSelected(true);
                mapBiaozhun.setSelected(false);
                mapWeixing.setSelected(false);
                break;
            case R.id.iv_map_weixing:
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                mapModel3.setSelected(false);
                mapBiaozhun.setSelected(false);
                mapWeixing.setSelected(true);
                break;
        }
    }


    public interface GetCoordinate {
        void callBack(float latitude, float longitude, float angle);

        void finish();
    }


    public void setGetCoordinate(GetCoordinate getCoordinate) {
        this.getCoordinate = getCoordinate;
    }

    private String getFolat(Float angle) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern(".00");
        return decimalFormat.format(angle);
    }

    private void drawMap(GPSModel mGPS) {
        getPoints(mGPS);
    }

    /**
     * Builds the route from every record before the current one in file order, whatever its
     * Status, converting each point with Converter, and keeps the last record's Angle for the
     * marker.
     */
    private void getPoints(GPSModel mGPS) {
        points.clear();
        GPSModel lastPoint = null;
        // A record with id 0 adds no points and leaves lastPoint null.
        for (int i = 0; i < mGPS.id; i++) {
            lastPoint = mGPSModelList.get(i);
            LatLng latLng = new LatLng(lastPoint.Latitude, lastPoint.Longitude);
            Log.d("123->", "Converter before latLng=" + latLng.toString());
            latLng = Converter.convert(latLng);
            Log.d("123->", "Converter latLng=" + latLng.toString());
            points.add(latLng);
        }

        // Drawing is handed to the handler as a GET_POINTS message, so setUpMap runs on the
        // handler's thread after the current tick finishes.
        Message message = new Message();
        message.what = GET_POINTS;
        Bundle bundle = new Bundle();
        bundle.putFloat("angle", lastPoint.Angle);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private void setUpMap(float angle) {
        // Any exception while drawing, including one thrown before onMapReady has set gMap, is
        // printed and the frame is skipped.
        try {
            // Clearing first removes the previous route and marker, so each tick shows a single
            // polyline and a single car.
            gMap.clear();
            addMark(angle);
            polyline = gMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(10)
                    .color(Color.RED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Marker marker = null;

    private void addMark(float angle) {
        Log.d("123->", "addMark:   ------------  " + points.toString());
        // The newest route point becomes both the camera centre, with the remembered zoom and no
        // tilt or bearing, and the marker position.
        latTemp = points.get(points.size() - 1);
        gMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latTemp, mCurrentZoom, 0, 0)));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latTemp);
        markerOptions.draggable(false);
        // Centre anchoring lets the car icon rotate around the point itself by the record's angle.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.car)));
        markerOptions.rotation(angle);
        if (marker != null) {
            marker.remove();
        }
        marker = gMap.addMarker(markerOptions);
        marker.setPosition(latTemp);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Map lifecycle calls are forwarded only once initGMap has created the MapView.
        if (mapViewCreated)
            if (mapView != null)
                try {
                    mapView.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapViewCreated)
            if (mapView != null)
                try {
                    mapView.onPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapViewCreated)
            if (mapView != null)
                mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes both message kinds, so neither the tick loop nor a pending redraw
        // touches the views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (mapViewCreated)
            if (mapView != null)
                mapView.onDestroy();
    }


    /**
     * Only a back press that closes the screen stops the polling loop before normal key handling;
     * other keys (volume) and a back press leaving fullscreen keep it running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFullscreen)
            handler.removeMessages(GET_PLAY_TIME);
        return super.onKeyDown(keyCode, event);
    }

    private boolean isOutChina(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

    private boolean isTAIWAN(double lat, double lng) {
        if (lng < 122.269533 && lng > 119.457033 && lat < 25.363615 && lat > 21.863233) {
            return true;
        }
        return false;
    }

}
