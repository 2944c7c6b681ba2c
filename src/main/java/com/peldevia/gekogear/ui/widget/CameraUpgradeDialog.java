/*
 * Shows the camera model, its current version and the offered version of a FirmwareInfoModel, and
 * on OK sends the firmware file to the camera. setFirmware fills views that exist only once
 * onCreate has installed the layout, and stores the model that OK later passes to upgrade. The
 * transfer runs on a new thread: upload streams the file by HTTP PUT, and the outcome is shown as
 * a toast posted through SCUtils.syncRun.
 */
package com.peldevia.gekogear.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.SCUtils;
import com.peldevia.gekogear.model.FirmwareInfoModel;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.ToastTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the downloaded firmware to the connected camera: the camera, its version and the new one,
 * with OK and Cancel.
 */
public class CameraUpgradeDialog extends Dialog {

    private FirmwareInfoModel mFirmware;

    public CameraUpgradeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_upgrade_title);
        setContentView(R.layout.dialog_camera_upgrade);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                upgrade(mFirmware);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Called after show(), when the views exist. */
    public void setFirmware(FirmwareInfoModel firmware) {
        mFirmware = firmware;
        ((TextView) findViewById(R.id.tv_camera_name)).setText(firmware.cameraModel);
        ((TextView) findViewById(R.id.tv_current_version)).setText(getContext().getString(R.string.camera_upgrade_current, firmware.cameraVersion));
        ((TextView) findViewById(R.id.tv_new_version)).setText(getContext().getString(R.string.camera_upgrade_new, firmware.firmwareVersion));
    }

    /**
     * Confirmed: puts the firmware file onto the camera with an HTTP PUT of the file under its own name
     * (the camera command set has no firmware command), then tells whether the camera took it.
     */
    private void upgrade(final FirmwareInfoModel firmware) {
        // Captured before the thread starts, so the toast can still use it after the dialog has
        // been dismissed.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network I/O, hence the worker thread.
                final boolean sent = upload(new File(firmware.filePath));
                SCUtils.syncRun(new Runnable() {
                    @Override
                    public void run() {
                        ToastTool.showShort(context, sent ? R.string.camera_upgrade_sent : R.string.camera_upgrade_failed);
                    }
                });
            }
        }).start();
    }

    private static boolean upload(File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HostSetting.url("http://" + SCamera.LY_IP + "/" + file.getName())).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Sends a Content-Length equal to the file size and streams the body without buffering
            // it. Writing fewer or more bytes than file.length() makes the request fail.
            connection.setFixedLengthStreamingMode(file.length());
            // Both streams close before the response code is read, which completes the body.
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Any 2xx counts as taken: 200 / 100 and 204 / 100 are both 2, while 301 or 500 give
            // false.
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            // Connect, write and read errors, a missing file included, all end as false.
            LogEx.logE(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
