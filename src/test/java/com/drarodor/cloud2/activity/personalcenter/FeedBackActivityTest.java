/*
 * Submits feedback as a logged-in user opening it from my service. An empty submit only shows a
 * toast. Typing updates the remaining-length tip, and a second submit stores one row on the test
 * server with the content, person id and phone. The success dialog follows and the text field is
 * emptied.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈：提交的内容连同本人与手机号存到服务器。 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void submitsTheFeedback() {
        Backend.login();
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        Ui.tap(me, R.id.feedback_list);
        FeedBackActivity page = Ui.next(me, FeedBackActivity.class);
        // With nothing typed, the submit shows a toast and stores nothing.
        Ui.tap(page, R.id.bt_feed_back);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        Ui.type(page, R.id.et_conent, "挂号页面希望显示医生照片");
        // The 12-character text leaves 188, which fits a 200-character limit.
        assertEquals("还可以输入188个字", Ui.text(page, R.id.tv_feed_back_tip));
        Ui.tap(page, R.id.bt_feed_back);

        // Server rows come back as fastjson objects; the first feedback row must hold the content
        // together with the logged-in person's id and phone.
        JSONObject stored = backend.server.table("feedback").get(0);
        assertEquals("挂号页面希望显示医生照片", stored.getString("content"));
        assertEquals("10001", stored.getString("psnId"));
        assertEquals("13972000001", stored.getString("phone"));
        Ui.inDialog("意见反馈提交成功");
        // The field is emptied after a successful submit.
        assertTrue(Ui.text(page, R.id.et_conent).isEmpty());
    }
}
