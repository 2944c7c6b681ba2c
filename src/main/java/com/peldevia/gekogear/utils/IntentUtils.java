package com.peldevia.gekogear.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.ui.activity.PhotoViewActivity;

import java.io.File;

public class IntentUtils {
    public static void share(Context context, int type, String path) {
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException when the path lies outside the roots
            // configured for that authority, and the exception leaves this method.
            data = FileProvider.getUriForFile(
                    context,
                    "cn.renvofen.acumen.fileProvider",
                    new File(path));
        } else {
            data = Uri.fromFile(new File(path));
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // 0 means image; any other value is treated as video.
        share.setType(type == 0 ? "image/*" : "video/*");
        share.putExtra(Intent.EXTRA_STREAM, data);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_to)));
    }

    public static void playVideo(Context context, String path) {
        try {
            File file = new File(path);

            Intent videos = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(context,
                        "com.peldevia.gekogear.fileProvider",
                        file);
                // NEW_TASK lets a context that is not an Activity, such as the application, start
                // the player.
                videos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Gives the started player read access to the content URI.
                videos.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                videos.putExtra(Intent.EXTRA_STREAM, uriForFile);
                videos.setDataAndType(uriForFile, "video/*");
            } else {
                videos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videos.setDataAndType(Uri.fromFile(file), "video/*");
            }
            context.startActivity(videos);
        } catch (Exception e) {
            // Any failure, including no installed player or a path the provider rejects, is
            // swallowed, so nothing visible happens.
            return;
        }
    }

    public static void imgDetails(Context context, String path) {
        Intent photo = new Intent(context, PhotoViewActivity.class);
        // Only the raw path is passed, with no URI or version check, since the viewer runs inside
        // this app.
        photo.putExtra(PhotoViewActivity.EXTRA_PATH, path);
        context.startActivity(photo);
    }
}
