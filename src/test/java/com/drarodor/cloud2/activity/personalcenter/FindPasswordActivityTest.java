/*
 * Resets a forgotten password from the login screen. Backend.authorize is used without login.
 * Forget-password opens UserRegisterActivity as the ID entry: a 14-digit number is rejected and
 * the 18-digit one accepted. FindPasswordActivity shows the masked reserved phone once a code is
 * requested; a wrong code gives an error dialog and the server's code moves on. SettingPswActivity
 * is titled 重置密码 and rejects mismatched entries. A matching pair leads, through the success
 * dialog, to login, where the new password must give the account's psnId.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 忘记密码：输入用户名（身份证号）→ 账户预留手机收验证码 → 设置新密码，之后凭新密码登录。 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void smsCodeResetsThePassword() {
        Backend.authorize();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.tap(login.findViewById(R.id.tv_forget_password));
        UserRegisterActivity user = Ui.next(login, UserRegisterActivity.class);
        // Fourteen digits, short of an 18-digit ID number, so the register button only shows the
        // toast.
        Ui.type(user, R.id.et_idcard, "42020219900307");
        Ui.tap(user, R.id.btn_register);
        assertEquals("您输入的不是有效的身份证号", ShadowToast.getTextOfLatestToast());
        Ui.type(user, R.id.et_idcard, "420202199003071510");
        Ui.tap(user, R.id.btn_register);

        FindPasswordActivity find = Ui.next(user, FindPasswordActivity.class);
        Ui.tap(find, R.id.get_phone_code);
        // The masked number appears once the code is requested, keeping three leading and four
        // trailing digits.
        assertEquals("139*****0001", Ui.text(find, R.id.phone_num_text));
        // A seven-digit value that is not the issued code, to reach the error dialog.
        Ui.type(find, R.id.et_verification_code, "1234567");
        Ui.tap(find, R.id.finish_button);
        Ui.inDialog("验证码错误，请重新输入");
        // Read after get_phone_code, so the server has already issued it.
        Ui.type(find, R.id.et_verification_code, Ui.smsCode(backend.server));
        Ui.tap(find, R.id.finish_button);

        SettingPswActivity setting = Ui.next(find, SettingPswActivity.class);
        assertEquals("重置密码", Ui.text(setting, R.id.tv_titlebar));
        Ui.type(setting, R.id.et_password, "654321");
        // The two entries differ only in the last digit.
        Ui.type(setting, R.id.et_password_sure, "654320");
        Ui.tap(setting, R.id.btn_sub_psw);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        Ui.type(setting, R.id.et_password_sure, "654321");
        Ui.tap(setting, R.id.btn_sub_psw);
        Ui.inDialog("找回密码成功，请重新登录!");
        Ui.inDialog("确定").performClick();

        LoginActivity again = Ui.next(setting, LoginActivity.class);
        Ui.type(again, R.id.et_username, "420202199003071510");
        Ui.type(again, R.id.et_password, "654321");
        Ui.tap(again, R.id.login);
        // Logging in with the ID number and new password reaching psnId 10001 shows the reset took
        // effect on the server.
        assertEquals("10001", AppPrefs.getString("psnId", ""));
    }
}
