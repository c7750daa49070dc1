package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 实名认证：验证码发往建档预留手机，填对后服务器记为已认证；建档医疗机构列出本系统的医院。 */
@RunWith(RobolectricTestRunner.class)
public class UserVerifyActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void smsCodeVerifiesTheUser() {
        JSONObject user = backend.server.table("user").get(0);
        user.put("userAuthFlag", "1");
        Backend.login();
        UserVerifyActivity page = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
        assertEquals("李明", Ui.text(page, R.id.tv_name));
        assertEquals("420202********1510", Ui.text(page, R.id.tv_idCard));
        Ui.tap(page, R.id.btn_to_verify);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        Ui.tap(page, R.id.btn_verify_code);
        Dialog phone = ShadowDialog.getLatestDialog();
        Ui.inDialog("139*****0001");
        phone.findViewById(R.id.btn_send).performClick();
        Backend.settle();
        assertEquals("获取验证码成功，请注意查收短信", ShadowToast.getTextOfLatestToast());
        Ui.type(page, R.id.et_verify_code, Ui.smsCode(backend.server));
        Ui.tap(page, R.id.btn_to_verify);
        assertEquals("0", user.getString("userAuthFlag"));
        assertEquals("0", AppPrefs.getString("userAuthFlag", ""));
        Ui.inDialog("实名认证成功");

        Ui.tap(page, R.id.tv_organization);
        UserVerifyOrganizationActivity organizations = Ui.next(page, UserVerifyOrganizationActivity.class);
        assertEquals(2, ((ListView) organizations.findViewById(R.id.lv_verify_organization)).getAdapter().getCount());
    }
}
