/*
 * Looks up the location once, as a started service. onCreate takes the shared location manager
 * from the application, applies its default option and registers the listener. Each start command
 * starts the manager. The first callback broadcasts the city and coordinates, or zeros on a null
 * or server-error fix, then stops the service. onDestroy unregisters the listener and stops the
 * manager.
 */
package com.drarodor.cloud2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drarodor.cloud2.application.RCApplication;

/**
 * 定位服务：用百度定位取得当前位置，以广播"locationAction"发出（location 城市，locationLng 经度，locationLat 纬度），
 * 定位失败时经纬度为0
 */
public class MobileLocationService extends Service {
	private BaiduLocationManager locationManager;

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The failure broadcast carries no "location" extra, so receivers read the city as
			// null.
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				Intent failIntent = new Intent("locationAction");
				failIntent.putExtra("locationLng", 0d);
				failIntent.putExtra("locationLat", 0d);
				sendBroadcast(failIntent);
				stopSelf();
				return;
			}
			Intent intent = new Intent("locationAction");
			intent.putExtra("location", location.getCity());
			intent.putExtra("locationLng", location.getLongitude());
			intent.putExtra("locationLat", location.getLatitude());
			sendBroadcast(intent);
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = ((RCApplication) getApplication()).locationManager;
		locationManager.setOption(locationManager.getDefaultOption());
		locationManager.registerListener(locationListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationManager.start();
		// If the process is killed before a fix arrives, the system does not restart the service.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		locationManager.unregisterListener(locationListener);
		locationManager.stop();
		super.onDestroy();
	}
}
