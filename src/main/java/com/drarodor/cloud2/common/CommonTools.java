package com.drarodor.cloud2.common;

/**
 * 首页公共工具（AreaHosAutoHomeActivity 持有的实例）
 */
public class CommonTools {
}
