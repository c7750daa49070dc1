/*
 * Builds the JSON envelopes sent to the server and the error JSON handed back to callers, and
 * reads config values from a static Properties. buildRequest wraps service, method and args with a
 * fixed version and the stored hosId, then adds an appKey computed on the native side for every
 * method except CheckUpdate.
 */
package com.drarodor.cloud2.common;

import android.content.res.Resources;

import com.drarodor.cloud2.storage.AppPrefs;
import com.soft.jni.JniClient;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
	private static Properties properties = new Properties();

	public static JSONObject buildRequest(String service, String method, JSONObject args) throws Exception {
		JSONObject postParam = new JSONObject();
		postParam.put("service", service);
		postParam.put("method", method);
		postParam.put("args", args);
		postParam.put("version", "2.0");
        // org.json's put with a null value removes the key, so a missing hosId simply leaves the
        // field out of the request.
        postParam.put("hosId", AppPrefs.getString("hosId", null));
		if (!method.equals("CheckUpdate")) {
			// The key depends on service, method and the character length of the args JSON text,
			// or 0 when args is null; for example, args {"a":1} gives a length of 7.
			String key = JniClient.encrypt(service, method, (args != null && args.toString() != null && args.toString().length() > 0 ? args.toString().length() : 0));
			postParam.put("appKey", key);
		}
		return postParam;
	}
	public static String buildErrorJson(String code, String message) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("code", code);
			ret.put("message", message);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
	public static String getConfig(String name) {
		return properties.getProperty(name);
	}
}
