package com.peldevia.gekogear.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.ui.activity.CapturePreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The last capture's preview (CapturePreActivity, started by its intent) against the LY stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CapturePreTest extends LyScreenTest {
    @Test
    public void showsTheLastCaptureSavesAndSharesIt() throws Exception {
        Integer[] code = new Integer[1];
        DriveRecorder.getInstance().capture((c, response) -> code[0] = c);
        assertTrue(await(() -> code[0] != null));
        CapturePreActivity activity = Robolectric.buildActivity(CapturePreActivity.class).setup().get();
        ImageView picture = activity.findViewById(R.id.iv);
        assertTrue(await(() -> picture.getDrawable() != null));

        click(activity.findViewById(R.id.iv_download));
        awaitToast(text(R.string.the_picture_has_been_saved_to_the_phone_album));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SJCAMCAR").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Capture-") && saved[0].length() > 0);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith(saved[0].getName()));
    }
}
