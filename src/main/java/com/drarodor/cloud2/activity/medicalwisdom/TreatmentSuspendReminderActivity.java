/*
 * Shows order records that match a list of push messages passed in through the launching Intent.
 * On creation it marks the current user's stored messages of type "6" as read, binds an adapter to
 * an empty list, and asks the server for the user's order records. The response callback keeps
 * only orders whose orderId matches a passed-in message, merges each message's info and time into
 * the record, sorts the list newest first, and refreshes the adapter. A shared loading dialog
 * stays up from the request until the response arrives or the user cancels.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.ContentValues;
import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.MedicalSuspendReminderAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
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

public class TreatmentSuspendReminderActivity extends BaseActivity {

    /**
     * Static, so every instance of this screen shares one dialog; the request code below is also
     * static and is the only code the callback acts on.
     */
    private static final LoadingDialog loadingDialog = new LoadingDialog();
    private MedicalSuspendReminderAdapter reminderAdapter;
    private MyListView reminderListView;
    private ArrayList<OrderRecordInfo> orderRecords;
    private List<GeiTuiMessage> suspendMessages;
    private static int queryRequestCode=1;
    private DatabaseHelper dataSyncHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSyncHelper = DatabaseHelper.getInstance(this);
        setContentView(R.layout.activity_medical_reminder);
        setTitle("停诊提醒");
        reminderListView = (MyListView) findViewById(R.id.lv_reminder_list);
        // Must hold the messages under the "suspend_list" key, because the response callback loops
        // over this list for every returned order.
        suspendMessages = (List<GeiTuiMessage>) this.getIntent().getSerializableExtra("suspend_list");
        // Builds one update: set "read" to "1" on rows whose "type" is "6" and whose "psnID"
        // equals the stored psnId, with an empty psnId when none is stored.
        Vector<ContentValues> key = new Vector<>();
        ContentValues cv = new ContentValues();
        cv.put("read", "1");
        key.add(cv);
        Vector<String[]> values = new Vector<>();
        values.add(new String[]{"6", AppPrefs.getString("psnId", "")});
        dataSyncHelper.update(DatabaseHelper.TABLE_NAME, key, new String[]{"type", "psnID"}, values);

        // The adapter keeps this same list object, so later clear and add calls followed by
        // notifyDataSetChanged are what refresh the view.
        orderRecords = ListUtils.newArrayList();
        reminderAdapter = new MedicalSuspendReminderAdapter(this, orderRecords);
        reminderListView.setAdapter(reminderAdapter);
        reminderAdapter.notifyDataSetChanged();
        queryOrderRecords();
    }
    /**
     * Runs when the request started by queryOrderRecords returns; the loading dialog is dismissed
     * only when the request code matches.
     */
    ResponseHandler.ResponseCallback queryCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject json = JsonUtils.parseJson(response);

            if(requestCode == queryRequestCode) {
                loadingDialog.dismiss();
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONArray jsonArray = JsonUtils.getJsonArray(JsonUtils.getJsonObject(json, "data"), "list");
                    // Cleared before refilling so that a second response replaces the rows instead
                    // of appending to them.
                    if (orderRecords != null && orderRecords.size() > 0) {
                        orderRecords.clear();
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        setViewVisiableBySynchronization(reminderListView);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                            String orderId = JsonUtils.getString(jsonObject, "orderId");
                            // An order that matches no message is skipped, and two messages with
                            // the same orderId give two rows for one order.
                            for (GeiTuiMessage msg : suspendMessages) {
                                if (msg.getOrderId().equals(orderId)) {
                                    OrderRecordInfo orderRecordInfo = new OrderRecordInfo();
                                    orderRecordInfo.setTs_info(msg.getInfo());
                                    orderRecordInfo.setTs_time(msg.getTsTime());
                                    String docName = JsonUtils.getString(jsonObject, "docName");
                                    String deptName = JsonUtils.getString(jsonObject, "deptName");
                                    String hospName = JsonUtils.getString(jsonObject, "hosName");
                                    String registerType = JsonUtils.getString(jsonObject, "registerType");
                                    String appointmentDate = JsonUtils.getString(jsonObject, "appointmentDate");
                                    String appointmentTime = JsonUtils.getString(jsonObject, "appointmentTime");
                                    String appointmentNumber = JsonUtils.getString(jsonObject, "appointmentNumber");
                                    String orderStauts = JsonUtils.getString(jsonObject, "orderStatus");
                                    String hospOrderId = JsonUtils.getString(jsonObject, "hosOrderId");
                                    String hosId = JsonUtils.getString(jsonObject, "hosId");
                                    String ifEvaluate = JsonUtils.getString(jsonObject, "ifEvaluate");
                                    String ifAlreadyEvaluate = JsonUtils.getString(jsonObject, "ifAlreadyEvaluate");
                                    // Expects at least eight characters and splits them as 4, 2
                                    // and 2, so "ABCDEFGH" becomes "ABCD/EF/GH"; the appointment
                                    // time and two spaces on each side are then added.
                                    String date1 = appointmentDate.subSequence(0, 4) + "/" + appointmentDate.substring(4, 6) + "/" + appointmentDate.subSequence(6, 8);
                                    String date = date1 + "  " + appointmentTime + "  ";
                                    orderRecordInfo.setOrderId(orderId);
                                    orderRecordInfo.setDepName(deptName);
                                    orderRecordInfo.setDoName(docName);
                                    orderRecordInfo.setHospName(hospName);
                                    orderRecordInfo.setRegisterType(registerType);
                                    orderRecordInfo.setOrderDate(date);
                                    orderRecordInfo.setOrderState(orderStauts);
                                    orderRecordInfo.setAppointmentNumber(appointmentNumber);
                                    // The order-generate field is filled with the appointment
                                    // time, the same value that is already part of the date
                                    // string.
                                    orderRecordInfo.setOrderGenerateTime(appointmentTime);
                                    orderRecordInfo.setHospId(hosId);
                                    orderRecordInfo.setIfEvaluate(ifEvaluate);
                                    orderRecordInfo.setIfAlreadyEvaluate(ifAlreadyEvaluate);
                                    orderRecordInfo.setHosOrderId(hospOrderId);
                                    orderRecords.add(orderRecordInfo);
                                }
                                if (orderRecords != null && orderRecords.size() > 0) {
                                    sortRecordsByTime(orderRecords);
                                }

                            }
                        }

                    } else {
                        // An empty or missing list hides the list view, but the adapter is still
                        // notified so the cleared rows disappear.
                        setViewGoneBySynchronization(reminderListView);
                    }
                    reminderAdapter.notifyDataSetChanged();
                } else if( "501".equals(JsonUtils.getString(json,"code"))){
                    getCaptcha();
                }
            }
        }
    };

    /**
     * Invoked when the user cancels the loading dialog; it stops the pending request so the
     * callback does not run for it later.
     */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Sends the stored sysCode, psnId and device id under service "100901" with the stored token.
     * The request is asynchronous: results arrive in queryCallback, and this method itself returns
     * null.
     */
    private JSONObject queryOrderRecords() {
        JSONObject json = new JSONObject();

        try {
            json.put("sysCode", AppPrefs.getString("sysCode", null));
            json.put("psnId", AppPrefs.getString("psnId", null));
            json.put("appImei", AppPrefs.getString("deviceId", null));

            loadingDialog.show(this, "正在查询中...",loadingCancelListener);

            httpRequester.request("100901",json.toString(), AppPrefs.getString("token", null), queryCallback, queryRequestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * 按日期排序
     */
    private void sortRecordsByTime(List<OrderRecordInfo> list){
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTime((OrderRecordInfo) lhs, (OrderRecordInfo)rhs);
            }

            // Returns 1 when lhs has the smaller ts_time, so lhs "100" against rhs "200" places
            // lhs after rhs and the latest times come first. Both values must parse as long, and
            // when rhs's time is blank the result is -1.
            public int compareByTime( OrderRecordInfo lhs,OrderRecordInfo  rhs ){
                if ( StringUtils2.isNotBlank(rhs.getTs_time()) && Long.parseLong(lhs.getTs_time()) < Long.parseLong(rhs.getTs_time())) {
                    return 1;
                }
                return -1;
            }

        });
    }
}
