/*
 * Shows a satisfaction or follow-up questionnaire as an expandable list, collects the patient's
 * answers and posts them to the server. The intent's questionnaire type picks the title and the
 * header form, which can ask for a department, ward, outpatient number, phone or contract number.
 * Picking a department or contract number sets deptId and fetches the questions again. Each
 * network call is tagged with a request type and answered through responseCallback, which fills
 * the shared lists that QuestionnaireAdapter reads. Submitting checks the header fields first,
 * then the mandatory questions, and only then sends the answers.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.QuestionnaireAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicalWardBean;
import com.drarodor.cloud2.activity.bean.SatisfactionAnswersBean;
import com.drarodor.cloud2.activity.bean.SatisfactionQuestionnairesBean;
import com.drarodor.cloud2.activity.bean.VisitCenterTransactNumBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.view.ToastDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitCenterDetailActivity extends BaseActivity {

    /**
     * Request-type tags passed with each httpRequester call; responseCallback compares the
     * returned type against these to choose how to parse the reply.
     */
    private static final int REQUEST_TYPE_QUERY = 1;
    private static final int REQUEST_TYPE_QUESTIONNAIRE = 1;
    private static final int REQUEST_TYPE_SUBMIT = 2;
    private static final int REQUEST_TYPE_TRANSACT_NUM = 3;
    private static final int REQUEST_TYPE_WARD_LIST = 4;

    /**
     * Holds the same list objects handed to QuestionnaireAdapter, so responses clear and refill
     * them in place and then call notifyDataSetChanged; index i of answerGroups holds the answer
     * rows of question i.
     */
    private List<SatisfactionQuestionnairesBean> questionnaires = new ArrayList<>();
    private List<List<SatisfactionAnswersBean>> answerGroups = new ArrayList<>();

    /**
     * Parallel lists: transactNumList holds only the contract numbers shown in the picker, and
     * transactNumBeans holds the matching department data looked up after a pick.
     */
    private List<VisitCenterTransactNumBean> transactNumBeans = new ArrayList<>();
    private List<String> transactNumList = new ArrayList<>();

    /**
     * Stays null for questionnaire type "4" and unknown types, in which case the list gets no
     * header form.
     */
    private View headerView;//添加到ListView的头部

    private RelativeLayout deptNameLayout;//分院和科室选择的RelativeLayout
    private TextView deptNameText;//分院和科室选择的TextView
    private RelativeLayout medicalWardLayout;//病区选择的RelativeLayout
    private TextView medicalWardText;//病区选择的TextView
    private RelativeLayout outpatientNumLayout;//门诊号输入的RelativeLayout
    private EditText outpatientNumInput;//门诊号输入的EditText
    private RelativeLayout phoneLayout;//电话输入的RelativeLayout
    private EditText phoneInput;//电话输入的EditText

    /**
     * Set only when the contract-number header is built; the submit check uses a non-null
     * transactNumText to know that a contract number is required.
     */
    private LinearLayout transactNumLayout;//合同号选择的LinearLayout
    private TextView transactNumText;//合同号选择的TextView
    private NumberPicker transactNumPicker;//选择合同号的选择器
    private LinearLayout deptChooseLayout;//科室选择的LinearLayout
    private TextView deptMandatoryText;//是否必选

    /**
     * Starts empty; while it is empty, parseQuestionnaires ignores any previously saved answers in
     * the response.
     */
    private String deptId;//选择的科室id
    private String satisfactionType;//问卷类型
    private String transactNoSwitch;//合同号开关
    private String emptyHint;//提示
    private String hosId;//院区id

    private ExpandableListView questionnaireListView;
    private TextView emptyView;
    private QuestionnaireAdapter questionnaireAdapter;

    /**
     * Parallel to wardNames, so the ward picker's selected index maps straight to the bean holding
     * the ward code.
     */
    private List<MedicalWardBean> wardBeans = new ArrayList<>();
    private List<String> wardNames = new ArrayList<>();
    private NumberPicker wardPicker;
    private String selectedWardCode;//选择的病区code

    private LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Lets the user cancel the in-flight request from the loading dialog; the callback then never
     * runs for it, so the dialog must be dismissed here.
     */
    private LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancelRequest();
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_center_detail);
        // The hospital id is read first because the contract-number switch is stored per hospital.
        hosId = AppPrefs.getString("hosId", "");
        transactNoSwitch = AppPrefs.getScopedString("FOLLOW_UP_IF_SHOW_TRANSACTNO", hosId, "");
        satisfactionType = getIntent().getStringExtra("satisfactionQuestionnairesType");

        // Types "1", "2", "3" and "5" get a header form, type "4" gets only a title, and any other
        // value falls back to a fixed title with no header; the header has to exist before
        // initViews adds it to the list.
        if (StringUtils2.isNotBlank(satisfactionType) && satisfactionType.equals("1")) {
            setTitle(this.getString(R.string.info_outpatient_satisfaction_questionnaires));
            headerView = buildHeaderView();
        } else if (StringUtils2.isNotBlank(satisfactionType) && satisfactionType.equals("2")) {
            setTitle(this.getString(R.string.info_hospitalized_satisfaction_questionnaires));
            headerView = buildHeaderView();
        } else if (StringUtils2.isNotBlank(satisfactionType) && satisfactionType.equals("3")) {
            setTitle(this.getString(R.string.info_emergency_satisfaction_questionnaires));
            headerView = buildHeaderView();
        } else if (StringUtils2.isNotBlank(satisfactionType) && satisfactionType.equals("5")) {
            setTitle(getString(R.string.info_click_follow_up));
            headerView = buildHeaderView();
        } else if (!TextUtils.isEmpty(satisfactionType) && satisfactionType.equals("4")) {
            setTitle(this.getString(R.string.info_heart_hospitalized_satisfaction_questionnaires));
        } else {
            setTitle("随访中心");
        }
        // Set before initViews, which copies it into the empty view.
        emptyHint = "暂无问卷内容";
        deptId = "";
        selectedWardCode = "";
        // The first questionnaire request goes out with an empty deptId.
        initViews();
        requestQuestionnaires();
    }

    private void initViews() {
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("提交");
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        emptyView.setText(emptyHint);
        questionnaireListView = (ExpandableListView) findViewById(R.id.elv_satisfaction_questionnaires);
        // The adapter is built on the activity's own lists, so later responses only need
        // notifyDataSetChanged.
        questionnaireAdapter = new QuestionnaireAdapter(this, questionnaires, answerGroups);
        // The header is added before the adapter is attached so that it scrolls as the first row
        // of the list.
        if (headerView != null) {
            questionnaireListView.addHeaderView(headerView);
        }
        questionnaireListView.setAdapter(questionnaireAdapter);
        questionnaireListView.setEmptyView(emptyView);
        questionnaireListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child type 1 is a single choice and 2 a multiple choice; clicks on other types
                // change nothing but still refresh the list.
                int questionType = questionnaireAdapter.getChildType(groupPosition, childPosition);
                SatisfactionAnswersBean answer = (SatisfactionAnswersBean) questionnaireAdapter.getChild(groupPosition, childPosition);
                SatisfactionQuestionnairesBean questionnaire = (SatisfactionQuestionnairesBean) questionnaireAdapter.getGroup(groupPosition);
                switch (questionType) {
                    case 1://单选

                        // A single choice simply replaces the stored answer, so the last tapped
                        // option wins.
                        questionnaire.setAnswerChoiceId(answer.getAnswerId());
                        questionnaire.setAnswerChoiceValue(answer.getValue());

                        break;
                    case 2://多选

                        // Multiple choice is kept as parallel comma-joined id and value strings; a
                        // tap toggles the tapped option: with ids "a,b", tapping "b" leaves "a",
                        // and tapping "c" gives "a,b,c".
                        String answerChoiceIds = questionnaire.getAnswerChoiceIds();
                        String OtherIds = "";
                        String answerChoiceValues = questionnaire.getAnswerChoiceValues();
                        String OtherValues = "";

                        if (StringUtils2.isNotBlank(answerChoiceIds)) {
                            String[] splitAnswerIds = answerChoiceIds.split(",");//本地存的id
                            String[] splitAnswerValues = answerChoiceValues.split(",");//本地的问题值


                            if (splitAnswerIds.length > 0) {
                                boolean isAlreadyAdd = false;
                                for (int i = 0; i < splitAnswerIds.length; i++) {
                                    String answerid = splitAnswerIds[i];
                                    // Relies on the values string having one entry per stored id,
                                    // in the same order.
                                    String value = splitAnswerValues[i];
                                    // The tapped id is left out when it is already stored, which
                                    // removes it from the selection.
                                    if (answerid.equals(answer.getAnswerId())) {
                                        isAlreadyAdd = true;
                                    } else {

                                        if (StringUtils2.isBlank(OtherIds)) {
                                            OtherIds = answerid;
                                            OtherValues = value;
                                        } else {
                                            OtherIds += "," + answerid;
                                            OtherValues += "," + value;
                                        }
                                    }
                                }

                                // Only a new option is appended; when the tapped id was the sole
                                // stored one, OtherIds stays empty and the question ends up with
                                // no choice.
                                if (!isAlreadyAdd) {
                                    OtherIds += "," + answer.getAnswerId();
                                    OtherValues += "," + answer.getValue();
                                }
                            }

                        } else {
                            // Nothing stored yet, so the tapped option becomes the whole
                            // selection.
                            OtherIds = answer.getAnswerId();
                            OtherValues = answer.getValue();
                        }
                        questionnaire.setAnswerChoiceIds(OtherIds);
                        questionnaire.setAnswerChoiceValues(OtherValues);


                        break;
                }

                questionnaireAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header fields are checked in a fixed order and only the first missing one is
                // reported; each check runs only when that field exists in the header built for
                // this type, and the list scrolls back to the header.
                if (deptNameLayout != null && deptNameText != null && TextUtils.isEmpty(deptNameText.getText())) {
                    showToast("请选择科室");
                    questionnaireListView.setSelection(0);
                } else if (medicalWardLayout != null && medicalWardText != null && medicalWardLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(medicalWardText.getText())) {
                    showToast("请选择病区");
                    questionnaireListView.setSelection(0);
                } else if (outpatientNumLayout != null && outpatientNumInput != null && TextUtils.isEmpty(outpatientNumInput.getText())) {
                    showToast("请输入门诊号");
                    questionnaireListView.setSelection(0);
                } else if (phoneLayout != null && phoneInput != null && TextUtils.isEmpty(phoneInput.getText())) {
                    showToast("请输入联系电话");
                    questionnaireListView.setSelection(0);
                } else if (transactNumText != null && TextUtils.isEmpty(transactNumText.getText())) {
                    showToast("请选择合同号");
                    questionnaireListView.setSelection(0);
                } else if (deptChooseLayout != null && deptNameText != null && deptMandatoryText.getVisibility() == View.VISIBLE && TextUtils.isEmpty(deptNameText.getText())) {
                    showToast("请选择就诊科室");
                    questionnaireListView.setSelection(0);
                } else {
                    //判断所有必选问题是否有答案
                    if (questionnaires != null && questionnaires.size() > 0) {
                        boolean isAllChecked = true;
                        for (int i = 0; i < questionnaires.size(); i++) {
                            SatisfactionQuestionnairesBean questionnaire = questionnaires.get(i);


                            // Types "3" and "4" pass when either the choice or the free text is
                            // filled; questions of any other type pass this check.
                            if (questionnaire.isMandatory()) {
                                switch (questionnaire.getType()) {
                                    case "1"://单选
                                        if (StringUtils2.isBlank(questionnaire.getAnswerChoiceId())) {
                                            isAllChecked = false;
                                        }
                                        break;
                                    case "2"://多选
                                        if (StringUtils2.isBlank(questionnaire.getAnswerChoiceIds())) {
                                            isAllChecked = false;
                                        }
                                        break;
                                    case "0"://文本题
                                        if (StringUtils2.isBlank(questionnaire.getAnswerOther())) {
                                            isAllChecked = false;
                                        }
                                        break;
                                    case "3"://单选+文本题
                                        if (StringUtils2.isBlank(questionnaire.getAnswerChoiceId()) && StringUtils2.isBlank(questionnaire.getAnswerOther())) {
                                            isAllChecked = false;
                                        }
                                        break;
                                    case "4"://多选+文本题
                                        if (StringUtils2.isBlank(questionnaire.getAnswerChoiceIds()) && StringUtils2.isBlank(questionnaire.getAnswerOther())) {
                                            isAllChecked = false;
                                        }
                                        break;
                                }
                                // Stops at the first unanswered mandatory question and scrolls its
                                // group into view.
                                if (!isAllChecked) {
                                    showToastNow("您还有未填写的选择项，请选择！");
                                    questionnaireListView.setSelectedGroup(i);
                                    break;
                                }
                            }

                        }
                        if (isAllChecked) {
                            //提交答案问题~
                            submitAnswers();
                        }
                    }
                }


            }
        });

    }

    /**
     * 获取组件布局样式
     *
     * @return 栏目显示样式
     */
    private View buildHeaderView() {

        // Returns null when no branch inflates a layout.
        View view = null;

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boolean isOutPatientQueIsShow = satisfactionType != null && satisfactionType.equals("1") ? true : false;

        boolean isFollowUpQueIsShow = satisfactionType != null && satisfactionType.equals("5") ? true : false;

        // In this system mode one header carries department, ward, outpatient number and phone,
        // and submit requires each of them that is shown.
        if (AppConfig.isZljySystem()) {

            view = inflate.inflate(R.layout.ll_visit_center_list_head_zljy, null);

            deptNameLayout = (RelativeLayout) view.findViewById(R.id.rl_dept_name);
            medicalWardLayout = (RelativeLayout) view.findViewById(R.id.rl_medical_ward);
            outpatientNumLayout = (RelativeLayout) view.findViewById(R.id.rl_outpatient_num);
            phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_phone);
            deptNameText = (TextView) view.findViewById(R.id.tv_dept_name);
            medicalWardText = (TextView) view.findViewById(R.id.tv_medical_ward);
            outpatientNumInput = (EditText) view.findViewById(R.id.et_outpatient_num);
            phoneInput = (EditText) view.findViewById(R.id.et_phone);

            deptNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VisitCenterDetailActivity.this, SelectDeptBySingleHosActivity.class);
                    intent.putExtra("formWhere", "visitCenterDetail");
                    // Request code 1 is what onActivityResult checks before reading the chosen
                    // department.
                    startActivityForResult(intent, 1);
                }
            });

            medicalWardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //请求病区List
                    requestWardList();
                }
            });
            boolean isInHospitalQueIsShow = satisfactionType != null && satisfactionType.equals("2") ? true : false;
            // The ward row is shown only for inpatient questionnaires (type "2").
            medicalWardLayout.setVisibility(isInHospitalQueIsShow ? View.VISIBLE : View.GONE);
            deptNameLayout.setVisibility(View.VISIBLE);
            outpatientNumLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);

        } else {

            // The contract-number header is used only for type "1" when the per-hospital switch
            // equals the SHOW code; choosing a contract number also fills the department.
            if (isOutPatientQueIsShow && !TextUtils.isEmpty(transactNoSwitch) && transactNoSwitch.equals(CommonCodes.ShowHideSwitch.SHOW.getCode())) {

                view = inflate.inflate(R.layout.ll_visit_center_list_head_transact_num_choose, null);
                transactNumLayout = (LinearLayout) view.findViewById(R.id.ll_choose_transact_num);
                transactNumText = (TextView) view.findViewById(R.id.tv_transact_num);
                deptNameText = (TextView) view.findViewById(R.id.tv_dept_name);
                transactNumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击显示选择
                        //请求合同号列表
                        requestTransactNum();
                    }
                });
            } else {

                view = inflate.inflate(R.layout.ll_visit_center_list_head_dept_choose, null);
                deptChooseLayout = (LinearLayout) view.findViewById(R.id.ll_choose_dept_name);
                deptNameText = (TextView) view.findViewById(R.id.tv_dept_name);
                deptMandatoryText = (TextView) view.findViewById(R.id.tv_dept_is_mandatory);
                // For types "1" and "5" the department hint reads as mandatory and the marker is
                // shown; for other types the layout's defaults apply, and the submit check depends
                // on that marker.
                if (isOutPatientQueIsShow) {
                    deptNameText.setHint(isOutPatientQueIsShow ? getString(R.string.info_mandatory_input) : getString(R.string.info_no_mandatory_input));
                    deptMandatoryText.setVisibility(isOutPatientQueIsShow ? View.VISIBLE : View.GONE);
                }
                if (isFollowUpQueIsShow) {
                    deptNameText.setHint(isFollowUpQueIsShow ? getString(R.string.info_mandatory_input) : getString(R.string.info_no_mandatory_input));
                    deptMandatoryText.setVisibility(isFollowUpQueIsShow ? View.VISIBLE : View.GONE);
                }

                deptChooseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VisitCenterDetailActivity.this, SelectDeptBySingleHosActivity.class);
                        intent.putExtra("formWhere", "visitCenterDetail");
                        startActivityForResult(intent, 1);
                    }
                });

            }
        }

        return view;
    }

    private void showTransactNumPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, AlertDialog.THEME_HOLO_LIGHT);

        // The picker is rebuilt each time, so it always reflects the latest contract-number list.
        transactNumPicker = new NumberPicker(builder.getContext());

        String[] transactNoArray = new String[transactNumList.size()];
        transactNumList.toArray(transactNoArray);
        transactNumPicker.setDisplayedValues(transactNoArray);
        transactNumPicker.setMinValue(0);
        // Only called when the list is non-empty, so the range is valid: three numbers give
        // indexes 0 to 2.
        transactNumPicker.setMaxValue(transactNoArray.length - 1);
        transactNumPicker.setValue(0);
        // Keeps the picker's text field from taking focus, so no keyboard opens and values can
        // only be scrolled.
        transactNumPicker.getChildAt(0).setFocusable(false);
        transactNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        transactNumPicker.setWrapSelectorWheel(false);
        builder.setView(transactNumPicker)
                .setCancelable(false).setPositiveButton(
                "完成",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker value is an index into transactNumList, which lines up with
                        // the displayed values.
                        String selectedTransactNo = transactNumList.get(transactNumPicker
                                .getValue());
                        if (!TextUtils.isEmpty(selectedTransactNo)) {
                            transactNumText.setText(selectedTransactNo);
                            // Every bean with the chosen number sets the department and triggers a
                            // new questionnaire request for that department.
                            for (VisitCenterTransactNumBean transactNumBean : transactNumBeans) {
                                if (transactNumBean.getTransactNo().equals(selectedTransactNo)) {
                                    deptNameText.setText(transactNumBean.getDeptName());
                                    deptId = transactNumBean.getDeptId();
                                    requestQuestionnaires();
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();

    }

    private void showWardPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, AlertDialog.THEME_HOLO_LIGHT);

        // Rebuilt on each call so it shows the latest ward list; it is only shown when that list
        // is non-empty.
        wardPicker = new NumberPicker(builder.getContext());

        String[] wardNameArray = new String[wardNames.size()];
        wardNames.toArray(wardNameArray);
        wardPicker.setDisplayedValues(wardNameArray);
        wardPicker.setMinValue(0);
        wardPicker.setMaxValue(wardNameArray.length - 1);
        wardPicker.setValue(0);
        wardPicker.getChildAt(0).setFocusable(false);
        wardPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wardPicker.setWrapSelectorWheel(false);
        builder.setView(wardPicker)
                .setCancelable(false).setPositiveButton(
                "完成",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker index maps to wardBeans because wardNames was filled
                        // alongside it.
                        MedicalWardBean wardBean = wardBeans.get(wardPicker
                                .getValue());
                        if (!TextUtils.isEmpty(wardBean.getWardName())) {
                            medicalWardText.setText(wardBean.getWardName());
                            // The ward code, not the name, is what submitAnswers sends as
                            // medicalWard.
                            selectedWardCode = wardBean.getWardCode();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            // The chosen department is read from AppPrefs, not from the result intent, and the
            // questions are fetched again for it.
            deptNameText.setText(AppPrefs.getString("departName", ""));
            deptId = AppPrefs.getString("deptid", "");
            //根据科室id更新问卷内容~
            requestQuestionnaires();
        }
    }

    //请求合同号列表
    private void requestTransactNum() {

        // Each request method returns early with a toast when offline, so no loading dialog is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(VisitCenterDetailActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            // The reply is handled in responseCallback, which opens the picker or reports that
            // there are no contract numbers.
            jsonObject.put("psnId", AppPrefs.getString("psnId", null));
            jsonObject.put("appImei", AppPrefs.getString("deviceId", null));
            jsonObject.put("hosId", hosId);
            loadingDialog.show(this, "正在查询中...", cancelListener);
            httpRequester.request("100902", jsonObject.toString(),
                    AppPrefs.getString("token", ""), responseCallback, REQUEST_TYPE_TRANSACT_NUM);
        } catch (Exception e) {

        }
    }

    //请求问卷列表信息
    private void requestQuestionnaires() {

        if (!NetworkUtils.isNetworkAvailable(VisitCenterDetailActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("queryDate", DateUtils.currentDate());
            // Type "4" always fetches the inpatient questionnaire (displayType "2") with blank
            // hospital, person and department, so it never depends on the header.
            if (!TextUtils.isEmpty(satisfactionType) && satisfactionType.equals("4")) {
                jsonObject.put("hosId", "");
                jsonObject.put("displayType", "2");//设置为住院的类型
                jsonObject.put("psnId", "");
                jsonObject.put("deptId", "");
            } else {
                jsonObject.put("hosId", hosId);
                jsonObject.put("displayType", satisfactionType);
                jsonObject.put("psnId", AppPrefs.getString("psnId", null));
                jsonObject.put("deptId", deptId);
            }
            // Exceptions while building or sending are swallowed, so a failure leaves the screen
            // unchanged.
            loadingDialog.show(this, "正在查询中...", cancelListener);
            httpRequester.request("102801", jsonObject.toString(),
                    AppPrefs.getString("token", ""), responseCallback, REQUEST_TYPE_QUESTIONNAIRE);
        } catch (Exception e) {

        }
    }

    //提交问卷答案
    private void submitAnswers() {
        if (!NetworkUtils.isNetworkAvailable(VisitCenterDetailActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        // One timestamp is shared by every answer record in this submission.
        String answerTime = DateUtils.formatWith(new Date(), DateUtils.isoDateTimeSecFormat);
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray questionnaireArray = new JSONArray();
            boolean isOk = false;
            if (questionnaires != null && questionnaires.size() > 0) {

                // Every question is sent, answered or not, with the patient and clinic type
                // repeated in each record.
                for (SatisfactionQuestionnairesBean questionnaire : questionnaires) {

                    JSONObject questionnaireObject = new JSONObject();
                    questionnaireObject.put("psnId", AppPrefs.getString("psnId", ""));
                    questionnaireObject.put("patientName", AppPrefs.getString("name", ""));
                    questionnaireObject.put("clinicType", satisfactionType);
                    questionnaireObject.put("questionId", questionnaire.getQuestionId());
                    questionnaireObject.put("questionType", questionnaire.getType());
                    questionnaireObject.put("answerChoiceValue", questionnaire.getAnswerChoiceValue());
                    questionnaireObject.put("answerChoiceId", questionnaire.getAnswerChoiceId());
                    questionnaireObject.put("answerChoiceValues", questionnaire.getAnswerChoiceValues());
                    questionnaireObject.put("answerChoiceIds", questionnaire.getAnswerChoiceIds());
                    questionnaireObject.put("answerOtherIds", questionnaire.getAnswerOtherIds());
                    questionnaireObject.put("answerOtherValues", questionnaire.getAnswerOther());
                    questionnaireObject.put("answerTime", answerTime);
                    questionnaireObject.put("isSatisfiedQuestion", questionnaire.isSatisfiedQuestion());

                    questionnaireArray.put(questionnaireObject);
                    // Records whether at least one question has any choice or text answer.
                    if (!TextUtils.isEmpty(questionnaire.getAnswerChoiceId()) || !TextUtils.isEmpty(questionnaire.getAnswerChoiceIds()) || !TextUtils.isEmpty(questionnaire.getAnswerOther())) {
                        isOk = true;
                    }

                }
            }
            jsonObject.put("hosId", hosId);
            jsonObject.put("recordList", questionnaireArray);
            jsonObject.put("deptId", deptId);

            // Header fields that don't exist for this type are sent as empty strings.
            if (deptNameText != null) {
                jsonObject.put("deptName", deptNameText.getText().toString());
            } else {
                jsonObject.put("deptName", "");
            }

            jsonObject.put("medicalWard", TextUtils.isEmpty(selectedWardCode) ? "" : selectedWardCode);

            jsonObject.put("outPatientNum", outpatientNumInput != null && !TextUtils.isEmpty(outpatientNumInput.getText()) ? outpatientNumInput.getText().toString() : "");

            jsonObject.put("phone", phoneInput != null && !TextUtils.isEmpty(phoneInput.getText()) ? phoneInput.getText().toString() : "");

            // Nothing is sent when every question is unanswered, even if none of them is
            // mandatory.
            if (isOk) {
                loadingDialog.show(this, "正在提交中...", cancelListener);
                httpRequester.request("102802", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_TYPE_SUBMIT);
            } else {
                showToastNow("请至少选择填写一项调查内容");
            }

        } catch (Exception e) {

        }
    }

    //请求病区列表
    private void requestWardList() {

        if (!NetworkUtils.isNetworkAvailable(VisitCenterDetailActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hosId", hosId);
            // The reply opens the ward picker, or a dialog when no named ward comes back.
            loadingDialog.show(this, "正在查询中...", cancelListener);
            httpRequester.request("102803", jsonObject.toString(),
                    AppPrefs.getString("token", ""), responseCallback, REQUEST_TYPE_WARD_LIST);
        } catch (Exception e) {

        }
    }

    /**
     * Code "0" means success and is dispatched by request type; code "501" triggers getCaptcha and
     * any other code shows the server's message. The loading dialog is dismissed at the end on
     * every path.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestType) {

            JSONObject responseJSONObject = JsonUtils.parseJsonObject(response);

            if ("0".equals(JsonUtils.getString(responseJSONObject, "code"))) {
                if (requestType == REQUEST_TYPE_QUESTIONNAIRE) {
                    // 列表请求完成
                    questionnaires.clear();
                    answerGroups.clear();
                    JSONObject jsonObjectData = JsonUtils.getJsonObject(responseJSONObject, "data");
                    if (jsonObjectData != null) {
                        parseQuestionnaires(flattenCategories(jsonObjectData));
                    }

                    questionnaireAdapter.notifyDataSetChanged();

                    // All groups are expanded so every answer row is visible, and the submit
                    // button is hidden when no questions came back.
                    if (questionnaires != null && questionnaires.size() > 0) {
                        submitView.setVisibility(View.VISIBLE);
                        // 展开所有问题
                        for (int i = 0; i < questionnaires.size(); i++) {
                            questionnaireListView.expandGroup(i);
                        }
                    } else {
                        submitView.setVisibility(View.INVISIBLE);
                    }
                } else if (requestType == REQUEST_TYPE_SUBMIT) {
                    // The screen shows the server message and closes only when that message is
                    // non-blank; otherwise nothing visible happens.
                    String submitMsg = JsonUtils.getString(responseJSONObject, "messageOut");
                    // 提交答案请求完成
                    if (StringUtils2.isNotBlank(submitMsg)) {
                        ToastDialog dialog = new ToastDialog(VisitCenterDetailActivity.this);
                        dialog.setOnDismissListener(new ToastDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                        dialog.showToast(2, submitMsg);
                    }
                } else if (requestType == REQUEST_TYPE_TRANSACT_NUM) {
                    //合同号请求
                    transactNumBeans.clear();
                    transactNumList.clear();
                    JSONObject jsonObjectData = JsonUtils.getJsonObject(responseJSONObject, "data");
                    if (jsonObjectData != null) {
                        JSONArray transactNumArray = JsonUtils.getJsonArray(jsonObjectData, "list");
                        if (transactNumArray != null && transactNumArray.length() > 0) {
                            for (int i = 0; i < transactNumArray.length(); i++) {
                                JSONObject transactNumJsonObject = JsonUtils.getJsonObjectAt(transactNumArray, i);
                                if (transactNumJsonObject != null) {
                                    VisitCenterTransactNumBean transactNumBean = new VisitCenterTransactNumBean();
                                    transactNumBean.setDeptId(JsonUtils.getString(transactNumJsonObject, "deptId"));
                                    transactNumBean.setDeptName(JsonUtils.getString(transactNumJsonObject, "deptName"));
                                    transactNumBean.setTransactNo(JsonUtils.getString(transactNumJsonObject, "transactNo"));
                                    // Entries without a contract number are dropped, so every
                                    // picker entry has a matching bean.
                                    if (!TextUtils.isEmpty(transactNumBean.getTransactNo())) {
                                        transactNumBeans.add(transactNumBean);
                                        transactNumList.add(transactNumBean.getTransactNo());
                                    }
                                }
                            }
                        }
                    }
                    if (transactNumList != null && transactNumList.size() > 0) {
                        showTransactNumPicker();
                    } else {
                        // The dialog's button only closes it; the user stays on this screen.
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(VisitCenterDetailActivity.this);
                        customAlertDialog.build().setMessage("您暂无合同号，无法进行随访评价！")
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                } else if (requestType == REQUEST_TYPE_WARD_LIST) {
                    //病区请求
                    wardBeans.clear();
                    wardNames.clear();
                    JSONObject jsonObjectData = JsonUtils.getJsonObject(responseJSONObject, "data");
                    if (jsonObjectData != null) {
                        JSONArray wardArray = JsonUtils.getJsonArray(jsonObjectData, "wardList");
                        if (wardArray != null && wardArray.length() > 0) {
                            for (int i = 0; i < wardArray.length(); i++) {
                                JSONObject wardJsonObject = JsonUtils.getJsonObjectAt(wardArray, i);
                                if (wardJsonObject != null) {
                                    MedicalWardBean wardBean = new MedicalWardBean();
                                    wardBean.setWardCode(JsonUtils.getString(wardJsonObject, "wardCode"));
                                    wardBean.setWardName(JsonUtils.getString(wardJsonObject, "wardName"));
                                    // Wards without a name are dropped so that the displayed names
                                    // and the beans stay aligned.
                                    if (!TextUtils.isEmpty(wardBean.getWardName())) {
                                        wardBeans.add(wardBean);
                                        wardNames.add(wardBean.getWardName());
                                    }
                                }
                            }
                        }
                    }
                    //显示选择器
                    if (wardNames != null && wardNames.size() > 0) {
                        showWardPicker();
                    } else {
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(VisitCenterDetailActivity.this);
                        customAlertDialog.build().setMessage("您暂无病区列表，无法进行随访评价！")
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                }
            } else {
                if ("501".equals(JsonUtils.getString(responseJSONObject, "code"))) {
                    getCaptcha();
                } else {
                    showToast(JsonUtils.getString(responseJSONObject, "messageOut"));
                }
            }
            loadingDialog.dismiss();
        }


    };

    /**
     * 如果问题有类别信息，则拆分为组，且每组设置类别内容（为了展示类别）
     *
     * @param questionnaireCatagories_responseData 查询问卷返回的数据中"categories"的Value
     * @return 类别拆分后的问题组
     */
    private JSONArray flattenCategories(JSONObject questionnaireCatagories_responseData) {

        // Flattens the "categories" array into a plain list of questions. Example: [{isCategory
        // true, content "Service", categories [q1, q2]}, q3] becomes [q1 with content "Service",
        // q2 with content "", q3 with content ""].
        JSONArray newQuestionnaireCatagories = new JSONArray();
        JSONArray questionnaireCatagories = JsonUtils.getJsonArray(questionnaireCatagories_responseData, "categories");

        if (questionnaireCatagories != null && questionnaireCatagories.length() > 0) {
            for (int i = 0; i < questionnaireCatagories.length(); i++) {
                // 问题信息或类别
                JSONObject questionnaireOrCatagory = JsonUtils.getJsonObjectAt(questionnaireCatagories, i);

                if (questionnaireOrCatagory != null) {
                    // 如果是类别，则它的问题后续展开，其类别信息在其第一个问题中设置
                    boolean isCatagory = JsonUtils.getBoolean(questionnaireOrCatagory, "isCategory");
                    if (isCatagory) {
                        JSONArray questionnaireCategories = JsonUtils.getJsonArray(questionnaireOrCatagory, "categories");
                        if (questionnaireCategories != null && questionnaireCategories.length() > 0) {
                            for (int j = 0; j < questionnaireCategories.length(); j++) {
                                JSONObject questionnaireInCatagory = JsonUtils.getJsonObjectAt(questionnaireCategories, j);
                                if (questionnaireInCatagory != null) {
                                    try {
                                        // Only the first question of a category carries its
                                        // heading, so the heading is shown once above that group.
                                        if (j == 0) {
                                            String category = JsonUtils.getString(questionnaireOrCatagory, "content");
                                            questionnaireInCatagory.put("content", category);
                                        } else {
                                            questionnaireInCatagory.put("content", "");
                                        }
                                    } catch (JSONException e) {
                                    }
                                    newQuestionnaireCatagories.put(questionnaireInCatagory);
                                }
                            }
                        }
                    } else {
                        // Questions outside a category get an empty content, so
                        // parseQuestionnaires marks them as not starting a category.
                        try {
                            // 仅规范化
                            questionnaireOrCatagory.put("content", "");
                        } catch (JSONException e) {
                        }
                        newQuestionnaireCatagories.put(questionnaireOrCatagory);
                    }
                }
            }
        }

        // Returns an empty array when "categories" is absent or empty.
        return newQuestionnaireCatagories;
    }

    /**
     * 解析问卷数据到 问卷对象列表和问卷答案对象列表中
     */
    private void parseQuestionnaires(JSONArray questionnaires_responseData) {

        // Items without a "question" object are skipped, and questionnaires and answerGroups are
        // always appended together so their indexes stay matched.
        if (questionnaires_responseData != null && questionnaires_responseData.length() > 0) {

            for (int i = 0; i < questionnaires_responseData.length(); i++) {

                JSONObject jsonObJsonObject = JsonUtils.getJsonObjectAt(questionnaires_responseData, i);

                if (jsonObJsonObject != null) {

                    JSONObject questionJson = JsonUtils.getJsonObject(jsonObJsonObject, "question");
                    if (questionJson != null) {
                        SatisfactionQuestionnairesBean satisfactionQuestionnairesBean = new SatisfactionQuestionnairesBean();

                        satisfactionQuestionnairesBean.setQuestionId(JsonUtils.getString(questionJson, "questionId"));
                        satisfactionQuestionnairesBean.setType(JsonUtils.getString(questionJson, "type"));
                        satisfactionQuestionnairesBean.setQuestion(JsonUtils.getString(questionJson, "question"));
                        satisfactionQuestionnairesBean.setSatisfiedQuestion(JsonUtils.getBoolean(questionJson, "isSatisfiedQuestion"));
                        String group = JsonUtils.getString(jsonObJsonObject, "content");
                        // A non-blank content is the category heading placed on the first question
                        // of that category.
                        if (StringUtils2.isNotBlank(group)) {
                            satisfactionQuestionnairesBean.setContent(group);
                            satisfactionQuestionnairesBean.setCategory(true);
                        } else {
                            satisfactionQuestionnairesBean.setContent("");
                            satisfactionQuestionnairesBean.setCategory(false);
                        }
                        satisfactionQuestionnairesBean.setMandatory(JsonUtils.getBoolean(questionJson, "isMandatory"));
                        JSONObject jsonObjectQuery = JsonUtils.getJsonObject(questionJson, "values");

                        // Saved answers from "values" are copied only once a department has been
                        // chosen.
                        if (jsonObjectQuery != null && !TextUtils.isEmpty(deptId)) {
                            satisfactionQuestionnairesBean.setAnswerChoiceId(JsonUtils.getString(jsonObjectQuery, "choice_id"));
                            satisfactionQuestionnairesBean.setAnswerChoiceValue(JsonUtils.getString(jsonObjectQuery, "choice_value"));
                            satisfactionQuestionnairesBean.setAnswerChoiceIds(JsonUtils.getString(jsonObjectQuery, "choice_ids"));
                            satisfactionQuestionnairesBean.setAnswerChoiceValues(JsonUtils.getString(jsonObjectQuery, "choice_values"));
                            satisfactionQuestionnairesBean.setAnswerOtherIds(JsonUtils.getString(jsonObjectQuery, "other_id"));
                            satisfactionQuestionnairesBean.setAnswerOther(JsonUtils.getString(jsonObjectQuery, "other_value"));
                        }

                        // 问题答案
                        List<SatisfactionAnswersBean> answerList = new ArrayList<>();
                        JSONArray answers = JsonUtils.getJsonArray(questionJson, "answers");
                        if (answers != null && answers.length() > 0) {
                            for (int j = 0; j < answers.length(); j++) {
                                JSONObject answerJson = JsonUtils.getJsonObjectAt(answers, j);
                                if (answerJson != null) {
                                    //答案
                                    SatisfactionAnswersBean answer = new SatisfactionAnswersBean();

                                    answer.setAnswerId(JsonUtils.getString(answerJson, "answerId"));
                                    answer.setContent(JsonUtils.getString(answerJson, "content"));
                                    answer.setOrder(JsonUtils.getString(answerJson, "order"));
                                    answer.setValue(JsonUtils.getString(answerJson, "value"));

                                    answerList.add(answer);
                                }
                            }
                        } else {
                            // A text question with no answers gets one empty answer bean so its
                            // group still has a child row.
                            if (!TextUtils.isEmpty(satisfactionQuestionnairesBean.getType()) && satisfactionQuestionnairesBean.getType().equals("0")) {
                                SatisfactionAnswersBean answer = new SatisfactionAnswersBean();
                                answerList.add(answer);
                            }
                        }

                        // 问题+答案
                        answerGroups.add(answerList);
                        questionnaires.add(satisfactionQuestionnairesBean);
                    }
                }
            }
        }
    }
}
