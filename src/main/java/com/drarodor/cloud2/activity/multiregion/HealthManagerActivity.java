/*
 * Runs the "my health" screen. It decides what to show from preferences and build flags, asks the
 * server for either a health summary or a visit timeline, and fills the views from the JSON
 * replies. onCreate builds the adapters and wires every view through initViews. onResume re-runs
 * the visibility, login and verification checks each time the screen comes back to the front, then
 * starts one of the two requests. Both requests share httpClient and one callback that tells the
 * replies apart by the REQUEST_BASIC_INFO or REQUEST_TIMELINE tag, and the sort and join helpers
 * turn the parsed lists into newest-first summaries.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.RecentDrugAdapter;
import com.drarodor.cloud2.adapter.TimeLineAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.AllergicQueryInfo;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.bean.PastHistoryListInfo;
import com.drarodor.cloud2.activity.bean.RecentDrugListInfo;
import com.drarodor.cloud2.activity.bean.SlowHistoryListInfo;
import com.drarodor.cloud2.activity.bean.TimeLineQueryInfo;
import com.drarodor.cloud2.activity.medicalwisdom.AllergicHistoryActivity;
import com.drarodor.cloud2.activity.medicalwisdom.EditBaseHealthSurveyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.InspectAndCheckActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PastHistoryActivity;
import com.drarodor.cloud2.activity.medicalwisdom.RecentlyDrugHistoryActivity;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.SlowHistoryActivity;
import com.drarodor.cloud2.activity.personalcenter.HomeActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.UserVerifyActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康档案查询界面(我的健康界面)
 *
 */
public class HealthManagerActivity extends BaseActivity implements OnClickListener {
    /**
     * Row holding the inspect/check tab pair; onResume hides it in the timeline-only and ID-card
     * versions, leaving only the layout its branch makes visible.
     */
    private LinearLayout checkExamLayout;
    private LinearLayout healthLayout;
    private LinearLayout timelineLayout;
    private ScrollView contentScroll;
    /**
     * Read in onResume from the per-hospital IF_OPEN_HEALTH setting; only the exact value "0" lets
     * the health content show, and it is still null while onCreate and initViews run.
     */
    private String  healthOpenFlag;
    private LinearLayout checkExamItemLayout;


    /**
     * Shown only while the summary request runs; the response callback and the cancel listener
     * both dismiss it.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * One requester serves both the summary and the timeline request; the loading dialog's cancel
     * listener calls cancel on it.
     */
    protected HttpRequester httpClient = new HttpRequester();

    // tab按钮
    private TextView inspectTab;
    /**
     * inspectTab switches to healthLayout and checkTab to timelineLayout; each click repeats the
     * login check and reloads that tab's data from the server.
     */
    private TextView checkTab;

    // 基本信息
    private ImageView userImage;
    private TextView userNameText;
    private TextView sexText;
    private TextView ageText;
    /**
     * Shows the masked ID number; idCardTxt is its label, switched between the 身份证号码 caption and a
     * not-logged-in text by onResume.
     */
    private TextView idCardText;

    // 历史信息
    private LinearLayout pastNoDataLayout;
    private LinearLayout allergicNoDataLayout;
    private LinearLayout recentDrugNoDataLayout;
    private LinearLayout slowNoDataLayout;

    private LinearLayout slowHistoryTitleLayout;
    private LinearLayout pastTitleLayout;
    private LinearLayout allergicTitleLayout;

    private LinearLayout pastLayout;
    private LinearLayout allergicLayout;
    private LinearLayout slowHistoryLayout;

    /**
     * Filled from the summary reply; every successful reply clears them first, so repeated loads
     * from onResume replace rather than stack entries. recentDrugList is also the data handed to
     * recentDrugAdapter and is passed whole to the drug screen when a row is tapped.
     */
    private ArrayList<AllergicQueryInfo> allergicHistoryList = ListUtils.newArrayList();
    private ArrayList<SlowHistoryListInfo> slowHistoryList = ListUtils.newArrayList();
    private ArrayList<PastHistoryListInfo> pastHistoryList = ListUtils.newArrayList();
    private ArrayList<RecentDrugListInfo> recentDrugList = ListUtils.newArrayList();

    /**
     * Each summary shows at most the first three names of its sorted list, built by the join
     * helpers near the end of the class.
     */
    private TextView pastSummary;
    private TextView allergicSummary;
    private TextView slowSummary;
    private TextView idCardTxt;

    // 身高、体重、血型和rh
    private String height;

    /**
     * height, weight, bloodType and bloodTypeRh keep the values of the last successful summary
     * reply and are passed to the survey editor as extras; before such a reply arrives they are
     * null, so opening the survey earlier passes null.
     */
    private String weight;
    private String bloodType;
    private String bloodTypeRh;

    /**
     * Show the values above with cm/kg units, or 无 when a value is empty.
     */
    private TextView heightText;
    private TextView weightText;
    private TextView bloodTypeText;
    private TextView rhText;

    // 近期用药列表
    private ListView recentDrugListView;
    /**
     * Created in onCreate before initViews, because initViews attaches it to recentDrugListView.
     */
    private RecentDrugAdapter recentDrugAdapter;

    // 检查报告
    private LinearLayout checkReportLayout;

    // 检验报告
    private LinearLayout examineReportLayout;

    // 报告数量
    private String labNum;
    /**
     * Report counts from the summary reply: labNum goes to checkCountText and examNum to
     * examineCountText, and neither count is written in the ID-card version.
     */
    private String examNum;

    private TextView checkCountText;
    private TextView examineCountText;

    /**
     * The whereFrom extra of the starting Intent; the bottom bar's home entry uses it ("single",
     * "area" or absent) to choose which home screen to open.
     */
    private String fromPage;

    // 无数据显示
    private TextView noDataText;
    /**
     * Most paths toggle haveDataLayout and noDataText as a pair, hiding one while showing the
     * other.
     */
    private LinearLayout haveDataLayout;
    /**
     * Unread badge in the bottom bar; updateUnreadCount hides it when the total is zero.
     */
    private TextView allCountText;

    // 时间轴
    private ArrayList<TimeLineQueryInfo> timelineList ;
    /**
     * timelineList holds one grouped row per visit day; it is created in initViews and each
     * successful timeline reply clears and refills this same list before timelineAdapter is
     * notified.
     */
    private ListView timelineListView;
    private TimeLineAdapter timelineAdapter;
    /**
     * timelineImage and timelineNoDataText trade visibility depending on whether the timeline
     * reply carried any rows.
     */
    private ImageView timelineImage;
    private TextView timelineNoDataText;


    // 请求标识：基本信息其他信息
    private static final int REQUEST_BASIC_INFO = 1;
    // 请求标识：时间轴
    private static final int REQUEST_TIMELINE = 2;

    /**
     * Sets the screen up once; no data is requested here, onResume does that. rightButton,
     * recentDrugAdapter and fromPage are prepared before initViews because initViews uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_layout);
        setTitle("我的健康");
        // Looked up before initViews, which sets its click listener; it is shown only in the
        // embedded version.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        if (AppConfig.isEmbeddedVersion()) {
          setViewVisiableBySynchronization(rightButton);
        } else {
          setViewGoneBySynchronization(rightButton);
        }
        recentDrugAdapter = new RecentDrugAdapter(HealthManagerActivity.this,recentDrugList);
        fromPage = this.getIntent().getStringExtra("whereFrom");
        // 初始化界面控件
        initViews();
        //设置底部布局undersideLayout选中效果
        initBottomNavigation();
    }

    /**
     * 重写onResume方法，用来更新数据
     */
    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the badge, visibility and data are recomputed
        // each time. Health disabled gives the no-data text. Not logged in gives a login dialog
        // (timeline-only) or a placeholder. The ID-card version shows the stored profile and
        // requests the summary. Otherwise verified users get the timeline (timeline-only) or
        // profile plus summary, and unverified users get a verification prompt.
        super.onResume();

        updateUnreadCount();
        // The hospital id comes from the hosId preference, defaulting to "0", and the flag
        // defaults to "1", so a missing setting ends in the disabled branch at the bottom.
        healthOpenFlag = AppPrefs.getHospitalString("IF_OPEN_HEALTH",
          AppPrefs.getString("hosId","0"), "1");
        if (StringUtils2.isNotEmpty(healthOpenFlag)&&healthOpenFlag.equals("0")) {

            // In these two versions the tab row is hidden, so the user cannot switch between
            // health and timeline.
            if (AppConfig.isTimelineOnlyVersion() || AppConfig.isIdCardVersion()) {
                setViewGoneBySynchronization(checkExamLayout);
            }

            // 未登录
            if (!isLogin()) {
                // Timeline-only builds just prompt for login; 登录 and 取消 are passed with
                // loginClickListener and emptyClickListener in that order.
                if (AppConfig.isTimelineOnlyVersion()){
                    DialogUtils.showDialog(this,
                      AppPrefs.getString("app_name", "提示"), "请先登录", "登录", "取消",loginClickListener, emptyClickListener);
                }else{
                    // Other builds show a placeholder profile: the name reads 未登录, age, sex and ID
                    // are hidden, and the scroll content is hidden while haveDataLayout stays
                    // visible.
                    userNameText.setText("未登录");
                    setViewGoneBySynchronization(ageText);
                    setViewGoneBySynchronization(sexText);
                    idCardTxt.setText("登陆账号无");
                    setViewGoneBySynchronization(idCardText);
                    setViewGoneBySynchronization(contentScroll);
                    setViewVisiableBySynchronization(haveDataLayout);
                }
            } else if (AppConfig.isIdCardVersion()) {
                String idCard = AppPrefs.getString("idcard", "");
                String name = AppPrefs.getString("name", "");
                // Only ID values longer than 17 characters are used for gender, age and masking;
                // shorter or empty values leave those views with their previous text.
                if (StringUtils2.isNotEmpty(idCard) && idCard.length() > 17) {
                    // A gender code of "2" from IdCardUtils shows 女; every other code shows 男.
                    if (IdCardUtils.getGender(idCard).equals("2")) {
                        sexText.setText("女");
                    } else {
                        sexText.setText("男");
                    }
                    ageText.setText(""+IdCardUtils.getAge(idCard));
                    // Masking keeps the first 8 characters and everything from index 14 on, with
                    // six asterisks between; an 18-character value ABCDEFGHIJKLMNOPQR becomes
                    // ABCDEFGH******OPQR, the same length.
                    String idcard = idCard.substring(0, 8) + "******"
                      + idCard.substring(14, idCard.length());
                    idCardText.setText(idcard);
                }
                if (StringUtils2.isNotEmpty(name)) {
                    userNameText.setText(name);
                }
                // Made visible again because the not-logged-in path may have hidden these views on
                // an earlier resume.
                setViewVisiableBySynchronization(ageText);
                setViewVisiableBySynchronization(sexText);
                idCardTxt.setText("身份证号码：");
                setViewVisiableBySynchronization(idCardText);
                ImageLoader.displayImage(userImage,AppPrefs.getString("picture", ""), AppDataStore.getImageOptions(), R.drawable.placeholderimag);
                // The reply arrives later through requestCallback, which fills the history
                // sections, vitals and report counts.
                loadHealthSummary();

            } else {
                // Verification comes from the userAuthFlag preference compared with the VERIFIED
                // code; an empty flag counts as unverified.
                String authFlag = AppPrefs.getString("userAuthFlag", "");
                if (StringUtils2.isNotEmpty(authFlag) && authFlag.equals(CommonCodes.VerificationStatus.VERIFIED.getCode())) {
                    // 只显示时间轴服务
                    if (AppConfig.isTimelineOnlyVersion()) {
                        // Timeline-only builds replace the health layout with the timeline and
                        // load it at once.
                        setViewVisiableBySynchronization(timelineLayout);
                        setViewGoneBySynchronization(healthLayout);
                        setViewVisiableBySynchronization(haveDataLayout);
                        setViewGoneBySynchronization(noDataText);
                        loadTimeLine();

                    } else {
                        //显示正常的自身信息
                        String idCard = AppPrefs.getString("idcard", "");
                        String name = AppPrefs.getString("name", "");
                        // Same profile fill as the ID-card branch above, including the length
                        // check and the 8 + six asterisks + rest masking.
                        if (StringUtils2.isNotEmpty(idCard) && idCard.length() > 17) {
                            if (IdCardUtils.getGender(idCard).equals("2")) {
                                sexText.setText("女");
                            } else {
                                sexText.setText("男");
                            }
                            ageText.setText(""+IdCardUtils.getAge(idCard));
                            String idcard = idCard.substring(0, 8) + "******"
                              + idCard.substring(14, idCard.length());
                            idCardText.setText(idcard);
                        }
                        if (StringUtils2.isNotEmpty(name)) {
                            userNameText.setText(name);
                        }
                        setViewVisiableBySynchronization(ageText);
                        setViewVisiableBySynchronization(sexText);
                        idCardTxt.setText("身份证号码：");
                        setViewVisiableBySynchronization(idCardText);
                        ImageLoader.displayImage(userImage, AppPrefs.getString("picture", ""), AppDataStore.getImageOptions(),
                          R.drawable.placeholderimag);
                        loadHealthSummary();
                    }
                } else {

                    // Unverified users see only the no-data text; 取消 and 实名认证 are passed with
                    // emptyClickListener and verifyClickListener in that order.
                    setViewGoneBySynchronization(haveDataLayout);
                    setViewVisiableBySynchronization(noDataText);

                    DialogUtils.showDialog(this,
                      AppPrefs.getString("app_name", "提示"), "为了您的个人健康档案数据安全，请先进行实名信息认证！", "取消", "实名认证", emptyClickListener,verifyClickListener);

                }
            }
        } else {
            // Health is disabled for this hospital: only the no-data text is shown and no request
            // is sent.
            setViewGoneBySynchronization(haveDataLayout);
            setViewVisiableBySynchronization(noDataText);
        }
    }

    /**
     * 统计并显示未读消息数量
     */
    private void updateUnreadCount(){
        // Sums unread items from two sources: push messages in list whose read status is the
        // string "0", and reminders in medicinalRemindList whose isRead is 0. Two unread messages
        // and one unread reminder give a badge of 3. Null or empty lists add nothing, and a total
        // of zero hides the badge.
        int count = 0;
        if (list != null && list.size() > 0) {
            for (GeiTuiMessage msg : list) {
                String status = msg.getRead();
                if (status.equals("0")) {
                    // 消息未读
                    count ++;
                }
            }
        }

        // 提醒消息数量
        if (medicinalRemindList != null && medicinalRemindList.size() > 0) {
            for (NotificationDetailBean info : medicinalRemindList) {
                if (info.getIsRead() == 0) {
                    // 消息未读
                    count ++;
                }
            }
        }
        if (count == 0) {
            // 没有未读消息
            setViewGoneBySynchronization(allCountText);
        } else {
            setViewVisiableBySynchronization(allCountText);
            allCountText.setText(count+"");
        }
    }
    private void initViews() {

        // Looks up every view and attaches every listener; it needs setContentView, rightButton
        // and recentDrugAdapter to be in place. The listeners read login state and preferences at
        // click time, not here.
        checkExamLayout = (LinearLayout) findViewById(R.id.ll_tab);
        inspectTab = (TextView) findViewById(R.id.my_inspect);
        checkTab = (TextView) findViewById(R.id.my_check);
        timelineLayout =(LinearLayout) findViewById(R.id.timeline_layout);
        healthLayout = (LinearLayout) findViewById(R.id.health_layout);
        contentScroll = (ScrollView) findViewById(R.id.lay_scroll);
        checkExamItemLayout = (LinearLayout) findViewById(R.id.ll_check_exam);
        noDataText = (TextView) findViewById(R.id.no_data);
        haveDataLayout = (LinearLayout) findViewById(R.id.have_data);
        allCountText = (TextView) findViewById(R.id.all_count);
        // On the first call onResume has not run yet, so healthOpenFlag is still null and the else
        // branch shows noDataText; onResume then sets the visibility that actually stays.
        if (StringUtils2.isNotEmpty(healthOpenFlag)&&healthOpenFlag.equals("0")) {
            setViewGoneBySynchronization(noDataText);
            setViewVisiableBySynchronization(haveDataLayout);
        } else {
            setViewGoneBySynchronization(haveDataLayout);
            setViewVisiableBySynchronization(noDataText);
        }

        // Health tab: without login only a login dialog appears; with login it highlights itself,
        // shows healthLayout and requests the summary again on every click.
        inspectTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    DialogUtils.showDialog(HealthManagerActivity.this,
                      AppPrefs.getString("app_name", "提示"), "请先登录", "登录", "取消",
                      loginClickListener, emptyClickListener);

                } else {
                inspectTab.setTextColor(getResources().getColor(
                  R.color.white));
                checkTab.setTextColor(getResources().getColor(
                  R.color.titlebar_bg));
                inspectTab.setBackgroundResource(R.drawable.tab_choosed);
                checkTab.setBackgroundResource(R.drawable.tab_default);
                setViewVisiableBySynchronization(healthLayout);
                setViewGoneBySynchronization(timelineLayout);
                loadHealthSummary();
                }

            }
        });

        // Timeline tab: same login check, then it highlights itself, shows timelineLayout and
        // requests the timeline again on every click.
        checkTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录校验，如果没有登录，提示先登录

                if (!isLogin()) {
                    DialogUtils.showDialog(HealthManagerActivity.this,
                      AppPrefs.getString("app_name", "提示"), "请先登录", "登录", "取消",
                      loginClickListener, emptyClickListener);
                } else {
                    checkTab.setTextColor(getResources()
                      .getColor(R.color.white));
                    inspectTab.setTextColor(getResources().getColor(R.color.titlebar_bg));
                    checkTab.setBackgroundResource(R.drawable.tab_choosed);
                    inspectTab.setBackgroundResource(R.drawable.tab_default);

                    setViewVisiableBySynchronization(timelineLayout);
                    setViewGoneBySynchronization(healthLayout);
                    loadTimeLine();

                }
            }
        });

        // 基本信息
        userImage = (ImageView) findViewById(R.id.user_image);
        userNameText = (TextView) findViewById(R.id.user_name);
        sexText = (TextView) findViewById(R.id.user_sex);
        ageText = (TextView) findViewById(R.id.user_age);
        idCardText = (TextView) findViewById(R.id.user_idcard);
        idCardTxt = (TextView) findViewById(R.id.txt1);
        // 点击用户名跳转登录界面
        userNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name opens the login screen whether or not someone is logged in,
                // writing the same "0000" preference value that loginClickListener writes.
                Intent intent = new Intent(HealthManagerActivity.this,LoginActivity.class);
                AppPrefs.putString("0000", "1022");
                startActivity(intent);
            }
        });
        /** 无数据布局 */
        // 过往史
        pastNoDataLayout = (LinearLayout) findViewById(R.id.ll_past_history_item_no_data);
        // 过敏源
        allergicNoDataLayout = (LinearLayout) findViewById(R.id.ll_allergic_history_item_no_data);
        // 用药
        recentDrugNoDataLayout = (LinearLayout) findViewById(R.id.ll_recentdrug_item_no_data);
        // 慢病
        slowNoDataLayout = (LinearLayout) findViewById(R.id.ll_slow_history_item_no_data);
        // The body, title and no-data rows of each history section share one listener set further
        // down, so any of them opens the same screen.
        pastLayout = (LinearLayout) findViewById(R.id.ll_past_history_item);
        pastTitleLayout = (LinearLayout) findViewById(R.id.ll_past_history_title);
        slowHistoryTitleLayout = (LinearLayout) findViewById(R.id.slow_LinearLayout);

        // 身高、体重、血型Rh
        heightText = (TextView) findViewById(R.id.tv_basic_height);
        weightText = (TextView) findViewById(R.id.tv_basic_weight);
        bloodTypeText = (TextView) findViewById(R.id.tv_basic_blood);
        rhText = (TextView) findViewById(R.id.tv_basic_rh);

        // 用药列表
        recentDrugListView = (ListView) findViewById(R.id.recentdrug_listview);

        // 过往史、过敏源、慢病概述
        allergicSummary =  (TextView) findViewById(R.id.tv_allergic_repid);
        pastSummary = (TextView) findViewById(R.id.tv_past_repid);
        slowSummary = (TextView) findViewById(R.id.tv_slow_repid);

        /** 用药史 */
        LinearLayout recentdrugLayout = (LinearLayout) findViewById(R.id.recentdrug_LinearLayout);
        // 点击进入用药界面
        View.OnClickListener recentDrugClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthManagerActivity.this,RecentlyDrugHistoryActivity.class);
                startActivity(intent);//跳转用药列表界面
            }
        };
        // The section header and the no-data row both open the drug list without extras.
        recentdrugLayout.setOnClickListener(recentDrugClickListener);
        recentDrugNoDataLayout.setOnClickListener(recentDrugClickListener);
        // 点击查看详情列表
        recentDrugListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(HealthManagerActivity.this,RecentlyDrugHistoryActivity.class);
                Bundle bundle = new Bundle();
                // Whichever row is tapped, the whole recentDrugList is passed as the "list" extra.
                bundle.putSerializable("list", recentDrugList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recentDrugListView.setAdapter(recentDrugAdapter);

        /** 门诊报告单 */
        checkCountText = (TextView) findViewById(R.id.check_count);
        examineCountText = (TextView) findViewById(R.id.examine_count);

        /** 过敏源 */
        allergicLayout = (LinearLayout) findViewById(R.id.ll_allergic_history_item);
        allergicTitleLayout = (LinearLayout) findViewById(R.id.ll_allergic_history_title);
        /** 慢病 */
        slowHistoryLayout = (LinearLayout) findViewById(R.id.ll_slow_history_item);
        // 点击进入慢病界面
        View.OnClickListener slowHistoryClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthManagerActivity.this,SlowHistoryActivity.class);
                startActivity(intent);//跳转慢病列表界面
            }
        };
        slowHistoryLayout.setOnClickListener(slowHistoryClickListener);
        slowHistoryTitleLayout.setOnClickListener(slowHistoryClickListener);
        slowNoDataLayout.setOnClickListener(slowHistoryClickListener);
        // 点击进入过敏源界面

        View.OnClickListener allergicClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthManagerActivity.this,AllergicHistoryActivity.class);
                startActivity(intent);//跳转过敏源列表界面
            }
        };
        allergicLayout.setOnClickListener(allergicClickListener);
        allergicTitleLayout.setOnClickListener(allergicClickListener);
        allergicNoDataLayout.setOnClickListener(allergicClickListener);
        // 点击进入既往史界面

        /** 既往史 */
        View.OnClickListener pastClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthManagerActivity.this,PastHistoryActivity.class);
                // Only the past-history screen gets FLAG_ACTIVITY_CLEAR_TOP: if it is already in
                // the task, it is brought forward and the activities above it are closed instead
                // of a second copy being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);//跳转既往史列表界面
            }
        };
        pastLayout.setOnClickListener(pastClickListener);
        pastTitleLayout.setOnClickListener(pastClickListener);
        pastNoDataLayout.setOnClickListener(pastClickListener);

        // 检查报告单
        checkReportLayout = (LinearLayout) findViewById(R.id.check_report);
        // In the ID-card version both report tiles open InspectAndCheckActivity with the stored ID
        // card and name and empty card, report-number and date filters, and they differ only in
        // firstload. This tile sends "examine" in that version and "check" in the other.
        checkReportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // 检查和报告列表界面

                    if (AppConfig.isIdCardVersion()) {
                        Intent intent = new Intent(HealthManagerActivity.this,InspectAndCheckActivity.class);
                        intent.putExtra("str_cardNum", "");
                        intent.putExtra("str_reportNum", "");
                        intent.putExtra("str_idCard", AppPrefs.getString("idcard", ""));
                        intent.putExtra("str_timeStart", "");
                        intent.putExtra("str_timeEnd", "");
                        intent.putExtra("str_userName", AppPrefs.getString("name", ""));
                        intent.putExtra("firstload", "examine");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HealthManagerActivity.this,MyHealthInspectAndCheckActivity.class);
                        intent.putExtra("firstload", "check");
                        startActivity(intent);
                    }
            }
        });
        // 检验报告单
        examineReportLayout = (LinearLayout) findViewById(R.id.examine_report);

        // Mirrors the check tile: "check" in the ID-card version, "examine" otherwise.
        examineReportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // 检查和报告列表界面

                    if (AppConfig.isIdCardVersion()) {
                        Intent intent = new Intent(HealthManagerActivity.this,InspectAndCheckActivity.class);
                        intent.putExtra("str_cardNum", "");
                        intent.putExtra("str_reportNum", "");
                        intent.putExtra("str_idCard", AppPrefs.getString("idcard", ""));
                        intent.putExtra("str_timeStart", "");
                        intent.putExtra("str_timeEnd", "");
                        intent.putExtra("str_userName", AppPrefs.getString("name", ""));
                        intent.putExtra("firstload", "check");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HealthManagerActivity.this,MyHealthInspectAndCheckActivity.class);
                        intent.putExtra("firstload", "examine");
                        startActivity(intent);
                    }
            }
        });
        LinearLayout baseHealth = (LinearLayout) findViewById(R.id.ll_basic_health);
        baseHealth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 基础健康调查表
                Intent intent = new Intent(HealthManagerActivity.this,EditBaseHealthSurveyActivity.class);

                // Values from the last summary reply, possibly null or empty, are passed
                // unchanged.
                intent.putExtra("Height", height);
                intent.putExtra("Weight", weight);
                intent.putExtra("BloodType", bloodType);
                intent.putExtra("BloodTypeRH", bloodTypeRh);

                startActivity(intent);
            }
        });

        // 就医历史
        timelineList = new ArrayList<TimeLineQueryInfo>();
        // The footer row is attached before the adapter is set; the timeline list starts empty and
        // is filled by the timeline reply.
        timelineListView = (ListView) findViewById(R.id.timeline_listView);
        // 添加尾部无更多记录界面
        View footerView = getLayoutInflater().inflate(
          R.layout.time_line_footer, null);
        timelineListView.addFooterView(footerView);

        timelineImage = (ImageView) findViewById(R.id.image_timeline);
        timelineNoDataText = (TextView) findViewById(R.id.tvTimelineNoData);

        timelineAdapter = new TimeLineAdapter(HealthManagerActivity.this,timelineList);
        timelineListView.setAdapter(timelineAdapter);

        // 返回按钮跳转主界面
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeActivity and finishes this screen, so going back from home does not
                // return here.
                Intent intent = new Intent(HealthManagerActivity.this,
                  HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * 初始化底部导航栏
     */
    private void initBottomNavigation() {
        // Wires the bottom bar. The health button is checked because this is the health page, and
        // home, messages and settings open their own screens. The embedded version hides the home
        // entry and the linear22 entry.
        LinearLayout homeUserLayout = (LinearLayout) findViewById(R.id.linear0);
        RelativeLayout userMsgLayout = (RelativeLayout) findViewById(R.id.linear1);
        LinearLayout userHealthLayout = (LinearLayout) findViewById(R.id.linear2);
        LinearLayout userSettingLayout = (LinearLayout) findViewById(R.id.linear3);
        final RadioButton myHealthButton = (RadioButton) findViewById(R.id.rbtn_home_my_health);

        myHealthButton.setChecked(true);

        homeUserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent toHome = new Intent();
                // A "single" fromPage, or no fromPage outside the type-three build, opens a
                // single-hospital home. An "area" fromPage, or no fromPage in the type-three
                // build, opens an area home. Any other fromPage value matches neither branch,
                // leaving toHome as the empty Intent created above.
                if ((StringUtils2.isNotEmpty(fromPage) && "single".equals(fromPage))
                        || (StringUtils2.isEmpty(fromPage) && !AppConfig.isTypeThree())) {
                    // 首页-独立版本
                  if (AppConfig.isAutoHomeVersion()) {
                    toHome = new Intent(HealthManagerActivity.this,
                        SingleHosAutoHomeActivity.class);
                  } else {

                    toHome = new Intent(HealthManagerActivity.this,HomepageActivityGrid.class);
                  }

                } else if ((StringUtils2.isNotEmpty(fromPage) && "area".equals(fromPage))
                        || (StringUtils2.isEmpty(fromPage) && AppConfig.isTypeThree())) {
                    // 首页-B2B版本
                  if(AppConfig.usesCustomAreaHome()) {
                    // Area homes are tried in order (custom area home, auto home, city area home,
                    // default area home), and the first flag that holds wins.
                    toHome = new Intent(HealthManagerActivity.this,JyzdAreaHomeActivity.class);
                  }else if (AppConfig.isAutoHomeVersion()) {
                    toHome = new Intent(HealthManagerActivity.this,
                        AreaHosAutoHomeActivity.class);
                  }else if(AppConfig.usesCityAreaHome()){
                    toHome = new Intent(HealthManagerActivity.this,JhAreaHomepageActivity.class);
                  } else {
                    toHome = new Intent(HealthManagerActivity.this,AreaHomepageActivity.class);

                  }
                }

                startActivity(toHome);
                // This screen is finished after starting home, unlike the settings and message
                // entries, which keep it underneath.
                finish();
            }
        });


        userSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HealthManagerActivity.this, MyServiceActivity.class);
                startActivity(intent);
            }
        });

        userMsgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(HealthManagerActivity.this, MyMessageActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout es = (LinearLayout) findViewById(R.id.linear22);
        if (AppConfig.isEmbeddedVersion()) {
            setViewGoneBySynchronization(homeUserLayout);
            setViewGoneBySynchronization(es);

        }
    }


    /**
     * 获取健康档案简览数据
     */
    private void loadHealthSummary() {
        // Sends the summary request with the stored sysCode, psnId, ID card, device id and token,
        // tagged REQUEST_BASIC_INFO so requestCallback can route the reply. With no network only a
        // toast appears. The loading dialog opens after the request call and can be cancelled
        // through dismissListener.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jobject = new JSONObject();
            try {

                jobject.put("sysCode", (AppPrefs.getString("sysCode", "")));
                jobject.put("psnId",(AppPrefs.getString("psnId", "")));
                jobject.put("idCard",(AppPrefs.getString("idcard", "")));
                jobject.put("appImei", (AppPrefs.getString("deviceId", "")));
                jobject.put("hosId", "");
                httpClient.request("101520", jobject.toString(),
                  AppPrefs.getString("token", ""), requestCallback,REQUEST_BASIC_INFO);
                loadingDialog.show(HealthManagerActivity.this, "正在查询中....", dismissListener);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 获取时间轴简览数据
     */
    private void loadTimeLine() {
        // Requests visits from 10000 days ago (about 27 years) up to today, tagged
        // REQUEST_TIMELINE; unlike the summary, no loading dialog is opened.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject job = new JSONObject();
            try {
                // SimpleDateFormat uses the device's default time zone, so both bounds follow
                // local calendar days in yyyy-MM-dd form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date endTemp = new Date();
                Date beginTemp = DateUtils.addDays(endTemp, -10000);
                job.put("sysCode", AppPrefs.getString("sysCode", ""));
                job.put("psnId", AppPrefs.getString("psnId", ""));
                job.put("startDate", sdf.format(beginTemp));
                job.put("endDate", sdf.format(endTemp));
                httpClient.request("101513", job.toString(),
                  AppPrefs.getString("token", ""), requestCallback,REQUEST_TIMELINE);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }

        }
    }
    /**
     * Handles both requests: requestTimes carries the tag passed to httpClient.request, so
     * REQUEST_BASIC_INFO fills the summary views and REQUEST_TIMELINE fills the timeline. A reply
     * whose code is not "0" hides the content and shows the server's messageOut, or a default
     * archive-in-progress text. The loading dialog is dismissed at the end either way.
     */
    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result,int requestTimes) {
            JSONObject response = JsonUtils.parse(result);
            if (requestTimes == REQUEST_BASIC_INFO) {

                String code = JsonUtils.getString(response, "code");
                if ("0".equals(code)) {// 成功

                    // The four lists are emptied before parsing so a repeat load replaces the
                    // previous entries.
                    if (allergicHistoryList != null
                      && allergicHistoryList.size() > 0) {
                        allergicHistoryList.clear();
                    }
                    if (slowHistoryList != null && slowHistoryList.size() > 0) {
                        slowHistoryList.clear();
                    }
                    if (pastHistoryList != null && pastHistoryList.size() > 0) {
                        pastHistoryList.clear();
                    }

                    if (recentDrugList != null && recentDrugList.size() > 0) {
                        recentDrugList.clear();
                    }

                    JSONObject result1 = JsonUtils.getJSONObject(response, "data");// 结果集
                    // A reply without a data object goes to the else branch further down, which
                    // resets the sections to their no-data state.
                    if (result1 != null) {
                        /**身高、体重、血型以及报告数量*/
                        height = JsonUtils.getString(result1, "height");
                        weight = JsonUtils.getString(result1, "weight");
                        bloodType = JsonUtils.getString(result1, "bloodType");
                        bloodTypeRh = JsonUtils.getString(result1, "bloodTypeRH");
                        examNum = JsonUtils.getString(result1, "examNum");
                        labNum = JsonUtils.getString(result1, "labNum");

                        JSONArray allergicArray = JsonUtils.getJSONArray(result1,"allergicHistoryList");// 过敏源
                        JSONArray slowArray = JsonUtils.getJSONArray(result1, "slowHistoryList");// 慢性
                        JSONArray pastArray = JsonUtils.getJSONArray(result1,"pastHistoryList");// 既往史
                        JSONArray recentDrugArray = JsonUtils.getJSONArray(result1,"recentDrug");
                        // Names of chronic diseases already kept, used for de-duplication below.
                        ArrayList<String>slowName=ListUtils.newArrayList();
                        // All four arrays are parsed inside one try block. An exception stops
                        // parsing at that point and keeps the items already added, later arrays
                        // stay unread, and the views below still update from whatever was
                        // collected.
                        try {
                            if (allergicArray != null && allergicArray.length() > 0) {
                                int length = allergicArray.length();
                                AllergicQueryInfo allergicInfo= null;
                                JSONObject item = null;
                                for (int i = 0; i < length; i++) {
                                    item = allergicArray.getJSONObject(i);
                                    allergicInfo = new AllergicQueryInfo();
                                    allergicInfo.setId(JsonUtils.getString(item, "id"));
                                    allergicInfo.setAnaphylactogenName(JsonUtils.getString(item,"anaphylactogenName"));
                                    allergicInfo.setAnaphylactogenCode(JsonUtils.getString(item,"anaphylactogenCode"));
                                    allergicHistoryList.add(allergicInfo);
                                }
                            }
                            if (slowArray != null && slowArray.length() > 0) {
                                int length = slowArray.length();
                                SlowHistoryListInfo slowInfo = null;
                                JSONObject item = null;
                                for (int i = 0; i < length; i++) {
                                    item = slowArray.getJSONObject(i);

                                    slowInfo = new SlowHistoryListInfo();
                                    slowInfo.setId(JsonUtils.getString(item, "id"));
                                    slowInfo.setSlowHistoryCode(JsonUtils.getString(item,"slowHistoryCode"));
                                    String  slowHistoryName=JsonUtils.getString(item, "slowHistoryName");
                                    slowInfo.setSlowHistoryName(slowHistoryName);
                                    // 同名慢病只保留一条
                                    if(!slowName.contains(slowHistoryName.trim())){
                                        slowName.add(slowHistoryName);
                                        slowHistoryList.add(slowInfo);
                                    }
                                }
                            }

                            if (pastArray != null && pastArray.length() > 0) {
                                int length = pastArray.length();
                                PastHistoryListInfo pastHistoryInfo = null;
                                JSONObject item = null;
                                for (int i = 0; i < length; i++) {
                                    item = pastArray.getJSONObject(i);
                                    pastHistoryInfo = new PastHistoryListInfo();
                                    pastHistoryInfo.setId(JsonUtils.getString(item,"id"));
                                    pastHistoryInfo.setPastHistoryCode(JsonUtils.getString(item,"pastHistoryCode"));
                                    pastHistoryInfo.setPastHistoryName(JsonUtils.getString(item,"pastHistoryName"));
                                    pastHistoryList.add(pastHistoryInfo);
                                }
                            }

                            if (recentDrugArray != null && recentDrugArray.length() > 0) {
                                int length = recentDrugArray.length();
                                RecentDrugListInfo recentDrugInfo = null;
                                JSONObject item = null;
                                for (int i = 0; i < length; i++) {
                                    item = recentDrugArray.getJSONObject(i);
                                    recentDrugInfo = new RecentDrugListInfo();
                                    recentDrugInfo.setId(JsonUtils.getString(item,"id"));
                                    recentDrugInfo.setDrugName(JsonUtils.getString(item,"drugName"));
                                    recentDrugList.add(recentDrugInfo);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        if (recentDrugList.size() > 0) {
                            setViewGoneBySynchronization(recentDrugNoDataLayout);
                        } else {
                            setViewVisiableBySynchronization(recentDrugNoDataLayout);
                        }

                        /**过往史*/
                        if (pastHistoryList.size() > 0) {
                            // Sorting before joining means the summary shows the three entries
                            // with the largest numeric ids.
                            sortPastHistory(pastHistoryList);
                            pastNoDataLayout.setVisibility(View.GONE);
                            pastLayout.setVisibility(View.VISIBLE);
                            pastSummary.setText(joinPastHistoryNames(pastHistoryList));
                        } else {
                            pastNoDataLayout.setVisibility(View.VISIBLE);
                            pastLayout.setVisibility(View.GONE);
                        }

                        /**过敏源*/
                        if (allergicHistoryList.size() > 0) {
                            sortAllergicHistory(allergicHistoryList);
                            allergicNoDataLayout.setVisibility(View.GONE);
                            allergicLayout.setVisibility(View.VISIBLE);
                            // The allergy summary carries a 过敏源: prefix and uses the " ;"
                            // separator, unlike the past and chronic summaries.
                            allergicSummary.setText("过敏源:"+joinAllergicNames(allergicHistoryList));
                        } else {
                            allergicNoDataLayout.setVisibility(View.VISIBLE);
                            allergicLayout.setVisibility(View.GONE);
                        }

                        if (slowHistoryList.size() > 0) {
                            sortSlowHistory(slowHistoryList);
                            slowNoDataLayout.setVisibility(View.GONE);
                            slowHistoryLayout.setVisibility(View.VISIBLE);
                            slowSummary.setText(joinSlowHistoryNames(slowHistoryList));
                        } else {
                            slowNoDataLayout.setVisibility(View.VISIBLE);
                            slowHistoryLayout.setVisibility(View.GONE);
                        }

                        /**身高、体重、血型*/
                        if(StringUtils2.isEmpty(height)){
                            // Empty values show 无, others get units: a height of 170 shows 170cm
                            // and a weight of 60 shows 60kg. Blood type and Rh are shown without
                            // units.
                            heightText.setText("无");
                        }else{
                            heightText.setText(height+"cm");
                        }
                        if(StringUtils2.isEmpty(weight)){
                            weightText.setText("无");
                        }else{
                            weightText.setText(weight+"kg");
                        }
                        if(StringUtils2.isEmpty(bloodType)){
                            bloodTypeText.setText("无");
                        }else{
                            bloodTypeText.setText(bloodType+"");
                        }
                        if(StringUtils2.isEmpty(bloodTypeRh)){
                            rhText.setText("无");
                        }else{
                            rhText.setText(bloodTypeRh);
                        }

                        /**报告数量*/
                        if (StringUtils2.isNotEmpty(examNum)&&!AppConfig.isIdCardVersion()) {
                            // Counts appear in full-width parentheses, so an examNum of 4 shows
                            // （4）; an empty count leaves the previous text.
                            examineCountText.setText("（"+ examNum+ "）");
                        }
                        if (StringUtils2.isNotEmpty(labNum)&&!AppConfig.isIdCardVersion()) {
                            checkCountText.setText("（" + labNum + "）");
                        }
                        // The adapter is notified before setListViewHeight so the height step
                        // works on the new rows.
                        recentDrugAdapter.notifyDataSetChanged();
                        ListViewUtils.setListViewHeight(recentDrugListView);
                    } else {
                        // Without a data object every section shows its no-data row and the vitals
                        // read 无, while the height, weight and blood fields keep their earlier
                        // values.
                        pastLayout.setVisibility(View.GONE);
                        allergicLayout.setVisibility(View.GONE);
                        pastNoDataLayout.setVisibility(View.VISIBLE);
                        allergicNoDataLayout.setVisibility(View.VISIBLE);
                        recentDrugNoDataLayout.setVisibility(View.VISIBLE);
                        slowNoDataLayout.setVisibility(View.VISIBLE);
                        heightText.setText("无");
                        weightText.setText("无");
                        bloodTypeText.setText("无");
                        rhText.setText("无");
                    }

                    // With code "0" the content area is revealed and noDataText hidden, whether or
                    // not a data object came back.
                    setViewVisiableBySynchronization(contentScroll);
                    setViewVisiableBySynchronization(haveDataLayout);
                    setViewGoneBySynchronization(noDataText);

                } else {
                    // On failure both content areas are hidden, so only noDataText and the alert
                    // remain.
                    setViewGoneBySynchronization(contentScroll);
                    setViewGoneBySynchronization(haveDataLayout);
                    setViewVisiableBySynchronization(noDataText);
                    String messageOut = JsonUtils.getString(response, "messageOut");
                    if (StringUtils2.isEmpty(messageOut)) {
                        messageOut = "正在建档中,建档进度请查询建档进度接口";
                    }
                    alertMyDialog(messageOut);

                }

            }else if(requestTimes == REQUEST_TIMELINE){

                String code = JsonUtils.getString(response, "code");
                if ("0".equals(code)) {// 成功
                    // Cleared at the start of a successful reply so the day groups are rebuilt
                    // from scratch.
                    if (timelineList != null && timelineList.size() > 0) {
                        timelineList.clear();
                    }

                    ArrayList<TimeLineQueryInfo> tempList = ListUtils.newArrayList();

                    // For the timeline, data is an array of visits directly, not an object.
                    JSONArray tempArray = JsonUtils.getJSONArray(response, "data");
                    if (tempArray != null && tempArray.length() > 0) {
                        int length = tempArray.length();

                        try {
                            JSONObject item = null;
                            for (int i = 0; i < length; i++) {
                                item = tempArray.getJSONObject(i);
                                TimeLineQueryInfo info = new TimeLineQueryInfo();
                                info.setDeptName(JsonUtils.getString(item, "deptName"));
                                info.setDiagnosisCode(JsonUtils.getString(item,
                                  "diagnosisCode"));
                                info.setDiagnosisName(JsonUtils.getString(item,
                                  "diagnosisName"));

                                info.setDoctorName(JsonUtils
                                  .getString(item, "doctorName"));
                                info.setEncountDate(JsonUtils.getString(item,
                                  "encountDate"));
                                info.setEncountTypeCode(JsonUtils.getString(item,
                                  "encountTypeCode"));

                                info.setEncountTypeName(JsonUtils.getString(item,
                                  "encountTypeName"));
                                info.setHealthEvnId(JsonUtils.getString(item,
                                  "healthEvnId"));
                                info.setVisitOrgCode(JsonUtils.getString(item,
                                  "visitOrgCode"));
                                info.setVisitOrgName(JsonUtils.getString(item,
                                  "visitOrgName"));
                                tempList.add(info);
                            }

                            // Visits are grouped by their exact encountDate string. Three visits
                            // on day A and one on day B become two rows, each holding its day's
                            // visits in reply order. Strings that differ in any way form separate
                            // groups.
                            if (tempList != null && tempList.size() > 0) {
                                // 转换列表，归纳到每一天一组数据集
                                Map<String, ArrayList<TimeLineQueryInfo>> dataMap = new HashMap<String, ArrayList<TimeLineQueryInfo>>();// 界面数据缓存

                                for (TimeLineQueryInfo info : tempList) {
                                    // 是否存在该天的数据
                                    if (dataMap.containsKey(info
                                      .getEncountDate())) {
                                        // 存在该天的数据，则直接追加一条数据
                                        dataMap.get(info.getEncountDate()).add(info);
                                    } else {
                                        // 不存在该天的数据，则新增一组数据
                                        ArrayList<TimeLineQueryInfo> queryInfoList = ListUtils
                                          .newArrayList();
                                        queryInfoList.add(info);
                                        dataMap.put(info.getEncountDate(),queryInfoList);
                                    }

                                }

                                // 对数据进行封装
                                Set<Entry<String, ArrayList<TimeLineQueryInfo>>> set = dataMap.entrySet();
                                // HashMap iteration order is unspecified, so the grouped rows are
                                // added in any order and only sortTimeLine puts them newest first.
                                Iterator<Entry<String, ArrayList<TimeLineQueryInfo>>> ite = set.iterator();
                                Entry<String, ArrayList<TimeLineQueryInfo>> entry = null;
                                while (ite.hasNext()) {
                                    entry = ite.next();
                                    String key = entry.getKey();
                                    ArrayList<TimeLineQueryInfo> value = entry.getValue();
                                    TimeLineQueryInfo info = new TimeLineQueryInfo();
                                    info.setEncountDate(key);
                                    info.setTimeLineList(value);
                                    timelineList.add(info);
                                }

                                sortTimeLine(timelineList);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // With a non-empty array the timeline image is shown even if parsing
                        // stopped part-way, and the adapter is notified before the list height is
                        // recomputed.
                        timelineAdapter.notifyDataSetChanged();
                        timelineImage.setVisibility(View.VISIBLE);
                        timelineNoDataText.setVisibility(View.GONE);
                        ListViewUtils.setListViewHeight(timelineListView);
                    } else {
                        // An empty or missing array shows the timeline's no-data text instead of
                        // the image.
                        timelineImage.setVisibility(View.GONE);
                        timelineNoDataText.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A failed timeline reply hides the whole content area, including the health
                    // layout, not just the timeline.
                    setViewGoneBySynchronization(contentScroll);
                    setViewGoneBySynchronization(haveDataLayout);
                    setViewVisiableBySynchronization(noDataText);
                    String messageOut = JsonUtils.getString(response, "messageOut");
                    if (StringUtils2.isEmpty(messageOut)) {
                        messageOut = "正在建档中,建档进度请查询建档进度接口";
                    }
                    alertMyDialog(messageOut);
                }

            }
            // Runs for both tags, although only the summary request opened the dialog.
            loadingDialog.dismiss();


        }
    };
    /**
     * 加载弹层监听
     */
    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {


        @Override
        public void onCancel() {
            // Runs when the user cancels the loading dialog during a request; the request is
            // cancelled on the shared httpClient and the dialog closed.
            httpClient.cancel();
            loadingDialog.dismiss();

        }
    };
    /**
     * 无效点击事件
     */
    private final OnClickListener emptyClickListener = new OnClickListener() {

        // Given to dialog buttons that should only close the dialog.
        @Override
        public void onClick(View arg0) {
        }
    };
    /**
     * 退出应用监听
     */
    private final OnClickListener exitClickListener = new OnClickListener() {

        // Runs when the user confirms leaving from the back-key dialog. It clears in-memory and
        // hospital data, marks that the app has run before, stores the exit time in milliseconds
        // and clears the token. Only then does it finish, ask AppManager to exit and end the
        // process with System.exit(0), so the preference writes are made before the process ends.
        @Override
        public void onClick(View v) {
            // 清空全局对象
            AppDataStore.clearCache();
            // 清空缓存
            AppPrefs.clearHospitalInfo();
            // 设置程序非第一次运行
            AppPrefs.putBoolean("isFirst", false);
            // 记录当前退出程序的时间
            AppPrefs.putString("exitTime",String.valueOf(System.currentTimeMillis()));
            // 清空缓存Token
            AppPrefs.putString("token", null);
            finish();
            // 退出应用并杀死进程
            AppManager.getInstance().exitApp();
            System.exit(0);
        }
    };
    /**
     * 跳转实名认证界面监听
     */
    private final OnClickListener verifyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // This screen is not finished, so onResume checks the verification flag again when the
            // user comes back.
            Intent intent = new Intent(HealthManagerActivity.this,UserVerifyActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转登录界面监听
     */

    private final OnClickListener loginClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Writes the "0000" preference before opening LoginActivity; this screen stays below,
            // and onResume checks the login state again when it returns.
            Intent intent = new Intent(HealthManagerActivity.this, LoginActivity.class);
            AppPrefs.putString("0000", "1022");
            startActivity(intent);
        }
    };


    /**
     * 拼接前三个过敏源名称，以" ;"分隔
     * @param allergicHistoryList
     * @return
     */
    private String joinAllergicNames(
      ArrayList<AllergicQueryInfo> allergicHistoryList) {
        // Builds the allergy summary from at most the first three entries joined with " ;": names
        // A, B, C, D give "A ;B ;C", and an empty list gives empty text. It reads the
        // anaphylactogenName field directly.
        String names = "";
        for (int i = 0; i < allergicHistoryList.size(); i++) {
            if (i >= 3) {// 只拿取前三个展示
                break;
            } else {
                if (StringUtils2.isEmpty(names)) {
                    names = allergicHistoryList.get(i).anaphylactogenName;
                } else {
                    names += " ;"
                      + allergicHistoryList.get(i).anaphylactogenName;
                }
            }
        }
        // All three join helpers log under this same tag.
        Log.v("IRM-allergicHistory3", names);
        return names;
    }

    /**
     * 就诊记录排序，最近一次优先；
     * @param tempList
     */
    private void sortTimeLine(ArrayList<TimeLineQueryInfo> tempList) {
        // Orders day groups newest first: compare returns 1 when arg0's parsed date is earlier
        // than arg1's, and -1 otherwise, including when arg1 has no date. With day A earlier than
        // day B, B's group ends up first.
        Collections.sort(tempList, new Comparator<TimeLineQueryInfo>() {
            public int compare(TimeLineQueryInfo arg0, TimeLineQueryInfo arg1) {
                if (StringUtils2.isNotEmpty(arg1.getEncountDate())) {
                    if (DateUtils.parseIsoDateMillis(arg0.getEncountDate()) < DateUtils
                      .parseIsoDateMillis(arg1.getEncountDate())) {
                        return 1;
                    }
                }
                return -1;
            }
        });
    }
    /**
     * Joins the first three past-history names with ";" and no space, so A, B, C, D give "A;B;C".
     */
    private String joinPastHistoryNames(ArrayList<PastHistoryListInfo> pastHistoryList) {
        String names = "";
        for (int i = 0; i < pastHistoryList.size(); i++) {
            if(i>=3){//只拿取前三个展示
                break;
            }else {
                if (StringUtils2.isEmpty(names)) {
                    names = pastHistoryList.get(i).getPastHistoryName();
                } else {
                    names += ";" + pastHistoryList.get(i).getPastHistoryName();
                }
            }
        }
        Log.v("IRM-allergicHistory3", names);
        return names;
    }
    /**
     * Same rule for chronic-disease names: at most three, joined with ";".
     */
    private String joinSlowHistoryNames(ArrayList<SlowHistoryListInfo> slowHistoryList) {
        String names = "";
        for (int i = 0; i < slowHistoryList.size(); i++) {
            if(i>=3){//只拿取前三个展示
                break;
            }else {
                if (StringUtils2.isEmpty(names)) {
                    names = slowHistoryList.get(i).getSlowHistoryName();
                } else {
                    names += ";" + slowHistoryList.get(i).getSlowHistoryName();
                }
            }
        }
        Log.v("IRM-allergicHistory3", names);
        return names;
    }

    /**
     * Sorts allergy entries by numeric id, largest first: ids "5" and "12" give 12 then 5. compare
     * returns 1 only when both ids parse and arg0's is smaller. An empty arg1 id returns -1, and a
     * non-numeric id logs the error and then returns -1.
     */
    private void sortAllergicHistory(ArrayList<AllergicQueryInfo> allergicHistoryList) {
        Collections.sort(allergicHistoryList, new Comparator<AllergicQueryInfo>() {
            public int compare(AllergicQueryInfo arg0, AllergicQueryInfo arg1) {
                if (StringUtils2.isNotEmpty(arg1.getId())) {   // 判断是否为空
                    try {
                        if (Long.parseLong(arg0.getId()) < Long.parseLong(arg1.getId())) {
                            return 1;
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.error("id格式错误" + e.getMessage());
                    }
                }
                return -1;
            }
        });
    }

    /**
     * Same descending-id order and -1 fallback as the allergy sort, applied to the chronic entries
     * left after de-duplication.
     */
    private void sortSlowHistory(ArrayList<SlowHistoryListInfo> slowHistoryList) {
        Collections.sort(slowHistoryList, new Comparator<SlowHistoryListInfo>() {
            public int compare(SlowHistoryListInfo arg0, SlowHistoryListInfo arg1) {
                if (StringUtils2.isNotEmpty(arg1.getId())) {
                    try {
                        if (Long.parseLong(arg0.getId()) < Long.parseLong(arg1.getId())) {
                            return 1;
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.error("id格式错误" + e.getMessage());
                    }
                }
                return -1;
            }
        });
    }

    /**
     * Same descending-id order for past-history entries, which decides which three reach
     * pastSummary.
     */
    private void sortPastHistory(ArrayList<PastHistoryListInfo> pastHistoryList) {
        Collections.sort(pastHistoryList, new Comparator<PastHistoryListInfo>() {
            public int compare(PastHistoryListInfo arg0, PastHistoryListInfo arg1) {
                if (StringUtils2.isNotEmpty(arg1.getId())) {
                    try {
                        if (Long.parseLong(arg0.getId()) < Long.parseLong(arg1.getId())) {
                            return 1;
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.error("id格式错误" + e.getMessage());
                    }
                }
                return -1;
            }
        });
    }

    /**
     * 重写按键监听方法，根据按键事件弹出对话框
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 手机返回键
        boolean result = false;
        // The first back press (repeat count 0) shows an exit confirmation and returns true, so
        // the default back handling does not finish this screen. 确定 is paired with
        // exitClickListener and 取消 with emptyClickListener. Held-key repeats and all other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 如果用户按下的是返回键，则弹出退出应用确认框
            DialogUtils.showDialog(this, "提示 ", "你确定要退出应用吗?", "取消", "确定",
              emptyClickListener, exitClickListener);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Required by the OnClickListener interface the class implements; every view here uses its own
     * listener, so this method does nothing.
     */
    @Override
    public void onClick(View v) {
    }

}
