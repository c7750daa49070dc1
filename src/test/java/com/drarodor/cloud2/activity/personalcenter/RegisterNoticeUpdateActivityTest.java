/*
 * Checks the signing step a login goes through when the server's agreement version is newer. The
 * login helper submits the credentials and expects the notice screen showing the agreement page.
 * Refusing cancels and leaves no session; agreeing returns OK and adds a signature row on the
 * server.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 用户协议书有新版本时，登录后须签署：不同意则退出登录，同意则服务器记下签署。 */
@RunWith(RobolectricTestRunner.class)
public class RegisterNoticeUpdateActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Called twice on the same login page, so that page must still accept a second submit after a
     * refusal.
     */
    private RegisterNoticeUpdateActivity login(LoginActivity page) {
        Ui.type(page, R.id.et_username, Backend.USER);
        Ui.type(page, R.id.et_password, Backend.PASSWORD);
        Ui.tap(page, R.id.login);
        RegisterNoticeUpdateActivity notice = Ui.next(page, RegisterNoticeUpdateActivity.class);
        assertEquals("鄂东掌上医院用户服务协议", Ui.text(notice, R.id.tv_titlebar));
        WebView web = notice.findViewById(R.id.web_register_notice);
        assertEquals(backend.server.wwwUrl() + "jsp/agreement.htm", shadowOf(web).getLastLoadedUrl());
        return notice;
    }

    @Test
    public void newAgreementMustBeSigned() {
        // Version "3" is set in both tables, and the signature written on agreeing must carry it.
        backend.server.table("consent").get(0).put("consentVersion", "3"); // 新版协议书
        backend.server.table("agreement").get(0).put("consentVersion", "3");
        Backend.authorize();
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();

        RegisterNoticeUpdateActivity notice = login(page);
        Ui.tap(notice, R.id.btn_not_agree);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());
        // Refusing clears psnId, so the user is left logged out.
        assertEquals("", AppPrefs.getString("psnId", ""));

        notice = login(page);
        Ui.tap(notice, R.id.btn_agree);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        List<JSONObject> signs = backend.server.table("consentSign");
        // The newest consentSign row is the one this agreement added; it must hold the version and
        // the user's psnId.
        assertEquals("3", signs.get(signs.size() - 1).getString("consentVersion"));
        assertEquals("10001", signs.get(signs.size() - 1).getString("psnId"));
        assertTrue(notice.isFinishing());
    }
}
