/*
 * Covers the visit-card screens reached from 我的: the card list, adding a card and applying for a
 * cloud card, all against the Backend server. Helpers open each screen from the intent the
 * previous one started and settle afterwards. The fields list, add and types carry that chain
 * between steps. returnResult hands a finished screen's result back by hand, because each activity
 * is built separately. cards renders the list as card numbers, with a trailing * on the default
 * card, and card looks a number up in the server's card table. The tests differ mainly in the
 * hospital params given to startLoggedIn, which switch device binding and the medicare SMS check
 * on.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Visit cards: the list opened from 我的 (身份卡), adding one (type, SMS device binding, medicare verification) and applying for a cloud card. */
@RunWith(RobolectricTestRunner.class)
public class VisitCardListActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The home as the splash opens it (hospital params, device id), logged in, with these params of hospital 1001 on the
     * server; the hospital asks for an identity card (HOS_MUST_CARD 3 可选), so 我的 shows 身份卡.
     */
    private void startLoggedIn(String... params) {
        // Drops any HOS_MUST_CARD row of hospital 1001 first, so the value 3 added below is the
        // only one of that code.
        backend.server.table("param").removeIf(p -> "1001".equals(p.getString("hosId")) && "HOS_MUST_CARD".equals(p.getString("paramCode")));
        // Params form one flat array of name/value pairs with HOS_MUST_CARD 3 first. For example,
        // passing IF_BIND_DEVICE 0 yields four strings.
        List<String> all = new ArrayList<>(List.of("HOS_MUST_CARD", "3"));
        all.addAll(List.of(params));
        Ui.startLoggedIn(backend.server, all.toArray(new String[0]));
    }

    /**
     * Builds and sets up the screen from the given intent, then settles, so callers look at it
     * only after pending work has run.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return activity;
    }

    /** 我的 → 身份卡 */
    private static VisitCardListActivity openCardList() {
        MyServiceActivity me = open(MyServiceActivity.class, new Intent().putExtra("whereFrom", "single"));
        Screens.tap(me.findViewById(R.id.rl_my_must_card));
        return open(VisitCardListActivity.class, shadowOf(me).getNextStartedActivity());
    }

    /**
     * openCardTypes assigns these, and tapType, returnResult calls and the assertions then use
     * them.
     */
    private VisitCardListActivity list;
    private AddAvisitingCardActivity add;
    private ChooseVisitCardTypeActivity types;

    /** 我的 → 身份卡 → 添加 → the card type row */
    private void openCardTypes() {
        list = openCardList();
        Screens.tap(list.findViewById(R.id.txt_submit));
        add = open(AddAvisitingCardActivity.class, shadowOf(list).getNextStartedActivity());
        Screens.tap(add.findViewById(R.id.rl_choose_card_type));
        types = open(ChooseVisitCardTypeActivity.class, shadowOf(add).getNextStartedActivity());
    }

    /** Taps the card type of the hospital in the type list (hospitals with their card types). */
    private void tapType(String hospital, String type) {
        // Walks every group but looks at children only in the group whose title equals the
        // hospital, because the inner loop's condition stops otherwise. The group is expanded
        // before the click so that the child has a place in the flat list whose position the click
        // uses.
        ExpandableListView list = types.findViewById(R.id.elv_card_type);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; hospital.equals(adapter.getGroup(group)) && child < adapter.getChildrenCount(group); child++) {
                if (type.equals(((VisitCardBean) adapter.getChild(group, child)).getCardTypeName())) {
                    list.expandGroup(group);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
                    return;
                }
            }
        }
        // Reached when no group has the hospital's title or none of its children has the type
        // name.
        throw new AssertionError(type + " of " + hospital + " not listed");
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Fails if the screen has not finished. Otherwise the starting intent, result code and
        // result data go back to the target, and then it settles.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Backend.settle();
    }

    private static List<String> cards(VisitCardListActivity list) {
        ListView view = list.findViewById(R.id.card_listview);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            VisitCardBean card = (VisitCardBean) view.getAdapter().getItem(i);
            // A default flag of 1 adds *, so [000123456*, HB4202000123] means the first card is
            // the default.
            cards.add(card.getCardNum() + ("1".equals(card.getDefaultFlag()) ? "*" : ""));
        }
        return cards;
    }

    /**
     * Returns null when no card row has the number, which the deletion and medicare tests assert.
     */
    private JSONObject card(String number) {
        for (JSONObject card : backend.server.table("card")) {
            if (number.equals(card.getString("cardNumber"))) {
                return card;
            }
        }
        return null;
    }

    /**
     * Clicks the view showing exactly this text in the latest dialog; if none exists, find's null
     * makes performClick throw.
     */
    private static void tap(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Backend.settle();
    }

    /**
     * Depth-first: the view itself is checked first, then its children in order, so the first
     * match in layout order is returned, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listDeletesOnLongPressAndPicksTheTappedCardAsDefault() {
        startLoggedIn();
        list = openCardList();
        // Two seeded cards, and the first one is the default.
        assertEquals("[000123456*, HB4202000123]", cards(list).toString());

        ListView view = list.findViewById(R.id.card_listview);
        // The long-click listener is called directly with a null view at position 0, the first
        // card; confirming with 确定 removes it from the server.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        tap("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(card("000123456"));
        assertEquals("[HB4202000123]", cards(list).toString());

        // Tapping the remaining card makes it the default on the server, returns it as the result
        // and finishes the list.
        view.performItemClick(null, 0, 0);
        Backend.settle();
        assertEquals("1", card("HB4202000123").getString("defaultFlag"));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("HB4202000123", shadowOf(list).getResultIntent().<VisitCardBean>getParcelableExtra("visitCardBean").getCardNum());
        assertTrue(list.isFinishing());
    }

    @Test
    public void addingACardBindsThisPhoneBySmsWhereTheHospitalAsks() {
        // With IF_BIND_DEVICE 0 the add screen demands an SMS code before it submits, as the later
        // toast shows.
        startLoggedIn("IF_BIND_DEVICE", "0");
        openCardTypes();
        // Submitting before a type is chosen must be refused first.
        Screens.tap(add.findViewById(R.id.txt_submit));
        assertEquals("请选择就诊卡类别！", ShadowToast.getTextOfLatestToast());

        tapType("鄂东医疗集团市中心医院", "就诊卡");
        returnResult(types, add);
        assertEquals("鄂东医疗集团市中心医院", ((TextView) add.findViewById(R.id.tv_card_hospital)).getText().toString());
        // The number is typed with spaces but looked up as 000987654, so the spaces are dropped
        // before it reaches the server.
        Screens.type(add.findViewById(R.id.card_num), "000 987 654");
        Screens.tap(add.findViewById(R.id.txt_submit));
        assertEquals("请添加短信验证码!", ShadowToast.getTextOfLatestToast());
        Screens.tap(add.findViewById(R.id.get_captcha));
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        // The code goes to the phone on file and is read from the first sms row, so no phone
        // number is typed.
        JSONObject sms = backend.server.table("sms").get(0);
        assertEquals("13972000001", sms.getString("phone"));
        Screens.type(add.findViewById(R.id.et_captcha), sms.getString("code"));
        Screens.tap(add.findViewById(R.id.txt_submit));

        assertEquals("新增就诊卡成功！", ShadowToast.getTextOfLatestToast());
        JSONObject card = card("000987654");
        assertEquals("1001", card.getString("hosId"));
        // The card row keeps this device's id from AppPrefs as appImei.
        assertEquals(AppPrefs.getString("deviceId", ""), card.getString("appImei"));
        returnResult(add, list);
        // The new card is appended as the default, so the earlier default loses its *.
        assertEquals("[000123456, HB4202000123, 000987654*]", cards(list).toString());
    }

    @Test
    public void aMedicareCardIsAddedOnceTheSmsCodeIsVerifiedWhereTheHospitalAsks() {
        // With MEDICARE_MODE 3, submit opens an SMS dialog instead of adding the card, so the card
        // stays absent until the code is confirmed.
        startLoggedIn("MEDICARE_MODE", "3");
        openCardTypes();
        tapType("鄂东医疗集团市中心医院", "医保卡");
        returnResult(types, add);
        Screens.type(add.findViewById(R.id.card_num), "HB4202000999");
        Screens.tap(add.findViewById(R.id.txt_submit));
        assertNull(card("HB4202000999"));

        // The code field is taken as the dialog's focused view, and the code comes from the first
        // sms row.
        EditText code = (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
        Screens.type(code, backend.server.table("sms").get(0).getString("code"));
        tap("确定");
        assertEquals("1001", card("HB4202000999").getString("hosId"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void applyingForACloudCardAddsItAsTheDefaultCard() {
        startLoggedIn();
        openCardTypes();
        // Choosing the cloud card type opens a confirmation dialog; answering 是 applies at once,
        // with no number typed.
        tapType("鄂东医疗集团市中心医院", "云卡");
        tap("是");
        assertEquals("云卡申请成功!", ShadowToast.getTextOfLatestToast());
        returnResult(types, add);
        returnResult(add, list);
        // The applied card is appended as the default, and both seeded cards lose their mark.
        assertEquals("[000123456, HB4202000123, 420202199003071510*]", cards(list).toString());
    }
}
