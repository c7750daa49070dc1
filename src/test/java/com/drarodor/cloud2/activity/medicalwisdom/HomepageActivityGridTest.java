package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

    private static final int[] TILES = {R.id.lay_1, R.id.lay_2, R.id.lay_3, R.id.lay_4, R.id.lay_5, R.id.lay_6, R.id.lay_7,
            R.id.lay_8, R.id.lay_9};

    /** Puts these modules on the hospital's tiles (the server's tile table, in order) and opens the home afresh. */
    private HomepageActivityGrid openHomeWith(List<JSONObject> modules) {
        List<JSONObject> tiles = backend.server.table("tile");
        tiles.removeIf(t -> "1001".equals(t.getString("hosId")));
        tiles.addAll(modules);
        File[] cached = new File(AppDataStore.getTmpDir()).listFiles();
        for (File file : cached == null ? new File[0] : cached) {
            file.delete();
        }
        AppDataStore.clearCache();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        return home;
    }

    private static JSONObject tile(Object code, String type, String url, String noPasswordLogin) {
        JSONObject tile = new JSONObject();
        tile.put("sysCode", "1001007");
        tile.put("mode", "2");
        tile.put("hosId", "1001");
        tile.put("functionCode", code);
        tile.put("functionTitle", code);
        tile.put("functionType", type);
        tile.put("openFlag", "0");
        tile.put("url", url);
        tile.put("noPasswordLogin", noPasswordLogin);
        return tile;
    }

    private static List<JSONObject> tiles(List<Object[]> modules) {
        List<JSONObject> tiles = new ArrayList<>();
        for (Object[] module : modules) {
            tiles.add(tile(module[0], "1", "", "1"));
        }
        return tiles;
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    private static Class<?> started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View button(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Confirms "请登录！", logs in on the LoginActivity it opens and returns what is opened after login. */
    private static Class<?> loginFirst(Activity from) {
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent toLogin = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class, classOf(toLogin));
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) page.findViewById(R.id.et_username)).setText(Backend.USER);
        ((EditText) page.findViewById(R.id.et_password)).setText(Backend.PASSWORD);
        page.findViewById(R.id.login).performClick();
        Backend.settle();
        Class<?> next = started(page);
        if (next == null && shadowOf(page).getResultCode() == Activity.RESULT_OK) { // back to the caller, which opens it
            shadowOf(from).receiveResult(toLogin, Activity.RESULT_OK, null);
            Backend.settle();
            next = started(from);
        }
        return next;
    }

    /** Taps a module (logged out) and checks the screen it opens; for one that needs login, also after and once logged in. */
    private static void check(Activity from, Runnable tap, Object[] module) {
        String code = (String) module[0];
        tap.run();
        Backend.settle();
        if (module.length == 2) {
            assertEquals(code, module[1], started(from));
            return;
        }
        assertEquals(code, module[2], loginFirst(from));
        tap.run(); // logged in now: straight to the screen
        Backend.settle();
        assertEquals(code, module[1], started(from));
        AppPrefs.putString("psnId", null);
    }

    @Test
    public void eachTileOpensTheScreenItsCodeNames() {
        Backend.authorize();
        List<Object[]> modules = Arrays.asList(MODULES);
        for (int first = 0; first < modules.size(); first += TILES.length) { // nine modules at a time
            List<Object[]> shown = new ArrayList<>(modules.subList(first, Math.min(first + TILES.length, modules.size())));
            while (shown.size() < TILES.length) {
                shown.add(MODULES[0]);
            }
            HomepageActivityGrid home = openHomeWith(tiles(shown));
            for (int i = 0; i < TILES.length; i++) {
                View tile = home.findViewById(TILES[i]);
                check(home, tile::performClick, shown.get(i));
            }
        }
        assertEquals("未开通", ShadowToast.getTextOfLatestToast()); // XT006
    }

    @Test
    public void moreServicesListsTheModulesPastTheEighthAndOpensTheirScreens() {
        Backend.authorize();
        List<Object[]> modules = new ArrayList<>(Arrays.asList(MODULES)); // those MoreService has no branch for first
        modules.sort(Comparator.comparing(m -> !NOT_IN_MORE_SERVICE.contains(m[0])));
        HomepageActivityGrid home = openHomeWith(tiles(modules));
        assertEquals("更多服务", ((TextView) home.findViewById(R.id.homepage_item_text9)).getText().toString());
        home.findViewById(R.id.lay_9).performClick();
        Intent toMore = next(home);
        assertEquals(MoreServiceActivity.class, classOf(toMore));

        MoreServiceActivity more = Robolectric.buildActivity(MoreServiceActivity.class, toMore).setup().get();
        GridView grid = more.findViewById(R.id.mordservicegrid);
        assertEquals(modules.size() - 8, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            check(more, item::performClick, modules.get(8 + i));
        }
    }

    @Test
    public void webTilesOpenTheirPageAndThoseForUsersAskForLoginFirst() {
        Backend.authorize();
        String page = backend.server.wwwUrl() + "jsp/news.htm?a=1";
        List<JSONObject> tiles = tiles(Arrays.asList(MODULES).subList(0, TILES.length));
        tiles.set(0, tile("ANDROIDXT019", "2", page, "1"));
        tiles.set(1, tile("ANDROIDXT040", "2", page, "0"));
        tiles.set(2, tile("ANDROIDXT002", "2", page + "&hosId=", "1"));
        HomepageActivityGrid home = openHomeWith(tiles);

        home.findViewById(R.id.lay_1).performClick();
        assertEquals(page, next(home).getStringExtra("url"));
        home.findViewById(R.id.lay_2).performClick();
        assertNull(loginFirst(home)); // back on the home
        home.findViewById(R.id.lay_2).performClick();
        Intent web = next(home);
        assertEquals(CommenActivity.class, classOf(web));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(page + "&token="));
        home.findViewById(R.id.lay_3).performClick();
        Intent triage = next(home);
        assertEquals(IntelligenceTriageActivity.class, classOf(triage));
        assertEquals(page + "&hosId=1001", triage.getStringExtra("url"));
    }
}
