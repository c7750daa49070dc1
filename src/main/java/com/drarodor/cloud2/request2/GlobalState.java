/*
 * Holds one static countdown value that any code in the process may read or change.
 */
package com.drarodor.cloud2.request2;

/**
 * 跨页面共享的短信验证码倒计时（秒），60 表示未在倒计时
 */
public class GlobalState {
    public static int countdownSeconds = 60;
}
