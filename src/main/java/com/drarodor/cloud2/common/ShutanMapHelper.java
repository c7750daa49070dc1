/*
 * Opens the ShutanMap indoor map once both location permissions are granted, and asks for them
 * first when they are not. A lazily created singleton keeps the activity, map key and request code
 * from checkPermission in fields, so handlePermissionResult can later start the map for the same
 * key after the user answers. startNavigation passes the key with STATE_ZERO when it is null and
 * STATE_ONE otherwise.
 */
package com.drarodor.cloud2.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.shutan.map.ShutanMap;

public class ShutanMapHelper {
    private static final String TAG = "ShutanMapHelper";
    private static final int STATE_ZERO = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private Activity activity;
    private String mapKey;
    private int requestCode = 0;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static ShutanMapHelper instance = null;
    public static ShutanMapHelper getInstance() {
        if (instance == null) {
            instance = new ShutanMapHelper();
        }
        return instance;
    }

    /** 室内地图（无目的地）：有定位权限就打开，否则先申请 */
    public void checkPermissions(@NonNull Activity activity, int requestCode) {
        // Passes a null key, which makes startNavigation use STATE_ZERO.
        checkPermission(activity, null, requestCode);
    }

    /** 导航到 permission（就诊区域）：有定位权限就开始，否则先申请 */
    public void checkPermission(@NonNull Activity activity, @NonNull String permission, int requestCode) {
        this.activity = activity;
        // The key and activity are stored because the permission answer arrives later through
        // handlePermissionResult, which takes no key parameter.
        this.mapKey = permission;
        this.requestCode = requestCode;
        if (allGranted(ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]), ContextCompat.checkSelfPermission(activity, PERMISSIONS[1]))) {
            startNavigation();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
        }
    }

    private void startNavigation() {
        ShutanMap.start(activity, mapKey, mapKey == null ? STATE_ZERO : STATE_ONE);
    }
    /**
     * An empty result array counts as not granted. This covers a cancelled permission request, for
     * which Android delivers empty grant results.
     */
    private boolean allGranted(int... result) {
        if (result.length == 0) {
            return false;
        }
        for (int r : result) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        if (allGranted(grantResults)) {
            this.activity = activity;
            startNavigation();
        } else {
            Toast.makeText(activity, "室内导航需要定位权限，请允许后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
