/*
 * Lists registration reminders built from the push messages passed in the intent and from the
 * server's registration records. onCreate marks stored messages of type "1" for the current person
 * as read, sets up an empty list and adapter, and sends one query. When the reply arrives, the
 * list is cleared, and each push message with order id "M001" becomes a row built only from its
 * own fields. On a success reply, each server record whose orderId matches a push message becomes
 * a row combining server fields with that message's info and push time. Rows are sorted by push
 * time, newest first, and the adapter is notified.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.ContentValues;
import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
import com.drarodor.cloud2.adapter.MedicalReminderAdapter;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂号提醒
 * 
 */
public class RegisterRemindActivity extends BaseActivity {
    private MyListView listView;
    private ArrayList<OrderRecordInfo> orderList; // 挂号的list集合
    private MedicalReminderAdapter adapter;
    /**
     * Read from the "register_list" extra and iterated on every reply, so the caller must supply
     * it.
     */
    private List<GeiTuiMessage> messageList; // 挂号推送消息的集合
    private DatabaseHelper localDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localDbHelper = DatabaseHelper.getInstance(this);
        setContentView(R.layout.activity_register_remind);
        setTitle("预约挂号提醒");
        listView = (MyListView) findViewById(R.id.lv_register_list);

        // 获取挂号推送消息传递过来的信息
        messageList = (List<GeiTuiMessage>) getIntent().getSerializableExtra("register_list");

        // Sets read to "1" on stored rows whose type is "1" and whose psnID equals the stored
        // psnId; the values and arguments go in as single-element vectors matching the column
        // names type and psnID.
        ContentValues values = new ContentValues();
        values.put("read", "1");
        Vector<ContentValues> updateValues = new Vector<ContentValues>();
        updateValues.add(values);
        Vector<String[]> whereArgs = new Vector<String[]>();
        whereArgs.add(new String[] {"1", AppPrefs.getString("psnId", "")});
        localDbHelper.update(DatabaseHelper.TABLE_NAME, updateValues, new String[] {"type",
                "psnID"}, whereArgs);

        // Created once and filled in place by the response callback, because the adapter keeps
        // this reference.
        orderList = ListUtils.createList();
        adapter = new MedicalReminderAdapter(RegisterRemindActivity.this, orderList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 查询挂号信息
        queryRegistrations();
    }

    /**
     * Static, so one loading dialog and one request code are shared by every instance of this
     * screen.
     */
    private static final LoadingDialog loadingDialog = new LoadingDialog();
    private static int queryRequest = 1; // 挂号的查询请求

    /**
     * 查询挂号结果的接口
     */
    private JSONObject queryRegistrations() {
        // The request carries sysCode, psnId and the device id from preferences, with null when
        // unset; the loading dialog is shown before sending and its cancel callback stops the
        // request. The return value is always null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("sysCode", AppPrefs.getString("sysCode", null));
            jsonObj.put("psnId", AppPrefs.getString("psnId", null));
            jsonObj.put("appImei", AppPrefs.getString("deviceId", null));
            loadingDialog.show(RegisterRemindActivity.this, "正在查询中...",
                    dismissListener);
            // 参数： 接口代码 请求内容 token码 响应监听 请求码
            httpRequester.request("100901", jsonObj.toString(), AppPrefs
                    .getString("token", null),
                    responseListener,
                    queryRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String content, int requestCode) {
            JSONObject json = JsonUtils.parse(content);
            // 挂号的查询请求
            if (requestCode == queryRequest) {
                // Dismissing and clearing first keeps rows from an earlier reply from remaining.
                loadingDialog.dismiss();
                if (orderList != null && orderList.size() > 0) {
                    orderList.clear();
                }
                // 将渠道推送过来的信息添加到集合中
                for (GeiTuiMessage msg : messageList) {
                    if (StringUtils2.isNotBlank(msg.getOrderId())) {
                        // "M001" messages become rows built only from push data, so they are added
                        // even when the server reply is a failure.
                        if (msg.getOrderId().equals("M001")) {
                            OrderRecordInfo order = new OrderRecordInfo();// 创建一个挂号的进行信息的存储
                            // 把渠道消息里面添加到信息与进行显示
                            String doctor = msg.getDocName();// 医生
                            String dep = msg.getDeptName();// 科室
                            String hos = msg.getHosName();// 医院名称
                            String time = msg.getAppointmentDate();// 预约日期
                            String time2 = msg.getAppointmentTime();
                            String time3 = msg.getAmpm();
                            // The date needs at least eight characters, split 4/2/2 with slashes:
                            // "12345678" becomes "1234/56/78".
                            String dates = time.subSequence(0, 4) + "/"
                                    + time.substring(4, 6) + "/"
                                    + time.subSequence(6, 8);
                            // A specific time takes priority; otherwise the ampm code is turned
                            // into a period name; with neither, only the date remains. Each added
                            // part is padded with two spaces.
                            if (StringUtils2.isNotBlank(time2)) {
                                dates = dates + "  " + time2 + "  ";
                            } else if (StringUtils2.isNotBlank(time3)) {
                                dates = dates + "  " + StringHelper.periodName(time3) + "  ";
                            }
                            order.setDepName(dep);
                            order.setDoName(doctor);
                            order.setHospName(hos);
                            order.setOrderDate(dates);
                            // 获取到渠道消息的info数据
                            order.setTs_info(msg.getInfo());
                            order.setTs_time(msg.getTsTime());
                            orderList.add(order);
                        }
                    }
                }
                // Server records are read only on code "0"; "501" calls getCaptcha, and any other
                // code leaves just the push rows.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject jsonObj = JsonUtils.getObject(json, "data");
                    JSONArray array = JsonUtils.getArray(jsonObj, "list");
                    // An empty or absent server list hides listView, even when "M001" push rows
                    // were added above.
                    if (array != null && array.length() > 0) {
                        // 显示数据
                        setViewVisiableBySynchronization(listView);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = JsonUtils.getObject(array, i);
                            String orderId = JsonUtils.getString(object, "orderId");
                            // 获取到推送的数据按orderId进行对比
                            for (GeiTuiMessage msg : messageList) {
                                if (StringUtils2.isNotBlank(msg.getOrderId())) {
                                    if (msg.getOrderId().equals(orderId)) { // orderId相等才能添加进来
                                        OrderRecordInfo order = new OrderRecordInfo();// 创建一个挂号的进行信息的存储
                                        // 获取到渠道消息的info数据
                                        order.setTs_info(msg.getInfo());
                                        order.setTs_time(msg.getTsTime());
                                        String doctor = JsonUtils.getString(object, "docName");// 医生
                                        String dep = JsonUtils.getString(object, "deptName");// 科室
                                        String hos = JsonUtils.getString(object, "hosName");// 医院名称
                                        String type = JsonUtils.getString(object, "registerType");// 类型
                                        String time = JsonUtils.getString(object, "appointmentDate");// 预约日期
                                        String time2 = JsonUtils.getString(object, "appointmentTime");// 时刻
                                        String num = JsonUtils.getString(object, "appointmentNumber");// 号码
                                        String time3 = JsonUtils.getString(object, "ampm");
                                        String orderState = JsonUtils.getString(object, "orderStatus");// 预约状态
                                        String hosOrderId = JsonUtils.getString(object, "hosOrderId");// 挂号订单的id
                                        String hosId = JsonUtils.getString(object, "hosId"); // 医院id
                                        String ifEvaluate = JsonUtils
                                                .getString(object, "ifEvaluate");// 是否要进行评价
                                        String ifAlreadyEvaluate = JsonUtils.getString(object,
                                                "ifAlreadyEvaluate");// 是否以评价
                                        String dates = time.subSequence(0, 4) + "/"
                                                + time.substring(4, 6) + "/"
                                                + time.subSequence(6, 8);
                                        if (StringUtils2.isNotBlank(time2)) { // 有具体的时刻
                                            dates = dates + "  " + time2 + "  ";
                                        } else if (StringUtils2.isNotBlank(time3)) { // 上午 下午
                                                                                     // 晚上
                                            dates = dates + "  " + StringHelper.periodName(time3)
                                                    + "  ";
                                        }
                                        // Only server-matched rows get an order id, hospital id,
                                        // state and evaluation flags; "M001" rows carry none of
                                        // these.
                                        order.setOrderId(orderId);// 渠道消息的id
                                        order.setDepName(dep);
                                        order.setDoName(doctor);
                                        order.setHospName(hos);
                                        order.setRegisterType(type);
                                        order.setOrderDate(dates);
                                        order.setOrderState(orderState);
                                        order.setAppointmentNumber(num);// 号码
                                        order.setOrderGenerateTime(time2);// 时刻
                                        order.setHospId(hosId);
                                        order.setIfEvaluate(ifEvaluate); // 是否需要评价
                                        order.setIfAlreadyEvaluate(
                                                ifAlreadyEvaluate);// 是否已经评价了
                                        order.setHosOrderId(hosOrderId);// 挂号订单的id
                                        orderList.add(order);
                                    }
                                }
                                // The list is re-sorted after each message is checked; the final
                                // order is newest push time first.
                                if (orderList != null && orderList.size() > 0) {
                                    sortByTsTime(orderList);
                                }
                            }
                        }
                    } else {
                        // 隐藏listview
                        setViewGoneBySynchronization(listView);
                    }
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    BaseActivity.getCaptcha();
                }
                // The adapter is notified whatever the reply code, so push-only rows still appear
                // after a failure.
                adapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * Dismissing the loading dialog by the user cancels the pending request and closes the dialog.
     */
    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * 根据时间进行降序排列
     * 
     * @param orderList2
     */
    private void sortByTsTime(List<OrderRecordInfo> orderList2) {
        Collections.sort(orderList2, new Comparator() {
            @Override
            public int compare(Object order1, Object order2) {
                OrderRecordInfo first = (OrderRecordInfo) order1;
                OrderRecordInfo second = (OrderRecordInfo) order2;
                return compareByTsTime(first, second);
            }

            public int compareByTsTime(OrderRecordInfo first, OrderRecordInfo second) {
                // A blank push time maps to Long.MIN_VALUE, so such rows sort last. Larger times
                // come first: times 200 and 100 give -1, placing 200 ahead. A push time that is
                // not blank must parse as long.
                long firstTime = StringUtils2.isNotBlank(first.getTs_time())
                        ? Long.parseLong(first.getTs_time()) : Long.MIN_VALUE;
                long secondTime = StringUtils2.isNotBlank(second.getTs_time())
                        ? Long.parseLong(second.getTs_time()) : Long.MIN_VALUE;
                return firstTime < secondTime ? 1 : (firstTime == secondTime ? 0 : -1);

            }
        });

    }

}
