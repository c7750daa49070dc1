/*
 * Shows one row per message type, each the newest message of that type carrying that type's unread
 * count, and opens the type's reminder page when a row is tapped. onResume rebuilds the
 * typeMessages list in place through messagesOf. The adapter, created once in onCreate over that
 * same list object, redraws on notifyDataSetChanged. onMessageClick calls messagesOf again, so the
 * opened page gets the full current list of its type. Type "5" is built from medicinalRemindList
 * and every other type from list, and the bottom bar carries whereFrom on to the other tabs.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.medicalwisdom.BedreserveNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicPayRemindActivity;
import com.drarodor.cloud2.activity.medicalwisdom.FeedBackRemindActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.MedicinalRemindNotificationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.QueueRemindActivity;
import com.drarodor.cloud2.activity.medicalwisdom.RegisterRemindActivity;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.TreatmentReminderActivity;
import com.drarodor.cloud2.activity.medicalwisdom.TreatmentSuspendReminderActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.adapter.GeiTuiMessageAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.service.MedicinalRemindAlarmBroadcast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功能概要：消息中心，按类型列出推送消息，点击进入该类型的提醒页面
 */
public class MyMessageActivity extends BaseActivity implements GeiTuiMessageAdapter.OnMessageClickListener {
    // 消息类型及对应的页面、传递消息列表的参数名（用药提醒页面自行读取）
    private static final String[] MESSAGE_TYPES = {"1", "2", "3", "4", "5", "6", "11", "21"};
    /**
     * The three arrays are parallel: index i of MESSAGE_TYPES selects the page MESSAGE_PAGES[i]
     * and the extra name LIST_EXTRAS[i], so a new type must be added at the same index in all
     * three; each holds eight entries now. The order of MESSAGE_TYPES also fixes the row order
     * built in onResume.
     */
    private static final Class<?>[] MESSAGE_PAGES = {RegisterRemindActivity.class, FeedBackRemindActivity.class,
            QueueRemindActivity.class, TreatmentReminderActivity.class, MedicinalRemindNotificationActivity.class,
            TreatmentSuspendReminderActivity.class, ClinicPayRemindActivity.class, BedreserveNoticeActivity.class};
    /**
     * A null entry means no message list is put into the intent; here only type "5" has one.
     */
    private static final String[] LIST_EXTRAS = {"register_list", "feedback_list", "queue_list", "reminder_list",
            null, "suspend_list", "clinicMessageList", "bedMessageList"};

    /**
     * The adapter holds this exact list object, so it is cleared and refilled, never reassigned.
     */
    private final ArrayList<GeiTuiMessage> typeMessages = new ArrayList<GeiTuiMessage>();
    private GeiTuiMessageAdapter messageAdapter;
    /**
     * Entry-point marker read from the launching intent; the value "single" sends the home button
     * to a single-hospital home page in area versions.
     */
    private String whereFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        setTitle("消息");
        whereFrom = getIntent().getStringExtra("whereFrom");
        ListView messageList = (ListView) findViewById(R.id.lv_message);
        messageList.setEmptyView(findViewById(R.id.tv_no_message));
        // The activity serves as both the adapter's context and the row click listener.
        messageAdapter = new GeiTuiMessageAdapter(this, typeMessages, this);
        messageList.setAdapter(messageAdapter);
        initBottomBar();
        // 从用药提醒通知进入
        if (getIntent().getBooleanExtra(MedicinalRemindAlarmBroadcast.EXTRA_MEDICINAL_REMIND_NOTICE, false)) {
            // Opens the medication reminder page at once when launched from that notification.
            // This runs before onResume, and type "5" puts no list extra, so no message data is
            // needed yet.
            onMessageClick("5");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每种类型显示最新的一条及未读数
        typeMessages.clear();
        // Clearing first keeps a type from appearing twice after repeated resumes, and types with
        // no messages get no row. For example, if only types "2" and "11" have messages, two rows
        // appear with "2" first.
        for (String type : MESSAGE_TYPES) {
            ArrayList<GeiTuiMessage> messages = messagesOf(type);
            if (!messages.isEmpty()) {
                typeMessages.add(messages.get(0));
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 某类型的消息，新的在前（排队叫号页面显示第一条），第一条记下该类型的未读数
     */
    private ArrayList<GeiTuiMessage> messagesOf(String type) {
        ArrayList<GeiTuiMessage> messages = new ArrayList<GeiTuiMessage>();
        if ("5".equals(type)) {// 用药提醒来自用药通知（已是新的在前）
            for (NotificationDetailBean remind : medicinalRemindList) {
                GeiTuiMessage message = new GeiTuiMessage();
                message.setType(type);
                message.setInfo(remind.getContext());
                // The stored time string is parsed to epoch milliseconds and kept as a decimal
                // string in tsTime.
                message.setTsTime(String.valueOf(DateUtils.parseDateTimeMillis(remind.getTime())));
                // Any non-zero isRead counts as read; only 0 maps to the unread value "0".
                message.setRead(remind.getIsRead() == 0 ? "0" : "1");
                messages.add(message);
            }
        } else {
            for (GeiTuiMessage message : list) {
                if (type.equals(message.getType())) {
                    // Inserting at index 0 reverses the stored order, so for matching entries A,
                    // B, C in list the result is C, B, A. For type "5" the result instead keeps
                    // the order of medicinalRemindList.
                    messages.add(0, message);
                }
            }
        }
        // Only the read value "0" counts as unread. For example, reads "0", "1", "0" give "2",
        // stored on the first message, which is the one onResume shows. An empty result has no
        // message to carry a count.
        int unread = 0;
        for (GeiTuiMessage message : messages) {
            if ("0".equals(message.getRead())) {
                unread++;
            }
        }
        if (!messages.isEmpty()) {
            messages.get(0).setCount(String.valueOf(unread));
        }
        return messages;
    }

    @Override
    public void onMessageClick(String type) {
        // type must be one of MESSAGE_TYPES; an unknown type gives index -1, and the array lookup
        // below throws.
        int index = Arrays.asList(MESSAGE_TYPES).indexOf(type);
        Intent intent = new Intent(this, MESSAGE_PAGES[index]);
        if (LIST_EXTRAS[index] != null) {
            // The list is rebuilt at click time, so it reflects list as it is now rather than as
            // it was at the last onResume.
            intent.putExtra(LIST_EXTRAS[index], messagesOf(type));
        }
        startActivity(intent);
    }

    /**
     * 底部导航栏：首页、我的健康、我
     */
    private void initBottomBar() {
        findViewById(R.id.linear0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in an area version entered from a single-hospital page does this start a
                // new home page, auto-home or grid by config, and finish this one; otherwise
                // goBack handles the tap.
                if ("single".equals(whereFrom) && AppConfig.isAreaVersion()) {// 区域版本中从单医院首页进入
                    startActivity(new Intent(MyMessageActivity.this, AppConfig.isAutoHomeVersion()
                            ? SingleHosAutoHomeActivity.class : HomepageActivityGrid.class));
                    finish();
                } else {
                    goBack();
                }
            }
        });
        findViewById(R.id.linear2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTab(HealthManagerActivity.class);
            }
        });
        findViewById(R.id.linear3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTab(MyServiceActivity.class);
            }
        });
    }

    /**
     * Forwards whereFrom so the opened tab applies the same entry-point rule.
     */
    private void openTab(Class<?> page) {
        Intent intent = new Intent(this, page);
        intent.putExtra("whereFrom", whereFrom);
        startActivity(intent);
    }
}
