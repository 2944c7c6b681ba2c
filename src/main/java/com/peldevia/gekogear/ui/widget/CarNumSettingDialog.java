package com.peldevia.gekogear.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.peldevia.gekogear.R;

/**
 * Asks for the licence plate the camera stamps on its videos; getCarNum reads it after input.
 */
public class CarNumSettingDialog extends AlertDialog.Builder {
    private EditText mCarNum;

    public CarNumSettingDialog(Context context) {
        super(context);
        View carNumSettingDialog = View.inflate(context, R.layout.carnum_setting, null);
        mCarNum = carNumSettingDialog.findViewById(R.id.d1);
        setView(carNumSettingDialog);
    }

    public String getCarNum() {
        return mCarNum.getText().toString();
    }
}
