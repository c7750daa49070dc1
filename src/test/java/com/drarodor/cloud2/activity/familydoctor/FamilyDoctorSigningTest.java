/*
 * Drives the family-doctor signing screens of the jkhtw build from its area home through a local
 * server. familyDoctorMain seeds a 签约家医 tile, logs in, opens the area home and clicks the tile.
 * next() then launches whatever activity was started last, so the test walks screen by screen.
 * family and member seed signed members into the server's famMember table, and stored reads them
 * back to check what the screens wrote. texts, find and tapInDialog walk view trees to read labels
 * and press buttons by their text.
 */
package com.drarodor.cloud2.activity.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ToPayWebActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 签约家医 (XT038) opens the native signing screens only in the jkhtw build (sysCode 1001024; the ed build opens a web page):
 * its area home's tile leads to FamDocMain; team, package and members are signed through the server (120310-120320),
 * and paying goes through the cashier, which pays nothing until the test's own markPaid.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorSigningTest {
    /**
     * ME is the seeded user's ID number; CHILD is the one ID the add-member test accepts, and
     * every seeded member points to ME as relationIdCard.
     */
    private static final String ME = "420202199003071510", CHILD = "420202201501011238";

    @Rule
    public Backend backend = new Backend();

    /** Logged in, on the jkhtw area home, the 签约家医 tile tapped. */
    private Activity familyDoctorMain() {
        // The tile is built as a server row and put at index 0 of the tile table before login, so
        // the home's tile request returns it.
        JSONObject tile = new JSONObject();
        tile.put("sysCode", "1001007");
        tile.put("mode", "2");
        tile.put("hosId", "");
        tile.put("functionCode", "ANDROIDXT038");
        tile.put("functionTitle", "签约家医");
        tile.put("functionType", "2");
        tile.put("openFlag", "0");
        tile.put("iconUrl", backend.server.wwwUrl() + "img/androidxt038.png");
        tile.put("url", "");
        backend.server.table("tile").add(0, tile);
        Backend.login();
        // The prefs are switched to the jkhtw build after login, since only that build opens the
        // native FamDocMain screen from this tile.
        AppPrefs.putString("sysCode", "1001024");
        AppPrefs.putString("authPsw", "your_auth_psw_jkhtw");
        AppPrefs.putString("type", "3");
        BaseActivity.getCaptcha();
        Backend.settle();
        Activity home = Robolectric.buildActivity(AreaHomepageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AreaHomepageActivity.class).putExtra("turnFrom", "main")).setup().get();
        Backend.settle();
        // With a null label, find returns the first GridView of the window in depth-first order.
        GridView grid = (GridView) find(home.getWindow().getDecorView(), GridView.class, null);
        // Each adapter row is inflated fresh and clicked if it shows 签约家医; more than one match
        // would start more than one screen, and next() reads only the latest.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).contains("签约家医")) {
                item.performClick();
            }
        }
        return next(FamDocMainActivity.class);
    }

    /** The family of the seeded user as the server keeps it after signing: himself (master) and, if given, his child. */
    private void family(String meStatus, String childStatus) {
        backend.server.table("famMember").add(member("501", ME, "李明", "1", meStatus));
        if (childStatus != null) {
            backend.server.table("famMember").add(member("502", CHILD, "李小明", "0", childStatus));
        }
    }

    /**
     * psnId, teamId "1" and comboId "12" are fixed, so every seeded member belongs to the same
     * team and package; master "1" marks the family head.
     */
    private static JSONObject member(String signId, String idCard, String name, String master, String status) {
        JSONObject m = new JSONObject();
        m.put("signId", signId);
        m.put("psnId", "10001");
        m.put("idCard", idCard);
        m.put("name", name);
        m.put("sex", "1");
        m.put("master", master);
        m.put("relationIdCard", ME);
        m.put("teamId", "1");
        m.put("comboId", "12");
        m.put("signStatus", status);
        return m;
    }

    /**
     * Returns the first row whose idCard matches, or null when the member has been removed, which
     * memberIsCancelledThenRemoved relies on.
     */
    private JSONObject stored(String idCard) {
        for (JSONObject m : backend.server.table("famMember")) {
            if (m.getString("idCard").equals(idCard)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void teamAndPackageMakeAnUnpaidContractTheMainScreenShows() {
        Activity main = familyDoctorMain();
        assertTrue(texts(main).contains("您暂未签约家庭医生"));
        Screens.tap(main.findViewById(R.id.goto_sign_button));
        Activity notice = next(FamDocNoticeActivity.class);
        WebView agreement = notice.findViewById(R.id.web_check_appointment_notice);
        // The agreement is read from the data last passed to loadDataWithBaseURL, not from a
        // loaded URL.
        assertTrue(shadowOf(agreement).getLastLoadDataWithBaseURL().data.contains("签约家庭医生团队后可享受健康管理服务"));
        Screens.tap(notice.findViewById(R.id.btn_agree));
        Activity select = next(SelectDocGroupActivity.class);
        assertTrue(texts(select).containsAll(List.of("黄石港区", "下陆区", "黄石港区家庭医生一队")));
        ListView groups = select.findViewById(R.id.group_list);
        // Row 0 of the group list is 黄石港区家庭医生一队, the team whose description is checked on the next
        // screen.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Activity info = next(GroupInfoActivity.class);
        assertTrue(texts(info).contains("由全科医生、护士、公卫医师组成，服务黄石港区居民。"));
        Screens.tap(info.findViewById(R.id.sign_instance_text));

        Activity confirm = next(FamDocConfirmActivity.class);
        ListView combos = confirm.findViewById(R.id.combo_list);
        combos.performItemClick(combos.getChildAt(2), 2, 0); // 慢病管理包, under the header
        Screens.tap(confirm.findViewById(R.id.pay_layout));
        // The first tap has no address, so a toast asks for one and nothing is signed.
        assertEquals("请输入您的家庭地址和联系电话", ShadowToast.getTextOfLatestToast());
        Screens.type(confirm.findViewById(R.id.address_edit), "黄石港区天津路1号");
        Screens.tap(confirm.findViewById(R.id.pay_layout));
        tapInDialog("确定");
        JSONObject sign = stored(ME);
        // The string joins comboId, teamId, signStatus and master: package 12, team 1, status "10"
        // and master "1" for a new unpaid contract.
        assertEquals("12 1 10 1", sign.getString("comboId") + " " + sign.getString("teamId") + " " + sign.getString("signStatus") + " " + sign.getString("master"));
        tapInDialog("去支付");
        // 去支付 starts the cashier; its orderId must be the contract's signId.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(sign.getString("signId"), pay.getStringExtra("orderId"));
        Activity cashier = Robolectric.buildActivity(ToPayWebActivity.class, pay).setup().get();
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leaves the cashier unpaid
        // The cashier's result code is delivered back to the confirm screen as the reply to the
        // pay intent, which starts the main screen shown next.
        shadowOf(confirm).receiveResult(pay, shadowOf(cashier).getResultCode(), null);

        Activity mainAgain = next(FamDocMainActivity.class);
        assertTrue(texts(mainAgain).toString(), texts(mainAgain).containsAll(List.of("黄石港区家庭医生一队", "慢病管理包", "￥120.0", "去支付", "待支付")));
        // Leaving the cashier does not pay, so the contract stays at "10".
        assertEquals("10", stored(ME).getString("signStatus"));
    }

    @Test
    public void paidFamilyAddsAMemberWhoPaysOnHisOwn() {
        // The master starts at "10", and markPaid is the only thing in this test that pays for his
        // row.
        family("10", null);
        backend.server.markPaid("famMember", "signId", "501");
        Activity main = familyDoctorMain();
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("已签约", "添加家庭成员")));
        Screens.tap(main.findViewById(R.id.add_member_text));
        Activity add = next(AddMemeberActivity.class);
        Screens.type(add.findViewById(R.id.name_edit), "李小明");
        // This number differs from CHILD only in its last character; it is rejected with a toast,
        // and the retry keeps the name and phone already typed.
        Screens.type(add.findViewById(R.id.idcard_edit), "420202201501011234");
        Screens.type(add.findViewById(R.id.contract_edit), "13972000002");
        Screens.tap(add.findViewById(R.id.add_text));
        assertEquals("您输入的不是有效的身份证号", ShadowToast.getTextOfLatestToast());

        Screens.type(add.findViewById(R.id.idcard_edit), CHILD);
        Screens.tap(add.findViewById(R.id.add_text));
        JSONObject child = stored(CHILD);
        // The added child is stored as a non-master ("0"), unpaid ("10"), with ME as the relation.
        assertEquals("0 10 " + ME, child.getString("master") + " " + child.getString("signStatus") + " " + child.getString("relationIdCard"));
        Activity info = next(MemberInfoActivity.class);
        // 2015-01-01 is the birth date written in CHILD's digits 20150101.
        assertTrue(texts(info).containsAll(List.of("李小明", "男", "2015-01-01", "待支付", "否", "￥120.0", "去支付")));
        Screens.tap(info.findViewById(R.id.pay_layout));
        assertEquals(child.getString("signId"), next(ToPayWebActivity.class).getIntent().getStringExtra("orderId"));
        // Opening the cashier pays nothing, so the child stays at "10".
        assertEquals("10", stored(CHILD).getString("signStatus"));

        // A fresh main screen, built without an intent, shows the paid master and the unpaid child
        // together.
        Activity mainAgain = Robolectric.buildActivity(FamDocMainActivity.class).setup().get();
        Backend.settle();
        assertTrue(texts(mainAgain).containsAll(List.of("已签约", "待支付")));
    }

    @Test
    public void memberIsCancelledThenRemoved() {
        // This seeds a master at status "0" and a child at "10".
        family("0", "10");
        Activity main = familyDoctorMain();
        ListView family = main.findViewById(R.id.family_list);
        family.performItemClick(family.getChildAt(2), 2, 0); // the child, under the header and the master
        Activity info = next(MemberInfoActivity.class);
        // The same submit button first cancels the contract (status "80"); after that it deletes
        // the member.
        Screens.tap(info.findViewById(R.id.txt_submit));
        tapInDialog("确定");
        assertEquals("80", stored(CHILD).getString("signStatus"));
        assertTrue(texts(info).containsAll(List.of("已解约", "重新签约", "删除")));
        Screens.tap(info.findViewById(R.id.txt_submit));
        tapInDialog("确定");
        assertEquals(null, stored(CHILD));
        // With the child deleted, the main screen offers to add a member again.
        assertTrue(texts(next(FamDocMainActivity.class)).contains("添加家庭成员"));
    }

    @Test
    public void teamsAreSearchedByName() {
        Activity main = familyDoctorMain();
        Screens.tap(main.findViewById(R.id.goto_sign_button));
        next(FamDocNoticeActivity.class).findViewById(R.id.btn_agree).performClick();
        next(SelectDocGroupActivity.class).findViewById(R.id.search_layout).performClick();
        Activity search = next(SearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        // No team matches "武汉", so the empty-list text shows; the query is changed in the same
        // input for the second search.
        Screens.type(input, "武汉");
        Backend.settle();
        assertTrue(texts(search).contains("暂无数据"));
        Screens.type(input, "下陆");
        Backend.settle();
        ListView list = search.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(texts(next(GroupInfoActivity.class)).contains("为下陆区居民提供慢病管理、健康咨询服务。"));
    }

    /** The activity started last, launched with its intent, its replies delivered. */
    private static <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call moves one screen
        // on; a wrong class fails before the build.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return page;
    }

    private static void tapInDialog(String label) {
        // The first TextView in the latest dialog whose text equals the label is clicked; Buttons
        // match too, since they extend TextView.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, label).performClick();
        Backend.settle();
    }

    private static View find(View view, Class<?> type, String label) {
        // When a label is given, type must be TextView or a subclass, because the match casts the
        // view to TextView. The search is depth-first and returns the first hit or null.
        if (type.isInstance(view) && (label == null || label.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(Activity page) {
        return texts(page.getWindow().getDecorView());
    }

    /**
     * This is the same walk as the visible-text collector in HomeScreensTest, but it returns a new
     * list for each subtree.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
