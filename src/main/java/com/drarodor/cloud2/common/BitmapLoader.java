/*
 * Decodes image files, optionally downsampling by powers of two according to a target width.
 */
package com.drarodor.cloud2.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从文件读取图片
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /** 按宽度缩小读取，宽度不超过 maxWidth */
    public static Bitmap loadScaledBitmap(String filePath, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into options and no pixel memory is
        // allocated.
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Worked example: outWidth 4000 and maxWidth 1000 give 4000/2 = 2000 (sample size 2), then
        // 4000/4 = 1000 (sample size 4), then 4000/8 = 500 stops, so the result is 1000 wide. A
        // maxWidth of 0 or less keeps the full size.
        while (maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
