/*
 * Loads one physical exam report by id and shows it under two tabs, one for item results and one
 * for the conclusion and advice. onCreate binds the tabs, and checking the first tab builds the
 * result fragment from a still-empty reportDetail. queryReportDetail then posts the report query,
 * and its reply is parsed into reportDetail. Only after that does querySuggestText ask for a
 * suggestion text. When the second reply arrives, refreshFragments rebuilds both fragments from
 * the parsed data, so the tabs show real content only after both calls have answered. Both
 * requests share one callback and one loading dialog.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportBasicDataBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailItemListBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailListBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.fragment.PhysicalExamReportResultFragment;
import com.drarodor.cloud2.fragment.PhysicalExamReportSuggestFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalExamReportDetailActivity extends BaseActivity {
    private RadioGroup tabGroup;
    private RadioButton resultTab, suggestTab;
    private PhysicalExamReportResultFragment resultFragment;
    private PhysicalExamReportSuggestFragment suggestFragment;

    /**
     * Report id from the intent's physicalExamReportId extra, sent to the server as reportId.
     */
    private String reportId;

    /**
     * Request codes that route the shared responseCallback to the report branch or the suggestion
     * branch.
     */
    private static final int REQUEST_REPORT = 0x01;
    private static final int REQUEST_SUGGEST_TEXT = 0x02;

    //体检项目基本体征数据
    private List<PhysicalExamReportBasicDataBean> basicDataList = new ArrayList<PhysicalExamReportBasicDataBean>();

    /**
     * Starts as an empty bean so the fragments can be built before the report reply arrives; a
     * successful reply replaces it with a new bean.
     */
    private PhysicalExamReportDetailBean reportDetail = new PhysicalExamReportDetailBean();
    /**
     * Default suggestion text, restored before each suggestion reply is read.
     */
    private String suggestText = "暂无";

    private final LoadingDialog progressHelper = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_exam_report);
        setTitle("体检报告");
        reportId = getIntent().getStringExtra("physicalExamReportId");
        initViews();
        queryReportDetail();
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_view);
        resultTab = (RadioButton) findViewById(R.id.rb_physical_exam_result);
        suggestTab = (RadioButton) findViewById(R.id.rb_physical_exam_suggestion);
        // Fragments are created lazily and kept. Switching tabs adds a fragment the first time,
        // then only shows it and hides the other, so each keeps its state between switches.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.rb_physical_exam_result:
                        // Once created, a fragment is reused here even after reportDetail has
                        // changed; refreshFragments is what replaces both with fresh data.
                        if (resultFragment == null) {
                            resultFragment =
                                    PhysicalExamReportResultFragment.newInstance(reportDetail);
                        }
                        if (!resultFragment.isAdded()) {
                            transaction.add(R.id.fl_physical_exam_view, resultFragment);
                        }
                        transaction.show(resultFragment);
                        if (suggestFragment != null && suggestFragment.isAdded()) {
                            transaction.hide(suggestFragment);
                        }
                        break;
                    case R.id.rb_physical_exam_suggestion:
                        if (suggestFragment == null) {
                            suggestFragment =
                                    PhysicalExamReportSuggestFragment.newInstance(reportDetail.getConclusion(),
                                            reportDetail.getSuggest(), suggestText);
                        }
                        if (!suggestFragment.isAdded()) {
                            transaction.add(R.id.fl_physical_exam_view, suggestFragment);
                        }
                        transaction.show(suggestFragment);
                        if (resultFragment != null && resultFragment.isAdded()) {
                            transaction.hide(resultFragment);
                        }
                        break;
                }
                transaction.commit();
            }
        });

        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
    }

    private void refreshFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Remove the old fragments first so the container never holds two copies of the same tab.
        if (resultFragment != null && resultFragment.isAdded()) {
            transaction.remove(resultFragment);
        }
        if (suggestFragment != null && suggestFragment.isAdded()) {
            transaction.remove(suggestFragment);
        }
        // Both fragments are rebuilt from the current reportDetail and suggestText, but only the
        // one for the checked tab is added now. The other stays unadded, and the tab listener adds
        // it on the first switch.
        resultFragment = PhysicalExamReportResultFragment.newInstance(reportDetail);
        suggestFragment = PhysicalExamReportSuggestFragment.newInstance(reportDetail.getConclusion(),
                reportDetail.getSuggest(), suggestText);
        // Any checked id other than the result tab, including none, shows the suggestion fragment.
        if (tabGroup.getCheckedRadioButtonId() == R.id.rb_physical_exam_result) {
            transaction.add(R.id.fl_physical_exam_view, resultFragment);
            transaction.show(resultFragment);
        } else {
            transaction.add(R.id.fl_physical_exam_view, suggestFragment);
            transaction.show(suggestFragment);
        }
        transaction.commit();
    }

    private void queryReportDetail() {
        // Without a network neither request is made, so the tabs keep showing the empty report.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToastNow(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("hosId", AppPrefs.getString("hosId", ""));
            json.put("reportId", reportId);
            // The dialog is shown only after the body is built, so a JSONException returns without
            // leaving a dialog open.
            progressHelper.show(PhysicalExamReportDetailActivity.this, "获取数据中...", cancelCallback);
            httpRequester.request("102502", json.toString(), AppPrefs.getString("token", ""),
                    responseCallback, REQUEST_REPORT);
        } catch (JSONException e) {
            return;
        }
    }

    private void querySuggestText() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToastNow(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("hosId", AppPrefs.getString("hosId", ""));
            // The suggestion is asked for by the stored psnId, not by reportId.
            json.put("psnId", AppPrefs.getString("psnId", ""));
            json.put("typeFlag", "12");
            progressHelper.show(PhysicalExamReportDetailActivity.this, "正在查询中...", cancelCallback);
            httpRequester.request("10040401", json.toString(),
                    AppPrefs.getString("token", ""), responseCallback, REQUEST_SUGGEST_TEXT);
        } catch (JSONException e) {
            return;
        }
    }

    private final ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject json = JsonUtils.parseObject(response);

            // Report reply: a code of "0" rebuilds reportDetail, while any other code leaves the
            // previous bean in place.
            if (requestCode == REQUEST_REPORT) {
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        // A new bean is made before reading data, so a success reply with no data
                        // or report object still clears earlier content.
                        reportDetail = new PhysicalExamReportDetailBean();

                        JSONObject dataJson = JsonUtils.getJsonObject(json, "data");
                        if (dataJson != null) {
                            JSONObject reportJson = JsonUtils.getJsonObject(dataJson, "report");
                            if (reportJson != null) {
                                reportDetail.setReportId(JsonUtils.getString(reportJson, "reportId"));
                                reportDetail.setConclusion(JsonUtils.getString(reportJson, "conclusion"));
                                reportDetail.setSuggest(JsonUtils.getString(reportJson, "suggest"));

                                // Each aList entry becomes a type 0 row carrying a summary and
                                // item/result pairs; entries that are not objects are skipped.
                                JSONArray aListArray = JsonUtils.getJsonArray(reportJson, "aList");
                                List<PhysicalExamReportDetailListBean> aList = new ArrayList<>();
                                if (aListArray != null && aListArray.length() > 0) {
                                    for (int i = 0; i < aListArray.length(); i++) {
                                        JSONObject projectJson = JsonUtils.getJsonObjectAt(aListArray, i);
                                        if (projectJson != null) {
                                            //项目结果数据，类型0
                                            PhysicalExamReportDetailListBean aBean = new PhysicalExamReportDetailListBean();
                                            aBean.setListType(0);
                                            aBean.setProjectName(JsonUtils.getString(projectJson, "projectName"));
                                            aBean.setSummary(JsonUtils.getString(projectJson, "summary"));
                                            aBean.setDoctor(JsonUtils.getString(projectJson, "doctor"));

                                            JSONArray itemListArray = JsonUtils.getJsonArray(projectJson, "itemList");
                                            List<PhysicalExamReportDetailItemListBean> itemBeans = new ArrayList<>();
                                            if (itemListArray != null && itemListArray.length() > 0) {
                                                for (int j = 0; j < itemListArray.length(); j++) {
                                                    JSONObject itemJson = JsonUtils.getJsonObjectAt(itemListArray, j);
                                                    if (itemJson != null) {
                                                        PhysicalExamReportDetailItemListBean itemBean = new PhysicalExamReportDetailItemListBean();
                                                        itemBean.setItem(JsonUtils.getString(itemJson, "item"));
                                                        itemBean.setResult(JsonUtils.getString(itemJson, "result"));
                                                        itemBeans.add(itemBean);
                                                    }
                                                }
                                            }
                                            aBean.setItemList(itemBeans);
                                            aList.add(aBean);
                                        }
                                    }
                                }
                                reportDetail.setaList(aList);

                                // Each bList entry becomes a type 1 row whose items carry
                                // itemName, itemVal, normalVal, itemUnits and flag; entries that
                                // are not objects are skipped.
                                JSONArray bListArray = JsonUtils.getJsonArray(reportJson, "bList");
                                List<PhysicalExamReportDetailListBean> bList = new ArrayList<>();
                                if (bListArray != null && bListArray.length() > 0) {
                                    for (int i = 0; i < bListArray.length(); i++) {
                                        JSONObject projectJson = JsonUtils.getJsonObjectAt(bListArray, i);
                                        if (projectJson != null) {
                                            //报告数据，类型1
                                            PhysicalExamReportDetailListBean bBean = new PhysicalExamReportDetailListBean();
                                            bBean.setListType(1);
                                            bBean.setProjectName(JsonUtils.getString(projectJson, "projectName"));
                                            bBean.setDoctor(JsonUtils.getString(projectJson, "doctor"));

                                            JSONArray listArray = JsonUtils.getJsonArray(projectJson, "list");
                                            List<PhysicalExamReportDetailItemListBean> listItemBeans = new ArrayList<>();
                                            if (listArray != null && listArray.length() > 0) {
                                                for (int j = 0; j < listArray.length(); j++) {
                                                    JSONObject itemJson = JsonUtils.getJsonObjectAt(listArray, j);
                                                    if (itemJson != null) {
                                                        PhysicalExamReportDetailItemListBean itemBean = new PhysicalExamReportDetailItemListBean();
                                                        itemBean.setItemName(JsonUtils.getString(itemJson, "itemName"));
                                                        itemBean.setItemVal(JsonUtils.getString(itemJson, "itemVal"));
                                                        itemBean.setNormalVal(JsonUtils.getString(itemJson, "normalVal"));
                                                        itemBean.setItemUnits(JsonUtils.getString(itemJson, "itemUnits"));
                                                        itemBean.setFlag(JsonUtils.getString(itemJson, "flag"));
                                                        listItemBeans.add(itemBean);
                                                    }
                                                }
                                            }
                                            bBean.setItemList(listItemBeans);
                                            bList.add(bBean);
                                        }
                                    }
                                }
                                reportDetail.setbList(bList);

                                // cList is read as a single object, not an array, and becomes four
                                // fixed rows in the order height, weight, SBP, DBP, each with its
                                // own label.
                                JSONObject cListJson = JsonUtils.getJsonObject(reportJson, "cList");
                                if (cListJson != null) {
                                    List<PhysicalExamReportBasicDataBean> basicList = new ArrayList<>();
                                    PhysicalExamReportBasicDataBean bdBean = new PhysicalExamReportBasicDataBean();
                                    bdBean.setItemName("身高");
                                    bdBean.setItemValue(JsonUtils.getString(cListJson, "height"));
                                    basicList.add(bdBean);
                                    bdBean = new PhysicalExamReportBasicDataBean();
                                    bdBean.setItemName("体重");
                                    bdBean.setItemValue(JsonUtils.getString(cListJson, "weight"));
                                    basicList.add(bdBean);
                                    bdBean = new PhysicalExamReportBasicDataBean();
                                    bdBean.setItemName("收缩压");
                                    bdBean.setItemValue(JsonUtils.getString(cListJson, "SBP"));
                                    basicList.add(bdBean);
                                    bdBean = new PhysicalExamReportBasicDataBean();
                                    bdBean.setItemName("舒张压");
                                    bdBean.setItemValue(JsonUtils.getString(cListJson, "DBP"));
                                    basicList.add(bdBean);
                                    reportDetail.setBasicList(basicList);

                                    // The doctor and summary for the basic data are stored on the
                                    // bean beside the four rows.
                                    reportDetail.setBasicDoctor(JsonUtils.getString(cListJson, "doctor"));
                                    reportDetail.setBasicSummary(JsonUtils.getString(cListJson, "summary"));
                                }
                            }
                        }
                    } else {
                        // Code 501 hands off to getCaptcha; otherwise messageOut is shown only
                        // when it is non-empty.
                        if ("501".equals(JsonUtils.getString(json, "code"))) {
                            getCaptcha();
                        } else {
                            String data = JsonUtils.getString(json, "messageOut");
                            if (data != null && !data.equals("")) {
                                alertMyDialog(data);
                            }
                        }
                    }
                }
                // The suggestion query follows every report reply, including failed or unparsable
                // ones, so the fragments are refreshed once the second reply comes back.
                querySuggestText();
            }

            if (requestCode == REQUEST_SUGGEST_TEXT) {
                // Reset before parsing so a failed or empty reply shows the default text rather
                // than an earlier value.
                suggestText ="暂无";
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject dataJson = JsonUtils.getJsonObject(json, "data");
                        if (dataJson != null) {
                            String str = JsonUtils.getString(dataJson, "content");
                            // Blank content keeps the default text.
                            if (StringUtils2.isNotBlank(str)) {
                                suggestText = str;
                            }
                        }
                    } else {
                        if ("501".equals(JsonUtils.getString(json, "code"))) {
                            getCaptcha();
                        }
                    }
                }
                // Runs for every suggestion reply, successful or not, and is the only place the
                // fragments pick up the parsed report.
                refreshFragments();
            }
            progressHelper.dismiss();
        }
    };

    private final LoadingDialog.LoadingCallback cancelCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Aborts whichever of the two requests is pending; if the report reply then never
            // arrives, querySuggestText and refreshFragments are not reached.
            httpRequester.cancel();
            progressHelper.dismiss();
        }
    };
}
