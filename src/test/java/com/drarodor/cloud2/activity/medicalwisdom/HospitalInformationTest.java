/*
 * Robolectric tests of the bulletin and hospital service screens, which are TabActivity pages. A
 * shadow named in @Config stands in for TabActivity. Each tab's page is built by hand from the
 * intent held in the current tab spec. Each test follows one path, from the tabs to a bulletin's
 * detail page or to a service tab's text, and checks what is shown.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.text;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.TabActivityShadow;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** 医院资讯 and 医院服务: the server's bulletin types as tabs, each tab's bulletins, a bulletin's detail and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabActivityShadow.class)
public class HospitalInformationTest {
    @Rule
    public Backend backend = new Backend();

    /** The screen of the selected tab, started with the intent its TabHost was given. */
    private static <T extends Activity> T tabContent(TabActivity tabs, Class<T> screen) {
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(host.getCurrentTabSpec());
        Intent intent = tab.getContentAsIntent();
        // Fails at once if the current tab holds an intent for some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A new page is built on every call, so after the tab changes, the next call builds the
        // page of the newly selected tab.
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return page;
    }

    /**
     * The detail HTML is loaded as data with a base URL, so the last such call holds the text.
     */
    private static String webData(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.health_content)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsTabsListTheBulletinsWhoseDetailCanBeShared() {
        TabActivity news = Screens.tile(Screens.home(), "XT004", HospitalInformationActivity.class);
        assertTrue(texts(news).containsAll(List.of("医院资讯", "医院新闻", "健康宣教")));

        CommonActivity list = tabContent(news, CommonActivity.class);
        assertTrue(texts(list).containsAll(List.of("市中心医院开通掌上预约挂号", "胸痛中心通过国家认证", "医院办公室  2024-03-01")));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 1); // row 0 is the banner header
        ChooseDetailActivity detail = start(list, ChooseDetailActivity.class);
        assertEquals("市中心医院开通掌上预约挂号", text(detail, R.id.health_title));
        // The first 11 characters are the date: 4 for the year, 2 each for month and day, and 3
        // for 年, 月 and 日. Whatever follows is not checked.
        assertEquals("2024年03月01日", text(detail, R.id.health_date).substring(0, 11));
        assertEquals("来自：医院办公室", text(detail, R.id.health_from));
        assertTrue(webData(detail).contains("预约未来七天的专家号源"));

        Screens.tap(detail.findViewById(R.id.img_backindex)); // 分享: WeChat is not installed here
        // The share choices appear in a popup window, found as the application's latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share_weixin).performClick();
        assertEquals("您未安装相应软件，请先安装软件!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void healthEducationFromPublicHealthOpensTheArticlePage() {
        Screens.home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalInformationActivity.class)
                .putExtra("type", "76").putExtra("title", "健康宣教"); // as PublicHealthActivity opens it
        // Built directly with these extras instead of from a home tile.
        TabActivity education = Robolectric.buildActivity(HospitalInformationActivity.class, intent).setup().get();
        Backend.settle();
        CommonActivity list = tabContent(education, CommonActivity.class);
        assertTrue(texts(list).contains("高血压的预防与保健"));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Unlike a news bulletin, a health-education row opens a web page loaded by URL rather
        // than the detail screen.
        JyzdHosWebActivity page = start(list, JyzdHosWebActivity.class);
        assertEquals("健康宣教详情", text(page, R.id.tv_titlebar));
        assertEquals(backend.server.wwwUrl() + "jsp/healthEdu.htm",
                shadowOf((WebView) page.findViewById(R.id.site_view)).getLastLoadedUrl());
    }

    @Test
    public void hospitalServicesShowEachTabsText() {
        TabActivity services = Screens.tile(Screens.home(), "XT008", HospitalSericeActivity.class);
        assertTrue(texts(services).containsAll(List.of("就医指南", "便民设施")));
        assertTrue(webData(tabContent(services, HospitalServiceDetailActivity.class)).contains("报到取号"));
        // Switching the current tab changes which intent tabContent reads and builds.
        services.getTabHost().setCurrentTab(1);
        assertTrue(webData(tabContent(services, HospitalServiceDetailActivity.class)).contains("自助挂号缴费机"));
    }
}
