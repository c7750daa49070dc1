/*
 * Shows one family member's signing record for a family-doctor service and offers the actions
 * allowed for its current sign status: pay, cancel a pending signing, end a contract, exit or
 * delete the member, or sign again. `onCreate`/`onNewIntent` read the member and team data from
 * the launching Intent, and `showMemberInfo` fills the fields. `updateSignStatus` then maps the
 * status code to a label and to a visible set of buttons. Confirmed actions send a JSON request
 * tagged with a request code, and `responseCallback` uses that code to decide how to update the
 * screen or where to navigate. The `operated` flag, set by any action, changes where `goBack2`
 * returns to.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.ComboAndTeamInfo;
import com.drarodor.cloud2.activity.familydoctor.bean.MemberInfo;
import com.drarodor.cloud2.activity.medicalwisdom.ToPayWebActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoActivity extends BaseActivity {
    /**
     * Request codes passed to `requestHelper.request` and returned as `which` in
     * `responseCallback`; they must stay distinct so each response reaches the right branch.
     */
    private final static int unsignRequestCode = 1;
    private final static int signRequestCode = 2;
    private final static int deleteRequestCode = 3;

    private TextView signButtonText;
    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView idCardText;
    private TextView signStatusText;
    private TextView masterStatusText;
    private TextView phoneText;
    private TextView addressText;
    private TextView addDateText;
    private TextView feeText;
    private TextView payNowText;
    private View payTextLayout;
    private View payLayout;
    private View unbindSignLayout;
    private View signAndDeleteLayout;
    private View signView;
    private View unbindText;
    private View deleteView;
    /**
     * Becomes true once the user starts signing again or confirms a cancel/delete; `goBack2` then
     * returns to `FamDocMainActivity` instead of just finishing.
     */
    private boolean operated;

    private final LoadingDialog loadingDialog = new LoadingDialog();
    private final HttpRequester requestHelper = new HttpRequester();

    /**
     * True when the member's ID card matches the logged-in user's stored "idcard"; together with
     * `isMasterFlag` == "1" it decides whether any action buttons appear.
     */
    private boolean isSelf;
    private String fromWhere;
    private MemberInfo memberInfo;
    private ComboAndTeamInfo comboAndTeamInfo;
    private String masterIdCard;
    private String address;
    private String masterStatus;
    /**
     * Only read in `onCreate`, so a later `onNewIntent` keeps the first value.
     */
    private String isMasterFlag;
    private double fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        // Views must be bound before `readIntentData`, because it immediately writes into them
        // through `showMemberInfo`.
        initViews();
        // Read before `readIntentData` because `updateSignStatus` checks it while laying out the
        // buttons.
        isMasterFlag = getIntent().getStringExtra("isMaster");
        readIntentData();
        initListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that `readIntentData`, which calls `getIntent()`, sees the
        // new extras instead of the original ones.
        setIntent(intent);
        readIntentData();
    }

    private void initViews() {
        signButtonText = findViewById(R.id.sign_button_text);
        submitView = findViewById(R.id.txt_submit);
        payLayout = findViewById(R.id.pay_layout);
        feeText = findViewById(R.id.fee_text);
        payTextLayout = findViewById(R.id.pay_text_layout);
        payNowText = findViewById(R.id.pay_now_text);
        nameText = findViewById(R.id.name_text);
        sexText = findViewById(R.id.sex_text);
        birthdayText = findViewById(R.id.birthday_text);
        idCardText = findViewById(R.id.idcard_text);
        signStatusText = findViewById(R.id.sign_status_text);
        masterStatusText = findViewById(R.id.master_status_text);
        phoneText = findViewById(R.id.phone_text);
        addressText = findViewById(R.id.address_text);
        addDateText = findViewById(R.id.add_date_text);
        unbindSignLayout = findViewById(R.id.unbind_sign_layout);
        signAndDeleteLayout = findViewById(R.id.sign_and_delete_layout);
        signView = findViewById(R.id.sign_view);
        unbindText = findViewById(R.id.unbind_text);
        deleteView = findViewById(R.id.delete_view);
    }

    private void initListeners() {
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until member data has arrived, since `goToPay` reads the member's
                // signId.
                if (memberInfo != null) {
                    goToPay();
                }
            }
        });
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked before leaving so that returning through `goBack2` goes to the main
                // family-doctor screen.
                operated = true;
                openEditMember();
            }
        });
    }

    /**
     * Re-reads every extra except "isMaster" and redraws the page; a missing "memberInfo" leaves
     * all fields as they were.
     */
    private void readIntentData() {
        fromWhere = getIntent().getStringExtra("fromWhere");
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
        comboAndTeamInfo = (ComboAndTeamInfo) getIntent().getSerializableExtra("comboAndTeamInfo");
        masterIdCard = getIntent().getStringExtra("masterIdCard");
        address = getIntent().getStringExtra("address");
        showMemberInfo();
    }

    /**
     * 页面显示数据赋值
     */
    private void showMemberInfo() {
        if (memberInfo != null) {
            nameText.setText(memberInfo.getName());
            setTitle(memberInfo.getName());
            sexText.setText(memberInfo.getSex());
            // The birthday is taken from the ID number rather than from a separate field; see
            // `formatIdCard`.
            String birthday = formatIdCard(memberInfo.getIdCard());
            birthdayText.setText(birthday);
            String idCard = memberInfo.getIdCard();
            idCardText.setText(idCard);
            String signStatus = memberInfo.getSignStatus();
            masterStatus = memberInfo.getMaster();
            // Master codes other than "0" and "1" leave the master label unchanged.
            if ("0".equals(masterStatus)) {
                masterStatusText.setText("否");
            } else if ("1".equals(masterStatus)) {
                masterStatusText.setText("是");
            }
            phoneText.setText(memberInfo.getPhone());
            addressText.setText(address);
            long createTime = memberInfo.getCreateTime();
            // A createTime of 0 is treated as absent, so the add-date field keeps its previous
            // text; otherwise the time is shown in GMT+8 whatever the device zone.
            if(createTime != 0L){
              String addDate =  DateUtils.formatMillisInZone(createTime,DateUtils.isoDateTimeSecFormat,TimeZone.getTimeZone("GMT+8"));
                addDateText.setText(addDate);
            }
            // The fee comes from the Intent, not from `memberInfo`; a missing extra gives 0 and -1
            // hides the fee (see `showFee`).
            double fee = this.getIntent().getDoubleExtra("fee", 0);
            showFee(fee);
            // `isSelf` must be set before `updateSignStatus`, because every button rule in it
            // depends on this comparison.
            if (idCard.equalsIgnoreCase(AppPrefs.getString("idcard", ""))) {
                isSelf = true;
            } else {
                isSelf = false;
            }
            updateSignStatus(signStatus);
        }
    }

    /**
     * Maps server status codes to labels: "0" signed, "10" awaiting payment, "20" under review,
     * "30" rejected, "90" not applied, "80" terminated, anything else "未知". Only "0", "10", "30"
     * and "80" change layout visibility, and only for the member themself or a master; "20", "90"
     * and unknown codes leave whatever an earlier call made visible.
     */
    private void updateSignStatus(String signStatus) {
        String status = "未知";
        if ("0".equals(signStatus)) {
            status = "已签约";
            signStatusText.setTextColor(getResources().getColor(R.color.text_black_alpha1));
            showTerminateButton();
        } else if ("10".equals(signStatus)) {
            status = "待支付";
            signStatusText.setTextColor(getResources().getColor(R.color.text_black_alpha1));
            // Call order matters: `showPayingState` shows the pay row, `showCancelSignButton`
            // hides it again while showing the cancel button, and the next line re-shows it. Final
            // state for self/master: pay row and "取消" button visible, sign/delete row hidden.
            showPayingState();
            showCancelSignButton();
            if (isSelf || "1".equals(isMasterFlag)) {
                payLayout.setVisibility(View.VISIBLE);
            }
        } else if ("20".equals(signStatus)) {
            status = "待审核";
            signStatusText.setTextColor(getResources().getColor(R.color.text_black_alpha1));
        } else if ("30".equals(signStatus)) {
            status = "已拒绝";
            signStatusText.setTextColor(getResources().getColor(R.color.red));
            signButtonText.setText("重新签约");
            // Same layering as the pending case. `showRejectedState` shows the sign/delete row,
            // `showUnsignButtons` hides it while setting the exit/delete button, and the check
            // below restores it. Final state: re-sign row plus exit/delete button, with no pay
            // row.
            showRejectedState();
            showUnsignButtons();
            if (isSelf || "1".equals(isMasterFlag)) {
                signAndDeleteLayout.setVisibility(View.VISIBLE);
            }
        } else if ("90".equals(signStatus)) {
            status = "未申请";
            signStatusText.setTextColor(getResources().getColor(R.color.text_black_alpha1));
            signButtonText.setText("签约");
        } else if ("80".equals(signStatus)) {
            status = "已解约";
            signStatusText.setTextColor(getResources().getColor(R.color.text_black_alpha1));
            signButtonText.setText("重新签约");
            showRejectedState();
            showUnsignButtons();
            if (isSelf || "1".equals(isMasterFlag)) {
                signAndDeleteLayout.setVisibility(View.VISIBLE);
            }
        } else {
            signStatusText.setTextColor(getResources().getColor(R.color.text_black_alpha1));
        }
        signStatusText.setText(status);
    }

    /**
     * 显示未支付情况下界面按钮展示
     */
    private void showPayingState() {
        if (isSelf || "1".equals(isMasterFlag)) {
            payLayout.setVisibility(View.VISIBLE);
            signAndDeleteLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示已拒绝情况下界面按钮展示
     */
    private void showRejectedState() {
        if (isSelf || "1".equals(isMasterFlag)) {
            payLayout.setVisibility(View.GONE);
            signAndDeleteLayout.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.GONE);
        }
    }
    /**
     *显示中间的删除或退出按钮
     */
    private void showUnsignButtons() {
        // Self wins over master: a master viewing their own record gets "退出" (exit), a master
        // viewing another member gets "删除" (delete); both confirm through `confirmDeleteMember`.
        String string = "";
        String unsignMsg = "";
        if (isSelf) {
            string = "退出";
            unsignMsg = "退出此家庭？";
        } else if ("1".equals(isMasterFlag)) {
            string = "删除";
            unsignMsg = "删除此成员？";
        }
        if (isSelf || "1".equals(isMasterFlag)) {
            payLayout.setVisibility(View.GONE);
            signAndDeleteLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.VISIBLE);
            submitView.setText(string);
            final String msg = unsignMsg;
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDeleteMember(msg);
                }
            });
        }
        // A member who is the family master ("1") cannot exit their own family, so the button is
        // hidden after being set up.
        if (isSelf && "1".equals(masterStatus)) {
            submitView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示待支付情况下的中间的取消按钮
     */
    private void showCancelSignButton() {
        if (isSelf || "1".equals(isMasterFlag)) {
            payLayout.setVisibility(View.GONE);
            signAndDeleteLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.VISIBLE);
            submitView.setText("取消");
            // Confirming here calls `unsignMember`, the same request used for ending a contract,
            // with status "80".
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmCancelSign("取消此次签约吗？");
                }
            });
        }
    }

    /**
     * 显示已签约情况下的中间的解约按钮
     */
    private void showTerminateButton() {
        if (isSelf || "1".equals(isMasterFlag)) {
            payLayout.setVisibility(View.GONE);
            signAndDeleteLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.VISIBLE);
            submitView.setText("解约");
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmCancelSign("现在与家庭医生解约吗？");
                }
            });
        }
        // As in `showUnsignButtons`, the master cannot end their own contract from this screen.
        if (isSelf && "1".equals(masterStatus)) {
            submitView.setVisibility(View.GONE);
        }
    }

    private void showSignAndDeleteButtons() {
        if (isSelf || "1".equals(isMasterFlag)) {
            unbindSignLayout.setVisibility(View.GONE);
            signAndDeleteLayout.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
        }
    }

    private void showUnbindSignLayout() {
        if ((isSelf || "1".equals(isMasterFlag))
                && "0".equals(masterStatus)) {
            unbindSignLayout.setVisibility(View.VISIBLE);
            signAndDeleteLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.GONE);
        }
    }

    /**
     * Extracts the yyyyMMdd digits at positions 6 to 13 of the ID number and inserts dashes. For
     * example "19900101" becomes "1990-0101" after the first insert and "1990-01-01" after the
     * second (index 7 counts the first dash). A non-empty ID shorter than 14 characters throws; an
     * empty or null ID gives "".
     */
    private String formatIdCard(String idCard) {
        String birthday = "";
        if (!TextUtils.isEmpty(idCard)) {
            birthday = idCard.substring(6, 14);
            StringBuffer sb = new StringBuffer(birthday);
            sb.insert(4, "-");
            sb.insert(7, "-");
            birthday = sb.toString();
        }
        return birthday;
    }

    private void showFee(double fee) {
        // -1 means no fee to show: the amount is hidden, the pay-now text is greyed and the pay
        // text row is removed. Any other value, including 0, is shown with a fullwidth yen sign,
        // e.g. 120.0 gives "￥120.0".
        if (fee == -1) {
            feeText.setVisibility(View.INVISIBLE);
            payNowText.setTextColor(getResources().getColor(R.color.gray_bg_register_selected));
            payTextLayout.setVisibility(View.GONE);
        } else {
            payNowText.setTextColor(getResources().getColor(R.color.app_theme));
            feeText.setVisibility(View.VISIBLE);
            payTextLayout.setVisibility(View.VISIBLE);
            feeText.setText("\uffe5" + fee);
        }
    }

    private void goToPay() {
        // The payment URL is stored per hospital, so it is looked up with the current "hosId" as
        // scope.
        String hosId = AppPrefs.getString("hosId", "");
        String payForUrl = AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, "");
        String psnId = AppPrefs.getString("psnId", "");
        ToPayWebActivity.startPayForPsn(this, memberInfo.getSignId() + "", psnId, CommonCodes.ServiceType.FAMDOCSIGN.getCode(),
                payForUrl, 76);
        // This screen closes once the payment page is opened, so it is rebuilt from fresh data
        // afterwards rather than resumed.
        finish();
    }

    /**
     * 解约
     */
    private void unsignMember() {
        // With no network only a toast is shown; no loading dialog is opened and `operated` stays
        // as the confirm dialog set it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sysCode", AppPrefs.getString("sysCode", ""));
            object.put("psnId", AppPrefs.getString("psnId", ""));
            // Identifies the caller by the logged-in user's own ID card, while `signId` identifies
            // the member's contract being ended.
            object.put("idCard", AppPrefs.getString("idcard", ""));
            // Requests status "80", the same code `updateSignStatus` labels "已解约".
            object.put("signStatus", "80");
            object.put("signId", memberInfo.getSignId());
            // The dialog is shown before the request so that its cancel callback can abort it;
            // `responseCallback` dismisses it when any response arrives.
            loadingDialog.show(this, "正在解约中...", loadingCallback);
            requestHelper.request("120319", object.toString(),
                    AppPrefs.getString("token", ""), responseCallback,
                    unsignRequestCode);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 删除
     */
    private void deleteMember() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sysCode", AppPrefs.getString("sysCode", ""));
            object.put("psnId", AppPrefs.getString("psnId", ""));
            // Unlike `unsignMember`, this identifies the member by their own ID card and sends an
            // empty master ID.
            object.put("idCard", memberInfo.getIdCard());
            object.put("masterIdCard", "");
            loadingDialog.show(this, "正在删除中...", loadingCallback);
            requestHelper.request("120320", object.toString(),
                    AppPrefs.getString("token", ""), responseCallback,
                    deleteRequestCode);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 跳转重新签约
     */
    private void openEditMember() {
        // Forwards the same member, team, master and address extras this screen received, and sets
        // "signAgain" to true.
        Intent intent = new Intent(this, AddMemeberActivity.class);
        intent.putExtra("memberInfo", memberInfo);
        intent.putExtra("comboAndTeamInfo", comboAndTeamInfo);
        intent.putExtra("masterIdCard", masterIdCard);
        intent.putExtra("address", address);
        intent.putExtra("isMaster", isMasterFlag);
        intent.putExtra("signAgain", true);
        startActivity(intent);
    }

    /**
     * 签约
     */
    private void signMember() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sysCode", AppPrefs.getString("sysCode", ""));
            object.put("psnId", AppPrefs.getString("psnId", ""));
            object.put("teamId", comboAndTeamInfo.getTeamId());
            object.put("teamName", comboAndTeamInfo.getTeamName());
            object.put("comboId", comboAndTeamInfo.getComboId());
            object.put("comboName", comboAndTeamInfo.getComboName());
            object.put("validTerm", "");
            object.put("phone", memberInfo.getPhone());
            object.put("patName", memberInfo.getName());
            object.put("idCard", memberInfo.getIdCard());
            object.put("masterIdCard", masterIdCard);
            object.put("label", "");
            object.put("address", "");
            object.put("fee", comboAndTeamInfo.getComboFee() + "");
            object.put("hosId", comboAndTeamInfo.getHosId());
            loadingDialog.show(this, "正在签约中...", loadingCallback);
            requestHelper.request("120312", object.toString(),
                    AppPrefs.getString("token", ""), responseCallback,
                    signRequestCode);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * Used for the dialogs' "取消" button, which runs no action of its own.
     */
    private final View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private void confirmCancelSign(String msg) {
        DialogUtils.showTwoButtonDialog(this, AppConfigUtil.getStringByName("app_name", this), msg,
                "取消", "确定", noOpClickListener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the request is sent, so leaving goes to the main screen even
                        // if the request then fails or is cancelled.
                        operated = true;
                        unsignMember();
                    }
                });
    }

    private void confirmDeleteMember(String msg) {
        DialogUtils.showTwoButtonDialog(this, AppConfigUtil.getStringByName("app_name", this), msg,
                "取消", "确定", noOpClickListener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operated = true;
                        deleteMember();
                    }
                });
    }

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancelling the loading dialog aborts the pending request as well as closing the
            // dialog.
            requestHelper.cancel();
            loadingDialog.dismiss();
        }
    };

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int which) {
            // The server reports success with code "0" and returns the payload under "data". The
            // `which` value chosen when sending selects the branch.
            JSONObject jsonObject = JsonUtils.parse(response);
            if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                JSONObject object = JsonUtils.getJSONObject(jsonObject, "data");
                if (which == unsignRequestCode) {
                    if (object != null) {
                        String signStatus = JsonUtils.getString(object, "signStatus");
                        showToastNow("操作成功");
                        // If the affected member is the family master, the page leaves through
                        // `goBack2` (which goes to the main screen because `operated` is set).
                        // Otherwise it redraws with the status returned by the server.
                        if ("1".equals(masterStatus)) {
                            goBack2();
                        } else {
                            updateSignStatus(signStatus);
                        }
                    }
                } else if (which == signRequestCode) {
                    if (object != null) {
                        String signStatus = JsonUtils.getString(object, "signStatus");
                        String createTime = JsonUtils.getString(object, "createTime");
                        addDateText.setText(createTime);
                        showToastNow("签约成功，请进行支付");
                        updateSignStatus(signStatus);
                    }
                } else if (which == deleteRequestCode) {
                    if (object != null) {
                        String signStatus = JsonUtils.getString(object, "signStatus");
                        // Only a returned status of "90" counts as removed; any other status
                        // leaves the page as it is, with no message.
                        if ("90".equals(signStatus)) {
                            showToastNow("操作成功");
                            Intent intent = new Intent(MemberInfoActivity.this,
                                    FamDocMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                // Code "501" starts the captcha flow; any other failure shows the server's
                // "messageOut" text.
                if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(jsonObject, "messageOut"));
                }
            }
            // Runs for every response, success or failure, so the loading dialog never stays open
            // after a reply.
            loadingDialog.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here, and it is consumed; repeats from a held
        // key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack2();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void handleBack(View view) {
        goBack2();
    }

    private void goBack2() {
        // A plain finish is enough only when the page was opened from "main" and nothing was
        // changed. Otherwise `FamDocMainActivity` is started so it shows current data, and this
        // activity is not finished here.
        if ("main".equals(fromWhere) && !operated) {
            finish();
        } else {
            Intent intent = new Intent(this, FamDocMainActivity.class);
            startActivity(intent);
        }
    }
}
