/*
 * Shows a patient's outpatient visits for check-in, lets them check in when near the hospital, and
 * displays clinic notes. onCreate wires the adapter and location manager, then requests the visit
 * list. The list response chains a notes request, and all three request types return through one
 * callback that branches on a type constant. A location listener stores the device coordinates and
 * a validity flag, which row taps read to compare against each hospital's coordinates with a
 * great-circle distance. A tapped row records its visit id in selectedVisitId before submitting,
 * and the submit response uses that id to mark the matching row as checked in.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.ClinicReport;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.service.BaiduLocationManager;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：门诊报到控制器
 */
public class ClinicReportActivity extends BaseActivity {

    /**
     * MIME type and encoding passed to WebView.loadDataWithBaseURL when the notes HTML is shown.
     */
    static final String MIME_TYPE_HTML = "text/html";
    static final String ENCODING_UTF8 = "utf-8";
    /**
     * Request type tags: each is passed with a request and handed back to
     * responseListener.onResponse, which branches on it to parse the list, the submit result or
     * the notes.
     */
    private static final int TYPE_LOAD_LIST = 1;
    private static final int TYPE_SUBMIT = 2;
    private static final int TYPE_LOAD_NOTES = 3;
    /**
     * Earth radius in meters; distanceBetween multiplies the central angle by it, so distances
     * come out in meters.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the coarse-location request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private ListView reportList;
    /**
     * Backing list for reportAdapter, which reads this same instance. The list response replaces
     * its contents and a successful submit updates one entry in place.
     */
    private List<ClinicReport> reports;
    /**
     * Visit id of the row whose check-in was last requested. The row click handler sets it just
     * before submitReport runs, and the submit response reads it to find the row to update.
     */
    private String selectedVisitId;
    private ReportAdapter reportAdapter;
    private LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Carries the list and submit requests; loadingCancelListener cancels it.
     */
    protected HttpRequester reportRequester = new HttpRequester();
    /**
     * The distance warning dialog, kept so dialogConfirmListener can dismiss it.
     */
    private AlertDialogBuilder confirmDialog;
    /**
     * Last device coordinates written by locationListener; they are only meaningful while
     * locationValid is true.
     */
    private double latitude;
    private double longitude;
    private BaiduLocationManager locationService;
    /**
     * Set true on a fix with positive latitude and longitude, and false on a failed fix. Row taps
     * require it before comparing distances.
     */
    private boolean locationValid = false;
    private TextView notesTextView;
    private WebView notesWebView;

    /**
     * The adapter's submit callback forwards only rows whose flag is "1" (not yet checked in), and
     * it uses selectedVisitId set by the row tap rather than a passed id. Location is set up
     * before the list request, but listening itself starts from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_report);
        setTitle("门诊报到");
        reportList = (ListView) findViewById(R.id.report_list);
        notesWebView = (WebView) findViewById(R.id.wv_clinic_notes);
        notesTextView = (TextView) findViewById(R.id.tv_clinic_notes);
        new ListUtils();
        reports = ListUtils.newList();
        reportAdapter = new ReportAdapter(this, new ReportSubmitListener() {
            @Override
            public void onSubmit(String reportFlag, String visitDate, String ampm, String hosId) {
                if ("1".equals(reportFlag)) {
                    submitReport(selectedVisitId, visitDate, ampm, hosId);
                }
            }
        });
        reportList.setAdapter(reportAdapter);
        //初始化定位
        initLocationService();
        loadReportList();
    }

    /**
     * Runs on every resume, so returning from the permission dialog re-checks the permission. When
     * it is granted, the listener is registered and the location service started again.
     */
    @Override
    protected void onResume() {
        //预先检查权限
        super.onResume();
        requestLocationPermission();
    }

    /**
     * Detaches this screen's listener from the shared location manager and stops it.
     * locationListener is already null here if a valid fix arrived, because the listener clears
     * itself.
     */
    @Override
    protected void onDestroy() {
        if (locationService != null) {
            if (locationListener != null) {
                locationService.unregisterListener(locationListener);
            }
            locationService.stop();
        }
        super.onDestroy();
    }

    /**
     * 初始化定位服务
     */
    private void initLocationService() {
        // The manager is the application-wide instance held by RCApplication, not one owned by
        // this activity. Its default options are applied each time this screen is created.
        locationService = ((RCApplication) getApplication()).locationManager;
        locationService.setOption(locationService.getDefaultOption());
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Without the permission this only asks for it; listening then starts from
        // onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            locationService.registerListener(locationListener);
            locationService.start();
        }
    }

    /**
     * 权限请求回调处理
     * @param requestCode 权限请求码
     * @param permissions 权限
     * @param grantResult 权限值
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResult) {

        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // A denial is only logged, so locationValid stays false. Tapping a row that can
                // still check in then shows the location failure alert instead of submitting.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {   // 已取得权限
                    locationService.registerListener(locationListener);//注册监听函数
                    locationService.start();
                } else  {  // 失败
                    Log.e("获取定位", "失败:权限未打开");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
                break;
        }
    }

    /**
     * 加载门诊报到列表.
     */
    private void loadReportList() {
        // Without a network only an alert is shown: no request is made and the list stays as it
        // was.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        JSONObject postObj = new JSONObject();
        try {
            // Account identifiers come from AppPrefs. A missing key yields null, and
            // JSONObject.put with a null value removes the key, so it is left out of the body.
            postObj.put("sysCode", AppPrefs.getString("sysCode", null));
            postObj.put("hosId", AppPrefs.getString("hosId", null));
            postObj.put("psnId", AppPrefs.getString("psnId", null));
            postObj.put("mapType", "1");//从app端上传mapType都是1

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed when any response reaches responseListener, or by
        // loadingCancelListener, which also cancels the pending request.
        loadingDialog.show(this, "正在加载中...", loadingCancelListener);
        reportRequester.request("101301", postObj.toString(), AppPrefs.getString("token", null), responseListener,
                TYPE_LOAD_LIST);
    }


    /**
     * 加载门诊须知
     */
    private void loadClinicNotes() {
        // Called from the list response branches, so the notes are fetched after the list. It goes
        // through httpRequester rather than reportRequester, shows no loading dialog, and is not
        // cancelled by loadingCancelListener.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("hosId", "");
            postObj.put("psnId", AppPrefs.getString("psnId", ""));
            postObj.put("typeFlag", "5");
            httpRequester.request("10040401", postObj.toString(), AppPrefs.getString("token", ""), responseListener,
                    TYPE_LOAD_NOTES);
        } catch (JSONException e) {

        }
    }

    /**
     * 提交报到请求.
     *
     * @param visitId
     */
    public void submitReport(String visitId, String visitDate, String ampm, String hosId) {
        // hosId, visitDate and ampm come from the tapped row, while sysCode, psnId and the token
        // come from AppPrefs. The TYPE_SUBMIT branch of responseListener handles the result.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("sysCode", AppPrefs.getString("sysCode", null));
            postObj.put("hosId", hosId);
            postObj.put("psnId", AppPrefs.getString("psnId", null));
            postObj.put("visitId", visitId);
            postObj.put("visitDate", visitDate);
            postObj.put("ampm", ampm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog.show(this, "正在报到中...", loadingCancelListener);
        reportRequester.request("101302", postObj.toString(), AppPrefs.getString("token", null), responseListener, TYPE_SUBMIT);
    }

    /**
     * Shared callback for all three requests, with the type argument picking the branch. The
     * loading dialog is dismissed before branching, whatever the outcome. In each branch code "0"
     * means success and "501" hands off to getCaptcha. Any other code shows messageOut, or a
     * generic unstable-network message when messageOut is empty.
     */
    private ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int type) {
            JSONObject object = JsonUtils.parseObject(response);
            loadingDialog.dismiss();
            if (type == TYPE_LOAD_LIST) {
                // An unparsable list response ends here without loading the notes.
                if (null == object) {
                    return;
                }
                String code = JsonUtils.getString(object, "code");
                if ("0".equals(code)) {//返回正确的信息！
                    JSONObject dataObject = JsonUtils.getJsonObject(object, "data");
                    if (null != dataObject) {
                        JSONArray listArray = JsonUtils.getJsonArray(dataObject, "list");
                        if (listArray != null && listArray.length() > 0) {
                            setViewVisiableBySynchronization(reportList);
                            int size = listArray.length();
                            try {
                                // Rows are rebuilt from scratch: the old entries are cleared and
                                // each array element becomes one ClinicReport.
                                if (reports.size() > 0) {
                                    reports.clear();
                                }
                                for (int i = 0; i < size; i++) {
                                    JSONObject dataListObject = listArray.getJSONObject(i);
                                    ClinicReport report = new ClinicReport();
                                    report.setHosId(JsonUtils.getString(dataListObject, "hosId"));
                                    report.setHosName(JsonUtils.getString(dataListObject, "hosName"));
                                    // The row id is the visit id, which both submit and detail
                                    // navigation read back through getId.
                                    report.setId(JsonUtils.getString(dataListObject, "visitId"));
                                    report.setDeptName(JsonUtils.getString(dataListObject, "deptName"));
                                    report.setDocName(JsonUtils.getString(dataListObject, "docName"));
                                    report.setVisitDate(JsonUtils.getString(dataListObject, "visitDate"));
                                    report.setReportFlag(JsonUtils.getString(dataListObject, "reportFlag"));
                                    report.setAmpm(JsonUtils.getString(dataListObject, "ampm"));
                                    report.setLng(JsonUtils.getString(dataListObject, "hosGisLng"));
                                    report.setLat(JsonUtils.getString(dataListObject, "hosGisLat"));
                                    report.setQrCode(JsonUtils.getString(dataListObject, "qrCode"));
                                    report.setQrValue(JsonUtils.getString(dataListObject, "qrValue"));
                                    report.setQueueNum(JsonUtils.getString(dataListObject, "queueNum"));
                                    report.setPatName(JsonUtils.getString(dataListObject, "patName"));
                                    report.setSex(JsonUtils.getString(dataListObject, "sex"));
                                    report.setAge(JsonUtils.getString(dataListObject, "age"));
                                    report.setCategorName(JsonUtils.getString(dataListObject, "categorName"));
                                    report.setFee(JsonUtils.getString(dataListObject, "fee"));
                                    report.setTimeDesc(JsonUtils.getString(dataListObject, "timeDesc"));
                                    reports.add(report);
                                }
                                // Notes are requested once the list is filled. An exception while
                                // parsing skips both the remaining rows and this call.
                                loadClinicNotes();
                            } catch (Exception e) {
                            }
                        } else {
                            // An empty or missing list hides the ListView but still loads the
                            // notes.
                            setViewGoneBySynchronization(reportList);
                            loadClinicNotes();
                        }
                    } else {
                        setViewGoneBySynchronization(reportList);
                        loadClinicNotes();
                    }
                } else if ("501".equals(code)) {//获取验证码
                    getCaptcha();
                } else {
                    // On an error code the notes are still loaded before the message is shown.
                    loadClinicNotes();
                    String messageOut = JsonUtils.getString(object, "messageOut");
                    if (!TextUtils.isEmpty(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            } else if (type == TYPE_SUBMIT) {
                String code = JsonUtils.getString(object, "code");
                if ("0".equals(code)) {
                    JSONObject dataObject = JsonUtils.getJsonObject(object, "data");
                    if (null != dataObject) {
                        String result = JsonUtils.getString(dataObject, "result");
                        String resultMessage = JsonUtils.getString(dataObject, "resultMessage");
                        // A result other than "0" means the server refused the check-in, and its
                        // resultMessage is shown as is.
                        if (!"0".equals(result)) {
                            String ret = JsonUtils.getString(dataObject, "resultMessage");
                            alertMyDialog(ret);
                        } else {
                            alertMyDialog("报到成功！");
                            // Marks the submitted row as checked in ("0") and stores the server
                            // message, which getView shows in report-notice mode. The loop stops
                            // at the first matching visit id.
                            for (ClinicReport report : reports) {
                                if (selectedVisitId.equals(report.getId())) {
                                    report.setReportFlag("0");
                                    report.setReportNotice(resultMessage);
                                    break;
                                }
                            }
                            reportAdapter.notifyDataSetChanged();
                            // The list's height is recomputed from its rows after the data change.
                            ListViewUtils.setListViewHeightBasedOnChildren(reportList);
                        }
                    }
                } else if ("501".equals(code)) {//获取验证码
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            } else if (type == TYPE_LOAD_NOTES) {
                String code2 = JsonUtils.getString(object, "code");
                if ("0".equals(code2)) {//返回正确的信息！
                    JSONObject dataObject = JsonUtils.getJsonObject(object, "data");
                    if (null != dataObject) {
                        String messageContent = JsonUtils.getString(dataObject, "content");
                        if (StringUtils2.isNotBlank(messageContent)) {
                            // The notes content is HTML, rendered single-column with no base URL.
                            // notesTextView is shown only when the content is non-blank.
                            notesWebView.getSettings().setLayoutAlgorithm(
                                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            notesWebView.loadDataWithBaseURL(
                                    null, messageContent, MIME_TYPE_HTML,
                                    ENCODING_UTF8, null);
                            setViewVisiableBySynchronization(notesTextView);
                        } else {
                            setViewGoneBySynchronization(notesTextView);
                        }
                    }
                    // Refreshed here as well, so the list rows and their height are updated once
                    // the notes arrive after the list itself has been filled.
                    reportAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeightBasedOnChildren(reportList);
                } else if ("501".equals(code2)) {//获取验证码
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
        }
    };

    /**
     * Cancelling the loading dialog cancels reportRequester, which carries the list and submit
     * requests.
     */
    private LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            reportRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Callback from a row tap to the activity. The first argument is the row's report flag, which
     * the activity checks for "1".
     */
    public interface ReportSubmitListener {
        void onSubmit(String isReport, String visitDate, String ampm, String hosId);
    }

    /**
     * Reads the activity's reports list directly, so changing reports and then calling
     * notifyDataSetChanged is enough to redraw. Depending on the flag, the location and the
     * distance, a row button submits a check-in, opens the detail screen or shows a warning.
     */
    class ReportAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ReportSubmitListener submitListener;

        public ReportAdapter(Context context, ReportSubmitListener submitListener) {
            inflater = LayoutInflater.from(context);
            this.submitListener = submitListener;
        }

        @Override
        public int getCount() {
            // Zero when reports is null or empty.
            return (reports != null && reports.size() > 0) ? reports.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Null when the list is null or empty.
            return (reports != null && reports.size() > 0) ? reports.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row and stored as its tag.
            // Recycled rows reuse them, so every bind below must reset text and visibility.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.clinic_details_layout, null);
                ReportViewHolder holder = new ReportViewHolder();
                holder.docName = (TextView) convertView.findViewById(R.id.doc_name);
                holder.reportButton = (Button) convertView.findViewById(R.id.btn_report);
                holder.reportNotice = (TextView) convertView.findViewById(R.id.report_number);
                holder.deptName = (TextView) convertView.findViewById(R.id.dept_name);
                holder.divider = convertView.findViewById(R.id.view1);
                holder.reportFlag = (TextView) convertView.findViewById(R.id.is_report);
                holder.queueNumber = (TextView) convertView.findViewById(R.id.number);
                holder.reportId = (TextView) convertView.findViewById(R.id.reportid);
                holder.timeDetail = (TextView) convertView.findViewById(R.id.tv_clinic_time_detail);
                convertView.setTag(holder);
            }
            ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
            final ClinicReport report = reports.get(position);
            holder.deptName.setText(report.getDeptName());
            holder.docName.setText(report.getDocName());
            String visitDate = report.getVisitDate();
            // Builds one line from up to four parts, each added only if non-blank and prefixed by
            // two spaces after the date: the visit date, the period name for the ampm code, the
            // time description, and the queue number followed by "号". With only a queue number of
            // "12" the line reads "  12号".
            StringBuffer time = new StringBuffer();
            if (StringUtils2.isNotBlank(visitDate)) {
                time.append(visitDate);
            }
            String ampm = StringHelper.periodName(report.getAmpm());
            if (StringUtils2.isNotBlank(ampm)) {
                time.append("  " + ampm);
            }
            if (StringUtils2.isNotBlank(report.getTimeDesc())) {
                time.append("  " + report.getTimeDesc());
            }
            if (StringUtils2.isNotBlank(report.getQueueNum())) {
                time.append("  " + report.getQueueNum() + "号");
            }
            holder.timeDetail.setText(time);
            final String reportFlag = report.getReportFlag();
            holder.queueNumber.setText(report.getQueueNum());
            holder.reportId.setText(report.getId());
            // Flag "1" means not yet checked in: the button reads "报到" and is unselected, with the
            // notice and divider hidden. Any other non-blank flag counts as checked in.
            if (StringUtils2.isNotBlank(reportFlag)) {
                holder.reportFlag.setText(reportFlag);
                if ("1".equals(reportFlag)) {//未报到
                    holder.reportButton.setText("报到");
                    holder.reportButton.setSelected(false);
                    setViewGoneBySynchronization(holder.divider);
                    setViewGoneBySynchronization(holder.reportNotice);
                } else {//已报到
                    holder.reportButton.setSelected(true);
                    holder.reportButton.setText("就诊凭据");
                    // In queue-notice mode the notice shows the queue count. In report-notice mode
                    // the button is reset to its unchecked look while the server message from the
                    // submit response is shown. When neither mode is on, the notice and divider
                    // are hidden.
                    if (AppConfig.isQueueNoticeMode() || AppConfig.isReportNoticeMode()) {
                        if (AppConfig.isQueueNoticeMode()) {
                            holder.reportNotice.setText("报到成功，你前面还有 " + report.getQueueNum() + " 人，请你尽快至医技楼层耳鼻喉诊区就诊，如果过号，请至分诊台质询。");
                        } else if (AppConfig.isReportNoticeMode()) {
                            holder.reportButton.setText("报到");
                            holder.reportButton.setSelected(false);
                            holder.reportNotice.setText(report.getReportNotice());
                        }
                        setViewVisiableBySynchronization(holder.divider);
                        setViewVisiableBySynchronization(holder.reportNotice);
                    } else {
                        setViewGoneBySynchronization(holder.divider);
                        setViewGoneBySynchronization(holder.reportNotice);
                    }
                }
            }
            holder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //此模式下已报到则不响应
                    if (!AppConfig.isReportNoticeMode() || !"0".equals(reportFlag)) {
                        String button = report.getReportFlag();
                        String visitId = report.getId();
                        String visitDate = report.getVisitDate();
                        String ampm = report.getAmpm();
                        String hosId = report.getHosId();
                        // A distance check needs a valid fix and both hospital coordinates, which
                        // are strings parsed with Double.parseDouble.
                        if (locationValid && StringUtils2.isNotBlank(report.getLng()) && StringUtils2.isNotBlank(report.getLat())) {//有经纬度参数
                            double distance = distanceBetween(Double.parseDouble(report.getLng()),
                                    Double.parseDouble(report.getLat()), longitude, latitude);
                            //允许报到的距离，医院未设置时不限
                            double limitDistance = Double.parseDouble(
                                    AppPrefs.getScopedString("OUTPATIENT_REPORT_DISTANCE", hosId, String.valueOf(Double.MAX_VALUE)));
                            // The allowed radius is read from AppPrefs, scoped by hosId. Its
                            // default is Double.MAX_VALUE written as text, which parses back to
                            // the largest double, so no distance exceeds it.
                            if ("1".equals(button)) {//判断可报到
                                // A row that is too far away only shows a warning; nothing is
                                // submitted.
                                if (distance > limitDistance) {//距离过远
                                    confirmDialog = new AlertDialogBuilder(ClinicReportActivity.this)
                                            .builder()
                                            .setTitle(AppPrefs.getString("app_name", ""))
                                            .setMessage("您好，您距离医院较远，请尽快按照规定的时间前往医院点击报到取号！")
                                            .setPositiveButton("确定", dialogConfirmListener)
                                            .setCancelable(false)
                                            .show();
                                } else {//距离合适
                                    if (submitListener != null) {
                                        // selectedVisitId must be set before onSubmit, because
                                        // both submitReport's caller and the submit response read
                                        // it.
                                        selectedVisitId = visitId;
                                        submitListener.onSubmit(button, visitDate, ampm, hosId);
                                    }
                                }
                            } else {//不可报到，进入详情页面
                                // Rows that cannot be checked in open ClinicReportDetailActivity
                                // with the visit id.
                                Intent intent = new Intent(ClinicReportActivity.this, ClinicReportDetailActivity.class);
                                intent.putExtra("visitId", visitId);
                                startActivity(intent);
                            }
                        } else if (!"1".equals(button)) {//不可报到，进入详情页面
                            Intent intent = new Intent(ClinicReportActivity.this, ClinicReportDetailActivity.class);
                            intent.putExtra("visitId", visitId);
                            startActivity(intent);
                        } else {//无经纬度
                            alertMyDialog("定位失败，无法报道！");
                        }
                    }
                }
            });
            return convertView;
        }

        class ReportViewHolder {
            Button reportButton;
            TextView deptName;
            TextView docName;
            TextView reportNotice;
            TextView reportFlag;
            TextView queueNumber;
            TextView reportId;
            TextView timeDetail;
            View divider;
        }
    }

    /**
     * Shared by every distance warning; it dismisses whichever dialog was last stored in
     * confirmDialog.
     */
    private final View.OnClickListener dialogConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        }
    };

    /**
     * Stores the device position for distance checks. After the first fix with positive latitude
     * and longitude it unregisters itself, clears locationListener and stops the service, so later
     * fixes are not received.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // A fix whose location type is 167 is ignored, and neither the coordinates nor
            // locationValid change.
            if (location.getLocType() == 167) {
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Only a fix with both values above zero counts as valid. Any other fix sets
            // locationValid false and shows an alert, and some failure types are also logged.
            if (latitude > 0 && longitude > 0) {
                Log.v("baidulocation", "lat:" + latitude + ",lng:" + longitude);
                locationValid = true;
                if (locationService != null) {
                    if (locationListener != null) {
                        locationService.unregisterListener(locationListener);
                        locationListener = null;
                    }
                    locationService.stop();
                }
            } else {
                locationValid = false;
                alertMyDialog("定位失败");
                if (location.getLocType() == BDLocation.TypeServerError) {
                    Log.e("ClinicReportActivity", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    Log.e("ClinicReportActivity", "网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    Log.e("ClinicReportActivity", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
            }
        }
    };

    /**
     * Haversine great-circle distance in meters, taking longitude before latitude for each point.
     * For two points at the same longitude whose latitudes differ by 0.01 degree: a = 0.01·π/180 ≈
     * 0.0001745 rad and b = 0, so s = 2·asin(sin(a/2)) = a, and a × 6378137 ≈ 1113 m.
     */
    public static double distanceBetween(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    /**
     * Converts degrees to radians; for example, 180 gives π.
     */
    private static double toRadians(double d) {
        return d * Math.PI / 180.0;
    }
}
