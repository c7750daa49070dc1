/*
 * Shows a bed reservation's details, either from a BedReserveDetail passed in the launching Intent
 * or from a server query built from the card number and card type passed in. Patient name, ID card
 * and phone always come from AppPrefs, while the department, phones, date and notice text come
 * from the detail object. With a detail in the Intent, it is shown at once and a second request
 * then fetches HTML notice content for the WebView. With only card data, the card query runs first
 * and its callback issues that same notice request. Both requests share one callback that branches
 * on the request type tag.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BedReserveDetail;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 床位预约详情
 */
public class BedReserveDetailActivity extends BaseActivity {

    /**
     * Request type tags passed to httpRequester and echoed back to responseCallback, which uses
     * them to tell the two responses apart.
     */
    private final static int TYPE_BED_DETAIL = 1;
    private final static int TYPE_BED_RESERVE_QUERY = 4;
    private View dataLayout;
    private TextView bedTimeText;
    private TextView bedDeptNameText;
    private TextView bedDetPhoneText;
    private TextView bedReservePhoneText;
    private TextView patientNameText;
    private TextView cardNumText;
    private TextView idCardText;
    private TextView phoneText;
    private WebView noticeWebView;
    private TextView hospitalNoticeText;
    private View hospitalNoticeLayout;
    /**
     * Card number and card type read from the Intent; they feed the query body and the card number
     * label.
     */
    private String cardNum;
    private String cardType;
    private TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_reserve_detail);
        // Views must be bound before loadIntentData, because showDetail writes straight into them.
        initViews();
        loadIntentData();
        initListeners();
    }

    private void initViews() {
        hospitalNoticeLayout = findViewById(R.id.hospital_notice_layout);
        hospitalNoticeText = (TextView) findViewById(R.id.hospital_notice);
        bedTimeText = (TextView) findViewById(R.id.bed_time);
        bedDeptNameText = (TextView) findViewById(R.id.bed_dept_name);
        bedDetPhoneText = (TextView) findViewById(R.id.bed_det_phone);
        bedReservePhoneText = (TextView) findViewById(R.id.bed_reserve_phone);
        patientNameText = (TextView) findViewById(R.id.registration_patientName);
        cardNumText = (TextView) findViewById(R.id.registration_cardNum);
        idCardText = (TextView) findViewById(R.id.registration_idCard);
        phoneText = (TextView) findViewById(R.id.registration_phone);
        // rightButton is inherited from BaseActivity; here it is bound to the title-bar back view
        // and later just closes the screen.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        noticeWebView = (WebView) findViewById(R.id.notice_info);
        dataLayout = findViewById(R.id.data_layout);
        // JavaScript is enabled for the HTML notice that the callback loads, and SINGLE_COLUMN
        // fits that content to the screen width.
        noticeWebView.getSettings().setJavaScriptEnabled(true);
        noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    private void loadIntentData() {
        setTitle("床位预约");
        Intent intent = getIntent();
        if (intent != null) {
            BedReserveDetail bedDetail = (BedReserveDetail) intent.getSerializableExtra("bedDetail");
            cardNum = intent.getStringExtra("cardNum");
            cardType = intent.getStringExtra("cardType");
            // Two entry paths: a passed detail is rendered first and the notice is then requested;
            // otherwise the card query runs only when both card fields are non-empty, and with
            // neither nothing is requested.
            if (bedDetail != null) {
                showDetail(bedDetail);
                requestBedDetail();
            } else {
                if (!TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(cardType)) {
                    fillPatientInfo();
                }
            }
        }
    }

    void initListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bedDetPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Html.fromHtml strips the font tag, so the visible text is only the phone number,
                // and it is trimmed before being used as a tel: URI.
                String phoneNum = bedDetPhoneText.getText().toString().trim();
                callPhone(phoneNum);
            }
        });
        bedReservePhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = bedReservePhoneText.getText().toString().trim();
                callPhone(phoneNum);
            }
        });
    }

    private void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        // Without the CALL_PHONE permission the user only gets a toast pointing to settings; the
        // permission is not requested from here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            showToastNow("当前操作需要拨打电话权限，请前往设置");
        } else {
            startActivity(intent);
        }
    }

    /**
     * 按就诊卡查询床位预约信息
     */
    private void fillPatientInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The query body mixes the logged-in person's stored identity with the card fields
            // from the Intent.
            String idcard = AppPrefs.getString("idcard", "");
            String psnId = AppPrefs.getString("psnId", "");
            String patName = AppPrefs.getString("name", "");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                jsonObject.put("psnId", psnId);
                jsonObject.put("idCard", idcard);
                jsonObject.put("patName", patName);
                jsonObject.put("cardType", cardType);
                jsonObject.put("cardNumber", cardNum);
                loadingDialog.show(this, "正在查询中...", loadingListener);
                // Tagged TYPE_BED_RESERVE_QUERY, so the callback parses the answer into a
                // BedReserveDetail and then requests the notice.
                httpRequester.request("102705", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, TYPE_BED_RESERVE_QUERY);
            } catch (JSONException e) {
            }
        } else {
            showToast(getString(R.string.no_network));
        }
    }

    private void showDetail(BedReserveDetail bedDetail) {
        if (bedDetail != null) {
            // The no-data view appears only when department name, both phones and content are all
            // empty; the appointment date alone does not count. The patient fields are filled
            // either way.
            if (TextUtils.isEmpty(bedDetail.getDeptName()) && TextUtils.isEmpty(bedDetail.getDeptPhone()) && TextUtils.isEmpty(bedDetail.getAppointmentPhone()) && TextUtils.isEmpty(bedDetail.getAppointmentContent())) {
                noDataText.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
            }
            fillPatientInfoFields();
            String appointTime = bedDetail.getAppointmentDate();
            String deptName = bedDetail.getDeptName();
            String deptPhone = bedDetail.getDeptPhone();
            String appointmentPhone = bedDetail.getAppointmentPhone();
            String appointContent = bedDetail.getAppointmentContent();
            bedTimeText.setText(appointTime);
            bedDeptNameText.setText(deptName);
            // Both phone numbers are wrapped in a blue font tag so they read as tappable; the
            // click listeners then dial the rendered text.
            bedDetPhoneText.setText(Html.fromHtml("<font color='#127FBE'>" + deptPhone + "</font>"));
            bedReservePhoneText.setText(Html.fromHtml("<font color='#127FBE'>" + appointmentPhone + "</font>"));
            if (!TextUtils.isEmpty(appointContent)) {
                // The text from the first "[" to the first "]" is shown in red, after a six-space
                // indent. For example, "Arrive [by 8:00] at ward" gives str1 "Arrive ", str2 "[by
                // 8:00]" and the tail " at ward".
                if (appointContent.contains("[") && appointContent.contains("]")) {
                    String str1 = appointContent.substring(0, appointContent.indexOf("["));
                    String str2 = appointContent.substring(appointContent.indexOf("["), appointContent.indexOf("]") + 1);
                    String format = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + str1 + " <font color=\"#e30000\" size=\"10\">" + str2 + "</font>" + appointContent.substring(appointContent.indexOf("]") + 1, appointContent.length());
                    hospitalNoticeText.setText(Html.fromHtml(format));
                } else {
                    hospitalNoticeText.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + appointContent));
                }
            } else {
                // With no content the whole notice section is hidden, while the rest of the detail
                // stays visible.
                hospitalNoticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充就诊人信息
     */
    private void fillPatientInfoFields() {
        String name = AppPrefs.getString("name", "");
        String idcard = AppPrefs.getString("idcard", "");
        String phoneNumber = AppPrefs.getString("phoneNumber", "");
        patientNameText.setText(name);
        idCardText.setText(idcard);
        phoneText.setText(phoneNumber);
        // The card number label is written only when cardType is set. For example, number "Y123"
        // with a known code shows as "Y123(label)", and an unknown code shows "Y123" alone.
        if (!TextUtils.isEmpty(cardType)) {
            CommonCodes.CardType cardTypeBean = CommonCodes.CardType.fromCode(cardType);
            if (cardTypeBean != null) {
                cardNumText.setText(cardNum + "(" + cardTypeBean.getLabel() + ")");
            } else {
                cardNumText.setText(cardNum);
            }
        }
    }

    /**
     * Fetches the HTML notice. It is reached either right after a passed detail is shown, or from
     * the card query's callback.
     */
    private void requestBedDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            // Fixed typeFlag value sent with every notice request.
            jsonObject.put("typeFlag", "23");
            loadingDialog.show(this, "正在查询中...", loadingListener);
            httpRequester.request("10040401", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, TYPE_BED_DETAIL);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonResult, int requestType) {
            // The raw result is parsed once, and both branches work on the same object. A null
            // parse result skips all handling but still reaches the dismissal below.
            JSONObject json = JsonUtils.parseObject(jsonResult);
            if (requestType == TYPE_BED_DETAIL) {
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject jsonInfo = JsonUtils.getObject(json, "data");
                        if (jsonInfo != null) {
                            String content = JsonUtils.getString(jsonInfo, "content");
                            if (StringUtils2.isNotBlank(content)) {
                                // Loaded with a null base URL as UTF-8 HTML. Blank content leaves
                                // the WebView as it was.
                                noticeWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                            }
                        }
                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        // Code "501" on either request hands over to the inherited getCaptcha
                        // instead of showing a message.
                        getCaptcha();
                    } else {
                        String msg = JsonUtils.getString(json, "messageOut");
                        if (msg != null && !msg.equals("")) {
                            alertMyDialog(msg);
                        }
                    }
                }
            } else if (requestType == TYPE_BED_RESERVE_QUERY) {
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject detail = JsonUtils.getObject(json, "data");
                        if (detail != null) {
                            // fastjson maps the "data" object onto BedReserveDetail, which then
                            // goes through the same showDetail path as a detail passed in the
                            // Intent.
                            BedReserveDetail bedReserveDetail = JSON.parseObject(detail.toString(), BedReserveDetail.class);
                            showDetail(bedReserveDetail);
                        } else {
                            // A success response without "data", or any other non-501 failure
                            // below, switches the screen to the no-data view.
                            noDataText.setVisibility(View.VISIBLE);
                            dataLayout.setVisibility(View.GONE);
                        }
                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(json, "messageOut");
                        noDataText.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(messageOut)) {
                            showToastNow(messageOut);
                        }
                    }
                }
                // Runs after every card-query response, even an unparsable one, so the notice is
                // fetched on both entry paths.
                requestBedDetail();
            }
            // Reached for every response of either type.
            loadingDialog.dismiss();
        }
    };

    /**
     * One dialog instance is shared by both requests. Cancelling it aborts the pending
     * httpRequester call, so no callback handling follows for that request.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
