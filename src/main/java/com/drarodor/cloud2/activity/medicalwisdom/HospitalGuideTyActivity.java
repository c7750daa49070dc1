/*
 * Same hospital guide, except the map tab uses a web-based Baidu map centred on the stored
 * coordinates and labelled with the stored hospital name.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Fragment;

import com.drarodor.cloud2.fragment.WebBaiduMapFragment;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 院内导航（Ty 版）：地图页用网页百度地图（周边搜索、步行/驾车路线）
 */
public class HospitalGuideTyActivity extends HospitalGuideActivity {

    @Override
    protected Fragment createMapFragment() {
        // The hospital name comes from the "hosName" preference and defaults to an empty string.
        return WebBaiduMapFragment.newInstance(hospitalLon, hospitalLat, AppPrefs.getString("hosName", ""), -1);
    }
}
