/*
 * Shows the details of one medical visit, whose fields arrive as intent extras, and then fills
 * four lists for that visit: prescriptions, checks, lab reports and invoices. The four requests
 * run one after another through a single shared callback. Each response branch parses its data and
 * then starts the next request. The loading dialog opens with the first request and closes only
 * when the invoice response arrives. Each list first shows at most two rows. Its arrow icon swaps
 * the adapter's list between the full list and that two-row view, and then resets the list height.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HealthCheckInfo;
import com.drarodor.cloud2.activity.bean.HealthReportInfo;
import com.drarodor.cloud2.activity.bean.InvoiceInfo;
import com.drarodor.cloud2.activity.bean.PrescriptionQueryInfo;
import com.drarodor.cloud2.activity.multiregion.GeneralInvoiceDetailsActivity;
import com.drarodor.cloud2.adapter.HealthCheckAdapter;
import com.drarodor.cloud2.adapter.InvoiceAdapter;
import com.drarodor.cloud2.adapter.LabExamAdapter;
import com.drarodor.cloud2.adapter.PrescriptionQueryAdapter;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.NoScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalDetailsActivity extends BaseActivity {
    /**
     * These request codes tag each call to requestManager, so the shared responseCallback can tell
     * which of the four chained responses it has received.
     */
    private static final int PRESCRIPTION_REQUEST_CODE = 1;
    private static final int CHECK_REQUEST_CODE = 2;
    private static final int LAB_REQUEST_CODE = 3;
    private static final int INVOICE_REQUEST_CODE = 5;
    /**
     * Visit fields read once from the launching intent in onCreate. Any extra the caller left out
     * stays null.
     */
    private String encountDate;
    private String visitOrgName;
    private String doctorName;
    private String diagnosisName;
    private String encountTypeName;     //就诊类型
    private String deptName;            //科室
    private String healthEvnId;
    private TextView encountTypeNameView;
    private TextView diagnosisNameView;
    private TextView basicInfoView;
    private TextView encountDateView;
    private NoScrollListView prescriptionListView;
    private ImageView prescriptionCollapseView;
    /**
     * Holds every parsed prescription. The adapter's prescriptions field points either at this
     * list or at its first-two view, depending on prescriptionExpanded.
     */
    private ArrayList<PrescriptionQueryInfo> prescriptionList;
    private PrescriptionQueryAdapter prescriptionAdapter;
    private NoScrollListView checkListView;
    private ArrayList<HealthCheckInfo> checkList;
    private HealthCheckAdapter checkAdapter;
    private ArrayList<HealthReportInfo> labReportList;
    private NoScrollListView labListView;
    private LabExamAdapter labAdapter;
    private ImageView labCollapseView;
    private ImageView checkCollapseView;
    private ArrayList<InvoiceInfo> invoiceList;
    private NoScrollListView invoiceListView;
    private InvoiceAdapter invoiceAdapter;
    private ImageView invoiceCollapseView;
    /**
     * Loaded from resources in onCreate and handed to the prescription adapter's constructor, so
     * it must be set before that adapter is built.
     */
    private String[] prescriptionTypes;
    /**
     * One dialog and one requester serve all four requests. Cancelling the dialog aborts whichever
     * request is running at the time.
     */
    private final LoadingDialog progressDialog = new LoadingDialog();
    protected HttpRequester requestManager = new HttpRequester();
    /**
     * All four sections start collapsed, which matches the slide-down icon set on each arrow in
     * onCreate.
     */
    private boolean prescriptionExpanded = false;
    private boolean labExpanded = false;
    private boolean checkExpanded = false;
    private boolean invoiceExpanded = false;

    /**
     * Runs when the user cancels the loading dialog. It stops the current network request and
     * closes the dialog.
     */
    private final LoadingDialog.LoadingCallback progressDismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestManager.cancel(); // 中止网络请求
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_details);
        setTitle(getString(R.string.actionbar_title_medical_details));
        // Must run before the PrescriptionQueryAdapter is created further down, because that
        // constructor receives this array.
        prescriptionTypes = getResources().getStringArray(R.array.prescription_type);
        encountDate = getIntent().getStringExtra("encountDate");
        visitOrgName = getIntent().getStringExtra("visitOrgName");
        doctorName = getIntent().getStringExtra("doctorName");
        diagnosisName = getIntent().getStringExtra("diagnosisName");
        encountTypeName = getIntent().getStringExtra("encountTypeName");
        deptName = getIntent().getStringExtra("deptName");
        healthEvnId = getIntent().getStringExtra("healthEvnId");

        encountTypeNameView = (TextView) findViewById(R.id.tv_encounttypename);
        diagnosisNameView = (TextView) findViewById(R.id.tv_diagnosisname);
        basicInfoView = (TextView) findViewById(R.id.tv_basic_info);
        encountDateView = (TextView) findViewById(R.id.tv_encountdate);
        prescriptionListView = (NoScrollListView) findViewById(R.id.prescription_listview);
        // 张开/收起
        prescriptionCollapseView = (ImageView) findViewById(R.id.prescription_collapse);
        // The collapsed icon matches the initial false value of prescriptionExpanded.
        prescriptionCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
        prescriptionCollapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state first, so the branch below shows the state the user just asked
                // for.
                prescriptionExpanded = !prescriptionExpanded;
                if (prescriptionExpanded) {
                    prescriptionCollapseView.setBackgroundResource(R.drawable.examine_check_slide_up);
                    // Expanding points the adapter straight at the full list, so every parsed
                    // prescription is shown.
                    prescriptionAdapter.prescriptions = prescriptionList;
                    prescriptionAdapter.notifyDataSetChanged();
                    // The height is reset after every swap, so the list's size follows the new row
                    // count.
                    ListViewUtils.setListViewHeight(prescriptionListView);
                } else {
                    prescriptionCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
                    // Collapsing shows only the first two entries. A list of two or fewer rows
                    // looks the same in both states.
                    prescriptionAdapter.prescriptions = takeFirstTwo(prescriptionList);
                    prescriptionAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(prescriptionListView);
                }
            }
        });

        labCollapseView = (ImageView) findViewById(R.id.lab_collapse);
        labCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
        // This listener uses labListView and labAdapter, which are assigned further down in
        // onCreate. That works because the fields are read only when a click happens, after
        // onCreate has finished.
        labCollapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                labExpanded = !labExpanded;
                if (labExpanded) {
                    labCollapseView.setBackgroundResource(R.drawable.examine_check_slide_up);
                    labAdapter.reports = labReportList;
                    labAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(labListView);
                } else {
                    labCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
                    labAdapter.reports = takeFirstTwo(labReportList);
                    labAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(labListView);
                }
            }
        });

        checkCollapseView = (ImageView) findViewById(R.id.check_collapse);
        checkCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
        // Same pattern as the lab arrow. checkListView and checkAdapter are assigned later in
        // onCreate and are read only at click time.
        checkCollapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkExpanded = !checkExpanded;
                if (checkExpanded) {
                    checkCollapseView.setBackgroundResource(R.drawable.examine_check_slide_up);
                    checkAdapter.checkItems = checkList;
                    checkAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(checkListView);
                } else {
                    checkCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
                    checkAdapter.checkItems = takeFirstTwo(checkList);
                    checkAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(checkListView);
                }
            }
        });

        checkListView = (NoScrollListView) findViewById(R.id.check_listview);
        checkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's current list, not from checkList, so the position
                // always matches a visible row in either state.
                HealthCheckInfo cur = checkAdapter.checkItems.get(position);
                Intent intent = new Intent();
                intent.putExtra("examNo", cur.getExamNo());
                intent.putExtra("healthEvnId", cur.getHealthId());
                // A fixed marker passed to the report screen together with the exam number and the
                // health ID.
                intent.putExtra("formHealth", "myHealth");
                intent.setClass(MedicalDetailsActivity.this, HealthInspectReportDetailActivity.class);
                startActivity(intent);
            }
        });

        labListView = (NoScrollListView) findViewById(R.id.lab_listview);
        labListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Like the check list, this uses the adapter's list, so the index is valid whether
                // the section is collapsed or expanded.
                HealthReportInfo cur = labAdapter.reports.get(position);
                Intent intent = new Intent(MedicalDetailsActivity.this, HealthCheckReportDetailActivity.class);
                intent.putExtra("labTestNo", cur.getLabTestNo());
                intent.putExtra("healthEvnId", cur.getHealthId());
                intent.putExtra("labTestName", cur.getLabTestName());
                startActivity(intent);
            }
        });

        encountTypeNameView.setText(encountTypeName);
        diagnosisNameView.setText(diagnosisName);
        // Joins organisation, department and doctor with dashes. A missing extra is formatted as
        // the text "null", for example "OrgA - null - DrB".
        String personalInfo = String.format("%s - %s - %s", visitOrgName, deptName, doctorName);
        basicInfoView.setText(personalInfo);
        encountDateView.setText(encountDate);

        // Each full list and each adapter list starts out empty. An arrow tapped before data
        // arrives therefore swaps between empty lists without error.
        prescriptionList = new ArrayList<>();
        prescriptionAdapter = new PrescriptionQueryAdapter(this, prescriptionTypes);
        prescriptionAdapter.prescriptions = new ArrayList<>();
        prescriptionListView.setAdapter(prescriptionAdapter);
        prescriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MedicalDetailsActivity.this, PrescriptionDetailActivity.class);
                // Each extra is read from the adapter's visible list at the clicked position. The
                // diagnosis name comes from the visit itself, not from the row.
                intent.putExtra("healthEvnId", prescriptionAdapter.prescriptions.get(position).healthEvnId);
                intent.putExtra("prescNo", prescriptionAdapter.prescriptions.get(position).prescNo);
                intent.putExtra("prescTypeName", prescriptionAdapter.prescriptions.get(position).prescTypeName);
                intent.putExtra("prescDate", prescriptionAdapter.prescriptions.get(position).prescDate);
                intent.putExtra("diagnosisName", diagnosisName);
                intent.putExtra("prescAmount", prescriptionAdapter.prescriptions.get(position).prescAmount);
                // With CLEAR_TOP, if a PrescriptionDetailActivity is already in the task, the
                // activities above it are closed and that instance is brought forward instead of a
                // new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        checkList = new ArrayList<>();
        checkAdapter = new HealthCheckAdapter(this);
        checkAdapter.checkItems = new ArrayList<>();
        checkListView.setAdapter(checkAdapter);

        labReportList = new ArrayList<>();
        labAdapter = new LabExamAdapter(this);
        labAdapter.reports = new ArrayList<>();
        labListView.setAdapter(labAdapter);

        invoiceCollapseView = (ImageView) findViewById(R.id.invoice_collapse);
        invoiceCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
        // invoiceListView is assigned a few lines later. The listener reads it only when clicked,
        // so the order is harmless.
        invoiceCollapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invoiceExpanded = !invoiceExpanded;
                if (invoiceExpanded) {
                    invoiceCollapseView.setBackgroundResource(R.drawable.examine_check_slide_up);
                    invoiceAdapter.invoices = invoiceList;
                    invoiceAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(invoiceListView);
                } else {
                    invoiceCollapseView.setBackgroundResource(R.drawable.examine_check_slide_down);
                    invoiceAdapter.invoices = takeFirstTwo(invoiceList);
                    invoiceAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(invoiceListView);
                }

            }
        });

        invoiceListView = (NoScrollListView) findViewById(R.id.invoice_listview);
        // The header is inflated with no parent and added before setAdapter. It takes list
        // position 0, which shifts every invoice row down by one.
        View headerView = getLayoutInflater().inflate(R.layout.item_invoice_header, null);
        invoiceListView.addHeaderView(headerView);
        invoiceList = new ArrayList<>();
        invoiceAdapter = new InvoiceAdapter(this);
        invoiceAdapter.invoices = new ArrayList<>();
        invoiceListView.setAdapter(invoiceAdapter);
        invoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header are ignored. For example, with one header, position 1 maps to
                // curPosition 0, the first invoice.
                if (position >= invoiceListView.getHeaderViewsCount()) {
                    int curPosition = position - invoiceListView.getHeaderViewsCount();
                    // Indexes invoiceList directly. The displayed rows are always a prefix of
                    // invoiceList, either its first two items or all of them, so the index matches
                    // the tapped row.
                    InvoiceInfo cur = invoiceList.get(curPosition);
                    Intent intent = new Intent(MedicalDetailsActivity.this, GeneralInvoiceDetailsActivity.class);
                    intent.putExtra("invoiceNum", cur.getInvoiceNum());
                    // Passes the visit's own healthEvnId under this key, not a value taken from
                    // the invoice row.
                    intent.putExtra("mhealthEvnId", healthEvnId);
                    intent.putExtra("amount", cur.getAmount());
                    intent.putExtra("cash", cur.getCash());
                    intent.putExtra("invoiceTime", cur.getInvoiceTime());
                    intent.putExtra("nonCash", cur.getNonCash());
                    intent.putExtra("reimbursementAmount", cur.getReimbursementAmount());
                    startActivity(intent);
                }
            }
        });
        // Only the first request is started here. The other three are started in turn from
        // responseCallback.
        requestPrescriptions();
    }

    // 处方信息
    private void requestPrescriptions() {

        // With no network, only a toast is shown. No request is sent, so nothing later in the
        // chain runs either.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject paramObj = new JSONObject();
            try {
                // Builds today's date from the device clock as yyyy-MM-dd. Adding 0 days leaves
                // the calendar on the current day.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar nextDay1 = Calendar.getInstance();
                nextDay1.add(Calendar.DATE, 0);
                Date d1 = nextDay1.getTime();
                paramObj.put("sysCode", AppPrefs.getString("sysCode", ""));
                paramObj.put("psnId", AppPrefs.getString("psnId", ""));
                paramObj.put("healthEvnId", healthEvnId);
                // The query spans a fixed start date up to today, so it covers every prescription
                // of this visit to date.
                paramObj.put("startDate", "1970-01-01");
                paramObj.put("endDate", sf.format(d1));
                // The dialog is shown only here, at the head of the chain. It stays up through the
                // check and lab requests until the invoice branch dismisses it.
                progressDialog.show(this, "正在查询中...", progressDismissListener);
                // The first argument identifies the service. PRESCRIPTION_REQUEST_CODE is returned
                // with the response so the callback takes the prescription branch.
                requestManager.request("101514", paramObj.toString(), AppPrefs.getString("token", ""),
                        responseCallback, PRESCRIPTION_REQUEST_CODE);
            } catch (JSONException jsone) {
                LogUtils.log("获取数据失败" + jsone.getMessage());
            }
        }
    }

    // 检查信息
    private void requestChecks() {
        // Called only from the prescription branch of responseCallback. With no network, the chain
        // stops here and the lab and invoice requests are never sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("psnId", AppPrefs.getString("psnId", ""));
                paramObj.put("sysCode", AppPrefs.getString("sysCode", ""));
                paramObj.put("healthEvnId", healthEvnId);
                // Same parameters as the prescription query but without a date range.
                // CHECK_REQUEST_CODE routes the reply to the check branch.
                requestManager.request("101531", paramObj.toString(), AppPrefs.getString("token", ""),
                        responseCallback, CHECK_REQUEST_CODE);
            } catch (JSONException jsone) {
                LogUtils.log("获取数据失败" + jsone.getMessage());
            }
        }
    }

    // 检验信息
    private void requestLabReports() {
        // Called only from the check branch. It sends the same visit parameters, and
        // LAB_REQUEST_CODE routes the reply.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("psnId", AppPrefs.getString("psnId", ""));
                paramObj.put("sysCode", AppPrefs.getString("sysCode", ""));
                paramObj.put("healthEvnId", healthEvnId);
                requestManager.request("101530", paramObj.toString(), AppPrefs.getString("token", ""),
                        responseCallback, LAB_REQUEST_CODE);
            } catch (JSONException jsone) {
                LogUtils.log("获取数据失败" + jsone.getMessage());
            }
        }
    }

    // 发票信息
    private void requestInvoices() {
        // Last request in the chain, called only from the lab branch. Its response is the one that
        // closes the loading dialog.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("psnId", AppPrefs.getString("psnId", ""));
                paramObj.put("sysCode", AppPrefs.getString("sysCode", ""));
                paramObj.put("healthEvnId", healthEvnId);
                requestManager.request("101526", paramObj.toString(), AppPrefs.getString("token", ""),
                        responseCallback, INVOICE_REQUEST_CODE);
            } catch (JSONException jsone) {
                LogUtils.log("获取数据失败" + jsone.getMessage());
            }
        }
    }

    // 依次请求处方、检查、检验、发票
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // The raw response is parsed once, and the branch chosen below reads its code and data
            // fields.
            JSONObject json = JsonUtils.parse(response);
            if (requestCode == PRESCRIPTION_REQUEST_CODE) {
                // 处方信息
                String code = JsonUtils.getString(json, "code");
                // Rows are parsed only when the code is "0". On any other code the section falls
                // through to the empty-label check below.
                if ("0".equals(code)) {
                    JSONArray prescriptionArray = JsonUtils.getJSONArray(json, "data");
                    // A missing or empty data array skips the adapter update, so the list keeps
                    // its initial empty contents.
                    if (prescriptionArray != null && prescriptionArray.length() > 0) {
                        for (int i = 0, len = prescriptionArray.length(); i < len; i++) {
                            try {
                                JSONObject prescriptionObj = prescriptionArray.getJSONObject(i);
                                PrescriptionQueryInfo info = new PrescriptionQueryInfo();
                                info.setHealthEvnId(JsonUtils.getString(prescriptionObj, "healthEvnId"));
                                info.setPrescAmount(JsonUtils.getString(prescriptionObj, "prescAmount"));
                                info.setPrescDate(JsonUtils.getString(prescriptionObj, "prescDate"));
                                info.setPrescDeptName(JsonUtils.getString(prescriptionObj, "prescDeptName"));
                                info.setPrescNo(JsonUtils.getString(prescriptionObj, "prescNo"));
                                info.setPrescTypeCode(JsonUtils.getString(prescriptionObj, "prescTypeCode"));
                                String prescTypeName = JsonUtils.getString(prescriptionObj, "prescTypeName");
                                if (StringUtils2.isNotEmpty(prescTypeName)) {
                                    info.setPrescTypeName(prescTypeName);
                                } else {
                                    // A blank type name is stored as a single space instead of an
                                    // empty value.
                                    info.setPrescTypeName(" ");
                                }
                                info.setDoctor(JsonUtils.getString(prescriptionObj, "doctor"));
                                prescriptionList.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A row that fails to parse ends the loop. Rows added before it
                                // are kept, and later rows are dropped.
                                break;
                            }
                        }
                        // The adapter gets the two-row view only after the loop, so it sees the
                        // finished list in its collapsed state.
                        prescriptionAdapter.prescriptions = takeFirstTwo(prescriptionList);
                        prescriptionAdapter.notifyDataSetChanged();
                        ListViewUtils.setListViewHeight(prescriptionListView);
                    }
                }

                TextView prescriptionEmptyView = (TextView) findViewById(R.id.prescription_tv);
                // The empty label is updated even when the code was not "0". Its visibility
                // depends only on whether any prescription was parsed.
                if (prescriptionList.size() <= 0) {
                    prescriptionEmptyView.setVisibility(View.VISIBLE);
                } else {
                    prescriptionEmptyView.setVisibility(View.GONE);
                }
                // The check request is started whatever this response contained, so a failed
                // prescription query does not stop the chain.
                requestChecks();
            }

            if (requestCode == CHECK_REQUEST_CODE) {
                String status = JsonUtils.getString(json, "code");
                if ("0".equals(status)) {
                    JSONArray data;
                    // Guards the data read against a response that could not be parsed into an
                    // object.
                    if (json != null) {
                        data = JsonUtils.getJSONArray(json, "data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0, len = data.length(); i < len; i++) {
                                try {
                                    JSONObject cur = data.getJSONObject(i);
                                    HealthCheckInfo info = new HealthCheckInfo();
                                    info.setHealthId(JsonUtils.getString(cur, "healthEvnId"));
                                    info.setExamName(JsonUtils.getString(cur, "examName"));
                                    info.setExamNo(JsonUtils.getString(cur, "examNo"));
                                    checkList.add(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            checkAdapter.checkItems = takeFirstTwo(checkList);
                            checkAdapter.notifyDataSetChanged();
                            ListViewUtils.setListViewHeight(checkListView);
                        }
                    }
                    // Unlike the prescription branch, the empty label is set only inside the "0"
                    // branch. On other codes it keeps its layout default.
                    TextView checkEmptyView = (TextView) findViewById(R.id.check_tv);
                    if (checkList.size() <= 0) {
                        checkEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        checkEmptyView.setVisibility(View.GONE);
                    }
                }
                // The lab request follows whatever the code was.
                requestLabReports();
            }

            if (requestCode == LAB_REQUEST_CODE) {
                // Follows the same pattern as the check branch: parse only on "0", stop at the
                // first bad row, and update the empty label only inside the "0" branch.
                String status = JsonUtils.getString(json, "code");
                if ("0".equals(status)) {
                    JSONArray data;
                    if (json != null) {
                        data = JsonUtils.getJSONArray(json, "data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0, len = data.length(); i < len; i++) {
                                try {
                                    JSONObject cur = data.getJSONObject(i);
                                    HealthReportInfo info = new HealthReportInfo();
                                    String healthId = JsonUtils.getString(cur, "healthEvnId");
                                    String labTestNo = JsonUtils.getString(cur, "labTestNo");
                                    String labTestName = JsonUtils.getString(cur, "labTestName");
                                    info.setHealthId(healthId);
                                    info.setLabTestNo(labTestNo);
                                    info.setLabTestName(labTestName);
                                    labReportList.add(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            labAdapter.reports = takeFirstTwo(labReportList);
                            labAdapter.notifyDataSetChanged();
                            ListViewUtils.setListViewHeight(labListView);
                        }
                    }

                    // Shown only when no lab report was parsed.
                    TextView labEmptyView = (TextView) findViewById(R.id.lab_tv);
                    if (labReportList.size() <= 0) {
                        labEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        labEmptyView.setVisibility(View.GONE);
                    }
                }
                // The invoice request is started whatever the lab response contained.
                requestInvoices();
            }

            if (requestCode == INVOICE_REQUEST_CODE) {
                // Dismissed before any parsing, so the dialog closes even when the invoice
                // response carries an error code or no data.
                progressDialog.dismiss();
                String status = JsonUtils.getString(json, "code");
                if ("0".equals(status)) {
                    JSONArray array = JsonUtils.getJSONArray(json, "data");
                    if (array != null && array.length() > 0) {
                        // Invoices are not pushed to the adapter inside this loop. The adapter is
                        // updated only once, in the non-empty case below.
                        for (int i = 0, len = array.length(); i < len; i++) {
                            try {
                                JSONObject curData = array.getJSONObject(i);
                                InvoiceInfo cur = new InvoiceInfo();
                                cur.setInvoiceNum(JsonUtils.getString(curData, "invoiceNum"));
                                cur.setInvoiceTime(JsonUtils.getString(curData, "invoiceTime"));
                                cur.setAmount(JsonUtils.getString(curData, "amount"));
                                cur.setReimbursementAmount(JsonUtils.getString(curData, "reimbursementAmount"));
                                cur.setCash(JsonUtils.getString(curData, "cash"));
                                cur.setNonCash(JsonUtils.getString(curData, "nonCash"));
                                invoiceList.add(cur);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
                TextView invoiceEmptyView = (TextView) findViewById(R.id.invoice_tv);
                // On no invoices, the empty label is shown and the list view is passed to the
                // base-class gone helper. This runs for error codes too, because invoiceList is
                // still empty then.
                if (invoiceList.size() <= 0) {
                    invoiceEmptyView.setVisibility(View.VISIBLE);
                    setViewGoneBySynchronization(invoiceListView);
                } else {
                    // Starts collapsed at two rows, then resets the height and makes the list view
                    // visible before hiding the empty label.
                    invoiceAdapter.invoices = takeFirstTwo(invoiceList);
                    invoiceAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeight(invoiceListView);
                    setViewVisiableBySynchronization(invoiceListView);
                    invoiceEmptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Returns a two-element subList view for lists longer than two; the view is backed by the same
     * list and holds its first two items. Otherwise it returns the same list object unchanged. For
     * example, five items give items 0 and 1, while two items or an empty list come back as they
     * are.
     */
    private <T> List<T> takeFirstTwo(List<T> list) {
        if (list.size() > 2) {
            return list.subList(0, 2);
        }
        return list;
    }
}
