/*
 * Lets the user sign a family member onto a team package. It reads the package, team and member
 * details from the launching intent and fills the form. Tapping add validates the input and posts
 * a sign request. On a success code it builds a MemberInfo from the form values and the returned
 * sign id, opens MemberInfoActivity with it and closes itself. validateAndSubmit copies the form
 * values into fields that openMemberInfo reads later, so the callback depends on that order. One
 * loading dialog covers the request and lets the user cancel it.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.ComboAndTeamInfo;
import com.drarodor.cloud2.activity.familydoctor.bean.MemberInfo;
import com.drarodor.cloud2.activity.medicalwisdom.ToPayWebActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemeberActivity extends BaseActivity {

    /**
     * Shown before the request and dismissed by either the response callback or the cancel
     * listener.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester httpRequestClient = new HttpRequester();
    private WebView webView;

    private TextView teamNameText, comboNameText, comboFeeText, comboProfileText, addText, noticeText;
    private EditText contractEdit, nameEdit, idCardEdit;
    private String patientName, idCard, phone, address, masterIdCard, isMaster, signId, payPending;
    /**
     * Passed as the request tag and checked in the callback, so a response with any other tag only
     * dismisses the dialog.
     */
    private static final int signRequestCode = 1;
    private ComboAndTeamInfo comboAndTeamInfo;
    private MemberInfo memberInfo;
    /**
     * Read from the intent. When true, the ID card field is locked, so the ID submitted is the one
     * prefilled from memberInfo.
     */
    private boolean signAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_add_member);
        // Views must be found before readIntentData, which enables fields and binds text into
        // them.
        initViews();
        readIntentData();
        initListeners();
        setTitle("为家庭成员签约");
    }

    private void initViews() {
        teamNameText = (TextView) findViewById(R.id.team_name_text);
        comboNameText = (TextView) findViewById(R.id.combo_name_text);
        comboFeeText = (TextView) findViewById(R.id.combo_fee_text);
        comboProfileText = (TextView) findViewById(R.id.combo_prfile_text);
        contractEdit = (EditText) findViewById(R.id.contract_edit);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        idCardEdit = (EditText) findViewById(R.id.idcard_edit);
        addText = (TextView) findViewById(R.id.add_text);
    }

    private void readIntentData() {
        signAgain = getIntent().getBooleanExtra("signAgain", false);
        // With signAgain, only the ID card field is disabled; phone and name keep whatever state
        // the layout gives them.
        if (signAgain) {
            idCardEdit.setEnabled(false);
        } else {
            contractEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            idCardEdit.setEnabled(true);
        }
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
        comboAndTeamInfo = (ComboAndTeamInfo) getIntent().getSerializableExtra("comboAndTeamInfo");
        masterIdCard = getIntent().getStringExtra("masterIdCard");
        address = getIntent().getStringExtra("address");
        isMaster = getIntent().getStringExtra("isMaster");

        // Both binders skip a null extra, which leaves that part of the form empty.
        bindComboInfo(comboAndTeamInfo);
        bindMemberInfo(memberInfo);
    }


    private void initListeners() {
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }


    private void bindComboInfo(ComboAndTeamInfo comboAndTeamInfo) {
        if (comboAndTeamInfo != null) {
            teamNameText.setText(comboAndTeamInfo.getTeamName());
            comboNameText.setText(comboAndTeamInfo.getComboName());
            comboFeeText.setText("￥" + comboAndTeamInfo.getComboFee());
            comboProfileText.setText(comboAndTeamInfo.getComboProfile());
        }
    }

    private void bindMemberInfo(MemberInfo memberInfo) {
        if (memberInfo != null) {
            contractEdit.setText(memberInfo.getPhone());
            nameEdit.setText(memberInfo.getName());
            idCardEdit.setText(memberInfo.getIdCard());
        }
    }


    private void validateAndSubmit() {
        // Upper-casing makes a trailing x and X give the same value, and that value is then
        // validated, sent and used for the sex lookup.
        idCard = idCardEdit.getText().toString().trim().toUpperCase();
        patientName = nameEdit.getText().toString().trim();
        phone = contractEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure: an empty name, ID or phone gives
        // a toast, an invalid ID gives a dialog, and the network is checked last.
        if (TextUtils.isEmpty(patientName)) {
            Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
        } else if (!IdCardUtils.isValidIdCard(idCard)) {
            alertMyDialog("您输入的不是有效的身份证号");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            submitSignRequest(patientName, phone, idCard);
        }
    }

    private void submitSignRequest(String patientName, String phone, String idCard) {
        // Repeats the network check from validateAndSubmit; when offline, no request or dialog
        // starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonRequest.put("psnId", AppPrefs.getString("psnId", ""));
                jsonRequest.put("teamId", comboAndTeamInfo.getTeamId());
                jsonRequest.put("teamName", comboAndTeamInfo.getTeamName());
                jsonRequest.put("comboId", comboAndTeamInfo.getComboId());
                jsonRequest.put("comboName", comboAndTeamInfo.getComboName());
                // validTerm, label and address go out as empty strings; the address from the
                // intent is only passed on to MemberInfoActivity.
                jsonRequest.put("validTerm", "");
                jsonRequest.put("phone", phone);
                jsonRequest.put("patName", patientName);
                jsonRequest.put("idCard", idCard);
                jsonRequest.put("masterIdCard", masterIdCard);
                jsonRequest.put("label", "");
                jsonRequest.put("address", "");
                // Concatenating with an empty string sends the fee as text, whatever type
                // getComboFee returns.
                jsonRequest.put("fee", "" + comboAndTeamInfo.getComboFee());
                jsonRequest.put("hosId", comboAndTeamInfo.getHosId());

                // The dialog shows only after every put succeeds, so a JSONException leaves no
                // dialog open.
                loadingDialog.show(this, "正在查询中...", loadingCancelListener);
                // Sends with the stored token and signRequestCode as tag; the result comes back
                // through signResponseCallback.
                httpRequestClient.request("120312", jsonRequest.toString(), AppPrefs.getString("token", ""), signResponseCallback, signRequestCode);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * Code "0" with a data object records signId and opens the member screen. "501" calls
     * getCaptcha, and any other code shows messageOut in a dialog. A success with no data only
     * dismisses the dialog.
     */
    private final ResponseHandler.ResponseCallback signResponseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int tag) {
            JSONObject jsonObject = JsonUtils.parseJson(result);
            if (tag == signRequestCode) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    JSONObject body = JsonUtils.getJSONObject(jsonObject, "data");
                    if (body != null) {
                        signId = JsonUtils.getString(body, "signId");
                        String signStatus = JsonUtils.getString(body, "signStatus");
                        long createTime = JsonUtils.optLong(body, "createTime");
                        showToastNow("签约成功，请进行支付");
                        openMemberInfo(signStatus, createTime);
                    }
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(jsonObject, "messageOut"));
                }
            }

            // Runs for every response, whatever the tag or outcome.
            loadingDialog.dismiss();
        }
    };

    /**
     * Confirm re-runs validateAndSubmit, so the form is read and checked again; cancel does
     * nothing.
     */
    private void showCreateConfirm() {
        DialogUtils.showTwoButtonDialog(this, AppConfigUtil.getResString("app_name", this), "现在创建家庭并支付套餐？",
                "取消", "确定", noOpClickListener, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        validateAndSubmit();
                    }
                });
    }

    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancels the pending request before hiding the dialog.
            httpRequestClient.cancel();
            loadingDialog.dismiss();
        }
    };

    private void goToPay() {
        // Looks up the pay URL under the current hosId scope, falling back to an empty string.
        String payUrl = AppPrefs.getScopedString("HRREN_PAYFOR_URL", AppPrefs.getString("hosId", ""), "");
        String psnId = AppPrefs.getString("psnId", "");
        // Finishing right after starting the pay page takes this form off the back stack.
        ToPayWebActivity.startPayForPsn(this, "" + signId, psnId, CommonCodes.ServiceType.FAMDOCSIGN.getCode(), payUrl, 76);
        finish();
    }


    /**
     * Must run after validateAndSubmit and the success response, since it reads phone, idCard,
     * patientName and signId from fields they set.
     */
    private void openMemberInfo(String signStatus, long createTime) {
        MemberInfo info = new MemberInfo();
        info.setAddress(address);
        info.setPhone(phone);
        info.setIdCard(idCard);
        info.setName(patientName);
        info.setSignStatus(signStatus);
        info.setCreateTime(createTime);
        // The new member is always marked non-master with "0".
        info.setMaster("0");
        info.setSex(sexFromIdCard(idCard));
        info.setSignId(signId);

        Intent intent = new Intent(this, MemberInfoActivity.class);
        intent.putExtra("memberInfo", info);

        intent.putExtra("comboAndTeamInfo", comboAndTeamInfo);
        intent.putExtra("masterIdCard", masterIdCard);
        intent.putExtra("isMaster", isMaster);
        intent.putExtra("fee", comboAndTeamInfo.getComboFee());
        intent.putExtra("address", address);
        intent.putExtra("addMember", "addMember");
        // Closes this form, so pressing back from the member screen does not return to it.
        startActivity(intent);
        finish();
    }

    /**
     * 根据身份证得到对应的性别
     */
    public String sexFromIdCard(String idCard) {
        // substring(16) keeps the characters from the seventeenth on, and only the first of them
        // is parsed. The ID therefore needs at least 17 characters with a digit in that place, or
        // this throws. For example, a 17th digit of 3 gives "1" and a 4 gives "2".
        String s = idCard.substring(16);
        String one = s.substring(0, 1);
        int i = Integer.parseInt(one);
        if (i % 2 == 0) {
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * Serves as the cancel action of showCreateConfirm.
     */
    private final View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // no op
        }
    };


}
