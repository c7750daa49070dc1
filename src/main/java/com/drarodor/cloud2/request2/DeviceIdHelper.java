/*
 * Builds one device identifier string from three sources in order of preference: the telephony
 * IMEI, then a Wi-Fi MAC address, then the id from UniqueIdGenerator. The result carries a
 * one-letter prefix that records which source supplied it. All three sources are read before any
 * is chosen, and the first non-empty one wins. If all three are empty, a fixed fallback string is
 * returned. The MAC lookup uses WifiManager below API 23; otherwise it scans network interfaces
 * for a "wlan" one and strips separators from the result.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceIdHelper {

    /**
     * The prefix letters keep ids from different sources apart, so an IMEI and a MAC with the same
     * digits still give different device ids.
     */
    private static final String macPrefix = "M";
    private static final String imeiPrefix = "T";
    private static final String uuidPrefix = "U";
    private static final String unknownDeviceId = "AccidentUnKnowDeviceId";

    /**示例： deviceId = "TXXXXX" 、"MXXXXX" 、"UXXXXX"*/
    public static String getDeviceId2(Context context) {
        // All three lookups run on every call, even when the IMEI alone would decide the result,
        // so each call also touches the network interfaces and UniqueIdGenerator.
        String imei = getImei(context);
        String mac = getMacAddress2(context);
        String uniqueId = getUniqueId(context);

        // For example, imei "123" gives "T123" whatever the others hold; with no IMEI and mac
        // "0AFF", the result is "M0AFF".
        if (TextUtils.isEmpty(imei)) {
            if (TextUtils.isEmpty(mac)) {
                if (TextUtils.isEmpty(uniqueId)){
                    return unknownDeviceId;
                }
                return uuidPrefix+uniqueId;
            } else{
                return macPrefix+mac;
            }
        } else {
            return imeiPrefix+imei;
        }
    }

    /** 获取IMEI号 */
    private static String getImei(Context context) {
        String imei = null;
        // Any exception from the telephony lookup is printed and leaves imei null, which sends
        // getDeviceId2 on to the MAC source.
        try {
            TelephonyManager telephonyManager  = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei ;
    }

    private static  String getMacAddress2(Context context) {
        String mac = null;
        // Below API 23 the address comes straight from the current Wi-Fi connection info; on newer
        // levels it is rebuilt from interface hardware bytes.
        if (Build.VERSION.SDK_INT < 23) {
            mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            Log.d("getMacAdd", "mac:" + mac);
        } else {
            try {
                // Interfaces are scanned in enumeration order, and the loop stops at the first
                // "wlan" interface that has a hardware address.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface networkInterface = en.nextElement();
                    byte[] address = networkInterface.getHardwareAddress();
                    //如果MAC地址为null，或长度为0，直接进行下一次循环
                    if (address == null || address.length == 0) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        // Each byte becomes two uppercase hex digits and a colon; Formatter treats
                        // a negative Byte as unsigned. Bytes {0x0A, 0xFF} give "0A:FF:", and the
                        // trailing colon is then dropped.
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    // Interfaces not named "wlan…" are skipped even when they have an address; if
                    // none matches, mac stays null.
                    if (networkInterface.getName().startsWith("wlan") && !TextUtils.isEmpty(builder.toString())) {
                        mac = builder.toString();
                        Log.d("getMacAdd", "mac:" + mac);
                        break;
                    }
                }
            } catch (SocketException e) {
                // A SocketException from the enumeration ends the scan with mac still null,
                // because mac is only assigned just before the break.
                e.printStackTrace();
            }
        }
        // Both lookup paths end here, so the value is always normalised to bare hex digits:
        // "0A:FF" becomes "0AFF".
        if (!TextUtils.isEmpty(mac)) {
            //移除":"号
            mac = mac.replace(":", "");
            //移除全部空格
            mac = mac.replace(" ", "");
        }
        return mac;
    }

    private static String getUniqueId(Context context) {
        return new UniqueIdGenerator(context).getId().toString();
    }
}
