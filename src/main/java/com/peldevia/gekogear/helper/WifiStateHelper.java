package com.peldevia.gekogear.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.peldevia.gekogear.interfaces.WifiStateChangeListener;

/**
 * Listens for the phone's Wi-Fi connecting and being lost (changes only, not the state at start).
 */
public class WifiStateHelper extends BroadcastReceiver {
    private final Context mContext;
    private final WifiStateChangeListener mListener;

    public WifiStateHelper(Context context, WifiStateChangeListener listener) {
        mContext = context;
        mListener = listener;
    }

    private boolean mListening;

    public void startListen() {
        mContext.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        mListening = true;
    }

    /** May be called again (a screen stops on Wi-Fi loss and again when it closes). */
    public void stopListen() {
        if (mListening) mContext.unregisterReceiver(this);
        mListening = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (isInitialStickyBroadcast() || info == null) {
            return;
        }
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            mListener.connect();
        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
            mListener.disconnect();
        }
    }
}
