/*
 * Builds the area home screen: a banner carousel and a notice marquee, a grid of function tiles,
 * and a bottom tab bar. Data reaches it as two JSON parts, area info and a grid description, taken
 * from the AppDataStore cache or fetched from the server. The requests run as a chain through
 * responseListener: the area response caches and applies area info, then uses the cached grid or
 * requests it. The grid response renders the tiles and then asks for the user agreement or the
 * notice params, and the params response may end in an IM login. Tile taps go through
 * openFunction, which picks a target screen by function code, and many targets first require
 * login. The fields gridLoaded, currentBannerIndex and functionLayouts carry state between the
 * lifecycle callbacks, the banner scheduler thread and the UI-thread runnables.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BannerBean;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorDepartmentActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorIntroduceActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementInputActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListXyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementRegisterTyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalGuideActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalGuideTyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalSericeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationInfoActivity;
import com.drarodor.cloud2.activity.medicalwisdom.IntelligenceTriageActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyCallNumberActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalExaminationNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.YuyueNoticeActivity;
import com.drarodor.cloud2.activity.personalcenter.HomeActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.RegisterNoticeUpdateActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.CommonTools;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.StringStreams;
import com.drarodor.cloud2.request2.LayoutXmlHandler;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.view.CustomTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the reload button and three of the bottom tabs, which
 * onClick tells apart by view id.
 */
public class AreaHosAutoHomeActivity extends BaseActivity implements OnClickListener {
    /**
     * Tags the startActivityForResult call that opens RegisterNoticeUpdateActivity;
     * onActivityResult checks for it.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * This and the request codes below tag the httpRequester calls, and
     * responseListener.onResponse matches on them to pick a branch.
     */
    private static final int REQUEST_CONSENT = 2;
    private static final int REQUEST_AREA_HOME = 4;
    private static final int REQUEST_PARAMS = 5;
    private static final int REQUEST_HEREN_ID = 6;
    private static final int REQUEST_GRID_XML = 7;
    /**
     * Delay in milliseconds before openHealthManager and openMyService start their screens.
     */
    private static final long NAV_DELAY = 200L;
    /**
     * Cache keys under which the area-info JSON and the grid JSON are stored in AppDataStore; both
     * must load for the cached path in onCreate and reloadData to be taken.
     */
    private static final String KEY_AREA_INFO = "areaInfo";
    private static final String KEY_GRID_XML = "gridXml";

    private Button reloadButton;
    private RelativeLayout noticeLayout;

    private ImageView noticeIcon;
    private CustomTextView noticeText;
    /**
     * One ImageView per banner, rebuilt in applyAreaInfo; its size is the modulus AutoScrollTask
     * uses to wrap the index.
     */
    private List<ImageView> bannerViews;
    /**
     * Indicator dots in the same order as bannerViews; PageChangeListener indexes into it by page
     * position.
     */
    private List<View> indicatorViews;

    protected BannerPagerAdapter bannerAdapter;
    private ViewPager bannerPager;

    private TextView messageCountText;
    private TextView titleText;
    private LinearLayout dotsLayout;
    /**
     * Single-thread scheduler that drives AutoScrollTask; applyAreaInfo replaces it on each call
     * and onDestroy stops it.
     */
    private ScheduledExecutorService bannerScheduler;
    /**
     * Written on the scheduler thread by AutoScrollTask and on the UI thread by
     * PageChangeListener; bannerHandler reads it to move the pager.
     */
    private int currentBannerIndex = 0;

    private RelativeLayout gridLayout;

    private RelativeLayout autoLoadingLayout;
    private LinearLayout autoDataLayout;
    private TextView autoLoadingText;
    private ImageView autoLoadingImage;
    /**
     * Tile views that LayoutXmlHandler builds in applyHomePage and renderGridRunnable adds to
     * gridLayout.
     */
    private List<RelativeLayout> functionLayouts = new ArrayList();

    /**
     * Intent extra; the value "main" makes onCreate hand off to homeActivityInit and skip the data
     * loading.
     */
    private String turnFrom;
    /**
     * Read from prefs before initViews so that initBottomTabs can decide which tabs to hide.
     */
    private String whereFrom;

    /**
     * Posts the delayed tab navigations; bannerHandler is kept apart from it for pager moves.
     */
    private final Handler handler = new Handler();
    protected CommonTools commonTools = new CommonTools();

    /**
     * Banner data in the same order as bannerViews; it is also passed to BannerPagerAdapter.
     */
    protected ArrayList<BannerBean> bannerList = new ArrayList();
    /**
     * Becomes true at the end of applyHomePage; until then every onResume calls reloadData again.
     */
    private boolean gridLoaded = false;

    // Moves the banner pager to the index advanced by AutoScrollTask
    private Handler bannerHandler = new Handler() {
        // The handler is created with the activity on the main thread, so this runs there and the
        // pager is moved from the UI thread even though AutoScrollTask advances the index on a
        // background thread.
        @Override
        public void handleMessage(Message message) {
            bannerPager.setCurrentItem(currentBannerIndex);
        }
    };

    /**
     * Startup picks one of three paths: hand off to homeActivityInit, render from cache, or start
     * the network chain.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_area_hos_auto_home);
        turnFrom = getIntent().getStringExtra("turnFrom");
        whereFrom = AppPrefs.getString("whereFrom", "");
        initViews();
        // The "main" path returns before any cache or network loading, and gridLoaded stays false,
        // so onResume will still call reloadData.
        if (StringUtils2.isNotEmpty(turnFrom) && turnFrom.equals("main")) {
            homeActivityInit();
            return;
        }
        // Both cached parts are needed; if either one is missing, the whole chain restarts at
        // requestHomeConfig, whose response then reuses a cached grid if one exists.
        JSONObject gridJson = AppDataStore.loadTmpJson8(KEY_GRID_XML);
        JSONObject areaJson = AppDataStore.loadTmpJson6(KEY_AREA_INFO);
        if (areaJson == null || gridJson == null) {
            requestHomeConfig();
        } else {
            applyAreaInfo(areaJson);
            applyHomePage(gridJson);
        }
    }

    /**
     * Clears the user session state and then reloads the area config from the server, which
     * rebuilds banners and tiles through responseListener.
     */
    @Override
    public void updateToNext() {
        UserSession.getInstance().reset();
        requestHomeConfig();
    }

    /**
     * Runs on every return to the foreground as well as after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When offline, shows the error panel with the reload button; the steps below still run.
        if (!NetworkUtils.isConnected(this)) {
            setViewVisiableBySynchronization(autoLoadingLayout);
            setViewGoneBySynchronization(autoDataLayout);
            setViewVisiableBySynchronization(reloadButton);
            autoLoadingText.setText("网络连接异常，请检查网络连接设置");
            ImageLoader.load(autoLoadingImage, "", AppDataStore.getDownloadDir(), R.drawable.ic_network_error);
        }
        // Blanks the selected hospital each time this screen comes back; openFunction later reads
        // "hosId" to scope its pref lookups.
        AppPrefs.putString("hosId", "");
        AppPrefs.putString("hosName", "");
        updateUnreadBadge();
        // Keeps retrying until applyHomePage has run once; while offline, reloadData just shows
        // the error panel again.
        if (!gridLoaded) {
            reloadData();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops the scheduled AutoScrollTask so it stops posting pager moves once the
        // activity is gone.
        if (bannerScheduler != null) {
            bannerScheduler.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Binds the views and sets up the notice marquee and the bottom tabs; it relies on whereFrom
     * having been read first.
     */
    public void initViews() {
        messageCountText = (TextView) findViewById(R.id.all_count);
        titleText = (TextView) findViewById(R.id.tv_titlebar);
        dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
        // rightButton is a field of the base class; this title-bar button opens HomeActivity and
        // finishes this screen.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AreaHosAutoHomeActivity.this,HomeActivity.class);
                AreaHosAutoHomeActivity.this.startActivity(intent);
                AreaHosAutoHomeActivity.this.finish();
            }
        });
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        noticeText = (CustomTextView) findViewById(R.id.tv_notice);
        noticeIcon = (ImageView) findViewById(R.id.iv_notice);
        // The notice text is looked up with an empty scope and an empty default; the
        // REQUEST_PARAMS branch repeats this same marquee setup after it has stored fresh params.
        String noticeContent = AppPrefs.getScopedString("NOTICE_CONTENT", "", "");
        if (StringUtils2.isNotEmpty(noticeContent)) {
            setViewVisiableBySynchronization(noticeLayout);
            setViewVisiableBySynchronization(noticeIcon);
            noticeText.setText(noticeContent);
            noticeText.setSelected(true);
            // The text is set, selected, prepared with the window manager and then scrolled, in
            // the same order as in the params refresh.
            noticeText.prepare(getWindowManager());
            noticeText.startScroll();
            noticeText.setEnabled(false);
        } else {
            setViewGoneBySynchronization(noticeLayout);
        }
        // Created here because applyAreaInfo clears this list without checking it for null.
        bannerViews = new ArrayList();
        initBottomTabs();
        gridLayout = (RelativeLayout) findViewById(R.id.rl_grid);
        autoLoadingLayout = (RelativeLayout) findViewById(R.id.rl_auto_loading);
        autoDataLayout = (LinearLayout) findViewById(R.id.ll_auto_data);
        autoLoadingText = (TextView) findViewById(R.id.tv_auto_loading);
        autoLoadingImage = (ImageView) findViewById(R.id.im_auto_loading);
        reloadButton = (Button) findViewById(R.id.btn_auto_reLoad);
        reloadButton.setOnClickListener(this);
    }
    /**
     * The home-service radio button starts checked. Only linear1, linear2 and linear3 get this
     * activity as listener; linear0 and linear22 are only ever hidden or left as they are.
     */
    private void initBottomTabs() {
        LinearLayout firstTab = (LinearLayout) findViewById(R.id.linear0);
        RelativeLayout messageTab = (RelativeLayout) findViewById(R.id.linear1);
        LinearLayout healthTab = (LinearLayout) findViewById(R.id.linear2);
        LinearLayout serviceTab = (LinearLayout) findViewById(R.id.linear3);
        LinearLayout extraTab = (LinearLayout) findViewById(R.id.linear22);
        ((RadioButton) findViewById(R.id.rbtn_home_medical_service)).setChecked(true);
        serviceTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        healthTab.setOnClickListener(this);
        // In SY system mode, whereFrom hides two of the three switchable tabs: "area" hides
        // linear2 and linear22, "myhealth" hides linear0 and linear22, and "publicHealth" hides
        // linear0 and linear2. Any other value hides none.
        if (AppConfig.isSySystem()) {
            if (StringUtils2.isNotEmpty(whereFrom) && whereFrom.equals("area")) {
                setViewGoneBySynchronization(healthTab);
                setViewGoneBySynchronization(extraTab);
            } else if (StringUtils2.isNotEmpty(whereFrom) && whereFrom.equals("myhealth")) {
                setViewGoneBySynchronization(firstTab);
                setViewGoneBySynchronization(extraTab);
            } else if (StringUtils2.isNotEmpty(whereFrom) && whereFrom.equals("publicHealth")) {
                setViewGoneBySynchronization(firstTab);
                setViewGoneBySynchronization(healthTab);
            }
        }
    }

    /**
     * Counts the unread entries in two lists from the base class: push messages whose read flag is
     * the string "0" and reminders whose isRead is 0. For example, two unread messages and one
     * unread reminder show "3"; a total of zero hides the badge.
     */
    private void updateUnreadBadge() {
        int unread = 0;
        if (list != null && list.size() > 0) {
            for (GeiTuiMessage message : list) {
                if (message.getRead().equals("0")) {
                    unread++;
                }
            }
        }
        if (medicinalRemindList != null && medicinalRemindList.size() > 0) {
            for (NotificationDetailBean bean : medicinalRemindList) {
                if (bean.getIsRead() == 0) {
                    unread++;
                }
            }
        }
        if (unread == 0) {
            setViewGoneBySynchronization(messageCountText);
        } else {
            setViewVisiableBySynchronization(messageCountText);
            messageCountText.setText(unread + "");
        }
    }

    /**
     * Ticks every 3 seconds after a 1 second start delay and advances the index with wraparound;
     * with 3 banners the index goes 0, 1, 2, 0. It then sends an empty message so that
     * bannerHandler moves the pager on the UI thread.
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Locks on the pager object while it updates the index and sends the message.
            synchronized (bannerPager) {
                currentBannerIndex = (currentBannerIndex + 1) % bannerViews.size();
                bannerHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Keeps the indicator dots in step with the visible page; lastSelected starts at 0 because
     * applyAreaInfo gives the first dot the focused background.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastSelected = 0;
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Copying the position into currentBannerIndex lets auto-scroll carry on from a page
            // the user swiped to, instead of jumping back.
            currentBannerIndex = position;
            indicatorViews.get(lastSelected).setBackgroundResource(R.drawable.page_indicator);
            indicatorViews.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
            lastSelected = position;
        }
    }

    /**
     * Routes clicks from views that have this activity as their listener; any id not listed is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.area_select_img:
            case R.id.current_area_name:
                openAreaSelect();
                return;
            case R.id.btn_auto_reLoad:
                reloadData();
                return;
            case R.id.linear1:
                openMyMessage();
                return;
            case R.id.linear2:
                openHealthManager();
                return;
            case R.id.linear3:
                openMyService();
                return;
            default:
                return;
        }
    }
    /**
     * Sends the person id from prefs under service code "100228"; the answer arrives under
     * REQUEST_CONSENT. When offline it shows a dialog rather than a toast.
     */
    private void requestUserAgreement() {
        if (!NetworkUtils.isConnected(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("psnId", AppPrefs.getString("psnId", ""));
            httpRequester.request("100228", json.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_CONSENT);
        } catch (JSONException e) {
            LogUtils.error("LoginActivity获取用户协议书接口失败" + e.getMessage());
        }
    }

    /**
     * Asks service "300109" with mode 2 for the grid description; the response, handled under
     * REQUEST_GRID_XML, caches and renders it.
     */
    private void requestGridXml() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("mode", 2);
            httpRequester.request("300109", param.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_GRID_XML);
        } catch (Exception e) {
            LogUtils.debug(e.getMessage());
        }
    }

    /**
     * First request of the loading chain. When offline it shows the error text and image but,
     * unlike reloadData, leaves the reload button's visibility unchanged.
     */
    private void requestHomeConfig() {
        if (!NetworkUtils.isConnected(this)) {
            setViewVisiableBySynchronization(autoLoadingLayout);
            setViewGoneBySynchronization(autoDataLayout);
            autoLoadingText.setText("网络连接异常，请检查网络连接设置");
            ImageLoader.load(autoLoadingImage, "", AppDataStore.getDownloadDir(), R.drawable.ic_network_error);
            return;
        }
        JSONObject param = new JSONObject();
        try {
            // A failed put is only printed, and the request is still sent with whatever the object
            // holds.
            param.put("sysCode", AppPrefs.getString("sysCode", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequester.request("300101", param.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_AREA_HOME);
    }

    /**
     * Fetches the system parameters for the current sysCode under service "10010701" and, unlike
     * the other requests here, sends no token.
     */
    private void requestNoticeParams() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("sysCode", AppPrefs.getString("sysCode", null));
        } catch (Exception e) {
            LogUtils.debug(e.getMessage());
        }
        httpRequester.request("10010701", param.toString(), null, responseListener, REQUEST_PARAMS);
    }

    /**
     * Logs in again with the stored id card and password to get the herenId needed for the IM
     * login; the password passes through CryptoUtils.encrypt twice before it is sent.
     */
    private void requestLogin() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("clientId", RCApplication.clientId);
            param.put("sysCode", AppPrefs.getString("sysCode", ""));
            param.put("user", AppPrefs.getString("idcard", ""));
            param.put("source", "1");
            param.put("userType", "1");
            param.put("password", CryptoUtils.encrypt(CryptoUtils.encrypt(AppPrefs.getString("password", ""))));
            httpRequester.request("100301", param.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_HEREN_ID);
        } catch (JSONException e) {
            LogUtils.error("LoginActivity登录出错" + e.getMessage());
        }
    }

    // Dispatches every server response by its request code
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        // j is the loop index of the REQUEST_PARAMS branch.
        @Override
        public void onResponse(String response, int code) {
            int j = 0;
            // json can be null when parsing fails; the branches that read nested data check for
            // null first.
            JSONObject json = JsonUtils.parse(response);
            // Agreement answer: on code "0", an update flag opens the re-sign screen for result.
            // Code "501" goes to getCaptcha, and any other code shows the server's messageOut if
            // it has one.
            if (code == REQUEST_CONSENT) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        String version = JsonUtils.getString(data, "ifUpdateVersion");
                        if (StringUtils2.isNotEmpty(version) && version.equals(CommonCodes.UpdateFlag.UPDATE.getCode())) {
                            JsonUtils.getString(data, "sysCode");
                            String appName = JsonUtils.getString(data, "appName");
                            String consentCode = JsonUtils.getString(data, "consentCode");
                            String consentVersion = JsonUtils.getString(data, "consentVersion");
                            String signLocation = JsonUtils.getString(data, "signLocation");
                            String signDate = JsonUtils.getString(data, "signDate");
                            Intent intent = new Intent(AreaHosAutoHomeActivity.this, RegisterNoticeUpdateActivity.class);
                            intent.putExtra("appName", appName);
                            intent.putExtra("consentCode", consentCode);
                            intent.putExtra("consentVersion", consentVersion);
                            intent.putExtra("signLocation", signLocation);
                            intent.putExtra("signDate", signDate);
                            // onActivityResult handles the result: a result code of 0, which is
                            // RESULT_CANCELED, sends the user to LoginActivity.
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }
                    }
                    // Runs whether or not the re-sign screen was opened, so the chain continues on
                    // to the params.
                    if (RCApplication.needLoadParams) {
                        requestNoticeParams();
                    }
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    BaseActivity.getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(json, "messageOut");
                    if (StringUtils2.isNotEmpty(messageOut)) {
                        alertMyDialog(messageOut);
                    }
                }
            } else if (code == REQUEST_AREA_HOME) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    if (json != null) {
                        JSONObject data = JsonUtils.getJsonObject(json, "data");
                        if (data != null) {
                            AppDataStore.saveTmpJson6(data, KEY_AREA_INFO);
                            applyAreaInfo(data);
                        }
                    }
                    // With a cached grid the chain stops here, because the agreement and params
                    // steps are only started from the grid branch.
                    JSONObject gridJson = AppDataStore.loadTmpJson8(KEY_GRID_XML);
                    if (gridJson != null) {
                        applyHomePage(gridJson);
                    } else {
                        requestGridXml();
                    }
                } else {
                    String messageOut = JsonUtils.getString(json, "messageOut");
                    if (!TextUtils.isEmpty(messageOut)) {
                        alertMyDialog(messageOut);
                    }
                }
            } else if (code == REQUEST_GRID_XML) {
                if (json != null && "0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        AppDataStore.saveTmpJson7(data, KEY_GRID_XML);
                        applyHomePage(data);
                    }
                }
                // A logged-in user goes through the agreement check, which requests the params
                // itself; otherwise the params are requested directly when needLoadParams is set.
                if (isLogin()) {
                    requestUserAgreement();
                } else if (RCApplication.needLoadParams) {
                    requestNoticeParams();
                }
            } else if (code == REQUEST_PARAMS) {
                if (json != null && "0".equals(JsonUtils.getString(json, "code"))) {
                    RCApplication.needLoadParams = false;
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        JSONArray array = JsonUtils.getJsonArray(data, "list");
                        if (array != null && array.length() > 0) {
                            int length = array.length();
                            try {
                                while (j < length) {
                                    JSONObject item = array.getJSONObject(j);
                                    String paramCode = JsonUtils.getString(item, "paramCode");
                                    String paramValue = JsonUtils.getString(item, "paramValue");
                                    String hosId = JsonUtils.getString(item, "hosId");
                                    // putParams, from the base class, stores each value by its
                                    // code and hospital id; NOTICE_CONTENT read just below is one
                                    // of these entries.
                                    putParams(paramCode, hosId, paramValue);
                                    j++;
                                }
                                // Reads the notice again so the marquee shows the text that was
                                // just stored.
                                String noticeContent = AppPrefs.getScopedString("NOTICE_CONTENT", "", "");
                                if (StringUtils2.isNotEmpty(noticeContent)) {
                                    setViewVisiableBySynchronization(noticeLayout);
                                    setViewVisiableBySynchronization(noticeIcon);
                                    noticeText.setText(noticeContent);
                                    noticeText.setSelected(true);
                                    noticeText.prepare(getWindowManager());
                                    noticeText.startScroll();
                                    noticeText.setEnabled(false);
                                } else {
                                    setViewGoneBySynchronization(noticeLayout);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // IM login is attempted for a logged-in user when the grid held the consultation
                // tile, which renderGridRunnable marks on UserSession. An existing session logs in
                // directly; otherwise requestLogin fetches a herenId first.
                if (isLogin() && UserSession.getInstance().hasDoctorConsultation()) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserSession.getInstance().loginIm(getApplicationContext());
                    } else {
                        requestLogin();
                    }
                }
            } else if (code == REQUEST_HEREN_ID && json != null && "0".equals(JsonUtils.getString(json, "code"))) {
                JSONObject data = JsonUtils.getJsonObject(json, "data");
                if (data != null) {
                    String herenId = JsonUtils.getString(data, "herenId");
                    UserSession.getInstance().loginIm(getApplicationContext(), herenId);
                }
            }
        }
    };

    /**
     * Renders the tile grid from homePage.content, using the stored XML when the version has not
     * changed. For example, with a stored version "3" and a server version "3", the stored XML is
     * used and the server content is ignored; with server version "4", the new XML and version are
     * stored and used.
     */
    private void applyHomePage(JSONObject gridJson) {
        JSONObject homePage = JsonUtils.getJsonObject(gridJson, "homePage");
        if (homePage != null) {
            String xml = JsonUtils.getString(homePage, "content");
            String version = JsonUtils.getString(homePage, "version");
            String cachedVersion = AppPrefs.getString("autoHomeVersion", "");
            if (TextUtils.isEmpty(cachedVersion) || !cachedVersion.equals(version)) {
                AppPrefs.putString("autoHomeVersion", version);
                AppPrefs.putString("autoHomeXml", xml);
            } else {
                xml = AppPrefs.getString("autoHomeXml", "");
            }
            // The screen width in pixels goes to the parser along with the XML stream and the
            // "UIView" name.
            InputStream inputStream = StringStreams.toInputStream(xml);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            functionLayouts = LayoutXmlHandler.parse(inputStream, this, "UIView", metrics.widthPixels);
            // runOnUiThread runs the renderer at once when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(renderGridRunnable);
        }
        // These run even when homePage is missing, so the loading panel is hidden and gridLoaded
        // is set even if no tiles were built.
        setViewGoneBySynchronization(autoLoadingLayout);
        setViewVisiableBySynchronization(autoDataLayout);
        gridLoaded = true;
    }

    /**
     * Clears the grid and adds each parsed tile, giving each one a click listener that reads the
     * tile's name, code, isOpen flag and URL back from its view tags.
     */
    Runnable renderGridRunnable = new Runnable() {
        @Override
        public void run() {
            if (functionLayouts != null) {
                gridLayout.removeAllViews();
                for (RelativeLayout relativeLayout : functionLayouts) {
                    // Any tile with this code marks doctor consultation as available; the
                    // REQUEST_PARAMS branch checks this before the IM login.
                    if (relativeLayout.getTag(R.id.tag_main_function_code).equals("ANDROIDXT031")) {
                        UserSession.getInstance().setHasDoctorConsultation(true);
                    }
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String functionName = (String) view.getTag(R.id.tag_main_function_name);
                            String functionCode = (String) view.getTag(R.id.tag_main_function_code);
                            String isOpen = (String) view.getTag(R.id.tag_main_function_isOpen);
                            String functionUrl = (String) view.getTag(R.id.tag_main_function_url);
                            // An isOpen tag of "1" shows the "暂无数据" toast instead of opening the
                            // function.
                            if (!TextUtils.isEmpty(isOpen) && isOpen.equals("1")) {
                                showToastNow("暂无数据");
                            } else {
                                openFunction(functionCode, functionUrl, functionName);
                            }
                        }
                    });
                    gridLayout.addView(relativeLayout);
                }
            }
        }
    };

    /**
     * Stores area fields in prefs, where empty values leave the old pref as it was; ifHosInfo is
     * the exception and is written as read. It then rebuilds the banners, dots, pager adapter and
     * auto-scroll scheduler.
     */
    private void applyAreaInfo(JSONObject areaJson) {
        int index = 0;
        String showAreaFlag = JsonUtils.getString(areaJson, "showAreaFlag");
        String divisionName = JsonUtils.getString(areaJson, "divisionName");
        String division = JsonUtils.getString(areaJson, "division");
        String shortName = JsonUtils.getString(areaJson, "shortName");
        AppPrefs.putString("ifHosInfo", JsonUtils.getString(areaJson, "ifHospitalInfo"));
        if (StringUtils2.isNotEmpty(showAreaFlag)) {
            AppPrefs.putString("showAreaFlag", showAreaFlag);
        }
        if (StringUtils2.isNotEmpty(divisionName)) {
            AppPrefs.putString("currentArea", divisionName);
        }
        if (StringUtils2.isNotEmpty(division)) {
            AppPrefs.putString("divisionCode", division);
        }
        if (StringUtils2.isNotEmpty(shortName)) {
            AppPrefs.putString("sysName", shortName);
        }
        // The title comes from the hospital_full_name pref, not from the area JSON.
        titleText.setText(AppPrefs.getString("hospital_full_name", ""));
        if (bannerList != null && bannerList.size() > 0) {
            bannerList.clear();
        }
        bannerViews.clear();
        if (areaJson != null) {
            if (bannerScheduler != null) {
                bannerScheduler.shutdownNow();
            }
            // The old scheduler is stopped before a new one starts, so one auto-scroll task at
            // most is running.
            bannerScheduler = Executors.newSingleThreadScheduledExecutor();
            bannerScheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 3, TimeUnit.SECONDS);
            indicatorViews = new ArrayList();
            dotsLayout.removeAllViews();
            JSONArray array = JsonUtils.getJsonArray(areaJson, "list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = JsonUtils.getJsonObjectAt(array, i);
                    BannerBean bean = new BannerBean();
                    bean.setAttachmentPath(JsonUtils.getString(item, "attachmentPath"));
                    bean.setImgUrl(JsonUtils.getString(item, "href"));
                    bean.setTitle(JsonUtils.getString(item, "title"));
                    bannerList.add(bean);
                }
                // For each banner: the image loads with index_default as placeholder; a tap opens
                // its href in CommenActivity when href is present; and a 15 by 15 pixel dot plus a
                // 15 by 15 pixel gap are added, so 3 banners give 6 children in dotsLayout, with
                // the first dot focused.
                if (bannerList != null && bannerList.size() > 0) {
                    for (BannerBean banner : bannerList) {
                        index++;
                        ImageView imageView = new ImageView(this);
                        ImageLoader.load(imageView, banner.getAttachmentPath(), AppDataStore.getDownloadDir(), R.drawable.index_default);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (StringUtils2.isNotEmpty(banner.getImgUrl())) {
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(AreaHosAutoHomeActivity.this, CommenActivity.class);
                                    intent.putExtra("url", banner.getImgUrl());
                                    intent.putExtra("title", banner.getTitle());
                                    AreaHosAutoHomeActivity.this.startActivity(intent);
                                }
                            });
                        }
                        bannerViews.add(imageView);
                        View indicator = new View(this);
                        if (index == 1) {
                            indicator.setBackgroundResource(R.drawable.page_indicator_focused);
                        } else {
                            indicator.setBackgroundResource(R.drawable.page_indicator);
                        }
                        indicator.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                        View gap = new View(this);
                        gap.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                        dotsLayout.addView(indicator);
                        dotsLayout.addView(gap);
                        indicatorViews.add(indicator);
                    }
                }
                // The pager gets its adapter and page listener only when the list has at least one
                // banner.
                bannerAdapter = new BannerPagerAdapter(bannerList, bannerViews);
                bannerPager = (ViewPager) findViewById(R.id.vp);
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setOnPageChangeListener(new PageChangeListener());
            }
        }
    }

    /**
     * Opens area selection with type 1.
     */
    public void openAreaSelect() {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Starts the health manager screen after NAV_DELAY.
     */
    public void openHealthManager() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AreaHosAutoHomeActivity.this, HealthManagerActivity.class);
                AreaHosAutoHomeActivity.this.startActivity(intent);
            }
        }, NAV_DELAY);
    }

    public void openMyMessage() {
        Intent intent = new Intent(this, MyMessageActivity.class);
        startActivity(intent);
    }

    /**
     * Does the same loading as onCreate, but first shows the loading panel. Offline, it shows the
     * error panel with the reload button so the user can try again.
     */
    private void reloadData() {
        if (!NetworkUtils.isConnected(this)) {
            setViewVisiableBySynchronization(autoLoadingLayout);
            setViewGoneBySynchronization(autoDataLayout);
            setViewVisiableBySynchronization(reloadButton);
            autoLoadingText.setText("网络连接异常，请检查网络连接设置");
            ImageLoader.load(autoLoadingImage, "", AppDataStore.getDownloadDir(), R.drawable.ic_network_error);
            return;
        }
        setViewVisiableBySynchronization(autoLoadingLayout);
        setViewGoneBySynchronization(autoDataLayout);
        setViewGoneBySynchronization(reloadButton);
        autoLoadingText.setText("正在努力加载...");
        ImageLoader.load(autoLoadingImage, "", AppDataStore.getDownloadDir(), R.drawable.ic_load_data);
        // The cached path applies both parts at once; the network path goes through
        // requestHomeConfig and responseListener.
        JSONObject gridJson = AppDataStore.loadTmpJson8(KEY_GRID_XML);
        JSONObject areaJson = AppDataStore.loadTmpJson6(KEY_AREA_INFO);
        if (areaJson == null || gridJson == null) {
            requestHomeConfig();
        } else {
            applyAreaInfo(areaJson);
            applyHomePage(gridJson);
        }
    }

    /**
     * Starts the service screen after NAV_DELAY.
     */
    public void openMyService() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AreaHosAutoHomeActivity.this, MyServiceActivity.class);
                AreaHosAutoHomeActivity.this.startActivity(intent);
            }
        }, NAV_DELAY);
    }

    /**
     * A logged-in user with a stored id card opens the report screen, while a logged-in user
     * without one gets no action. When not logged in, the code "1005" is stored under key "0000"
     * before the login prompt.
     */
    public void openAreaReport(final String activityTitle) {
        if (isLogin()) {
            String idCard = AppPrefs.getString("idcard", "");
            if (StringUtils2.isNotEmpty(idCard)) {
                Intent intent = new Intent(this, AreamReportActivity.class);
                intent.putExtra("activityTitle", activityTitle);
                startActivity(intent);
            }
            return;
        }
        AppPrefs.putString("0000", "1005");
        showLoginPrompt("请登录！", activityTitle);
    }

    /**
     * Handles the re-sign screen opened from the agreement branch. A result code of 0 stores
     * "1012" under "0000" and opens login with the returned account number, or with null when no
     * data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == 0) {
            String accountNumber = data != null ? data.getStringExtra("accountNumber") : null;
            AppPrefs.putString("0000", "1012");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("accountNumber", accountNumber);
            startActivity(intent);
        }
    }

    /**
     * Shows a one-button dialog whose button opens LoginActivity, passing nextTitle as
     * activityNextTitle when it is non-empty.
     */
    private void showLoginPrompt(String message, final String nextTitle) {
        new CustomAlertDialog(this).build().setMessage(message).setNegativeButton("确定", new OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                if (StringUtils2.isNotEmpty(nextTitle)) {
                    intent.putExtra("activityNextTitle", nextTitle);
                }
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Listener for the cancel button of the exit dialog; it adds no action of its own.
     */
    private final OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Confirms exit: it clears the cache and hospital info, sets isFirst to false, records the
     * exit time, clears the token, finishes every tracked activity and ends the process with
     * System.exit.
     */
    private final OnClickListener exitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppDataStore.clearCache();
            AppPrefs.clearHospitalInfo();
            AppPrefs.putBoolean("isFirst", false);
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
            AppPrefs.putString("token", null);
            finish();
            AppManager.getInstance().finishAllActivities();
            System.exit(0);
        }
    };

    /**
     * The first back press, one with no repeat, cancels all pending requests before the confirm
     * dialog appears, whichever button is then chosen, and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            httpRequester.cancelAll();
            DialogUtils.showTwoButtonDialog(this, "提示 ", "你确定要退出应用吗?", "取消", "确定", emptyClickListener, exitClickListener);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches a tile by function code. Most login-gated codes show a "请登录！" dialog whose button
     * stores a code-specific value under "0000" before opening LoginActivity. An empty code with a
     * URL opens the URL in CommenActivity, and anything else unmatched shows the "暂无数据" toast.
     */
    public void openFunction(String functionCode, String functionUrl, String functionName) {
        // In area mode, the guide first goes through hospital selection; otherwise AppConfig
        // chooses the standard or the Ty guide screen.
        if (functionCode.equals("ANDROIDXT003")) {
            Intent intent = null;
            if (AppConfig.isAreaMode()) {
                intent = new Intent(this, ChooseHospitalActivity.class);
                intent.putExtra("formWhere", "hospitalGuide");
            } else if (AppConfig.isStandardGuide()) {
                intent = new Intent(this, HospitalGuideActivity.class);
            } else {
                intent = new Intent(this, HospitalGuideTyActivity.class);
            }
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT001")) {
            // With the register notice enabled, both screens are started in this order: the notice
            // first, then hospital selection.
            if (AppConfig.showRegisterNotice()) {
                Intent guideIntent = new Intent(this, YuyueNoticeActivity.class);
                startActivity(guideIntent);
            }
            Intent intent = new Intent(this, ChooseHospitalActivity.class);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT002")) {
            Intent intent = new Intent(this, IntelligenceTriageActivity.class);
            intent.putExtra("url", AppConfig.getTriageUrl());
            intent.putExtra("title", functionName);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT004")) {
            Intent intent = new Intent(this, HospitalInformationActivity.class);
            intent.putExtra("type", "20");
            intent.putExtra("title", functionName);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT018")) {
            Intent intent = new Intent(this, HospitalInformationActivity.class);
            intent.putExtra("type", "20");
            intent.putExtra("title", functionName);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT009")) {
            // In area mode the department list goes through SelectDeptByAreaHosActivity; otherwise
            // the doctor introduction opens directly.
            if (AppConfig.isAreaMode()) {
                Intent intent = new Intent(this, SelectDeptByAreaHosActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DoctorIntroduceActivity.class);
                startActivity(intent);
            }
        } else if (functionCode.equals("ANDROIDXT021")) {
            Intent intent = new Intent(this, DoctorDepartmentActivity.class);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT010")) {
            if (isLogin()) {
                Intent intent = new Intent(this, ClinicReportActivity.class);
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1010");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        AreaHosAutoHomeActivity.this.startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT005")) {
            if (isLogin()) {
                // Both flags are scoped by the current "hosId" pref. A shown IF_MEDI_SHOW wins,
                // then CLINIC_MODE picks the Ty or Xy screen, and any other value falls back to
                // ExamSettlementListEdActivity.
                String clinicMode = AppPrefs.getScopedString("CLINIC_MODE", AppPrefs.getString("hosId", ""), "");
                String ifMediShow = AppPrefs.getScopedString("IF_MEDI_SHOW", AppPrefs.getString("hosId", ""), "");
                Intent intent = null;
                if (StringUtils2.isNotEmpty(ifMediShow) && ifMediShow.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
                    intent = new Intent(this, ExamSettlementInputActivity.class);
                } else if (StringUtils2.isNotEmpty(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
                    intent = new Intent(this, ExamSettlementRegisterTyActivity.class);
                } else if (StringUtils2.isNotEmpty(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
                    intent = new Intent(this, ExamSettlementListXyActivity.class);
                } else {
                    intent = new Intent(this, ExamSettlementListEdActivity.class);
                }
                intent.putExtra("activityTitle", functionName);
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1014");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        // functionName is captured so that login can pass it on as the next
                        // screen's title.
                        intent.putExtra("activityNextTitle", functionName);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT006")) {
            // Shows a "未开通" dialog and opens no screen.
            alertMyDialog("未开通");
        } else if (functionCode.equals("ANDROIDXT007")) {
            Intent intent = new Intent(this, HospitalizationInfoActivity.class);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT008")) {
            Intent intent = new Intent(this, HospitalSericeActivity.class);
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT025")) {
            Intent intent = new Intent(this, HospitalInformationActivity.class);
            intent.putExtra("title", functionName);
            intent.putExtra("type", "59");
            startActivity(intent);
        } else if (functionCode.equals("ANDROIDXT028")) {
            if (isLogin()) {
                Intent intent = new Intent(this, PhysicalExaminationNoticeActivity.class);
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1019");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        AreaHosAutoHomeActivity.this.startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT029")) {
            if (isLogin()) {
                Intent intent = new Intent(this, PhysicalOrderListActivity.class);
                intent.putExtra("fromWhere", "areaHome");
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1020");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        AreaHosAutoHomeActivity.this.startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT026")) {
            // An empty or "0" IF_HOS_SHOW for the current hospital opens the single bill screen;
            // any other value opens the bill list with the user's name and id card, an empty card
            // number and the NO_CARD card type.
            if (isLogin()) {
                String hosId = AppPrefs.getString("hosId", "");
                String ifHosShow = AppPrefs.getScopedString("IF_HOS_SHOW", hosId, "");
                if (TextUtils.isEmpty(ifHosShow) || ifHosShow.equals("0")) {
                    startActivity(new Intent(this, HospitalizationBillActivity.class));
                } else {
                    Intent whileIntent = new Intent(this, HospitalizationBillListActivity.class);
                    whileIntent.putExtra("hosId", hosId);
                    whileIntent.putExtra("userName", AppPrefs.getString("name", ""));
                    whileIntent.putExtra("idCard", AppPrefs.getString("idcard", ""));
                    whileIntent.putExtra("hospitalizationBillCardNum", "");
                    whileIntent.putExtra("hospitalizationBillCardType", CommonCodes.CardType.NO_CARD.getCode());
                    startActivity(whileIntent);
                }
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1015");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        AreaHosAutoHomeActivity.this.startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT014")) {
            openAreaReport(functionName);
        } else if (functionCode.equals("ANDROIDXT013") || functionCode.equals("ANDROIDXT024")) {
            if (isLogin()) {
                Intent intent = new Intent(this, MyRegisterSingleActivity.class);
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1007");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        AreaHosAutoHomeActivity.this.startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT012")) {
            // In area mode the queue number goes through hospital selection with the
            // "queuingNumber" source; otherwise it opens the call-number screen directly, and
            // either way the tile name is passed as the title.
            if (isLogin()) {
                Intent intent = null;
                if (AppConfig.isAreaMode()) {
                    intent = new Intent(this, ChooseHospitalActivity.class);
                    intent.putExtra("formWhere", "queuingNumber");
                    intent.putExtra("activityNextTitle", functionName);
                } else {
                    intent = new Intent(this, MyCallNumberActivity.class);
                    intent.putExtra("activityTitle", functionName);
                }
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1009");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        intent.putExtra("activityNextTitle", functionName);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("ANDROIDXT015")) {
            // Opens hospital selection with the "visitCenter" source.
            if (isLogin()) {
                Intent intent = new Intent(this, ChooseHospitalActivity.class);
                intent.putExtra("formWhere", "visitCenter");
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1016");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if (functionCode.equals("欠费缴费")) {
            // This function code has no action on this page
        } else if (functionCode.equals("ANDROIDXT031")) {
            // For a logged-in user, the consultation screen is launched through UserSession.
            if (isLogin()) {
                UserSession.getInstance().launch(this);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1012");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if(functionCode.equals("ANDROIDXT036")){
            // Opens MedicalCreditActivity for a logged-in user and otherwise shows the login
            // dialog, storing "1021".
            if (isLogin()) {
                startActivity(new Intent(this, MedicalCreditActivity.class));
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        AppPrefs.putString("0000", "1021");
                        Intent intent = new Intent(AreaHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else {
            // Tiles that have no code but carry a URL open that URL as a web page, titled with the
            // tile name.
            if (TextUtils.isEmpty(functionCode) && !TextUtils.isEmpty(functionUrl)) {
                Intent intent = new Intent(this, CommenActivity.class);
                intent.putExtra("url", functionUrl);
                intent.putExtra("title", functionName);
                startActivity(intent);
            } else {
                showToastNow("暂无数据");
            }
        }
    }
}
