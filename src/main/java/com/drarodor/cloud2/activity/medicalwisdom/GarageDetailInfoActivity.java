/*
 * Shows the detailed image for one garage area, chosen by an exact match of the garageName extra
 * against twelve names, floors B3 to B5 each with areas A to D. A non-blank name always becomes
 * the title. A name outside those twelve leaves the ScaleView with no image set here.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.view.ScaleView;

/**
 * 车位详细信息
 */
public class GarageDetailInfoActivity extends BaseActivity {

    private ScaleView garageImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garage_detail_info);

        garageImage = (ScaleView) findViewById(R.id.garage_img);

        String garage = getIntent().getStringExtra("garageName");
        // A null or blank extra skips both the title and the image.
        if (StringUtils2.isNotBlank(garage)) {
            setTitle(garage);

            // Names must match exactly, including the "区" suffix that GarageDetailActivity
            // appends.
            if ("B3-A区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b3_a);
            } else if ("B3-B区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b3_b);
            } else if ("B3-C区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b3_c);
            } else if ("B3-D区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b3_d);
            } else if ("B4-A区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b4_a);
            } else if ("B4-B区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b4_b);
            } else if ("B4-C区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b4_c);
            } else if ("B4-D区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b4_d);
            } else if ("B5-A区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b5_a);
            } else if ("B5-B区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b5_b);
            } else if ("B5-C区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b5_c);
            } else if ("B5-D区".equals(garage)) {
                garageImage.setImageResource(R.drawable.garage_b5_d);
            }
        }

        // 设置一个空的点击监听
        garageImage.setOnClickListener(new View.OnClickListener() {
            // The handler does nothing, but registering it makes the view clickable.
            @Override
            public void onClick(View v) {

            }
        });
    }

}
