/*
 * Shows the value passed in as codeImageSource as either a barcode or a QR code, with a label and
 * an optional notice. onCreate reads the title, value and type from the Intent. It shows a
 * per-hospital notice from stored preferences when one is set and picks the label prefix from
 * AppConfig. Type "2" draws a barcode; any other type, including none, goes through showQrCode.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

public class ExamSettlementCodeImageActivity extends BaseActivity {
    private ImageView qrCodeImage;
    private String codeImageSource;
    private String codeImageType;
    private TextView qrCodeText;
    private TextView tipView;
    private String activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_code_image);
        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        codeImageSource = getIntent().getStringExtra("codeImageSource");
        codeImageType = getIntent().getStringExtra("codeImageType");
        // An empty or missing value falls back to "000", so the label and the encoders get
        // non-empty text.
        if (StringUtils2.isEmpty(codeImageSource)) {
            codeImageSource = "000";
        }
        tipView = findViewById(R.id.tv_qrCode_tip);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrCode);
        qrCodeText = (TextView) findViewById(R.id.tv_qrCode);

        // 读取配置项，如果不为空则显示提醒，否则隐藏
        String qrShowNotice = AppPrefs.getScopedString("CLINIC_QR_NOTICE", AppPrefs.getString("hosId", ""), "");
        if (StringUtils2.isNotEmpty(qrShowNotice)) {
            tipView.setText(qrShowNotice);
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        // Clinic-number wording is checked first, so it wins if AppConfig reports both; with
        // neither, the bare value is shown.
        if (AppConfig.usesClinicNumber()) {
            qrCodeText.setText("门诊号:" + codeImageSource);
        } else if (AppConfig.usesSerialNumber()) {
            qrCodeText.setText("流水号:" + codeImageSource);
        } else {
            qrCodeText.setText(codeImageSource);
        }

        if (!TextUtils.isEmpty(codeImageType) && codeImageType.equals("2")) {
            // Barcode size comes from the stored display width, defaulting to 480: a width of 480
            // gives a 240 by 120 bitmap.
            Bitmap mBitmap = BarcodeBitmapUtils.createBarcode(ExamSettlementCodeImageActivity.this, codeImageSource, AppPrefs.getInt("displayWidth", 480) / 2, AppPrefs.getInt("displayWidth", 480) / 4, false);
            qrCodeImage.setImageBitmap(mBitmap);
        } else {
            showQrCode();
        }
    }

    private void showQrCode() {
        try {
            // The QR code is encoded at half the display width, 240 for the default 480. It is
            // then drawn through a Canvas onto a new bitmap of the same size and config, and the
            // view shows that copy.
            Bitmap qrCode = QrCodeEncoder.encode(codeImageSource, AppPrefs.getInt("displayWidth", 480) / 2);
            Bitmap icon = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), qrCode.getConfig());
            Canvas canvas = new Canvas(icon);
            canvas.drawBitmap(qrCode, 0, 0, null);
            if (qrCode != null) {
                qrCodeImage.setImageBitmap(icon);
            }
        } catch (WriterException e) {
        }
    }
}
