/*
 * Compile-time constants for the app: a debug switch, package, flavor and app code, the version
 * code and name, and the base service and part-lookup endpoints, each endpoint with backup or
 * direct-address variants.
 */
package com.drarodor.cloud2;

public final class AppConfig {
	public static final boolean DEBUG = false;			// 是否是调试模式

	public static final String PACKAGE_NAME = "com.drarodor.ed";		// App的包名
	public static final String FLAVOR = "product";					// App的构建产物名

	public static final String APP_CODE = "ed";						// App编码

	public static final int VERSION_CODE = 2018042401;				// Build.VERSION_CODE    内部版本号
	public static final String VERSION_NAME = "2.13.5";				// Build.VERSION_NAME    版本名

	/**
	 * The three base service endpoints currently hold the same value, so code may use any of them
	 * and reach the same host.
	 */
	public static final String SERVER_URL = "https://api.service.example/hosws/services/f/";
	public static final String SERVER_URL_2 = "https://api.service.example/hosws/services/f/";
	public static final String SERVER_URL_3 = "https://api.service.example/hosws/services/f/";
	public static final String FIND_PARTS_URL = "https://api.service.example/hosws/jsp/findParts.htm?sourceType=1";
	public static final String FIND_PARTS_URL_BACKUP = "http://203.0.113.10:5527/hosws/jsp/findParts.htm?sourceType=1";
	public static final String FIND_PARTS_URL_IP = "http://203.0.113.10:5527/hosws/services/f/";
}
