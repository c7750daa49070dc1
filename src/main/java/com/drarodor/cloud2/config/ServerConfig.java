/*
 * Supplies the payment platform's base address, identity values read from AppPrefs, and request
 * signing. sign appends the stored token as the key at the end of the signed string, so the token
 * must be saved before a signed request is built. getAppId returns the same sysCode value as
 * getPartner.
 */
package com.drarodor.cloud2.config;

import android.app.Activity;

import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ApiHelper;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 支付平台接口配置：地址为服务根地址（不含末尾“/”），身份为当前token与系统编码
 */
public class ServerConfig {
    private static final ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    public static String errorResponse(int code, String message) {
        return ApiHelper.buildErrorJson(String.valueOf(code), message);
    }

    public String getBaseUrl() {
        String baseUrl = AppConfig.getServiceBaseUrl();
        // Drops the last character of the configured service URL, so ".../api/" becomes ".../api";
        // the configured URL has to end with the slash for this to be right.
        return baseUrl.substring(0, baseUrl.length() - 1);
    }

    public String getAccessToken() {
        return AppPrefs.getString("token", "");
    }

    public String getPartner() {
        return AppPrefs.getString("sysCode", "");
    }

    public String getAppId() {
        return getPartner();
    }

    public String getHospitalCode() {
        return AppPrefs.getString("hosId", "");
    }

    /**
     * 签名（sign_type=1）：非空参数按名排序以 key=value& 连接，末尾加 key=accessToken，取MD5
     */
    public String sign(JSONObject params) {
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Sorting the keys makes the signed string independent of the order in which the JSON was
        // filled.
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = params.optString(key);
            // The sign entry itself and empty values are left out. Example: {b:2, a:1, c:""} gives
            // a=1&b=2& followed by key=<token>, which is then hashed.
            if (!"sign".equals(key) && value.length() > 0) {
                text.append(key).append('=').append(value).append('&');
            }
        }
        return CryptoUtils.md5(text.append("key=").append(getAccessToken()).toString());
    }

    /**
     * 第三方支付回传的结果状态：只有支付平台答复的“9000 支付成功”算已支付，处理中、取消、失败等都按未支付
     */
    public static boolean isPaySuccess(Activity activity, String resultStatus) {
        return "9000".equals(resultStatus);
    }
}
