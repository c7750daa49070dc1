/*
 * Drives an area-level home screen that chains several server requests and turns their replies
 * into a banner carousel, a grid of function entries and a hospital list. Loading starts from
 * loadBanners, and every reply arrives in responseCallback, which uses the request flag to decide
 * what comes next: banners, then home functions, then the hospital list, then either the user
 * agreement query or the parameter sync, and finally an optional automatic login. Area settings,
 * the banner JSON, the selected hospital and login state are shared through AppPrefs rather than
 * passed between methods. A scheduled executor advances the banner pager through a main-thread
 * Handler until the activity is destroyed.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.adapter.FunctionAdapter;
import com.drarodor.cloud2.adapter.HospitalAdapter2;
import com.drarodor.cloud2.activity.parser.HomePageParser;
import com.drarodor.cloud2.activity.parser.ServerDataParser;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BannerBean;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorDepartmentActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementInputActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListXyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementRegisterTyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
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
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.RegisterNoticeUpdateActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JyzdAreaHomeActivity extends BaseActivity implements OnClickListener {

    /**
     * Flags passed to httpRequester.request and handed back as the flag argument of
     * responseCallback.onResume's counterpart onResponse, which compares them to pick a branch;
     * REQUEST_REGISTER_NOTICE is instead the startActivityForResult request code and equals the
     * literal 1 tested in onActivityResult, so these values must stay distinct.
     */
    private static final int REQUEST_REGISTER_NOTICE = 1;
    private static final int REQUEST_AGREEMENT = 2;
    private static final int REQUEST_HOME_FUNCTIONS = 3;
    private static final int REQUEST_HOSPITAL_LIST = 4;
    private static final int REQUEST_BANNER = 5;
    private static final int REQUEST_PARAMS = 6;

    private static final int REQUEST_LOGIN = 7;
    /**
     * Delay in milliseconds before openHealthManager and openMyService start their screens through
     * mainHandler; 200 means the new screen starts about a fifth of a second after the tab tap.
     */
    private static final long REFRESH_INTERVAL_MS = 200;
    /**
     * Created during construction on the main thread, so the delayed Runnables posted to it run on
     * the main thread, where startActivity is called.
     */
    private final Handler mainHandler = new Handler();
    protected RequestManager commonHelper = new RequestManager();
    private final int pageLimit = 4;
    /**
     * Shared between the timer thread, where BannerRotateTask advances it, and the main thread,
     * where onPageSelected sets it and bannerHandler reads it.
     */
    private int currentBannerIndex = 0;
    /**
     * Sent with the hospital list request, which asks for page 1 with a page size of 2000; the
     * reply handler clears hospitalList before adding, so results are never appended across pages.
     */
    private int page = 1;
    private int pageSize = 2000;
    private RelativeLayout loadingLayout; // 加载数据提示，包括无网络
    private ScrollView dataScrollView; // 数据显示区域
    private ImageView gridImage;
    private TextView loadingText; // 加载提示文字
    private ImageView loadingImage; // 加载提示图片
    private Button reloadButton; // 重新加载按钮
    private LinearLayout dotsLayout; // 页码指示布局
    private ViewPager bannerPager; // 轮播广告栏
    /**
     * Holds one dot view per banner in banner order, so onPageSelected can index it by pager
     * position; the gap views added to dotsLayout are not in this list, so dotsLayout holds twice
     * as many children.
     */
    private List<View> indicatorViews; // 页码指示容器
    /**
     * Replaced on each applyHomeConfig call after the previous executor is shut down, and stopped
     * with shutdownNow in onDestroy.
     */
    private ScheduledExecutorService bannerScheduler; // 轮播广告定时器
    private GridView functionGrid; // 功能入口
    private TextView currentAreaNameView; // 当前区域选择名称
    private ImageView areaSelectImage; // 地区切换功能
    private NoScrollListView hospitalListView; // 医院列表
    private LinearLayout functionLayout;
    private LinearLayout hospitalLayout;
    private FunctionAdapter functionAdapter;
    private HospitalAdapter2 hospitalAdapter;
    /**
     * Created at the end of initViews, before any request is sent, and used to turn each item of
     * the function reply into a HomePageBean.
     */
    private HomePageParser homePageParser;

    private String turnFrom;
    protected BannerPagerAdapter bannerAdapter;
    /**
     * Filled from the cached banner JSON in applyHomeConfig; bannerImages is built from it in the
     * same order, so index i of both lists refers to the same banner.
     */
    protected ArrayList<BannerBean> bannerList = new ArrayList<BannerBean>();
    private List<ImageView> bannerImages; // 轮播广告容器

    /**
     * Both lists are handed to their adapters in initViews and later cleared and refilled in
     * place, so the adapters keep the same list objects and notifyDataSetChanged is enough to
     * redraw.
     */
    private List<HomePageBean> functionList = new ArrayList<HomePageBean>(); // 功能列表
    private List<HospitalBean> hospitalList = new ArrayList<HospitalBean>(); // 医院列表
    /**
     * Turns the hospital reply data into HospitalBean items; each call passes the "show" argument.
     */
    private ServerDataParser hospitalParser = new ServerDataParser();

    private String currentArea;
    private TextView titleView11;
    AlertDialogBuilder messageDialog;
    private ImageView moreImage;
    private List<RelativeLayout> itemLayoutList;

    /**
     * Callback whose onCancel calls httpRequester.cancelAll, the same call the back key makes
     * before the exit dialog appears.
     */
    private final LoadingDialog.LoadingCallback sessionExpiryCallback = new LoadingDialog.LoadingCallback(){
        @Override
        public void onCancel() {
            httpRequester.cancelAll();
        }
    };

    /** 退出确认框的取消按钮 */
    private final OnClickListener exitCancelListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };

    /** 退出确认框的确定按钮 */
    private final OnClickListener exitConfirmListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            /** 清除session相关配置 */
            AppDataStore.clearCache();
            AppPrefs.clearHospitalInfo();
            AppPrefs.putBoolean("isFirst", false);
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
            AppPrefs.putString("token", null);
            /** 清除完session相关配置 退出程序 */
            finish();
            AppManager.getInstance().finishAllActivities();
            System.exit(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyzd_area_home);
        initViews();
        turnFrom = getIntent().getStringExtra("turnFrom");
        if (StringUtils2.isNotEmpty(turnFrom)) {
            if (turnFrom.equals("main")) {
                homeActivityInit();
            } else{
                loadBanners();

            }
        }else{

            loadBanners();
        }
    }

    @Override
    public void updateToNext() {
        UserSession.getInstance().reset();
        loadBanners();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataScrollView);
            setViewVisiableBySynchronization(reloadButton);
            loadingText.setText("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u8bbe\u7f6e");
            ImageLoader.displayImage(loadingImage, "", AppDataStore.getImageOptions(), R.drawable.ic_network_error);
        }
        AppPrefs.putString("hosId","");
        AppPrefs.putString("hosName","");

        reloadPage();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        currentAreaNameView = (TextView) findViewById(R.id.current_area_name);
        titleView11 = (TextView) findViewById(R.id.tv_titlebar);
        areaSelectImage = (ImageView) findViewById(R.id.area_select_img);
        moreImage = (ImageView) findViewById(R.id.more_img);
        gridImage = (ImageView) findViewById(R.id.grid_image);
        dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);

        functionGrid = (GridView) findViewById(R.id.gv_jyzd_area_grid);
        functionAdapter = new FunctionAdapter(this, functionList);
        functionGrid.setAdapter(functionAdapter);
        functionLayout = (LinearLayout) findViewById(R.id.ll_jyzd_area_grid);

        hospitalListView = (NoScrollListView) findViewById(R.id.lv_hospital);
        hospitalAdapter = new HospitalAdapter2(this, hospitalList);
        hospitalListView.setAdapter(hospitalAdapter);
        hospitalLayout = (LinearLayout) findViewById(R.id.ll_jyfw);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_jyzd_loading);
        dataScrollView = (ScrollView) findViewById(R.id.sv_jyzd_data);
        loadingText = (TextView) findViewById(R.id.tv_jyzd_loading);
        loadingImage = (ImageView) findViewById(R.id.im_jyzd_loading);
        reloadButton = (Button) findViewById(R.id.btn_jyzd_reLoad);
        reloadButton.setOnClickListener(this);
        bannerImages = new ArrayList<ImageView>();

        itemLayoutList = new ArrayList<>();
        initTabs();

        String areaFlag=AppPrefs.getString("showAreaFlag", null);
        if(StringUtils2.isNotEmpty(areaFlag)&&areaFlag.equals("0")){
            setViewVisiableBySynchronization(currentAreaNameView);
            setViewVisiableBySynchronization(areaSelectImage);
            currentArea=AppPrefs.getString("currentArea", null);
            /** 设置默认值 */
            if(StringUtils2.isNotEmpty(currentArea)){
                currentAreaNameView.setText(currentArea);
            }else{
                currentAreaNameView.setText(R.string.whole_country);
            }

        }else{
            setViewGoneBySynchronization(currentAreaNameView);
            setViewGoneBySynchronization(areaSelectImage);
        }

        // The title is the stored "hospital_full_name", or empty text when none is saved.
        String hospNameTitle=AppPrefs.getString("hospital_full_name", "");
        titleView11.setText(hospNameTitle);

        currentAreaNameView.setOnClickListener(this);
        areaSelectImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        homePageParser = new HomePageParser();
    }

    /**
     * Marks the medical service radio button as checked and registers click handling for three
     * bottom tabs, whose taps arrive in onClick by view id.
     */
    private void initTabs(){
        LinearLayout navigationServiceLayout=(LinearLayout)findViewById(R.id.linear0);
        RelativeLayout navigationHospitalLayout=(RelativeLayout)findViewById(R.id.linear1);
        LinearLayout doctorDepartmentLayout=(LinearLayout)findViewById(R.id.linear2);
        LinearLayout medicalServiceLayout=(LinearLayout)findViewById(R.id.linear3);

        RadioButton medicalServiceButton= (RadioButton) findViewById(R.id.rbtn_home_medical_service);
        medicalServiceButton.setChecked(true);

        medicalServiceLayout.setOnClickListener(this);
        navigationHospitalLayout.setOnClickListener(this);
        doctorDepartmentLayout.setOnClickListener(this);

    }

    /** 点击事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jyzd_reLoad:
                reloadPage();
                break;
            case R.id.current_area_name:
                openAreaSelection();
                break;
            case R.id.area_select_img:
                openAreaSelection();
                break;
            case R.id.linear1:
                openMessages();
                break;
            case R.id.linear2:
                openHealthManager();
                break;
            case R.id.linear3:
                openMyService();
                break;
        }
    }

    /**
     * 重新加载页面
     */
    private void reloadPage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataScrollView);
            setViewVisiableBySynchronization(reloadButton);
            loadingText.setText("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u8bbe\u7f6e");
            ImageLoader.displayImage(loadingImage, "", AppDataStore.getImageOptions(), R.drawable.ic_network_error);
        } else {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataScrollView);
            setViewGoneBySynchronization(reloadButton);
            loadingText.setText("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d...");
            ImageLoader.displayImage(loadingImage, "", AppDataStore.getImageOptions(), R.drawable.ic_load_data);

            loadBanners();
        }
    }

    /**
     * 查询用户协议书
     */
    private void queryUserAgreement() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("psnId", AppPrefs.getString("psnId",""));
                httpRequester.request("100228", json.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_AGREEMENT);

            } catch (JSONException e) {
                LogUtils.error("LoginActivity\u83b7\u53d6\u7528\u6237\u534f\u8bae\u4e66\u63a5\u53e3\u5931\u8d25" + e.getMessage());
            }
        }
    }

    /**
     * 加载Banner图片
     */
    private void loadBanners() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setViewVisiableBySynchronization(loadingLayout);
            setViewGoneBySynchronization(dataScrollView);
            loadingText.setText("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u8bbe\u7f6e");
            ImageLoader.displayImage(loadingImage, "", AppDataStore.getImageOptions(), R.drawable.ic_network_error);
        } else {
            JSONObject json = new JSONObject();

            try {
                json.put("sysCode", AppPrefs.getString("sysCode",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            httpRequester.request("300101", json.toString(), AppPrefs.getString("token", null),
                    responseCallback, REQUEST_BANNER);
        }
    }

    /**
     * 加载系统配置参数
     */
    private void loadParams() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));

        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("sysCode", AppPrefs.getString("sysCode",null));
            } catch (Exception e) {
                LogUtils.debug(e.getMessage());
            }

            httpRequester.request("10010701", json.toString(), null, responseCallback, REQUEST_PARAMS);
        }

    }

    /**
     * 加载首页功能菜单
     */
    private void loadHomeFunctions() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("mode", 2);
                json.put("hosId", "");
                httpRequester.request("300106", json.toString(), AppPrefs.getString("token", null),responseCallback, REQUEST_HOME_FUNCTIONS);
            } catch (Exception e) {
                LogUtils.debug(e.getMessage());
            }
        }
    }

    /**
     * 加载医院列表
     */
    private void loadHospitalList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("sysCode", AppPrefs.getString("sysCode",""));
                json.put("divisionCode", AppPrefs.getString("divisionCode",""));
                json.put("searchStr", "");
                json.put("page", page);
                json.put("orderStr", "");
                json.put("pageSize", pageSize);

                httpRequester.request("300105", json.toString(), AppPrefs.getString("token", null),responseCallback, REQUEST_HOSPITAL_LIST);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends a login request with the stored id card number as user, the stored password passed
     * through CryptoUtils.encrypt twice, the application client id, and source and user type "1".
     * It is called only from the parameter reply, when a logged-in user has the doctor
     * consultation function but the session reports not logged in; the reply is handled under
     * REQUEST_LOGIN.
     */
    private void autoLogin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("clientId", RCApplication.clientId);
                json.put("sysCode", AppPrefs.getString("sysCode",""));
                json.put("user", AppPrefs.getString("idcard", ""));
                json.put("source", "1");
                json.put("userType", "1");
                json.put("password", CryptoUtils.encrypt(CryptoUtils.encrypt(AppPrefs.getString("password", ""))));

                httpRequester.request("100301", json.toString(), AppPrefs.getString("token",""), responseCallback, REQUEST_LOGIN);

            } catch (JSONException e) {
                LogUtils.error("LoginActivity\u767b\u5f55\u51fa\u9519" + e.getMessage());
            }
        }
    }

    /**
     * 打开首页功能入口
     *
     * @param function 功能信息
     */
    private void openFunction(final HomePageBean function) {
        String openFlag = function.getOpenFlag();
        String functionType = function.getFunctionType();
        final String functionCode = function.getFunctionCode();
        final String title=function.getFunctionTitle();

        if (StringUtils2.isNotEmpty(openFlag) && openFlag.equals("0")) {
            if (StringUtils2.isNotEmpty(functionType) && functionType.equals("1")) {
                // functionList only holds entries with a non-empty function code, so this String
                // switch always has a value to compare against the case labels.
                switch (functionCode) {
                    case "ANDROIDXT001": {
                        Intent intent = new Intent(this, ChooseHospitalActivity.class);
                        startActivity(intent);
                    }
                    break;
                    // Same target as ANDROIDXT001, but adds "formWhere" set to "hospitalGuide" so
                    // the hospital chooser knows its caller.
                    case "ANDROIDXT003": {
                        Intent intent = new Intent(this, ChooseHospitalActivity.class);
                        intent.putExtra("formWhere","hospitalGuide");
                        startActivity(intent);
                    }
                    break;
                    case "ANDROIDXT002": {
                        Intent intent = new Intent(this, IntelligenceTriageActivity.class);
                        intent.putExtra("url", AppConfig.getFindPartsUrl());
                        intent.putExtra("title", title);
                        startActivity(intent);

                    }
                    break;
                    case "ANDROIDXT004": {
                        Intent intent = new Intent(this, HospitalInformationActivity.class);
                        intent.putExtra("type", "20");
                        intent.putExtra("title", title);
                        startActivity(intent);

                    }
                    break;
                    case "ANDROIDXT018": {
                        Intent intent = new Intent(this, HospitalInformationActivity.class);
                        intent.putExtra("type", "20");
                        intent.putExtra("title", title);
                        startActivity(intent);

                    }
                    break;
                    case "ANDROIDXT009":
                        // This declaration sits directly in the switch block, so the variable is
                        // in scope for every later case label; later cases such as ANDROIDXT005,
                        // 025, 014, 015, 012, 026, 028 and 029 assign to it instead of declaring
                        // their own, and each must assign before use because control jumps past
                        // this initialisation. Earlier cases declare their own variable inside
                        // braces.
                        Intent intent = new Intent(this, SelectDeptByAreaHosActivity.class);
                        startActivity(intent);
                        break;
                    case "ANDROIDXT021":
                        Intent intent1=new Intent(this,DoctorDepartmentActivity.class);
                        startActivity(intent1);
                        break;
                    case "ANDROIDXT010": { // 门诊报到
                        if (isLogin()) {
                            startActivity(new Intent(this, ClinicReportActivity.class));
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Each login prompt stores a different code under
                                            // "0000" before LoginActivity starts (1010 here, 1014,
                                            // 1007, 1005, 1016, 1009, 1015, 1019, 1020 and 1021 in
                                            // the other entries, and 1012 in onActivityResult).
                                            AppPrefs.putString("0000","1010");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        break;
                    }
                    case "ANDROIDXT005": { // 检查收费
                        if (isLogin()) {
                            // Parameter lookups use the hosId currently in AppPrefs; onResume
                            // stores an empty hosId, so after a resume these lookups use an empty
                            // hospital id unless it has been set since.
                            String hosId = AppPrefs.getString("hosId", "");
                            String clinicMode = AppPrefs.getParam("CLINIC_MODE", hosId, "");
                            String ifMediShow = AppPrefs.getParam("IF_MEDI_SHOW", hosId, "");

                            // IF_MEDI_SHOW equal to the SHOW code wins; otherwise CLINIC_MODE
                            // equal to the TY code gives the TY register screen, the XY code gives
                            // the XY list, and any other value, empty included, gives the ED list.
                            // Example: IF_MEDI_SHOW empty and CLINIC_MODE the XY code opens
                            // ExamSettlementListXyActivity. The chosen screen gets the entry title
                            // as "activityTitle".
                            if (StringUtils2.isNotEmpty(ifMediShow) && ifMediShow.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
                                intent = new Intent(this, ExamSettlementInputActivity.class);
                            } else {
                                if (StringUtils2.isNotEmpty(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
                                    intent = new Intent(this, ExamSettlementRegisterTyActivity.class);
                                } else if (StringUtils2.isNotEmpty(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
                                    intent = new Intent(this, ExamSettlementListXyActivity.class);
                                } else {
                                    intent = new Intent(this, ExamSettlementListEdActivity.class);
                                }
                            }

                            intent.putExtra("activityTitle",title);
                            startActivity(intent);

                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1014");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            intent.putExtra("activityNextTitle",title);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }

                        break;
                    }
                    case "ANDROIDXT006": {
                        showMessageDialog("\u672a\u5f00\u901a");
                        break;
                    }
                    case "ANDROIDXT007": { // 住院信息
                        startActivity(new Intent(this, HospitalizationInfoActivity.class));
                        break;
                    }
                    case "ANDROIDXT008": { // 院内服务
                        startActivity(new Intent(this, HospitalSericeActivity.class));
                        break;
                    }


                    // ANDROIDXT025 opens the information screen with type "59", while ANDROIDXT004
                    // and ANDROIDXT018 use type "20".
                    case "ANDROIDXT025": {
                        intent = new Intent(this, HospitalInformationActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("type", "59");
                        startActivity(intent);
                        break;
                    }
                    // Both codes lead to the same register screen and the same login prompt.
                    case "ANDROIDXT013":
                    case "ANDROIDXT024": {
                        if (isLogin()) {
                            startActivity(new Intent(this, MyRegisterSingleActivity.class));
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1007");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        break;
                    }

                    case "ANDROIDXT014":{

                        if (isLogin()) {
                            intent = new Intent(this, AreamReportActivity.class);
                            intent.putExtra("activityTitle", title);
                            startActivity(intent);
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1005");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            intent.putExtra("activityNextTitle",title);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }

                        break;
                    }

                    case "ANDROIDXT015":

                        if (isLogin()) {
                            intent=new Intent(this, ChooseHospitalActivity.class);
                            intent.putExtra("formWhere","visitCenter");
                            startActivity(intent);
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1016");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        break;
                    case "ANDROIDXT012":{

                        if (isLogin()) {
                            // With AppConfig.isTypeThree the user first picks a hospital, and the
                            // title travels as "activityNextTitle"; otherwise MyCallNumberActivity
                            // opens directly with the title as "activityTitle".
                            if (AppConfig.isTypeThree()) {
                                intent = new Intent(this, ChooseHospitalActivity.class);
                                intent.putExtra("formWhere", "queuingNumber");
                                intent.putExtra("activityNextTitle",title);
                            } else {
                                intent = new Intent(this, MyCallNumberActivity.class);
                                intent.putExtra("activityTitle",title);
                            }
                            startActivity(intent);
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1009");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            intent.putExtra("activityNextTitle",title);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        break;
                        }


                    case "ANDROIDXT026":

                        if (isLogin()) {
                            String hosId = AppPrefs.getString("hosId", "");
                            String ifHosShow = AppPrefs.getParam("IF_HOS_SHOW", hosId, "");

                            // An IF_HOS_SHOW value that is empty or "0" opens the single bill
                            // screen with no extras; any other value opens the list screen with
                            // the stored name and id card, an empty card number and the no-card
                            // card type.
                            if (TextUtils.isEmpty(ifHosShow) || ifHosShow.equals("0")) {
                                intent = new Intent(this, HospitalizationBillActivity.class);
                            } else {
                                intent = new Intent(this, HospitalizationBillListActivity.class);
                                intent.putExtra("hosId",hosId);
                                intent.putExtra("userName",AppPrefs.getString("name", ""));
                                intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
                                intent.putExtra("hospitalizationBillCardNum", "");
                                intent.putExtra("hospitalizationBillCardType", CommonCodes.CardType.NO_CARD.getCode());
                                intent.putExtra("hosId", "");
                            }
                            startActivity(intent);
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1015");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        break;
                        // ANDROIDXT028 and ANDROIDXT029 open the physical examination notice and
                        // the order list; the list also gets "fromWhere" set to "jyzdHome".
                        case "ANDROIDXT028":

                        if (isLogin()) {
                            intent = new Intent(this, PhysicalExaminationNoticeActivity.class);
                            startActivity(intent);

                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1019");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        break;
                    case "ANDROIDXT029":

                        if (isLogin()) {
                            intent = new Intent(this, PhysicalOrderListActivity.class);
                            intent.putExtra("fromWhere","jyzdHome");
                            startActivity(intent);

                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1020");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }

                        break;
                    case "ANDROIDXT036":{//医疗信用
                        if (isLogin()) {
                            startActivity(new Intent(this, MedicalCreditActivity.class));
                        } else {
                            new CustomAlertDialog(this).build().setMessage("\u8bf7\u767b\u5f55\uff01")
                                    .setNegativeButton("\u786e\u5b9a", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppPrefs.putString("0000","1021");
                                            Intent intent = new Intent(JyzdAreaHomeActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }

                        break;
                    }
                }
            } else {
                // Web entries: ANDROIDXT018 opens JyzdHosWebActivity with "link_title" and
                // "link_url", and every other code opens CommenActivity with "url" and "title".
                // The url is the one HomePageParser read from the function reply.
                Intent intent = new Intent();
                String url = function.getUrl();
                if (functionCode.equals("ANDROIDXT018")) {//在线义诊首面不一样
                    intent.setClass(this, JyzdHosWebActivity.class);
                    intent.putExtra("link_title", title);
                    intent.putExtra("link_url", url);
                } else {
                    intent.setClass(this, CommenActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title",title);
                }
                startActivity(intent);
            }
        } else {
            showMessageDialog("\u6682\u65e0\u6570\u636e");
        }
    }

    /**
     * 保存区域配置，刷新标题和轮播广告
     */
    public void applyHomeConfig(JSONObject json) {
        String showAreaFlag = JsonUtils.getString(json, "showAreaFlag");
        String divisionName = JsonUtils.getString(json, "divisionName");
        String divisionCode = JsonUtils.getString(json, "division");
        String sysName = JsonUtils.getString(json, "shortName");
        String ifHosInfo = JsonUtils.getString(json, "ifHospitalInfo");

        AppPrefs.putString("ifHosInfo", ifHosInfo);

        if (StringUtils2.isNotEmpty(showAreaFlag)) {
            AppPrefs.putString("showAreaFlag", showAreaFlag);
        }
        if (StringUtils2.isNotEmpty(divisionName)) {
            AppPrefs.putString("currentArea", divisionName);
        }
        if (StringUtils2.isNotEmpty(divisionCode)) {
            AppPrefs.putString("divisionCode", divisionCode);
        }
        if (StringUtils2.isNotEmpty(sysName)) {
            AppPrefs.putString("sysName", sysName);
        }

        // Same visibility rule as initViews. The name is read back from AppPrefs, so a name saved
        // just above is shown; without one, the earlier saved name or the whole-country string
        // appears.
        if (StringUtils2.isNotEmpty(showAreaFlag)&&showAreaFlag.equals("0")) {
            setViewVisiableBySynchronization(currentAreaNameView);
            setViewVisiableBySynchronization(areaSelectImage);
            String areaName = AppPrefs.getString("currentArea", null);
            if (StringUtils2.isNotEmpty(areaName)) {
                currentAreaNameView.setText(areaName);
            } else {
                currentAreaNameView.setText(R.string.whole_country);
            }
        } else {
            setViewGoneBySynchronization(currentAreaNameView);
            setViewGoneBySynchronization(areaSelectImage);
        }

        String hospNameTitle=AppPrefs.getString("hospital_full_name", "");
        titleView11.setText(hospNameTitle);
        /** Banner图片处理区域 */
        int i = 0;
        // bannerList is reused between calls, so the previous banners are cleared before parsing.
        if (bannerList != null && bannerList.size() > 0) {
            bannerList.clear();
        }
        // Reads back the JSON that the REQUEST_BANNER branch stored under "banner" just before
        // calling this method, so it holds the same content as the argument.
        JSONObject bunnerJson = JsonUtils.parseObject(AppPrefs.getString("banner", ""));
        if (bunnerJson != null) {
            // Shuts down any earlier timer before starting a new one, so repeated reloads never
            // leave several timers advancing the pager at once. The new timer first fires after 1
            // second and then every 3 seconds.
            if (bannerScheduler != null) {
                bannerScheduler.shutdown();
            }
            bannerScheduler = Executors.newSingleThreadScheduledExecutor();
            // 每3秒切换一次轮播广告
            bannerScheduler.scheduleAtFixedRate(new BannerRotateTask(), 1, 3, TimeUnit.SECONDS);
            // A new indicatorViews list and an emptied dotsLayout drop the dots of a previous load
            // before the new ones are added.
            indicatorViews = new ArrayList<View>();
            dotsLayout.removeAllViews();

            JSONArray jsonArray = JsonUtils.getJSONArray(bunnerJson, "list");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Each item's "attachmentPath" becomes the image source, "href" the link, and
                // "title" the title passed to the web screen.
                for (i = 0; i < jsonArray.length(); i++) {
                    JSONObject bannerJson = JsonUtils.getItem(jsonArray, i);
                    BannerBean banner = new BannerBean();
                    banner.setAttachmentPath(JsonUtils.getString(bannerJson, "attachmentPath"));
                    banner.setImgUrl(JsonUtils.getString(bannerJson, "href"));
                    banner.setTitle(JsonUtils.getString(bannerJson, "title"));
                    bannerList.add(banner);
                }
                bannerImages.clear();

                if (bannerList != null && bannerList.size() > 0) {
                    i = 0;
                    for (final BannerBean banner : bannerList) {
                        // i counts from 1 here, so the first banner gets the focused dot, matching
                        // the pager's first page 0 and the lastPosition of 0 in a new
                        // BannerPageChangeListener.
                        i++;
                        ImageView imageView = new ImageView(this);
                        ImageLoader.displayImage(imageView, banner.getAttachmentPath(), AppDataStore.getImageOptions(), R.drawable.index_default);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Banners without a link get no click listener; with a link, a tap opens
                        // it in CommenActivity with the banner title.
                        if (StringUtils2.isNotEmpty(banner.getImgUrl())) {
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(JyzdAreaHomeActivity.this, CommenActivity.class);
                                    intent.putExtra("url", banner.getImgUrl());
                                    intent.putExtra("title", banner.getTitle());
                                    startActivity(intent);
                                }
                            });
                        }
                        bannerImages.add(imageView);

                        // 创建页码圆点
                        View dotView = new View(this);
                        if (i == 1) { // 第一个点设为选中状态
                            dotView.setBackgroundResource(R.drawable.page_indicator_focused);
                        } else { // 其余点设为普通状态
                            dotView.setBackgroundResource(R.drawable.page_indicator);
                        }
                        // 指定宽高
                        dotView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                        // 设置点与点之间的边距
                        View marginView = new View(this);
                        marginView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                        // 给页码指示添加圆点和边距，并加入集合
                        dotsLayout.addView(dotView);
                        dotsLayout.addView(marginView);
                        indicatorViews.add(dotView);
                    }
                }

                // A new adapter and a new page listener are set on every call, so the listener
                // starts again from a lastPosition of 0.
                bannerAdapter = new BannerPagerAdapter(bannerList, bannerImages);
                bannerPager = (ViewPager) findViewById(R.id.vp);
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
            }
        }
    }

    /**
     * Opens SelectAreaActivity with the int extra "type" set to 1; onResume reloads the page when
     * this screen comes back to the front.
     */
    public void openAreaSelection() {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Starts HealthManagerActivity with "turnFrom" set to "area", after REFRESH_INTERVAL_MS
     * through mainHandler rather than at once.
     */
    public void openHealthManager() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JyzdAreaHomeActivity.this, HealthManagerActivity.class);
                intent.putExtra("turnFrom","area");
                startActivity(intent);
            }
        }, REFRESH_INTERVAL_MS);
    }

    /**
     * Opens MyMessageActivity at once, unlike the other two tabs, which wait REFRESH_INTERVAL_MS.
     */
    public void openMessages() {
        Intent intent=new Intent(this,MyMessageActivity.class);
        startActivity(intent);
    }

    public void openMyService() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JyzdAreaHomeActivity.this, MyServiceActivity.class);
                startActivity(intent);
            }
        }, REFRESH_INTERVAL_MS);
    }
    /** 服务器响应回调 */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int flag) {
            String code = "";
            String message = "";
            JSONObject json = JsonUtils.parseObject(result);
            if (flag == REQUEST_AGREEMENT) { // 查询用户协议书回调
                code = JsonUtils.getString(json, "code");
                if ("0".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(json, "data");
                    if (data != null) {

                        String ifUpdateVersion = JsonUtils.getString(data, "ifUpdateVersion"); // 是否产生新版本协议书
                        // The agreement screen opens for result only when "ifUpdateVersion" equals
                        // the UPDATE code; the consent fields go as extras, and the user's answer
                        // comes back in onActivityResult under request code 1.
                        if(StringUtils2.isNotEmpty(ifUpdateVersion)&&ifUpdateVersion.equals(CommonCodes.UpdateFlag.UPDATE.getCode())) {
                            String sysCode = JsonUtils.getString(data, "sysCode"); // 系统代码
                            String appName = JsonUtils.getString(data, "appName"); // 应用名称
                            String consentCode = JsonUtils.getString(data, "consentCode"); // 签署标识
                            String consentVersion = JsonUtils.getString(data, "consentVersion"); // 协议书版本
                            String signLocation = JsonUtils.getString(data, "signLocation"); // 签署地点
                            String signDate = JsonUtils.getString(data, "signDate"); // 签署时间

                            Intent intent = new Intent(JyzdAreaHomeActivity.this, RegisterNoticeUpdateActivity.class);
                            intent.putExtra("appName",appName);
                            intent.putExtra("consentCode",consentCode);
                            intent.putExtra("consentVersion",consentVersion);
                            intent.putExtra("signLocation",signLocation);
                            intent.putExtra("signDate",signDate);
                            startActivityForResult(intent, REQUEST_REGISTER_NOTICE);
                        }

                    }
                    // After a successful agreement reply the parameter sync still follows, whether
                    // or not the update screen opened, but only while RCApplication.needSyncParams
                    // is true.
                    if (RCApplication.needSyncParams) { // 若需要同步参数，请求接口
                        loadParams();
                    }
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    BaseActivity.getCaptcha();
                } else {
                    message = JsonUtils.getString(json, "messageOut");
                    if (StringUtils2.isNotEmpty(message)) {
                        alertMyDialog(message);
                    }
                }
            }
            // The banner data is cached in AppPrefs before applyHomeConfig runs, because that
            // method rebuilds the carousel from the cached copy. loadHomeFunctions is called even
            // when the code is not "0", so a failed banner request does not stop the rest of the
            // page from loading.
            if (flag == REQUEST_BANNER) { // Banner图回调
                code = JsonUtils.getString(json, "code");
                if ("0".equals(code)) {
                    if (json != null) {
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        if (data != null) {
                            AppPrefs.putString("banner", data.toString());
                            applyHomeConfig(data);

                        }
                    }
                }
                loadHomeFunctions();
            }
            if (flag == REQUEST_HOSPITAL_LIST) {
                if (json != null) {
                    code = JsonUtils.getString(json, "code");
                    if ("0".equals(code)) {
                        // hospitalList is cleared only on a successful reply, so a failed reply
                        // leaves the previous hospitals on screen; the hospital layout is hidden
                        // when the parsed list is empty.
                        hospitalList.clear();
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        if (data != null) {
                            List<HospitalBean> newHospitalList = hospitalParser.parseHospitalList(data, "show");
                            hospitalList.addAll(newHospitalList);
                        }

                        if(hospitalList!=null&&hospitalList.size()>0){
                            hospitalLayout.setVisibility(View.VISIBLE);
                        }else {
                            hospitalLayout.setVisibility(View.GONE);
                        }

                        hospitalAdapter.notifyDataSetChanged();
                        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Reads hospitalList at tap time, so a listener set by an earlier
                                // reply still sees the latest list. An entry whose ifClick is
                                // empty or the FAIL code only shows a dialog. Otherwise its id,
                                // name and alias go into AppPrefs, the only data handed on, since
                                // the intent has no extras; onResume clears the id and name when
                                // this screen returns.
                                HospitalBean hospitalBean = hospitalList.get(position);
                                String ifClick = hospitalBean.getIfClick();
                                if (StringUtils2.isEmpty(ifClick)
                                        || ifClick.equals(CommonCodes.ClickableFlag.FAIL.getCode())) {
                                    showMessageDialog("\u5f53\u524d\u533b\u9662\u65e0\u4fe1\u606f\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u533b\u9662\uff01");
                                    return;
                                }
                                Intent intent = new Intent(JyzdAreaHomeActivity.this, JyzdThirdPartActivity.class);
                                AppPrefs.putString("hosId", hospitalBean.getHosId());
                                AppPrefs.putString("hosName", hospitalBean.getHosName());
                                AppPrefs.putString("hosAliasName", hospitalBean.getAliasName());
                                startActivity(intent);

                            }
                        });

                        // A logged-in user goes through the agreement check, whose reply then runs
                        // the parameter sync; for anyone else the sync is started here directly.
                        // Either way it runs only while needSyncParams is true.
                        if (isLogin()) { // 检测是否需要更新协议
                            queryUserAgreement();
                        } else if (RCApplication.needSyncParams) { // 若需要同步参数，请求接口
                            loadParams();
                        }
                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        message = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotEmpty(message)) {
                            alertMyDialog(message);
                        }
                    }

                }
                // Runs for any reply to the hospital list request, success or failure, and ends
                // the loading state that reloadPage started.
                setViewGoneBySynchronization(loadingLayout);
                setViewVisiableBySynchronization(dataScrollView);

            }
            if (flag == REQUEST_HOME_FUNCTIONS) { // 主页功能回调
                if (json != null) {
                    code = JsonUtils.getString(json, "code");
                    if ("0".equals(code)) {
                        if (functionList != null) {
                            // Entries with an empty function code are skipped, and a JSONException
                            // on one entry is printed and only that entry is skipped. ANDROIDXT031
                            // marks the session as having the doctor consultation function; the
                            // parameter reply later checks this mark before any automatic login.
                            functionList.clear();
                        }
                        JSONArray array = JsonUtils.getJSONArray(json, "data");
                        if (array != null) {
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                try {
                                    HomePageBean function = homePageParser
                                            .parseHomePage(array.getJSONObject(i));
                                    if (StringUtils2.isNotEmpty(function.getFunctionCode())) {
                                        functionList.add(function);
                                        if (function.getFunctionCode().equals("ANDROIDXT031")) {//保存功能开关

                                            UserSession.getInstance().setHasDoctorConsultation(true);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(functionList!=null&&functionList.size()>0){
                            functionLayout.setVisibility(View.VISIBLE);
                        }else {
                            functionLayout.setVisibility(View.GONE);
                        }

                        functionAdapter.notifyDataSetChanged();
                        // Set again on every successful reply; it reads functionList at tap time
                        // and indexes it by the tapped grid position.
                        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                if (functionList != null && functionList.size() > 0) {
                                    openFunction(functionList.get(position));
                                }
                            }
                        });
                    }
                    // The hospital list request follows whenever the reply parsed to JSON,
                    // whatever its code.
                    loadHospitalList();
                }
            }
            if (flag == REQUEST_PARAMS) { // 同步系统参数回调
                if (json != null) {
                    code = JsonUtils.getString(json, "code");
                    if ("0".equals(code)) {
                        // Cleared only on success, so a failed sync runs again the next time the
                        // agreement or hospital list reply arrives. Each item goes to putParams
                        // keyed by paramCode and hosId; an exception on one item ends the loop, so
                        // later items are not stored.
                        RCApplication.needSyncParams = false;
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        if (data != null) {
                            JSONArray jSONArray = JsonUtils.getJSONArray(data, "list");
                            if (jSONArray != null && jSONArray.length() > 0) {
                                for (int i = 0, size = jSONArray.length(); i < size; i++) {
                                    try {
                                        JSONObject j = jSONArray.getJSONObject(i);
                                        String paramCode = JsonUtils.getString(j, "paramCode");
                                        String paramValue = JsonUtils.getString(j, "paramValue");
                                        String hosId = JsonUtils.getString(j, "hosId");
                                        putParams(paramCode, hosId, paramValue);
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // 用户自动登录
                if (isLogin() && UserSession.getInstance().hasDoctorConsultation()) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserSession.getInstance().loginIm(getApplicationContext());
                    } else {
                        autoLogin();
                    }
                }
            } else if (flag == REQUEST_LOGIN) { // 自动登录回调

                // A successful login reply passes "herenId" from its data to loginIm; any other
                // reply is ignored.
                if ((json != null) && ("0".equals(JsonUtils.getString(json, "code")))) {
                    JSONObject data = JsonUtils.getJSONObject(json, "data");
                    if (data != null) {
                        String herenId = JsonUtils.getString(data, "herenId"); // 用户ID
                        // 用户登录相关处理
                        UserSession.getInstance().loginIm(getApplicationContext(), herenId);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判断登录用户是否同意注册协议
        if (requestCode == 1 && resultCode == 0) {
            String accountNumber = data.getStringExtra("accountNumber");
            AppPrefs.putString("0000", "1012");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("accountNumber", accountNumber);
            startActivity(intent);
        }
    }

    /**
     * Keeps the dots in step with the pager for both timer moves and swipes. It records the
     * selected page in currentBannerIndex, so the next timer tick advances from the page the user
     * swiped to, and moves the focused dot from lastPosition to the new position.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentBannerIndex = position;
            // 取消前一个圆点的焦点
            indicatorViews.get(lastPosition).setBackgroundResource(R.drawable.page_indicator);
            // 设置当前圆点获取焦点
            indicatorViews.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
            // 更新位置
            lastPosition = position;
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops the timer before the activity is torn down, so the timer posts no more
        // page-change messages for the pager.
        if (bannerScheduler != null) {
            bannerScheduler.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Runs on the executor's thread, so it only computes the next index and sends a message, and
     * bannerHandler makes the pager call on the main thread. The index wraps at the banner count:
     * with 3 banners it goes 0, 1, 2 and back to 0.
     */
    private class BannerRotateTask implements Runnable {
        @Override
        public void run() {
            synchronized (bannerPager) {
                currentBannerIndex = (currentBannerIndex + 1) % bannerImages.size();
                bannerHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Created at construction on the main thread, so handleMessage runs there and may touch the
     * ViewPager; it ignores the message content and moves to currentBannerIndex.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bannerPager.setCurrentItem(currentBannerIndex); // 通知页面切换
        }
    };

    /** 提示窗口 */
    private void showMessageDialog(String msg) {
        messageDialog = new AlertDialogBuilder(this).build().setTitle(AppPrefs.getString("app_name", "")).setMessage(msg)
                .setPositiveButton("\u786e\u5b9a", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setCancelable(false).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            httpRequester.cancelAll();

            DialogUtils.showConfirmDialog(JyzdAreaHomeActivity.this, "\u63d0\u793a ", "\u4f60\u786e\u5b9a\u8981\u9000\u51fa\u5e94\u7528\u5417?", "\u53d6\u6d88", "\u786e\u5b9a", exitCancelListener, exitConfirmListener);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
