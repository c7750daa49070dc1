/*
 * Round-trips a URL with a non-ASCII query value through QrCodeEncoder and back through ZXing's
 * QRCodeReader. It checks the bitmap size and that the decoded text matches exactly.
 */
package com.drarodor.cloud2.zxing.encoding;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeEncoderTest {

    @Test
    public void encodedQrCodeDecodesToTheText() throws Exception {
        // The non-ASCII characters check that the encoder's character set survives decoding.
        String text = "https://portal.example/hosws/order?id=748820&name=王志强";
        Bitmap bitmap = QrCodeEncoder.createQrCode(text, 300);
        // Only the width is asserted; the height is read from the bitmap below.
        assertEquals(300, bitmap.getWidth());

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource takes packed colour ints row by row, which is what getPixels gives
        // when the stride equals the width.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
