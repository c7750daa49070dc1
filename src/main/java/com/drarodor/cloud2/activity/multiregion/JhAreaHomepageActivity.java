package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HomePageListAdapter;
import com.drarodor.cloud2.adapter.HomePageGridAdapter;
import com.drarodor.cloud2.activity.parser.HomePageParser;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.RegisterNoticeUpdateActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.NavigationListener;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.view.CustomTextView;
import com.drarodor.cloud2.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JhAreaHomepageActivity extends BaseActivity implements View.OnClickListener {

    // ========== 请求类型常量 ==========
    private static final int REQUEST_REGISTER_NOTICE = 1;              // 注册协议版本更新请求
    private static final int REQUEST_AGREEMENT = 2;                     // 用户协议书请求
    private static final int REQUEST_HOME_PAGE = 3;                     // 首页请求
    private static final int REQUEST_AREA_INFO = 4;                     // 区域信息请求
    private static final int REQUEST_PARAMS = 5;                        // 参数查询请求
    private static final int REQUEST_LOGIN = 6;                         // 登录请求

    private ArrayList<HomePageBean> gridItemsFirst;
    private ArrayList<HomePageBean> gridItemsSecond;
    private ArrayList<HomePageBean> listItems;
    private final Handler mainHandler = new Handler();
    private HomePageGridAdapter areaGridAdapter;
    private HomePageGridAdapter areaGridTwoAdapter;

    private HomePageListAdapter areaListAdapter;
    private GridView areaGrid;

    private HomePageParser homePageParser;
    private List<HomePageBean> homePageList;

    private ListView areaList;

    protected RequestManager pageLoader = new RequestManager();
    private NavigationListener navigationListener;
    private Button reloadButton;
    private ImageView loadingImage;

    private TextView loadingText;

    private RelativeLayout loadingLayout;
    private LinearLayout dataLayout;

    private TextView unreadCountView;

    private TextView currentAreaView;

    //标题栏
    private TextView titleView10;
    private String turnFrom;
    private static final long ITEM_DELAY_MS = 200L;
    /**
     * These are cache keys, shared by onCreate, reloadData and the response handlers.
     */
    private static final String KEY_HOME_PAGE_LIST = "listHomePage";
    private static final String KEY_AREA_INFO = "areaInfo";

    private GridView areaGridTwo;

    private RelativeLayout noticeLayout;

    private CustomTextView noticeText;

    private ImageView noticeIcon;

    /**
     * 标记首页数据是否已成功加载，用于 onResume 中避免重复触发 reloadData()
     */
    private boolean homePageLoaded = false;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.jh_area_homepage_grid);
        gridItemsFirst = ListUtils.newArrayList();
        gridItemsSecond = ListUtils.newArrayList();
        listItems = ListUtils.newArrayList();
        turnFrom = getIntent().getStringExtra("turnFrom");
        navigationListener = new NavigationListener();
        navigationListener.register(this);
        initViews();
        // Arrival with turnFrom "main" uses homeActivityInit instead of the cache and network path
        // below.
        if (StringUtils2.isNotEmpty(turnFrom) && turnFrom.equals("main")) {
            homeActivityInit();
        } else {
            //优先从缓存中获取数据
            JSONObject cachedHomeJson = AppDataStore.loadTmpJson6(KEY_HOME_PAGE_LIST);
            JSONObject tmpJson = AppDataStore.loadTmpJson7(KEY_AREA_INFO);
            // The cache is used only when both the area info and the home list are present. If
            // either is missing, the area info is requested again, and that response decides about
            // the home list.
            if (tmpJson != null && cachedHomeJson != null) {
                applyAreaInfo(tmpJson);
                showHomePage(cachedHomeJson);
            } else {
                requestAreaInfo();
            }
        }
    }

    @Override
    public void updateToNext() {
        // The session is reset before the area info request, so the consultation flag starts
        // cleared until the next home list sets it.
        UserSession.getInstance().reset();
        requestAreaInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offline state is shown here, and reloadData below checks the network again before it
        // loads anything.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataLayout);

            setViewVisiableBySynchronization(reloadButton);
            loadingText.setText("网络连接异常，请检查网络连接设置");
            ImageLoader.display(loadingImage, "",
                    AppDataStore.getDownloadDir(),
                    R.drawable.ic_network_error);
        }

        // Every return to this screen clears the stored hospital id and name.
        AppPrefs.putString("hosId", "");
        AppPrefs.putString("hosName", "");

        updateUnreadBadge();

        //仅在首页数据未成功加载过的情况下才重新加载
        if (!homePageLoaded) {
            reloadData();
        }
    }

    public void initViews() {
        unreadCountView = findViewById(R.id.all_count);
        currentAreaView = findViewById(R.id.current_area_name);
        titleView10 = findViewById(R.id.tv_titlebar);

        loadingLayout = findViewById(R.id.rl_loading);
        dataLayout = findViewById(R.id.ll_data);
        loadingText = findViewById(R.id.tv_loading);
        loadingImage = findViewById(R.id.im_loading);
        reloadButton = findViewById(R.id.btn_reLoad);

        areaGrid = findViewById(R.id.gv_area_grid);
        areaGridTwo = findViewById(R.id.gv_area_grid_two);
        areaList = findViewById(R.id.lv_area_grid);

        //通知公告模块
        noticeLayout = findViewById(R.id.rl_notice);
        noticeText = findViewById(R.id.tv_notice);
        noticeIcon = findViewById(R.id.iv_notice);//通知公告icon
        // The notice text comes from scoped prefs that the params response fills. This shows
        // whatever an earlier run stored; the params response refreshes it.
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

        homePageList = ListUtils.newArrayList();

        initNavigation();

        currentAreaView.setOnClickListener(this);
        homePageParser = new HomePageParser();
        areaGridAdapter = new HomePageGridAdapter(this, this, gridItemsFirst);
        areaGridTwoAdapter = new HomePageGridAdapter(this, this, gridItemsSecond);
        areaListAdapter = new HomePageListAdapter(this, this, listItems);
        areaGrid.setAdapter(areaGridAdapter);
        areaGridTwo.setAdapter(areaGridTwoAdapter);
        areaList.setAdapter(areaListAdapter);
        reloadButton.setOnClickListener(this);
    }

    private void initNavigation() {
        // linear0 and linear22 get no listener here, so onClick never receives them. The home
        // radio button is checked because this screen is the home tab.
        LinearLayout rootTab = (LinearLayout) findViewById(R.id.linear0);
        RelativeLayout messageTab = (RelativeLayout) findViewById(R.id.linear1);
        LinearLayout serviceTab = (LinearLayout) findViewById(R.id.linear2);
        LinearLayout healthTab = (LinearLayout) findViewById(R.id.linear3);

        LinearLayout extraTab = (LinearLayout) findViewById(R.id.linear22);
        RadioButton rbHomeTab = (RadioButton) findViewById(R.id.rbtn_home_medical_service);
        rbHomeTab.setChecked(true);
        healthTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        serviceTab.setOnClickListener(this);
    }

    private void updateUnreadBadge() {
        // Counts messages whose read field is "0" and reminders whose isRead is 0. For example, 2
        // unread messages and 1 unread reminder give a badge of "3". A total of zero hides the
        // badge.
        int unreadCount = 0;
        if (list != null && list.size() > 0) {
            for (GeiTuiMessage message : list) {
                unreadCount += message.getRead().equals("0") ? 1 : 0;
            }
        }
        if (medicinalRemindList != null && medicinalRemindList.size() > 0) {
            for (NotificationDetailBean notification : medicinalRemindList) {
                unreadCount += notification.getIsRead() == 0 ? 1 : 0;
            }
        }
        if (unreadCount == 0) {
            setViewGoneBySynchronization(unreadCountView);
        } else {
            setViewVisiableBySynchronization(unreadCountView);
            unreadCountView.setText(unreadCount + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reLoad:
                reloadData();
                break;
            case R.id.current_area_name:
                openAreaSelection();
                break;
            // linear2 (service tab) opens health management and linear3 (health tab) opens My
            // Service.
            case R.id.linear1:
                openMessages();
                break;
            case R.id.linear2:
                openHealthManager();
                break;
            case R.id.linear3:
                openMyService();
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户协议书
     */
    private void requestUserAgreement() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                httpRequester.sendRequest(
                        "100228",
                        jsonObject.toString(),
                        AppPrefs.getString("token", ""),
                        responseCallback, REQUEST_AGREEMENT);
            } catch (JSONException e) {
                LogUtils.error("LoginActivity获取用户协议书接口失败" + e.getMessage());
            }
        }
    }


    //请求首页信息
    private void requestHomePage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("mode", 2);
                jsonObj.put("hosId", "");
                // The token defaults to null here, while the agreement and login requests default
                // it to an empty string.
                httpRequester.sendRequest("300106", jsonObj.toString(), AppPrefs.getString("token", null), responseCallback, REQUEST_HOME_PAGE);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

    private void requestAreaInfo() {
        // When offline, no request is sent and the loading layout shows the network error instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataLayout);
            loadingText.setText("网络连接异常，请检查网络连接设置");
            ImageLoader.display(loadingImage, "",
                    AppDataStore.getDownloadDir(),
                    R.drawable.ic_network_error);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpRequester
                    .sendRequest("300101", jsonObject.toString(), AppPrefs.getString("token", null), responseCallback,
                            REQUEST_AREA_INFO);
        }
    }

    private void requestParams() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("sysCode", AppPrefs.getString("sysCode", null));
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
            // This request is sent with a null token, so it does not depend on being logged in.
            httpRequester.sendRequest("10010701", jsonObj.toString(), null, responseCallback, REQUEST_PARAMS);
        }
    }

    /**
     * 静默登录
     */
    private void loginSilently() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("clientId", RCApplication.clientId);
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("user", AppPrefs.getString("idcard", ""));
                jsonObject.put("source", "1");
                jsonObject.put("userType", "1");
                jsonObject.put("password", CryptoUtils.encrypt(CryptoUtils.encrypt(AppPrefs.getString("password", ""))));
                httpRequester.sendRequest("100301", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_LOGIN);
            } catch (JSONException e) {
                LogUtils.error("LoginActivity登录出错" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        // One callback serves every request, so the tag decides the branch. The usual chain is
        // area info, then the home page (unless it is cached), then the agreement (when logged in)
        // or the params, then IM login or a silent login. Reordering these branches changes which
        // follow-up request is sent.
        @Override
        public void onResponse(String result, int tag) {
            JSONObject jsonObj = JsonUtils.parse(result);
            // 获取用户协议书
            if (tag == REQUEST_AGREEMENT) {
                String backCode = JsonUtils.getString(jsonObj, "code");
                // Params are requested after any successful agreement response, whether or not the
                // update screen was started.
                if ("0".equals(backCode)) {
                    JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                    if (data != null) {
                        //弹出协议书的地方
                        String ifUpdateVersion = JsonUtils.getString(data, "ifUpdateVersion");
                        // Only the UPDATE flag opens the consent screen. The result comes back
                        // under REQUEST_REGISTER_NOTICE.
                        if (StringUtils2.isNotEmpty(ifUpdateVersion) && ifUpdateVersion.equals(CommonCodes.UpdateFlag.UPDATE.getCode())) {
                            String appName = JsonUtils.getString(data, "appName");
                            String consentCode = JsonUtils.getString(data, "consentCode");
                            String consentVersion = JsonUtils.getString(data, "consentVersion");
                            String signLocation = JsonUtils.getString(data, "signLocation");
                            String signDate = JsonUtils.getString(data, "signDate");
                            Intent intent = new Intent(JhAreaHomepageActivity.this, RegisterNoticeUpdateActivity.class);
                            intent.putExtra("appName", appName);
                            intent.putExtra("consentCode", consentCode);
                            intent.putExtra("consentVersion", consentVersion);
                            intent.putExtra("signLocation", signLocation);
                            intent.putExtra("signDate", signDate);
                            startActivityForResult(intent, REQUEST_REGISTER_NOTICE);
                        }
                    }
                    if (RCApplication.needLoadParams) {
                        requestParams();
                    }
                } else if ("501".equals(JsonUtils.getString(jsonObj, "code"))) {
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(jsonObj, "messageOut");
                    if (StringUtils2.isNotEmpty(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
            if (tag == REQUEST_AREA_INFO) {
                String backCode = JsonUtils.getString(jsonObj, "code");
                if ("0".equals(backCode)) {
                    if (jsonObj != null) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                        if (data != null) {
                            AppDataStore.saveTmpJson6(data, KEY_AREA_INFO);
                            applyAreaInfo(data);
                        }
                    }
                    JSONObject cachedHomeJson = AppDataStore.loadTmpJson6(KEY_HOME_PAGE_LIST);
                    if (cachedHomeJson != null) {
                        showHomePage(cachedHomeJson);
                    } else {
                        requestHomePage();
                    }
                } else {
                    String messageOut = JsonUtils.getString(jsonObj, "messageOut");
                    if (StringUtils2.isNotEmpty(messageOut)) {
                        alertMyDialog(messageOut);
                    }
                }
            }
            if (tag == REQUEST_HOME_PAGE) {
                if (jsonObj != null && "0".equals(JsonUtils.getString(jsonObj, "code"))) {
                    AppDataStore.saveTmpJson5(jsonObj, KEY_HOME_PAGE_LIST);
                    showHomePage(jsonObj);
                }
                // The agreement or params follow-up runs even when the home page response failed,
                // so a failed home page does not stop the chain.
                if (isLogin()) {
                    requestUserAgreement();
                } else {
                    if (RCApplication.needLoadParams) {
                        requestParams();
                    }
                }
            }
            if (tag == REQUEST_PARAMS) {
                //通知公告
                if (jsonObj != null && "0".equals(JsonUtils.getString(jsonObj, "code"))) {
                    // The flag is cleared only on code "0", so after a failed params response the
                    // next agreement or home page response requests the params again.
                    RCApplication.needLoadParams = false;
                    JSONObject obj = JsonUtils.getJSONObject(jsonObj, "data");
                    if (obj != null) {
                        //处理参数列表
                        JSONArray jsonArray = JsonUtils.getJSONArray(obj, "list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int len = jsonArray.length();
                            // One try wraps the whole loop. An exception from any entry stops the
                            // remaining entries and also skips the notice refresh below, without
                            // any message.
                            try {
                                for (int i = 0; i < len; i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    String paramCode = JsonUtils.getString(jo, "paramCode");
                                    String paramValue = JsonUtils.getString(jo, "paramValue");
                                    String hosId = JsonUtils.getString(jo, "hosId");
                                    putParams(paramCode, hosId, paramValue);
                                }

                                //控制通知移动和显示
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
                                //ignore
                            }
                        }
                    }
                }

                // Only a logged-in user with the consultation flag set (by showHomePage) goes on
                // to IM login. An existing session logs in to IM directly; otherwise a silent
                // login runs first.
                if (isLogin()) {
                    if (UserSession.getInstance().hasDoctorConsultation()) {
                        if (UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().loginIm(getApplicationContext());
                        } else {
                            loginSilently();// 直接登录
                        }
                    }
                }
            } else if (tag == REQUEST_LOGIN) {
                //登录
                if (jsonObj != null && "0".equals(JsonUtils.getString(jsonObj, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                    if (data != null) {
                        String herenId = JsonUtils.getString(data, "herenId");
                        UserSession.getInstance().loginIm(getApplicationContext(), herenId);
                    }
                }
            }
        }
    };

    private void showHomePage(JSONObject jObj) {
        if (homePageList != null) {
            homePageList.clear();
        }
        // Clearing all three lists before filling them stops a reload from appending a second copy
        // of the items.
        gridItemsFirst.clear(); // 再次加载时不重复添加
        gridItemsSecond.clear();
        listItems.clear();
        JSONArray jsonArray = JsonUtils.getJSONArray(jObj, "data");
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    HomePageBean homePage = homePageParser.parseHomePage(jsonArray.getJSONObject(i));
                    // Items with an empty function code are dropped before positions are counted,
                    // so they never shift the grid split.
                    if (StringUtils2.isNotEmpty(homePage.getFunctionCode())) {
                        homePageList.add(homePage);
                        if (homePage.getFunctionCode().equals("ANDROIDXT031")) {
                            // The flag is only ever set to true here. updateToNext resets the
                            // session, which is the shown way it goes back.
                            UserSession.getInstance().setHasDoctorConsultation(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Splits the kept items by position: the first 3 go to the top grid, the next 6 (positions
        // 3 to 8) to the second grid, and the rest to the list. For example, 12 kept items give 3,
        // 6 and 3. Items dropped for an empty function code take no position.
        if (homePageList != null && homePageList.size() > 0) {
            for (int i = 0; i < homePageList.size(); i++) {
                if (i < 3) {
                    gridItemsFirst.add(homePageList.get(i));
                } else if (i >= 3 && i < 9) {
                    gridItemsSecond.add(homePageList.get(i));
                } else {
                    listItems.add(homePageList.get(i));
                }
            }
        }
        areaGridAdapter.notifyDataSetChanged();
        areaGridTwoAdapter.notifyDataSetChanged();
        areaListAdapter.notifyDataSetChanged();
        // This runs after the adapters are notified, so the list already holds the new rows when
        // it is sized.
        ListViewUtils.setListViewHeight(areaList);
        setViewGoneBySynchronization(loadingLayout);
        setViewVisiableBySynchronization(dataLayout);
        //首页数据已成功加载，标记为已加载状态，防止 onResume 中重复触发加载
        homePageLoaded = true;
    }

    public void applyAreaInfo(JSONObject data) {
        String showAreaFlag = JsonUtils.getString(data, "showAreaFlag");
        String divisionName = JsonUtils.getString(data, "divisionName");
        String division = JsonUtils.getString(data, "division");
        String shortName = JsonUtils.getString(data, "shortName");
        // Unlike the fields below, this value is written even when missing, so it overwrites the
        // earlier stored value.
        AppPrefs.putString("ifHosInfo", JsonUtils.getString(data, "ifHospitalInfo"));// 是否有医院简介信息
        // Empty fields do not overwrite the stored values, so a partial response keeps what the
        // previous area info stored.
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
        // The area label shows only when the flag is exactly "0". The text comes back from prefs,
        // so a name stored by an earlier response is used when this one lacks it.
        if (StringUtils2.isNotEmpty(showAreaFlag) && showAreaFlag.equals("0")) {
            setViewVisiableBySynchronization(currentAreaView);
            String currentArea = AppPrefs.getString("currentArea", null);
            if (StringUtils2.isNotEmpty(currentArea)) {
                currentAreaView.setText(currentArea);
            } else {
                // When no area name was ever stored, the label falls back to the whole-country
                // string.
                currentAreaView.setText(R.string.whole_country);
            }
        } else {
            setViewGoneBySynchronization(currentAreaView);
        }
        titleView10.setText(AppPrefs.getString("hospital_full_name", ""));
    }

    /**
     * 跳转到地区选择界面
     */
    public void openAreaSelection() {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * 延迟跳转到健康管理界面
     */
    public void openHealthManager() {
        // The start waits ITEM_DELAY_MS (200 ms) on the main-thread handler instead of starting at
        // once.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JhAreaHomepageActivity.this, HealthManagerActivity.class);
                startActivity(intent);
            }
        }, ITEM_DELAY_MS);

    }

    /**
     * 跳转到消息界面
     */
    public void openMessages() {
        startActivity(new Intent(JhAreaHomepageActivity.this, MyMessageActivity.class));
    }

    /**
     * 健康管家--》我的服务
     */
    public void openMyService() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JhAreaHomepageActivity.this, MyServiceActivity.class);
                startActivity(intent);
            }
        }, ITEM_DELAY_MS);
    }

    private void reloadData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataLayout);
            setViewVisiableBySynchronization(reloadButton);
            loadingText.setText("网络连接异常，请检查网络连接设置");
            ImageLoader.display(loadingImage, "",
                    AppDataStore.getDownloadDir(),
                    R.drawable.ic_network_error);
        } else {
            // While online, the reload button is hidden during the load. The offline branch above
            // shows it again so the user can retry.
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataLayout);
            setViewGoneBySynchronization(reloadButton);
            loadingText.setText("正在努力加载...");
            ImageLoader.display(loadingImage, "",
                    AppDataStore.getDownloadDir(),
                    R.drawable.ic_load_data);

            JSONObject cachedHomeJson = AppDataStore.loadTmpJson6(KEY_HOME_PAGE_LIST);
            JSONObject tmpJson = AppDataStore.loadTmpJson7(KEY_AREA_INFO);
            if (tmpJson != null && cachedHomeJson != null) {
                applyAreaInfo(tmpJson);
                showHomePage(cachedHomeJson);
            } else {
                requestAreaInfo();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册提醒更新界面阻拦登录
        if (requestCode == REQUEST_REGISTER_NOTICE && resultCode == RESULT_CANCELED) {
            // A cancelled activity can return a null Intent, so the account number is read only
            // when data is present.
            String accountNumber = data != null ? data.getStringExtra("accountNumber") : null;
            AppPrefs.putString("0000", "1012");
            Intent dt = new Intent(this, LoginActivity.class);
            dt.putExtra("accountNumber", accountNumber);
            startActivity(dt);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events from a held back key are ignored, so only one exit dialog opens.
        // Returning true keeps the default back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Pending requests are cancelled as soon as the dialog opens, whichever button is then
            // chosen.
            httpRequester.cancelRequests();
            DialogUtils.showTwoButtonDialog(this, "提示 ",
                    "你确定要退出应用吗?", "取消", "确定",
                    noopClickListener, exitClickListener);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final LoadingDialog.LoadingCallback loginCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            JhAreaHomepageActivity.httpRequester.cancelRequests();
        }

    };
    private final View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cached data, hospital info and the token are cleared before the process exits. The
            // exit time is stored as epoch milliseconds in string form.
            AppDataStore.clearCache();
            AppPrefs.clearHospitalInfo();
            AppPrefs.putBoolean("isFirst", false);
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
            AppPrefs.putString("token", null);

            finish();
            // Every activity tracked by AppManager is finished before System.exit ends the
            // process.
            AppManager.getInstance().finishAll();
            System.exit(0);
        }
    };
    private final View.OnClickListener noopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };


    public void showMessageDialog(String showMessage, String nextTitle) {
        new CustomAlertDialog(this)
                .build()
                .setMessage(showMessage)
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JhAreaHomepageActivity.this,
                                LoginActivity.class);
                        // The next title is passed to LoginActivity only when it is non-empty.
                        if (StringUtils2.isNotEmpty(nextTitle)) {
                            intent.putExtra("activityNextTitle", nextTitle);
                        }
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the register call made in onCreate, and the null assignment keeps a second
        // unregister from running.
        if (navigationListener != null) {
            navigationListener.unregister(this);
            navigationListener = null;
        }
    }
}
