/*
 * Registers a new user through the login page's register button and checks the server and the
 * saved login. fill types the whole form, requests an SMS code, reads that code back from the
 * server and ticks the agreement. It then submits and returns the page. One test checks the
 * created user row and the automatic login that follows. One checks that the agreement link opens
 * the notice screen on the server's agreement page. One checks that a five-character password is
 * refused and adds no row.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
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

/** 注册（登录页的「注册」）：短信验证码填对、同意协议后服务器建用户，随即用身份证号与密码自动登录。 */
@RunWith(RobolectricTestRunner.class)
public class UserRegistersActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Both password fields get the same value, so only its length decides the outcome. The captcha
     * is requested before it is typed because Ui.smsCode reads the code the server issued.
     */
    private UserRegistersActivity fill(String password) {
        Backend.authorize();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.tap(login.findViewById(R.id.regist_btn));
        UserRegistersActivity page = Ui.next(login, UserRegistersActivity.class);
        Ui.type(page, R.id.et_card, "420202199105052329");
        Ui.type(page, R.id.et_username, "王芳");
        Ui.type(page, R.id.et_password, password);
        Ui.type(page, R.id.et_confirmpassword, password);
        Ui.type(page, R.id.et_phonenumber, "13972000002");
        Ui.tap(page, R.id.get_captcha);
        Ui.type(page, R.id.et_captcha, Ui.smsCode(backend.server));
        Ui.tap(page, R.id.isAgree_btn);
        Ui.tap(page, R.id.btn_register);
        return page;
    }

    @Test
    public void registrationCreatesTheUserAndLogsIn() {
        UserRegistersActivity page = fill("abc123");
        // Index 1, because the table already holds one user at index 0; shortPasswordIsRefused
        // relies on that same starting count of 1.
        JSONObject user = backend.server.table("user").get(1);
        assertEquals("王芳", user.getString("name"));
        assertEquals("13972000002", user.getString("mobile"));

        Ui.next(page, LoginActivity.class); // 注册后用身份证号与密码自动登录
        // Matching the new row's psnId in AppPrefs shows that the saved login is the new user's
        // and not the seeded one's.
        assertEquals(user.getString("psnId"), AppPrefs.getString("psnId", ""));
        assertEquals("王芳", AppPrefs.getString("name", ""));
    }

    @Test
    public void agreementOpensFromTheLink() {
        Backend.authorize();
        UserRegistersActivity page = Robolectric.buildActivity(UserRegistersActivity.class).setup().get();
        // The title is read only after settle, so its text is expected once pending work has run,
        // not at setup.
        Backend.settle();
        assertEquals("我已阅读并同意《鄂东掌上医院用户服务协议》", Ui.text(page, R.id.reg_title));
        Ui.tap(page, R.id.reg_title);
        RegisterNoticeActivity notice = Ui.next(page, RegisterNoticeActivity.class);
        assertEquals("鄂东掌上医院用户服务协议", Ui.text(notice, R.id.tv_titlebar));
        WebView web = notice.findViewById(R.id.web_register_notice);
        // The WebView must load the agreement page relative to the server's wwwUrl.
        assertEquals(backend.server.wwwUrl() + "jsp/agreement.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shortPasswordIsRefused() {
        // abc12 has five characters, one below the 6 to 12 range, so the toast appears and the
        // table keeps its single seeded user.
        fill("abc12");
        assertEquals("请输入6-12位密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.server.table("user").size());
    }
}
