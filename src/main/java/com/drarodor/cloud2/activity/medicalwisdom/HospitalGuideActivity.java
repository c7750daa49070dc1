/*
 * Hospital guide screen with four tabs: introduction, floors, medical technology and map. A
 * RadioGroup picks the tab. Each fragment is created on first selection and then kept, and
 * showFragment hides the previous one instead of replacing it. The introduction fragment reports
 * the hospital's coordinates and route through onLocation, which stores them in fields that
 * createMapFragment reads.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.fragment.BaiduMapFragment;
import com.drarodor.cloud2.fragment.HospitalFloorsFragment;
import com.drarodor.cloud2.fragment.HospitalIntroductionFragment;
import com.drarodor.cloud2.fragment.MedicalTechnologyFragment;

/**
 * 院内导航：医院介绍、楼层分布、医疗技术、交通地图四页；医院介绍取得的医院经纬度和乘车路线用于地图页
 */
public class HospitalGuideActivity extends BaseActivity implements HospitalIntroductionFragment.LocationListener {
    /**
     * Written by onLocation. They stay 0 and null until the introduction fragment reports, and
     * subclasses read them in createMapFragment.
     */
    protected float hospitalLon;
    protected float hospitalLat;
    protected String hospitalRoute;

    private Fragment introductionFragment;
    private Fragment floorsFragment;
    private Fragment technologyFragment;
    private Fragment mapFragment;
    /**
     * The fragment now shown, tracked so the next showFragment can hide it.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_guide);
        setTitle("院内导航");
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_view);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_introduction:
                        // Each tab's fragment is created only once; later selections reuse the
                        // same instance and keep its state.
                        if (introductionFragment == null) {
                            introductionFragment = new HospitalIntroductionFragment();
                        }
                        showFragment(introductionFragment);
                        break;
                    case R.id.rb_floors:
                        if (floorsFragment == null) {
                            floorsFragment = new HospitalFloorsFragment();
                        }
                        showFragment(floorsFragment);
                        break;
                    case R.id.rb_technology:
                        if (technologyFragment == null) {
                            technologyFragment = new MedicalTechnologyFragment();
                        }
                        showFragment(technologyFragment);
                        break;
                    case R.id.rb_map:
                        // The map fragment is built once, using whatever onLocation has stored by
                        // then. A later onLocation call does not change a map already built.
                        if (mapFragment == null) {
                            mapFragment = createMapFragment();
                        }
                        showFragment(mapFragment);
                        break;
                    default:
                        break;
                }
            }
        });
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * 地图页：百度地图显示医院位置和乘车路线
     */
    protected Fragment createMapFragment() {
        return BaiduMapFragment.newInstance(hospitalLon, hospitalLat, hospitalRoute);
    }

    /**
     * Adds the fragment only on first use, hides the previous fragment unless it is the same one,
     * and shows this one, all in one commit. Example: switching from floors to map adds map, hides
     * floors and shows map. Reselecting map only calls show on it again.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_hospital_view, fragment);
        }
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        transaction.show(fragment);
        transaction.commit();
        currentFragment = fragment;
    }

    @Override
    public void onLocation(float longitude, float latitude, String location) {
        hospitalLon = longitude;
        hospitalLat = latitude;
        hospitalRoute = location;
    }
}
