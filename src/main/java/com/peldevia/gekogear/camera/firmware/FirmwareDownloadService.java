/*
 * addDownloadTask packs the task as JSON into an intent, and the service then handles intents one
 * at a time on its worker thread. Each run streams the file into one cache file while hashing it
 * and posting progress, and moves it into the model and version folder only when download reports
 * it complete and matching. Whatever is left in the cache is then deleted, and the end event is
 * posted after success and after any caught failure alike.
 */
package com.peldevia.gekogear.camera.firmware;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.peldevia.gekogear.model.EventModel;
import com.peldevia.gekogear.model.FirmwareDownloadModel;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.LogEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads queued firmware files one after another. Each file is written to the cache, kept only
 * when its MD5 matches the hash, then moved to FirmwareUpdateHelper's folder. Posts EventModel 19
 * (modelTag = camera model, arg = percent) while downloading and 20 when a download ends.
 */
public class FirmwareDownloadService extends IntentService {
    private static final String EXTRA_TASK = "task";

    public FirmwareDownloadService() {
        super("FirmwareDownloadService");
    }

    public static void addDownloadTask(Context context, FirmwareDownloadModel model) {
        Intent intent = new Intent(context, FirmwareDownloadService.class);
        intent.putExtra(EXTRA_TASK, new Gson().toJson(model));
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirmwareDownloadModel task = new Gson().fromJson(intent.getStringExtra(EXTRA_TASK), FirmwareDownloadModel.class);
        // One fixed name is enough because intents are handled one after another.
        File temp = new File(getCacheDir(), "firmware.part");
        try {
            if (download(task, temp)) {
                File dir = FirmwareUpdateHelper.firmwareDir(this, task.cameraModel, task.version);
                dir.mkdirs();
                if (!temp.renameTo(new File(dir, task.fileName))) {
                    LogEx.logD("firmware not stored: " + dir);
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            LogEx.logE(e);
        } finally {
            // After a successful rename this file is gone; otherwise this drops the partial or
            // mismatched download.
            temp.delete();
        }
        // Sent after failures too, so a listener learns the result by checking for the stored
        // file.
        new EventModel(task.cameraModel, 20).send();
    }

    /**
     * Writes the file to temp; true when it is complete and its MD5 is the task's hash.
     */
    private boolean download(FirmwareDownloadModel task, File temp) throws IOException, NoSuchAlgorithmException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HostSetting.url(task.remoteUrl)).openConnection();
        connection.setConnectTimeout(30 * 1000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Minus one when the server sends no length.
            long total = connection.getContentLengthLong();
            long count = 0;
            int percent = -1;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                    count += n;
                    // Posts only when the whole percent changes, and never divides by zero; with
                    // total 200000 the first 8192 bytes give 4.
                    if (total > 0 && count * 100 / total != percent) {
                        percent = (int) (count * 100 / total);
                        EventModel progress = new EventModel(task.cameraModel, 19);
                        progress.arg = percent;
                        progress.send();
                    }
                }
            }
            // Padding to 32 digits keeps the digest's leading zero bytes, which BigInteger drops.
            String hash = String.format("%032x", new BigInteger(1, md5.digest()));
            // With an unknown length only the hash decides; it is compared ignoring case.
            return (total < 0 || count == total) && hash.equalsIgnoreCase(task.hash);
        } finally {
            // Runs also on the early return for a non-200 reply.
            connection.disconnect();
        }
    }
}
