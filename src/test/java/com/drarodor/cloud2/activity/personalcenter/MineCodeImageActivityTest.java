/*
 * Opens two code screens the way a user reaches them and checks each drawn image by decoding it
 * back with ImageCodes. The me helper logs in, writes the build's sysCode and authPsw prefs, runs
 * getCaptcha and the home screen, then taps the tab to reach MyServiceActivity. next follows each
 * started screen and settles the backend. Native graphics mode gives the bitmaps real pixels,
 * which the decoding needs.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.ImageCodes;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Codes drawn for the user: my QR code (我的 → 我的二维码, Ty build) and a visit card's code (我的 → 身份卡 → the card's code). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineCodeImageActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Idles the main looper for one second of fake time so that a start posted with a delay has
     * run. It then asserts the started screen is the expected class and builds it from that same
     * intent, so its extras carry over. If nothing was started, getNextStartedActivity returns
     * null and the test fails here.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return page;
    }

    /** 我的, from the tab bar of the home of the build with that system code and password, logged in. */
    private static MyServiceActivity me(String sysCode, String authPsw) {
        Backend.login();
        // The build is chosen only through these two prefs, which are written before getCaptcha
        // and the home screen run.
        AppPrefs.putString("sysCode", sysCode);
        AppPrefs.putString("authPsw", authPsw);
        BaseActivity.getCaptcha();
        Backend.settle();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.linear3));
        return next(home, MyServiceActivity.class);
    }

    @Test
    public void myQrCodeHoldsTheHealthCardCode() throws Exception {
        MyServiceActivity me = me("1001008", "your_auth_psw_ty"); // the item shows in the Ty build only
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_my_qrcode).getVisibility());
        Screens.tap(me.findViewById(R.id.rl_my_qrcode));
        MineCodeImageActivity mine = next(me, MineCodeImageActivity.class);
        String code = mine.getIntent().getStringExtra("qrValue"); // 100236's idCardEncode for the user's ID card
        // The value starts with "EHC", and the tip below it names it as the electronic health
        // card.
        assertEquals("EHC", code.substring(0, 3));
        assertEquals("电子健康卡", ((TextView) mine.findViewById(R.id.tv_qrCode_tip)).getText().toString());
        // The image must decode to exactly the value passed in the intent.
        assertEquals(code, ImageCodes.read(mine.findViewById(R.id.iv_qrCode)));

        Screens.tap(mine.findViewById(R.id.iv_qrCode));
        // Tapping the small code opens the full-size display, which must draw the same value.
        assertEquals(code, ImageCodes.read(next(mine, MineCodeImageDisplayActivity.class).findViewById(R.id.iv_qrCode)));
    }

    @Test
    public void visitCardCodeHoldsTheCardNumber() throws Exception {
        for (String[] param : new String[][] {{"HOS_MUST_CARD", "3"}, {"HOS_CARD_BARCODE_TYPE", "1"}}) { // 身份卡 optional; card QR
            // The hospital 1001 rows for this code are removed first, so the param table ends up
            // holding exactly one row for it. That row's sysCode matches the "1001007" build used
            // below.
            backend.server.table("param").removeIf(p -> p.getString("hosId").equals("1001") && p.getString("paramCode").equals(param[0]));
            backend.server.table("param").add(JSONObject.parseObject("{\"sysCode\": \"1001007\", \"hosId\": \"1001\"}")
                    .fluentPut("paramCode", param[0]).fluentPut("paramValue", param[1]));
        }
        MyServiceActivity me = me("1001007", "your_auth_psw_ed");
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_my_must_card).getVisibility());
        Screens.tap(me.findViewById(R.id.rl_my_must_card));
        VisitCardListActivity cards = next(me, VisitCardListActivity.class);
        ListView list = cards.findViewById(R.id.card_listview);
        // populateItems lays out the adapter's rows as children of the list; without it
        // getChildAt(0) would return null.
        shadowOf(list).populateItems();
        String number = ((TextView) list.getChildAt(0).findViewById(R.id.tv_card_num)).getText().toString();
        // The first card's button opens its display screen, and the decoded image must equal that
        // row's card number.
        list.getChildAt(0).findViewById(R.id.btn_show_qrcode).performClick();
        assertEquals(number, ImageCodes.read(next(cards, VisitCardCodeImageDisplayActivity.class).findViewById(R.id.iv_qrCode)));
    }
}
