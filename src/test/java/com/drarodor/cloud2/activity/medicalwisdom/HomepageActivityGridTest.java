/*
 * Robolectric tests that the hospital home's module tiles and its 更多服务 list open the screens their
 * module codes name. Each test serves a set of modules or tiles for hospital 1001 through the
 * backend and builds a fresh home so that it loads them. It then clicks each tile and lets the
 * Modules helpers check the started intent or login prompt. Further tests cover the shipped tiles
 * while logged in, web tiles and their url extras, and leaving a type-three home for the area home
 * while the page stack keeps the right top page.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each module tile of the "ed" home opens the screen its code names; one that needs login asks for it first. */
@RunWith(RobolectricTestRunner.class)
public class HomepageActivityGridTest {
    @Rule
    public Backend backend = new Backend();

    /** Module code, the screen its tile opens, and for a module that needs login the screen opened after login. */
    private static final Object[][] MODULES = {
            {"ANDROIDXT001", YuyueNoticeActivity.class},
            {"ANDROIDXT002", IntelligenceTriageActivity.class},
            {"ANDROIDXT003", HospitalGuideActivity.class},
            {"ANDROIDXT004", HospitalInformationActivity.class},
            {"ANDROIDXT005", ExamSettlementListEdActivity.class, ExamSettlementListEdActivity.class},
            {"ANDROIDXT006", null},
            {"ANDROIDXT007", HospitalizationInfoActivity.class},
            {"ANDROIDXT008", HospitalSericeActivity.class},
            {"ANDROIDXT009", DoctorIntroduceActivity.class},
            {"ANDROIDXT010", ClinicReportActivity.class, ClinicReportActivity.class},
            {"ANDROIDXT011", GarageManagementActivity.class},
            {"ANDROIDXT012", MyCallNumberActivity.class, MyCallNumberActivity.class},
            {"ANDROIDXT013", MyRegisterSingleActivity.class, MyRegisterSingleActivity.class},
            {"ANDROIDXT014", AreamReportActivity.class, AreamReportActivity.class},
            {"ANDROIDXT015", VisitCenterActivity.class, VisitCenterActivity.class},
            {"ANDROIDXT017", JyzdHosWebActivity.class},
            {"ANDROIDXT018", JyzdHosWebActivity.class},
            {"ANDROIDXT021", DoctorDepartmentActivity.class},
            {"ANDROIDXT026", HospitalizationBillActivity.class, HospitalizationBillActivity.class},
            {"ANDROIDXT027", MedicinalRemindListActivity.class, MedicinalRemindListActivity.class},
            {"ANDROIDXT028", PhysicalExaminationNoticeActivity.class, PhysicalExaminationNoticeActivity.class},
            {"ANDROIDXT029", PhysicalOrderListActivity.class, PhysicalOrderListActivity.class},
            {"ANDROIDXT030", PhysicalExamReportListActivity.class, PhysicalExamReportListActivity.class},
            {"ANDROIDXT031", CommenActivity.class, null},
            {"ANDROIDXT032", MedicinalServiceActivity.class},
            {"ANDROIDXT033", FamilyDoctorActivity.class},
            {"ANDROIDXT036", MedicalCreditActivity.class, MedicalCreditActivity.class},
            {"ANDROIDXT042", CheckReserveActivity.class, CheckReserveActivity.class},
            {"ANDROIDXT043", BedReserveActivity.class, BedReserveActivity.class},
    };

    /** Modules MoreService has no branch for (its list opens nothing for them). */
    private static final List<String> NOT_IN_MORE_SERVICE = Arrays.asList("ANDROIDXT010", "ANDROIDXT011", "ANDROIDXT012",
            "ANDROIDXT013", "ANDROIDXT014", "ANDROIDXT042", "ANDROIDXT043");

    /**
     * The nine tile containers in the home's grid order; the ninth is relabelled 更多服务 when more
     * modules are served than fit.
     */
    private static final int[] TILES = {R.id.lay_1, R.id.lay_2, R.id.lay_3, R.id.lay_4, R.id.lay_5, R.id.lay_6, R.id.lay_7,
            R.id.lay_8, R.id.lay_9};

    private static HomepageActivityGrid openHome() {
        // A fresh home is built for each module set, since its tiles are read when it is set up
        // and settled.
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        return home;
    }

    @Test
    public void eachTileOpensTheScreenItsCodeNames() {
        Backend.authorize();
        List<Object[]> modules = Arrays.asList(MODULES);
        // The 29 modules give batches starting at 0, 9, 18 and 27. The last batch holds XT042 and
        // XT043 and is padded with seven copies of the first row, so every tile holds a module.
        for (int first = 0; first < modules.size(); first += TILES.length) { // nine modules at a time
            // Copied because a subList of Arrays.asList is fixed-size, so the padding adds below
            // would throw on it.
            List<Object[]> shown = new ArrayList<>(modules.subList(first, Math.min(first + TILES.length, modules.size())));
            while (shown.size() < TILES.length) {
                shown.add(MODULES[0]);
            }
            // Served before openHome, so the new home loads this batch.
            Modules.serve(backend, "1001", shown);
            HomepageActivityGrid home = openHome();
            for (int i = 0; i < TILES.length; i++) {
                View tile = home.findViewById(TILES[i]);
                Modules.check(home, tile::performClick, shown.get(i));
            }
        }
        assertEquals("未开通", ShadowToast.getTextOfLatestToast()); // XT006
    }

    @Test
    public void moreServicesListsTheModulesPastTheEighthAndOpensTheirScreens() {
        Backend.authorize();
        List<Object[]> modules = new ArrayList<>(Arrays.asList(MODULES)); // those MoreService has no branch for first
        // The sort key is false for modules in NOT_IN_MORE_SERVICE, and false sorts before true.
        // List.sort is stable, so those seven come first in table order, with XT001 eighth. All
        // eight stay on the home tiles, where MoreService never has to open them.
        modules.sort(Comparator.comparing(m -> !NOT_IN_MORE_SERVICE.contains(m[0])));
        Modules.serve(backend, "1001", modules);
        HomepageActivityGrid home = openHome();
        assertEquals("更多服务", ((TextView) home.findViewById(R.id.homepage_item_text9)).getText().toString());
        Screens.tap(home.findViewById(R.id.lay_9));
        Intent toMore = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreServiceActivity.class, Modules.classOf(toMore));

        MoreServiceActivity more = Robolectric.buildActivity(MoreServiceActivity.class, toMore).setup().get();
        GridView grid = more.findViewById(R.id.mordservicegrid);
        // Eight modules fill the first eight tiles and the list holds the rest: 29 − 8 = 21 items,
        // with item i matching modules.get(8 + i).
        assertEquals(modules.size() - 8, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a standalone item view, and performClick
            // reaches only that view's own click listener, not the grid's item-click listener.
            View item = grid.getAdapter().getView(i, null, grid);
            Modules.check(more, item::performClick, modules.get(8 + i));
        }
    }

    /** The shipped tiles of hospital 1001, logged in: each on the home, its bottom items and 更多服务 opens a screen. */
    @Test
    public void eachShippedTileOpensAScreen() {
        Backend.login();
        HomepageActivityGrid home = openHome();
        List<String> names = List.of("门诊报到", "检查预约", "床位预约", "停车场", "排队叫号", "我的挂号", "我的报告");
        assertTrue(Screens.texts(home).containsAll(names));
        for (String name : names) {
            // Taps each tile by its shipped label rather than by a served module code.
            com.drarodor.cloud2.Screens.tap(home, name);
            assertTrue(name, Modules.started(home) != null);
        }
        com.drarodor.cloud2.Screens.tap(home, "更多服务");
        MoreServiceActivity more = Robolectric.buildActivity(MoreServiceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = more.findViewById(R.id.mordservicegrid);
        assertEquals(12, grid.getAdapter().getCount()); // 医院资讯 … 医院服务
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            item.performClick();
            assertTrue(Screens.texts(item).toString(), Modules.started(more) != null);
        }
    }

    @Test
    public void webTilesOpenTheirPageAndThoseForUsersAskForLoginFirst() {
        Backend.authorize();
        String page = backend.server.wwwUrl() + "jsp/news.htm?a=1";
        List<JSONObject> tiles = new ArrayList<>();
        tiles.add(Modules.tile("1001", "ANDROIDXT019", "2", page, "1"));
        tiles.add(Modules.tile("1001", "ANDROIDXT040", "2", page, "0"));
        tiles.add(Modules.tile("1001", "ANDROIDXT002", "2", page + "&hosId=", "1"));
        // Padding tiles of the first module code fill the remaining six of the nine slots.
        while (tiles.size() < TILES.length) {
            tiles.add(Modules.tile("1001", MODULES[0][0], "1", "", "1"));
        }
        Modules.serveTiles(backend, "1001", tiles);
        HomepageActivityGrid home = openHome();

        Screens.tap(home.findViewById(R.id.lay_1));
        assertEquals(page, shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        Screens.tap(home.findViewById(R.id.lay_2));
        assertNull(Modules.loginFirst(home)); // back on the home
        // The second tap is the one expected to open CommenActivity, with &token= and a value
        // appended to the served url.
        Screens.tap(home.findViewById(R.id.lay_2));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(CommenActivity.class, Modules.classOf(web));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(page + "&token="));
        Screens.tap(home.findViewById(R.id.lay_3));
        Intent triage = shadowOf(home).getNextStartedActivity();
        assertEquals(IntelligenceTriageActivity.class, Modules.classOf(triage));
        // The served url ends in an empty hosId=, which the opened page receives filled with the
        // hospital id 1001 served above.
        assertEquals(page + "&hosId=1001", triage.getStringExtra("url"));
    }

    /** 首页 of a type-three home opens the area home and finishes; the area home, now on top, stays the current page on the page stack. */
    @Test
    public void backToTheAreaHomeLeavesTheAreaHomeOnTopOfThePageStack() {
        AppPrefs.putString("type", "3");
        ActivityController<HomepageActivityGrid> home = Robolectric.buildActivity(HomepageActivityGrid.class).setup();
        Backend.settle();
        Screens.tap(home.get().findViewById(R.id.iv_backtitle));
        Intent toArea = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AreaHomepageActivity.class, Modules.classOf(toArea));
        AreaHomepageActivity area = Robolectric.buildActivity(AreaHomepageActivity.class, toArea).setup().get();
        Backend.settle();
        assertTrue(home.get().isFinishing());
        // The area home is built before the home is destroyed, as on a device. Destroying the home
        // runs its onDestroy, after which the area home, added last, is expected at the top of the
        // stack.
        home.pause().stop().destroy();
        assertSame(area, AppManager.getInstance().currentActivity());
    }
}
