/*
 * Turns a string into a Code 128 barcode or QR code bitmap, optionally with the same string
 * printed underneath. Encoding goes through ZXing's MultiFormatWriter or QrCodeEncoder;
 * renderTextBitmap draws the caption with an off-screen TextView, and overlayBitmap stacks code
 * and caption onto a new canvas.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

/**
 * 条形码二维码生成
 * 
 */
public class BarcodeBitmapUtils {

	/**
	 * The caption goes at y = outputHeight, directly under the code. Example: a 300x100 barcode
	 * with a 300x40 caption yields a 300x140 bitmap.
	 */
	public static Bitmap createBarcode(Context context, String strContent,
			int outputWidth, int outputHeight, boolean showText) {
		BarcodeFormat barcodeCodeType = BarcodeFormat.CODE_128;
		Bitmap bitmap = encodeBarcode(strContent, barcodeCodeType, outputWidth,
				outputHeight);

		if (showText) {
			Bitmap textBitmap = renderTextBitmap(strContent, outputWidth,
					context);
			bitmap = overlayBitmap(bitmap, textBitmap, new PointF(0,
							outputHeight));
		}

		return bitmap;
	}

	public static Bitmap createQrCode(String strContent) {
		try {
			// Side is half of the stored displayWidth, or 240 when none is stored; an encoding
			// failure returns null.
			Bitmap bitmap = QrCodeEncoder.createQrCode(strContent,
					AppPrefs.getInt("displayWidth", 480) / 2);// 约1/2宽度
			Bitmap img = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getConfig());
			Canvas cv = new Canvas(img);
			cv.drawBitmap(bitmap, 0, 0, null);
			return bitmap;
		} catch (WriterException e) {
		}
		return null;
	}

	public static Bitmap createQrCode(Context context, String strContent, int outputWidth, boolean showText) {
		return createQrCodeWithText(context, strContent, outputWidth, showText);
	}

	public static Bitmap createQrCodeWithText(Context context, String strContent, int outputWidth, boolean showText) {
		try {
			Bitmap bitmap = QrCodeEncoder.createQrCode(strContent, outputWidth);
			Bitmap img = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas cv = new Canvas(img);
			cv.drawBitmap(bitmap, 0, 0, null);
			if (showText) {
				Bitmap textBitmap = renderTextBitmap(strContent, outputWidth, context);
				// y = outputWidth places the caption directly below a square code of that side.
				bitmap = overlayBitmap(bitmap, textBitmap, new PointF(0, outputWidth));
			}
			return bitmap;
		} catch (WriterException e) {
		}
		return null;
	}
	
	/**
	 * Converts ZXing's BitMatrix to ARGB_8888 pixels: set modules black, others white, stored row
	 * by row so (x, y) sits at y * w + x; with w = 300, (5, 2) is index 605.
	 */
	protected static Bitmap encodeBarcode(String data,
			com.google.zxing.BarcodeFormat format, int img_width, int img_height) {
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix bm = null;
		try {
			bm = writer.encode(
					data,
					format,
					img_width,
					img_height,
					null
					);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];

		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	/**
	 * 把字符串生成下图片
	 */
	protected static Bitmap renderTextBitmap(String text, int width, Context context) {
		// The TextView is never attached to a window, so it is measured and laid out by hand;
		// setWidth fixes its width to the given pixels while the height wraps the 16sp text.
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setWidth(width);

		tv.setTextSize(16);
		tv.setDrawingCacheEnabled(true);
		tv.setTextColor(Color.BLACK);

		tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

		// The returned bitmap is the view's drawing cache, sized to the laid-out view.
		tv.buildDrawingCache();
		return tv.getDrawingCache();
	}

	protected static Bitmap overlayBitmap(Bitmap bmp1, Bitmap belowBmp, PointF point) {
		if(bmp1 == null || belowBmp == null || point == null)return null;
		if (point.x < 0 || point.y < 0) return null;
		// The canvas fits both images: width max(x + belowWidth, topWidth), height max(y +
		// belowHeight, topHeight). ARGB_4444 keeps 4 bits per channel, coarser than the ARGB_8888
		// input.
		Bitmap bmOverlay = Bitmap.createBitmap(
				(int) Math.max(point.x + belowBmp.getWidth(), bmp1.getWidth()),
				(int) Math.max(point.y + belowBmp.getHeight(), bmp1.getHeight()),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmOverlay);
		// The top bitmap is drawn 20 pixels in from the left; the caption at the given point.
		canvas.drawBitmap(bmp1, 20, 0, null);
		canvas.drawBitmap(belowBmp, point.x,point.y, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmOverlay;
	}

}
