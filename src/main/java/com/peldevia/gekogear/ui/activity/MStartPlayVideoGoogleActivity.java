/*
 * Plays a recorded video and, when GPS fixes are found for it, keeps a Google map, a speed dial
 * and coordinate labels in step with playback. onCreate reads the fixes from a separate GPS file
 * or from the video itself, and initGPS indexes them by a yyyyMMddHHmmss key and in list order,
 * then creates the MapView. Once playback starts, a main-thread handler ticks once a second: it
 * adds the player position to initTime, looks up the fix for that second, updates the labels and
 * dial, and queues a GET_POINTS message that redraws the track up to that fix. Map lifecycle calls
 * are passed on only after initGMap has set mapViewCreated.
 */
package com.peldevia.gekogear.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.altavan.driverecorder.gpsparser.GPSModel;
import com.altavan.driverecorder.gpsparser.GPSParser;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.map.Converter;
import com.peldevia.gekogear.mstart.dv.GPSInfoParser;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.mstart.player.IjkPlayerView;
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

public class MStartPlayVideoGoogleActivity extends AppCompatActivity {

    private static final String TAG = "PlayVideoGoogleActivity";
    @BindView(R.id.gmap_layout)
    MapView mapView;
    @BindView(R.id.latitude_tv)
    TextView latTv;
    @BindView(R.id.longitude_tv)
    TextView lonTv;
    @BindView(R.id.date_tv)
    TextView dateTv;
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.dashboard_car)
    DashboardView5 dashboardView5;
    @BindView(R.id.iv_map_biaozhun)
    ImageView mapBiaozhun;
    @BindView(R.id.iv_map_weixing)
    ImageView mapWeixing;
    @BindView(R.id.map_layout_relative)
    RelativeLayout relativeLayout;
    @BindView(R.id.table_layout_linear)
    LinearLayout linearLayout;
    @BindView(R.id.iv_map_model_3)
    ImageView mapModel3;
    IjkPlayerView mPlayerView;
    View mBottomLayout;
    View mToolbar;
    private String path;
    private boolean isFullscreen;
    private Typeface typeface;
    private GetCoordinate getCoordinate;
    private GoogleMap gMap;
    /**
     * What codes the handler uses: GET_PLAY_TIME is the one-second polling tick and GET_POINTS
     * carries a heading angle for redrawing the map.
     */
    public static final int GET_PLAY_TIME = 1;
    public static final int GET_POINTS = 2;
    /**
     * Time of the first GPS record as returned by DateUtils.getTime; the player's current position
     * is added to it to find the fix being shown.
     */
    private long initTime = 0L;
    /**
     * Static, so it is shared by every instance: onCompletion sets it and the next
     * startGetPlayTime reads and clears it.
     */
    public static boolean PLAY_END = false;
    /**
     * Key is parseString(model), one entry per second, so a later record with the same second
     * replaces an earlier one.
     */
    private Map<String, GPSModel> gpsModelMap = new HashMap<>();
    /**
     * Same records in file order; index i holds the model whose id is i, which getPoints relies
     * on.
     */
    private List<GPSModel> mGPSModelList = new ArrayList<>();
    private GPSModel[] gpsModel;
    private List<LatLng> points = new ArrayList<>();
    private Polyline polyline;
    /**
     * Kept current by the camera listener, so each redraw re-centres the camera without resetting
     * a zoom the user chose.
     */
    float mCurrentZoom = 18;
    /**
     * The "infor" extra: arr[1] and arr[0] are passed to the play-record request, which is sent
     * only when at least two entries exist.
     */
    private String[] arr;
    private boolean hideMPH = false;
    /**
     * Set only in initGMap right after mapView.onCreate; the lifecycle overrides check it before
     * forwarding.
     */
    private boolean mapViewCreated = false;

    /**
     * Listener type for the object stored through setGetCoordinate.
     */
    public interface GetCoordinate {

        void callBack(float Latitude, float Longitude, float speed);

        void finish();
    }

    /**
     * Puts only path and infor into the intent, so "isQZ" is missing and hideMPH reads its default
     * of false for screens opened this way.
     */
    public static void startActivity(Context context, String path, String[] infor) {
        Intent intent = new Intent(context, MStartPlayVideoGoogleActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("infor", infor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo_google_mstart);
        try {
            ButterKnife.bind(this);
            DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));
            typeface = Typeface.createFromAsset(this.getAssets(), "digital-7.ttf");
            latTv.setTypeface(typeface);
            lonTv.setTypeface(typeface);
            dateTv.setTypeface(typeface);
            timeTv.setTypeface(typeface);
            path = getIntent().getStringExtra("path");
            arr = getIntent().getStringArrayExtra("infor");
            hideMPH = getIntent().getBooleanExtra("isQZ", false);
            if (hideMPH) {
                linearLayout.setVisibility(View.GONE);
            }
            // A separate GPS file is preferred. Otherwise the track is parsed from the video
            // itself, and a null result (or a file without fixes) skips all map setup.
            File gpsFile = MStartDv.Companion.getGpsFile(path);
            if (gpsFile.exists()) {
                gpsModel = new GPSInfoParser(gpsFile).getGpsInfos();
                if (gpsModel.length > 0)
                    initGPS(savedInstanceState);
            } else {
                GPSParser parser = new GPSParser();
                gpsModel = parser.parserGPS(path, "");
                if (gpsModel != null) {
                    initGPS(savedInstanceState);
                }
            }
            // These three views are hidden whether or not GPS data was found; this runs after the
            // hideMPH check, so the table ends up hidden either way.
            dateTv.setVisibility(View.GONE);
            timeTv.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            // Runs even when no fixes were found, so the video still plays with no map set up.
            initView();
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }

    /**
     * Returns true only when the locale's country code is "CN"; the result is passed to the
     * play-record request.
     */
    private boolean isOutChinaByLanguage() {
        String ln = getResources().getConfiguration().locale.getCountry();
        if (ln.equals("CN")) {
            return true;
        }
        return false;
    }

    private void initGPS(Bundle savedInstanceState) {
        // gpsModel must hold at least one fix; onCreate calls this only then.
        initTime = DateUtils.getTime(parseString(gpsModel[0]));
        // -1000 lies outside every valid latitude and longitude, so both stay -1000 unless some
        // record has Status 'A'.
        double latitude = -1000;
        double longitude = -1000;
        for (int i = 0; i < gpsModel.length; i++) {
            GPSModel model = gpsModel[i];
            if (model.Status == 'A') {
                latitude = model.Latitude;
                longitude = model.Longitude;
                // Only the first record with Status 'A' is reported, and only once per screen.
                Log.d("452412112121", "initGPS:  -----------------------   提交浏览记录");
                if (arr != null && arr.length >= 2)
                    recordView(model, arr[1]);
                break;
            }
        }

        // hasLocation decides whether changeBootomView draws on the map at all; initGMap still
        // runs in both cases.
        if (latitude != -1000 || longitude != -1000) {
            hasLocation = true;
            mapModel3.setVisibility(View.GONE);
        }
        initGMap(savedInstanceState);

        for (int i = 0; i < gpsModel.length; i++) {
            GPSModel model = gpsModel[i];
            // id becomes the record's index, and getPoints uses it as the count of earlier fixes
            // to draw.
            model.id = i;
            // Hemisphere indicators turn positive values negative; values that are already
            // negative are left as they are.
            if (model.EWInd == 'W') {
                if (model.Longitude > 0)
                    model.Longitude = -model.Longitude;
            }
            if (model.NSInd == 'S') {
                if (model.Latitude > 0)
                    model.Latitude = -model.Latitude;
            }
            model.Speed = model.Speed * 1.000f;
            gpsModelMap.put(parseString(model), model);
            mGPSModelList.add(model);
            Log.d("changeBootomView", parseString(model));
        }
        LogEx.logD("gpsModelMap size=" + gpsModelMap.size() + " gpsModelMap next=" + gpsModelMap.entrySet().iterator().next().toString());

    }

    private void initView() {
        mBottomLayout = mapView;
        initVideo();
        initEvent();
        mapBiaozhun.setSelected(true);
    }

    /**
     * Runs the play-record request on a new thread so the network call stays off the main thread;
     * arr[0] is read when the thread runs.
     */
    private void recordView(final GPSModel mGpsModel, final String gpscode) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                OKHttpRequest.getInstance().PlayRec2Server(mGpsModel, MStartPlayVideoGoogleActivity.this,
                        gpscode, isOutChinaByLanguage(), arr[0]);
            }
        }.start();
    }

    private void initGMap(Bundle savedInstanceState) {
        try {
            // MapView needs onCreate before getMapAsync. From then on the activity's lifecycle
            // calls reach it, the first onResume included, even before the map is ready.
            mapView.onCreate(savedInstanceState);
            mapViewCreated = true;
            mapView.setVisibility(View.VISIBLE);
            // The callback arrives later, so gMap stays null until then; onViewClicked and
            // setUpMap both check for that.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gMap = googleMap;
                    gMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoom));
                    gMap.getUiSettings().setZoomControlsEnabled(false);
                    gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            mCurrentZoom = cameraPosition.zoom;
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }

    /**
     * Pads to two digits, for example 7 gives "07" and 12 gives "12", so every key part has a
     * fixed width.
     */
    private String parseString(int i) {
        String s = i + "";
        if (i < 10) {
            return "0" + s;
        }
        return s;
    }

    private String parseString(GPSModel model) {
        // Two-digit years are moved into the 2000s, so a Year of 23 becomes "2023"; four-digit
        // years pass through unchanged.
        return parseString(model.Year <= 99 ? 2000 + model.Year : model.Year)
                + parseString(model.Month) + parseString(model.Day)
                + parseString(model.Hour)
                + parseString(model.Minute) + parseString(model.Second);
    }

    /**
     * Removing any pending tick first keeps a repeated onStartPlay from starting a second polling
     * loop. A start after completion clears the drawn track before PLAY_END is reset.
     */
    private void startGetPlayTime() {
        handler.removeMessages(GET_PLAY_TIME);
        Message message = handler.obtainMessage(GET_PLAY_TIME);
        handler.sendMessageDelayed(message, 1000);
        if (PLAY_END) {
            playFinsh();
        }
        PLAY_END = false;
    }

    /**
     * Created with the field initialiser on the main thread, so both messages run on the UI
     * thread. GET_PLAY_TIME re-posts itself every 1000 ms until a removeMessages call stops it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PLAY_TIME:
                    // For example, a player position of 5000 gives initTime + 5000, which
                    // changeBootomView turns into a lookup key.
                    long currentTime = initTime + mPlayerView.getCurrentPosition();
                    changeBootomView(currentTime);
                    Message message = handler.obtainMessage(GET_PLAY_TIME);
                    handler.sendMessageDelayed(message, 1000);
                    break;
                case GET_POINTS:
                    Log.d("874210", "handleMessage:  ---------------   " + (msg.getData().get("angle") == null));
                    setUpMap((Float) msg.getData().get("angle"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initEvent() {
        findViewById(cn.renvofen.acumen.R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the polling before leaving so no tick runs against a closing screen.
                handler.removeMessages(GET_PLAY_TIME);
                onBackPressed();
            }
        });
    }

    private void initVideo() {
        mPlayerView.setDataSource(path);
        mPlayerView.setEventListener(new IjkPlayerView.Event() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onStartPlay() {
                startGetPlayTime();
            }

            @Override
            public void onStopPlay() {
            }

            @Override
            public void onFullScreen(boolean flag) {
                // Fullscreen hides the whole map section, and leaving fullscreen shows it again.
                relativeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onControlView(boolean flag) {
                mToolbar.setVisibility(flag ? View.VISIBLE : View.GONE);
            }

            // Stops polling and marks the end, so the next onStartPlay clears the old track.
            @Override
            public void onCompletion() {
                handler.removeMessages(GET_PLAY_TIME);
                PLAY_END = true;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // A back press first only leaves fullscreen; a second one closes the activity.
        if (mPlayerView.isFullScreen()) {
            mPlayerView.fullScreen(false);
            return;
        }
        super.onBackPressed();
    }

    boolean hasLocation;

    /**
     * Shows one second ahead of the computed time (times + 1000). The date parts are reordered so
     * the year comes first, followed by month, day and the clock digits without colons, to match
     * the keys in gpsModelMap.
     */
    private void changeBootomView(long times) {
        String[] dateTime = DateUtils.getDate(times + 1000).split(" ");
        String date = dateTime[0];
        String clock = dateTime[1];
        // date is month/day/year, the map key is yyyyMMddHHmmss
        String[] dates = date.split("/");
        String time = dates[2] + dates[0] + dates[1] + clock.replace(":", "");
        // Null when no fix exists for that second, for example in a gap in the track or past its
        // end; nothing on screen changes in that case.
        GPSModel model = gpsModelMap.get(time);
        Log.d("changeBootomView", time);
        if (model != null) {
            dateTv.setText("DATE:  " + date);
            timeTv.setText("TIME:  " + clock);
            Log.d("7454354", "changeBootomView:  -----------------    " + (float) model.Latitude + "\r\n" +
                    "-------------------------  " + (float) model.Longitude);
            latTv.setText("LAT：" + (float) model.Latitude);
            lonTv.setText("LON：" + (float) model.Longitude);
            String name = TimeZone.getDefault().getID();
            Log.d("4521132213", "changeBootomView:  -------------------   " + name);
            // The United States' zones and London get the 0.62 factor; the rest of the Americas keeps
            // km/h. The int cast truncates: 0.62 × 57 = 35.34 shows 35.
            if (name.matches(CountryUtils.US_TIME_ZONES) || name.endsWith("London")) {
                // 切换到英里
                dashboardView5.setVelocity((int) (0.62 * model.Speed), 1);
            } else {
                dashboardView5.setVelocity((int) model.Speed, 0);
            }
            // hasLocation is true only if initGPS found a record with Status 'A'.
            if (hasLocation) {
                drawMap(model);
            }
        } else {
            Log.d("12312", "changeBootomView:   ------------  " + (model == null));
        }
    }

    private void playFinsh() {
        points.clear();
    }

    /**
     * Wired by the view-binding class to the three map-type icons. Clicks are ignored until the
     * map is ready, and each branch leaves exactly one icon selected.
     */
    public void onViewClicked(View view) {
        if (gMap == null) {
            return;
        }
        switch (view.getId()) {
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
            case R.id.iv_map_biaozhun:
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapBiaozhun.setSelected(true);
                mapWeixing.setSelected(false);
                mapModel3.setSelected(false);
                break;

        }
    }

    public void setGetCoordinate(GetCoordinate getCoordinate) {
        this.getCoordinate = getCoordinate;
    }

    /**
     * Formats to two decimals with no forced leading zero: 3.14159 gives "3.14" and 0.5 gives
     * ".50".
     */
    private String getFolat(Float f) {
        DecimalFormat df = new DecimalFormat(".00");
        return df.format(f);
    }

    private void drawMap(GPSModel model) {
        getPoints(model);
    }

    /**
     * Rebuilds the track from scratch on every tick: it takes the first model.id records, which
     * are all fixes before the current one, and passes each through Converter.convert. The heading
     * sent on is that of the last of these.
     */
    private void getPoints(GPSModel model) {
        points.clear();
        int size = model.id;
        GPSModel lastPoint = null;
        for (int i = 0; i < size; i++) {
            lastPoint = mGPSModelList.get(i);
            LatLng latLng = Converter.convert(new LatLng(lastPoint.Latitude, lastPoint.Longitude));
            points.add(latLng);
        }
        // The angle goes through the handler as a GET_POINTS message, so setUpMap runs as a
        // separate queued step after this tick.
        Message message = new Message();
        message.what = GET_POINTS;
        Bundle bundle = new Bundle();
        bundle.putFloat("angle", lastPoint.Angle);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private LatLng latTemp;

    /**
     * Clears every earlier marker and line, then draws one marker and a red polyline, width 10,
     * through the current points.
     */
    private void setUpMap(float angle) {
        try {
            if (gMap != null) {
                gMap.clear();
                addMark(angle);
                polyline = gMap.addPolyline(new PolylineOptions().
                        addAll(points).width(10).color(Color.RED));
            }
        } catch (Exception e) {
            LogEx.logE(e);
            e.printStackTrace();
        }
    }

    private void addMark(float angle) {
        // The camera centres on the newest track point at the remembered zoom, with bearing and
        // tilt set to 0. The car icon is anchored at its centre and rotated by the fix's angle.
        latTemp = points.get(points.size() - 1);
        gMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latTemp, mCurrentZoom, 0, 0)));
        MarkerOptions options = new MarkerOptions();
        options.position(latTemp);
        options.draggable(false);
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.car)));
        options.rotation(angle);
        gMap.addMarker(options);
    }

    @Override
    public void onResume() {
        super.onResume();// 需要与 Activity 的相关生命周期结合起来。
        // The MapView is only created in initGMap. Without GPS data it never is, so lifecycle
        // forwarding waits until initGMap has created it.
        if (!mapViewCreated) return;
        if (mapView != null) {
            try {
                mapView.onResume();
            } catch (Exception e) {
                LogEx.logE(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();// 需要与 Activity 的相关生命周期结合起来。
        // Same guard as onResume: a MapView that was never created must not receive lifecycle
        // calls.
        if (!mapViewCreated) return;
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Exception e) {
                LogEx.logE(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);// 需要与 Activity 的相关生命周期结合起来。
        if (!mapViewCreated) return;
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every pending message before release keeps a queued tick from reading the
        // position of a released player.
        handler.removeCallbacksAndMessages(null);
        mPlayerView.release();
        // The player is released even when no map was created; only the MapView call depends on
        // the flag.
        if (!mapViewCreated) return;
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press that closes the screen stops the position polling; other keys (volume)
        // and a back press leaving fullscreen keep it running.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mPlayerView.isFullScreen())
            handler.removeMessages(GET_PLAY_TIME);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the point falls outside a fixed latitude and longitude box; for example, a
     * longitude of 140 gives true.
     */
    private boolean isOutChina(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293
                || lat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the point lies strictly inside a small fixed box; points on its edges
     * give false.
     */
    private boolean isTAIWAN(double lat, double lng) {
        if (lng < 122.269533 && lng > 119.457033
                && lat < 25.363615 && lat > 21.863233) {
            return true;
        }
        return false;
    }
}
