package com.drarodor.cloud2.activity.personalcenter;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.activity.multiregion.PublicHealthActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 功能概要：我的服务
 */

public class MyServiceActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout feedbackLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout collectionLayout;
    private RelativeLayout moreLayout;
    private RelativeLayout accountSettingsLayout;
    private RelativeLayout relatedPersonLayout;
    private RelativeLayout checkListLayout;
    private RelativeLayout callPhoneLayout;
    private RelativeLayout qrCodeLayout;//二维码
    private RelativeLayout mustCardLayout;//身份卡
    private RelativeLayout sinCardLayout;
    private Dialog phoneDialog;
    private String hospitalPhone;
    private TextView tvUnreadNum;
    private String whereFrom;
    private String savedWhereFrom;

    private View myCollectView;
    private View checkListView;
    private View relatedView;
    private View callView;
    private View qrCodeView;
    private View mustCardView;
    private View line;
    private Button backButton;

    private ImageView patientImage;
    private TextView patientName;
    private RelativeLayout userInfoLayout;
    private RelativeLayout medicalInfoLayout;//自助报告单
    private final LoadingDialog loadingDialog = new LoadingDialog();
    // 取消加载时中止请求
    protected HttpRequester httpRequester = new HttpRequester();
    private final int qrCodeRequestType = 1;//请求二维码类型
    private final int shareRequestType = 4;//软件分享
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String orgResponse, int requestType) {

            JSONObject response = JsonUtils.parseObject(orgResponse);
            /*
             * 软件分享逻辑,跳转到微信分享
             */

            if (requestType == shareRequestType && response != null) {
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(response, "data");
                    if (data != null) {
                        String appId_wx = "";
                        String appId_qq = "";

                        String shareSubject = JsonUtils.getString(data, "shareSubject");
                        String shareContent = JsonUtils.getString(data, "shareContent");
                        String downloadUrl = JsonUtils.getString(data, "downloadUrl");
                        String shareUrl = JsonUtils.getString(data, "shareUrl");
                        JSONArray jsonArray = JsonUtils.getJSONArray(data, "accountInfo");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String shareTargetCode = JsonUtils.getString(jsonObject, "shareTargetCode");
                                    String shareId = JsonUtils.getString(jsonObject, "shareId");
                                    JsonUtils.getString(jsonObject, "shareKey");
                                    if (StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("1")) {
                                        appId_qq = shareId;
                                    } else if (StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("0")) {
                                        appId_wx = shareId;
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(MyServiceActivity.this,
                                WXEntryActivity.class);
                        intent.putExtra("appId_wx", appId_wx);
                        intent.putExtra("appId_qq", appId_qq);
                        intent.putExtra("title", shareSubject);
                        intent.putExtra("content",
                                shareContent);
                        intent.putExtra("shareUrl", shareUrl);
                        intent.putExtra("downloadurl", downloadUrl);
                        startActivity(intent);// 分享
                    } else {
                        alertMyDialog("暂无数据！");
                    }
                } else if ("501".equals(JsonUtils.getString(response, "code"))) {
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(response, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    }
                }
            }

            if (requestType == qrCodeRequestType && response != null) {
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(response, "data");
                    if (data != null) {
                        String codeImage = JsonUtils.getString(data, "idCardEncode");
                        String proportionPF = JsonUtils.getString(data, "remark");
                        Intent intent = new Intent(MyServiceActivity.this,
                                MineCodeImageActivity.class);
                        intent.putExtra("qrValue", codeImage);
                        intent.putExtra("tips", proportionPF);
                        startActivity(intent);
                    } else {
                        alertMyDialog("暂无数据！");
                    }
                } else if ("501".equals(JsonUtils.getString(response, "code"))) {
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(response, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    }
                }
            }
            loadingDialog.dismiss();
        }
    };

    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * 取消按钮不做处理
     */
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_service);
        bindViews();
        //来源标识
        whereFrom = getIntent().getStringExtra("whereFrom");
        savedWhereFrom = AppPrefs.getString("whereFrom", "");
        setupMenuItems();
        setTitle("我");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 清空医院Id和名称
        if (AppConfig.isTypeThree()) {
            AppPrefs.putString("hosId", "");
            AppPrefs.putString("hosName", "");
        }
        updateSectionVisibility();
        AppPrefs.putString("categor", "");
        updateUnreadCount();

        if (isLogin()) {
            String patientNameStr = AppPrefs.getString("name", "");
            patientName.setText(patientNameStr);
            String imageurl = AppPrefs.getString("picture", "");
            ImageLoader.display(patientImage, imageurl, AppDataStore.getDownloadDir(),
                    R.drawable.placeholderimag);
        } else {
            patientName.setText("您还未登录");
            ImageLoader.display(patientImage, "", AppDataStore.getDownloadDir(),
                    R.drawable.placeholderimag);
        }
    }

    private void updateSectionVisibility() {
        // 如果该医院没有客服电话，客服电话菜单隐藏
        if (AppConfig.isTypeThree()) {
            hospitalPhone = AppPrefs.getScopedString("HOSPITAL_PHONE", "", "");
        } else {
            hospitalPhone = AppPrefs.getScopedString("HOSPITAL_PHONE", AppPrefs.getString("hosId", ""), "");
        }
        if (StringUtils2.isBlank(hospitalPhone)) {
            callPhoneLayout.setVisibility(View.GONE);
            callView.setVisibility(View.GONE);
        } else {
            callPhoneLayout.setVisibility(View.VISIBLE);
            callView.setVisibility(View.VISIBLE);
        }
        //我的收藏
        String ifCollect = AppPrefs.getScopedString("IF_COLLECT", AppPrefs.getString("hosId", ""), "");
        if (StringUtils2.isNotBlank(ifCollect) && "0".equals(ifCollect)) {
            setViewVisiableBySynchronization(collectionLayout);
            setViewVisiableBySynchronization(myCollectView);
        } else {
            setViewGoneBySynchronization(collectionLayout);
            setViewGoneBySynchronization(myCollectView);
        }
        String ifHospitalInfo = AppPrefs.getScopedString("IF_HOSPITAL_INFO", AppPrefs.getString("hosId", ""), "");
        if (StringUtils2.isNotBlank(ifHospitalInfo) && "0".equals(ifHospitalInfo)) {

            setViewVisiableBySynchronization(checkListLayout);
            setViewVisiableBySynchronization(checkListView);
        } else {
            setViewGoneBySynchronization(checkListLayout);
            setViewGoneBySynchronization(checkListView);

        }
        //相关人
        String ifShowRelated = AppPrefs.getScopedString("IF_SHOW_RELATED", AppPrefs.getString("hosId", ""), "");
        if (StringUtils2.isNotBlank(ifShowRelated) && "0".equals(ifShowRelated)) {
            setViewVisiableBySynchronization(relatedPersonLayout);
            setViewVisiableBySynchronization(relatedView);
        } else {
            setViewGoneBySynchronization(relatedPersonLayout);
            setViewGoneBySynchronization(relatedView);
        }
        //二维码
        if (isLogin()) {
            if (AppConfig.isTySystem()) {
                setViewVisiableBySynchronization(qrCodeLayout);
                setViewVisiableBySynchronization(qrCodeView);
            }
        }
        if (isLogin()) {

            String hosId = AppPrefs.getString("hosId", "");
            String HOS_MUST_CARD = AppPrefs.getScopedString("HOS_MUST_CARD", AppConfig.isTypeThree() ? "" : hosId, "");
            if (HOS_MUST_CARD == null) {
                setViewGoneBySynchronization(mustCardLayout);
                setViewGoneBySynchronization(mustCardView);
            } else if (HOS_MUST_CARD.equals(CommonCodes.RequirementLevel.MUST.getCode()) || HOS_MUST_CARD.equals(CommonCodes.RequirementLevel.MAYBE.getCode())) {
                //身份卡
                setViewVisiableBySynchronization(mustCardLayout);
                setViewVisiableBySynchronization(mustCardView);
            } else {
                setViewGoneBySynchronization(mustCardLayout);
                setViewGoneBySynchronization(mustCardView);
            }
        }
        if (AppConfig.isJkhtwSystem()) {
            setViewGoneBySynchronization(shareLayout);
            setViewGoneBySynchronization(line);
            setViewGoneBySynchronization(checkListView);
            setViewGoneBySynchronization(mustCardLayout);
        }
        if (AppConfig.isHebjySystem()) {
            setViewVisiableBySynchronization(sinCardLayout);
        }
    }

    private void updateUnreadCount() {
        //设置未读消息数
        int unreadCount = 0;
        if (list != null && list.size() > 0) {
            for (GeiTuiMessage msg : list) {
                String read = msg.getRead();
                if (read.equals("0")) {
                    unreadCount = unreadCount + 1;
                }
            }
        }
        if (medicinalRemindList != null && medicinalRemindList.size() > 0) {
            for (NotificationDetailBean messageBean : medicinalRemindList) {
                if (messageBean.getIsRead() == 0) {
                    unreadCount = unreadCount + 1;
                }
            }
        }
        if (unreadCount == 0) {
            setViewGoneBySynchronization(tvUnreadNum);
        } else {
            setViewVisiableBySynchronization(tvUnreadNum);
            tvUnreadNum.setText(unreadCount + "");
        }
    }

    private void bindViews() {
        patientImage = (ImageView) findViewById(R.id.patient_img);
        patientName = (TextView) findViewById(R.id.patient_name);
        userInfoLayout = (RelativeLayout) findViewById(R.id.img_go_userinfo);
        medicalInfoLayout = (RelativeLayout) findViewById(R.id.img_medicalinfomation);
        collectionLayout = (RelativeLayout) findViewById(R.id.img_mycollection);
        moreLayout = (RelativeLayout) findViewById(R.id.img_more);
        accountSettingsLayout = (RelativeLayout) findViewById(R.id.account_settings);
        sinCardLayout = (RelativeLayout) findViewById(R.id.sin_card_list);
        relatedPersonLayout = (RelativeLayout) findViewById(R.id.related_person);
        relatedView = findViewById(R.id.view_related);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        setViewGoneBySynchronization(backButton);
        checkListLayout = (RelativeLayout) findViewById(R.id.check_list);
        myCollectView = findViewById(R.id.view_my_collect);
        checkListView = findViewById(R.id.view_check_list);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_list);
        shareLayout = (RelativeLayout) findViewById(R.id.softShare_list);
        tvUnreadNum = (TextView) findViewById(R.id.all_count);
        callPhoneLayout = (RelativeLayout) findViewById(R.id.call_phoner_layout);
        callView = findViewById(R.id.view_call);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.rl_my_qrcode);
        qrCodeView = findViewById(R.id.view_qrcode);
        mustCardLayout = (RelativeLayout) findViewById(R.id.rl_my_must_card);
        mustCardView = findViewById(R.id.view_must_card);
        line = findViewById(R.id.share_line);
        userInfoLayout.setOnClickListener(this);
        medicalInfoLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        patientName.setOnClickListener(this);
        accountSettingsLayout.setOnClickListener(this);
        relatedPersonLayout.setOnClickListener(this);
        checkListLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        callPhoneLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        mustCardLayout.setOnClickListener(this);
        sinCardLayout.setOnClickListener(this);
    }

    @Override
    public void setTitle(String topTitle) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(topTitle);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupMenuItems() {
        LinearLayout layhome = (LinearLayout) this.findViewById(R.id.linear0);

        RelativeLayout layinfo = (RelativeLayout) this.findViewById(R.id.linear1);
        LinearLayout laydevice = (LinearLayout) this.findViewById(R.id.linear2);
        LinearLayout layupdate = (LinearLayout) this.findViewById(R.id.linear3);
        RadioButton rb_person = (RadioButton) this.findViewById(R.id.rbtn_home_person_center);
        rb_person.setChecked(true);
        layhome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if ((StringUtils2.isNotBlank(whereFrom) && "single".equals(whereFrom))
                        || (StringUtils2.isBlank(whereFrom) && !AppConfig.isTypeThree())) {
                    if (AppConfig.isSyOrH301System()) {
                        intent.setClass(MyServiceActivity.this, SingleHosAutoHomeActivity.class);
                    } else {
                        intent.setClass(MyServiceActivity.this, HomepageActivityGrid.class);
                    }
                } else if ((StringUtils2.isNotBlank(whereFrom) && "area".equals(whereFrom))
                        || (StringUtils2.isBlank(whereFrom) && AppConfig.isTypeThree())) {
                    if (AppConfig.isJyzdSystem()) {
                        intent.setClass(MyServiceActivity.this, JyzdAreaHomeActivity.class);
                    } else if (AppConfig.isSyOrH301System()) {
                        intent.setClass(MyServiceActivity.this, AreaHosAutoHomeActivity.class);
                    } else if (AppConfig.isJhSystem()) {
                        intent.setClass(MyServiceActivity.this, JhAreaHomepageActivity.class);
                    } else {
                        intent.setClass(MyServiceActivity.this, AreaHomepageActivity.class);
                    }
                }
                startActivity(intent);
                finish();
            }
        });
        LinearLayout layPublicHealthS = (LinearLayout) this
                .findViewById(R.id.linear22);// 公共卫生

        layPublicHealthS.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(
                        MyServiceActivity.this,
                        PublicHealthActivity.class);
                startActivity(intent);
            }
        });

        laydevice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyServiceActivity.this, HealthManagerActivity.class);
                startActivity(intent);
            }
        });

        layinfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyServiceActivity.this, MyMessageActivity.class);
                startActivity(intent);
            }
        });
        if (AppConfig.isSySystem()) {
            if (StringUtils2.isNotBlank(savedWhereFrom) && savedWhereFrom.equals("area")) {
                setViewGoneBySynchronization(laydevice);//我的健康
                setViewGoneBySynchronization(layPublicHealthS);//公共卫生服务
            } else if (StringUtils2.isNotBlank(savedWhereFrom) && savedWhereFrom.equals("myhealth")) {
                setViewGoneBySynchronization(layhome);
                setViewGoneBySynchronization(layPublicHealthS);
            } else if (StringUtils2.isNotBlank(savedWhereFrom) && savedWhereFrom.equals("publicHealth")) {
                setViewGoneBySynchronization(layhome);
                setViewGoneBySynchronization(laydevice);
            }
        } else if (AppConfig.isJkhtwSystem()) {
            //隐藏我的健康
            setViewGoneBySynchronization(laydevice);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.patient_name:
                onPatientNameClickLogin();
                break;
            case R.id.img_go_userinfo:
                onPatientNameClick();
                break;
            case R.id.img_medicalinfomation://自助报告单
                onMedicalInfoClick();
                break;
            case R.id.img_mycollection://我的收藏
                onMyCollectClick();
                break;
            case R.id.sin_card_list:
                onSinCardClick();
                break;
            case R.id.rl_my_qrcode://二维码
                requestQrCode();
                break;
            case R.id.rl_my_must_card://身份卡
                openVisitCardList();
                break;
            case R.id.account_settings:
                onAccountSettingsClick();
                break;
            case R.id.img_more://更多
                onMoreClick();
                break;
            case R.id.related_person://相关人
                onRelatedPersonClick();
                break;

            case R.id.check_list://检查清单
                onCheckListClick();
                break;
            case R.id.call_phoner_layout:
                onServicePhoneClick();//客服电话
                break;
            case R.id.feedback_list://意见反馈
                onFeedbackClick();
                break;
            case R.id.softShare_list://软件分享
                requestShareConfig(shareRequestType);
                break;
            default:
                break;
        }
    }

    /**
     * 打开身份卡列表
     */
    private void openVisitCardList() {
        Intent intent = new Intent(this, VisitCardListActivity.class);
        intent.putExtra("isVisitCardSelfFlag", true);
        intent.putExtra("chooseCardType", 1);
        startActivity(intent);
    }

    /**
     * 请求二维码图片
     */
    private void requestQrCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
            jsonObject.put("idCard", AppPrefs.getString("idcard", ""));
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            loadingDialog.show(this, "正在获取数据...", loadingCancelListener);
            httpRequester.request("100236", jsonObject.toString(), AppPrefs.getString("token", ""),
                    responseListener, qrCodeRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客服电话
    public void onServicePhoneClick() {
        showServicePhoneDialog();
    }

    /**
     * 检查清单，需先登录
     */
    public void onCheckListClick() {

        if (isLogin()) {
            Intent intent = new Intent(this, CheckListActivity.class);
            startActivity(intent);
        } else {
            dialogLogin("您还未登录");
        }

    }

    //意见反馈
    public void onFeedbackClick() {
        String feedbackTitle = getString(R.string.info_feedback);

        Intent intent;
        if (!TextUtils.isEmpty(feedbackTitle) && feedbackTitle.equals("意见反馈")) {
            intent = new Intent(
                    MyServiceActivity.this,
                    FeedBackActivity.class);
        } else {
            intent = new Intent(
                    MyServiceActivity.this,
                    HelpAndFeedBackActivity.class);
        }
        startActivity(intent);

    }

    /**
     * 相关人，需先登录
     */
    public void onRelatedPersonClick() {

        if (isLogin()) {
            Intent intent = new Intent(this, RelatedPersonActivity.class);
            startActivity(intent);
        } else {
            dialogLogin("您还未登录");
        }

    }

    /**
     * 请求软件分享信息
     *
     * @param requestType 请求类型
     */
    private void requestShareConfig(int requestType) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shareSource", "3");
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            loadingDialog.show(this, "正在获取数据...", loadingCancelListener);
            httpRequester.request("100225", jsonObject.toString(), AppPrefs.getString("token", ""),
                    responseListener, requestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 用户信息跳转
    public void onPatientNameClick() {
        Intent intent = new Intent();
        if (isLogin()) {
            intent.setClass(MyServiceActivity.this, UserInfoActivity.class);
            startActivity(intent);
        } else {
            AppPrefs.putString("0000", "0001");
            intent.setClass(MyServiceActivity.this, LoginActivity.class);
            startActivity(intent);

        }

    }

    // 自助报告单暂无数据
    public void onMedicalInfoClick() {


        alertMyDialog("暂无数据...");

    }

    // 我的收藏跳转
    public void onMyCollectClick() {
        if (isLogin()) {
            startActivity(new Intent(this, MyCollectActivity.class));
        } else {
            // 弹出框
            new CustomAlertDialog(this).build().setMessage("请登录！")
                    .setNegativeButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPrefs.putString("0000", "0006");
                            Intent intent = new Intent(MyServiceActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    private void onMoreClick() {
        Intent intent = new Intent(this, MoreInfoActivity.class);
        startActivity(intent);
    }

    private void launchApp(String packageName) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);


            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName2 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName2, className);
                intent.setComponent(cn);
                startActivity(intent);

            }
        }

    }

    public void onPatientNameClickLogin() {
        if (!isLogin()) {
            AppPrefs.putString("0000", "0001");
            Intent intent = new Intent(MyServiceActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    // 账号设置
    public void onAccountSettingsClick() {
        if (isLogin()) {
            startActivity(new Intent(this, AccountSettingsActivity.class));
        } else {
            dialogLogin("您还未登录");
        }

    }

    //卡列表
    public void onSinCardClick() {
        if (isLogin()) {
            startActivity(new Intent(this, SinCardListActivity.class));
        } else {
            dialogLogin("您还未登录");
        }

    }

    /**
     * 退出监听
     */
    private final View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppDataStore.clearCache();
            AppPrefs.clearHospitalInfo();
            AppPrefs.putBoolean("isFirst", false);
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
            // 清除app登录信息
            AppPrefs.putString("token", null);
            finish();
            AppManager.getInstance().finishAll();
            System.exit(0);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogUtils.showTwoButtonDialog(this, "提示 ", "你确定要退出应用吗?",
                    "取消", "确定",
                    emptyClickListener, //取消按钮无操作
                    exitClickListener);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showServicePhoneDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(
                R.layout.dialog_service_phone, null);
        final Button button = (Button) dialogView
                .findViewById(R.id.btn_dialog_close);

        final TextView hospitalPhoneTip = (TextView) dialogView
                .findViewById(R.id.tv_hospital_phone_tip);
        final TextView hospitalPhoneNumber = (TextView) dialogView
                .findViewById(R.id.tv_hospital_phone);

        if (StringUtils2.isBlank(hospitalPhone)) {
            showToastNow("暂无客服电话服务");
            return;
        } else if (hospitalPhone != null && !hospitalPhone.equals("")) {
            hospitalPhoneTip.setVisibility(View.VISIBLE);
            hospitalPhoneNumber.setVisibility(View.VISIBLE);
            hospitalPhoneNumber.setText(hospitalPhone);
            hospitalPhoneNumber.getPaint().setFlags(
                    Paint.UNDERLINE_TEXT_FLAG);
            hospitalPhoneNumber.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hospitalPhone));
                    // 已授予拨打电话权限时才拨打
                    if (ActivityCompat.checkSelfPermission(MyServiceActivity.this, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                        phoneDialog.dismiss();
                    }
                }
            });
        } else {
            hospitalPhoneTip.setVisibility(View.GONE);
            hospitalPhoneNumber.setVisibility(View.GONE);
        }
        phoneDialog = new Dialog(this,
                R.style.dialog_rounded);
        phoneDialog.setContentView(dialogView);
        Window dialogWindow = phoneDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Display display = getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 根据自己需要设置弹窗尺寸
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);

        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
            }
        });
        // 点击外面不让弹窗消失
        phoneDialog.setCanceledOnTouchOutside(false);

        phoneDialog.show();
    }
}
