/*
 * Walks real-name verification from the personal-info screen for a user the server marks as
 * unverified. The test sets the seeded user's userAuthFlag to 1 before login and opens the home
 * once so its hospital params load. It then goes from 我的 to personal info to verification. There
 * it checks the masked identity, that verifying without a code is refused, and that the SMS code
 * sent via the phone dialog verifies the user on the server and in AppPrefs. It then checks that
 * the info screen shows the new state once the result is handed back, and that the organization
 * list has two rows.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 实名认证（个人信息里未认证时）：验证码发往建档预留手机，填对后服务器记为已认证，个人信息随之显示；建档医疗机构列出本系统的医院。 */
@RunWith(RobolectricTestRunner.class)
public class UserVerifyActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void smsCodeVerifiesTheUser() {
        // The test keeps the same JSONObject as the server's row, so the later assertion on it
        // reads the change the server makes.
        JSONObject user = backend.server.table("user").get(0);
        // With flag 1 the info screen shows 未认证; verification must turn it into 0.
        user.put("userAuthFlag", "1");
        Backend.login();
        Robolectric.buildActivity(HomepageActivityGrid.class).setup(); // 本院参数：IF_OPEN_HEALTH 开
        Backend.settle();
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        Ui.tap(me, R.id.img_go_userinfo);
        UserInfoActivity info = Ui.next(me, UserInfoActivity.class);
        assertEquals("未认证", Ui.text(info, R.id.tv_id_verification));
        Ui.tap(info, R.id.rl_id_verification);
        Intent verify = shadowOf(info).getNextStartedActivity();
        UserVerifyActivity page = Robolectric.buildActivity(UserVerifyActivity.class, verify).setup().get();
        assertEquals("李明", Ui.text(page, R.id.tv_name));
        // This page masks the ID as six digits, eight stars and four digits, unlike the info
        // screen, which shows eight digits before its stars.
        assertEquals("420202********1510", Ui.text(page, R.id.tv_idCard));
        Ui.tap(page, R.id.btn_to_verify);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        Ui.tap(page, R.id.btn_verify_code);
        Dialog phone = ShadowDialog.getLatestDialog();
        // The dialog shows only the masked phone on file; the send button below asks the server
        // for the code.
        Ui.inDialog("139*****0001");
        Screens.tap(phone.findViewById(R.id.btn_send));
        assertEquals("获取验证码成功，请注意查收短信", ShadowToast.getTextOfLatestToast());
        Ui.type(page, R.id.et_verify_code, Ui.smsCode(backend.server));
        Ui.tap(page, R.id.btn_to_verify);
        assertEquals("0", user.getString("userAuthFlag"));
        assertEquals("0", AppPrefs.getString("userAuthFlag", ""));
        Ui.inDialog("实名认证成功");
        // The data intent is null, so the info screen must refresh from the OK code alone.
        shadowOf(info).receiveResult(verify, Activity.RESULT_OK, null);
        Backend.settle();
        assertEquals("已认证", Ui.text(info, R.id.tv_id_verification));

        // The verification page is still used after the result; its organization list must hold
        // two rows.
        Ui.tap(page, R.id.tv_organization);
        UserVerifyOrganizationActivity organizations = Ui.next(page, UserVerifyOrganizationActivity.class);
        assertEquals(2, ((ListView) organizations.findViewById(R.id.lv_verify_organization)).getAdapter().getCount());
    }
}
