/*
 * Encodes a bitmap as lossless PNG bytes and can recycle it afterwards.
 */
package com.drarodor.cloud2.request2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转字节（分享缩略图）
 */
public class BitmapUtils {

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress because the pixels are already in the stream by then;
            // when needRecycle is true, the caller must not use the bitmap again.
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        return bitmapToBytes(bitmap, needRecycle);
    }
}
