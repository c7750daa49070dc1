/*
 * Shows a barcode or QR code on its own screen at a caller-chosen size and scale, and closes on a
 * tap. Callers launch it through start, which writes the same extra keys that onCreate reads back.
 * onCreate builds the bitmap with BarcodeBitmapUtils, then passes it through scaleBitmap with the
 * same factor on both axes before setting it on the image view.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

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

public class ExamSettlementCodeImageDisplayActivity extends Activity {
    private ImageView qrCodeImageView;
    private String codeImageSource, codeImageType;
    /**
     * Scale factor applied to both axes; 1.0 keeps the generated size.
     */
    private float codeImageExpand = 1.0F;
    private int codeImageWidth, codeImageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_code_image_display);
        qrCodeImageView = findViewById(R.id.iv_qrCode);
        codeImageSource = getIntent().getStringExtra("codeImageSource");
        codeImageType = getIntent().getStringExtra("codeImageType");
        codeImageExpand = getIntent().getFloatExtra("codeImageExpand", 1.0F);
        // Defaults apply only when the extras are missing. With the default display width of 480,
        // the width is 480 * 2 / 3 = 320 and the height is 480 / 5 = 96, using integer division.
        codeImageWidth = getIntent().getIntExtra("codeImageWidth", AppPrefs.getInt("displayWidth", 480) * 2 / 3);
        codeImageHeight = getIntent().getIntExtra("codeImageHeight", AppPrefs.getInt("displayWidth", 480) / 5);
        // Type "1" draws a QR code sized by the width alone; any other type, including a missing
        // one, draws a barcode of width by height.
        if (!TextUtils.isEmpty(codeImageType) && codeImageType.equals("1")) {
            Bitmap mBitmap = BarcodeBitmapUtils.createQrCode(ExamSettlementCodeImageDisplayActivity.this, codeImageSource, codeImageWidth, true);
            qrCodeImageView.setImageBitmap(scaleBitmap(mBitmap, codeImageExpand, codeImageExpand));
        } else {
            Bitmap mBitmap = BarcodeBitmapUtils.createBarcode(ExamSettlementCodeImageDisplayActivity.this, codeImageSource, codeImageWidth, codeImageHeight, true);
            qrCodeImageView.setImageBitmap(scaleBitmap(mBitmap, codeImageExpand, codeImageExpand));
        }
        // Tapping the code finishes the activity.
        qrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every size argument is put into the Intent, so onCreate's fallback sizes are not used for
     * launches made through this method.
     */
    public static void start(Context context, String codeImageSource, String codeImageType, int codeImageWidth, int codeImageHeight, float codeImageExpand) {
        Intent intent = new Intent(context, ExamSettlementCodeImageDisplayActivity.class);
        intent.putExtra("codeImageSource", codeImageSource);
        intent.putExtra("codeImageType", codeImageType);
        intent.putExtra("codeImageWidth", codeImageWidth);
        intent.putExtra("codeImageHeight", codeImageHeight);
        intent.putExtra("codeImageExpand", codeImageExpand);
        context.startActivity(intent);
    }

    /**
     * 缩放Bitmap图片
     *
     * @param widthRatio  宽度缩放比例，如：1指原样，1.2指放大1.2倍，0.8指缩小0.8倍
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float widthRatio, float heightRatio) {
        // heightRatio scales the vertical axis the same way widthRatio scales the horizontal one.
        // createBitmap applies the matrix with filtering, so a 320 by 96 bitmap at 1.5 on both
        // axes comes out 480 by 144.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio); //长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }
}
