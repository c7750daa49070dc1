package com.drarodor.update.net;

/**
 * 请求，响应相关的一些Key
 */
public class RequestKeys {

    /** request的service key */
    public static final String KEY_SERVICE = "service";

    /** request的method key */
    public static final String KEY_METHOD = "method";

    /** request的args key */
    public static final String KEY_ARGS = "args";

    /** response数据中的appKey **/
    public static final String KEY_APP_KEY= "appKey";

    /** 返回的码key */
    public static final String KEY_CODE = "code";

    /** 返回的信息key */
    public static final String KEY_MESSAGE = "message";
}
