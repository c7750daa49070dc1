/*
 * Logs in, opens my service and follows its account-settings entry. The test checks the masked
 * phone and ID numbers shown there. It checks that the change-phone intent carries the person id
 * and the full ID number. Confirming logout must clear the stored login and open the login screen
 * with the ID number filled in.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 账号设置：显示遮掩的手机号与身份证号，换绑手机带上本人信息，退出登录清掉登录信息并回到登录页。 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheAccountAndLogsOut() {
        Backend.login();
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        Ui.tap(me, R.id.account_settings);
        AccountSettingsActivity settings = Ui.next(me, AccountSettingsActivity.class);
        // The phone keeps its first three and last four digits with five stars between; the
        // 18-digit ID keeps its first eight and last four, with six stars.
        assertEquals("139*****0001", Ui.text(settings, R.id.bundNUmber));
        assertEquals("42020219******1510", Ui.text(settings, R.id.account_username));

        Ui.tap(settings, R.id.BindPhonelayout);
        // The masked values are only for display; the intent must carry the full ID number.
        Intent bind = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("10001", bind.getStringExtra("psnId"));
        assertEquals("420202199003071510", bind.getStringExtra("idCard"));

        Ui.tap(settings, R.id.exit_but);
        // The question dialog only asks; preferences are cleared once 确定 is clicked.
        Ui.inDialog("你确定要退出当前账号吗？");
        Ui.inDialog("确定").performClick();
        assertEquals("", AppPrefs.getString("psnId", ""));
        assertEquals("", AppPrefs.getString("name", ""));
        LoginActivity login = Ui.next(settings, LoginActivity.class);
        // The login screen still gets the ID number although psnId and name were cleared above.
        assertEquals("420202199003071510", Ui.text(login, R.id.et_username));
    }
}
