/*
 * Both tests enter through open: FindPasswordActivity with a username extra, then its help link.
 * With authorization only, help lists two questions, and the second opens its answer page.
 * Switching to the feedback tab then asks the user to log in. With a login, the feedback tab
 * rejects an empty submit, stores the typed content on the test server and shows the thanks
 * dialog.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 帮助与反馈（找回密码页的「点我查看」）：帮助列出常见问题并打开答案；反馈须登录，提交的内容存到服务器。 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedBackActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * open sets no authorization; each test does that first, and the test's choice decides whether
     * the feedback tab is usable.
     */
    private static HelpAndFeedBackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra("userName", "420202199003071510");
        // The username extra is the one FindPasswordActivity is started with from the ID entry
        // step.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        Ui.tap(find, R.id.help_look_text);
        return Ui.next(find, HelpAndFeedBackActivity.class);
    }

    @Test
    public void helpShowsTheAnswers() {
        Backend.authorize();
        HelpAndFeedBackActivity page = open();
        ListView questions = page.findViewById(R.id.elv_help);
        assertEquals(2, questions.getAdapter().getCount());
        // Position 1 is the second question, so the answer page must show that question's text.
        shadowOf(questions).performItemClick(1);
        HelpForQuestionActivity answer = Ui.next(page, HelpForQuestionActivity.class);
        assertEquals("忘记密码怎么办？", Ui.text(answer, R.id.tv_question));

        ((RadioButton) page.findViewById(R.id.rb_feedback)).setChecked(true);
        // Authorized without a login, switching to feedback only shows the login prompt.
        Ui.inDialog("请登录！");
    }

    @Test
    public void feedbackIsStored() {
        Backend.login();
        HelpAndFeedBackActivity page = open();
        ((RadioButton) page.findViewById(R.id.rb_feedback)).setChecked(true);
        // Settling after the tab switch lets whatever the feedback tab starts finish before the
        // submit taps.
        Backend.settle();
        Ui.tap(page, R.id.bt_feed_back);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        Ui.type(page, R.id.et_conent, "希望增加夜间门诊");
        Ui.tap(page, R.id.bt_feed_back);
        // The stored row is checked before the thanks dialog.
        assertEquals("希望增加夜间门诊", backend.server.table("feedback").get(0).getString("content"));
        Ui.inDialog("提交成功，感谢您的反馈");
    }
}
