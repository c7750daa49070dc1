/*
 * Shows a QR code built from the "qrValue" intent extra, with an optional tip line, and opens
 * MineCodeImageDisplayActivity for a full-screen view when the image is tapped. onCreate reads the
 * extras and binds the views before calling showQrCode, because showQrCode needs both qrValue and
 * qrImage.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

/**
 * 我的二维码: 显示二维码，点击全屏查看
 */
public class MineCodeImageActivity extends BaseActivity {

	private ImageView qrImage;
	private TextView qrHintText, tipText;
	private String qrValue, tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_code_image);

		setTitle("我的二维码");
		qrValue = getIntent().getStringExtra("qrValue");
		tips = getIntent().getStringExtra("tips");

		tipText = (TextView) findViewById(R.id.tv_qrCode_tip);
		qrImage = (ImageView) findViewById(R.id.iv_qrCode);
		qrHintText = (TextView) findViewById(R.id.tv_qrCode);

		//提示信息
		if (StringUtils2.isNotBlank(tips)) {
			tipText.setText(tips);
			tipText.setVisibility(View.VISIBLE);
		} else {
			tipText.setVisibility(View.GONE);
		}

		qrHintText.setText("点击全屏查看二维码");


		showQrCode();

		qrImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MineCodeImageActivity.this, MineCodeImageDisplayActivity.class);
				// The key here is lower-case "qrvalue", which is the exact key
				// MineCodeImageDisplayActivity reads.
				i.putExtra("qrvalue", qrValue);
				startActivity(i);
			}
		});
	}

	private void showQrCode() {
		// A WriterException from encoding is swallowed, which leaves the image view without a QR
		// code.
		try {
			// The side length is half the stored display width; with the 480 default it is 240 px.
			Bitmap bitmap = QrCodeEncoder.encode(qrValue, AppPrefs.getInt("displayWidth", 480) / 2);
			// The encoded bitmap is copied through a Canvas onto a new bitmap of the same size and
			// config, and the copy is what gets displayed.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);

			if (null != bitmap) { //显示二维码
				qrImage.setImageBitmap(newBitmap);
			}
		} catch (WriterException e) {
		}
	}

}
