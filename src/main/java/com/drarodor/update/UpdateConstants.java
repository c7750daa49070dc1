package com.drarodor.update;

/**
 * 常量
 */
public final class UpdateConstants {
}
