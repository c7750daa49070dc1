/*
 * Changes the bound phone without the old one and then logs in with the new phone.
 * Backend.authorize is used instead of login, and FindPasswordActivity is built directly with the
 * username extra. On the identity check, a wrong phone shows a mismatch dialog and keeps the
 * screen; only the registered phone moves on. The SMS code is read from the test server after it
 * is requested. The next step must already have written the new mobile number to the server's user
 * table, before any password is set.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 原号码已不再使用：核验姓名、身份证号与原手机号 → 新手机收验证码换绑 → 设置新密码，之后凭新手机号与新密码登录。 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void checkedIdentityBindsTheNewPhone() {
        Backend.authorize();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra("userName", "420202199003071510");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        Ui.tap(find, R.id.change_phone_text);

        CheckUserInfoActivity check = Ui.next(find, CheckUserInfoActivity.class);
        // The username field is filled from the userName extra passed on from the find-password
        // screen.
        assertEquals("420202199003071510", Ui.text(check, R.id.user_name_edit));
        Ui.type(check, R.id.name_edit, "李明");
        Ui.type(check, R.id.phone_edit, "13972000009");
        Ui.tap(check, R.id.confirm_btn);
        // Only the phone is retyped after the mismatch; name and ID stay from the first try on the
        // same screen.
        Ui.inDialog("您输入的信息与注册信息不一致");
        Ui.type(check, R.id.phone_edit, "13972000001");
        Ui.tap(check, R.id.confirm_btn);

        ChangePhoneActivity change = Ui.next(check, ChangePhoneActivity.class);
        Ui.type(change, R.id.phone_edit, "13972000003");
        Ui.tap(change, R.id.get_phone_code);
        // The code is read from the test server after get_phone_code was tapped, so the order of
        // these two steps matters.
        Ui.type(change, R.id.et_verification_code, Ui.smsCode(backend.server));
        Ui.tap(change, R.id.next_step_button);
        // The server row changes at this step, before the new password is set.
        assertEquals("13972000003", backend.server.table("user").get(0).getString("mobile"));

        SettingPswByUserInfoActivity setting = Ui.next(change, SettingPswByUserInfoActivity.class);
        Ui.type(setting, R.id.et_password, "abc123");
        Ui.type(setting, R.id.et_password_sure, "abc123");
        Ui.tap(setting, R.id.btn_sub_psw);
        // Confirming the success dialog is what starts the login screen read below.
        Ui.inDialog("确定").performClick();

        LoginActivity login = Ui.next(setting, LoginActivity.class);
        Ui.type(login, R.id.et_username, "13972000003");
        Ui.type(login, R.id.et_password, "abc123");
        Ui.tap(login, R.id.login);
        // The same psnId as the original account shows the new phone and password reach that
        // account, and the new phone is stored as its number.
        assertEquals("10001", AppPrefs.getString("psnId", ""));
        assertEquals("13972000003", AppPrefs.getString("phoneNumber", ""));
    }
}
