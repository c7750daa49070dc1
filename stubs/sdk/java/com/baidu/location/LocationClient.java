// Stand-in for the Baidu location SDK's LocationClient. start() reports one fix, on the main looper, to the
// registered listeners: the one set by the system properties cloud2.location.latitude / cloud2.location.longitude
// (and cloud2.location.city), or, when they are unset, a failed fix (TypeCriteriaException, latitude/longitude 0).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int TYPE_NETWORK_LOCATION = 161;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(this::report);
    }

    public void stop() {
        started = false;
    }

    private void report() {
        if (!started) {
            return;
        }
        String latitude = System.getProperty("cloud2.location.latitude");
        String longitude = System.getProperty("cloud2.location.longitude");
        BDLocation location = latitude != null && longitude != null
                ? new BDLocation(TYPE_NETWORK_LOCATION, Double.parseDouble(latitude), Double.parseDouble(longitude),
                        System.getProperty("cloud2.location.city"))
                : new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
