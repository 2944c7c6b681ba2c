package com.peldevia.gekogear.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.FirmwareInfoModel;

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

    /** Confirmed: puts the firmware file onto the camera (the upload comes with the firmware jobs). */
    private void upgrade(FirmwareInfoModel firmware) {
    }
}
