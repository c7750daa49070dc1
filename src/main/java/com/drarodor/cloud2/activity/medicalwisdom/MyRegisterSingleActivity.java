/*
 * Shows the signed-in person's registration records in a list and fetches them from the server
 * again whenever the screen resumes, after a retry, or when an evaluation screen returns result
 * code 201. queryRegisterList builds the request from stored preferences and shows a cancellable
 * loading dialog. responseCallback turns each returned item into an OrderRecordInfo, refills
 * orderRecords in place and notifies the adapter, switching between the list and the empty-state
 * text. The adapter calls back into onSatisfactionClick, which opens one of two evaluation
 * screens, and their result can drive the next refresh. The NavigationListener registered in
 * onCreate is unregistered in onDestroy.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.RegistrationAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppCommon;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NavigationListener;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的我的挂号
 */
public class MyRegisterSingleActivity extends BaseActivity implements RegistrationAdapter.SatisfactionListener, AppCommon.RetryListener {

    private NavigationListener networkMonitor;
    /**
     * Tag attached to the list request; the callback ignores responses carrying any other code.
     * Being static, it is shared by every instance.
     */
    private static int requestCode = 2;
    /**
     * One dialog reused for each query: queryRegisterList shows it, and the callback or a user
     * cancel dismisses it.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private TextView emptyView;
    private MyListView listView = null;
    private RegistrationAdapter adapter = null;
    /**
     * Final, so the list handed to the adapter in onCreate is the same object the callback clears
     * and refills before calling notifyDataSetChanged.
     */
    private final ArrayList<OrderRecordInfo> orderRecords = new ArrayList<OrderRecordInfo>();
    /**
     * Kept as a field so loadingDismissListener can cancel the pending request.
     */
    protected HttpRequester requestClient = new HttpRequester();
    private ImageView historyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myregister_single_layout);
        setTitle("我的挂号");
        // Registered here and unregistered in onDestroy, so it lives as long as the activity.
        networkMonitor = new NavigationListener();
        networkMonitor.register(this);

        listView = (MyListView) findViewById(R.id.lv_all_list);
        emptyView = (TextView) findViewById(R.id.nodata);
        emptyView.setText("未查询到您的挂号记录！");
        // rightButton is an inherited field; its click goes through goBack, the same path as the
        // back key in onKeyDown.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        historyImage = (ImageView) findViewById(R.id.img_backindex);
        // The activity is passed in three argument positions; it implements both listener
        // interfaces declared on this class, so adapter clicks can reach onSatisfactionClick.
        adapter = new RegistrationAdapter(MyRegisterSingleActivity.this, this, orderRecords, this);
        listView.setAdapter(adapter);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();

            }
        });
        historyImage.setImageResource(R.drawable.ic_history);
        // The history icon opens RegisteredInPreviousYearsActivity with an empty Intent; no extras
        // are passed.
        setViewVisiableBySynchronization(historyImage);
        historyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MyRegisterSingleActivity.this, RegisteredInPreviousYearsActivity.class);
                MyRegisterSingleActivity.this.startActivity(mIntent);

            }
        });
    }

    /**
     * Runs on first display and on every return to this screen, so records are fetched each time;
     * without a network only a toast is shown and the current list is left as it is.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        } else {

            queryRegisterList();
        }
    }

    /**
     * Always returns null; it is called only to send the request. A missing preference leaves that
     * key out of the payload, because org.json's put with a null value removes the key.
     */
    private JSONObject queryRegisterList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
            jsonObject.put("psnId", AppPrefs.getString("psnId", null));

            jsonObject.put("appImei", AppPrefs.getString("deviceId", null));

            // The dialog is shown before the request is sent; its cancel callback aborts the
            // request.
            loadingDialog.show(MyRegisterSingleActivity.this, "正在查询中...", loadingDismissListener);
            // The two configurations use different service codes: 100901 is sent without hosId,
            // while 100902 also carries the stored hosId.
            if (AppConfig.isTypeThree()) {
                requestClient.request("100901", jsonObject.toString(), AppPrefs.getString("token", null), responseCallback, requestCode);
            } else {
                jsonObject.put("hosId", AppPrefs.getString("hosId", null));

                requestClient.request("100902", jsonObject.toString(), AppPrefs.getString("token", null), responseCallback, requestCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String str, int requestCode) {
            JSONObject jsonObject = JsonUtils.parse(str);
            // Only the list request is handled, and the dialog is dismissed only for it.
            if (requestCode == MyRegisterSingleActivity.requestCode) {
                MyRegisterSingleActivity.this.loadingDialog.dismiss();

                // Code "0" means success; the list is emptied first so a reload replaces the
                // records instead of appending to them.
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {

                    if (orderRecords != null && orderRecords.size() > 0) {
                        orderRecords.clear();
                    }
                    JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                    // Records are read from data.list.
                    JSONArray array = JsonUtils.getJsonArray(data, "list");
                    // A null or empty array switches to the empty-state text, but the cleared list
                    // still reaches notifyDataSetChanged below.
                    if (array != null && array.length() > 0) {

                        setViewVisiableBySynchronization(listView);
                        setViewGoneBySynchronization(emptyView);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = JsonUtils.getJsonObjectAt(array, i);
                            OrderRecordInfo orderRecord = new OrderRecordInfo();
                            // 医生回显
                            String doName = JsonUtils.getString(obj, "docName");
                            // 科室回显
                            String depName = JsonUtils.getString(obj, "deptName");
                            // 医院名称
                            String hospName = JsonUtils.getString(obj, "hosName");

                            // 挂号类型
                            String registerType = JsonUtils.getString(obj, "registerType");

                            // 预约日期
                            String orderDate = JsonUtils.getString(obj, "appointmentDate");
                            // appointmentTime is stored unchanged as the order generate time.
                            String orderGenerateTime = JsonUtils.getString(obj, "appointmentTime");

                            String appointmentNumber = JsonUtils.getString(obj, "appointmentNumber");

                            String ampm = JsonUtils.getString(obj, "ampm");//出诊时间
                            // 预约状态
                            String orderState = JsonUtils.getString(obj, "orderStatus");
                            // 订单ID
                            String orderId = JsonUtils.getString(obj, "orderId");
                            // 医院返回自己的ID
                            String hosOrderId = JsonUtils.getString(obj, "hosOrderId");
                            // 医院ID
                            String hosId = JsonUtils.getString(obj, "hosId");

                            String ifEvaluate = JsonUtils.getString(obj, "ifEvaluate");
                            String ifAlreadyEvaluate = JsonUtils.getString(obj, "ifAlreadyEvaluate");

                            String autoRefund = JsonUtils.getString(obj, "autoRefund");
                            String visitingArea = JsonUtils.getString(obj, "visitingArea");


                            // Turns the raw ampm code into a display period name through
                            // StringHelper.
                            String ampEnemp = StringHelper.periodName(ampm); // 出诊时间


                            // yyyyMMdd 转为 yyyy/MM/dd 并拼接出诊时间
                            if (StringUtils2.isNotEmpty(orderDate)) {
                                // Assumes orderDate has at least eight characters, or substring
                                // throws; for example "12345678" becomes "1234/56/78", and the
                                // period name is then added with two spaces before and after it.
                                orderDate = orderDate.subSequence(0, 4) + "/" + orderDate.substring(4, 6)
                                        + "/" + orderDate.subSequence(6, 8);
                                orderDate = orderDate + "  " + ampEnemp + "  ";
                            }


                            orderRecord.setOrderId(orderId);
                            orderRecord.setDepName(depName);
                            orderRecord.setDoName(doName);
                            orderRecord.setHospName(hospName);
                            orderRecord.setRegisterType(registerType);
                            orderRecord.setOrderDate(orderDate);
                            orderRecord.setOrderState(orderState);
                            orderRecord.setAppointmentNumber(appointmentNumber);

                            orderRecord.setOrderGenerateTime(orderGenerateTime);
                            orderRecord.setHospId(hosId);
                            orderRecord.setIfEvaluate(ifEvaluate);
                            orderRecord.setIfAlreadyEvaluate(ifAlreadyEvaluate);
                            orderRecord.setHosOrderId(hosOrderId);
                            orderRecord.setAutoRefund(autoRefund);
                            orderRecord.setVisitingArea(visitingArea);

                            // Records keep the order the server sent; no sorting is applied.
                            orderRecords.add(orderRecord);
                        }
                    } else {
                        setViewVisiableBySynchronization(emptyView);
                        setViewGoneBySynchronization(listView);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // Code "501" starts the inherited getCaptcha flow. Any other failure shows the
                    // empty text but does not hide the list or clear orderRecords.
                    if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        setViewVisiableBySynchronization(emptyView);
                    }
                }
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so goBack runs instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs when the user cancels the loading dialog: the pending request is cancelled first, then
     * the dialog is closed.
     */
    private final LoadingDialog.LoadingCallback loadingDismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            requestClient.cancel();
            loadingDialog.dismiss();
        }

    };

    /**
     * Same network check and reload as onResume, triggered through AppCommon.RetryListener.
     */
    @Override
    public void onRetry() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        } else {

            queryRegisterList();
        }
    }

    /**
     * A configuration flag picks the evaluation screen. Both screens receive the doctor map under
     * "docInfoMap" and are started with request code 200.
     */
    @Override
    public void onSatisfactionClick(HashMap<String, String> docInfoMap) {

        if (AppConfig.isServiceEvaluationEnabled()) {

            Intent intent = new Intent();
            intent.setClass(this, ServiceEvaluationActivity.class);
            intent.putExtra("docInfoMap", docInfoMap);
            startActivityForResult(intent, 200);
        } else {

            Intent intent = new Intent();
            intent.setClass(this, SatisfactionActivity.class);
            intent.putExtra("docInfoMap", docInfoMap);
            startActivityForResult(intent, 200);
        }
    }


    /**
     * Reloads only when the result code is 201. requestCode is not checked, so any screen launched
     * for a result that returns 201 triggers a refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 201) {

            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.no_network));
                return;
            } else {

                queryRegisterList();
            }

        }
    }

    /**
     * Unregisters the monitor and nulls it; the null check skips this when it has already been
     * done.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkMonitor != null) {
            networkMonitor.unregister(this);
            networkMonitor = null;
        }
    }
}
