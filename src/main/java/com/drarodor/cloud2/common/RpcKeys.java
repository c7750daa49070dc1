package com.drarodor.cloud2.common;

/**
 * rpc框架通用参数
 */
public class RpcKeys {
    //服务名
    public final static String SERVICE = "service";
    //方法名
    public final static String METHOD = "method";
    //参数
    public final static String ARGS = "args";
    //请求方appKey
    public final static String APP_KEY = "appKey";

    //结果字段：状态码
    public final static String CODE = "code";
    //结果字段：描述
    public final static String MESSAGE = "message";
}
