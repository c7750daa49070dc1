package com.drarodor.cloud2.config;

import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ApiHelper;
import com.drarodor.cloud2.storage.AppPrefs;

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
        return baseUrl.substring(0, baseUrl.length() - 1);
    }

    public String getAccessToken() {
        return AppPrefs.getString("token", "");
    }

    public String getPartner() {
        return AppPrefs.getString("sysCode", "");
    }
}
