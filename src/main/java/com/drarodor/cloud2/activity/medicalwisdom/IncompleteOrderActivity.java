/*
 * Shows one unfinished order, either a registration order or a payment order, and lets the user
 * revoke it. The invokeCode extra picks the mode. In onCreate it decides which views are shown and
 * which query is sent. On the button it decides which revoke request is posted. Every request goes
 * to the single responseCallback, which branches on the request code: 1 fills the registration
 * fields, 58 fills the payment fields, and 2 or 3 report the revoke outcome. The revoke outcome
 * dialog sets the activity result (RESULT_OK on success) and closes the screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成订单
 */
public class IncompleteOrderActivity extends BaseActivity{
    /**
     * Order id from the launching intent; it is sent as orderId in the registration query and as
     * platOrderId in both revoke requests and the payment query.
     */
    private String orderId;
    private String invokeCode;
    /**
     * Taken from the intent, but replaced by the server's hosId once a registration query
     * succeeds, so a later registration revoke sends the server's value.
     */
    private String hosId;

    private static final String EXTRA_ORDER_ID = "invokeOrderId";
    private static final String EXTRA_INVOKE_CODE = "invokeCode";
    private static final String EXTRA_HOS_ID = "invokeHosId";
    /**
     * Mode values for invokeCode; any other value, or an empty one, leaves the screen without a
     * query and makes the button do nothing.
     */
    private static final String CODE_QUERY_REGISTER = "10001";
    private static final String CODE_SETTLEMENT_QUERY = "10002";

    private TextView doctorNameText,registerDeptText,dateTipText,dateText;
    private TextView settlementDeptText,costLabelText,costValueText;
    private Button invokeButton;

    // 号源类型:1-预约挂号 2-当日挂号 3-实时挂号 4-预约 5-弹性门诊
    private String registerType;

    /**
     * Request codes that route responses in responseCallback; the payment query uses the literal
     * 58 instead of a constant here.
     */
    private static int REQUEST_QUERY = 1;
    private static int REQUEST_CANCEL = 2;
    private static final int REQUEST_SETTLEMENT_CANCEL = 3;
    /**
     * Posts the registration query and revoke; the payment requests and dismissListener call
     * httpRequester instead.
     */
    private final HttpRequester requestHelper = new HttpRequester();
    /**
     * Shared loading dialog: each request shows it, and responseCallback dismisses it when any
     * response arrives, before the body is checked.
     */
    private final LoadingDialog progressHelper = new LoadingDialog();

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_incomplete_order);
        setTitle("未完成订单");

        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        hosId = getIntent().getStringExtra(EXTRA_HOS_ID);
        invokeCode = getIntent().getStringExtra(EXTRA_INVOKE_CODE);
        initViews();
        // The visibility swap must come after initViews, because the view fields are still null
        // before it runs.
        if (!TextUtils.isEmpty(invokeCode)){
            switch (invokeCode){
                case CODE_QUERY_REGISTER:
                    doctorNameText.setVisibility(View.VISIBLE);
                    registerDeptText.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does
                    // not shift between the two modes.
                    settlementDeptText.setVisibility(View.INVISIBLE);
                    costLabelText.setVisibility(View.INVISIBLE);
                    costValueText.setVisibility(View.INVISIBLE);
                    queryRegisterOrder();
                    break;
                case CODE_SETTLEMENT_QUERY:
                    doctorNameText.setVisibility(View.INVISIBLE);
                    registerDeptText.setVisibility(View.INVISIBLE);
                    settlementDeptText.setVisibility(View.VISIBLE);
                    costLabelText.setVisibility(View.VISIBLE);
                    costValueText.setVisibility(View.VISIBLE);
                    querySettlementOrder();
                    break;
                default:
                    break;

            }

        }


    }

    private void initViews(){
        settlementDeptText = (TextView) findViewById(R.id.tv_dept_name_settlement);
        costLabelText = (TextView) findViewById(R.id.tv_cost_name);
        costValueText = (TextView) findViewById(R.id.tv_cost_fee);
        dateTipText = (TextView) findViewById(R.id.tv_date_tip);
        dateText = (TextView) findViewById(R.id.tv_date);
        doctorNameText = (TextView) findViewById(R.id.tv_pet_name);
        registerDeptText = (TextView) findViewById(R.id.tv_dept_name_register);
        invokeButton = (Button) findViewById(R.id.btn_invoke);
        // Chooses the revoke request with the same invokeCode switch that onCreate used to choose
        // the query, so each mode revokes the kind of order it showed.
        invokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(invokeCode)) {
                    switch (invokeCode) {
                        case CODE_QUERY_REGISTER:
                            cancelRegisterOrder();
                            break;
                        case CODE_SETTLEMENT_QUERY:
                            cancelSettlementOrder();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Despite the field name, this title-bar button only closes the screen without setting a
        // result.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Handles every request's response. A response that is not JSON is ignored after the dialog
     * closes. A code of "0" means success; for other codes, only revokes show messageOut to the
     * user, and failed queries leave the fields empty.
     */
    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode){
            JSONObject json = JsonUtils.parseObject(response);
            progressHelper.dismiss();
            if(json!=null){
                String code = JsonUtils.getString(json, "code");
                if ("0".equals(code)) {
                    if(requestCode == REQUEST_QUERY){
                        JSONObject data = JsonUtils.getJsonObject(json, "data");
                        if(data!=null){
                            registerType = JsonUtils.getString(data,"registerType");
                            // The registerType read here is later sent as resType by
                            // cancelRegisterOrder, so the revoke depends on this query having
                            // succeeded first.
                            hosId = JsonUtils.getString(data, "hosId");
                            String deptName = JsonUtils.getString(data, "deptName");
                            String docName = JsonUtils.getString(data, "docName");
                            String ampmRaw = JsonUtils.getString(data, "ampm");
                            String datetime = JsonUtils.getString(data, "appointmentDate");
                            String ampmName = StringHelper.periodName(ampmRaw);
                            String clinicTime = JsonUtils.getString(data, "appointmentTime");
                            doctorNameText.setText(docName);
                            registerDeptText.setText(deptName);
                            // Maps the source type to a label, for example "2" gives [当日挂号]; null
                            // or any value outside 1 to 5 falls to [未知号源].
                            if("1".equals(registerType)){
                                dateTipText.setText("[预约挂号]");
                            }else if ("2".equals(registerType)){
                                dateTipText.setText("[当日挂号]");
                            }else if ("3".equals(registerType)){
                                dateTipText.setText("[实时挂号]");
                            }else if("4".equals(registerType)){
                                dateTipText.setText("[预约]");
                            }else if ("5".equals(registerType)){
                                dateTipText.setText("[弹性门诊]");
                            }else{
                                dateTipText.setText("[未知号源]");
                            }
                            // The result is the converted date, the half-day name from periodName,
                            // and appointmentTime, joined by single spaces.
                            dateText.setText(DateUtils.compactToSlashDate(datetime)+" "+ampmName+" "+clinicTime);
                        }
                    }else if (requestCode == 58){
                        JSONObject data = JsonUtils.getJsonObject(json,"data");
                        if(data !=null){
                            double totalCost = JsonUtils.getDouble(data,"totalCost");
                            String payTime = JsonUtils.getString(data,"createTime");

                            settlementDeptText.setText("");
                            costLabelText.setText("全部费用");
                            costValueText.setText("￥"+ StringUtils2.formatMoney(totalCost));
                            dateTipText.setText(getString(R.string.info_settlement_invoke_date_tip));
                            if (!TextUtils.isEmpty(payTime)){
                                // Converts createTime from slash date-time-with-seconds format to
                                // ISO date format; if parsing throws, payTime keeps the raw server
                                // string and that is shown instead.
                                try {
                                    payTime = DateUtils.reformatDate(payTime, DateUtils.slashDateTimeSecFormat, DateUtils.isoDateFormat);
                                } catch (Exception e){

                                }
                                dateText.setText(payTime);
                            } else {
                                dateText.setText("");
                            }
                        }
                    }else if (requestCode == REQUEST_CANCEL||requestCode == REQUEST_SETTLEMENT_CANCEL){
                        showAlertDialog(IncompleteOrderActivity.this,"提示","撤销成功!","返回",true);
                    }
                }else{
                    // If messageOut is blank, a fixed message tells the user to go to a manual
                    // counter; the dialog then returns RESULT_CANCELED.
                    String msg = JsonUtils.getString(json, "messageOut");
                    if (requestCode == REQUEST_CANCEL||requestCode == REQUEST_SETTLEMENT_CANCEL){
                        if(StringUtils2.isBlank(msg)){
                            msg = "撤销失败,请到人工窗口处理!";
                        }
                        showAlertDialog(IncompleteOrderActivity.this,"提示",msg,"返回",false);
                    }
                }
            }
        }
    };


    /**
     * Posts service 100903 with the order, hospital and person ids. With no network it shows a
     * toast and sends nothing, so the fields stay empty.
     */
    private void queryRegisterOrder() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("orderId", orderId);
            dataJson.put("hosId", hosId);
            // The loading dialog appears before the post. Cancelling it runs dismissListener,
            // which aborts the pending request.
            progressHelper.show(this, "正在查询中...", dismissListener);
            dataJson.put("psnId",AppPrefs.getString("psnId",null));
        } catch (JSONException e) {
            LogUtils.error(e.getMessage());
        }
        String strPostData = dataJson.toString();
        requestHelper.post("100903", strPostData, AppPrefs.getString("token",null), responseCallback, REQUEST_QUERY);
    }

    /**
     * 删除未支付订单(撤销订单)
     */
    private void cancelRegisterOrder(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("platOrderId", orderId);
            dataJson.put("hosId", hosId);
            // registerType is only set by a successful registration query, so pressing revoke
            // before that response arrives sends no type.
            dataJson.put("resType",registerType);
            progressHelper.show(this, "撤销中...", dismissListener);
            dataJson.put("psnId",AppPrefs.getString("psnId",null));
        } catch (JSONException e) {
            LogUtils.error(e.getMessage());
        }
        String strPostData = dataJson.toString();
        // Uses request code 2, so the response takes the revoke branch of responseCallback.
        requestHelper.post("100736", strPostData, AppPrefs.getString("token",null), responseCallback, REQUEST_CANCEL);
    }

    /**
     * 查询缴费相关信息
     */
    private void querySettlementOrder(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // Must match the literal 58 that responseCallback tests for payment data.
        int requestCode = 58;
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("platOrderId", orderId);
            dataJson.put("hosId", hosId);
            // The remaining filter fields are sent as empty strings, so the lookup depends only on
            // platOrderId and hosId.
            dataJson.put("clinicPayType", "");
            dataJson.put("payState", "");
            dataJson.put("hosPatientId", "");
            dataJson.put("appointmentNumber", "");
            dataJson.put("resDate", "");
            dataJson.put("transactNo", "");
            progressHelper.show(this, "正在查询中...", dismissListener);
            String strPostData = dataJson.toString();
            httpRequester.post("102102", strPostData, AppPrefs.getString("token", ""), responseCallback, requestCode);
        } catch (JSONException e) {
        }
    }

    private void cancelSettlementOrder(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // 3 equals REQUEST_SETTLEMENT_CANCEL, so responseCallback treats this response as a
        // revoke.
        int reqCode = 3;
        try{
            JSONObject dataJson = new JSONObject();
            dataJson.put("hosId",hosId);
            dataJson.put("platOrderId",orderId);
            progressHelper.show(this, "撤销中...", dismissListener);
            String strPostData = dataJson.toString();
            // Posts service 102108 with only the hospital and order ids; it uses an empty token
            // default, where the registration requests use null.
            httpRequester.post("102108", strPostData, AppPrefs.getString("token", ""), responseCallback, reqCode);
        }catch (JSONException e){

        }
    }

    /**
     * Launches the screen with the three extras. A requestCode of -1 starts it without expecting a
     * result. For example, requestCode 7 uses startActivityForResult, and the caller later
     * receives RESULT_OK or RESULT_CANCELED from the revoke dialog with code 7.
     */
    public static void start(Activity activity, String invokeOrderId, String invokeCode, String hosId, int requestCode) {
        Intent intent = new Intent(activity, IncompleteOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, invokeOrderId);
        intent.putExtra(EXTRA_INVOKE_CODE, invokeCode);
        intent.putExtra(EXTRA_HOS_ID, hosId);
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 提示弹框
     * @param mContext 上下文
     * @param title 弹框的title
     * @param message 弹框的message
     * @param button 弹框的按钮名字
     * @param status 标识是成功还是失败true or false
     */
    private void showAlertDialog(Context mContext, String title, String message, String button, final boolean status){
        // setCancelable(false) means the positive button is the only way out, so the result is
        // always set before the screen finishes.
        AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
        builder.builder().setTitle(title).setMessage(message).
                setPositiveButton(button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // status true (a successful revoke) gives RESULT_OK, and false gives
                        // RESULT_CANCELED.
                        IncompleteOrderActivity.this.setResult(status?RESULT_OK:RESULT_CANCELED);
                        IncompleteOrderActivity.this.finish();
                    }
                }).setCancelable(false).show();
    }
    /**
     * Runs when the user cancels the loading dialog. It stops the in-flight request and dismisses
     * the dialog, so no response arrives later to fill the screen.
     */
    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressHelper.dismiss();
        }
    };
}
