/*
 * Shows a QR code or a barcode built from a string passed in the Intent, enlarged by an expansion
 * factor, and closes when the image is tapped. start packs the source, type, size and factor as
 * extras, and onCreate reads them back. Type "1" draws a QR code; any other value, including a
 * missing type, draws a barcode.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 二维码/条形码全屏显示界面
 */
public class VisitCardCodeImageDisplayActivity extends Activity {

    private ImageView codeImageView;
    private String codeImageSource;
    private String codeImageType;
    private int codeImageWidth;
    private int codeImageHeight;
    private float codeImageExpand = 1.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_code_image_display);

        this.codeImageView = (ImageView) this.findViewById(R.id.iv_qrCode);

        this.codeImageSource = this.getIntent().getStringExtra("codeImageSource");
        this.codeImageType = this.getIntent().getStringExtra("codeImageType");
        this.codeImageExpand = this.getIntent().getFloatExtra("codeImageExpand", 1.0F);
        // The defaults apply only when an extra is absent. With the fallback display width of 480,
        // the width is 480 * 2 / 3 = 320 and the height is 480 / 5 = 96.
        this.codeImageWidth = this.getIntent().getIntExtra("codeImageWidth", AppPrefs.getInt("displayWidth", 480) * 2 / 3);
        this.codeImageHeight = this.getIntent().getIntExtra("codeImageHeight", AppPrefs.getInt("displayWidth", 480) / 5);

        if (!TextUtils.isEmpty(this.codeImageType) && this.codeImageType.equals("1")) {
            // A QR code uses only the width; the height extra matters only for barcodes.
            Bitmap bitmap = BarcodeBitmapUtils.createQrCode(this, this.codeImageSource, this.codeImageWidth, true);
            this.codeImageView.setImageBitmap(this.scaleBitmap(bitmap, this.codeImageExpand, this.codeImageExpand));
        } else {
            Bitmap bitmap = BarcodeBitmapUtils.createBarcode(this, this.codeImageSource, this.codeImageWidth, this.codeImageHeight, true);
            this.codeImageView.setImageBitmap(this.scaleBitmap(bitmap, this.codeImageExpand, this.codeImageExpand));
        }

        this.codeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VisitCardCodeImageDisplayActivity.this.finish();
            }
        });
    }

    /**
     * Always supplies every extra, so the defaults in onCreate apply only when the activity is
     * launched some other way.
     */
    public static void start(Context context, String codeImageSource, String codeImageType, int codeImageWidth, int codeImageHeight, float codeImageExpand) {
        Intent _Intent = new Intent(context, VisitCardCodeImageDisplayActivity.class);
        _Intent.putExtra("codeImageSource", codeImageSource);
        _Intent.putExtra("codeImageType", codeImageType);
        _Intent.putExtra("codeImageWidth", codeImageWidth);
        _Intent.putExtra("codeImageHeight", codeImageHeight);
        _Intent.putExtra("codeImageExpand", codeImageExpand);
        context.startActivity(_Intent);
    }

    // 缩放Bitmap图片长宽
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Setup matrix for scaling.
        Matrix matrix = new Matrix();

        // Scaling
        matrix.postScale(scaleWidth, scaleHeight);

        // The same factor is used on both axes, so a 320 by 96 bitmap with factor 1.5 becomes 480
        // by 144; the final true turns on filtering while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
