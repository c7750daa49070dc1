/*
 * Returns the absolute path of an image folder under StoragePaths.filesDir, creating it on each
 * call if it is missing.
 */
package com.drarodor.cloud2.request2;

import java.io.File;

/**
 * 拍照图片的保存目录
 */
public class PathUtils {

    public static String getImageDir() {
        File dir = new File(StoragePaths.filesDir, "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
