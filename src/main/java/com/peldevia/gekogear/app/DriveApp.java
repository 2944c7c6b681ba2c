/*
 * Application that, at startup, keeps its application context in a static field for getContext,
 * initializes the network protocol with it, calls bindToWifi, then installs the LogEx crash
 * handler.
 */
package com.peldevia.gekogear.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.peldevia.gekogear.protocol.NetWorkRequest.SNetWorkProtocol;
import com.peldevia.gekogear.utils.LogEx;

public class DriveApp extends MultiDexApplication {
    private static Context mContext;
    public static float SDCardFreeSpaceNum;
    public static boolean HasSDCard;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because the next line reads it back through getContext.
        DriveApp.mContext = getApplicationContext();
        SNetWorkProtocol.initSNetWorkProtocol(getContext());
        SNetWorkProtocol.bindToWifi(this);
        new LogEx.CatchException().attach(this);
    }

    public static Context getContext() {
        return mContext;
    }



}
