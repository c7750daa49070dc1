/*
 * Shows a map for one location passed in the launching intent. The agenciesLng and agenciesLat
 * extras are parsed as floats, with an empty value falling back to 0. They are handed, with the
 * agenciesName title, to a WebBaiduMapFragment placed in fl_hospital_view. A non-numeric
 * coordinate makes Float.parseFloat throw NumberFormatException.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.fragment.WebBaiduMapFragment;

public class WebBaiduMapActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_baidu_map);
        setTitle("地图导航");

        String agenciesLng = getIntent().getStringExtra("agenciesLng");
        String agenciesLat  = getIntent().getStringExtra("agenciesLat");
        String mapTitle = getIntent().getStringExtra("agenciesName");


        // rightButton is inherited from BaseActivity; here it closes the screen.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FragmentManager mFragmentManager = getFragmentManager();

        //创建WebBaiduMapFragment的实例
        WebBaiduMapFragment webBaiduMapFragment=WebBaiduMapFragment.newInstance(TextUtils.isEmpty(agenciesLng) ? 0:Float.parseFloat(agenciesLng),TextUtils.isEmpty(agenciesLat) ? 0:Float.parseFloat(agenciesLat),mapTitle,-1);
        // On recreation the FragmentManager restores the earlier fragment, so adding again would
        // stack a second copy. In that case the instance built above goes unused.
        if (savedInstanceState == null) {
            //获取到FragmentTransaction的实例
            FragmentTransaction mFragmentTarnsaction = mFragmentManager.beginTransaction();
            //将WebBaiduMapFragment的实例添加到界面上,fl_hospital_view是承载它的控件
            mFragmentTarnsaction.add(R.id.fl_hospital_view,webBaiduMapFragment);
            //提交事务
            mFragmentTarnsaction.commit();
        }
    }
}
