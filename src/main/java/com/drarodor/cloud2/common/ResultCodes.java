/*
 * Defines SUCCESS_CODE, the success result code, as the string "0".
 */
package com.drarodor.cloud2.common;

/**
 * 全局result code
 */
public class ResultCodes {
    public static final String SUCCESS_CODE = "0";
}
