/*
 * Turns a string into a square black-and-white QR code bitmap with ZXing. The string is encoded
 * with a UTF-8 character set hint. Each set module of the resulting BitMatrix becomes a black
 * pixel and every other one white. The pixels are then copied into an ARGB_8888 bitmap. encode and
 * encodeBitmap only forward to createQrCode.
 */
package com.drarodor.cloud2.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QrCodeEncoder {

    /** 生成边长为 size 像素的二维码 */
    public static Bitmap createQrCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Without this hint ZXing encodes byte data as ISO-8859-1, which cannot hold Chinese text.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // ZXing throws IllegalArgumentException for empty content. If size is smaller than the
        // code needs, the matrix comes back larger, which is why width and height are read from
        // it.
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) goes to y * width + x, matching setPixels with
                // stride width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static Bitmap encode(String content, int size) throws WriterException {
        return createQrCode(content, size);
    }

    public static Bitmap encodeBitmap(String content, int size) throws WriterException {
        return createQrCode(content, size);
    }
}
