/*
 * Checks through the package manager whether a map app is installed, and builds the Baidu map web
 * direction URL for navigating in a browser.
 */
package com.drarodor.cloud2.common;

import android.content.pm.PackageManager;

import com.drarodor.cloud2.application.RCApplication;

/**
 * 地图导航：检查地图客户端，拼接百度地图网页导航地址
 */
public class MapNavigator {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_MAP_PACKAGE);
    }

    public static boolean isAmapInstalled() {
        return isInstalled(AMAP_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the only case that returns false. It needs RCApplication to have been created
            // already.
            RCApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 百度地图网页驾车导航地址 */
    public static String buildNavigationUri(String originLat, String originLng, String originName,
                                            String destLat, String destLng, String destName,
                                            String city, String appName) {
        // Values are inserted exactly as given, with mode fixed to driving and output to html. For
        // example, origin values 39.9, 116.4 and a name "A" produce
        // origin=latlng:39.9,116.4|name:A.
        return "http://api.map.baidu.com/direction?origin=latlng:" + originLat + "," + originLng
                + "|name:" + originName + "&destination=latlng:" + destLat + "," + destLng
                + "|name:" + destName + "&mode=driving&region=" + city + "&output=html&src=" + appName;
    }
}
