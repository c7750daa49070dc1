/*
 * Shows live queue-calling numbers for the current hospital and lets the user switch queue kinds
 * through a radio group. The visible radio buttons come from a comma-separated preference list.
 * Each button change records a kind code in selectedType and, for department-style kinds, a level
 * code in callType, then empties the shared callNumbers list and sends one of three requests. All
 * three replies arrive in responseCallback, which tells them apart by request code, rebuilds
 * callNumbers from the JSON and calls refreshList to attach a fresh adapter. initViews must run
 * before initData, because selecting the first tab in initData fires the listener that initViews
 * installs.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.MyCallAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MyCallNumBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCallNumberActivity extends BaseActivity {
    /**
     * One progress dialog is shared by all three queries. It is closed at the start of every
     * reply, or by progressCallback when the user cancels.
     */
    private final LoadingDialog progressHelper = new LoadingDialog();
    /**
     * These request codes go out with each sendRequest and come back to responseCallback, which
     * compares them to choose the parser, so the three values must stay distinct.
     */
    private static int requestMyCall = 1;
    private static int requestDeptCall = 2;
    private static int requestCheckCall = 3;
    /**
     * Holds the trimmed card or admission number last sent by queryCheckNumber. The reply handler
     * writes it to preferences only when the reply succeeds.
     */
    private String cardNumber;
    protected HttpRequester requestSender = new HttpRequester();
    /**
     * This list is shared with every adapter built here. It is always cleared and refilled in
     * place, so the adapter and the response handler see the same rows.
     */
    private List<MyCallNumBean> callNumbers = new ArrayList<>();
    private MyCallAdapter adapter = null;
    /**
     * Stays 0 until a tab is checked. After that it holds 1 to 7, matching the codes in
     * showTypeRadio, and it is handed to MyCallAdapter.
     */
    private int selectedType = 0;
    private RefreshListView callListView;
    private TextView emptyText;
    private RadioGroup typeGroup;
    private RadioButton departmentRadio;
    private RadioButton expertRadio;
    private RadioButton commonRadio;
    private RadioButton checkRadio;
    private RadioButton myRadio;
    private RadioButton inspectionRadio;
    private RadioButton pharmacyRadio;
    private Button checkButton;
    private EditText checkEdit;
    private View checkLayout;
    private View noticeLayout;
    private TextView noticeText;
    /**
     * Level code sent as "type" by queryDeptCallNumbers. It changes only when a department-style
     * tab becomes newly selected, so the kind 2 tab leaves the previous value in place.
     */
    private String callType;
    // preference key of the saved card number, the person id is appended in initData()
    private String checkKeyPrefix = "xy3Check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_call_number);
        String title = getIntent().getStringExtra("activityTitle");
        // Uses the caller's title when one is given; otherwise it falls back to a fixed title.
        setTitle(TextUtils.isEmpty(title) ? "\u6392\u961f\u53eb\u53f7" : title);
        initViews();
        initData();
    }

    private void initViews() {
        // load notice layout
        noticeLayout = findViewById(R.id.refresh_notice_layout);
        //load notice text
        noticeText = (TextView) findViewById(R.id.hmyl_notice);
        // load call number statistic information
        callListView = (RefreshListView) findViewById(R.id.lv_call_num);
        emptyText = (TextView) findViewById(R.id.tv_nodata);
        // load radio button group
        typeGroup = (RadioGroup) findViewById(R.id.rg_view);
        departmentRadio = (RadioButton) findViewById(R.id.rb_department_call);
        expertRadio = (RadioButton) findViewById(R.id.rb_expert_call);
        commonRadio = (RadioButton) findViewById(R.id.rb_common_call);
        checkRadio = (RadioButton) findViewById(R.id.rb_check_call);
        myRadio = (RadioButton) findViewById(R.id.rb_my_call);
        inspectionRadio = (RadioButton) findViewById(R.id.rb_inspection_call);
        pharmacyRadio = (RadioButton) findViewById(R.id.rb_pharmacy_call);
        //load check layout
        checkButton = (Button) findViewById(R.id.xy3_check_btn);
        checkEdit = (EditText) findViewById(R.id.xy3_check_edit);
        checkLayout = findViewById(R.id.xye_check_layout);
        //set query button click
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(checkEdit);
                queryCheckNumber();
            }
        });
        // set callback of the return button
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first adapter is built with selectedType still 0. refreshList replaces it after
        // every reply.
        adapter = new MyCallAdapter(this, callNumbers, selectedType);
        callListView.setAdapter(adapter);
        callListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the query for the current kind. Kind 5 with card query turned
                // off, and kind 0 before any tab is checked, both use the department query, and
                // for kind 0 callType is still unset.
                if (selectedType == 2) {
                    queryMyCallNumbers();
                } else if (selectedType == 5 && AppConfig.isCardQueryEnabled()) {
                    queryCheckNumber();
                } else {
                    queryDeptCallNumbers();
                }
            }
        });
        // Every case empties the list before querying. This keeps rows of the previous kind from
        // showing under the new tab while its request is in flight.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //科室叫号
                    case R.id.rb_department_call:
                        // The guard skips reassigning when the same kind is reported again, so
                        // callType keeps its current value.
                        if (selectedType != 1) {
                            selectedType = 1;
                            callType = CommonCodes.DoctorLevel.BOTH.getCode();
                        }
                        clearCallNumbers();
                        queryDeptCallNumbers();
                        checkLayout.setVisibility(View.GONE);
                        break;
                    //过号叫号
                    case R.id.rb_my_call:
                        if (selectedType != 2) {
                            selectedType = 2;
                        }
                        clearCallNumbers();
                        queryMyCallNumbers();
                        checkLayout.setVisibility(View.GONE);
                        break;
                    //专家叫号
                    case R.id.rb_expert_call:
                        if (selectedType != 3) {
                            selectedType = 3;
                            callType = CommonCodes.DoctorLevel.EXPERT.getCode();
                        }
                        clearCallNumbers();
                        queryDeptCallNumbers();
                        checkLayout.setVisibility(View.GONE);
                        break;
                    //普通叫号
                    case R.id.rb_common_call:
                        if (selectedType != 4) {
                            selectedType = 4;
                            callType = CommonCodes.DoctorLevel.COMMON.getCode();
                        }
                        clearCallNumbers();
                        queryDeptCallNumbers();
                        checkLayout.setVisibility(View.GONE);
                        break;
                    //检查检验
                    case R.id.rb_check_call:
                        if (selectedType != 5) {
                            selectedType = 5;
                            callType = CommonCodes.DoctorLevel.CHECK.getCode();
                        }
                        // query by the entered card number
                        if (AppConfig.isCardQueryEnabled()) {
                            checkLayout.setVisibility(View.VISIBLE);
                            clearCallNumbers();
                            if (!TextUtils.isEmpty(checkEdit.getText().toString().trim())) {
                                queryCheckNumber();
                            }
                        } else {
                            checkLayout.setVisibility(View.GONE);
                            clearCallNumbers();
                            queryDeptCallNumbers();
                        }
                        break;
                    //住院处叫号
                    case R.id.rb_inspection_call:
                        if (selectedType != 6) {
                            selectedType = 6;
                            callType = CommonCodes.DoctorLevel.INSPECTION.getCode();
                        }
                        checkLayout.setVisibility(View.GONE);
                        clearCallNumbers();
                        queryDeptCallNumbers();
                        break;
                    //药房叫号
                    case R.id.rb_pharmacy_call:
                        if (selectedType != 7) {
                            selectedType = 7;
                            callType = CommonCodes.DoctorLevel.PHARMACY.getCode();
                        }
                        checkLayout.setVisibility(View.GONE);
                        clearCallNumbers();
                        queryDeptCallNumbers();
                        break;
                    default:
                        break;
                }
            }
        };
        typeGroup.setOnCheckedChangeListener(radioListener);
    }

    /**
     * Shows or hides the notice text, then hides every tab. It then reveals only the tabs whose
     * codes are stored under QUEUE_TYPE for the current hospital id.
     */
    private void initData() {
        if (AppConfig.isRefreshNoticeEnabled()) {
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.GONE);
        }
        emptyText.setText("\u6682\u65e0\u53eb\u53f7");
        emptyText.setVisibility(View.GONE);
        departmentRadio.setVisibility(View.GONE);
        expertRadio.setVisibility(View.GONE);
        commonRadio.setVisibility(View.GONE);
        checkRadio.setVisibility(View.GONE);
        myRadio.setVisibility(View.GONE);
        inspectionRadio.setVisibility(View.GONE);
        pharmacyRadio.setVisibility(View.GONE);
        String hosId = AppPrefs.getString("hosId", "");
        String types = AppPrefs.getScopedString("QUEUE_TYPE", hosId, "");
        // An empty preference yields zero entries instead of split's single empty string. For
        // example, "1,2,5" gives three entries, so the group shows the department, my and check
        // tabs; "3" gives one entry.
        String[] typeArray = TextUtils.isEmpty(types) ? new String[0] : types.split(",");
        if (typeArray.length > 1) {
            typeGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < typeArray.length; i++) {
                String type = typeArray[i];
                showTypeRadio(type);
            }
        } else if (typeArray.length == 1) {
            // With a single kind the group is hidden, but its only button is still checked by
            // selectFirstRadio, and that triggers the query.
            typeGroup.setVisibility(View.GONE);
            String type = typeArray[0];
            showTypeRadio(type);
        } else {
            // With no configured kinds, the group falls back to the department and my tabs.
            typeGroup.setVisibility(View.VISIBLE);
            departmentRadio.setVisibility(View.VISIBLE);
            myRadio.setVisibility(View.VISIBLE);
        }
        // Selects the first tab right away unless the first-visit notice is about to be shown. In
        // that case the notice's click handler selects it after dismissal.
        if (!AppConfig.isRefreshNoticeEnabled() || !AppPrefs.getBoolean("ISFIRST_REFRESH_CALL_NUM", true)) {
            selectFirstRadio();
        }
        // The person id is appended to the field itself, which gives the per-person key used to
        // restore and later save the card number.
        checkKeyPrefix += AppPrefs.getString("psnId", "");
        cardNumber = AppPrefs.getString(checkKeyPrefix, "");
        if (!TextUtils.isEmpty(cardNumber)) {
            checkEdit.setText(cardNumber);
            checkEdit.setSelection(cardNumber.length() - 1);
        }
        // on the first visit show the notice, the first tab is selected once it is dismissed
        if (AppConfig.isRefreshNoticeEnabled() && AppPrefs.getBoolean("ISFIRST_REFRESH_CALL_NUM", true)) {
            noticeLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.GONE);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeLayout.setVisibility(View.GONE);
                    AppPrefs.putBoolean("ISFIRST_REFRESH_CALL_NUM", false);
                    selectFirstRadio();
                }
            });
        }
    }

    /**
     * Asks the input method to hide the keyboard only when it reports itself active, using the
     * token of the given view's window.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Maps codes "1" to "7" to their tabs. Any other code matches no case and reveals nothing, so
     * a list made only of unknown codes leaves no visible tab to select.
     */
    private void showTypeRadio(String type) {
        switch (type) {
            //科室叫号
            case "1":
                departmentRadio.setVisibility(View.VISIBLE);
                break;
            //过号叫号
            case "2":
                myRadio.setVisibility(View.VISIBLE);
                break;
            //专家叫号
            case "3":
                expertRadio.setVisibility(View.VISIBLE);
                break;
            //普通叫号
            case "4":
                commonRadio.setVisibility(View.VISIBLE);
                break;
            //检查检验
            case "5":
                checkRadio.setVisibility(View.VISIBLE);
                break;
            //住院处
            case "6":
                inspectionRadio.setVisibility(View.VISIBLE);
                break;
            //药房
            case "7":
                pharmacyRadio.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Tries the tabs in a fixed priority that differs from code order: department, expert, common,
     * check, my, inspection, pharmacy. Checking a tab fires the group listener, which loads its
     * data. If no tab is visible, nothing is selected or loaded.
     */
    private void selectFirstRadio() {
        //科室叫号
        if (departmentRadio.getVisibility() == View.VISIBLE) {
            departmentRadio.setChecked(true);
            //专家叫号
        } else if (expertRadio.getVisibility() == View.VISIBLE) {
            expertRadio.setChecked(true);
            //普通到诊
        } else if (commonRadio.getVisibility() == View.VISIBLE) {
            commonRadio.setChecked(true);
            //检查检验
        } else if (checkRadio.getVisibility() == View.VISIBLE) {
            checkRadio.setChecked(true);
            //过号叫号
        } else if (myRadio.getVisibility() == View.VISIBLE) {
            myRadio.setChecked(true);
            //住院处
        } else if (inspectionRadio.getVisibility() == View.VISIBLE) {
            inspectionRadio.setChecked(true);
            //药房
        } else if (pharmacyRadio.getVisibility() == View.VISIBLE) {
            pharmacyRadio.setChecked(true);
        }
    }

    /**
     * 科室叫号
     */
    private void queryDeptCallNumbers() {
        // 判断网络连接
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // When offline, no request is sent and only a dialog is shown.
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject parameter = new JSONObject();
            try {
                // Sends request 100802 with the system code, hospital id and callType as the
                // level. The reply is parsed under requestDeptCall.
                parameter.put("sysCode", AppPrefs.getString("sysCode", null));
                parameter.put("hosId", AppPrefs.getString("hosId", ""));
                parameter.put("type", callType);

                progressHelper.show(MyCallNumberActivity.this,
                        "\u6b63\u5728\u67e5\u8be2\u4e2d...",
                        progressCallback);

                requestSender.sendRequest("100802", parameter.toString(),
                        AppPrefs.getString("token", ""),
                        this.responseCallback,
                        requestDeptCall);
            } catch (JSONException e) {

            }
        }
    }

    private void queryCheckNumber() {
        // Without a number, shows an info dialog and ends the refresh animation, so a
        // pull-to-refresh does not stay spinning.
        if (TextUtils.isEmpty(checkEdit.getText().toString())) {
            DialogUtils.showInfoDialog(this, AppPrefs.getString("app_name", ""), "\u8bf7\u8f93\u5165\u5c31\u8bca\u5361\u53f7\u6216\u4f4f\u9662\u53f7", "\u786e\u8ba4");
            callListView.onRefreshComplete();
        } else {
            // Keeps the trimmed value so that the reply's success branch saves exactly the number
            // that was sent.
            cardNumber = checkEdit.getText().toString().trim();
            // 判断网络连接
            if (!NetworkUtils.isNetworkAvailable(this)) {
                alertMyDialog(getString(R.string.no_network));
            } else {
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("hosId", AppPrefs.getString("hosId", null));
                    parameter.put("idCard", AppPrefs.getString("idcard", ""));
                    parameter.put("cardNumber", cardNumber);
                    progressHelper.show(MyCallNumberActivity.this,
                            "\u6b63\u5728\u67e5\u8be2\u4e2d...",
                            progressCallback);

                    // Request 102603 is keyed by hospital id, the stored id card and the entered
                    // number. Its reply is parsed as check lines.
                    requestSender.sendRequest("102603", parameter.toString(),
                            AppPrefs.getString("token", ""),
                            this.responseCallback,
                            requestCheckCall);
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * 过号叫号
     */
    private void queryMyCallNumbers() {
        // 判断网络连接
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject parameter = new JSONObject();
            try {
                // Request 100801 identifies the user by system code and psnId only, with no
                // hospital id.
                parameter.put("sysCode", AppPrefs.getString("sysCode", null));
                parameter.put("psnId", AppPrefs.getString("psnId", null));

                progressHelper.show(MyCallNumberActivity.this,
                        "\u6b63\u5728\u67e5\u8be2\u4e2d...",
                        progressCallback);

                requestSender.sendRequest("100801", parameter.toString(),
                        AppPrefs.getString("token", ""),
                        this.responseCallback,
                        requestMyCall);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * we need to clear call numbers every time when click other radio button
     */
    private void clearCallNumbers() {
        // Also hides the empty-state text, so it does not show while the new query loads.
        emptyText.setVisibility(View.GONE);
        callNumbers.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * refresh call numbers list after server response
     */
    private void refreshList() {
        // The empty-state text appears whenever a reply left the list empty, including failed
        // replies, because every branch clears the list first.
        if (callNumbers != null && callNumbers.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
        // For the card-based check query, the adapter gets mode 2 instead of 5. Every other case
        // passes the current kind.
        if (AppConfig.isCardQueryEnabled() && selectedType == 5) {
            // sets the adapter for listView
            adapter = new MyCallAdapter(MyCallNumberActivity.this, callNumbers, 2);
        } else {
            adapter = new MyCallAdapter(MyCallNumberActivity.this, callNumbers, selectedType);
        }
        // Setting a new adapter redraws the list from callNumbers, then the pull-to-refresh state
        // is ended.
        callListView.setAdapter(adapter);
        callListView.onRefreshComplete();
    }

    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // Closing the dialog first means it closes on every reply, even one whose request code
            // matches no branch.
            progressHelper.dismiss();
            JSONObject obj = JsonUtils.parse(response);
            if (requestCode == requestMyCall) {//过号叫号
                // Clearing before parsing means a failed or empty reply leaves an empty list
                // rather than stale rows from an earlier query.
                callNumbers.clear();
                if ("0".equals(JsonUtils.getString(obj, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(obj, "data");
                    if (null != data) {
                        JSONArray jsonArray = JsonUtils.getJSONArray(data, "list");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = JsonUtils.getObjectAt(jsonArray, i);
                                MyCallNumBean info = new MyCallNumBean();
                                info.setUdateTime(JsonUtils.getString(temp, "updateTime"));
                                info.setHosId(JsonUtils.getString(temp, "hosId"));
                                info.setHosName(JsonUtils.getString(temp, "hosName"));
                                info.setDepartName(JsonUtils.getString(temp, "deptName"));
                                info.setDocName(JsonUtils.getString(temp, "docName"));
                                String visitDate = JsonUtils.getString(temp, "visitDate");
                                // Only an eight-character compact date is reformatted into slash
                                // form. Any other length leaves the visit date unset.
                                if (StringUtils2.isNotEmpty(visitDate) && visitDate.length() == 8) {
                                    info.setVisitDate(DateUtils.format(DateUtils.parseDate(visitDate, DateUtils.compactDateFormat), DateUtils.slashDateFormat));
                                }
                                // The ampm code is turned into a display name by
                                // StringHelper.periodName.
                                info.setAmpm(StringHelper.periodName(JsonUtils.getString(temp, "ampm")));
                                info.setNo(JsonUtils.getString(temp, "no"));
                                info.setCurNum(JsonUtils.getString(temp, "curNo"));//当前号数
                                info.setBeforeNum(JsonUtils.getNumber(temp, "beforeNum"));//前面几号
                                info.setDocTime(JsonUtils.getString(temp, "docTime"));//到诊时间
                                callNumbers.add(info);
                            }

                        }
                    }
                } else {
                    // Code "501" asks for a captcha through the base class. Other failure codes
                    // just end in the empty list.
                    if ("501".equals(JsonUtils.getString(obj, "code"))) {
                        getCaptcha();
                    }

                }
                refreshList();
            } else if (requestCode == requestCheckCall) {//检查检验叫号
                callNumbers.clear();
                String code = JsonUtils.getString(obj, "code");
                if ("0".equals(code)) {
                    //保存检查检验卡号
                    AppPrefs.putString(checkKeyPrefix, cardNumber);
                    JSONObject data = JsonUtils.getJSONObject(obj, "data");
                    if (null != data) {
                        JSONArray jsonArray = JsonUtils.getJSONArray(data, "lineList");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = JsonUtils.getObjectAt(jsonArray, i);
                                MyCallNumBean info = new MyCallNumBean();
                                // Check-line rows reuse the department and doctor fields to hold
                                // the room name and its area, along with the user's number and the
                                // current number.
                                info.setDepartName(JsonUtils.getString(temp, "name"));//排队诊室
                                info.setDocName(JsonUtils.getString(temp, "area"));//诊室所属区
                                info.setNo(JsonUtils.getString(temp, "myNumber"));//我的号数
                                info.setCurNum(JsonUtils.getString(temp, "curNumber"));//当前号数
                                callNumbers.add(info);
                            }
                        }
                    }
                } else {
                    if ("501".equals(JsonUtils.getString(obj, "code"))) {
                        getCaptcha();
                    }

                }
                refreshList();
            } else if (requestCode == requestDeptCall) {//科室叫号
                // Department-style replies are parsed the same way as the requestMyCall ones, from
                // data.list.
                callNumbers.clear();
                String code = JsonUtils.getString(obj, "code");
                if ("0".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(obj, "data");
                    if (null != data) {
                        JSONArray jsonArray = JsonUtils.getJSONArray(data, "list");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = JsonUtils.getObjectAt(jsonArray, i);
                                MyCallNumBean info = new MyCallNumBean();
                                info.setUdateTime(JsonUtils.getString(temp, "updateTime"));
                                info.setHosId(JsonUtils.getString(temp, "hosId"));
                                info.setHosName(JsonUtils.getString(temp, "hosName"));
                                info.setDepartName(JsonUtils.getString(temp, "deptName"));
                                info.setDocName(JsonUtils.getString(temp, "docName"));
                                String visitDate = JsonUtils.getString(temp, "visitDate");
                                if (StringUtils2.isNotEmpty(visitDate) && visitDate.length() == 8) {
                                    info.setVisitDate(DateUtils.format(DateUtils.parseDate(visitDate, DateUtils.compactDateFormat), DateUtils.slashDateFormat));
                                }
                                info.setAmpm(StringHelper.periodName(JsonUtils.getString(temp, "ampm")));
                                info.setNo(JsonUtils.getString(temp, "no"));
                                info.setCurNum(JsonUtils.getString(temp, "curNo"));
                                info.setBeforeNum(JsonUtils.getNumber(temp, "beforeNum"));
                                info.setDocTime(JsonUtils.getString(temp, "docTime"));
                                callNumbers.add(info);
                            }
                        }
                    }
                } else {
                    if (JsonUtils.getString(obj, "code")
                            .equals("501")) {
                        getCaptcha();
                    }
                }
                refreshList();
            }
        }
    };

    /**
     * Cancelling the progress dialog cancels the pending request in requestSender and closes the
     * dialog.
     */
    private final LoadingDialog.LoadingCallback progressCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestSender.cancel();
            progressHelper.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回，关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
