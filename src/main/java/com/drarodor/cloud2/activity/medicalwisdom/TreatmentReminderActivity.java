/*
 * Lists appointment reminders that arrived as push messages, merged with the user's order details
 * from the server. onCreate marks the stored reminder messages as read, binds an empty record list
 * to the adapter and sends the reminder query. The response handler rebuilds that list from each
 * server order that matches a push message passed in the intent, sorts it by push time and
 * notifies the adapter. pushMessages, orderRecords and the adapter are shared between onCreate and
 * the callback.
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

//就诊提醒
public class TreatmentReminderActivity extends BaseActivity {
    private MyListView reminderList;
    private DatabaseHelper dbHelper;
    private ArrayList<OrderRecordInfo> orderRecords;
    private MedicalReminderAdapter reminderAdapter;
    private static final LoadingDialog loadingDialog = new LoadingDialog();
    private static int REQUEST_REMINDER = 1;
    private List<GeiTuiMessage> pushMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DatabaseHelper.getInstance(TreatmentReminderActivity.this);
        setContentView(R.layout.activity_medical_reminder);
        setTitle("就诊提醒");
        reminderList = (MyListView) findViewById(R.id.lv_reminder_list);
        // Push messages passed in by the caller under reminder_list; the response handler matches
        // them against server orders by orderId.
        pushMessages = (List<GeiTuiMessage>) getIntent().getSerializableExtra("reminder_list");
        //那些未读的推送消息置为已读
        Vector<ContentValues> update = new Vector<>();
        ContentValues read = new ContentValues();
        read.put("read", "1");
        update.add(read);
        Vector<String[]> idsDictionary = new Vector<>();
        idsDictionary.add(new String[]{"4", AppPrefs.getString("psnId", "")});
        dbHelper.update(DatabaseHelper.TABLE_NAME, update, new String[]{"type", "psnID"}, idsDictionary);
        //绑定数据源
        orderRecords = ListUtils.newOrderRecordList();
        reminderAdapter = new MedicalReminderAdapter(this, orderRecords);
        reminderList.setAdapter(reminderAdapter);
        reminderAdapter.notifyDataSetChanged();
        queryReminders();
    }

    /**
     * Sends the reminder query with sysCode, psnId and the stored deviceId, and responseCallback
     * receives the results under REQUEST_REMINDER. The method returns null on every path.
     */
    private JSONObject queryReminders() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("sysCode", AppPrefs.getString("sysCode", null));
            requestJson.put("psnId", AppPrefs.getString("psnId", null));
            requestJson.put("appImei", AppPrefs.getString("deviceId", null));

            loadingDialog.show(this, "正在查询中...", loadingCallback);
            httpRequester.send("100901", requestJson.toString(), AppPrefs.getString("token", null),
                    responseCallback, REQUEST_REMINDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String s, int requestCode) {
            JSONObject responseJson = JsonUtils.parseObject(s);
            if (requestCode == REQUEST_REMINDER) {
                loadingDialog.dismiss();
                String code = JsonUtils.getString(responseJson, "code");
                if ("0".equals(code)) {
                    // Cleared first, so a repeated response replaces the records instead of adding
                    // to them.
                    if (orderRecords != null && orderRecords.size() > 0) {
                        orderRecords.clear();
                    }
                    JSONObject jsonObject = JsonUtils.getJsonObject(responseJson, "data");
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list");
                    // A missing or empty list hides the list view, and the adapter is still
                    // notified with the cleared data.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        setViewVisiableBySynchronization(reminderList);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = null;
                            j = JsonUtils.getJsonObjectAt(jsonArray, i);
                            String orderID = JsonUtils.getString(j, "orderId");
                            // Only orders with a matching push message become rows, one row per
                            // matching message. Two pushes for the same orderId therefore give two
                            // rows, each with its own info and push time.
                            for (GeiTuiMessage pushMessage : pushMessages) {
                                //显示推送的消息
                                if (pushMessage.getOrderId().equals(orderID)) {
                                    OrderRecordInfo orderRecord = new OrderRecordInfo();
                                    //提醒说明内容回显
                                    orderRecord.setTs_info(pushMessage.getInfo());
                                    //添加消息推送时间
                                    orderRecord.setTs_time(pushMessage.getTsTime());
                                    String docName = JsonUtils.getString(j, "docName");
                                    String deptName = JsonUtils.getString(j, "deptName");
                                    String hosName = JsonUtils.getString(j, "hosName");
                                    String registerType = JsonUtils.getString(j, "registerType");
                                    String appointmentDate = JsonUtils.getString(j, "appointmentDate");
                                    String appointmentTime = JsonUtils.getString(j, "appointmentTime");
                                    String appointmentNumber = JsonUtils.getString(j, "appointmentNumber");
                                    String orderState = JsonUtils.getString(j, "orderStatus");
                                    String hosOrderID = JsonUtils.getString(j, "hosOrderId");
                                    String hosID = JsonUtils.getString(j, "hosId");
                                    String ifEvaluate = JsonUtils.getString(j, "ifEvaluate");
                                    String ifAlreadyEvaluate = JsonUtils.getString(j, "ifAlreadyEvaluate");
                                    // appointmentDate must hold at least eight characters in year,
                                    // month, day order; the first four, next two and next two are
                                    // joined with slashes. appointStr then adds two spaces, the
                                    // time and two trailing spaces.
                                    String appointDate = new StringBuilder().append(appointmentDate.subSequence(0, 4)).append("/").append(appointmentDate.substring(4, 6)).append("/").append(appointmentDate.subSequence(6, 8)).toString();
                                    String appointStr = new StringBuilder().append(appointDate).append("  ").append(appointmentTime).append("  ").toString();
                                    orderRecord.setOrderId(orderID);
                                    orderRecord.setDepName(deptName);
                                    orderRecord.setDoName(docName);
                                    orderRecord.setHospName(hosName);
                                    orderRecord.setRegisterType(registerType);
                                    orderRecord.setOrderDate(appointStr);
                                    orderRecord.setOrderState(orderState);
                                    orderRecord.setAppointmentNumber(appointmentNumber);
                                    orderRecord.setOrderGenerateTime(appointmentTime);
                                    orderRecord.setHospId(hosID);
                                    orderRecord.setIfEvaluate(ifEvaluate);
                                    orderRecord.setIfAlreadyEvaluate(ifAlreadyEvaluate);
                                    orderRecord.setHosOrderId(hosOrderID);
                                    orderRecords.add(orderRecord);
                                }
                                //按照时间的顺序排列消息
                                if (orderRecords != null && orderRecords.size() > 0) {
                                    sortByTime(orderRecords);
                                }
                            }
                        }
                    } else {
                        setViewGoneBySynchronization(reminderList);
                    }
                    reminderAdapter.notifyDataSetChanged();
                } else if ("501".equals(JsonUtils.getString(responseJson, "code"))) {
                    getCaptcha();
                }
            }
        }
    };

    /**
     * 将信息列表按时间由近及远排序
     */
    private void sortByTime(List<OrderRecordInfo> list) {
        // Orders the list by ts_time parsed as a long, latest first, so both times must be numeric
        // strings. Example: times 100 and 200 end up ordered 200 then 100.
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                OrderRecordInfo item1 = (OrderRecordInfo) o1;
                OrderRecordInfo item2 = (OrderRecordInfo) o2;
                return compareByTime(item1, item2);
            }

            // Returns 1, placing time1 after time2, only when time2 is not blank and time1's value
            // is smaller; every other case returns -1.
            public int compareByTime(OrderRecordInfo time1, OrderRecordInfo time2) {
                if (StringUtils2.isNotBlank(time2.getTs_time()) && Long.parseLong(time1.getTs_time()) < Long.parseLong(time2.getTs_time())) {
                    return 1;
                }
                return -1;
            }
        });
    }

    /**
     * Cancelling the dialog cancels the pending httpRequester call and then closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
