/*
 * Changes the password from the account settings screen. A wrong current password is refused. The
 * right one brings a success dialog whose confirm ends the session and opens login, where the new
 * password then works.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 修改密码：原密码须与服务器存的一致；改后须重新登录，新密码生效。 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Both new-password fields get the same value, so the two never differ in these submits.
     */
    private static void submit(UpdatePasswordActivity page, String old, String password) {
        Ui.type(page, R.id.et_curpassword, old);
        Ui.type(page, R.id.et_newpassword, password);
        Ui.type(page, R.id.et_newpassword2, password);
        Ui.tap(page, R.id.txt_submit);
    }

    @Test
    public void changesThePassword() {
        Backend.login();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        Ui.tap(settings, R.id.updatPswlayout);
        UpdatePasswordActivity page = Ui.next(settings, UpdatePasswordActivity.class);
        submit(page, "111111", "abc123");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        submit(page, Backend.PASSWORD, "abc123");
        // inDialog fails the test unless the latest dialog shows this message.
        Ui.inDialog("修改密码成功，请重新登录！");
        Ui.inDialog("确定").performClick();
        // Confirming ends the session: psnId is emptied before the login screen is used.
        assertEquals("", AppPrefs.getString("psnId", ""));

        // The login screen is started from the password page, and the new password logs the user
        // back in.
        LoginActivity login = Ui.next(page, LoginActivity.class);
        Ui.type(login, R.id.et_username, Backend.USER);
        Ui.type(login, R.id.et_password, "abc123");
        Ui.tap(login, R.id.login);
        assertEquals("10001", AppPrefs.getString("psnId", ""));
    }
}
