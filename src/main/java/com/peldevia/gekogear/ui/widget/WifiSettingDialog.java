/*
 * Builds an AlertDialog whose body is the wifi_setting layout with two text fields, and exposes
 * their text as SSID and password. The getters read the fields when called, so they belong in a
 * button listener, and they return an empty string for a field that was not found.
 */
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
    private EditText mSsid;
    private EditText mPassword;

    public WifiSettingDialog(Context context) {
        super(context);
        View  wifiSettingDialog = View.inflate (context, R.layout.wifi_setting, null);
        mSsid = wifiSettingDialog.findViewById(R.id.d1);
        mPassword = wifiSettingDialog.findViewById(R.id.d2);
        setView(wifiSettingDialog);
    }
    public String getSsid() {
        return mSsid == null ? "" : mSsid.getText().toString();
    }

    public String getPassword() {
        return mPassword == null ? "" : mPassword.getText().toString();
    }
}
