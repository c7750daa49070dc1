package com.drarodor.cloud2.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class ShutanMapHelper {
    private static final String TAG = "ShutanMapHelper";
    private static final int STATE_ZERO = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private Activity activity;
    private String mapKey;
    private int requestCode = 0;
    private static ShutanMapHelper instance = null;
    public static ShutanMapHelper getInstance() {
        if (instance == null) {
            instance = new ShutanMapHelper();
        }
        return instance;
    }
    public void checkPermissions(@NonNull Activity activity, int requestCode) {

    }

    public void checkPermission(@NonNull Activity activity, @NonNull String permission, int requestCode) {

    }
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

    }
}
