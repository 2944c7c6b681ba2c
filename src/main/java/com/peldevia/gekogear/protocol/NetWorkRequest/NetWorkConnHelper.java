/*
 * Registers itself for connectivity broadcasts and turns each one into a single int for the
 * listener: the active network's type when it is connected, otherwise -1.
 */
package com.peldevia.gekogear.protocol.NetWorkRequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports each change of the phone's connectivity: the connected network's type
 * (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...) or -1 when there is none.
 */
public class NetWorkConnHelper extends BroadcastReceiver {
    private OnNetWorkConnListener mListener;

    public void listener(Context context, OnNetWorkConnListener listener) {
        // The listener is set before registering, because a sticky connectivity broadcast may be
        // delivered right after registration.
        mListener = listener;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unListener(Context context) {
        mListener = null;
        // Call this only after listener(); unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both report -1.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (mListener != null) {
            mListener.onNetWorkConnListener(info != null && info.isConnected() ? info.getType() : -1);
        }
    }

    public interface OnNetWorkConnListener {
        void onNetWorkConnListener(int connType);
    }
}
