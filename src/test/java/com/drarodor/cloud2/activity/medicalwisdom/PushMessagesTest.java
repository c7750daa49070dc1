/*
 * Feeds push pass-through messages into PhsIntentService and checks several results: the
 * notifications posted, the message centre's per-type rows and unread counts, and the screen each
 * row opens. When the app sits on its main screen without a login, the pushes instead start dialog
 * screens, and those are checked too. foreground fakes the running task before pushing, push
 * builds each JSON envelope by string splicing and hands it to a fresh service, and the centre's
 * rows are read by building views from its adapter.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.service.PhsIntentService;
import com.drarodor.cloud2.storage.MedicinalDbHelper;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Push messages handed to the Getui intent service: stored, notified, listed in 消息 by type, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    @Rule
    public Backend backend = new Backend();

    /** What the system reports as the app's running task (the push service and the alarm receiver ask for it). */
    static void foreground(Class<? extends Activity> top) {
        // The whole task list is replaced by a single task whose top activity is the given class.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A pass-through message as the Getui SDK hands it to the registered intent service. */
    private static void push(String type, long time, String data) {
        // A new service is created for each message, so no state in the service instance carries
        // between pushes.
        PhsIntentService service = Robolectric.buildService(PhsIntentService.class).create().get();
        // data is spliced in raw, so callers pass fields already quoted and comma-separated:
        // "\"message\":\"x\"" gives {"psnId":"10001","message":"x"}.
        String json = "{\"messageType\":\"" + type + "\",\"time\":\"" + time + "\",\"data\":{\"psnId\":\"10001\"," + data + "}}";
        service.onReceiveMessageData(service, new GTTransmitMessage(json.getBytes()));
    }

    private static Activity openRow(Activity centre, int position) {
        ListView list = centre.findViewById(R.id.lv_message);
        // The click goes to the row's message layout on a freshly built view; the screen the
        // centre started is then opened.
        list.getAdapter().getView(position, null, list).findViewById(R.id.message_layout).performClick();
        return Pages.next(centre);
    }

    private static List<String> rows(Activity centre, int id) {
        ListView list = centre.findViewById(R.id.lv_message);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            // A hidden text reads as "", so a row with no unread badge compares equal to the empty
            // string.
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return texts;
    }

    private static void assertShows(Activity page, Class<?> type, String... expected) {
        // The class is checked first, so a wrong screen fails on the type and not on missing
        // texts.
        assertEquals(type, page.getClass());
        assertTrue(Pages.texts(page).toString(), Pages.texts(page).containsAll(Arrays.asList(expected)));
    }

    @Test
    public void pushedMessagesAreListedByTypeAndOpenTheirScreens() {
        Activity home = Pages.home(backend);
        foreground(HomepageActivityGrid.class);
        long now = System.currentTimeMillis();
        push("1", now, "\"orderId\":\"50001\",\"hosId\":\"1001\",\"message\":\"您已成功预约挂号\",\"alert\":\"1\"");
        // operateTime is one day (86400000 ms) before now.
        push("2", now, "\"content\":\"谢谢您的反馈\",\"operateTime\":\"" + (now - 86400000L) + "\",\"userContent\":\"服务很好\"");
        // Two queue pushes a minute apart fall into one row, so that row's count is 2 and its
        // ticker reports the later number.
        push("3", now - 60000, "\"queuingBean\":{\"beforeNum\":\"5\"}");
        push("3", now, "\"queuingBean\":{\"beforeNum\":\"2\"}");
        push("4", now, "\"orderId\":\"50001\",\"message\":\"请于明日就诊\"");
        push("6", now, "\"orderId\":\"50001\",\"message\":\"王建国医生停诊\"");
        push("11", now, "\"orderId\":\"40001\",\"hosId\":\"1001\",\"message\":\"您有待缴费用\"");
        push("21", now, "\"hosId\":\"1001\",\"cardNumber\":\"000123456\",\"cardType\":\"1\",\"message\":\"床位已预约\"");
        // 用药提醒：一条已到时的用药通知（闹钟响过后留下）
        NotificationDetailBean due = new NotificationDetailBean();
        due.setTime(DateUtils.formatDateTime(now - 3600000L));
        due.setContext("该吃药了");
        // The medication reminder is written straight into the local database, so it gets a centre
        // row but posts no notification.
        MedicinalDbHelper.saveNotification(home, due, "10001");

        List<String> tickers = new ArrayList<>();
        for (Notification note : shadowOf(RCApplication.notificationManager).getAllNotifications()) {
            tickers.add(String.valueOf(note.tickerText));
            assertEquals(MyMessageActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Eight pushes give eight notifications; the seven tickers cover them because the queue
        // message appears twice.
        assertEquals(8, tickers.size());
        assertTrue(tickers.containsAll(Arrays.asList("您已成功预约挂号", "谢谢您的反馈", "您好，你前面的就诊人数还有2人，请安排时间至相应就诊区就诊！",
                "请于明日就诊", "王建国医生停诊", "您有待缴费用", "床位已预约")));

        Screens.tap(home.findViewById(R.id.linear1));
        // A second of main-looper time lets the home start the message centre.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity centre = Pages.next(home);
        assertEquals(Arrays.asList("预约挂号提醒", "意见反馈回复", "排队叫号提醒", "就诊提醒", "用药提醒", "停诊提醒", "门诊缴费提醒",
                "床位预约提醒"), rows(centre, R.id.message_type));
        // Only the queue row counts two, one for each of its messages.
        assertEquals(Arrays.asList("1", "1", "2", "1", "1", "1", "1", "1"), rows(centre, R.id.message_count));

        assertShows(openRow(centre, 0), RegisterRemindActivity.class, "您已成功预约挂号", "鄂东医疗集团市中心医院", "心血管内科", "王建国");
        Activity feedback = openRow(centre, 1);
        assertShows(feedback, FeedBackRemindActivity.class, "谢谢您的反馈");
        ListView replies = feedback.findViewById(R.id.lv_feedback_list);
        // The reply list is read through its laid-out first child here.
        replies.getChildAt(0).findViewById(R.id.feedback_detail).performClick();
        Activity reply = Pages.next(feedback);
        assertShows(reply, FeedBackRemindDetailActivity.class, "服务很好", "谢谢您的反馈");
        assertShows(openRow(centre, 2), QueueRemindActivity.class, "您好，你前面的就诊人数还有2人，请安排时间至相应就诊区就诊！");
        assertShows(openRow(centre, 3), TreatmentReminderActivity.class, "请于明日就诊", "心血管内科");
        Activity medicinal = openRow(centre, 4);
        assertShows(medicinal, MedicinalRemindNotificationActivity.class, "该吃药了");
        assertShows(openRow(centre, 5), TreatmentSuspendReminderActivity.class, "王建国医生停诊");
        assertShows(openRow(centre, 6), ClinicPayRemindActivity.class, "您有待缴费用");
        assertShows(openRow(centre, 7), BedreserveNoticeActivity.class, "床位已预约");

        // 看过的类型记为已读
        Activity again = Pages.open(new Intent(home, MyMessageActivity.class));
        // Reopening the centre shows no counts, since every type has been opened once.
        assertEquals(Arrays.asList("", "", "", "", "", "", "", ""), rows(again, R.id.message_count));
    }

    private static void click(View view, String text) {
        // Every TextView with that text is clicked, and the walk goes on through the whole tree
        // after a match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void messagesToALoggedOutUserAreShownInADialog() {
        Backend.authorize();
        // The main screen is set up and paused, then reported as the foreground task, before
        // anything is pushed.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        foreground(MainActivity.class);
        long now = System.currentTimeMillis();

        push("1", now, "\"orderId\":\"50001\",\"hosId\":\"1001\",\"message\":\"您已成功预约挂号\",\"alert\":\"0\"");
        // The push starts the dialog screen from the application context, so its intent is taken
        // from the application's shadow.
        Activity register = Pages.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RegisterMsgDialogActivity.class, register.getClass());
        assertTrue(Pages.dialog().containsAll(Arrays.asList("您已成功预约挂号", "关闭", "查看详情")));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看详情");
        Intent detail = shadowOf(register).getNextStartedActivity();
        assertEquals(RegistrationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail the dialog opens carries the pushed order's id.
        assertEquals("50001", detail.getStringExtra("orderId"));

        // A message of type 7 leads to the login dialog screen instead.
        push("7", now, "\"message\":\"您的账号已在其他设备登录\"");
        Activity login = Pages.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginMsgDialogActivity.class, login.getClass());
        assertTrue(Pages.dialog().containsAll(Arrays.asList("您的账号已在其他设备登录", "退出", "重新登录")));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
