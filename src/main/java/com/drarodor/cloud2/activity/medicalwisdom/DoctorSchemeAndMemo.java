/*
 * Shows one doctor's schedule list and an optional web introduction in a two-tab screen, with
 * buttons to add the doctor to favourites and to share the doctor. onCreate reads the selected
 * doctor, department and category from AppPrefs. refreshSchemeView then branches: with a usable
 * docId it first requests doctor info, and only that response starts the schedule query; without
 * one it hides the favourite button and queries the schedule at once. Every request reports to the
 * single responseCallback, which dismisses the shared loading dialog and dispatches on the integer
 * request code. Parsed schedule rows fill schemeInfoList, the list SchemeAdapter displays. When
 * the adapter's login check passes, onLoginChecked may query the fee first, and routeToBooking
 * then picks the next screen from per-hospital flags.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CalendarAdapter;
import com.drarodor.cloud2.adapter.SchemeAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.SchemeInfo;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.FileUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊时间安排，备忘录
 */
public class DoctorSchemeAndMemo extends BaseActivity implements SchemeAdapter.OnLoginCheckListener {
    /**
     * parseSchemeList saves each successful schedule response under this name, and querySchemeInfo
     * deletes it and writes null before a fresh query, so an older schedule does not survive a new
     * lookup.
     */
    private static final String SCHEME_CACHE_FILE = "scheme.dat";// 排班信息缓存文件
    /**
     * The request codes below, together with shareRequestCode (4), are all distinct, because
     * responseCallback tells responses apart only by this integer.
     */
    private static final int REQUEST_SCHEME_INFO = 1;// 查询医生信息请求
    /**
     * Both querySchemeInfo and querySchedule use this code, so both responses go through
     * parseSchemeList and must share the data.dataList shape.
     */
    private static final int REQUEST_SCHEDULE = 2;// 查询排班请求
    private static final int REQUEST_FEE = 3;// 查询医生费用
    private static final int REQUEST_ADD_COLLECT = 5;// 收藏医生请求
    private static final int REQUEST_CANCEL_COLLECT = 6;// 取消收藏医生请求

    private RelativeLayout scheduleLayout;// 排班信息区域布局
    private TextView deptNameView;// 科室名称文本框
    private ListView schemeListView;// 排班信息
    private SchemeAdapter schemeAdapter;// 排班信息列表适配器
    /**
     * Read from the launching Intent in initViews and again in onResume, then handed to
     * SchemeAdapter and forwarded to LoginActivity when the user must log in.
     */
    private String fromWhere;// 来自哪里
    private String hosName;// 医院名称
    private String deptId;// 挂号科室代码
    private String deptName;
    /**
     * Filled by bindDoctorInfo and used only to decide whether the share icon is shown.
     */
    private String herenId;
    private RadioGroup tabGroup;// 就诊安排、 医生信息切换组
    private RadioButton registrationRadio, doctorInfoRadio;// 就诊安排、 医生信息切换按钮
    private TextView noDataView;// 无数据提示文本框
    /**
     * Starts as a per-hospital prefix. refreshSchemeView appends the query parameters once, and an
     * empty value makes the doctor-info tab show noDataView instead of the WebView.
     */
    private String docIntroUrl;// 医生整合展示Url
    private WebView docInfoWebView;// 医生整合展示
    /**
     * Compared with the ShowHideOption.SHOW code in bindDoctorInfo. Any other value, including
     * empty, hides the share icon.
     */
    private String showDoctorCard;// 是否显示医生名片
    private Button collectButton = null;
    private TextView nameView = null;
    private ImageView qrCodeView = null;
    private ImageView doctorImageView = null;
    private TextView sexView;
    /**
     * Shares the numbering space of the REQUEST_ constants and must stay different from them so
     * that the share response is routed correctly.
     */
    private final int shareRequestCode = 4;
    /**
     * One dialog instance serves every request. responseCallback dismisses it at the start of
     * every response, and dialogCallback dismisses it on cancel.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();
    private TextView doctorTitleView = null;
    /**
     * Loaded in initViews with "" as the default. A blank value or "0" means there is no doctor
     * record, so the doctor-info request and favourites are skipped.
     */
    private String docId = null;
    private String doctorName = null;
    private String schemeId = null;
    private String category = null;
    private String categoryName = null;
    /**
     * Stays "" until bindDoctorInfo fills it. It is passed to the share screen, so sharing before
     * doctor info arrives sends an empty title.
     */
    private String docTitle = "";
    /**
     * Field initializers run once when the activity is constructed, so a later change to the
     * "sign" pref is not seen by this instance. The value chooses the schedule service code, the
     * tab and title labels, and the booking route.
     */
    private String signType = AppPrefs.getString("sign", null);// 号源类型
    /**
     * Read once at construction. It scopes every getScopedString lookup and forms part of the
     * doctor cache file name.
     */
    private String hosId = AppPrefs.getString("hosId", "");
    /**
     * The same list object is given to SchemeAdapter, so it is only cleared and refilled in place,
     * never replaced, and each change is followed by notifyDataSetChanged.
     */
    private final ArrayList<SchemeInfo> schemeInfoList = new ArrayList<>();
    /**
     * Set in onCreate when the calendar already holds selected dates. It switches the schedule
     * lookup from querySchemeInfo to the batch querySchedule by those dates.
     */
    private boolean hasCachedScheme = false;// 是否有排班缓存
    /**
     * Runs when the user cancels the loading dialog. It aborts httpClient's pending request and
     * closes the dialog.
     */
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_scheme_memo);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        // Must run before refreshSchemeView and the listener below, since both use the views and
        // the docId that initViews sets up.
        initViews();
        // These keys hold the selection made on earlier screens, and refreshSchemeView relies on
        // them being loaded before it runs.
        schemeId = AppPrefs.getString("schemeId", null);
        doctorName = AppPrefs.getString("doctorname", null);
        category = AppPrefs.getString("categor", null);
        categoryName = AppPrefs.getString("categorName", null);
        deptId = AppPrefs.getString("deptid", "");
        deptName = AppPrefs.getString("departName", "");
        // The intro URL and the doctor-card flag are stored per hospital, keyed by hosId.
        docIntroUrl = AppPrefs.getScopedString("DOC_INTRO_URL", hosId, "");
        showDoctorCard = AppPrefs.getScopedString("IF_SHOW_DOCTOR_CARD", hosId, "");
        // A non-empty calendar selection makes the schedule query ask only for those dates.
        if (null != CalendarAdapter.selectedDates && CalendarAdapter.selectedDates.size() > 0) {
            hasCachedScheme = true;
        }
        // Called only here, so the one-time append of parameters to docIntroUrl happens once per
        // activity.
        refreshSchemeView();// 刷新排班界面数据
        collectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 校验是否登录
                if (!isLogin()) {
                    // Records a pref pair before the user is sent to LoginActivity. This screen is
                    // then finished, so it is not left on the back stack behind the login screen.
                    AppPrefs.putString("0000", "1006");
                    Intent intent = new Intent(DoctorSchemeAndMemo.this, LoginActivity.class);
                    intent.putExtra("fromWhere", fromWhere);
                    startActivity(intent);
                    DoctorSchemeAndMemo.this.finish();
                    return;
                }
                // The tag holds "add" or "cancel". bindDoctorInfo and the two favourite responses
                // set it, and it decides which request this click sends.
                if (collectButton.getTag().equals("add")) {
                    // 请求收藏接口
                    addCollect();
                } else {
                    // 请求取消收藏接口
                    cancelCollect();
                }
            }
        });
    }

    /**
     * 提交收藏
     */
    private void addCollect() {
        // Checks the network first and then requires a docId, so no request goes out for a
        // category-only schedule. A successful response flips the button to the "cancel" state.
        if (!NetworkUtils.isNetworkAvailable(DoctorSchemeAndMemo.this)) {
            showToast(DoctorSchemeAndMemo.this.getString(R.string.no_network));
            return;
        }

        if (TextUtils.isEmpty(docId)) {
            alertMyDialog("当前医生不支持此操作！");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("sysCode", AppPrefs.getString("sysCode", null));
            object.put("psnId", AppPrefs.getString("psnId", null));
            object.put("collectContent", docId);
            // collectType "2" is sent together with docId as collectContent. cancelCollect sends
            // the same pair so that the server matches the same favourite.
            object.put("collectType", "2");
            loadingDialog.show(this, "正在添加收藏中...", dialogCallback);
            httpClient.request("100601", object.toString(), AppPrefs.getString("token", ""), responseCallback,
                    REQUEST_ADD_COLLECT);
        } catch (JSONException ignored) {
        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Mirrors addCollect with a different service and request code. On success the response
        // handler puts the button back into the "add" state.
        if (!NetworkUtils.isNetworkAvailable(DoctorSchemeAndMemo.this)) {
            showToast(DoctorSchemeAndMemo.this.getString(R.string.no_network));
            return;
        } else {
            if (StringUtils2.isNotBlank(docId)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("sysCode", AppPrefs.getString("sysCode", null));
                    object.put("psnId", AppPrefs.getString("psnId", null));
                    object.put("collectContent", docId);
                    object.put("collectType", "2");
                    loadingDialog.show(this, "正在取消收藏中...", dialogCallback);
                    httpClient.request("100604", object.toString(),
                            AppPrefs.getString("token", null), responseCallback,
                            REQUEST_CANCEL_COLLECT);
                } catch (JSONException ignored) {
                }
            } else {
                alertMyDialog("当前医生不支持此操作！");
            }
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Looks up every view, configures the WebView and binds the schedule adapter. It also
        // loads docId, which refreshSchemeView needs right afterwards.
        collectButton = (Button) findViewById(R.id.save_doctor);
        nameView = (TextView) findViewById(R.id.tv_doctor_name);
        doctorImageView = (ImageView) findViewById(R.id.iv_doctor_img);
        qrCodeView = (ImageView) findViewById(R.id.iv_img);
        qrCodeView.setImageResource(R.drawable.icon_qrcode);
        doctorTitleView = (TextView) findViewById(R.id.tv_doctor_title);
        sexView = (TextView) findViewById(R.id.tv_doctor_sex);

        tabGroup = (RadioGroup) findViewById(R.id.rg_view);
        doctorInfoRadio = (RadioButton) findViewById(R.id.rb_doctor_info);
        registrationRadio = (RadioButton) findViewById(R.id.rb_registration);
        // The default tab is checked before the listener is attached, so it does not fire the
        // listener, whose branches touch scheduleLayout, noDataView and docInfoWebView before they
        // are found further down.
        tabGroup.check(registrationRadio.getId());// 默认选中就诊安排
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab shows one area or the no-data text. The doctor tab needs a non-empty
                // docIntroUrl, and the schedule tab needs at least one parsed row.
                switch (checkedId) {
                    case R.id.rb_doctor_info:// 医生信息
                        scheduleLayout.setVisibility(View.GONE);
                        noDataView.setText("无详情信息");
                        // 有医生介绍地址时展示医生信息页面
                        if (null == docIntroUrl || docIntroUrl.equals("")) {
                            noDataView.setVisibility(View.VISIBLE);
                            docInfoWebView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            docInfoWebView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rb_registration:// 就诊安排
                        docInfoWebView.setVisibility(View.GONE);
                        noDataView.setText("无详情信息");
                        if (null != schemeInfoList && schemeInfoList.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            scheduleLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            scheduleLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        // Found after the listener is registered. This order is safe only because the listener
        // runs on later user taps.
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        noDataView.setText("无详情信息");

        docInfoWebView = (WebView) findViewById(R.id.web_doc_info);
        WebSettings settings = docInfoWebView.getSettings();
        // With JavaScript, window opening and DOM storage enabled, the intro page can run its
        // scripts. LOAD_NO_CACHE makes every load fetch fresh content from the network.
        settings.setJavaScriptEnabled(true);// 支持javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过js打开新窗口
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        settings.setLoadWithOverviewMode(true);//缩放至屏幕大小
        settings.setDomStorageEnabled(true);// 支持数据存储
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        scheduleLayout = (RelativeLayout) findViewById(R.id.rl_schedule);
        schemeListView = (ListView) findViewById(R.id.lv_scheme);
        deptNameView = (TextView) findViewById(R.id.tv_dept_name);
        fromWhere = getIntent().getStringExtra("fromWhere");
        // Passing this activity as OnLoginCheckListener lets the adapter call onLoginChecked after
        // a row's login check passes.
        schemeAdapter = new SchemeAdapter(DoctorSchemeAndMemo.this, fromWhere, schemeInfoList, this);
        schemeListView.setAdapter(schemeAdapter);
        schemeAdapter.notifyDataSetChanged();
        // The list height is recomputed from its children. parseSchemeList repeats this after each
        // data change so that every row stays visible.
        ListViewUtils.setListViewHeightBasedOnChildren(schemeListView);
        // An empty default means a missing pref behaves like "no doctor" in refreshSchemeView.
        docId = AppPrefs.getString("docId", "");
        deptNameView.setText(AppPrefs.getString("departName", null));
        // 分享
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDoctor();
            }
        });
    }

    /**
     * 医生信息缓存文件名
     */
    private String doctorCacheFileName() {
        // Builds the doctor-info cache name from the hospital and the doctor. For example, hosId
        // "12" and docId "34" give "h12d34.dat".
        return "h" + hosId + "d" + docId + ".dat";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 动态换就诊安排名称
        if (AppConfig.isSplitRegistrationTitle()) {
            // With split titles on, the APPOINMENT_REGISTRATION code gives the title "挂号", and
            // every other sign type gives "预约".
            if (signType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
                setTitle("挂号");
            } else {
                setTitle("预约");
            }
        } else {
            setTitle(getString(R.string.title_doctor_scheme_and_memo));
        }
        fromWhere = getIntent().getStringExtra("fromWhere");
        // The same-day label takes priority. If either config flag is set and signType is the
        // day-registration code, the tab reads "当日挂号" whatever the split-title setting is.
        if ((AppConfig.useDoctorInfoLabel() || AppConfig.useTodayRegistrationLabel()) && signType.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode())) {// 当日挂号
            registrationRadio.setText("当日挂号");
        } else {

            if (AppConfig.isSplitRegistrationTitle()) {
                if (signType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
                    registrationRadio.setText("挂号");
                } else {
                    registrationRadio.setText("预约");
                }
            } else {
                registrationRadio.setText("预约挂号");
            }
        }
        // 动态换医生信息名称
        if (AppConfig.useDoctorInfoLabel()) {
            doctorInfoRadio.setText("医生信息");
        } else {
            doctorInfoRadio.setText("医生详情");
        }
    }

    /**
     * 刷新排班界面数据
     */
    private void refreshSchemeView() {
        // Clears old rows before any request, so the tabs report no data until a schedule response
        // arrives.
        schemeInfoList.clear();
        // 医生名称
        if (StringUtils2.isNotBlank(doctorName)) {// 不为空
            nameView.setText(doctorName);
        } else {
            if (StringUtils2.isNotBlank(categoryName)) {// 不为空
                nameView.setText(categoryName);
            }
        }
        // Treats "0" the same as a blank docId. Only a real doctor gets the info request, which
        // then chains into the schedule query from its response.
        if (StringUtils2.isNotBlank(docId) && !docId.equals("0")) {
            API_100507();
            // 处理docIntroUrl拼接
            if (!TextUtils.isEmpty(docIntroUrl)) {
                // Parameters are added by plain concatenation, so the stored prefix must already
                // end with its separator. A prefix ending in "?" becomes
                // "…?sysCode=S&docId=D&hosId=H&deptId=P".
                String url = docIntroUrl + "sysCode=" + AppPrefs.getString("sysCode", "") + "&docId=" + docId + "&hosId=" + hosId + "&deptId=" + AppPrefs.getString("deptid", "");
                docIntroUrl = url;
            }
        } else {
            // With no doctor record there is nothing to add to favourites, so the button is hidden
            // and the schedule is queried straight away.
            setViewGoneBySynchronization(collectButton);
            // 查询排班
            if (hasCachedScheme) {
                querySchedule(CalendarAdapter.selectedDates);
            } else {
                querySchemeInfo();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取分享信息
     */
    private void shareDoctor() {
        // Requests share data for this doctor. No loading dialog is shown here, and the response
        // under shareRequestCode opens DoctorQrCodeInfoActivity.
        if (!NetworkUtils.isNetworkAvailable(DoctorSchemeAndMemo.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("shareSource", "3");
            object.put("shareType", "2");
            object.put("id", docId);
            object.put("sysCode", AppPrefs.getString("sysCode", ""));
            httpRequester.request("100225", object.toString(), AppPrefs.getString("token", ""), responseCallback,
                    shareRequestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询医生信息
     */
    private void API_100507() {
        // Fetches doctor details under REQUEST_SCHEME_INFO. When there is no network it returns
        // before sending, so the schedule query chained from the response never starts either.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("hosId", hosId);
            object.put("docId", docId);
            // The department is sent only when the config asks for it, and an empty string is sent
            // otherwise.
            object.put("deptId", AppConfig.passDeptIdForDoctorInfo() ? deptId : "");
            object.put("psnId", AppPrefs.getString("psnId", ""));
            object.put("sysCode", AppPrefs.getString("sysCode", null));
            loadingDialog.show(this, "正在查询中...", dialogCallback);
            httpClient.request("100507", object.toString(), AppPrefs.getString("token", null),
                    responseCallback, REQUEST_SCHEME_INFO);
        } catch (JSONException ignored) {
        }

    }

    /**
     * 查询排班信息(医院目录)
     */
    private void querySchemeInfo() {
        // Queries the whole schedule of this doctor or category. The service code is chosen by
        // signType, and unrecognised types fall through to the last code.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        // 清空旧的排班缓存
        String cachePath = AppDataStore.getTmpDir();
        // The old cache file is deleted and then written as null, so no earlier schedule remains
        // if this query fails.
        FileUtils.deleteDirectory(cachePath + SCHEME_CACHE_FILE, true);
        AppDataStore.putJson(cachePath + SCHEME_CACHE_FILE, null);
        JSONObject params = new JSONObject();
        try {
            params.put("docId", docId);
            String serviceCode = "";
            // 弹性门诊与当日挂号接口一致，只有入参不一致
            if (signType.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode())) {// 当日挂号
                serviceCode = "10070401";
            } else if (signType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {// 弹性门诊
                serviceCode = "10070401";
            } else if (signType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {// 预约挂号
                serviceCode = "10070201";
            } else if (signType.equals(CommonCodes.RegistrationType.APPOINMENT.getCode())) {// 预约
                serviceCode = "10071701";
            } else {
                serviceCode = "10070601";
            }
            params.put("resType", signType);
            // 弹性门诊isFlexible：1-排除弹性门诊排班 0-只查询弹性门诊排班
            if (signType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
                params.put("isFlexible", "0");
            } else {
                params.put("isFlexible", "1");
            }
            params.put("deptId", AppPrefs.getString("deptid", ""));
            params.put("hosId", hosId);
            params.put("sysCode", AppPrefs.getString("sysCode", ""));
            params.put("categor", AppPrefs.getString("categor", ""));
            loadingDialog.show(this, "正在查询中...", dialogCallback);
            httpClient.request(serviceCode, params.toString(), AppPrefs.getString("token", ""), responseCallback,
                    REQUEST_SCHEDULE);
        } catch (JSONException ignored) {
        }
    }

    /**
     * 查询排班（批量查询排班）
     */
    private void querySchedule(List<String> schDateList) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this.getString(R.string.no_network));
            return;
        }
        // fastjson's JSONObject is a Map, so the date list is stored as-is and toString writes it
        // as a JSON array.
        com.alibaba.fastjson.JSONObject reqJSON = new com.alibaba.fastjson.JSONObject();
        try {
            reqJSON.put("sysCode", AppPrefs.getString("sysCode", null));
            reqJSON.put("hosId", hosId);
            reqJSON.put("docId", docId);
            reqJSON.put("deptId", deptId);
            // Only the dates selected in the calendar are requested. The response shares
            // REQUEST_SCHEDULE and is parsed the same way as a full query.
            reqJSON.put("schDateList", schDateList);
            loadingDialog.show(this, "正在查询中...", dialogCallback);
            httpRequester.request("100730", reqJSON.toString(), AppPrefs.getString("token", ""),
                    responseCallback, REQUEST_SCHEDULE);
        } catch (Exception ignored) {
        }

    }

    /**
     * 查询费用
     */
    private void queryRealCost() {
        // Asks for the real fee of the chosen schedule before booking. The response under
        // REQUEST_FEE stores "regFee" and continues to routeToBooking.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("hosId", hosId);
            // Some hospitals identify the schedule by its "extend" field instead of the schedule
            // id, depending on config.
            if (AppConfig.useExtendAsSchId()) {
                object.put("schId", AppPrefs.getString("extend", ""));
            } else {
                object.put("schId", AppPrefs.getString("schemeId", null));
            }
            object.put("docId", docId);
            object.put("deptId", AppPrefs.getString("deptid", ""));
            object.put("ampm", AppPrefs.getString("resTimeSign", ""));
            String resDate = AppPrefs.getString("resDate", "");
            // Reformats an eight-character date, so "ABCDEFGH" becomes "ABCD/EF/GH". The stored
            // value must have at least eight characters, or substring throws.
            resDate = resDate.substring(0, 4) + "/" + resDate.substring(4, 6) + "/" + resDate.substring(6, 8);
            object.put("resDate", resDate);
            object.put("startTime", "");
            object.put("endTime", "");
            object.put("sysCode", AppPrefs.getString("sysCode", null));
            httpClient.request("100727", object.toString(), AppPrefs.getString("token", null),
                    responseCallback, REQUEST_FEE);
        } catch (JSONException ignored) {
        }

    }

    /**
     * 请求回调函数
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String strResponse, int requestCode) {
            // The dialog is dismissed before dispatching, so every branch below runs with it
            // closed.
            JSONObject objResponse = JsonUtils.parseObject(strResponse);
            loadingDialog.dismiss();
            if (requestCode == REQUEST_SCHEME_INFO) {
                // 解析并绑定医生信息
                if ("0".equals(JsonUtils.getString(objResponse, "code"))) {
                    AppDataStore.saveTmpJson(objResponse, doctorCacheFileName());
                    bindDoctorInfo(objResponse);
                }
                // 查询排班信息
                if (hasCachedScheme) {
                    querySchedule(CalendarAdapter.selectedDates);
                } else {
                    querySchemeInfo();
                }
            } else if (requestCode == REQUEST_SCHEDULE) {// 解析排班信息
                // Parsing also updates the schedule tab. The intro page is then loaded once per
                // schedule response when docIntroUrl is set.
                parseSchemeList(objResponse);
                // 有医生介绍地址时加载医生信息页面
                if (null == docIntroUrl || docIntroUrl.equals("")) {
                    noDataView.setText("无详情信息");
                } else {
                    docInfoWebView.loadUrl(docIntroUrl);
                    docInfoWebView.setWebViewClient(new WebViewClient() {
                        // 默认跳系统浏览器
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Links are opened in this same WebView. Returning true stops the
                            // system browser from taking over.
                            view.loadUrl(url);// 当前 webview 处理
                            return true;// 表示当前 WebView 可以处理打开新网页的请求，不用借助系统浏览器
                        }

                    });
                }
            } else if (requestCode == REQUEST_ADD_COLLECT) {// 医生添加收藏回调
                if (objResponse != null) {
                    if ("0".equals(JsonUtils.getString(objResponse, "code"))) {
                        // A success switches the button to the "cancel" state, so the next tap
                        // sends cancelCollect.
                        collectButton.setTag("cancel");
                        collectButton.setBackgroundResource(R.drawable.ic_cancel_collection);
                        alertMyDialog("您已成功收藏该医生");
                    } else {
                        // 验证码刷新
                        if ("501".equals(JsonUtils.getString(objResponse, "code"))) {
                            // 调用验证码刷新
                            getCaptcha();
                        } else {
                            String message = JsonUtils.getString(objResponse, "messageOut");
                            if (StringUtils2.isNotBlank(message)) {
                                alertMyDialog(message);
                            } else {
                                alertMyDialog("网络不稳定，请稍后重试！");
                            }
                        }

                    }
                } else {
                    String message = JsonUtils.getString(objResponse, "messageOut");
                    if (!TextUtils.isEmpty(message)) {
                        alertMyDialog(message);
                    }

                }
            } else if (requestCode == REQUEST_CANCEL_COLLECT) { // 医生取消收藏回调
                if (objResponse != null) {
                    if ("0".equals(JsonUtils.getString(objResponse, "code"))) {
                        // A success puts the button back into the "add" state, so the next tap
                        // sends addCollect.
                        collectButton.setBackgroundResource(R.drawable.ic_add_collection);
                        collectButton.setTag("add");
                        alertMyDialog("您已取消收藏该医生");
                    } else {
                        // 验证码刷新
                        if ("501".equals(JsonUtils.getString(objResponse, "code"))) {
                            // 调用验证码刷新
                            getCaptcha();
                        } else {
                            String message = JsonUtils.getString(objResponse, "messageOut");
                            if (StringUtils2.isNotBlank(message)) {
                                alertMyDialog(message);
                            } else {
                                alertMyDialog("网络不稳定，请稍后重试！");
                            }
                        }
                    }
                } else {
                    String message = JsonUtils.getString(objResponse, "messageOut");
                    if (!TextUtils.isEmpty(message))
                        alertMyDialog(message);
                }
            } else if (requestCode == REQUEST_FEE) {// 查询费用回调
                if (objResponse != null) {
                    if ("0".equals(JsonUtils.getString(objResponse, "code"))) {
                        JSONObject dataObject = JsonUtils.getJSONObject(objResponse, "data");
                        if (dataObject != null) {// 获取费用
                            String allfee = JsonUtils.getString(dataObject, "allFee");// allFee
                            // 缓存
                            AppPrefs.putString("fee", "");
                            if (StringUtils2.isNotBlank(allfee)) {
                                AppPrefs.putString("regFee", allfee);
                                // 跳转预约挂号界面
                                if (StringUtils2.isNotBlank(signType)) {
                                    routeToBooking();
                                }
                            }
                        }
                    } else {
                        // 验证码刷新
                        if ("501".equals(JsonUtils.getString(objResponse, "code"))) {
                            // 调用验证码刷新
                            getCaptcha();
                        } else {
                            String message = JsonUtils.getString(objResponse, "messageOut");
                            if (StringUtils2.isNotBlank(message)) {
                                alertMyDialog(message);
                            } else {
                                alertMyDialog("网络不稳定，请稍后重试！");
                            }
                        }

                    }
                } else {
                    String message = JsonUtils.getString(objResponse, "messageOut");
                    if (!TextUtils.isEmpty(message))
                        alertMyDialog(message);
                }
            } else if (requestCode == shareRequestCode) {// 分享二维码
                // This path shows no dialog of its own. The extra dismiss simply repeats the one
                // at the top of the callback.
                loadingDialog.dismiss();
                if (objResponse != null) {
                    if ("0".equals(JsonUtils.getString(objResponse, "code"))) {
                        // 1、提交数据到分享二维码页面进行二维码拼接
                        JSONObject dataObject = JsonUtils.getJSONObject(objResponse, "data");
                        if (dataObject != null) {
                            String shareSubject = JsonUtils.getString(dataObject, "shareSubject");
                            String shareContent = JsonUtils.getString(dataObject, "shareContent");
                            String shareUrl = JsonUtils.getString(dataObject, "shareUrl");
                            String downloadurl = JsonUtils.getString(dataObject, "downloadUrl");
                            String appId_wx = "";
                            String appId_qq = "";
                            // 获取分享二维码数据
                            JSONArray accountInfoArray = JsonUtils.getJSONArray(dataObject, "accountInfo");
                            if (accountInfoArray != null) {
                                try {
                                    if (accountInfoArray.length() > 0) {
                                        // Scans every account entry. shareTargetCode "1" fills
                                        // appId_qq and "0" fills appId_wx, and a later entry with
                                        // the same code overwrites an earlier one.
                                        for (int i = 0; i < accountInfoArray.length(); i++) {
                                            JSONObject jsonObject = accountInfoArray.getJSONObject(i);
                                            String shareTargetCode = JsonUtils.getString(jsonObject, "shareTargetCode");
                                            String shareId = JsonUtils.getString(jsonObject, "shareId");
                                            String shareKey = JsonUtils.getString(jsonObject, "shareKey");
                                            if (StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("1")) {// QQ
                                                appId_qq = shareId;
                                            } else if (StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("0")) {// 微信
                                                appId_wx = shareId;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 2、跳转到分享二维码页面
                            Intent intent = new Intent(DoctorSchemeAndMemo.this, DoctorQrCodeInfoActivity.class);
                            intent.putExtra("downloadurl", downloadurl);// 下载地址
                            intent.putExtra("docName", doctorName);// 医生名称
                            intent.putExtra("docTitle", docTitle);// 医生职称
                            intent.putExtra("hosName", hosName);// 医院名称
                            intent.putExtra("deptName", deptName);// 科室名称
                            intent.putExtra("title", shareSubject);// 转发标题
                            intent.putExtra("appId_wx", appId_wx);// 分享key
                            intent.putExtra("appId_qq", appId_qq);// 分享key
                            intent.putExtra("content", shareContent);// 转发内容
                            intent.putExtra("shareUrl", shareUrl);// 转发 路径
                            startActivity(intent);
                        } else {
                            alertMyDialog("暂无数据！");
                        }
                    } else {
                        // 验证码刷新
                        if ("501".equals(JsonUtils.getString(objResponse, "code"))) {
                            // 调用验证码刷新
                            getCaptcha();
                        } else {
                            // 提示失败信息
                            String message = JsonUtils.getString(objResponse, "messageOut");
                            if (StringUtils2.isNotBlank(message)) {
                                alertMyDialog(message);
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * 绑定医生信息
     */
    private void bindDoctorInfo(JSONObject objResponse) {
        // Copies the doctor details into the header and updates prefs used by other screens. It
        // returns without changes when "data" is missing.
        JSONObject objectData = JsonUtils.getJSONObject(objResponse, "data");
        if (null != objectData) {
            // 医生名称
            String docName = JsonUtils.getString(objectData, "docName");
            if (StringUtils2.isNotBlank(docName)) {
                doctorName = docName;
                nameView.setText(docName);
                AppPrefs.putString("doctorname", docName);
            }
            // 头像
            String docPhoto = JsonUtils.getString(objectData, "docPhoto");
            ImageLoader.display(doctorImageView, docPhoto, AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);
            // 职称
            docTitle = JsonUtils.getString(objectData, "docTitle");
            if (!TextUtils.isEmpty(docTitle)) {
                doctorTitleView.setText(docTitle);
            } else {
                // 从缓存读取
                docTitle = AppPrefs.getString("doctorTitle", "");
                if (!TextUtils.isEmpty(docTitle)) {
                    doctorTitleView.setText(docTitle);
                }
            }
            // 医生职称备份
            AppPrefs.putString("doctorTitle", docTitle);
            // 医生性别
            String docSex = JsonUtils.getString(objectData, "docSex");
            if (!TextUtils.isEmpty(docSex)) {
                sexView.setText(docSex);
            } else {
                String doctor_sex = AppPrefs.getString("doctor_sex", "");
                if (!TextUtils.isEmpty(doctor_sex)) {
                    sexView.setText(doctor_sex);
                }
            }
            hosName = JsonUtils.getString(objectData, "hosName");
            herenId = JsonUtils.getString(objectData, "herenId");
            // 根据是否显示医生名片和herenId判断是否显示二维码
            if (TextUtils.isEmpty(showDoctorCard) || !showDoctorCard.equals(CommonCodes.ShowHideOption.SHOW.getCode()) || TextUtils.isEmpty(herenId)) {
                qrCodeView.setVisibility(View.GONE);
            } else {
                qrCodeView.setVisibility(View.VISIBLE);
            }
            // 是否收藏
            String isExpert = JsonUtils.getString(objectData, "isExpert");
            String collectFlag = AppPrefs.getScopedString("IF_COLLECT", hosId, "");
            // The favourite button needs both the hospital flag "0" and isExpert "0". An isCollect
            // of "0" means already in favourites, so the button shows the cancel state.
            if (StringUtils2.isNotBlank(collectFlag) && "0".equals(collectFlag)) {// "0" 支持收藏
                if (StringUtils2.isNotBlank(isExpert) && isExpert.equals("0")) {// 仅 isExpert 为 "0" 时显示收藏
                    String isCollect = JsonUtils.getString(objectData, "isCollect");
                    setViewVisiableBySynchronization(collectButton);
                    if ("0".equals(isCollect)) {
                        collectButton.setBackgroundResource(R.drawable.ic_cancel_collection);
                        collectButton.setTag("cancel");
                    } else {
                        collectButton.setBackgroundResource(R.drawable.ic_add_collection);
                        collectButton.setTag("add");
                    }
                } else {
                    setViewGoneBySynchronization(collectButton);
                }
            } else {
                setViewGoneBySynchronization(collectButton);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1 and 9 are passed up with setResult before finishing. Request code 18 is
        // ignored, and any request code not listed finishes this screen.
        if (requestCode == 15) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
        } else if (requestCode == 6) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == 9) {
                setResult(9);
                finish();
            }
        } else if (requestCode == 18) {

        } else if (requestCode == 5) {
            fromWhere = getIntent().getStringExtra("fromWhere");
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == 9) {
                setResult(9);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // This runs on every destroy, including the finish calls in the login redirect and in
        // onActivityResult.
        ActivityCollector.finishAll();
        super.onDestroy();
    }

    /**
     * 解析排班信息
     */
    private void parseSchemeList(JSONObject objResponse) {

        // Only a "0" code replaces the rows and refreshes the cache. Any other response leaves the
        // list as it was but still refreshes the adapter and the tab state below.
        if ("0".equals(JsonUtils.getString(objResponse, "code"))) {
            // 缓存
            AppDataStore.saveTmpJson(objResponse, SCHEME_CACHE_FILE);
            JSONObject dataObject = JsonUtils.getJSONObject(objResponse, "data");
            JSONArray dataListArray = JsonUtils.getJSONArray(dataObject, "dataList");
            // Clearing here matters when a later schedule response arrives after rows were already
            // added.
            if (null != schemeInfoList && schemeInfoList.size() > 0) {
                schemeInfoList.clear();
            }
            if (null != dataListArray && dataListArray.length() > 0) {
                for (int i = 0; i < dataListArray.length(); i++) {
                    // Null entries are skipped, but setIndex uses the array position, so a skipped
                    // entry leaves a gap in the indexes.
                    JSONObject scheduleObject = JsonUtils.getObject(dataListArray, i);
                    if (null != scheduleObject) {
                        String schDate = JsonUtils.getString(scheduleObject, "schDate");
                        String schId = JsonUtils.getString(scheduleObject, "schId");// 排班内码
                        String schState = JsonUtils.getString(scheduleObject, "schState");// 排班状态
                        String resTimeSign = JsonUtils.getString(scheduleObject, "ampm");// 上下午标志
                        String regFee = JsonUtils.getString(scheduleObject, "regFee");// 挂号费
                        String fee = JsonUtils.getString(scheduleObject, "fee");
                        // These locals hide the deptId and deptName fields. Each row keeps its own
                        // department, and the fields stay unchanged.
                        String deptId = JsonUtils.getString(scheduleObject,
                                "deptId");// 科室代码
                        String deptName = JsonUtils.getString(scheduleObject,
                                "deptName");// 科室名称
                        String schStateName = JsonUtils.getString(scheduleObject, "schStateName");
                        String categor = JsonUtils.getString(scheduleObject, "categor");// 出诊专家代码
                        String categorName = JsonUtils.getString(scheduleObject, "categorName");

                        String extend = JsonUtils.getString(scheduleObject, "extend");// 扩展字段
                        SchemeInfo schemeInfo = new SchemeInfo();
                        // 序号
                        schemeInfo.setIndex(i);
                        // 日期
                        if (StringUtils2.isNotBlank(schDate) && schDate.contains("/")) {
                            // Slashes are removed, so a date like "AAAA/BB/CC" is stored as
                            // "AAAABBCC".
                            schDate = schDate.replace("/", "");
                        }
                        schemeInfo.setResDate(schDate);
                        // 排班状态
                        schemeInfo.setImg(schState);
                        // 上下午
                        schemeInfo.setResTimeSign(resTimeSign);
                        // 排班id
                        schemeInfo.setSchemeId(schId);
                        // 挂号费
                        schemeInfo.setRegFee(regFee);
                        schemeInfo.setFee(fee);
                        // 排班状态名称
                        schemeInfo.setSchStateName(schStateName);
                        // 专家
                        schemeInfo.setCategor(categor);
                        // 类别
                        schemeInfo.setCategorName(categorName);
                        // 科室代码
                        schemeInfo.setDeptId(deptId);
                        // 科室名称
                        schemeInfo.setDeptName(deptName);
                        // 扩展
                        schemeInfo.setExtend(extend);
                        schemeInfoList.add(schemeInfo);
                    }
                }
            } else {
                // An empty or missing dataList shows this notice and leaves the list empty.
                alertMyDialog("该医生暂无排班");
            }
        }
        // 刷新就诊安排列表
        schemeAdapter.notifyDataSetChanged();
        ListViewUtils.setListViewHeightBasedOnChildren(schemeListView);
        // 判断就诊安排是否需要显示
        if (tabGroup.getCheckedRadioButtonId() == registrationRadio.getId()) {
            if (null != schemeInfoList && schemeInfoList.size() > 0) {
                scheduleLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                scheduleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoginChecked() {
        // Same-day and elastic bookings query the fee first when the hospital's IF_REAL_COST flag
        // is YES. Other non-blank sign types go straight to booking, and a blank signType does
        // nothing.
        if (StringUtils2.isNotBlank(signType) && (signType.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode()) || signType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode()))) {// 当日挂号或弹性门诊
            // 判断当日挂号或弹性门诊是否需要查询费用
            String requiredFlag = AppPrefs.getScopedString("IF_REAL_COST", hosId, "");
            if (StringUtils2.isNotBlank(requiredFlag) && requiredFlag.equals(CommonCodes.RequirementFlag.YES.getCode())) {// 需要
                queryRealCost();
            } else {
                routeToBooking();
            }
        } else if (StringUtils2.isNotBlank(signType)) {
            routeToBooking();
        }
    }

    /**
     * 跳转预约
     */
    private void routeToBooking() {
        // A hospital time-sharing type of "1" skips period selection and opens the order
        // confirmation directly for every sign type.
        String timeSharingType = AppPrefs.getScopedString("HOS_GH_TIME_SHARING_TYPE", hosId, "");
        if (StringUtils2.isNotBlank(timeSharingType) && timeSharingType.equals("1")) {
            Intent intent = new Intent(this, ConfirmMyOrderActivity.class);
            startActivity(intent);
            return;
        }
        // Each sign type reads its own per-hospital day-parting flag. A type not listed here
        // starts no screen.
        if (signType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {// 预约挂号
            openPeriodOrOrder(AppPrefs.getScopedString("DAY_PARTING_N_REGISTER", hosId, ""));
        } else if (signType.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode()) || signType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {// 当日挂号
            openPeriodOrOrder(AppPrefs.getScopedString("DAY_PARTING_TODAY_REG", hosId, ""));
        } else if (signType.equals(CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode())) {// 实时挂号
            openPeriodOrOrder(AppPrefs.getScopedString("DAY_PARTING_REAL_TIME_REG", hosId, ""));
        } else if (signType.equals(CommonCodes.RegistrationType.APPOINMENT.getCode())) {// 预约
            openPeriodOrOrder(AppPrefs.getScopedString("DAY_PARTING_APPIONTMENT", hosId, ""));
        }
    }

    /**
     * 是否支持显示时段
     */
    private void openPeriodOrOrder(String periodFlag) {
        Intent intent;
        // Only "0" leads to the period chooser. A blank value or any other value goes straight to
        // order confirmation.
        if (StringUtils2.isNotBlank(periodFlag) && "0".equals(periodFlag)) {// "0" 选择时段
            intent = new Intent(this, ChooseClinicPeriodActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, ConfirmMyOrderActivity.class);
            startActivity(intent);
        }
    }

}
