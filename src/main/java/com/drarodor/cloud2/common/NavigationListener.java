/*
 * Registers a broadcast receiver for the "navigation_action_filter" action and logs the navigation
 * details each broadcast carries. register creates a new receiver and filter on each call and
 * keeps them in fields. unregister removes that receiver from the given Context and clears the
 * field, so a second unregister call does nothing. Received broadcasts are only logged through
 * ToastLogger and change no app state.
 */
package com.drarodor.cloud2.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarodor.cloud2.request2.ToastLogger;

public class NavigationListener {

    private static final String TAG = "ShutanMapListen";
    private static final String REAL_TYPE = "real";
    private static final String SIMULATION_TYPE = "simulation";
    private static final String ACTION_FILTER = "navigation_action_filter";

    private NavigationReceiver receiver;
    private IntentFilter filter;

    public void register(@NonNull Context context) {
        filter = new IntentFilter();
        filter.addAction(ACTION_FILTER);
        receiver = new NavigationReceiver();
        context.registerReceiver(receiver, filter);
        ToastLogger.logDebug(TAG, "--registerListen success");

    }

    public void unregister(@NonNull Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            ToastLogger.logDebug(TAG, "--unregisterListen success");
        }
    }

    class NavigationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String mType = intent.getStringExtra("navigation_type");
                String endAdress = intent.getStringExtra("end_address");
                String endFloor = intent.getStringExtra("end_floor");
                String startFloor = intent.getStringExtra("start_floor");
                // Any type other than exactly "simulation", including null or empty, is logged as
                // real navigation. Missing extras appear as "null" in the log text.
                ToastLogger.logDebug(TAG, (TextUtils.isEmpty(mType) || !mType.equals(SIMULATION_TYPE) ? "真实" : "模拟") + "-导航回调：终点名称-"
                        + endAdress + "，终点楼层：" + endFloor + "，起点楼层：" + startFloor);
            }
        }
    }
}
