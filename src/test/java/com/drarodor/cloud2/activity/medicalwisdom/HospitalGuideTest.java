/*
 * Robolectric tests of the hospital guide screens: the standard guide's tabs and its reload after
 * an expired token, the Ty build's web map with nearby search and a walking route, and the agency
 * map. Tabs are switched by checking their radio buttons, and each switch is followed by
 * Backend.settle(). The web map is driven through javascript: URLs loaded into one WebView, so
 * each check reads the last URL loaded. A walk needs a location fix, which the test supplies
 * through two system properties that are cleared after every test.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.text;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.service.MobileLocationService;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 院内导航 from the home: the hospital's introduction, floors, medical technology and map; the Ty build's web map with
 * nearby search and a walking route from where the device is (located by MobileLocationService); the map of an agency.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalGuideTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Clears the fix after every test. System properties outlive a test in the same JVM, and a
     * leftover fix would give walkWithoutALocationFixIsRefused coordinates.
     */
    @After
    public void forgetTheFix() {
        System.clearProperty("cloud2.location.latitude");
        System.clearProperty("cloud2.location.longitude");
    }

    /**
     * Checking the button selects that tab. settle follows so that the tab's loading finishes
     * before the caller asserts.
     */
    private static void showTab(Activity guide, int tab) {
        ((RadioButton) guide.findViewById(tab)).setChecked(true);
        Backend.settle();
    }

    /** The Ty build's home (system 1001008), logged in. */
    private static HomepageActivityGrid tyHome() {
        Backend.login();
        // Both values are stored before getCaptcha runs and before the home is built, so both see
        // the Ty system. The home then opens HospitalGuideTyActivity for tile XT003.
        AppPrefs.putString("sysCode", "1001008");
        AppPrefs.putString("authPsw", "your_auth_psw_ty");
        BaseActivity.getCaptcha();
        Backend.settle();
        // setup() runs create, start and resume, so the home's tiles exist when this returns.
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        return home;
    }

    /** Taps 步行 with the device's location service on, and runs the service the fragment starts. */
    private static WebView walk(Activity map) {
        // The permission and an enabled network provider are both set before the tap, so that the
        // tap goes on to start the location service, as the next lines expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Screens.tap(map.findViewById(R.id.iv_walk));
        // Robolectric records started services without running them. The test therefore takes the
        // intent and drives the service's create and start command itself, with flags 0 and start
        // id 1.
        Intent service = shadowOf(map).getNextStartedService();
        assertEquals(MobileLocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MobileLocationService.class, service).create().startCommand(0, 1);
        Backend.settle();
        return map.findViewById(R.id.webView_map);
    }

    @Test
    public void guideShowsIntroductionFloorsTechnologyAndMap() {
        HospitalGuideActivity guide = Screens.tile(Screens.home(), "XT003", HospitalGuideActivity.class);
        assertTrue(texts(guide).containsAll(List.of("鄂东医疗集团市中心医院", "三级甲等", "0714-6222120",
                "湖北省黄石市黄石港区天津路141号", "取号地点：门诊大厅一楼自助机")));

        showTab(guide, R.id.rb_floors);
        ExpandableListView floors = guide.findViewById(R.id.expandableList);
        assertEquals(3, floors.getExpandableListAdapter().getGroupCount()); // floor 0 is the whole-hospital map
        assertTrue(texts(guide).containsAll(List.of("门诊楼一层", "门诊楼二层", "门诊楼三层")));
        floors.expandGroup(1);
        Backend.settle();
        assertTrue(texts(guide).contains("外科、骨科、检验科"));
        // The floor picture opens full size. Its URL is the server's www root plus the floor image
        // path.
        Screens.tap(guide.findViewById(R.id.floor_img));
        ImageDetailActivity map = start(guide, ImageDetailActivity.class);
        assertEquals(backend.server.wwwUrl() + "img/floor_1001_0.png", map.getIntent().getStringExtra("saveImageUrl"));

        showTab(guide, R.id.rb_technology);
        // The technology text reaches the WebView as data, not as a URL, so the check reads the
        // last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.health_content)).getLastLoadDataWithBaseURL().data.contains("3.0T 磁共振"));

        showTab(guide, R.id.rb_map);
        assertEquals("乘坐公交至市中心医院站下车", text(guide, R.id.tv_transport_content));
    }

    @Test
    public void theGuideLoadsAfterTheSessionIsRenewed() {
        HomepageActivityGrid home = Screens.home();
        AppPrefs.putString("token", "expired"); // 服务端答 501，页面重新取得会话
        // Every tab is checked below, not only the first, so each tab's request must succeed after
        // the session is renewed.
        HospitalGuideActivity guide = Screens.tile(home, "XT003", HospitalGuideActivity.class);
        assertTrue(texts(guide).contains("三级甲等"));
        showTab(guide, R.id.rb_floors);
        assertEquals(3, ((ExpandableListView) guide.findViewById(R.id.expandableList)).getExpandableListAdapter().getGroupCount());
        showTab(guide, R.id.rb_technology);
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.health_content)).getLastLoadDataWithBaseURL().data.contains("3.0T 磁共振"));
    }

    @Test
    public void tyGuideMapSearchesNearbyAndPlansTheWalk() {
        HospitalGuideTyActivity guide = Screens.tile(tyHome(), "XT003", HospitalGuideTyActivity.class);
        showTab(guide, R.id.rb_map);
        WebView web = guide.findViewById(R.id.webView_map);
        // The map page is loaded once from assets. Each later action calls into it with a
        // javascript: URL, which becomes the last loaded URL.
        assertEquals("file:///android_asset/nearbymap.html", shadowOf(web).getLastLoadedUrl());

        Screens.tap(guide.findViewById(R.id.ll_restaurant));
        // The default radius of 1公里 is passed as 1000. It comes after the keyword and before the
        // hospital's longitude and latitude.
        assertEquals("javascript:showNearby1('餐厅','1000','115.0871','30.2064','15')", shadowOf(web).getLastLoadedUrl());
        Screens.tap(guide.findViewById(R.id.ll_search_distance));
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_distancePicker)).setValue(1);
        // Picker value 1 gives 2公里. The label changes, and the last search, 餐厅, runs again with
        // 2000 without another tap on it.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        assertEquals("2公里", text(guide, R.id.tv_search_distance));
        assertEquals("javascript:showNearby1('餐厅','2000','115.0871','30.2064','15')", shadowOf(web).getLastLoadedUrl());

        System.setProperty("cloud2.location.latitude", "30.2101");
        System.setProperty("cloud2.location.longitude", "115.0802");
        // The walk runs from the fix to the hospital, with longitude before latitude for each
        // point, even though the properties are set latitude first.
        assertEquals("javascript:showCustomWalk('115.0802','30.2101','115.0871','30.2064')", shadowOf(walk(guide)).getLastLoadedUrl());
    }

    @Test
    public void walkWithoutALocationFixIsRefused() {
        HospitalGuideTyActivity guide = Screens.tile(tyHome(), "XT003", HospitalGuideTyActivity.class);
        showTab(guide, R.id.rb_map);
        // With no fix, no showCustomWalk call is made, so the WebView keeps the asset page, and a
        // toast explains why.
        assertEquals("file:///android_asset/nearbymap.html", shadowOf(walk(guide)).getLastLoadedUrl());
        assertEquals("定位失败，请到室外空旷地重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agencyMapShowsTheAgencyOrSaysItHasNoPosition() {
        Backend.login();
        Intent agency = new Intent(RuntimeEnvironment.getApplication(), WebBaiduMapActivity.class)
                .putExtra("agenciesLng", "115.0466").putExtra("agenciesLat", "30.1993").putExtra("agenciesName", "黄石市疾病预防控制中心");
        WebBaiduMapActivity map = Robolectric.buildActivity(WebBaiduMapActivity.class, agency).setup().get();
        assertTrue(texts(map).containsAll(List.of("地图导航", "餐厅", "超市", "酒店", "1公里")));
        Screens.tap(map.findViewById(R.id.ll_hotel));
        assertEquals("javascript:showNearby1('酒店','1000','115.0466','30.1993','15')",
                shadowOf((WebView) map.findViewById(R.id.webView_map)).getLastLoadedUrl());

        // This agency is given only a name and has no coordinates. Only the toast is checked, so
        // the built activity is not kept.
        Robolectric.buildActivity(WebBaiduMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebBaiduMapActivity.class)
                .putExtra("agenciesName", "黄石港区社区卫生服务中心")).setup();
        assertEquals("没有该医院的经纬度信息，无法显示", ShadowToast.getTextOfLatestToast());
    }
}
