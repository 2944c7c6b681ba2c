/*
 * Part of the host stand-ins (see StandIn): the phone's side that Robolectric does not set up by itself.
 * joinCameraWifi puts the phone on a camera's Wi-Fi (Wi-Fi on and connected, the DHCP gateway = the camera's own
 * IP, as SCamera reads it) and points the app at the stand-ins through the address setting; leave undoes both.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class Phone {
    private Phone() {
    }

    /** Joins the Wi-Fi whose gateway is cameraIp ("" = a Wi-Fi that is no camera's), with gekogear.host = 127.0.0.1. */
    public static void joinCameraWifi(String cameraIp) {
        System.setProperty("gekogear.host", StandIn.HOST);
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        String[] parts = cameraIp.isEmpty() ? new String[]{"0", "0", "0", "0"} : cameraIp.split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = (dhcp.gateway << 8) | Integer.parseInt(parts[i]);
        }
        shadowOf(wifi).setDhcpInfo(dhcp);
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** The active network becomes the given type (TYPE_WIFI, TYPE_MOBILE), connected. */
    public static void setActiveNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Leaves the camera's Wi-Fi: no gateway, no network, and the code's own addresses again. */
    public static void leave() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        System.clearProperty("gekogear.host");
    }
}
