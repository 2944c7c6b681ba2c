/*
 * Works out which dashcam family the phone is on by comparing the Wi-Fi remote address with four
 * fixed IPs. Each check first requires Wi-Fi to be on and a network to be available, except
 * isQZDvIp. Only isConnection has side effects: for the Ly and Qz addresses it initialises
 * DriveRecorder with that chip and queries SD card free space.
 */
package com.peldevia.gekogear.ui.camera;

import android.content.Context;
import android.text.TextUtils;

import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.qz.Chip;
import com.peldevia.gekogear.utils.NetUtils;

public class SCamera {

    /**
     * Each constant identifies one camera family by the address the phone sees as its Wi-Fi remote
     * end.
     */
    public static final String MSTART_IP = "192.72.1.1";
    public static final String MSTART_8629_IP = "192.168.1.1";
    public static final String QZ_IP = "192.168.10.1";
    public static final String LY_IP = "192.168.1.254";



    /**
     * 连接相机
     */
    public static boolean isConnection(Context context) {
        // MStart checks run first and return without initialising DriveRecorder.
        if(isMStartDv(context)){
            return true;
        }
        if (isMStart8629Dv(context)) {
            return true;
        }
        if (NetUtils.isWifiOpened(context) && NetUtils.isNetworkAvailable(context)) {
            String remoteIp = NetUtils.getWifiRemoteIp(context);
            if (TextUtils.equals(remoteIp, LY_IP)) {
                // init must come before getInstance, so the recorder talks to the matching chip.
                DriveRecorder.init(Chip.Ly);
                DriveRecorder.getInstance().getSDCardFreeSpace();
                return true;
            }
            if (TextUtils.equals(remoteIp, QZ_IP)) {
                DriveRecorder.init(Chip.Qz);
                DriveRecorder.getInstance().getSDCardFreeSpace();
                return true;
            }
        }
        // Reached when Wi-Fi is off, no network is available, or the remote IP matches none of the
        // four.
        return false;
    }

    public static boolean isMStartDv(Context activity) {
        if (NetUtils.isWifiOpened(activity) && NetUtils.isNetworkAvailable(activity)) {
            String remoteIp = NetUtils.getWifiRemoteIp(activity);
            if (TextUtils.equals(remoteIp, MSTART_IP)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMStart8629Dv(Context activity) {
        if (NetUtils.isWifiOpened(activity) && NetUtils.isNetworkAvailable(activity)) {
            String remoteIp = NetUtils.getWifiRemoteIp(activity);
            return TextUtils.equals(remoteIp, MSTART_8629_IP);
        }
        return false;
    }

    public static boolean isNotDv(Context activity) {
        if (NetUtils.isWifiOpened(activity) && NetUtils.isNetworkAvailable(activity)) {
            String remoteIp = NetUtils.getWifiRemoteIp(activity);
            if(TextUtils.equals(remoteIp, MSTART_IP) ||TextUtils.equals(remoteIp, QZ_IP)){
                return false;
            }
            return TextUtils.equals(remoteIp, MSTART_8629_IP);
        }
        return true;
    }

    public static boolean isQZDv(Context context) {
        if (NetUtils.isWifiOpened(context) && NetUtils.isNetworkAvailable(context)) {
            String remoteIp = NetUtils.getWifiRemoteIp(context);
            return TextUtils.equals(remoteIp, QZ_IP);
        }
        return false;
    }
    /**
     * Skips the Wi-Fi and network checks and compares the stored remote IP directly.
     */
    public static boolean isQZDvIp(Context context) {

        String remoteIp = NetUtils.getWifiRemoteIp(context);
        return TextUtils.equals(remoteIp, QZ_IP);

    }


    public static Chip getCameraChip(Context context) {
        if (NetUtils.isWifiOpened(context) && NetUtils.isNetworkAvailable(context)) {
            String remoteIp = NetUtils.getWifiRemoteIp(context);
            Chip chip = Chip.None;
            // MSTART_8629_IP has no case here, so that address yields Chip.None.
            switch (remoteIp) {
                case QZ_IP:
                    chip = Chip.Qz;
                    break;
                case MSTART_IP:
                    chip = Chip.MStare;
                    break;
                case LY_IP:
                    chip = Chip.Ly;
                    break;
            }
            return chip;
        } else {
            return Chip.None;
        }
    }
}
