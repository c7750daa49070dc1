/*
 * Shows one doctor's header (name, title, sex, photo, department) above two tabs: a schedule list
 * grouped by category and a web page of doctor details, plus collect, uncollect and share actions.
 * onCreate reads the current selection from AppPrefs and calls initViews, then loadDoctorInfo.
 * When there is a usable doctor id, loadDoctorInfo requests the doctor's details, and the response
 * to that request starts the schedule query; otherwise the schedule is queried at once. Every
 * request reports to the single responseCallback, which dispatches on the integer type tag passed
 * with the request. The schedule response fills schemeList and regroups it into categoryList,
 * which the list adapter shares. When the adapter reports a successful login check, onLoginChecked
 * may fetch the fee and then opens the period or order screen.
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
import com.drarodor.cloud2.adapter.SchemeAdapter;
import com.drarodor.cloud2.adapter.SchemeCategoryAdapter;
import com.drarodor.cloud2.adapter.CalendarAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.SchemeInfo;
import com.drarodor.cloud2.activity.bean.SchemeInfoByCategory;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.CommonCodes.RegistrationType;
import com.drarodor.cloud2.common.CommonCodes.ShowHideOption;
import com.drarodor.cloud2.common.CommonCodes.RequirementFlag;
import com.drarodor.cloud2.common.FileUtils;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面：医生信息页面
 */
public class DoctorSchemeAndMemoOfType2 extends BaseActivity implements SchemeAdapter.OnLoginCheckListener {
    /**
     * Holds the schedule list; it is visible on the registration tab only while schemeList has
     * entries.
     */
    private RelativeLayout scheduleLayout;
    private ListView schemeListView;
    /**
     * The same list instance is handed to SchemeCategoryAdapter in initViews.
     * groupSchemesByCategory refills it in place, so it must never be reassigned, or the adapter
     * would keep showing the old list.
     */
    private ArrayList<SchemeInfoByCategory> categoryList;
    private SchemeCategoryAdapter schemeAdapter;
    /**
     * Comes from the launching intent's "fromWhere" extra and is passed on to the adapter and to
     * LoginActivity; onResume and one onActivityResult branch read it again.
     */
    private String fromWhere;
    private String hosName;
    private String deptId;
    private String deptName;
    /**
     * Set from the doctor response; the QR icon is shown only when this is non-empty and
     * showDoctorCard equals the SHOW code.
     */
    private String herenId;
    private RadioGroup radioGroup;
    private RadioButton registrationRadio;
    private RadioButton doctorInfoRadio;
    private TextView noDataText;
    /**
     * Read from a preference scoped by hosId. loadDoctorInfo appends the query parameters to it
     * once, and only when the doctor id is valid. An empty value makes the details tab show the
     * no-data text instead of the web view.
     */
    private String docIntroUrl;
    private WebView docInfoWebView;
    private String showDoctorCard;

    /**
     * Temporary file that holds the last schedule response; querySchemeList clears it before each
     * request, and handleSchemeList writes it again when the code is "0".
     */
    private static final String SCHEME_FILE = "scheme.dat"; // json文件名
    private final int serviceType = 4;
    /**
     * One dialog shared by every request; responseCallback dismisses it first for all response
     * types.
     */
    private final LoadingDialog loader = new LoadingDialog();
    /**
     * Carries most requests, and loadingListener cancels it when the dialog is cancelled; share
     * and queryScheduleByDates send through httpRequester instead.
     */
    protected HttpRequester netRequest = new HttpRequester();
    /**
     * Type tags are passed as the last argument of each request and come back as dataType in
     * responseCallback. QUERY_SCHEME_TYPE tags the doctor detail request, QUERY_DOC_INFO_TYPE tags
     * both schedule queries, and the share request uses the literal 4.
     */
    private static final int QUERY_SCHEME_TYPE = 1;
    private static final int QUERY_DOC_INFO_TYPE = 2;
    private static final int QUERY_FEE_TYPE = 3;
    private static final int ADD_COLLECTION_TYPE = 5; //收藏
    private static final int CANCEL_COLLECTION_TYPE = 6; //取消收藏
    /**
     * initViews reloads it from the "docId" preference with "" as default. An empty value or "0"
     * skips the doctor query, and the collect actions then show an unsupported-operation alert.
     */
    private String docId = null;
    private String doctorName = null;
    private String schemeId = null;
    private String category = null;
    private String categoryName = null;
    /**
     * Starts as "", is filled by bindDoctorInfo (falling back to the stored "doctorTitle"), and is
     * passed to the QR page.
     */
    private String docTitle = "";
    private TextView departText;
    private TextView sexText;
    private Button saveButton;
    /**
     * Read once, when the activity is constructed, from the "sign" preference. onResume,
     * querySchemeList and navigateToOrder call resType.equals directly, so these paths expect a
     * non-null value; onLoginChecked checks for emptiness first.
     */
    private String resType = AppPrefs.getString("sign", null);
    /**
     * Scope key for every getScopedString lookup, and part of the doctor cache file name.
     */
    private String hosId = AppPrefs.getString("hosId", "");

    private TextView nameText = null;
    private ImageView qrCodeImage = null;
    private ImageView doctorImage = null;
    private TextView titleText = null;
    /**
     * Final and filled in place. loadDoctorInfo clears it, and handleSchemeList rebuilds it from
     * each successful schedule response.
     */
    private final ArrayList<SchemeInfo> schemeList = new ArrayList<SchemeInfo>();
    /**
     * True when the calendar screen left selected dates in CalendarAdapter.selectedDates. The
     * schedule is then fetched for those dates through queryScheduleByDates instead of
     * querySchemeList.
     */
    private boolean hasCachedScheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.doctor_scheme_mem_of_type2);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        // Must run before anything below: it looks up departText and the other views, and it loads
        // docId, which loadDoctorInfo needs.
        initViews();
        schemeId = AppPrefs.getString("schemeId", null);
        doctorName = AppPrefs.getString("doctorname", null);
        category = AppPrefs.getString("categor", null);
        categoryName = AppPrefs.getString("categorName", null);

        deptId = AppPrefs.getString("deptid", "");
        deptName = AppPrefs.getString("departName", "");
        departText.setText(deptName);
        // Both settings are scoped by hosId, which is already set from its field initializer.
        docIntroUrl = AppPrefs.getScopedString("DOC_INTRO_URL", hosId, "");
        showDoctorCard = AppPrefs.getScopedString("IF_SHOW_DOCTOR_CARD", hosId, "");
        // Decided before loadDoctorInfo, because both loadDoctorInfo and the doctor response
        // branch read this flag to pick the schedule query.
        if (CalendarAdapter.selectedDates != null && CalendarAdapter.selectedDates.size() > 0) {
            hasCachedScheme = true;
        }
        // Runs after docIntroUrl is read, because it appends the doctor parameters to that URL.
        loadDoctorInfo();
        // The button's tag ("add" or "cancel") is set by bindDoctorInfo when the button is made
        // visible, and is flipped by the collection responses. The click handler reads the tag
        // without a null check, so it expects one of these two values.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login, the user is sent to LoginActivity with the same fromWhere, and
                // this screen finishes instead of waiting for a result.
                if (!isLogin()) {
                    AppPrefs.putString("0000", "1006");
                    Intent intent = new Intent(DoctorSchemeAndMemoOfType2.this, LoginActivity.class);
                    intent.putExtra("fromWhere", fromWhere);
                    startActivity(intent);
                    finish();
                } else {
                    if (saveButton.getTag().equals("add")) {
                        addCollect();
                    } else {
                        cancelCollect();
                    }
                }
            }
        });
    }

    /**
     * Sends a collect request with the doctor id as collectContent and collectType "2". On
     * success, responseCallback switches the button to its cancel state.
     */
    private void addCollect() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        if (!TextUtils.isEmpty(docId)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
                jsonObject.put("psnId", AppPrefs.getString("psnId", null));
                jsonObject.put("collectContent", docId);
                jsonObject.put("collectType", "2");
                // The loader is shown before the request so that cancelling the dialog can reach
                // netRequest through loadingListener.
                loader.show(DoctorSchemeAndMemoOfType2.this, "正在添加收藏中...", loadingListener);
                netRequest.request("100601", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback,
                        ADD_COLLECTION_TYPE);
            } catch (JSONException e) {
            }
        } else {
            // Reached when docId is empty; the request is never sent.
            alertMyDialog("当前医生不支持此操作！");
        }
    }

    /**
     * Mirrors addCollect with a different request code and tag. A success response switches the
     * button back to its add state.
     */
    private void cancelCollect() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        if (StringUtils2.isNotEmpty(docId)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
                jsonObject.put("psnId", AppPrefs.getString("psnId", null));
                jsonObject.put("collectContent", docId);
                jsonObject.put("collectType", "2");
                loader.show(DoctorSchemeAndMemoOfType2.this, "正在取消收藏中...", loadingListener);
                netRequest.request("100604", jsonObject.toString(),
                        AppPrefs.getString("token", null), responseCallback,
                        CANCEL_COLLECTION_TYPE);
            } catch (JSONException e) {
            }
        } else {
            alertMyDialog("当前医生不支持此操作！");
        }
    }

    private void initViews() {
        departText = (TextView) findViewById(R.id.depart_text);
        saveButton = (Button) findViewById(R.id.save_doctor);
        nameText = (TextView) this.findViewById(R.id.tv_doctor_name);// 医生名称
        doctorImage = (ImageView) findViewById(R.id.iv_doctor_img);
        qrCodeImage = (ImageView) this.findViewById(R.id.iv_img);// 二维码
        qrCodeImage.setImageResource(R.drawable.icon_qrcode);
        titleText = (TextView) this.findViewById(R.id.tv_doctor_title);// 职称
        sexText = (TextView) this.findViewById(R.id.tv_doctor_sex);// 性别
        radioGroup = (RadioGroup) findViewById(R.id.rg_view);
        doctorInfoRadio = (RadioButton) findViewById(R.id.rb_doctor_info);
        registrationRadio = (RadioButton) findViewById(R.id.rb_registration);
        // The registration tab is checked before the listener is attached, so this first check
        // does not run the listener code.
        radioGroup.check(registrationRadio.getId());
        // noDataText and docInfoWebView are assigned further down in this method. The listener
        // only runs on later taps, after they are set.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab hides the other tab's content and chooses between its own content and
                // the shared no-data text. The registration tab tests whether schemeList is empty;
                // the details tab tests whether docIntroUrl is empty.
                switch (checkedId) {
                    case R.id.rb_registration:
                        docInfoWebView.setVisibility(View.GONE);
                        noDataText.setText("无详情信息");
                        if (schemeList == null || schemeList.size() <= 0) {
                            noDataText.setVisibility(View.VISIBLE);
                            scheduleLayout.setVisibility(View.GONE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                            scheduleLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    case R.id.rb_doctor_info:
                        scheduleLayout.setVisibility(View.GONE);
                        noDataText.setText("无详情信息");
                        if (docIntroUrl == null || docIntroUrl.equals("")) {
                            noDataText.setVisibility(View.VISIBLE);
                            docInfoWebView.setVisibility(View.GONE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                            docInfoWebView.setVisibility(View.VISIBLE);
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        noDataText.setText("无详情信息");
        docInfoWebView = (WebView) findViewById(R.id.web_doc_info);
        WebSettings webSettings = docInfoWebView.getSettings();

        // JavaScript and DOM storage are enabled for the details page. Wide viewport with overview
        // mode scales the page to the screen width, and LOAD_NO_CACHE fetches fresh content on
        // each load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        scheduleLayout = (RelativeLayout) findViewById(R.id.rl_schedule);
        schemeListView = (ListView) findViewById(R.id.lv_scheme);
        categoryList = new ArrayList<SchemeInfoByCategory>();
        fromWhere = getIntent().getStringExtra("fromWhere");
        // Passing this activity as the listener routes the adapter's login-check result to
        // onLoginChecked.
        schemeAdapter = new SchemeCategoryAdapter(this, fromWhere, categoryList, this);
        schemeListView.setAdapter(schemeAdapter);
        // Sizes the list to its current contents; handleSchemeList calls it again after the data
        // changes.
        ListViewUtils.setListViewHeight(schemeListView);

        docId = AppPrefs.getString("docId", "");

        qrCodeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /***
     * 医生信息本地缓存文件名
     */
    private String doctorCacheFileName() {
        // Builds a per-hospital, per-doctor name; for example, hosId "12" and docId "345" give
        // "h12d345.dat".
        return "h" + hosId + "d" + docId + ".dat";
    }

    @Override
    protected void onResume() {
        // Title and tab labels are set on every resume from AppConfig flags and resType. For
        // example, if either label flag is on and resType is the day-registration code, the
        // registration tab reads the same-day label.
        super.onResume();
        if (AppConfig.isRegistrationWording()) {
            if (resType.equals(RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
                setTitle("挂号");
            } else {
                setTitle("预约");
            }
        } else {
            setTitle(getString(R.string.title_doctor_scheme_and_memo));
        }
        fromWhere = getIntent().getStringExtra("fromWhere");
        if ((AppConfig.usesDoctorInfoLabel() || AppConfig.usesTodayRegistrationLabel()) && resType.equals(RegistrationType.DAY_REGISTRATION.getCode())) {
            registrationRadio.setText("当日挂号");
        } else {
            if (AppConfig.isRegistrationWording()) {
                if (resType.equals(RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
                    registrationRadio.setText("挂号");
                } else {
                    registrationRadio.setText("预约");
                }
            } else {
                registrationRadio.setText("预约挂号");
            }
        }

        if (AppConfig.usesDoctorInfoLabel()) {
            doctorInfoRadio.setText("医生信息");
        } else {
            doctorInfoRadio.setText("医生详情");
        }

    }

    /**
     * 绑定医生信息
     */
    private void loadDoctorInfo() {
        // Clears any schedule left from earlier, before a new query fills it again.
        schemeList.clear();
        // The name from the preferences is shown at once, falling back to the category name;
        // bindDoctorInfo replaces it later if the response carries docName.
        if (StringUtils2.isNotEmpty(doctorName)) {
            nameText.setText(doctorName);
        } else if (StringUtils2.isNotEmpty(categoryName)) {
            nameText.setText(categoryName);
        }


        // A docId of "0" is treated like a missing id, so no doctor query is made.
        if (StringUtils2.isNotEmpty(docId) && !docId.equals("0")) {
            queryDoctor();
            if (!TextUtils.isEmpty(docIntroUrl)) {
                // Parameters are appended with no separator, so the configured URL must already
                // end with "?" or "&". For example, a base ending in "?" gives
                // "...?sysCode=S&docId=D&hosId=H&deptId=P".
                docIntroUrl = docIntroUrl + "sysCode=" + AppPrefs.getString("sysCode", "") + "&docId=" + docId + "&hosId=" + hosId
                        + "&deptId=" + AppPrefs.getString("deptid", "");
            }
        } else {
            // Without a doctor id there is nothing to collect, so the button is hidden and the
            // schedule is queried directly.
            setViewGoneBySynchronization(saveButton);
            if (hasCachedScheme) {
                queryScheduleByDates(CalendarAdapter.selectedDates);
            } else {
                querySchemeList();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 取消请求并关闭加载框
     */
    private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {

        // Runs when the user cancels the loading dialog: the pending netRequest call is cancelled
        // and the dialog closed.
        @Override
        public void onCancel() {
            netRequest.cancel();
            loader.dismiss();
        }
    };

    /**
     * Asks the server for share data for this doctor (shareSource "3", shareType "2"). The
     * response goes to the dataType 4 branch, which opens the QR code page. No loading dialog is
     * shown for this request.
     */
    private void share() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shareSource", "3");
            jsonObject.put("shareType", "2");
            jsonObject.put("id", docId);
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            httpRequester.request("100225", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback,
                    4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int dataType) {
            // Parsed once for all branches. Several branches below call JsonUtils with the result
            // even when it may be null.
            JSONObject jsonObject = JsonUtils.parse(response);
            loader.dismiss();
            // Doctor detail response, tagged QUERY_SCHEME_TYPE. When the code is "0" it is cached
            // under doctorCacheFileName and bound to the header.
            if (dataType == QUERY_SCHEME_TYPE) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    AppDataStore.saveTmpJson14(jsonObject, doctorCacheFileName());
                    bindDoctorInfo(jsonObject);
                }
                // The schedule query follows whatever the code was, so the schedule still loads
                // when the doctor detail request fails.
                if (hasCachedScheme) {
                    queryScheduleByDates(CalendarAdapter.selectedDates);
                } else {
                    querySchemeList();
                }
            } else if (dataType == QUERY_DOC_INFO_TYPE) {
                // Schedule response from either schedule query, tagged QUERY_DOC_INFO_TYPE.
                handleSchemeList(jsonObject);
                if (docIntroUrl == null || docIntroUrl.equals("")) {
                    noDataText.setText("无详情信息");
                } else {
                    // The details page is loaded only once a schedule response arrives. The
                    // WebViewClient keeps followed links inside this web view instead of handing
                    // them to another app.
                    docInfoWebView.loadUrl(docIntroUrl);
                    docInfoWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                }

            } else if (dataType == ADD_COLLECTION_TYPE) {
                // On code "0" the button switches to its cancel state. Code "501" calls
                // getCaptcha. Any other code shows messageOut, or a generic unstable-network text
                // when it is empty.
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        saveButton.setTag("cancel");
                        saveButton.setBackgroundResource(R.drawable.ic_cancel_collection);
                        alertMyDialog("您已成功收藏该医生");
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                        if (StringUtils2.isNotEmpty(alertMessage)) {
                            alertMyDialog(alertMessage);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                } else {
                    String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                    if (!TextUtils.isEmpty(alertMessage)) {
                        alertMyDialog(alertMessage);
                    }
                }
            } else if (dataType == CANCEL_COLLECTION_TYPE) {
                // Same handling as the collect branch, except that success switches the button
                // back to its add state.
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        saveButton.setBackgroundResource(R.drawable.ic_add_collection);
                        saveButton.setTag("add");
                        alertMyDialog("您已取消收藏该医生");
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                        if (StringUtils2.isNotEmpty(alertMessage)) {
                            alertMyDialog(alertMessage);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                } else {
                    String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                    if (!TextUtils.isEmpty(alertMessage)) {
                        alertMyDialog(alertMessage);
                    }
                }
            } else if (dataType == QUERY_FEE_TYPE) {
                // Fee response. "fee" is cleared and allFee is stored as "regFee". Navigation
                // happens only when allFee and resType are both non-empty; otherwise the screen
                // stays as it is.
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                        if (data != null) {
                            String regFee = JsonUtils.getString(data, "allFee"); // 挂号费
                            AppPrefs.putString("fee", "");
                            if (StringUtils2.isNotEmpty(regFee)) {
                                AppPrefs.putString("regFee", regFee);
                                if (StringUtils2.isNotEmpty(resType))
                                    navigateToOrder();
                            }
                        }
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                        if (StringUtils2.isNotEmpty(alertMessage)) {
                            alertMyDialog(alertMessage);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                } else {
                    String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                    if (!TextUtils.isEmpty(alertMessage)) {
                        alertMyDialog(alertMessage);
                    }
                }
            } else if (dataType == 4) {
                loader.dismiss();
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                        if (data != null) {
                            String shareSubject = JsonUtils.getString(data, "shareSubject");
                            String shareContent = JsonUtils.getString(data, "shareContent");
                            String shareUrl = JsonUtils.getString(data, "shareUrl");
                            String downloadUrl = JsonUtils.getString(data, "downloadUrl");
                            String appId_wx = "";
                            String appId_qq = "";
                            // Each accountInfo entry with shareTargetCode "1" sets appId_qq and
                            // "0" sets appId_wx; a later entry with the same code overwrites an
                            // earlier one. A JSONException stops the loop, but the ids found so
                            // far are kept and the page still opens.
                            JSONArray array = JsonUtils.getJSONArray(data, "accountInfo");
                            if (array != null && array.length() > 0) {
                                try {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject1 = array.getJSONObject(i);
                                        String shareTargetCode = JsonUtils.getString(jsonObject1, "shareTargetCode");
                                        String shareId = JsonUtils.getString(jsonObject1, "shareId");
                                        String shareKey = JsonUtils.getString(jsonObject1, "shareKey");
                                        if (StringUtils2.isNotEmpty(shareTargetCode) && shareTargetCode.equals("1"))
                                        {
                                            appId_qq = shareId;
                                        } else if (StringUtils2.isNotEmpty(shareTargetCode) && shareTargetCode.equals("0")) {
                                            appId_wx = shareId;
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Intent intent = new Intent(DoctorSchemeAndMemoOfType2.this, DoctorQrCodeInfoActivity.class);
                            intent.putExtra("downloadurl", downloadUrl);
                            intent.putExtra("docName", doctorName);
                            intent.putExtra("docTitle", docTitle);
                            intent.putExtra("hosName", hosName);
                            intent.putExtra("deptName", deptName);
                            intent.putExtra("title", shareSubject);
                            intent.putExtra("appId_wx", appId_wx);
                            intent.putExtra("appId_qq", appId_qq);
                            intent.putExtra("content", shareContent);
                            intent.putExtra("shareUrl", shareUrl);
                            startActivity(intent);
                        } else {
                            alertMyDialog("暂无数据！");
                        }
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        // Unlike the other branches, there is no generic fallback text here: an
                        // empty messageOut shows nothing.
                        String alertMessage = JsonUtils.getString(jsonObject, "messageOut");
                        if (StringUtils2.isNotEmpty(alertMessage)) {
                            alertMyDialog(alertMessage);
                        }
                    }
                }
            }
        }
    };

    /**
     * 查询医生信息
     */
    private void queryDoctor() {

        // Without a network only an alert appears. No schedule query runs either, because it is
        // chained to this request's response.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hosId", hosId);
            jsonObject.put("docId", docId);
            // deptId is sent only when AppConfig.sendsDeptIdForDoctor() is true; otherwise it is
            // an empty string.
            jsonObject.put("deptId", AppConfig.sendsDeptIdForDoctor() ? deptId : "");
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
            loader.show(this, "正在查询中...", loadingListener);
            netRequest.request("100507", jsonObject.toString(), AppPrefs.getString("token", null), responseCallback,
                    QUERY_SCHEME_TYPE);
        } catch (JSONException e) {
        }

    }

    /**
     * 查询排班列表
     */
    private void querySchemeList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {

            alertMyDialog(getString(R.string.no_network));
            return;
        }

        // Removes the previous schedule file and store entry before requesting, so a failed query
        // cannot leave a stale schedule behind.
        final String path = AppDataStore.getTmpDir();
        final String schemePath = path + SCHEME_FILE;
        FileUtils.deleteDirectory(schemePath, true);
        AppDataStore.putJson(schemePath, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docId", docId);
            String localMessageId;
            // The request code depends on resType. Day registration and elastic clinic share one
            // code, appointment registration and appointment have their own, and any other value
            // uses the fallback code.
            if (resType.equals(RegistrationType.DAY_REGISTRATION.getCode())) {
                localMessageId = "10070401";
            } else if (resType.equals(RegistrationType.ELASTIC_CLINIC.getCode())) {
                localMessageId = "10070401";
            } else if (resType.equals(RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
                localMessageId = "10070201";
            } else if (resType.equals(RegistrationType.APPOINMENT.getCode())) {
                localMessageId = "10071701";
            } else {
                localMessageId = "10070601";
            }
            jsonObject.put("resType", resType);
            // isFlexible is "0" only for the elastic-clinic type and "1" for every other type.
            if (resType.equals(RegistrationType.ELASTIC_CLINIC.getCode()))
                jsonObject.put("isFlexible", "0");
            else
                jsonObject.put("isFlexible", "1");
            jsonObject.put("deptId", AppPrefs.getString("deptid", ""));
            jsonObject.put("hosId", hosId);
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            jsonObject.put("categor", AppPrefs.getString("categor", ""));
            loader.show(this, "正在查询中...", loadingListener);
            netRequest.request(localMessageId, jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback,
                    QUERY_DOC_INFO_TYPE);
        } catch (JSONException e) {
        }

    }


    /***
     * 在当前页面查询排班
     */
    private void queryScheduleByDates(List<String> schDateList) {
        // Requests the schedule for the calendar-selected dates. It uses the same tag as
        // querySchemeList, so the response is handled by handleSchemeList in the same way.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // A fastjson JSONObject is a Map, so the date list can be put in as it is and toString
        // serializes it as a JSON array.
        com.alibaba.fastjson.JSONObject requestData = new com.alibaba.fastjson.JSONObject();
        try {
            requestData.put("sysCode", AppPrefs.getString("sysCode", null));
            requestData.put("hosId", hosId);
            requestData.put("docId", docId);
            requestData.put("deptId", deptId);
            requestData.put("schDateList", schDateList);
            loader.show(this, "正在查询中...", loadingListener);
            httpRequester.request("100730", requestData.toString(),
                    AppPrefs.getString("token", ""), responseCallback, QUERY_DOC_INFO_TYPE);
        } catch (Exception ex) {

        }
    }

    /**
     * 获取挂号费信息
     */
    private void queryFee() {

        // Called from onLoginChecked when the hospital requires the real cost. The response branch
        // stores the fee and then navigates. No loader is shown here, although the response still
        // dismisses it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hosId", hosId);
            // The schedule id comes from the "extend" preference or from "schemeId", depending on
            // AppConfig.usesExtendAsSchemeId().
            if (AppConfig.usesExtendAsSchemeId()) {
                jsonObject.put("schId", AppPrefs.getString("extend", ""));
            } else {
                jsonObject.put("schId", AppPrefs.getString("schemeId", null));
            }

            jsonObject.put("docId", docId);
            jsonObject.put("deptId", AppPrefs.getString("deptid", ""));
            jsonObject.put("ampm", AppPrefs.getString("resTimeSign", ""));
            String resDateString = AppPrefs.getString("resDate", "");
            // handleSchemeList strips slashes from schedule dates, so they are put back here; for
            // example, "11112233" becomes "1111/22/33". The stored value must have at least eight
            // characters, or substring throws StringIndexOutOfBoundsException.
            resDateString = resDateString.substring(0, 4) + "/" + resDateString.substring(4, 6) + "/" + resDateString.substring(6, 8);
            jsonObject.put("resDate", resDateString);
            jsonObject.put("startTime", "");
            jsonObject.put("endTime", "");
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
            netRequest.request("100727", jsonObject.toString(), AppPrefs.getString("token", null),
                    responseCallback, QUERY_FEE_TYPE);
        } catch (JSONException e) {
        }

    }

    /**
     * 绑定医生信息
     *
     * @param jsonObject 医生信息查询结果
     */
    private void bindDoctorInfo(JSONObject jsonObject) {
        // Does nothing when the response has no data object.
        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
        if (data != null) {
            String docName = JsonUtils.getString(data, "docName");// 医生名称
            if (StringUtils2.isNotEmpty(docName)) {
                // A non-empty docName replaces the field, the label and the stored "doctorname",
                // so later screens see the server value.
                doctorName = docName;
                nameText.setText(docName);
                AppPrefs.putString("doctorname", docName);
            }
            String docPhoto = JsonUtils.getString(data, "docPhoto");// 医生照片
            ImageLoader.loadImage(doctorImage, docPhoto, AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);
            docTitle = JsonUtils.getString(data, "docTitle");// 医生称号
            if (!TextUtils.isEmpty(docTitle))
                titleText.setText(docTitle);
            else {
                // If the response has no title, the stored title is used. The result is written
                // back, so an empty value stays empty.
                docTitle = AppPrefs.getString("doctorTitle", "");
                if (!TextUtils.isEmpty(docTitle))
                    titleText.setText(docTitle);
            }
            AppPrefs.putString("doctorTitle", docTitle);

            String docSex = JsonUtils.getString(data, "docSex");// 医生性别
            if (!TextUtils.isEmpty(docSex))
                sexText.setText(docSex);
            else {
                String sex = AppPrefs.getString("doctor_sex", "");
                if (!TextUtils.isEmpty(sex))
                    sexText.setText(sex);
            }
            hosName = JsonUtils.getString(data, "hosName");
            herenId = JsonUtils.getString(data, "herenId");
            // The QR icon is shown only when the hospital's IF_SHOW_DOCTOR_CARD setting equals the
            // SHOW code and herenId is non-empty; in every other case it is hidden.
            if (!TextUtils.isEmpty(showDoctorCard)) {
                if (showDoctorCard.equals(ShowHideOption.SHOW.getCode()) && !TextUtils.isEmpty(herenId)) {
                    qrCodeImage.setVisibility(View.VISIBLE);
                } else {
                    qrCodeImage.setVisibility(View.GONE);
                }
            } else {
                qrCodeImage.setVisibility(View.GONE);
            }
            String isExpert = JsonUtils.getString(data, "isExpert");
            // The collect button is visible only when the hospital's IF_COLLECT setting is "0" and
            // isExpert is "0". An isCollect of "0" shows the cancel state; any other value shows
            // the add state.
            String isColletion = AppPrefs.getScopedString("IF_COLLECT", hosId, "");
            if (StringUtils2.isNotEmpty(isColletion) && "0".equals(isColletion)) {
                if (StringUtils2.isNotEmpty(isExpert) && isExpert.equals("0")) {
                    String isCollect = JsonUtils.getString(data, "isCollect");//是否已收藏
                    setViewVisiableBySynchronization(saveButton);
                    if ("0".equals(isCollect)) {
                        saveButton.setBackgroundResource(R.drawable.ic_cancel_collection);
                        saveButton.setTag("cancel");
                    } else {
                        saveButton.setBackgroundResource(R.drawable.ic_add_collection);
                        saveButton.setTag("add");
                    }
                } else {
                    setViewGoneBySynchronization(saveButton);
                }
            } else {
                setViewGoneBySynchronization(saveButton);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 15, 6 and 5, a result of 1 (and also 9 for codes 6 and 5) is passed on
        // to the caller and this screen finishes. Code 18 is ignored, and any other request code
        // finishes the screen.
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
        // ActivityCollector.release is called before the superclass teardown.
        ActivityCollector.release();
        super.onDestroy();

    }


    /**
     * 解析排班列表json串
     *
     * @param jsonObj 服务返回json串
     */

    private void handleSchemeList(JSONObject jsonObj) {
        // Only a "0" code rebuilds the list and saves the response under SCHEME_FILE. With any
        // other code, schemeList keeps its current contents and is regrouped as it is.
        if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {
            AppDataStore.saveTmpJson12(jsonObj, SCHEME_FILE);
            JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
            JSONArray dataList = JsonUtils.getJSONArray(data, "dataList");
            if (schemeList != null && schemeList.size() > 0) {
                schemeList.clear();
            }
            if (dataList != null && dataList.length() > 0) {
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject dataJs = JsonUtils.getJSONObjectAt(dataList, i);
                    if (dataJs != null) {
                        String schDate = JsonUtils.getString(dataJs, "schDate");
                        String schId = JsonUtils.getString(dataJs, "schId");
                        String schState = JsonUtils.getString(dataJs, "schState");
                        String ampm = JsonUtils.getString(dataJs, "ampm");
                        String regFee = JsonUtils.getString(dataJs, "regFee"); // 挂号费
                        String fee = JsonUtils.getString(dataJs, "fee");

                        String deptId = JsonUtils.getString(dataJs, "deptId");
                        String deptName = JsonUtils.getString(dataJs, "deptName");
                        String schStateName = JsonUtils.getString(dataJs, "schStateName");
                        String categor = JsonUtils.getString(dataJs, "categor");
                        String schCategorName = JsonUtils.getString(dataJs, "categorName");

                        String extend = JsonUtils.getString(dataJs, "extend");
                        SchemeInfo schemeInfo = new SchemeInfo();
                        // The index is the entry's position in the response, so a null entry that
                        // is skipped leaves a gap in the indices.
                        schemeInfo.setIndex(i);
                        // Slashes are removed from the date, so "a/b/c" becomes "abc"; queryFee
                        // later inserts them again at fixed positions.
                        if (StringUtils2.isNotEmpty(schDate) && schDate.contains("/")) {
                            schDate = schDate.replace("/", "");
                        }
                        schemeInfo.setResDate(schDate);
                        schemeInfo.setImg(schState);
                        schemeInfo.setResTimeSign(ampm);
                        schemeInfo.setSchemeId(schId);
                        schemeInfo.setRegFee(regFee);
                        schemeInfo.setFee(fee);
                        schemeInfo.setSchStateName(schStateName);
                        schemeInfo.setCategor(categor);
                        schemeInfo.setCategorName(schCategorName);
                        schemeInfo.setDeptId(deptId);
                        schemeInfo.setDeptName(deptName);
                        schemeInfo.setExtend(extend);
                        schemeList.add(schemeInfo);
                    }
                }
            } else {
                // A successful response with an empty dataList shows a no-schedule alert and
                // leaves the list empty.
                alertMyDialog("该医生暂无排班");
            }
        }
        // The grouping, the adapter refresh and the height recalculation must run in this order,
        // so the list is measured with its new rows.
        groupSchemesByCategory();
        schemeAdapter.notifyDataSetChanged();
        ListViewUtils.setListViewHeight(schemeListView);
        // Visibility is updated only while the registration tab is selected; when the details tab
        // is selected, the tab listener applies it later.
        if (this.radioGroup.getCheckedRadioButtonId() == registrationRadio.getId()) {
            if (schemeList != null && schemeList.size() > 0) {
                scheduleLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                scheduleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 以类别分组排班list
     */
    private void groupSchemesByCategory() {
        // The first pass collects the distinct non-empty categor values in first-seen order. The
        // second pass builds one group per value with all matching schemes, and each group takes
        // its name from its last matching scheme. For example, categories A, B, A give group A
        // with two schemes, then group B with one. Schemes with an empty categor are left out of
        // every group.
        categoryList.clear();
        if (schemeList != null) {
            ArrayList<String> tempList = new ArrayList<String>();
            for (SchemeInfo case1 : schemeList) {
                String caseItem = case1.getCategor();
                if (!TextUtils.isEmpty(caseItem) && !tempList.contains(caseItem)) {
                    tempList.add(caseItem);
                }
            }
            for (String item : tempList) {
                SchemeInfoByCategory categoryInfoList = new SchemeInfoByCategory();
                ArrayList<SchemeInfo> schemeInfoList = new ArrayList<SchemeInfo>();
                for (SchemeInfo schemeInfo : schemeList) {
                    if (item.equals(schemeInfo.getCategor())) {
                        categoryInfoList.setCategoryName(schemeInfo.getCategorName());
                        schemeInfoList.add(schemeInfo);
                    }
                }
                categoryInfoList.setSchemeInfoArrayList(schemeInfoList);
                categoryList.add(categoryInfoList);
            }
        }
    }

    @Override
    public void onLoginChecked() {
        // For the day-registration and elastic-clinic types, a hospital whose IF_REAL_COST equals
        // the YES code first fetches the fee, and navigation waits for that response. Otherwise
        // navigation happens at once. An empty resType does nothing.
        if (StringUtils2.isNotEmpty(resType) && (resType.equals(RegistrationType.DAY_REGISTRATION.getCode()) || resType.equals(RegistrationType.ELASTIC_CLINIC.getCode()))) {
            String isRealCost = AppPrefs.getScopedString("IF_REAL_COST", hosId, "");
            if (StringUtils2.isNotEmpty(isRealCost) && isRealCost.equals(RequirementFlag.YES.getCode()))
                queryFee();
            else {
                navigateToOrder();
            }
        } else if (StringUtils2.isNotEmpty(resType))
            navigateToOrder();
    }

    private void navigateToOrder() {
        // If HOS_GH_TIME_SHARING_TYPE is "1", the order confirmation opens directly. Otherwise a
        // per-type hospital setting decides through openPeriodPage, and a resType that matches
        // none of the four types opens nothing.
        String isSplice = AppPrefs.getScopedString("HOS_GH_TIME_SHARING_TYPE", hosId, "");
        if (StringUtils2.isNotEmpty(isSplice) && isSplice.equals("1")) {
            Intent intent = new Intent(this, ConfirmMyOrderActivity.class);
            startActivity(intent);
        } else {
            if (resType.equals(RegistrationType.APPOINMENT_REGISTRATION.getCode())) {//预约挂号
                openPeriodPage(AppPrefs.getScopedString("DAY_PARTING_N_REGISTER", hosId, ""));
            } else if (resType.equals(RegistrationType.DAY_REGISTRATION.getCode()) || resType.equals(RegistrationType.ELASTIC_CLINIC.getCode())) {//当日挂号
                openPeriodPage(AppPrefs.getScopedString("DAY_PARTING_TODAY_REG", hosId, ""));
            } else if (resType.equals(RegistrationType.REALTIME_REGISTRATION.getCode())) {//实时挂号
                openPeriodPage(AppPrefs.getScopedString("DAY_PARTING_REAL_TIME_REG", hosId, ""));
            } else if (resType.equals(RegistrationType.APPOINMENT.getCode()))//预约
            {
                openPeriodPage(AppPrefs.getScopedString("DAY_PARTING_APPIONTMENT", hosId, ""));
            }
        }
    }

    private void openPeriodPage(String flag) {
        // A flag of "0" opens the clinic period chooser; any other value, including an empty one,
        // goes straight to order confirmation.
        if (StringUtils2.isNotEmpty(flag) && "0".equals(flag)) {
            Intent intent = new Intent(this, ChooseClinicPeriodActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ConfirmMyOrderActivity.class);
            startActivity(intent);
        }
    }
}
