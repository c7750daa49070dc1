/*
 * Answers connectivity questions from Android system services: whether any network is usable,
 * whether Wi-Fi is switched on or connected, which kind of link is up, and whether the SIM
 * subscriber id starts with a given country code. isNetworkAvailable also stores its answer in the
 * public static networkAvailable flag. Other code can read the last result there without a
 * Context, but the value is only as fresh as that call. The other checks keep no state and query
 * the services on each call. enableWifi is the only method that changes device state.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /** Flag indicating if the network is on */
    public static boolean networkAvailable = false;

    private static int networkType;

    /**
     * Method that checks if the network is on
     * 
     * @param cxt current context of the application
     * @return true if the network is on, false in other case
     */
    public static boolean isNetworkAvailable(Context cxt) {
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // isAvailable means connectivity is possible, which is weaker than being connected. Having
        // no active network gives false.
        if (netInfo != null && netInfo.isAvailable()) {
            networkAvailable = true;
        } else {
            networkAvailable = false;
        }
        return networkAvailable;
    }

    public static boolean isConnected(Context cxt) { return isNetworkAvailable(cxt); }
    public static boolean isAvailable(Context cxt) { return isNetworkAvailable(cxt); }

    /**
     * 获取网络类型
     * 
     * @param context
     * @return 未知 "Unknown", WIFI "WIFI", GPRS "GPRS", 无网络 "Unknown"
     */
    public static String getNetworkType(Context context) {
        // 检测权限
        String permission = "android.permission.ACCESS_NETWORK_STATE";
        // Without ACCESS_NETWORK_STATE the ConnectivityManager queries below would be refused, so
        // the method answers "Unknown" first.
        int res = context.getPackageManager().checkPermission(permission, context.getPackageName());
        if (res != PackageManager.PERMISSION_GRANTED) {
            return "Unknown"; // 无连接服务权限
        } else {

            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {

                return "Unknown";
            } else {

                NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean wifiConnected = (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
                // Wi-Fi wins when both links are up, because it is checked first.
                if (wifiConnected) {

                    return "WIFI";
                } else {

                    NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo == null) {

                        return "Unknown";
                    } else {

                        boolean isConnect = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                        if (isConnect) {

                            // Any connected mobile link is reported as "GPRS", whatever the actual
                            // mobile technology.
                            return "GPRS";
                        } else {

                            return "Unknown";
                        }
                    }

                }
            }
        }
    }

    public static boolean isWifiEnabled2(Context context) {

        // Reports whether the Wi-Fi radio is switched on, not whether it has joined a network.
        WifiManager cm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return cm.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo is deprecated, hence the suppression. It lists every network the
        // system knows, not only the active one.
        NetworkInfo[] networkinfos = cm.getAllNetworkInfo();
        boolean isConnRemote = false;
        if (networkinfos != null) {
            for (NetworkInfo net : networkinfos) {
                // Matches on the type name string rather than a type constant, and stops at the
                // first connected Wi-Fi entry.
                if (net.getTypeName().equals("WIFI") && net.isConnected()) {
                    isConnRemote = true;
                    break;
                }
            }
        }
        return isConnRemote ? true : false;
    }

    public static void enableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // Skips the request while Wi-Fi is already turning on, which avoids a repeated enable
            // call.
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public static boolean isChinaMobileSubscriber(Context ctx) {
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // getSubscriberId may return null when the id is unavailable, and null gives false.
        String imsi = mTelephonyManager.getSubscriberId();
        // "460" 为中国的移动国家码
        if (imsi != null && imsi.startsWith("460"))
            return true;

        return false;
    }

}
