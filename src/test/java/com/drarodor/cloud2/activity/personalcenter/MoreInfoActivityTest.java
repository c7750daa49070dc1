/*
 * Opens the more screen from MyServiceActivity and checks three things it takes from the server:
 * the agreement title, the agreement link it starts and the about-us HTML.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 更多：隐私条款取自服务器的协议，关于我们打开服务器的说明文字。 */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheAgreementAndAboutUs() {
        Backend.authorize();
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        Ui.tap(me, R.id.img_more);
        MoreInfoActivity more = Ui.next(me, MoreInfoActivity.class);
        assertEquals("鄂东掌上医院用户服务协议", Ui.text(more, R.id.duty_text));

        Ui.tap(more, R.id.img_duty);
        Intent duty = shadowOf(more).getNextStartedActivity();
        // The link must be built on the stub server's web base URL.
        assertEquals(backend.server.wwwUrl() + "jsp/agreement.htm", duty.getStringExtra("link_url"));

        Ui.tap(more, R.id.img_about);
        DisclaimerActivity about = Ui.next(more, DisclaimerActivity.class);
        assertEquals("关于我们", Ui.text(about, R.id.hd_titlebar));
        WebView content = about.findViewById(R.id.health_content);
        // The about text arrives as HTML passed to loadDataWithBaseURL rather than as a URL, so
        // the shadow's last loaded data is what gets compared.
        assertEquals("<p>掌上医院为您提供预约挂号、报告查询、门诊缴费等便民服务。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
    }
}
