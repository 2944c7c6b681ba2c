package com.peldevia.gekogear.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.peldevia.gekogear.R;

/**
 * 只是展示类，没有逻辑东西
 */


public class WifiSettingDialog extends AlertDialog.Builder{
    /**
     * Fields are looked up once. The getters read the current text, so call them after input, for
     * example from a button handler. They return "" when a field is missing.
     */
    private EditText d1;
    private EditText d2;

    public WifiSettingDialog(Context context) {
        super(context);
        View  wifiSettingDialog = View.inflate (context, R.layout.wifi_setting, null);
        d1 = ((EditText) wifiSettingDialog.findViewById(R.id.d1));
        d2 = ((EditText) wifiSettingDialog.findViewById(R.id.d2));
        setView(wifiSettingDialog);
    }
    public String getD1() {
        return d1 == null ? "" : d1.getText().toString();
    }

    public String getD2() {
        return d2 == null ? "" : d2.getText().toString();
    }
}
