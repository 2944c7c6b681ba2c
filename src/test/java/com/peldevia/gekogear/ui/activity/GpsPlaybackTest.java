/*
 * Plays generated clips in the two map player screens and checks what they show from the GPS
 * track: the coordinate labels, the speed gauge's private fields, the route polyline with its car
 * marker, the map-type buttons, and the GPS record sent to the outside server. Before each test
 * OutsideServers is started under a temporary folder and HostSetting.PROPERTY is pointed at
 * StandIn.HOST; afterwards the HTTP side is stopped, the property cleared and the saved default
 * time zone put back, since two tests change it. Time moves through the main looper's clock with
 * play, and map hands back the GoogleMap a MapView delivers once the looper is idled.
 */
package com.peldevia.gekogear.ui.activity;

import static com.peldevia.gekogear.ui.Album.idle;
import static com.peldevia.gekogear.ui.Album.video;
import static com.peldevia.gekogear.ui.Album.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavan.driverecorder.gpsparser.GPSModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.ui.widget.DashboardView5;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.OKHttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.OutsideServers;
import standin.StandIn;

/** Playing a video with its GPS track: gauge, position, route and car on the map, map type, GPS record. */
@RunWith(RobolectricTestRunner.class)
public class GpsPlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read when JUnit creates the instance, which it does once per test, so it is the zone in
     * force before the test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void servers() throws Exception {
        OutsideServers.start(folder.newFolder("servers"));
        System.setProperty(HostSetting.PROPERTY, StandIn.HOST);
    }

    @After
    public void stop() {
        StandIn.stopHttp();
        System.clearProperty(HostSetting.PROPERTY);
        TimeZone.setDefault(zone);
    }

    @Test
    public void videoTrackPlaysOnTheMapInKmhAndPostsTheGpsRecord() throws Exception {
        // The zone stays set for the whole test; stop restores the saved one.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        File clip = video("", 14, 30, true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent PlayVideoGoogleActivity.startActivity queues on the caller is the one the map
        // screen is built from, so the path and both "infor" strings reach the player as the app
        // passes them.
        PlayVideoGoogleActivity.startActivity(caller, clip.getPath(), new String[]{"1716186600", "GPS0123456789ABCDEFGH"});
        MStartPlayVideoGoogleActivity player = Robolectric.buildActivity(MStartPlayVideoGoogleActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // play(2) runs pending work, then 2100 ms of looper time.
        play(2);

        // The coordinate labels use a full-width colon, unlike the ASCII colon in the date and
        // time labels.
        assertEquals("LAT：22.5434", player.latTv.getText().toString());
        assertEquals("LON：114.0582", player.lonTv.getText().toString());
        // Unit 0 here, against 1 in the NMEA test, where the speed is shown in mph.
        assertSpeed(player.dashboardView5, 43, 0);
        assertTrue(player.dashboardView5.isShown());
        GoogleMap map = map(player.mapView);
        assertRoute(map, 3);
        // Each row pairs a button id with the map type it must set; ending on normal means every
        // click changes the type.
        for (int[] button : new int[][]{{R.id.iv_map_weixing, GoogleMap.MAP_TYPE_SATELLITE},
                {R.id.iv_map_model_3, GoogleMap.MAP_TYPE_HYBRID}, {R.id.iv_map_biaozhun, GoogleMap.MAP_TYPE_NORMAL}}) {
            player.findViewById(button[0]).performClick();
            idle();
            assertEquals(button[1], map.getMapType());
            assertTrue(player.findViewById(button[0]).isSelected());
            // Every one of the three buttons, selected or not, must keep a bitmap as its current
            // drawable.
            for (int id : new int[]{R.id.iv_map_weixing, R.id.iv_map_model_3, R.id.iv_map_biaozhun}) { // art with its word
                assertTrue(((ImageView) player.findViewById(id)).getDrawable().getCurrent() instanceof BitmapDrawable);
            }
        }

        // The record reaches OutsideServers off the main thread, so waitFor polls until exactly
        // one has arrived.
        waitFor(() -> OutsideServers.gpsRecords().size() == 1);
        String record = OutsideServers.gpsRecords().get(0);
        // gpscode and timestamp come from the two "infor" strings passed above, while the jd and
        // wd values differ from the LON and LAT labels, so the posted point is not the fix on
        // screen.
        for (String field : new String[]{"\"gpscode\":\"GPS0123456789ABCDEFGH\"", "\"clienttype\":4",
                "\"timestamp\":1716186600", "\"jd\":114.0579", "\"wd\":22.5431"}) {
            assertTrue(record, record.contains(field));
        }
    }

    @Test
    public void nmeaTrackPlaysBesideTheVideoInMph() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        File clip = video("", 14, 30, false);
        StringBuilder nmea = new StringBuilder();
        // Lines are one second apart (143000 to 143004) at 27.00 knots with latitude minutes
        // rising by 0.0060 a line, from 2232.5860 to 2232.6100.
        for (int s = 0; s < 5; s++) { // 27 knots = 50 km/h
            nmea.append(String.format("$GPRMC,1430%02d.00,A,2232.%04d,N,11403.4740,E,27.00,90.0,200524,,,A*00\n", s, 5860 + 60 * s));
        }
        // Written to the path MStartDv.getGpsPath derives from the clip, where the player reads
        // the track beside the video.
        Files.write(new File(MStartDv.getGpsPath(clip.getPath())).toPath(), nmea.toString().getBytes("US-ASCII"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent().putExtra("path", clip.getPath()).putExtra("infor", new String[0]);
        intent.setClassName("com.peldevia.gekogear", PlayVideoGoogleActivity.class.getName());
        PlayVideoGoogleActivity player = Robolectric.buildActivity(PlayVideoGoogleActivity.class, intent).setup().get();
        play(2);

        // After 2.1 s the fix shown is the fourth line (s = 3, 143003.00); the date label comes
        // from that line's date field.
        assertEquals("DATE:  05/20/2024", player.dateTv.getText().toString());
        assertEquals("TIME:  14:30:03", player.timeTv.getText().toString());
        // At s = 3 the latitude is 2232.6040, i.e. 22 + 32.604 / 60 = 22.5434.
        assertEquals("LAT：22.5434", player.latTv.getText().toString());
        // 50 km/h / 1.609 = 31.07, cut to 31.
        assertSpeed(player.dashboardView5, 31, 1); // 50 km/h as mph
        // Three route points are the fixes s = 0 to 2 before the shown one, with the car at the
        // last of them.
        assertRoute(map(player.mapView), 3);
    }

    @Test
    public void gpsRecordAndTokenLookupTryTheOtherRegionOnceWhenBothFail() throws Exception {
        // No HTTP server runs here, so the record call cannot reach either region.
        StandIn.stopHttp(); // offline: the record goes to each region's server once, then gives up
        OKHttpRequest.getInstance().PlayRec2Server(new GPSModel(), RuntimeEnvironment.getApplication(),
                "GPS0123456789ABCDEFGH", true, "1716186600");
        AtomicInteger lookups = new AtomicInteger();
        // Both regions' lookups arrive at this one server, bound to port 80 of StandIn.HOST, the
        // host HostSetting.PROPERTY names; any late retry of the record above would land here too
        // and raise the count.
        HttpServer server = HttpServer.create(new InetSocketAddress(StandIn.HOST, 80), 0);
        server.createContext("/", ex -> { // both regions answer the lookup with an error
            lookups.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        try {
            OKHttpRequest.getInstance().CheckGPSid("1716186600", "GPS0123456789ABCDEFGH", true, "114.05", "22.54");
            // After the two failed lookups, about half a second of idling and sleeping must bring
            // no third request.
            waitFor(() -> lookups.get() == 2);
            for (int i = 0; i < 25; i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(2, lookups.get());
        } finally {
            // Stopped in finally so port 80 is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void keysKeepThePositionPollingAndDestroyingTheScreenStopsIt() throws Exception {
        Intent intent = new Intent().putExtra("path", video("", 14, 30, true).getPath()).putExtra("infor", new String[0]);
        ActivityController<MStartPlayVideoGoogleActivity> mstart = Robolectric.buildActivity(MStartPlayVideoGoogleActivity.class,
                intent.setClassName("com.peldevia.gekogear", MStartPlayVideoGoogleActivity.class.getName())).setup();
        MStartPlayVideoGoogleActivity player = mstart.get();
        assertTrue(player.findViewById(cn.renvofen.acumen.R.id.backButton).hasOnClickListeners());
        play(1);
        player.mPlayerView.fullScreen(true);
        // Volume up, then back; after each press the GET_PLAY_TIME message must still be queued,
        // so the polling goes on, and back only leaves fullscreen.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) { // the back press leaves fullscreen
            press(player, key);
            assertTrue(player.handler.hasMessages(MStartPlayVideoGoogleActivity.GET_PLAY_TIME));
        }
        assertFalse(player.mPlayerView.isFullScreen());
        // After destroy, 2 s of looper time must leave the position unchanged and no GET_PLAY_TIME
        // message queued.
        mstart.pause().stop().destroy();
        long at = player.mPlayerView.getCurrentPosition();
        play(2);
        assertFalse(player.handler.hasMessages(MStartPlayVideoGoogleActivity.GET_PLAY_TIME));
        assertEquals(at, player.mPlayerView.getCurrentPosition()); // the player is released too

        // A second clip made with other arguments; the PlayVideoGoogleActivity tests give it a 10
        // s duration for ShadowMediaPlayer, which the MStart screen's clip above does not get.
        File clip = video("", 14, 31, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The same intent is reused with its path replaced and its class switched to
        // PlayVideoGoogleActivity.
        intent.putExtra("path", clip.getPath()).setClassName("com.peldevia.gekogear", PlayVideoGoogleActivity.class.getName());
        ActivityController<PlayVideoGoogleActivity> google = Robolectric.buildActivity(PlayVideoGoogleActivity.class, intent).setup();
        play(1);
        press(google.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(google.get().handler.hasMessages(PlayVideoGoogleActivity.GET_PLAY_TIME));
        google.pause().stop().destroy();
        // Checked straight after destroy with no looper time passing, so destroy itself removes
        // the message.
        assertFalse(google.get().handler.hasMessages(PlayVideoGoogleActivity.GET_PLAY_TIME));
    }

    /**
     * A full key press, down then up, then pending work run.
     */
    private static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle();
    }

    /**
     * Runs pending work, then whole seconds plus 100 ms of looper time, e.g. play(1) advances 1100
     * ms.
     */
    private static void play(int seconds) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
    }

    /**
     * getMapAsync delivers the map on the main looper, so it is idled before reading; if nothing
     * was delivered, null is returned.
     */
    private static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * mSpeed and mUnit are private fields of the gauge, read by reflection.
     */
    private static void assertSpeed(DashboardView5 gauge, int speed, int unit) {
        assertEquals(speed, (int) ReflectionHelpers.getField(gauge, "mSpeed"));
        assertEquals(unit, (int) ReflectionHelpers.getField(gauge, "mUnit"));
    }

    /** The route so far (the fixes before the one shown) and the car at its end. */
    private static void assertRoute(GoogleMap map, int points) {
        // Exactly one polyline and one marker, with the marker on the route's last point.
        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        List<LatLng> route = lines.get(0).getPoints();
        assertEquals(points, route.size());
        assertEquals(1, map.getMarkers().size());
        assertEquals(route.get(points - 1), map.getMarkers().get(0).getPosition());
    }
}
