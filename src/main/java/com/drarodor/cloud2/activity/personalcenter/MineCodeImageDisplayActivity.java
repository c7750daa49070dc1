/*
 * Full-screen view of the QR code passed in the "qrvalue" extra: it renders the code at two thirds
 * of the stored display width, enlarges it by scale, and closes itself on any tap of the image.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.storage.AppPrefs;

public class MineCodeImageDisplayActivity extends BaseActivity {

	private ImageView qrImage;
	private String qrValue;
	private int qrSize;
	private float scale = 1.5f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_code_image_display);
		qrImage = (ImageView) findViewById(R.id.iv_qrCode);

		qrValue = getIntent().getStringExtra("qrvalue");
		// Integer math multiplies before dividing, so 480 * 2 / 3 gives 320.
		qrSize = AppPrefs.getInt("displayWidth", 480) * 2 / 3;
		Bitmap bitmap = BarcodeBitmapUtils.createQrCodeWithText(this, qrValue, qrSize, false);
		// With scale at 1.5, a 320 px bitmap comes out 480 px on each side.
		Bitmap newBitmap = scaleBitmap(bitmap, scale, scale);
		qrImage.setImageBitmap(newBitmap);
		qrImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private Bitmap scaleBitmap(Bitmap origin, float ratioWidth, float ratioHeight) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratioWidth, ratioHeight);
		// Passing true enables filtering while the matrix scales the whole source bitmap.
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
	}

}
