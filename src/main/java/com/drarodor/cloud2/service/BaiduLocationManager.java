/*
 * Wraps one Baidu LocationClient for its owner. The constructor creates the client and applies the
 * lazily built default options. Listeners are added to or removed from that client. setOption
 * replaces the options after stopping any running session. start and stop change the client's
 * state only when it differs from the requested one.
 */
package com.drarodor.cloud2.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationManager {
	private LocationClient locationClient =  null;
	private LocationClientOption customOption;
	private LocationClientOption defaultOption;
	/**
	 * Per-instance monitor shared by the constructor, start and stop.
	 */
	private Object lock = new Object();
	
	/**
     * 构造函数
     * @param context 用来初始化LocationClient
     */
	public BaiduLocationManager(Context context) {
		synchronized (lock) {
            if (locationClient == null) {
            	locationClient = new LocationClient(context);
            	// Applies the defaults, so a client started without setOption requests
            	// high-accuracy fixes every 3000 ms, with address, location description and POI
            	// data.
            	locationClient.setLocOption(this.getDefaultOption());
            }
        }
	}
	/**
     * 注册一个定位监听函数。
     * @param listener 注册的定位函数
     * @return true 注册成功，false 注册失败
     */
	public boolean registerListener(BDLocationListener listener) {
		boolean isSuccess = false;
		// A null listener is ignored and reported as false instead of being passed to the client.
		if (listener != null) {
			locationClient.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 *  注销一个定位监听函数。
	 */
	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			locationClient.unRegisterLocationListener(listener);
		}
	}
	/**
     * 设置定位参数。
     * 若正在定位，会先停止定位。
     * @param option 定位参数。
     * @return true 成功设置定位参数，false 定位参数没有修改。
     */
	public boolean setOption(LocationClientOption option) {
		boolean isSuccess = false;
		if (option != null) {
			// A running session is stopped before the swap, and it is not restarted; locating
			// stays off until start is called again.
			if (locationClient.isStarted())
				locationClient.stop();
			customOption = option;
			locationClient.setLocOption(customOption);
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 返回自定义的定位参数。
	 */
	public LocationClientOption getOption() {
		// Null until setOption succeeds with a non-null option; the defaults are never returned
		// here.
		return customOption;
	}
	/**
     * 返回默认的 LocationClientOption。
     * 默认的LocationClientOption会被Locationlient使用。
     * @return 默认的LocationClientOption。
     */
	public LocationClientOption getDefaultOption() {
		// Built once on the first call and cached, so every later call returns the same object,
		// and edits a caller makes to it change this manager's defaults.
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
			defaultOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
			defaultOption.setScanSpan(3000);//设置发起定位请求的间隔，单位ms
			defaultOption.setIsNeedAddress(true);//需要地址信息
			defaultOption.setIsNeedLocationDescribe(true);//需要地址描述
			defaultOption.setNeedDeviceDirect(false);//不需要设备方向结果
			defaultOption.setLocationNotify(false);//gps有效时不按照1S1次频率输出GPS结果
			defaultOption.setIgnoreKillProcess(true);//stop时不杀死定位SDK的service进程
			defaultOption.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
			defaultOption.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
			defaultOption.SetIgnoreCacheException(false);//设置是否收集CRASH信息
			defaultOption.setIsNeedAltitude(false);//不需要海拔信息
		}
		return defaultOption;
	}
	 /**
     * 开始定位。
     */
	public void start() {
		synchronized (lock) {
            // Checking the started state first keeps repeated start calls from restarting a client
            // that is already running.
            if (locationClient != null && !locationClient.isStarted()) {
            	locationClient.start();
            }
        }
	}
	 /**
     * 停止定位。
     * 停止定位请使用该方法。
     */
	public void stop() {	
		synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
            	locationClient.stop();
            }
        }
	}
}
