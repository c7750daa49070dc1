/*
 * Drives LeaveMessageActivity as the registration detail's message button opens it, with fixed
 * numId, hosPlatCode and orderState extras. The button text chooses between writing and viewing.
 * The test submits through the screen, inspects the backend's leaveMessage table, and then reopens
 * in view mode to read the stored messages back into the boxes.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 挂号留言：挂号详情的「我要留言」打开，留言存到服务端，「查看留言」时列回。 */
@RunWith(RobolectricTestRunner.class)
public class LeaveMessageActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** 同 RegistrationDetailActivity 的留言按钮 */
    private static LeaveMessageActivity open(String buttonText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveMessageActivity.class).putExtra("numId", "50002")
                .putExtra("hosPlatCode", "1001").putExtra("orderState", "70").putExtra("registrationMessageStr", buttonText);
        LeaveMessageActivity page = Robolectric.buildActivity(LeaveMessageActivity.class, intent).setup().get();
        // Lets pending backend requests finish, so a view-mode page has already filled its boxes
        // when it is returned.
        Backend.settle();
        return page;
    }

    private static EditText box(LeaveMessageActivity page, int id) {
        return page.findViewById(id);
    }

    @Test
    public void messagesAreStoredAndListedBack() {
        Backend.login();
        LeaveMessageActivity page = open("我要留言");
        Screens.tap(page.findViewById(R.id.txt_submit));
        assertEquals("提交时留言不能都为空", ShadowToast.getTextOfLatestToast());
        // An all-empty form is refused with a toast and nothing reaches the server's table.
        assertEquals(0, backend.server.table("leaveMessage").size());

        Screens.type(box(page, R.id.et_leave_message_1), "服药后头晕");
        Screens.type(box(page, R.id.et_leave_message_3), "需要复查吗");
        Screens.tap(page.findViewById(R.id.txt_submit));
        assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        // Five rows are expected although only two boxes were filled, which pins how many rows one
        // submission writes.
        assertEquals(5, backend.server.table("leaveMessage").size());

        LeaveMessageActivity shown = open("查看留言");
        assertEquals("服药后头晕", box(shown, R.id.et_leave_message_1).getText().toString());
        assertEquals("需要复查吗", box(shown, R.id.et_leave_message_3).getText().toString());
        // In view mode the submit button is gone, so shown messages cannot be sent again.
        assertEquals(View.GONE, shown.findViewById(R.id.txt_submit).getVisibility());

        // Dropping the rows at indices 3 and 4 leaves three, so view mode must cope with fewer
        // rows than were submitted.
        backend.server.table("leaveMessage").subList(3, 5).clear(); // 服务端只存着三条留言
        LeaveMessageActivity fewer = open("查看留言");
        assertEquals("需要复查吗", box(fewer, R.id.et_leave_message_3).getText().toString());
        // The page still fills the third box and does not leave its loading dialog open when fewer
        // rows come back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
