/*
 * Shows one image full screen with no title bar, loaded from the "saveImageUrl" extra through
 * ImageLoader with the download directory and a placeholder drawable. Tapping the image or
 * pressing back closes the screen; only the back path sets a custom exit animation.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.storage.AppDataStore;

public class ImageDetailActivity extends BaseActivity {

    private ImageView imageView;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this runs ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Without an intent, imageUrl stays null and is passed to the loader as is.
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("saveImageUrl");
        }
        setContentView(R.layout.activity_image_detail);
        initImageView();
    }

    private void initImageView() {
        imageView = (ImageView) findViewById(R.id.image_view);

        ImageLoader.loadImage(imageView, imageUrl,
                AppDataStore.getDownloadDir(), R.drawable.iv_hosp_img);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing uses no enter animation and alpha_scale_out for
        // the leaving screen; a tap closes with the default transition.
        overridePendingTransition(0, R.anim.alpha_scale_out);
    }

}
