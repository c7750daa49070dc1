/*
 * Shows the details of one hospitalization visit. The header text comes from the launching
 * Intent's extras, and six sections (medical advice, discharge summary, examinations, lab reports,
 * operations, invoices) are fetched from the server one after another. onCreate wires the views,
 * adapters and expand/collapse icons, then calls loadMedicalAdvices. Each branch of
 * responseCallback.onResponse except the invoice branch parses its section and then calls the next
 * load method, so the requests run as a chain that ends with the invoices. Each list section keeps
 * its full list in a field, while its adapter holds either that list or the first two items from
 * limitToTwo, switched by the section's icon.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HealthCheckAdapter;
import com.drarodor.cloud2.adapter.InvoiceAdapter;
import com.drarodor.cloud2.adapter.LabExamAdapter;
import com.drarodor.cloud2.adapter.MedicalAdviceAdapter;
import com.drarodor.cloud2.adapter.OperationAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HealthCheckInfo;
import com.drarodor.cloud2.activity.bean.HealthReportInfo;
import com.drarodor.cloud2.activity.bean.InvoiceInfo;
import com.drarodor.cloud2.activity.bean.MedicalAdviceInfo;
import com.drarodor.cloud2.activity.bean.OperationInfo;
import com.drarodor.cloud2.activity.multiregion.HospitalDischargeSummeryActivity;
import com.drarodor.cloud2.activity.multiregion.HospitalizationInvoiceDetailsActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住院就诊信息详情
 */
public class HospitalizationVisitsDetailsActivity extends BaseActivity {
    /**
     * Request tags: each load method passes one of these to httpClient.request, and onResponse
     * compares its type argument against them to choose which section to parse and which load to
     * start next.
     */
    private static final int TYPE_MEDICAL_ADVICE = 0,
            TYPE_DISCHARGE_SUMMARY = 1,
            TYPE_HEALTH_CHECK = 2,
            TYPE_LAB_REPORT = 3,
            TYPE_OPERATION = 4,
            TYPE_INVOICE = 5;
    /**
     * Header views, filled once in onCreate from Intent extras and never changed by the network
     * responses.
     */
    private TextView encounterTypeView,//就诊类型
            diagnosisNameView,//诊断结果
            basicInfoView,//基本信息
            encounterDateView;//时间
    /**
     * One list per section; the discharge summary is plain text instead, so it has no list here.
     */
    private NoScrollListView medicalAdviceListView, healthCheckListView,
            labReportListView, operationListView, invoiceListView;
    private TextView dischargeSummaryView; // 出院小结
    /**
     * 用药列表
     **/
    private ArrayList<MedicalAdviceInfo> medicalAdvices;
    private MedicalAdviceAdapter medicalAdviceAdapter;
    /**
     * 检查列表
     **/
    private ArrayList<HealthCheckInfo> healthChecks;
    private HealthCheckAdapter healthCheckAdapter;
    /**
     * 检验列表
     **/
    private ArrayList<HealthReportInfo> labReports;
    private LabExamAdapter labReportAdapter;
    /**
     * 手术
     **/
    private ArrayList<OperationInfo> operations;
    private OperationAdapter operationAdapter;
    /**
     * 收费
     **/
    private ArrayList<InvoiceInfo> invoices; //收费
    private InvoiceAdapter invoiceAdapter;
    /**
     * Each icon toggles its section between showing all items and only the first two; the
     * slide_down drawable marks the collapsed state and slide_up the expanded one.
     */
    private ImageView medicalCollapse, //展开：医嘱
            labCollapse, //展开：检验
            checkCollapse, //展开：检查
            operationCollapse,//展开：手术信息
            chargeCollapse;//展开：收费信息
    private String[] prescriptionTypes;
    /**
     * Read from Intent extras in onCreate; any extra the caller did not put stays null.
     */
    private String encounterDate,//就诊日期
            visitOrgName,//就诊医院
            doctorName,//医生名字
            diagnosisName,//诊断结果
            encounterTypeName,//就诊类型
            deptName,//科室
            healthEvnId;//健康事件id
    /**
     * Shown by loadMedicalAdvices and loadLabReports, and dismissed by the invoice branch of
     * onResponse or by progressCallback.onCancel.
     */
    private final LoadingDialog progressDialog = new LoadingDialog();
    /**
     * Shared by all six requests; progressCallback calls cancel on this same instance.
     */
    protected HttpRequester httpClient = new HttpRequester();
    /**
     * All start false, matching the slide_down icons set in onCreate, so the first tap on an icon
     * expands its section.
     */
    private boolean medicalAdviceExpanded = false, labExpanded = false,
            checkExpanded = false, operationExpanded = false, chargeExpanded = false;

    /**
     * Order matters here: the data lists and adapters must exist before loadMedicalAdvices at the
     * end starts the request chain, because the response branches add to those lists and reassign
     * the adapters' item fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_visits_details);
        setTitle(getString(R.string.actionbar_title_medical_details));

        prescriptionTypes = getResources().getStringArray(R.array.prescription_type);

        // The extra keys "encountDate" and "encountTypeName" must match the keys the launching
        // screen puts, spelling included; a missing extra leaves the field null.
        encounterDate = this.getIntent().getStringExtra("encountDate");
        visitOrgName = this.getIntent().getStringExtra("visitOrgName");
        doctorName = this.getIntent().getStringExtra("doctorName");
        diagnosisName = this.getIntent().getStringExtra("diagnosisName");
        encounterTypeName = this.getIntent().getStringExtra("encountTypeName");
        deptName = this.getIntent().getStringExtra("deptName");
        healthEvnId = this.getIntent().getStringExtra("healthEvnId");
        encounterTypeView = (TextView) findViewById(R.id.tv_encounttypename);
        diagnosisNameView = (TextView) findViewById(R.id.tv_diagnosisname);
        basicInfoView = (TextView) findViewById(R.id.tv_basic_info);
        encounterDateView = (TextView) findViewById(R.id.tv_encountdate);
        medicalAdviceListView = (NoScrollListView) findViewById(R.id.medicaladvice_listview);
        medicalCollapse = (ImageView) findViewById(R.id.medicaladvice_collapse);
        // Start collapsed; this has to agree with medicalAdviceExpanded being false, or the first
        // tap would show the opposite of the icon.
        medicalCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
        medicalCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so it holds the new state when the branch below picks the
                // icon and the list.
                medicalAdviceExpanded = !medicalAdviceExpanded;
                if (medicalAdviceExpanded) {
                    medicalCollapse
                            .setBackgroundResource(R.drawable.examine_check_slide_up);
                    // Expanded shows the whole medicalAdvices list; collapsed shows limitToTwo of
                    // it. For example, with 5 advices, expanded shows 5 rows and collapsed shows
                    // rows 0 and 1.
                    medicalAdviceAdapter.advices = medicalAdvices;
                    medicalAdviceAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(medicalAdviceListView);
                } else {
                    medicalCollapse
                            .setBackgroundResource(R.drawable.examine_check_slide_down);
                    medicalAdviceAdapter.advices = limitToTwo(medicalAdvices);
                    medicalAdviceAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(medicalAdviceListView);
                }
            }
        });
        labCollapse = (ImageView) findViewById(R.id.lab_collapse);
        labCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
        labCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the medical advice icon, applied to labReports and
                // labReportAdapter.
                labExpanded = !labExpanded;
                if (labExpanded) {
                    labCollapse
                            .setBackgroundResource(R.drawable.examine_check_slide_up);
                    labReportAdapter.reports = labReports;
                    labReportAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(labReportListView);
                } else {
                    labCollapse
                            .setBackgroundResource(R.drawable.examine_check_slide_down);
                    labReportAdapter.reports = limitToTwo(labReports);
                    labReportAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(labReportListView);
                }
            }
        });
        checkCollapse = (ImageView) findViewById(R.id.check_collapse);
        checkCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
        checkCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle, for healthChecks. The listener reads healthCheckListView only when
                // clicked, so the view being looked up a few lines below is already set by then.
                checkExpanded = !checkExpanded;
                if (checkExpanded) {
                    checkCollapse
                            .setBackgroundResource(R.drawable.examine_check_slide_up);
                    healthCheckAdapter.checkItems = healthChecks;
                    healthCheckAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(healthCheckListView);
                } else {
                    checkCollapse
                            .setBackgroundResource(R.drawable.examine_check_slide_down);
                    healthCheckAdapter.checkItems = limitToTwo(healthChecks);
                    healthCheckAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(healthCheckListView);
                }
            }
        });
        // The examination and lab row listeners index the adapter's current list, which is the
        // list on screen, so position points at the tapped row whether the section is collapsed or
        // expanded.
        healthCheckListView = (NoScrollListView) findViewById(R.id.check_listview);
        healthCheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Carries the examination number and its own health event id, not this screen's
                // healthEvnId, plus the fixed "formHealth" marker the detail screen receives.
                HealthCheckInfo checkItem = healthCheckAdapter.checkItems.get(position);
                Intent intent = new Intent();
                intent.putExtra("examNo", checkItem.getExamNo());
                intent.putExtra("healthEvnId", checkItem.getHealthId());
                intent.putExtra("formHealth", "myHealth");
                intent.setClass(HospitalizationVisitsDetailsActivity.this, HealthInspectReportDetailActivity.class);
                startActivity(intent);
            }
        });
        labReportListView = (NoScrollListView) findViewById(R.id.lab_listview);
        labReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Uses the report's own health event id together with the lab test number and
                // name.
                HealthReportInfo report = labReportAdapter.reports.get(position);
                Intent intent = new Intent(
                        HospitalizationVisitsDetailsActivity.this,
                        com.drarodor.cloud2.activity.medicalwisdom.HealthCheckReportDetailActivity.class);
                intent.putExtra("labTestNo", report.getLabTestNo());
                intent.putExtra("healthEvnId", report.getHealthId());
                intent.putExtra("labTestName", report.getLabTestName());
                startActivity(intent);
            }
        });
        encounterTypeView.setText(encounterTypeName);
        diagnosisNameView.setText(diagnosisName);
        // With String.format, a null extra is printed as the text "null" in this line, for example
        // "null - Cardiology - null" when only deptName was passed.
        String info = String.format("%s - %s - %s", visitOrgName, deptName, doctorName);
        basicInfoView.setText(info);
        encounterDateView.setText(encounterDate);
        // Full lists start empty and each adapter gets its own separate empty list, so the
        // collapse icons do nothing harmful if tapped before any data arrives; limitToTwo of an
        // empty list returns that same empty list.
        medicalAdvices = new ArrayList<MedicalAdviceInfo>();
        medicalAdviceAdapter = new MedicalAdviceAdapter(this);
        medicalAdviceAdapter.advices = new ArrayList<MedicalAdviceInfo>();
        medicalAdviceListView.setAdapter(medicalAdviceAdapter);
        healthChecks = new ArrayList<HealthCheckInfo>();
        healthCheckAdapter = new HealthCheckAdapter(this);
        healthCheckAdapter.checkItems = new ArrayList<HealthCheckInfo>();
        healthCheckListView.setAdapter(healthCheckAdapter);
        labReports = new ArrayList<HealthReportInfo>();
        labReportAdapter = new LabExamAdapter(this);
        labReportAdapter.reports = new ArrayList<HealthReportInfo>();
        labReportListView.setAdapter(labReportAdapter);

        operationCollapse = (ImageView) findViewById(R.id.operation_collapse);
        operationCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
        operationCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle, for operations; operationListView is assigned just below and is
                // only read when the icon is tapped.
                operationExpanded = !operationExpanded;
                if (operationExpanded) {
                    operationCollapse.setBackgroundResource(R.drawable.examine_check_slide_up);
                    operationAdapter.operations = operations;
                    operationAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(operationListView);
                } else {
                    operationCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
                    operationAdapter.operations = limitToTwo(operations);
                    operationAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(operationListView);
                }
            }
        });
        operationListView = (NoScrollListView) findViewById(R.id.operation_listview);
        operations = new ArrayList<OperationInfo>();
        operationAdapter = new OperationAdapter(this);
        operationAdapter.operations = new ArrayList<OperationInfo>();
        operationListView.setAdapter(operationAdapter);

        // The summary text and its "no data" label are separate views: this one shows the text,
        // while discharge_summary_tv is looked up in onResponse for the empty state.
        dischargeSummaryView = (TextView) findViewById(R.id.discharge_summary_text); // 出院小结

        chargeCollapse = (ImageView) findViewById(R.id.invoice_collapse);
        chargeCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
        chargeCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle, for invoices and invoiceAdapter.
                chargeExpanded = !chargeExpanded;
                if (chargeExpanded) {
                    chargeCollapse.setBackgroundResource(R.drawable.examine_check_slide_up);
                    invoiceAdapter.invoices = invoices;
                    invoiceAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(invoiceListView);
                } else {
                    chargeCollapse.setBackgroundResource(R.drawable.examine_check_slide_down);
                    invoiceAdapter.invoices = limitToTwo(invoices);
                    invoiceAdapter.notifyDataSetChanged();
                    ListViewUtils.updateListViewHeight(invoiceListView);
                }
            }
        });
        invoiceListView = (NoScrollListView) findViewById(R.id.invoice_listview);
        // The header row is part of the list, so the list's row positions are shifted by
        // getHeaderViewsCount() relative to adapter indexes, and the click handler below corrects
        // for that.
        View view = getLayoutInflater().inflate(R.layout.item_invoice_header, null);
        invoiceListView.addHeaderView(view);
        invoices = new ArrayList<InvoiceInfo>();
        invoiceAdapter = new InvoiceAdapter(this);
        invoiceAdapter.invoices = new ArrayList<InvoiceInfo>();
        invoiceListView.setAdapter(invoiceAdapter);
        invoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignore taps on the header row and on any position past the adapter's items. With
                // one header and 2 invoices shown, positions 1 and 2 pass, position 0 (header) and
                // 3 and above return.
                if (position <= invoiceListView.getHeaderViewsCount() - 1
                        || position >= invoiceAdapter.getCount()
                        + invoiceListView.getHeaderViewsCount()) {
                    return;
                }
                // Subtract the header count to get the adapter index: with one header, position 1
                // maps to invoice 0.
                InvoiceInfo invoiceInfo = (InvoiceInfo) invoiceAdapter
                        .getItem(position - invoiceListView.getHeaderViewsCount());
                if (invoiceInfo == null) {
                    return;
                }
                Intent intent = new Intent(HospitalizationVisitsDetailsActivity.this, HospitalizationInvoiceDetailsActivity.class);
                intent.putExtra("invoiceNum", invoiceInfo.getInvoiceNum());
                // The extra for this screen's health event id is passed under the key
                // "mhealthEvnId", unlike the "healthEvnId" key the other detail screens get.
                intent.putExtra("mhealthEvnId", healthEvnId);
                intent.putExtra("amount", invoiceInfo.getAmount());
                intent.putExtra("cash", invoiceInfo.getCash());
                intent.putExtra("invoiceTime", invoiceInfo.getInvoiceTime());
                intent.putExtra("nonCash", invoiceInfo.getNonCash());
                intent.putExtra("reimbursementAmount", invoiceInfo.getReimbursementAmount());
                startActivity(intent);
            }
        });
        // Starts the request chain; the other five sections are loaded from onResponse, never from
        // here.
        loadMedicalAdvices();
    }

    /**
     * 加载医嘱（依次请求后续各项数据的第一步）
     */
    private void loadMedicalAdvices() {
        // Without a network the method only shows a toast and returns, so no request goes out and
        // the later sections are never requested either, since each of them is started from a
        // response.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("psnId", AppPrefs.getString("psnId", ""));
            request.put("sysCode", AppPrefs.getString("sysCode", ""));
            request.put("healthEvnId", healthEvnId);
            // The dialog goes up only for the first and fourth requests; progressCallback lets the
            // user cancel the pending request.
            progressDialog.show(this, "正在查询中...", progressCallback);
            // Every request sends the same body (psnId and sysCode from AppPrefs plus this visit's
            // healthEvnId) with the stored token; only the service code string and the type tag
            // differ between the six load methods.
            httpClient.request("101528", request.toString(), AppPrefs.getString("token", ""),
                    responseCallback, TYPE_MEDICAL_ADVICE);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 加载出院小结
     */
    private void loadDischargeSummary() {

        // Same network check as the first load: returning here ends the chain without loading the
        // later sections.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("psnId", AppPrefs.getString("psnId", ""));
            request.put("sysCode", AppPrefs.getString("sysCode", ""));
            request.put("healthEvnId", healthEvnId);
            // No progress dialog call here; the one from loadMedicalAdvices stays up.
            httpClient.request("101536", request.toString(), AppPrefs.getString("token", ""),
                    responseCallback, TYPE_DISCHARGE_SUMMARY);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 加载检查列表
     */
    private void loadHealthChecks() {
        // Started from the discharge summary branch of onResponse; same body, a different service
        // code and TYPE_HEALTH_CHECK.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("psnId", AppPrefs.getString("psnId", ""));
            request.put("sysCode", AppPrefs.getString("sysCode", ""));
            request.put("healthEvnId", healthEvnId);
            httpClient.request("101531", request.toString(), AppPrefs.getString("token", ""),
                    responseCallback, TYPE_HEALTH_CHECK);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 加载检验报告列表
     */
    private void loadLabReports() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("psnId", AppPrefs.getString("psnId", ""));
            request.put("sysCode", AppPrefs.getString("sysCode", ""));
            request.put("healthEvnId", healthEvnId);
            // show is called again while the dialog from loadMedicalAdvices is still up, since
            // nothing has dismissed it before this point.
            progressDialog.show(this, "正在查询中...", progressCallback);
            httpClient.request("101530", request.toString(), AppPrefs.getString("token", ""),
                    responseCallback, TYPE_LAB_REPORT);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 加载手术信息
     **/
    private void loadOperations() {
        // Started from the lab report branch of onResponse; no dialog call.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("psnId", AppPrefs.getString("psnId", ""));
            request.put("sysCode", AppPrefs.getString("sysCode", ""));
            request.put("healthEvnId", healthEvnId);
            httpClient.request("101529", request.toString(), AppPrefs.getString("token", ""),
                    responseCallback, TYPE_OPERATION);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 加载收费信息
     */
    private void loadInvoices() {
        // Last request of the chain; its response branch is the one that dismisses progressDialog.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("psnId", AppPrefs.getString("psnId", ""));
            request.put("sysCode", AppPrefs.getString("sysCode", ""));
            request.put("healthEvnId", healthEvnId);
            httpClient.request("101526", request.toString(), AppPrefs.getString("token", ""),
                    responseCallback, TYPE_INVOICE);
        } catch (JSONException e) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 异步任务回调函数
     **/
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        // The branches are separate if statements rather than else-if, but each checks a different
        // constant, so one response runs one branch. Each branch except TYPE_INVOICE calls the
        // next load after its code check, so a response whose code is not "0" still moves the
        // chain on and only leaves that section unfilled.
        @Override
        public void onResponse(String response, int type) {
            // Only a response whose "code" string equals "0" is parsed; any other code leaves the
            // section's list and its "no data" label unchanged.
            JSONObject responseJson = JsonUtils.parse(response);
            if (type == TYPE_MEDICAL_ADVICE) { // 医嘱
                if ("0".equals(JsonUtils.getString(responseJson,
                        "code"))) {
                    // For medical advice, "data" is an object whose "drugs" array holds the items;
                    // the other list sections read "data" as an array directly.
                    JSONObject result = JsonUtils.getJSONObject(responseJson, "data");
                    TextView medicalAdvice = (TextView) findViewById(R.id.tv_medicaladvice);
                    if (null != result) {
                        JSONArray drugsArray = JsonUtils.getJSONArray(result, "drugs");
                        if (null != drugsArray && drugsArray.length() > 0) {
                            int size = drugsArray.length();
                            // Items are appended to the medicalAdvices field. If one item throws,
                            // the loop stops, and the items parsed before it are still kept and
                            // shown.
                            for (int i = 0; i < size; i++) {
                                try {
                                    JSONObject info = drugsArray.getJSONObject(i);
                                    MedicalAdviceInfo medical = new MedicalAdviceInfo();
                                    medical.setOrderClass(JsonUtils.getString(info, "orderClass"));
                                    medical.setOrderText(JsonUtils.getString(info, "orderText"));
                                    medical.setAdministration(JsonUtils.getString(info, "administration"));
                                    medical.setDosage(JsonUtils.getString(info, "dosage"));
                                    medical.setDosageUnit(JsonUtils.getString(info, "dosageUnit"));
                                    medical.setFrequency(JsonUtils.getString(info, "frequency"));
                                    medical.setStartDateTime(JsonUtils.getString(info, "startDateTime")); //开始时间
                                    medical.setStopDateTime(JsonUtils.getString(info, "stopDateTime")); //结束时间

                                    medicalAdvices.add(medical);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    } else { // 如果数据为空
                        // A missing "data" object shows the empty label here; the size check below
                        // would show it anyway, because medicalAdvices stays empty.
                        setViewVisiableBySynchronization(medicalAdvice); // 显示暂无数据提示
                    }
                    // The empty label depends on the full list, not on what the adapter shows, so
                    // it is hidden as soon as at least one advice was parsed.
                    if (medicalAdvices.size() <= 0) {
                        medicalAdvice.setVisibility(View.VISIBLE);
                    } else {
                        // The section starts collapsed, so the adapter gets at most two items,
                        // matching the slide_down icon and the false medicalAdviceExpanded flag.
                        medicalAdviceAdapter.advices = limitToTwo(medicalAdvices);
                        medicalAdviceAdapter.notifyDataSetChanged();
                        ListViewUtils.updateListViewHeight(medicalAdviceListView); // 刷新用药列表
                        medicalAdvice.setVisibility(View.GONE);
                    }
                }
                // 加载出院小结
                loadDischargeSummary();
            }
            // 出院小结
            if (type == TYPE_DISCHARGE_SUMMARY) {
                // The summary is read from the "summary" string of the "data" object; a missing
                // object, or a blank summary by StringUtils2.isNotBlank, shows the empty label.
                if ("0".equals(JsonUtils.getString(responseJson,
                        "code"))) {
                    JSONObject result = JsonUtils.getJSONObject(responseJson, "data");
                    TextView dischargeSummary = (TextView) findViewById(R.id.discharge_summary_tv);
                    if (null != result) {
                        final String summary = JsonUtils.getString(result, "summary");
                        if (StringUtils2.isNotBlank(summary)) {
                            // Summaries over 100 characters are cut to their first 99 characters
                            // plus "...". A 150-character summary shows 99 characters and the
                            // ellipsis; one of exactly 100 characters is shown whole.
                            if (summary.length() > 100) {
                                String maxResult = summary.substring(0, 99) + "...";
                                // Only shortened summaries get the click listener; it opens
                                // HospitalDischargeSummeryActivity with the full text, which the
                                // final local variable lets the listener capture.
                                dischargeSummaryView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(HospitalizationVisitsDetailsActivity.this, HospitalDischargeSummeryActivity.class);
                                        intent.putExtra("summary", summary);
                                        startActivity(intent);
                                    }
                                });
                                dischargeSummaryView.setText(maxResult);
                            } else {
                                dischargeSummaryView.setText(summary);
                            }
                            setViewGoneBySynchronization(dischargeSummary); // 隐藏暂无数据提示
                        } else {
                            setViewVisiableBySynchronization(dischargeSummary); // 显示暂无数据提示
                        }
                    } else { // 如果数据为空
                        setViewVisiableBySynchronization(dischargeSummary); // 显示暂无数据提示
                    }
                }

                // 加载检查列表
                loadHealthChecks();
            }

            // Examination items come straight from the "data" array; each keeps its own
            // healthEvnId, which the row click passes on.
            if (type == TYPE_HEALTH_CHECK) { // 检查列表
                if ("0".equals(JsonUtils.getString(responseJson,
                        "code"))) {
                    // This null check comes after responseJson has already been read for "code";
                    // by here the code is "0".
                    if (responseJson != null) {
                        JSONArray dataArray = JsonUtils.getJSONArray(responseJson,
                                "data");
                        // Adapter and list height are only updated when the array has items;
                        // otherwise the adapter keeps its empty list.
                        if (dataArray != null && dataArray.length() > 0) {
                            int size = dataArray.length();
                            for (int i = 0; i < size; i++) {
                                try {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    HealthCheckInfo healthCheckInfo = new HealthCheckInfo();
                                    healthCheckInfo.setHealthId(JsonUtils.getString(
                                            dataObject, "healthEvnId"));
                                    healthCheckInfo.setHosName(JsonUtils.getString(
                                            dataObject, "hosPlatName"));
                                    healthCheckInfo.setIsCharged(JsonUtils.getString(
                                            dataObject, "isCharged"));
                                    healthCheckInfo.setExamCode(JsonUtils.getString(
                                            dataObject, "examCode"));
                                    healthCheckInfo.setExamName(JsonUtils.getString(
                                            dataObject, "examName"));
                                    healthCheckInfo.setExamDate(JsonUtils.getString(
                                            dataObject, "examDate"));
                                    healthCheckInfo.setExamNo(JsonUtils.getString(
                                            dataObject, "examNo"));
                                    healthCheckInfo.setExamPurpose(JsonUtils
                                            .getString(dataObject, "examPurpose"));
                                    healthChecks.add(healthCheckInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            // As with advices, the section opens collapsed, so at most two of the
                            // parsed items go to the adapter.
                            healthCheckAdapter.checkItems = limitToTwo(healthChecks);
                            healthCheckAdapter.notifyDataSetChanged();
                            ListViewUtils.updateListViewHeight(healthCheckListView); // 刷新检查列表
                        }
                    }

                    // The label follows the full list's size, so it also shows when the request
                    // returned an empty or missing array.
                    TextView checkTv = (TextView) findViewById(R.id.check_tv);
                    if (healthChecks.size() <= 0) {
                        checkTv.setVisibility(View.VISIBLE);
                    } else {
                        checkTv.setVisibility(View.GONE);
                    }
                }
                // 加载检验报告
                loadLabReports();
            }
            // Same pattern as the examinations branch, for lab reports.
            if (type == TYPE_LAB_REPORT) { // 检验报告列表
                if ("0".equals(JsonUtils.getString(responseJson,
                        "code"))) {
                    if (responseJson != null) {
                        JSONArray dataArray = JsonUtils.getJSONArray(responseJson,
                                "data");
                        if (dataArray != null && dataArray.length() > 0) {
                            int size = dataArray.length();
                            for (int i = 0; i < size; i++) {
                                try {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    HealthReportInfo healthReport = new HealthReportInfo();
                                    // This local healthEvnId hides the field of the same name
                                    // inside this block; the report stores the value from the
                                    // item, not the visit's id.
                                    String healthEvnId = JsonUtils.getString(dataObject, "healthEvnId");
                                    String hosPlatName = JsonUtils.getString(dataObject, "hosPlatName");
                                    String labTestNo = JsonUtils.getString(dataObject, "labTestNo");
                                    String labTestName = JsonUtils.getString(dataObject, "labTestName");
                                    String isCharged = JsonUtils.getString(dataObject, "isCharged");
                                    String labTestCode = JsonUtils.getString(dataObject, "labTestCode");
                                    String labTestDate = JsonUtils.getString(dataObject, "labTestDate");

                                    healthReport.setHealthId(healthEvnId);
                                    healthReport.setHosName(hosPlatName);
                                    healthReport.setIsCharged(isCharged);
                                    healthReport.setLabTestCode(labTestCode);
                                    healthReport.setLabTestNo(labTestNo);
                                    healthReport.setLabTestName(labTestName);
                                    healthReport.setLabTestDate(labTestDate);
                                    labReports.add(healthReport);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            // Show at most two reports at first, in line with the collapsed lab
                            // icon.
                            labReportAdapter.reports = limitToTwo(labReports);
                            labReportAdapter.notifyDataSetChanged();
                            ListViewUtils.updateListViewHeight(labReportListView); // 刷新检验报告列表
                        }
                    }

                    TextView labTv = (TextView) findViewById(R.id.lab_tv);
                    if (labReports.size() <= 0) {
                        labTv.setVisibility(View.VISIBLE);
                    } else {
                        labTv.setVisibility(View.GONE);
                    }
                }
                // 加载手术信息
                loadOperations();
            }
            // Same pattern again, for operations, read from the item keys "id", "operationCode",
            // "operationName", "operationDoc" and "operationDate".
            if (type == TYPE_OPERATION) { // 手术信息列表
                if ("0".equals(JsonUtils.getString(responseJson, "code"))) {
                    if (responseJson != null) {
                        JSONArray dataArray = JsonUtils.getJSONArray(responseJson, "data");
                        if (dataArray != null && dataArray.length() > 0) {
                            int size = dataArray.length();
                            for (int i = 0; i < size; i++) {
                                try {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    OperationInfo operation = new OperationInfo();
                                    String id = JsonUtils.getString(dataObject, "id");
                                    String operationCode = JsonUtils.getString(dataObject, "operationCode");
                                    String operationName = JsonUtils.getString(dataObject, "operationName");
                                    String operationDoc = JsonUtils.getString(dataObject, "operationDoc");
                                    String operationDate = JsonUtils.getString(dataObject, "operationDate");

                                    operation.setId(id);
                                    operation.setOperationCode(operationCode);
                                    operation.setOperationName(operationName);
                                    operation.setOperationDate(operationDate);
                                    operation.setOperationDoc(operationDoc);
                                    operations.add(operation);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            // At most two operations are shown until the operation icon is tapped.
                            operationAdapter.operations = limitToTwo(operations);
                            operationAdapter.notifyDataSetChanged();
                            ListViewUtils.updateListViewHeight(operationListView);
                        }
                    }
                    // Shown when no operation was parsed, hidden otherwise.
                    TextView operationTv = (TextView) findViewById(R.id.operation_tv);
                    if (operations.size() <= 0) {
                        operationTv.setVisibility(View.VISIBLE);
                    } else {
                        operationTv.setVisibility(View.GONE);
                    }
                }
                // 加载收费信息
                loadInvoices();
            }
            // The dialog is dismissed before the code check, so it closes whether or not the
            // invoice response succeeded; this is the end of the chain and no further load is
            // started.
            if (type == TYPE_INVOICE) { // 发票信息列表
                progressDialog.dismiss();
                if ("0".equals(JsonUtils.getString(responseJson, "code"))) {
                    // Unlike the other branches, there is no separate responseJson null check
                    // before reading the array here.
                    JSONArray dataArray = JsonUtils.getJSONArray(responseJson, "data");
                    if (dataArray != null && dataArray.length() > 0) {
                        int size = dataArray.length();
                        for (int i = 0; i < size; i++) {
                            try {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                InvoiceInfo invoice = new InvoiceInfo();
                                invoice.setInvoiceNum(JsonUtils.getString(dataObject, "invoiceNum"));
                                invoice.setInvoiceTime(JsonUtils.getString(dataObject, "invoiceTime"));
                                invoice.setAmount(JsonUtils.getString(dataObject, "amount"));
                                invoice.setReimbursementAmount(JsonUtils.getString(dataObject, "reimbursementAmount"));
                                invoice.setCash(JsonUtils.getString(dataObject, "cash"));
                                invoice.setNonCash(JsonUtils.getString(dataObject, "nonCash"));
                                invoices.add(invoice);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    // With no invoices, the empty label shows and the list (its header row
                    // included) is hidden by setViewGoneBySynchronization; otherwise the list is
                    // shown and the label hidden.
                    TextView invoiceTv = (TextView) findViewById(R.id.invoice_tv);
                    if (invoices.size() <= 0) {
                        invoiceTv.setVisibility(View.VISIBLE);
                        setViewGoneBySynchronization(invoiceListView);
                    } else {
                        // Same two-item start as the other sections, matching the collapsed charge
                        // icon.
                        invoiceAdapter.invoices = limitToTwo(invoices);
                        ListViewUtils.updateListViewHeight(invoiceListView);
                        setViewVisiableBySynchronization(invoiceListView);
                        invoiceTv.setVisibility(View.GONE);
                        invoiceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * 当列表数据大于两条时，只显示两条，其他时候显示全部数据
     */
    private <T> List<T> limitToTwo(List<T> data) {
        // For a list longer than two this returns subList(0, 2), a view backed by the full list
        // rather than a copy; for two or fewer items it returns the list itself. For example, 5
        // items give items 0 and 1, and 2 items give the same list.
        return data.size() > 2 ? data.subList(0, 2) : data;
    }

    /**
     * 进度条cancel监听
     */
    private final LoadingDialog.LoadingCallback progressCallback = new LoadingDialog.LoadingCallback() {

        // Cancelling the dialog asks the shared httpClient to cancel and then dismisses the
        // dialog.
        @Override
        public void onCancel() {
            httpClient.cancel();
            progressDialog.dismiss();
        }
    };
}
