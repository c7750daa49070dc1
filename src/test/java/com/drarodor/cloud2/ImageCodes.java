/*
 * Copies the ImageView's bitmap into an ARGB pixel array and hands it to ZXing as RGB luminance,
 * binarized by HybridBinarizer. MultiFormatReader tries its default formats and throws
 * NotFoundException when none match. Only a BitmapDrawable can be read; any other drawable fails
 * the cast.
 */
package com.drarodor.cloud2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/** Reads back the QR or bar code an ImageView shows (the test needs {@code @GraphicsMode(NATIVE)} for real pixels). */
public final class ImageCodes {
    private ImageCodes() {
    }

    public static String read(ImageView view) throws NotFoundException {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so the rows are packed with no gaps.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
