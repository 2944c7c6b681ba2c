/*
 * Opens two full-screen player activities on a clip made by Album.video and drives them on the
 * main looper's clock rather than real time. open builds the screen with the clip in the "path"
 * extra, play advances the looper so playback moves forward, and text reads a label from either an
 * activity or a view. The third test hosts a stream view in a bare FragmentActivity and pauses
 * that host while the stream is still starting.
 */
package com.peldevia.gekogear.ui;

import static com.peldevia.gekogear.ui.Album.idle;
import static com.peldevia.gekogear.ui.Album.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.renvofen.ui.FullScreenIjkPlayerActivity;
import cn.renvofen.ui.FullScreenPlayerActivity;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.mediaplayer.UniversalVideoView;
import com.peldevia.gekogear.mstart.SStreamPlayer;
import com.peldevia.gekogear.mstart.player.IjkPlayerView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The two full-screen players of a local video. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Test
    public void ijkPlayerPlaysPausesAndSeeksInLandscape() throws Exception {
        Activity activity = open(FullScreenIjkPlayerActivity.class, video("", 8, 30, false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        IjkPlayerView player = activity.findViewById(R.id.videoView);
        // The control area is tapped before playing; the toolbar check further down expects the
        // toolbar to be shown after 3.5 s of play.
        player.findViewById(R.id.playControllerAreaView).performClick();
        // 3500 ms on the looper clock; the position label shows whole seconds, so it reads
        // "00:03".
        play(3500);
        assertEquals("00:03", text(player, R.id.positionTextView));
        assertEquals("00:10", text(player, R.id.durationTextView));
        assertTrue(activity.findViewById(R.id.toolbar).isShown());

        player.findViewById(R.id.pauseButton).performClick();
        // The position taken right after pausing must stay the same through the next 2 s of looper
        // time.
        long paused = player.getCurrentPosition();
        play(2000);
        assertEquals(paused, player.getCurrentPosition());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The listener is called directly with fromUser true, as a drag would call it; progress 50
        // lands at half of the 10 s clip, hence "00:05".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertEquals("00:05", text(player, R.id.positionTextView));
        player.findViewById(R.id.playButton).performClick();
        // Starting from 5 s, 6 s of play passes the 10 s end, so the play button shows again and
        // the bar is back at 0.
        play(6000);
        assertTrue(player.findViewById(R.id.playButton).isShown()); // played to the end
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void universalVideoViewPlaysWithItsController() throws Exception {
        File clip = video("", 8, 30, false);
        // ShadowMediaPlayer knows a path only once it has media info for it: here a 10000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = open(FullScreenPlayerActivity.class, clip);
        UniversalVideoView view = activity.findViewById(R.id.videoView);
        play(3500);
        assertTrue(view.isPlaying());
        assertEquals("00:03", text(activity, R.id.uvv_current_time));
        assertEquals("00:10", text(activity, R.id.uvv_total_time));

        activity.findViewById(R.id.uvv_play_pause).performClick();
        assertFalse(view.isPlaying());
        assertEquals("Play", text(activity, R.id.uvv_play_pause));
        SeekBar seekBar = activity.findViewById(R.id.uvv_seekbar);
        // Eight tenths of the bar's max is 8 s of the 10 s clip; 1.2 s more play gives 9.2 s,
        // shown as "00:09".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() * 8 / 10, true);
        activity.findViewById(R.id.uvv_play_pause).performClick();
        play(1200);
        assertEquals("00:09", text(activity, R.id.uvv_current_time));
    }

    @Test
    public void aStreamViewPausedWhileBufferingLetsItsPlayerGo() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        SStreamPlayer view = new SStreamPlayer(host.get());
        view.play(video("", 8, 30, false).getPath());
        // The host is paused straight after play is called, before the looper has run, while the
        // stream is still starting.
        host.pause();
        play(1000);
        assertFalse(view.isPlaying());
        // Ends the host's lifecycle, which the test created itself.
        host.stop().destroy();
    }

    private static Activity open(Class<? extends Activity> player, File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player).putExtra("path", clip.getPath());
        Activity activity = Robolectric.buildActivity(player, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span, with no real
     * sleeping.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Object in, int id) {
        // The IjkPlayerView's labels are found within the player view, the UniversalVideoView's
        // within the whole activity.
        TextView view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.view.View) in).findViewById(id);
        return view.getText().toString();
    }
}
