/*
 * Runs a single hospital's home screen: it finds the hospital, shows that hospital's notice
 * marquee and banner carousel, builds a function grid from layout XML sent by the server, and
 * routes grid taps, bottom-bar taps and the back key to other screens. Unless the screen is
 * started with turnFrom "main", startup is a chain of asynchronous requests that all report to one
 * response callback. The hospital list stores the first hospital and asks for its details. The
 * details feed the title and banners and ask for the home layout. The layout reply then asks for
 * the user agreement when logged in, or for system parameters otherwise. AppPrefs carries state
 * between these steps, since each request reads the hosId, sysCode and token that earlier replies
 * wrote. Banner auto-scrolling runs on a scheduled background thread that hands each page change
 * to the main thread through a Handler.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BannerBean;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.RegisterNoticeUpdateActivity;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.request2.LayoutXmlHandler;
import com.drarodor.cloud2.request2.StringStreams;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.view.CustomTextView;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院--首页
 */
public class SingleHosAutoHomeActivity extends BaseActivity implements OnClickListener {
    /**
     * Request ids passed to httpRequester and matched again in requestCallback to tell replies
     * apart. REQ_NOTICE_UPDATE is instead the activity request code for the agreement screen and
     * is read back in onActivityResult. The values are distinct, so at most one block of
     * onResponse handles a given reply.
     */
    private static final int REQ_NOTICE_UPDATE = 0x01;
    private static final int REQ_PROTOCOL = 0x02;
    private static final int REQ_MEDICINAL_REMIND = 0x03;
    private static final int REQ_HOSPITAL_LIST = 0x04;
    private static final int REQ_HOSPITAL_MAP = 0x05;
    private static final int REQ_SYSTEM_PARAMS = 0x06;
    private static final int REQ_HOME_CONFIG = 0x07;

    /**
     * A new one is created by each showBanners call that receives data, and it is shut down in
     * onStop. Its single thread runs BannerScrollTask every 3 seconds after a 1-second initial
     * delay.
     */
    private ScheduledExecutorService scheduler;
    private RelativeLayout noticeLayout;
    private CustomTextView noticeText;
    private ImageView noticeIcon;
    private Button backButton;
    private ViewPager viewPager;
    private LinearLayout dotsLayout; // 圆点布局
    private RelativeLayout functionGrid;
    /**
     * Page views of the carousel, cleared and refilled by showBanners. Its size is the modulus
     * BannerScrollTask uses to wrap the page index.
     */
    private List<ImageView> bannerImages;
    /**
     * Holds only the dot views and not the spacer views placed between them, so entry i here
     * matches banner page i in PageChangeListener.
     */
    private List<View> indicatorViews; // 小圆点集合
    protected BannerPagerAdapter bannerAdapter;

    private TextView titleText; // 标题
    private TextView unreadCountText; // 未读消息个数
    /**
     * Read in onCreate. Only the value "main" skips the hospital-list request and runs
     * homeActivityInit instead.
     */
    private String turnFrom;// main：从主导航页跳转

    /**
     * Shown by loadHomePage and loadHospitalParams. It is dismissed at the start of every reply in
     * requestCallback, or when the user cancels it through loadingCallback.
     */
    private final LoadingDialog progressDialog = new LoadingDialog();
    /**
     * Its cancelAll is called just before the exit dialog is raised from the back key.
     */
    protected RequestManager exitGuard = new RequestManager();
    /**
     * Built on the main thread with the activity, so the delayed bottom-bar navigation it posts
     * also runs on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Views parsed from the home layout XML. The REQ_HOME_CONFIG reply replaces the whole list,
     * and showFunctionsRunnable draws it into functionGrid.
     */
    private List<RelativeLayout> functionItems = new ArrayList<RelativeLayout>();

    /**
     * Written by BannerScrollTask on the scheduler thread and by PageChangeListener on the main
     * thread. Because of this, the next automatic step continues from the page the user last
     * swiped to.
     */
    private int currentPageIndex = 0; // 当前page索引
    protected ArrayList<BannerBean> bannerBeanLists = new ArrayList<BannerBean>();

    /**
     * Moves the ViewPager to currentPageIndex, which the scroll task has already advanced. Views
     * may only be changed on the main thread, and this handler belongs to that thread's looper
     * because it is created with the activity.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 切换到当前page
            viewPager.setCurrentItem(currentPageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_hos_auto_home);

        // 初始化控件
        initViews();
        initBottomBar();
        turnFrom = getIntent().getStringExtra("turnFrom");
        // isNotBlank guards the equals call against a missing extra. Any other value, including no
        // extra at all, starts the request chain with loadHospitalList.
        if (StringUtils2.isNotBlank(turnFrom) && turnFrom.equals("main")) {
            homeActivityInit();
        } else {
            loadHospitalList();
        }
    }

    @Override
    public void updateToNext() {
        // Clears the session state and then fetches the hospital list again, so the whole startup
        // chain reruns from its first request.
        UserSession.getInstance().reset();

        loadHospitalList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_titlebar);

        backButton = (Button) findViewById(R.id.iv_backtitle);
        unreadCountText = (TextView) findViewById(R.id.all_count);
        // The back button is visible and wired only in type-three configuration, where onClick
        // sends it to goToAreaHomepage.
        if (AppConfig.isTypeThree()) {
            setViewVisiableBySynchronization(backButton);
            backButton.setOnClickListener(this);
        } else {
            setViewGoneBySynchronization(backButton);
        }

        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        noticeText = (CustomTextView) findViewById(R.id.tv_notice);
        noticeIcon = (ImageView) findViewById(R.id.iv_notice);

        dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
        // Created once here, so showBanners clears and refills the same list instead of building a
        // new one.
        bannerImages = new ArrayList<ImageView>();

        leftButton = (Button) findViewById(R.id.btn_more);
        leftButton.setOnClickListener(this);

        functionGrid = (RelativeLayout) findViewById(R.id.rl_grid);
    }

    /**
     * 底部菜单栏
     */
    private void initBottomBar() {
        // The home tab gets no listener and its radio button is checked, marking this screen as
        // the current tab. The other three layouts route through onClick by their ids.
        LinearLayout homeLayout = (LinearLayout) findViewById(R.id.linear0);
        RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.linear1);
        LinearLayout healthManageLayout = (LinearLayout) findViewById(R.id.linear2);
        LinearLayout myServiceLayout = (LinearLayout) findViewById(R.id.linear3);
        RadioButton btnHome = (RadioButton) findViewById(R.id.rbtn_home_medical_service);
        btnHome.setChecked(true);
        myServiceLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        healthManageLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and unread badge are refreshed on every resume, so values changed on other screens
        // show when the user comes back.
        refreshHospitalName();

        refreshUnreadBadge();
    }

    /**
     * 刷新消息未读个数
     */
    private void refreshUnreadBadge() {
        // Adds up unread push messages (read flag "0") and unread medication reminders (isRead 0).
        // For example, 2 unread messages and 1 unread reminder give a badge of 3. A null or empty
        // list adds nothing, and a total of 0 hides the badge.
        int unreadMessageCount = 0;
        if (list != null && list.size() > 0) {
            for (GeiTuiMessage msg : list) {
                if (msg.getRead().equals("0"))
                    unreadMessageCount++;
            }
        }

        if (medicinalRemindList != null && medicinalRemindList.size() > 0) {
            for (NotificationDetailBean detailBean : medicinalRemindList) {
                if (detailBean.getIsRead() == 0) {
                    unreadMessageCount++;
                }
            }
        }

        if (unreadMessageCount == 0) {
            setViewGoneBySynchronization(unreadCountText);
        } else {
            setViewVisiableBySynchronization(unreadCountText);
            unreadCountText.setText(unreadMessageCount + "");
        }
    }

    /**
     * 初始化轮播图
     */
    public void showBanners(JSONObject data) {
        super.onResume();
        // The previous banner data and views are cleared first, so a repeated call replaces the
        // old carousel instead of appending to it.
        if (bannerBeanLists != null && bannerBeanLists.size() > 0) {
            // 清空集合中所有的内容
            bannerBeanLists.clear();
        }
        bannerImages.clear();

        if (data != null) {
            // 自动滚动轮播图
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Each call with data starts a fresh executor. The first page step comes 1 second
            // after this call and then every 3 seconds.
            scheduler.scheduleAtFixedRate(new BannerScrollTask(), 1, 3, TimeUnit.SECONDS);
            // The indicator list and the dot layout are rebuilt together, so the dots match the
            // banners parsed below.
            indicatorViews = new ArrayList<View>();
            // 移除圆点布局内所有子View
            dotsLayout.removeAllViews();
            // In each entry, attachmentPath is the image to show, href is the page opened on tap,
            // and title is that page's title. A missing or empty list leaves the carousel with no
            // pages.
            JSONArray list = JsonUtils.getJsonArray(data, "list");
            if (list != null && list.length() > 0) {
                for (int i = 0, len = list.length(); i < len; i++) {
                    JSONObject obj = JsonUtils.getJsonObjectAt(list, i);
                    BannerBean bb = new BannerBean();
                    bb.setAttachmentPath(JsonUtils.getString(obj, "attachmentPath"));
                    bb.setImgUrl(JsonUtils.getString(obj, "href"));
                    bb.setTitle(JsonUtils.getString(obj, "title"));
                    bannerBeanLists.add(bb);
                }

                if (bannerBeanLists != null && bannerBeanLists.size() > 0) {
                    // index counts from 1, so only the first dot starts with the focused drawable.
                    // That matches page 0, which the ViewPager shows first, and lastIndicatorIndex
                    // 0 in PageChangeListener.
                    int index = 0;
                    for (final BannerBean banner : bannerBeanLists) {
                        index++;
                        // 添加图片
                        ImageView iv = new ImageView(this);
                        // The image is loaded with the download directory and index_default as the
                        // placeholder drawable. FIT_XY then stretches it to fill the page.
                        ImageLoader.display(iv, banner.getAttachmentPath(), AppDataStore.getDownloadDir(), R.drawable.index_default);
                        iv.setScaleType(ScaleType.FIT_XY);
                        // Only banners with a link get a click listener, which opens
                        // CommenActivity with that link and the banner title. Banners without a
                        // link ignore taps.
                        if (StringUtils2.isNotBlank(banner.getImgUrl())) {
                            iv.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SingleHosAutoHomeActivity.this, CommenActivity.class);
                                    intent.putExtra("url", banner.getImgUrl());
                                    intent.putExtra("title", banner.getTitle());
                                    startActivity(intent);
                                }
                            });
                        }
                        bannerImages.add(iv);

                        // 添加小点
                        View iv2 = new View(this);
                        if (index == 1) {
                            iv2.setBackgroundResource(R.drawable.page_indicator_focused);
                        } else {
                            iv2.setBackgroundResource(R.drawable.page_indicator);
                        }
                        // Each banner adds two views of 15 by 15 pixels to the layout: the dot and
                        // a blank spacer after it. Only the dot goes into indicatorViews, so 3
                        // banners give 6 layout children but a list of 3.
                        iv2.setLayoutParams(new LayoutParams(15, 15));
                        View view2 = new View(this);
                        view2.setLayoutParams(new LayoutParams(15, 15));

                        dotsLayout.addView(iv2);
                        dotsLayout.addView(view2);
                        indicatorViews.add(iv2);
                    }
                    // The adapter and listener are set only when at least one banner was parsed. A
                    // new PageChangeListener starts its lastIndicatorIndex at 0 again, together
                    // with the new dots.
                    bannerAdapter = new BannerPagerAdapter(bannerBeanLists, bannerImages);

                    // 初始化ViewPager
                    viewPager = (ViewPager) findViewById(R.id.vp);
                    viewPager.setAdapter(bannerAdapter);
                    viewPager.setOnPageChangeListener(new PageChangeListener());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.remove();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the title back button and the three bottom-bar tabs. Any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.iv_backtitle:
                goToAreaHomepage();
                break;
            case R.id.linear1: // 跳转到消息页面
                goToMessage();
                break;
            case R.id.linear2: // 跳转到健康管理
                goToHealthManager();
                break;
            case R.id.linear3: // 跳转到服务页面
                goToMyService();
                break;
            default:
                break;
        }
    }

    //医院挂号
    public void goToMyRegister() {
        // Opens the registration screen when logged in. Otherwise it shows a login prompt whose
        // button stores "1008" under the "0000" preference before opening LoginActivity. Each
        // login-gated function below follows the same pattern with its own value.
        if (isLogin()) {
            startActivity(new Intent(this, MyRegisterSingleActivity.class));
        } else {
            new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppPrefs.putString("0000", "1008");
                    Intent intent1 = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                    startActivity(intent1);
                }
            }).show();
        }
    }

    //体检报告
    private void goToReport(final String title) {
        if (isLogin()) {
            // 跳转到报告
            Intent intent = new Intent(this, AreamReportActivity.class);
            // The report screen receives the stored hosName and the grid title. The login path
            // carries the same title on as activityNextTitle.
            intent.putExtra("hospitalName", AppPrefs.getString("hosName", ""));
            intent.putExtra("activityTitle", title);
            startActivity(intent);
        } else {
            new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppPrefs.putString("0000", "0005");
                    Intent intent1 = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                    intent1.putExtra("activityNextTitle", title);
                    startActivity(intent1);
                }
            }).show();
        }
    }

    //我的排号
    public void goToQueuingNumber(final String title) {
        if (isLogin()) {
            Intent intent;
            // Type-three configuration first goes through hospital selection, with formWhere
            // "queuingNumber" and the title as activityNextTitle. Otherwise the call-number screen
            // opens directly with the title as activityTitle.
            if (AppConfig.isTypeThree()) {
                intent = new Intent(this, ChooseHospitalActivity.class);
                intent.putExtra("formWhere", "queuingNumber");
                intent.putExtra("activityNextTitle", title);
            } else {
                intent = new Intent(this, MyCallNumberActivity.class);
                intent.putExtra("activityTitle", title);
            }
            startActivity(intent);
        } else {
            new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppPrefs.putString("0000", "1009");
                    Intent intent1 = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                    intent1.putExtra("activityNextTitle", title);
                    startActivity(intent1);
                }
            }).show();
        }
    }

    /**
     * 点击Home按钮跳转到区域首页
     */
    public void goToAreaHomepage() {
        Intent intent = new Intent();
        // Picks the area home page by system flag, checking Jyzd before Jh and falling back to the
        // default page. It then finishes this activity, so back does not return here.
        if (AppConfig.isJyzdSystem()) {
            intent.setClass(SingleHosAutoHomeActivity.this, JyzdAreaHomeActivity.class);
        } else if (AppConfig.isJhSystem()) {
            intent.setClass(SingleHosAutoHomeActivity.this, JhAreaHomepageActivity.class);
        } else {
            intent.setClass(SingleHosAutoHomeActivity.this, AreaHomepageActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 点击消息按钮跳转到我的消息页面
     */
    public void goToMessage() {
        // Navigation runs 200 ms after the tap, through handler on the main thread. The message
        // screen is told its origin with whereFrom "single".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SingleHosAutoHomeActivity.this, MyMessageActivity.class);
                intent.putExtra("whereFrom", "single");
                startActivity(intent);
            }
        }, 200);
    }

    /**
     * 健康管理
     */
    public void goToHealthManager() {
        // Unlike the other two tabs, this screen receives the origin under the key turnFrom rather
        // than whereFrom.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SingleHosAutoHomeActivity.this, HealthManagerActivity.class);
                intent.putExtra("turnFrom", "single");
                startActivity(intent);
            }
        }, 200);
    }

    /**
     * 点击我的按钮跳转到我的服务页面
     */
    public void goToMyService() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SingleHosAutoHomeActivity.this, MyServiceActivity.class);
                intent.putExtra("whereFrom", "single");
                startActivity(intent);
            }
        }, 200);
    }

    /*
	 * 功能跳转
     */
    public void handleFunction(String code, String url, String title) {
        // Compares code against each branch in order, so code must not be null. The first equal
        // branch wins. Any code that matches no branch falls through to CommenActivity with the
        // given url and title.
        if (code.equals("ANDROIDXT001")) {
            logError("内部方法");
            // 预约挂号
            startActivity(new Intent(this, YuyueNoticeActivity.class));
        } else if (code.equals("ANDROIDXT024")) {
            goToMyRegister();
        } else if (code.equals("ANDROIDXT002")) {
            logError("内部方法");
            // 智能分诊
            Intent intent = new Intent(this, IntelligenceTriageActivity.class);
            // This branch takes its URL from AppConfig.getFindPartsUrl and does not use the url
            // argument.
            intent.putExtra("url", AppConfig.getFindPartsUrl());
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (code.equals("ANDROIDXT032")) {
            Intent i = new Intent(this, MedicinalServiceActivity.class);
            i.putExtra("activityTitle", title);
            startActivity(i);
        } else if (code.equals("ANDROIDXT003")) {
            // 医院导航
            openHospitalGuide();
        } else if (code.equals("ANDROIDXT004")) {
            // 医院资讯
            Intent intent = new Intent(this, HospitalInformationActivity.class);
            intent.putExtra("type", "20");
            intent.putExtra("title", "医院资讯");
            startActivity(intent);
        } else if (code.equals("ANDROIDXT018")) {
            // 新闻中心
            if (AppConfig.isNewsFromHospitalInformation()) {
                // 新闻中心从医院资讯接口获取
                Intent intent = new Intent(this, HospitalInformationActivity.class);
                intent.putExtra("type", "20");
                intent.putExtra("title", "新闻中心");
                startActivity(intent);
            } else {
                // 新闻中心跳转
                Intent intent = new Intent(this, JyzdHosWebActivity.class);
                // The link is the NEWS_CENTER_URL setting stored for the current hosId. It is
                // empty when nothing was saved.
                intent.putExtra("link_url", AppPrefs.getScopedString("NEWS_CENTER_URL", AppPrefs.getString("hosId", ""), ""));
                intent.putExtra("link_title", title);
                startActivity(intent);
            }
        } else if (code.equals("ANDROIDXT009")) {
            // 医生介绍
            startActivity(new Intent(this, DoctorIntroduceActivity.class));
        } else if (code.equals("ANDROIDXT021")) {
            // 科室介绍
            startActivity(new Intent(SingleHosAutoHomeActivity.this, DoctorDepartmentActivity.class));
        } else if (code.equals("ANDROIDXT005")) {
            // 检查结算
            if (isLogin()) {
                // Both settings are read for the current hosId. IF_MEDI_SHOW equal to the SHOW
                // code takes priority over clinic mode. Otherwise CLINIC_MODE selects the TY or XY
                // screen, and any other value, blank included, falls back to the Ed list.
                String clinicMode = AppPrefs.getScopedString("CLINIC_MODE", AppPrefs.getString("hosId", ""), "");
                String showMediFlag = AppPrefs.getScopedString("IF_MEDI_SHOW", AppPrefs.getString("hosId", ""), "");
                Intent intent;
                if (StringUtils2.isNotBlank(showMediFlag) && showMediFlag.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
                    intent = new Intent(this, ExamSettlementInputActivity.class);
                } else {
                    if (StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
                        intent = new Intent(this, ExamSettlementRegisterTyActivity.class);
                    } else if (StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
                        intent = new Intent(this, ExamSettlementListXyActivity.class);
                    } else {
                        intent = new Intent(this, ExamSettlementListEdActivity.class);
                    }
                }
                intent.putExtra("activityTitle", title);
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build()
                        .setMessage("请登录！")
                        .setNegativeButton("确定",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppPrefs.putString("0000", "1014");
                                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                                        intent.putExtra("activityNextTitle", title);
                                        startActivity(intent);
                                    }
                                }).show();
            }
        } else if (code.equals("ANDROIDXT006")) {
            // This code only shows a not-opened notice and opens no screen.
            alertMyDialog("未开通");
        } else if (code.equals("ANDROIDXT007")) {
            // 住院信息
            startActivity(new Intent(this, HospitalizationInfoActivity.class));
        } else if (code.equals("ANDROIDXT028")) {
            //体检须知
            if (isLogin()) {
                startActivity(new Intent(this, PhysicalExaminationNoticeActivity.class));
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1019");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if (code.equals("ANDROIDXT029")) {
            //体检订单
            if (isLogin()) {
                Intent intent = new Intent(this, PhysicalOrderListActivity.class);
                // The order list is told through fromWhere "singleHome" that it was opened from
                // this home page.
                intent.putExtra("fromWhere", "singleHome");
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1020");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }

        } else if (code.equals("ANDROIDXT008")) {
            // 院务公开
            startActivity(new Intent(this, HospitalSericeActivity.class));
        } else if (code.equals("33")) {
            // Code "33" opens the same screen as ANDROIDXT008 and also writes a log line through
            // logError.
            logError("内部方法");
            // 院务公开
            startActivity(new Intent(this, HospitalSericeActivity.class));
        } else if (code.equals("ANDROIDXT010")) {
            logError("内部方法");
            // 门诊病历
            if (isLogin()) {
                startActivity(new Intent(this, ClinicReportActivity.class));
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1010");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if (code.equals("ANDROIDXT017")) {
            // Opens the web view on the CLINIC_TRAIN_URL setting stored for the current hosId,
            // with an empty default.
            Intent intent = new Intent(this, JyzdHosWebActivity.class);
            intent.putExtra("link_title", title);
            intent.putExtra("link_url", AppPrefs.getScopedString("CLINIC_TRAIN_URL", AppPrefs.getString("hosId", ""), ""));
            startActivity(intent);
        } else if (code.equals("ANDROIDXT012")) {
            // 我的排号
            logError("内部方法");
            goToQueuingNumber(title);
        } else if (code.equals("ANDROIDXT013")) {
            // 医院挂号
            logError("内部方法");
            goToMyRegister();
        } else if (code.equals("ANDROIDXT014")) {
            logError("内部方法");
            // 体检报告
            goToReport(title);
        } else if (code.equals("ANDROIDXT015")) {
            logError("内部方法");
            if (isLogin()) {
                startActivity(new Intent(this, VisitCenterActivity.class));
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1013");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();

            }
        } else if (code.equals("ANDROIDXT027")) {
            // 服药提醒
            if (isLogin()) {
                checkMedicinalRemind();
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1017");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        // Request code 64 makes onActivityResult call checkMedicinalRemind once
                        // login returns RESULT_OK, so the user continues to the reminder without a
                        // second tap.
                        startActivityForResult(intent, 64);
                    }
                }).show();
            }
        } else if (code.equals("ANDROIDXT026")) {
            // 住院账单
            if (isLogin()) {
                String hosId = AppPrefs.getString("hosId", "");
                // IF_HOS_SHOW blank or "0" opens the single bill screen. Any other value opens the
                // bill list, prefilled with the stored hosId, name and id card, an empty card
                // number and the no-card type.
                String showBillFlag = AppPrefs.getScopedString("IF_HOS_SHOW", hosId, "");
                Intent intent;
                if (TextUtils.isEmpty(showBillFlag) || showBillFlag.equals("0")) {
                    intent = new Intent(this, HospitalizationBillActivity.class);
                } else {
                    intent = new Intent(this, HospitalizationBillListActivity.class);
                    intent.putExtra("hosId", hosId);
                    intent.putExtra("userName", AppPrefs.getString("name", ""));
                    intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
                    intent.putExtra("hospitalizationBillCardNum", "");
                    intent.putExtra("hospitalizationBillCardType", CommonCodes.CardType.NO_CARD.getCode());
                }
                startActivity(intent);
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1015");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else if (code.equals("ANDROIDXT030")) {
            // 体检报告
            if (isLogin()) {
                startActivity(new Intent(this, PhysicalExamReportListActivity.class));
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1018");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        // Request code 69 lets onActivityResult open the exam report list once
                        // login returns RESULT_OK.
                        startActivityForResult(intent, 69);
                    }
                }).show();
            }
        } else if (code.equals("ANDROIDXT033")) {
            startActivity(new Intent(this, FamilyDoctorActivity.class));
        } else if (code.equals("ANDROIDXT002")) {
            // 智能分诊
            Intent intent = new Intent(this, IntelligenceTriageActivity.class);
            intent.putExtra("url", url + AppPrefs.getString("hosId", ""));
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (code.equals("ANDROIDXT036")) {
            if (isLogin()) {
                startActivity(new Intent(this, MedicalCreditActivity.class));
            } else {
                new CustomAlertDialog(this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPrefs.putString("0000", "1021");
                        Intent intent = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else {
            // 动态页面
            Intent intent = new Intent(this, CommenActivity.class);
            // Only ANDROIDXT019 has its url URL-decoded before use; for example "a%2Fb" becomes
            // "a/b". Other codes pass the url through unchanged.
            if (code.equals("ANDROIDXT019")) {
                url = URLDecoder.decode(url);
            }
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * 医院导航
     */
    private void openHospitalGuide() {
        // The standard guide is used when AppConfig selects it, otherwise the Ty variant.
        Intent intent = AppConfig.useStandardHospitalGuide() ? new Intent(this, HospitalGuideActivity.class) : new Intent(this, HospitalGuideTyActivity.class);
        startActivity(intent);
    }

    /**
     * 查询医院列表
     */
    private void loadHospitalList() {
        // First link of the startup chain. Without a network it only shows a toast, and no later
        // step runs.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sysCode", AppPrefs.getString("sysCode", ""));
                obj.put("page", 1);
                // Asks for page 1 of the hospitals for the stored sysCode. The reply comes back to
                // requestCallback tagged REQ_HOSPITAL_LIST.
                httpRequester.request("300105", obj.toString(), AppPrefs.getString("token", null), requestCallback, REQ_HOSPITAL_LIST);
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }
        }
    }

    /**
     * 获取首页数据
     */
    private void loadHomePage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mode", 2);
                // Asks for the home layout with mode 2 behind a cancellable loading dialog. The
                // REQ_HOME_CONFIG reply builds the function grid from it.
                progressDialog.show(this, "正在查询中...", loadingCallback);
                httpRequester.request("300109", obj.toString(), AppPrefs.getString("token", null), requestCallback, REQ_HOME_CONFIG);
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }
        }
    }

    /**
     * 获取医院信息 100501
     */
    private void loadHospitalParams() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            // modifyTime is stamped with the current time before the request is sent, whether the
            // request later succeeds or not.
            AppPrefs.putLong("modifyTime", System.currentTimeMillis());
            JSONObject obj = new JSONObject();

            try {
                obj.put("sysCode", AppPrefs.getString("sysCode", ""));
                obj.put("mapType", "1");
                // hosId is read from AppPrefs, where the hospital-list reply writes the first
                // hospital's id.
                obj.put("hosId", AppPrefs.getString("hosId", ""));  // 医院id
                progressDialog.show(this, "正在查询中...", loadingCallback);
                httpRequester.request("100501", obj.toString(), AppPrefs.getString("token", null), requestCallback, REQ_HOSPITAL_MAP);
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }
        }
    }

	/**
     * 查询用户协议书
	 */
    private void requestUserProtocol() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Unlike most loaders here, a missing network raises a dialog rather than a toast. The
            // REQ_PROTOCOL reply may open the agreement update screen.
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("psnId", AppPrefs.getString("psnId", ""));
                httpRequester.request("100228", obj.toString(), AppPrefs.getString("token", ""), requestCallback, REQ_PROTOCOL);
            } catch (JSONException e) {
              LogUtils.logError("LoginActivity获取用户协议书接口失败"+e.getMessage());
            }
        }
    }

    /**
     * 服药提醒
     */
    private void checkMedicinalRemind() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            try {
                JSONObject obj = new JSONObject();
                // Asks for the medication reminder state of the stored person at the stored
                // hospital, with typeFlag "2". If building the JSON fails, no request is sent and
                // nothing is shown.
                obj.put("hosId", AppPrefs.getString("hosId", ""));
                obj.put("psnId", AppPrefs.getString("psnId", ""));
                obj.put("typeFlag", "2");
                httpRequester.request("10040401", obj.toString(), AppPrefs.getString("token", ""), requestCallback, REQ_MEDICINAL_REMIND);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 获取系统参数
     */
    private void loadSystemParams() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sysCode", AppPrefs.getString("sysCode", null));
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }

            // The token argument is null here, unlike the other requests, and sysCode defaults to
            // null when it was never stored. The REQ_SYSTEM_PARAMS reply stores each parameter.
            httpRequester.request("10010701", obj.toString(), null, requestCallback, REQ_SYSTEM_PARAMS);
        }
    }

    ////////////////////////////////////////////////////////// network, json, utility, inner class, etc

    // 取消加载时中止请求
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the loading dialog asks httpRequester to cancel the pending request and
            // then closes the dialog.
            httpRequester.cancelRequest();
            progressDialog.dismiss();
        }
    };

    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String body, int requestId) {
            // Every reply shares this callback. The body is parsed once and the loading dialog
            // dismissed before requestId selects the handling block.
            JSONObject json = JsonUtils.parseObject(body);
            progressDialog.dismiss();
            // 请求首页配置
            if (requestId == REQ_HOME_CONFIG) {
                if (json != null) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        JSONObject homePageObj = JsonUtils.getJsonObject(data, "homePage");
                        if (homePageObj != null) {
                            String content = JsonUtils.getString(homePageObj,"content");
                            String version = JsonUtils.getString(homePageObj,"version");
                            String localVersion = AppPrefs.getString("autoHomeVersion", "");

                            // The saved layout is reused only when the stored version is non-empty
                            // and equal to the server's. For example, stored "3" with server "3"
                            // reuses autoHomeXml and ignores the content sent. Server "4" instead
                            // saves "4" and the new content for next time.
                            if (!TextUtils.isEmpty(localVersion) && localVersion.equals(version)) {
                                // 相同则取出之前保存的版本
                                content = AppPrefs.getString("autoHomeXml", "");
                            } else {
                                // 不同则保存页面版本
                                AppPrefs.putString("autoHomeVersion", version);
                                AppPrefs.putString("autoHomeXml", content);
                            }
                            // 解析首页
                            InputStream inputStream = StringStreams.toInputStream(content);
                            // The screen width in pixels is passed to the layout parser together
                            // with the root tag name "UIView".
                            DisplayMetrics dm = new DisplayMetrics();
                            Display display = getWindowManager().
                                    getDefaultDisplay();
                            display.getMetrics(dm);
                            int width = dm.widthPixels;
                            functionItems = LayoutXmlHandler.parse(inputStream, SingleHosAutoHomeActivity.this, "UIView", width);
                            // The parsed views are attached by showFunctionsRunnable on the UI
                            // thread.
                            runOnUiThread(showFunctionsRunnable);
                        }
                    }
                }
                // 不论成功与否，后续逻辑相同
                if (isLogin()) {
                    requestUserProtocol();
                } else {
                    // 未登录获取最新一期系统参数，登录后连带用户协议书接口一起请求
                    if (RCApplication.needSysParams) {
                        loadSystemParams();
                    }
                }
            }


            // 选择医院--查到医院
            if (requestId == REQ_HOSPITAL_LIST && json != null) {
                // Only the first hospital in hosList is used. Its id, alias and name go into
                // AppPrefs, and its notice text comes from the NOTICE_CONTENT setting stored for
                // that id.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        JSONArray list = JsonUtils.getJsonArray(data, "hosList");
                        if (list != null && list.length() > 0) {
                            try {
                                // A non-object first entry makes getJSONObject throw. The catch
                                // then skips the stores and the notice update, but the
                                // hospital-info request below still runs whenever data is present,
                                // even for an empty list.
                                JSONObject obj = list.getJSONObject(0);
                                String hosId = JsonUtils.getString(obj, "hosId");
                                String hosAliasName = JsonUtils.getString(obj, "aliasName");
                                String hosName = JsonUtils.getString(obj, "hosName");
                                AppPrefs.putString("hosId", hosId);
                                AppPrefs.putString("hosAliasName", hosAliasName);
                                AppPrefs.putString("hosName", hosName);
                                String content = AppPrefs.getScopedString("NOTICE_CONTENT", hosId, "");
                                // 如果有内容就显示在跑马灯上，否则隐藏
                                if (StringUtils2.isNotBlank(content)) {
                                    // 显示医院公告
                                    setViewVisiableBySynchronization(noticeLayout);
                                    // setSelected(true) is what lets a marquee TextView start
                                    // scrolling its text.
                                    setViewVisiableBySynchronization(noticeIcon);
                                    noticeText.setText(content);
                                    noticeText.setSelected(true);
                                } else {
                                    // 隐藏医院公告
                                    setViewGoneBySynchronization(noticeLayout);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // 加载医院信息
                        loadHospitalParams();
                    }
                } else {
                    // Code "501" triggers BaseActivity.getCaptcha. Other failures show messageOut,
                    // or a generic retry message when messageOut is blank. The hospital-info and
                    // agreement replies below handle failures the same way.
                    if ("501".equals(JsonUtils.getString(json, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String message = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotBlank(message)) {
                            alertMyDialog(message);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            }

            // 请求医院信息
            if (requestId == REQ_HOSPITAL_MAP && json != null) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        String hosAliasName = JsonUtils.getString(data, "hosAliasName");
                        // Saves the hospital's name and alias and refreshes the title. It then
                        // builds the banners from this same data object and requests the home
                        // layout.
                        AppPrefs.putString("hosName", JsonUtils.getString(data, "hosName"));  // 记得保存
                        AppPrefs.putString("hosAliasName", hosAliasName);
                        refreshHospitalName();

                        // 显示轮播图
                        showBanners(data);
                        // 请求首页
                        loadHomePage();
                    }
                } else {
                    if ("501".equals(JsonUtils.getString(json, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String message = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotBlank(message)) {
                            alertMyDialog(message);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            }

            // 请求用户协议书接口
            if (requestId == REQ_PROTOCOL) {
                // When ifUpdateVersion equals the UPDATE code, the agreement details are passed to
                // RegisterNoticeUpdateActivity for a result under REQ_NOTICE_UPDATE. System
                // parameters are requested after a successful reply in either case, when still
                // needed.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject obj = JsonUtils.getJsonObject(json, "data");
                    if (obj != null) {
                        String ifUpdateVersion = JsonUtils.getString(obj, "ifUpdateVersion");
                        if (StringUtils2.isNotBlank(ifUpdateVersion) && ifUpdateVersion.equals(CommonCodes.UpdateFlag.UPDATE.getCode())) {
                            // 已经存在一份协议书让用户再次查阅
                            String sysCode = JsonUtils.getString(obj, "sysCode");
                            String appName = JsonUtils.getString(obj, "appName");
                            String consentCode = JsonUtils.getString(obj, "consentCode");
                            String consentVersion = JsonUtils.getString(obj, "consentVersion");
                            String signLocation = JsonUtils.getString(obj, "signLocation");
                            String signDate = JsonUtils.getString(obj, "signDate");
                            Intent ii = new Intent(SingleHosAutoHomeActivity.this, RegisterNoticeUpdateActivity.class);
                            ii.putExtra("appName", appName);
                            ii.putExtra("consentCode", consentCode);
                            ii.putExtra("consentVersion", consentVersion);
                            ii.putExtra("signLocation", signLocation);
                            ii.putExtra("signDate", signDate);
                            startActivityForResult(ii, REQ_NOTICE_UPDATE);
                        }
                    }
                    // 已登录获取最新一期系统参数，和用户协议书接口一起请求
                    if (RCApplication.needSysParams) {
                        loadSystemParams();
                    }
                } else {
                    if ("501".equals(JsonUtils.getString(json, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String message = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotBlank(message)) {
                            alertMyDialog(message);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            }

            // 请求服药提醒
            if (requestId == REQ_MEDICINAL_REMIND) {
                // A signed reminder (ifSign "1") opens the notes screen only when both mimeType
                // and content are present; otherwise nothing opens. An unsigned reminder opens a
                // list screen chosen by MEDICAL_REMINDER_TYPE.
                if (json != null && "0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject obj = JsonUtils.getJsonObject(json, "data");
                    if (obj != null) {
                        String title = JsonUtils.getString(obj, "title");
                        String content = JsonUtils.getString(obj, "content");
                        String mimeType = JsonUtils.getString(obj, "mimeType");
                        String ifSign = JsonUtils.getString(obj, "ifSign");
                        //如果已添加服药提醒
                        if (StringUtils2.isNotBlank(ifSign) && ifSign.equals("1")) {
                            if (StringUtils2.isNotBlank(mimeType) && StringUtils2.isNotBlank(content)) {
                                Intent intent = new Intent(SingleHosAutoHomeActivity.this, MedicinalRemindNotesActivity.class);
                                intent.putExtra("medicinalRemindNotesMimeType", mimeType);
                                intent.putExtra("medicinalRemindNotesContent", content);
                                startActivity(intent);
                            }
                        } else {
                            //未添加服药提醒，按提醒类型选择页面
                            if ("0".equals(AppConfig.isTypeThree() ? AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0") : AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString("hosId", ""), "0"))) {
                                Intent intent = new Intent(SingleHosAutoHomeActivity.this, MedicinalRemindListActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SingleHosAutoHomeActivity.this, MedicinalRemindListForUserActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            // 请求最新一期系统参数
            if (requestId == REQ_SYSTEM_PARAMS) {
                if (json != null && "0".equals(JsonUtils.getString(json, "code"))) {
                    // The flag is cleared on any successful reply, before the list is read, so
                    // later home-layout and agreement replies skip this request. Each entry is
                    // stored with putParams under its code and hospital id. An error partway keeps
                    // the entries already stored and skips the rest.
                    RCApplication.needSysParams = false;
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if (data != null) {
                        JSONArray jsonArray = JsonUtils.getJsonArray(data, "list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            try {
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String paramCode = JsonUtils.getString(obj, "paramCode");
                                    String paramValue = JsonUtils.getString(obj, "paramValue");
                                    String hosId = JsonUtils.getString(obj, "hosId");
                                    putParams(paramCode, hosId, paramValue);
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }
                }
            }
        }
    };

    private final OnClickListener exitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The preference writes and cache clearing all happen before finish,
            // AppManager.exitApp and System.exit. System.exit stops the process, so any new step
            // must also go before these last calls.
            AppDataStore.clearCache();
            AppPrefs.clearHospitalInfo();
            AppPrefs.putBoolean("isFirst", false);
            // 增加退出时间
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));  // 退出时间精确到毫秒
            AppPrefs.putString("token", null);
            SingleHosAutoHomeActivity.this.finish();

            // 执行退出程序的最后一步
            AppManager.getInstance().exitApp();
            System.exit(0);
        }
    };

    private final OnClickListener cancelClickListener = new OnClickListener() {

        // Cancel button of the exit dialog; it does nothing beyond letting the dialog close.
        @Override
        public void onClick(View v) {}
    };

    Runnable showFunctionsRunnable = new Runnable() {

        @Override
        public void run() {
            // A null item list leaves the grid as it was. Otherwise the grid is cleared and
            // refilled, so a later layout reply replaces the items rather than adding to them.
            if (functionItems != null) {
                functionGrid.removeAllViews();
                for (RelativeLayout view : functionItems) {
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each grid view carries its function name, code, open flag and url as
                            // view tags. An open flag of "1" shows a toast instead of opening
                            // anything, and every other value, blank included, goes to
                            // handleFunction.
                            String functionName = (String) v.getTag(R.id.tag_main_function_name);
                            String functionCode = (String) v.getTag(R.id.tag_main_function_code);
                            String isOpen = (String) v.getTag(R.id.tag_main_function_isOpen);
                            String url = (String) v.getTag(R.id.tag_main_function_url);
                            if (!TextUtils.isEmpty(isOpen) && isOpen.equals("1")) {
                                showToastNow("暂无数据");
                            } else {
                                handleFunction(functionCode, url, functionName);
                            }
                        }
                    });
                    functionGrid.addView(view);
                }
            }
        }
    };

    private class BannerScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // Advances the page index with wraparound; with 3 banners it runs 0, 1, 2, 0. The
                // page change itself is left to pageHandler on the main thread.
                currentPageIndex = (currentPageIndex + 1) % bannerImages.size();
                pageHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    private class PageChangeListener implements OnPageChangeListener {
        /**
         * Starts at 0 to match the dot that showBanners marks as focused.
         */
        private int lastIndicatorIndex = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the scroll task in step with manual swipes and moves the focused drawable from
            // the previous dot to the new one. For example, going from page 0 to page 2 resets dot
            // 0, focuses dot 2 and remembers 2.
            currentPageIndex = arg0;
            // 更新小圆点状态
            indicatorViews.get(lastIndicatorIndex).setBackgroundResource(R.drawable.page_indicator); // 取消之前圆点状态
            indicatorViews.get(arg0).setBackgroundResource(R.drawable.page_indicator_focused); // 设置当前圆点状态
            lastIndicatorIndex = arg0;
        }
    }

    /**
     * 提示是否退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In type-three configuration, back opens the area home page, chosen the same way as in
        // goToAreaHomepage, and finishes this screen. Elsewhere, the first back event cancels
        // pending work in exitGuard and raises the exit dialog. Repeat events of a held back key,
        // and every other key, go to the default handling.
        if (AppConfig.isTypeThree() && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (AppConfig.isJyzdSystem()) {
                intent.setClass(SingleHosAutoHomeActivity.this, JyzdAreaHomeActivity.class);
            } else if (AppConfig.isJhSystem()) {
                intent.setClass(SingleHosAutoHomeActivity.this, JhAreaHomepageActivity.class);
            } else {
                intent.setClass(SingleHosAutoHomeActivity.this, AreaHomepageActivity.class);
            }
            startActivity(intent);
            finish();
            // Returning false reports the event as unhandled, but the screen is already finishing
            // by this point.
            return false; // 不调用父类的方法
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                exitGuard.cancelAll();
                DialogUtils.showTwoButtonDialog(SingleHosAutoHomeActivity.this, "提示 ", "你确定要退出应用吗?", "取消", "确定", cancelClickListener, exitClickListener);
                return true; // 不继续执行父类方法
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An accepted agreement (RESULT_OK) requests the home layout again. A refusal
        // (RESULT_CANCELED) stores "1012" under "0000" and opens login with any accountNumber the
        // agreement screen returned, or null when no data came back. Codes 64 and 69 come from the
        // login prompts in handleFunction.
        if (requestCode == REQ_NOTICE_UPDATE && resultCode == Activity.RESULT_OK) {
            // 同意新协议书 继续使用
            // 请求首页配置
            loadHomePage();
        } else if (requestCode == REQ_NOTICE_UPDATE && resultCode == Activity.RESULT_CANCELED) {
            // 不同意新协议书去登陆
            String accountNumber = data != null ? data.getStringExtra("accountNumber") : null;
            AppPrefs.putString("0000", "1012");
            Intent ii = new Intent(SingleHosAutoHomeActivity.this, LoginActivity.class);
            ii.putExtra("accountNumber", accountNumber);
            startActivity(ii);
        } else if (requestCode == 64 && resultCode == Activity.RESULT_OK) {
            //服药提醒
            checkMedicinalRemind();
        /*登录之后点击体检报告进到我的体检报告*/
        } else if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(SingleHosAutoHomeActivity.this, PhysicalExamReportListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        // Stopping the screen ends banner auto-scrolling. Scrolling resumes only when showBanners
        // runs again and creates a new executor.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        super.onStop();
    }

    /**
     * 刷新全局标题信息
     */
    private void refreshHospitalName() {
        // Type-three configuration titles the screen with hosName, which the hospital-list and
        // hospital-info replies store. Other configurations use hospital_full_name.
        if (AppConfig.isTypeThree()) {
            String hosName = AppPrefs.getString("hosName", "");
            titleText.setText(hosName);
        } else {
            String hosName = AppPrefs.getString("hospital_full_name", "");
            titleText.setText(hosName);
        }
    }
}
