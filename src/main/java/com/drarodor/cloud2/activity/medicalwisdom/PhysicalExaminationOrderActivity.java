/*
 * Collects the details of a checkup package order, checks them against the package's restrictions
 * and submits the order to the server. Package data arrives as intent extras, and the user's name,
 * ID card and phone come from AppPrefs. Marriage and pregnancy options are copied from static term
 * lists on PhysicalExaminationIndexActivity. The reservation time comes back from
 * PhysicalChooseTimeActivity through onActivityResult. The submit and notice requests share one
 * callback that branches on request code: a submit reply opens PhysicalOrderDetailActivity, and a
 * notice reply renders HTML and caches it in AppPrefs so later visits skip the query.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.PickerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalExaminationOrderActivity extends BaseActivity {
    /**
     * Must match the literal 0 passed to startActivityForResult in the time row's click handler.
     */
    private static final int TIME_REQUEST_CODE = 0;
    /**
     * The two request codes must differ, because requestCallback tells submit replies from notice
     * replies only by this value.
     */
    private static int SUBMIT_REQUEST_CODE = 1;
    private static int QUERY_REQUEST_CODE = 2;

    private String pregnantName;
    /**
     * The picked* fields hold the wheel's current choice while a picker dialog is open. They are
     * copied into the name and value fields only when OK is pressed, so Cancel leaves the
     * committed choice untouched.
     */
    private String pickedPregnantName;
    private String pregnantValue;
    private String pickedPregnantValue;

    /**
     * marriageName is shown to the user, while marriageValue is the term code that is submitted
     * and compared against packageDetailMarriage.
     */
    private String marriageName;
    private String pickedMarriageName;
    private String marriageValue;
    private String pickedMarriageValue;

    /**
     * The package* fields come from intent extras. A non-empty packageMarriage or packagePregnant
     * fixes that choice and disables its picker. A non-empty packageSex, packageDetailMarriage or
     * packageDetailPregnant must match the user's value for validateOrder to pass.
     */
    private String packageCode;
    private String packageMarriage;
    private String packagePregnant;
    private String packageSex;
    private String idCard;
    private String packageDetailMarriage;
    private String packageDetailPregnant;
    private String price;
    private String phoneNumber;
    private String reservationDate;
    private String reservationAmPm;
    private String reservationAmPmName;
    /**
     * Set from a submit reply, either as the new order id or as the existing unpaid one, and
     * passed on to PhysicalOrderDetailActivity.
     */
    private String platCheckupId;
    private Dialog dialog;
    private TextView packageNameView;
    private TextView feeView;
    private TextView usernameView;
    private TextView sexView;
    private TextView idCardView;
    private TextView phoneView;
    private TextView marriageView;
    private TextView pregnantView;
    private TextView timeView;
    private WebView noticeWebView;
    private TextView submitButton;
    private final HttpRequester httpRequest = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private RelativeLayout timeLayout;
    private RelativeLayout marriageLayout;
    private RelativeLayout pregnantLayout;
    /**
     * Local filtered copies of the static term lists; initData refills them each time it runs.
     */
    private List<TermBean> marriageTerms = ListUtils.newArrayList();
    private List<TermBean> pregnantTerms = ListUtils.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.physical_order);
        this.setTitle("体检套餐订单");

        // The extras must be read before initData, which uses packageMarriage and packagePregnant
        // to decide whether the pickers are enabled.
        this.packageCode = this.getIntent().getStringExtra("packageCode");
        this.packageMarriage = this.getIntent().getStringExtra("packageMarriage");
        this.packagePregnant = this.getIntent().getStringExtra("packagePregnant");
        this.packageSex = this.getIntent().getStringExtra("packageSex");
        this.packageDetailPregnant = this.getIntent().getStringExtra("packageDetailPregnant");
        this.packageDetailMarriage = this.getIntent().getStringExtra("packageDetailMarriage");
        this.initViews();
        this.initData();
        // A notice cached by an earlier successful query is shown directly; the server is asked
        // only when nothing has been cached yet.
        String physicalExaminationNotice = AppPrefs.getString("PHYSICAL_NOTICE", "");
        if (StringUtils2.isNotEmpty(physicalExaminationNotice)) {
            this.noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            this.noticeWebView.loadDataWithBaseURL(null, physicalExaminationNotice,
                    "text/html", "utf-8", null);
        } else {
            queryNotice();
        }
    }

    private void initViews() {
        this.packageNameView = (TextView) this.findViewById(R.id.tv_package_name);
        this.feeView = (TextView) this.findViewById(R.id.tv_fee);
        this.usernameView = (TextView) this.findViewById(R.id.tv_username);
        this.sexView = (TextView) this.findViewById(R.id.tv_usersex);
        this.idCardView = (TextView) this.findViewById(R.id.tv_idcard);
        this.phoneView = (TextView) this.findViewById(R.id.tv_phonenumber);
        this.marriageView = (TextView) this.findViewById(R.id.tv_marriage);
        this.pregnantView = (TextView) this.findViewById(R.id.tv_pregnant);
        this.timeView = (TextView) this.findViewById(R.id.tv_physical_time);
        this.noticeWebView = (WebView) this.findViewById(R.id.wv_notice);
        this.submitButton = (Button) this.findViewById(R.id.bt_submit);
        this.timeLayout = (RelativeLayout) this.findViewById(R.id.rl_choose_time);
        this.marriageLayout = (RelativeLayout) this.findViewById(R.id.rl_marriage);
        this.pregnantLayout = (RelativeLayout) this.findViewById(R.id.rl_pregnant);
        this.submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhysicalExaminationOrderActivity.this.validateOrder()) {
                    PhysicalExaminationOrderActivity.this.submitOrder();
                }
            }
        });
        this.timeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PhysicalExaminationOrderActivity.this, PhysicalChooseTimeActivity.class);
                intent.putExtra("packageCode", PhysicalExaminationOrderActivity.this.packageCode);
                // The reply is handled in onActivityResult, which fills reservationDate and the
                // am/pm fields.
                PhysicalExaminationOrderActivity.this.startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * The checks run in a fixed order and only the first failure is shown. Required choices are
     * checked first, then package compatibility. Example: packageSex "2" with an ID card for which
     * IdCardUtils.getSex returns "1" fails the fourth check. An empty package restriction skips
     * its compatibility check.
     */
    private boolean validateOrder() {
        boolean submit = false;
        String genderCode = IdCardUtils.getSex(this.idCard);
        if (StringUtils2.isEmpty(this.marriageName)) {
            DialogUtils.showInfoDialog(this, "提示", "请选择婚姻状况！", "确定");
        } else if (StringUtils2.isEmpty(this.pregnantName)) {
            DialogUtils.showInfoDialog(this, "提示", "请选择备孕状况！", "确定");
        } else if (StringUtils2.isEmpty(this.reservationDate)) {
            DialogUtils.showInfoDialog(this, "提示", "请选择预约体检时间！", "确定");
        } else if (StringUtils2.isNotEmpty(this.packageSex) && !this.packageSex.equals(genderCode)) {
            DialogUtils.showInfoDialog(this, "提示", "您选择的套餐与您的性别不符，请重新选择套餐！", "确定");
        } else if (StringUtils2.isNotEmpty(this.packageDetailMarriage) && !this.packageDetailMarriage.equals(this.marriageValue)) {
            DialogUtils.showInfoDialog(this, "提示", "您选择的套餐与您的婚姻状况不符，请重新选择套餐！", "确定");
        } else if (StringUtils2.isNotEmpty(this.packageDetailPregnant) && !this.packageDetailPregnant.equals(this.pregnantValue)) {
            DialogUtils.showInfoDialog(this, "提示", "您选择的套餐与您的备孕状况不符，请重新选择套餐！", "确定");
        } else {
            submit = true;
        }
        return submit;
    }

    private void initData() {
        Intent intent = this.getIntent();
        this.packageNameView.setText(intent.getStringExtra("packageName"));
        this.price = intent.getStringExtra("price");
        this.feeView.setText(this.price + "元");
        this.usernameView.setText(AppPrefs.getString("name", ""));
        this.idCard = AppPrefs.getString("idcard", "");
        this.idCardView.setText(idCard);
        // Any sex code other than "2" is shown with the male label.
        String sex = IdCardUtils.getSex(this.idCard).equals("2") ? "女" : "男";
        this.sexView.setText(sex);
        this.phoneNumber = AppPrefs.getString("phoneNumber", "");
        this.phoneView.setText(this.phoneNumber);
        // Clearing first keeps repeated calls from appending duplicate terms.
        if (this.marriageTerms != null && this.marriageTerms.size() > 0) {
            marriageTerms.clear();
        }
        if (this.pregnantTerms != null && this.pregnantTerms.size() > 0) {
            pregnantTerms.clear();
        }
        // Terms with an empty code are dropped, so they never appear in the picker or get matched
        // below.
        for (TermBean term : PhysicalExaminationIndexActivity.marriageTerms) {
            if (StringUtils2.isNotEmpty(term.getCode())) {
                this.marriageTerms.add(term);
            }
        }
        // When the package fixes marriage, the first term whose code equals packageMarriage is
        // preselected and no click listener is attached, so the row cannot be changed. If no code
        // matches, marriageName stays null, and validateOrder keeps showing the marriage prompt
        // with no picker to resolve it.
        if (StringUtils2.isNotEmpty(this.packageMarriage)) {
            if ((this.marriageTerms != null) && (this.marriageTerms.size() > 0)) {
                for (TermBean v : this.marriageTerms) {
                    if (v.getCode().equals(this.packageMarriage)) {
                        this.marriageName = v.getMeaning();
                        this.marriageValue = v.getCode();
                        break;
                    }
                }
            }
            this.marriageView.setText(this.marriageName);
        } else {
            this.marriageLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showMarriagePicker();
                }
            });
        }

        for (TermBean term : PhysicalExaminationIndexActivity.conceiveTerms) {
            if (StringUtils2.isNotEmpty(term.getCode())) {
                this.pregnantTerms.add(term);
            }
        }
        // Same rule as for marriage: a fixed packagePregnant preselects the matching term and
        // leaves the row without a picker.
        if (StringUtils2.isNotEmpty(this.packagePregnant)) {
            if ((this.pregnantTerms != null) && (this.pregnantTerms.size() > 0)) {
                for (TermBean v : this.pregnantTerms) {
                    if (v.getCode().equals(this.packagePregnant)) {
                        this.pregnantName = v.getMeaning();
                        this.pregnantValue = v.getCode();
                        break;
                    }
                }
            }
            this.pregnantView.setText(this.pregnantName);
        } else {
            this.pregnantLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showPregnantPicker();
                }
            });
        }

    }

    private void queryNotice() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("hosId", AppPrefs.getString("hosId", ""));
                // typeFlag differs from the notice activity's query, so this request asks for a
                // different notice under the same service code.
                object.put("typeFlag", "10");
                this.loadingDialog.show(this, "正在查询中...", this.loadingCancelListener);
                // the notice query goes through the requester inherited from BaseActivity
                httpRequester.request("10040401", object.toString(), AppPrefs.getString("token", (String) null), this.requestCallback, QUERY_REQUEST_CODE);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

    /**
     * Called only after validateOrder passes, so marriage, pregnancy and reservation fields are
     * already set. Sex and birthday are derived from the ID card rather than entered.
     */
    private void submitOrder() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("hosId", AppPrefs.getString("hosId", ""));
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("patName", AppPrefs.getString("name", ""));
                object.put("cardId", this.idCard);
                object.put("sex", IdCardUtils.getSex(this.idCard));
                object.put("birthday", IdCardUtils.getBirthday(this.idCard));
                object.put("packageName", this.packageNameView.getText().toString());
                object.put("packageCode", this.packageCode);
                object.put("price", this.price);
                object.put("marriage", this.marriageValue);
                object.put("pregnant", this.pregnantValue);
                object.put("resDate", this.reservationDate);
                object.put("ampm", this.reservationAmPm);
                object.put("phone", this.phoneNumber);
                object.put("source", "2");
            } catch (JSONException e) {
                LogUtils.log(e.getMessage());
            }

            this.loadingDialog.show(this, "正在提交中...", this.loadingCancelListener);
            this.httpRequest.request("102404", object.toString(), AppPrefs.getString("token", (String) null), this.requestCallback, SUBMIT_REQUEST_CODE);
        }
    }

    LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            PhysicalExaminationOrderActivity.this.httpRequest.cancel();
            PhysicalExaminationOrderActivity.this.loadingDialog.dismiss();
        }
    };

    ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String str, int what) {
            JSONObject response = JsonUtils.parse(str);
            // Dismissed before branching, so the spinner closes for every reply, including
            // unparseable ones.
            PhysicalExaminationOrderActivity.this.loadingDialog.dismiss();
            if (what == SUBMIT_REQUEST_CODE) {
                // Code "0" opens the order detail screen for the newly created platCheckupId;
                // without a data object nothing happens.
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(response, "data");
                    if (data != null) {
                        PhysicalExaminationOrderActivity.this.platCheckupId = JsonUtils.getString(data, "platCheckupId");
                        Intent intent = new Intent(PhysicalExaminationOrderActivity.this, PhysicalOrderDetailActivity.class);
                        intent.putExtra("platCheckupId", PhysicalExaminationOrderActivity.this.platCheckupId);
                        PhysicalExaminationOrderActivity.this.startActivity(intent);
                    }
                } else {
                    // Code "2" means an unpaid order already exists. Its id is read from
                    // "unPayforExist" into platCheckupId, and a non-cancelable dialog, defaulting
                    // to a pending-payment message, leads through confirmListener to that order's
                    // detail screen.
                    if (JsonUtils.getString(response, "code").equals("2")) {
                        JSONObject data = JsonUtils.getJSONObject(response, "data");
                        if (data != null) {
                            PhysicalExaminationOrderActivity.this.platCheckupId = JsonUtils.getString(data, "unPayforExist");
                        }
                        String messageOut = JsonUtils.getString(data, "messageOut");
                        if (StringUtils2.isEmpty(messageOut)) {
                            messageOut = "您尚有一笔预约单等待支付";
                        }
                        new AlertDialogBuilder(PhysicalExaminationOrderActivity.this).builder().setTitle(AppPrefs.getString("app_name", "")).setMessage(messageOut).setPositiveButton("确定", PhysicalExaminationOrderActivity.this.confirmListener).setCancelable(false).show();
                    } else {
                        // Any other failure shows the server's messageOut, or a generic
                        // retry-later message when none is given.
                        String messageOut = JsonUtils.getString(response, "messageOut");
                        if (StringUtils2.isNotEmpty(messageOut)) {
                            alertMyDialog(messageOut);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            }
            // Unlike the submit branch, this one requires a parsed response before reading it.
            if (what == QUERY_REQUEST_CODE && (response != null)) {
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(response, "data");
                    if (data != null) {
                        String notice = JsonUtils.getString(data, "content");
                        PhysicalExaminationOrderActivity.this.noticeWebView.getSettings()
                                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        if (StringUtils2.isNotEmpty(notice)) {
                            // Caching the notice here lets onCreate skip queryNotice on later
                            // visits.
                            AppPrefs.putString("PHYSICAL_NOTICE", notice);
                            PhysicalExaminationOrderActivity.this.noticeWebView.loadDataWithBaseURL(null, notice,
                                    "text/html", "utf-8", null);
                        }
                    }
                } else {
                    // Code "501" calls BaseActivity.getCaptcha(); other errors show messageOut
                    // only when it is present.
                    if ("501".equals(JsonUtils.getString(response, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(response, "messageOut");
                        if (StringUtils2.isNotEmpty(messageOut)) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads platCheckupId when clicked, so it opens whichever order the most recent submit reply
     * stored.
     */
    private final OnClickListener confirmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PhysicalExaminationOrderActivity.this, PhysicalOrderDetailActivity.class);
            intent.putExtra("platCheckupId", PhysicalExaminationOrderActivity.this.platCheckupId);
            PhysicalExaminationOrderActivity.this.startActivity(intent);
        }
    };

    /**
     * Builds a fresh bottom-sheet dialog on each call and replaces the dialog field. The wheel
     * writes into the picked* fields, and only OK commits them.
     */
    private void showMarriagePicker() {
        this.dialog = new Dialog(PhysicalExaminationOrderActivity.this, R.style.dialog_rounded);
        LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_choose_condition, null);
        PickerView finalDateList = (PickerView) view.findViewById(R.id.lv_data);
        finalDateList.setData(this.marriageTerms);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // This call runs after setAttributes and overrides the CENTER gravity set just above, so
        // the full-width dialog sits at the bottom of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        finalDateList.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String order, String orderCode) {
                PhysicalExaminationOrderActivity.this.pickedMarriageName = order;
                PhysicalExaminationOrderActivity.this.pickedMarriageValue = orderCode;
            }
        });
        // An existing choice is reselected on the wheel. Otherwise the first term is preselected
        // and stored as picked, so pressing OK without scrolling commits it. With no terms,
        // nothing is preselected.
        if (StringUtils2.isNotEmpty(this.marriageName)) {
            finalDateList.setSelected(this.marriageName);
        } else if (!this.marriageTerms.isEmpty()) {
            this.pickedMarriageName = this.marriageTerms.get(0).getMeaning();
            this.pickedMarriageValue = this.marriageTerms.get(0).getCode();
            finalDateList.setSelected(this.pickedMarriageName);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty picked value leaves the committed choice unchanged, but the label is
                // still refreshed.
                if (StringUtils2.isNotEmpty(PhysicalExaminationOrderActivity.this.pickedMarriageValue)) {
                    PhysicalExaminationOrderActivity.this.marriageValue = PhysicalExaminationOrderActivity.this.pickedMarriageValue;
                    PhysicalExaminationOrderActivity.this.marriageName = PhysicalExaminationOrderActivity.this.pickedMarriageName;
                }
                PhysicalExaminationOrderActivity.this.marriageView.setText(PhysicalExaminationOrderActivity.this.marriageName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Mirrors showMarriagePicker for the pregnancy terms, with the same picked-then-commit rule
     * and the same bottom placement.
     */
    private void showPregnantPicker() {
        this.dialog = new Dialog(PhysicalExaminationOrderActivity.this, R.style.dialog_rounded);
        LayoutInflater inflater = (LayoutInflater) dialog.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_choose_condition, null);
        PickerView finalDateList = (PickerView) view.findViewById(R.id.lv_data);
        finalDateList.setData(this.pregnantTerms);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        finalDateList.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String order, String orderCode) {
                PhysicalExaminationOrderActivity.this.pickedPregnantName = order;
                PhysicalExaminationOrderActivity.this.pickedPregnantValue = orderCode;
            }
        });
        // An existing choice is reselected. Otherwise the first pregnancy term becomes the picked
        // default so that OK alone commits it.
        if (StringUtils2.isNotEmpty(this.pregnantName)) {
            finalDateList.setSelected(this.pregnantName);
        } else if (!this.pregnantTerms.isEmpty()) {
            this.pickedPregnantName = this.pregnantTerms.get(0).getMeaning();
            this.pickedPregnantValue = this.pregnantTerms.get(0).getCode();
            finalDateList.setSelected(this.pickedPregnantName);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils2.isNotEmpty(PhysicalExaminationOrderActivity.this.pickedPregnantValue)) {
                    PhysicalExaminationOrderActivity.this.pregnantName = PhysicalExaminationOrderActivity.this.pickedPregnantName;
                    PhysicalExaminationOrderActivity.this.pregnantValue = PhysicalExaminationOrderActivity.this.pickedPregnantValue;
                }
                PhysicalExaminationOrderActivity.this.pregnantView.setText(PhysicalExaminationOrderActivity.this.pregnantName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the time request is used; a cancelled picker leaves the
        // previous reservation in place.
        if (requestCode == TIME_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                this.reservationDate = bundle.getString("scheme");
                this.reservationAmPm = bundle.getString("ampm");
                this.reservationAmPmName = bundle.getString("ampmName");
                // The label is the formatted date, one space, then the am/pm display name, while
                // the raw scheme and ampm values are what submitOrder sends.
                String timeName = DateUtils.formatDate(this.reservationDate) + " " + reservationAmPmName;
                this.timeView.setText(timeName);
            }
        }
    }
}
