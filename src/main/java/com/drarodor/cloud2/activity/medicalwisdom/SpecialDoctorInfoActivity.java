/*
 * Shows the profile of the doctor whose ids are stored in AppPrefs, and lets a logged-in user
 * collect or uncollect that doctor and open a share screen. onCreate reads the ids and the intro
 * URL from preferences and wires up the buttons. Each onResume either sends the doctor-detail
 * request or, when no docId is stored, loads only the intro page. All four requests report to one
 * responseCallback, which tells them apart by request code, updates views and fields, and
 * dismisses the shared loading dialog. The hospital, department and title fields that the share
 * intent carries are filled only by showDoctorInfo, so they stay null until a detail response has
 * been shown.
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
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家介绍
 *
 */
public class SpecialDoctorInfoActivity extends BaseActivity {
    private TextView tvDoctorName = null;
    private ImageView ivDoctorImg = null;
    private ImageView imgFindDoctorInfo = null;
    private View leftBtn = null;
    private TextView tvDoctorSex;
    private TextView tvDoctorTitle;
    private Button saveDoctorButton;
    private String hosId=null;
    private String docId=null;
    private String docPhoto=null;
    /**
     * Intro page address, built in onCreate from the hospital-scoped DOC_INTRO_URL preference plus
     * sysCode, docId and hosId; it stays empty when no base value is stored.
     */
    private String docIntroUrl;
    /**
     * Read from the doctorname preference and never replaced by the server's name, so the booking
     * and share intents carry the stored name even after the header shows the server's docName.
     */
    private String docName=null;
    private String hosName=null;
    private String deptName=null;
    private String docTitle=null;
    private String deptId;
    private TextView tvNoData;
    /**
     * Filled from the detail response; together with ifShowDoctorCard it decides whether the share
     * icon is shown.
     */
    private String herenId=null;
    /**
     * Hospital-scoped flag that showDoctorInfo compares with the SHOW option code.
     */
    private String ifShowDoctorCard;

    /**
     * Request codes passed with each send and handed back to responseCallback, which branches on
     * them, so all four must stay distinct.
     */
    private static final int REQUEST_CANCEL_COLLECT = 3;
    private final int REQUEST_DOCTOR_INFO = 1;
    private final int REQUEST_ADD_COLLECT = 2;
    private final int REQUEST_SHARE = 4;
    private WebView webDocInfo;
    /**
     * One dialog shared by the collect, uncollect and detail requests; the response handler
     * dismisses it at the end of every call.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_doctor_info);
        ActivityCollector.addActivity(this);
        leftBtn = findViewById(R.id.left_btn);
        saveDoctorButton =(Button)findViewById(R.id.save_doctor);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        ivDoctorImg = (ImageView) findViewById(R.id.iv_doctor_img);
        tvDoctorSex = (TextView) findViewById(R.id.tv_doctor_sex);
        tvDoctorTitle = (TextView) findViewById(R.id.tv_doctor_title);
        webDocInfo = (WebView) findViewById(R.id.web_doc_info);
        imgFindDoctorInfo = (ImageView) findViewById(R.id.img_find_doctor_info);
        tvNoData = (TextView) findViewById(R.id.tv_nodata);
        tvNoData.setText("无详情信息");
        // Enables JavaScript, pop-up windows and DOM storage, and fits wide pages to the screen;
        // LOAD_NO_CACHE makes the intro page come from the network on every load rather than from
        // the cache.
        WebSettings webSettings = webDocInfo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        hosId = AppPrefs.getString("hosId", "");
        docName =AppPrefs.getString("doctorname","");
        docId = AppPrefs.getString("docId","");
        deptId = AppPrefs.getString("deptid", "");
        // Both flags are looked up with the hosId preference as scope, so each hospital can turn
        // the doctor card and the intro page on or off separately.
        ifShowDoctorCard = AppPrefs.getScopedString("IF_SHOW_DOCTOR_CARD", AppPrefs.getString("hosId", ""), "");
        docIntroUrl = AppPrefs.getScopedString("DOC_INTRO_URL", AppPrefs.getString("hosId", ""), "");
        if (!TextUtils.isEmpty(docIntroUrl)) {
            // No separator is added before sysCode, so the stored base must already end in one
            // such as ? or &. Example: base B, sysCode S, docId 12 and hosId 7 give
            // BsysCode=S&docId=12&hosId=7.
            docIntroUrl = docIntroUrl +"sysCode="+AppPrefs.getString("sysCode","")+"&docId="+docId+"&hosId="+AppPrefs.getString("hosId","");
        }
        // Shows the stored name at once; showDoctorInfo later overwrites this text with the
        // server's docName.
        tvDoctorName.setText(docName);
        saveDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag holds add or cancel and picks which request to send; only
                // showDoctorInfo and the collect responses set it. A user who is not logged in
                // goes to LoginActivity, and on return onResume queries the details again with the
                // new login state.
                if (isLogin()){
                    if (saveDoctorButton.getTag().equals("add")){
                        addCollect();
                    }else{
                        cancelCollect();
                    }

                }else{
                    AppPrefs.putString("0000","0006");
                    Intent intent = new Intent(SpecialDoctorInfoActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The isShowRegisterBtn extra forces the booking button visible; otherwise type-three
        // configs hide it. The H301 check below runs last and hides the button in every case, so
        // an extra of true on an H301 system still ends hidden.
        if (getIntent().getBooleanExtra("isShowRegisterBtn",false)) {
            setViewVisiableBySynchronization(leftBtn);
        } else if (AppConfig.isTypeThree()) {
            setViewGoneBySynchronization(leftBtn);
        } else {
            setViewVisiableBySynchronization(leftBtn);
        }

        if (AppConfig.isH301System()) {
            setViewGoneBySynchronization(leftBtn);
        }

        // An activityTitle extra replaces the default title only when it is not blank.
        String activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotBlank(activityTitle)) {
            setTitle(activityTitle);
        } else {
            setTitle("专家介绍");
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the booking notice for this doctor with fromWhere set to specialDoc,
                // passing the docId and docName read from preferences.
                Intent intent = new Intent(SpecialDoctorInfoActivity.this, YuyueNoticeActivity.class);
                intent.putExtra("docId",docId);
                intent.putExtra("docName",docName);
                intent.putExtra("fromWhere","specialDoc");
                startActivity(intent);
            }
        });
        imgFindDoctorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击该按钮启动分享功能
                share();
            }
        });
    }
    /**
     * Asks the server for this doctor's share data. The REQUEST_SHARE branch of responseCallback
     * handles the answer and opens DoctorQrCodeInfoActivity. Without a network only a toast is
     * shown and nothing is sent.
     */
    private void share() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("shareSource", "3");
            requestJson.put("shareType", "2");
            requestJson.put("id",  docId);
            requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));
            httpRequester.send("100225", requestJson.toString(),
                    AppPrefs.getString("token", ""), responseCallback, REQUEST_SHARE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the collect request with collectType 2 and the docId as content. An empty docId gets
     * an alert instead of a request, and on success responseCallback switches the button to
     * cancel.
     */
    private void addCollect() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            this.showToast(getString(R.string.no_network));
        }else{
            if (!TextUtils.isEmpty(docId)) {
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("sysCode", AppPrefs.getString("sysCode", null));
                    requestJson.put("psnId", AppPrefs.getString("psnId", null));
                    requestJson.put("collectContent", docId);
                    requestJson.put("collectType", "2");
                    loadingDialog.show(SpecialDoctorInfoActivity.this,"正在添加收藏中...", loadingCallback);
                    requestSender.send("100601", requestJson.toString(), AppPrefs.getString("token", ""), responseCallback,REQUEST_ADD_COLLECT);
                } catch (JSONException e) {

                }
            } else {
                this.alertMyDialog("当前医生不支持此操作！");
            }
        }
    }
    /**
     * Mirrors addCollect with service 100604 and REQUEST_CANCEL_COLLECT, but checks docId with
     * StringUtils2.isNotBlank instead of TextUtils.isEmpty.
     */
    private void cancelCollect() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            this.showToast(getString(R.string.no_network));
        }else{
            if (StringUtils2.isNotBlank(docId)) {
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("sysCode", AppPrefs.getString("sysCode", null));
                    requestJson.put("psnId", AppPrefs.getString("psnId", null));
                    requestJson.put("collectContent", docId);
                    requestJson.put("collectType", "2");
                    loadingDialog.show(SpecialDoctorInfoActivity.this,"正在取消收藏中...", loadingCallback);
                    // Unlike addCollect, the token default here is null rather than an empty
                    // string.
                    requestSender.send("100604", requestJson.toString(), AppPrefs.getString("token", null), responseCallback,REQUEST_CANCEL_COLLECT);
                } catch (JSONException e) {

                }
            } else {
                alertMyDialog("当前医生不支持此操作！");
            }
        }
    }
    protected   HttpRequester requestSender = new HttpRequester();

    /**
     * Builds the detail request; the REQUEST_DOCTOR_INFO branch of responseCallback stores the
     * response and shows it.
     */
    private void queryDoctorInfo() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("docId", docId);
            requestJson.put("hosId", AppPrefs.getString("hosId", ""));
            requestJson.put("psnId", AppPrefs.getString("psnId", ""));
            // deptId is sent only on Jkgy systems; on every other system the field is present but
            // empty.
            String actualDeptId = "";
            if (AppConfig.isJkgySystem()) {
                actualDeptId = deptId;
            }
            requestJson.put("deptId", actualDeptId);
            requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));

            loadingDialog.show(this, "正在查询医生详情中...", loadingCallback);
            requestSender.send("100507", requestJson.toString(), AppPrefs.getString("token", ""),
                    responseCallback, REQUEST_DOCTOR_INFO);
        } catch (JSONException e) {

        }
    }

    /**
     * Cancelling the dialog aborts the pending call on requestSender before closing the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestSender.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from LoginActivity, so collect status is
        // fetched again each time. Without a docId only the intro page loads, and docIntroUrl may
        // be empty then.
        if (StringUtils2.isNotBlank(docId)) {
            queryDoctorInfo();
        } else {
            webDocInfo.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            webDocInfo.loadUrl(docIntroUrl);
            webDocInfo.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String body, int requestCode) {
            // One handler serves all four request codes; the dismiss at the end runs whichever
            // branch was taken.
            JSONObject responseJson = JsonUtils.parseObject(body);
            if (requestCode == REQUEST_DOCTOR_INFO) {
                String code = JsonUtils.getString(responseJson, "code");
                if ("0".equals(code)) {
                    // The successful response is saved under getDataFileName before the views are
                    // filled.
                    AppDataStore.saveTmpJson14(responseJson, getDataFileName());
                    showDoctorInfo(responseJson);
                    // After a successful detail response, the intro page shows when docIntroUrl is
                    // set; otherwise the no-data text replaces the WebView.
                    if (docIntroUrl!=null && !docIntroUrl.equals("")){
                        webDocInfo.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                        webDocInfo.loadUrl(docIntroUrl);
                        webDocInfo.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }else {
                        webDocInfo.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }

                } else {
                    // In every branch, a failure code of 501 calls getCaptcha. Any other failure
                    // shows messageOut only when it is not blank, and otherwise shows nothing.
                    if("501".equals(JsonUtils.getString(responseJson, "code"))){
                        getCaptcha();
                    }else{
                        String msg = JsonUtils.getString(responseJson, "messageOut");
                        if (StringUtils2.isNotBlank(msg)) {
                            alertMyDialog(msg);
                        }
                    }
                }
            }else if (requestCode == REQUEST_ADD_COLLECT) {
                String code = JsonUtils.getString(responseJson, "code");
                if ("0".equals(code)) {
                    alertMyDialog("您已成功收藏该医生");
                    // Tag and background change together, so the next click sends the cancel
                    // request.
                    saveDoctorButton.setTag("cancel");
                    saveDoctorButton.setBackgroundResource(R.drawable.ic_cancel_collection);
                }else{
                    if("501".equals(JsonUtils.getString(responseJson, "code"))){
                        getCaptcha();
                    }else{
                        String msg = JsonUtils.getString(responseJson, "messageOut");
                        if (StringUtils2.isNotBlank(msg)) {
                            alertMyDialog(msg);
                        }
                    }
                }
            }else if (requestCode == REQUEST_CANCEL_COLLECT) {
                String code = JsonUtils.getString(responseJson, "code");
                if ("0".equals(code)) {
                    alertMyDialog("您已取消收藏该医生");
                    // Reset to add, so the next click sends the collect request again.
                    saveDoctorButton.setBackgroundResource(R.drawable.ic_add_collection);
                    saveDoctorButton.setTag("add");
                } else {
                    if("501".equals(JsonUtils.getString(responseJson, "code"))){
                        getCaptcha();
                    }else{
                        String msg = JsonUtils.getString(responseJson, "messageOut");
                        if (StringUtils2.isNotBlank(msg)) {
                            alertMyDialog(msg);
                        }
                    }
                }
            } else if (requestCode == REQUEST_SHARE) {
                // share shows no dialog of its own; this branch dismisses first, and the dismiss
                // after the branch chain runs as well.
                loadingDialog.dismiss();
                if (responseJson != null) {
                    String code = JsonUtils.getString(responseJson, "code");
                    if ("0".equals(code)) {
                        JSONObject dataObject = JsonUtils.getJsonObject(responseJson, "data");
                        if (dataObject != null) {
                            // 分享标题
                            String shareSubject = JsonUtils.getString(dataObject, "shareSubject");
                            // 分享内容
                            String shareContent = JsonUtils.getString(dataObject, "shareContent");
                            // 分享链接地址
                            String shareUrl = JsonUtils.getString(dataObject, "shareUrl");
                            String downloadurl = JsonUtils.getString(dataObject, "downloadUrl");
                            // 从"accountInfo"中获取各分享目标的appID

                            String appId_wx = "";
                            String appId_qq = "";
                            // Takes app ids from accountInfo by shareTargetCode: 1 fills appId_qq,
                            // 0 fills appId_wx, and other codes are ignored. A later entry with
                            // the same code overwrites an earlier one, so entries (0,a), (1,b),
                            // (0,c) give appId_wx c and appId_qq b. A JSONException stops the loop
                            // but keeps the ids already found.
                            JSONArray accountInfo = JsonUtils.getJsonArray(dataObject, "accountInfo");
                            if(accountInfo!=null && accountInfo.length()>0){
                                try {
                                    for(int i=0;i<accountInfo.length();i++) {
                                        String temp;
                                        JSONObject jsonOBJ = accountInfo.getJSONObject(i);
                                        //分享目标 0：微信 1：QQ
                                        String shareTargetCode = JsonUtils.getString(jsonOBJ, "shareTargetCode");
                                        // 账号ID
                                        temp = JsonUtils.getString(jsonOBJ, "shareId");
                                        // 秘钥
                                        JsonUtils.getString(jsonOBJ, "shareKey");

                                        if(StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("1")){
                                            appId_qq = temp;
                                        }else if(StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("0")){
                                            appId_wx = temp;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // docTitle, hosName and deptName come from the last showDoctorInfo
                            // call and are null if none has run.
                            Intent intent = new Intent(SpecialDoctorInfoActivity.this, DoctorQrCodeInfoActivity.class);
                            intent.putExtra("downloadurl", downloadurl);
                            intent.putExtra("docName", docName);
                            intent.putExtra("docTitle", docTitle);
                            intent.putExtra("hosName", hosName);
                            intent.putExtra("deptName", deptName);
                            intent.putExtra("title",shareSubject);
                            intent.putExtra("appId_wx", appId_wx);
                            intent.putExtra("appId_qq", appId_qq);
                            intent.putExtra("content", shareContent);
                            intent.putExtra("shareUrl",shareUrl);
                            startActivity(intent);
                        } else {
                            // Reached when the code is 0 but the data object is missing.
                            alertMyDialog("暂无数据！");
                        }
                    } else {
                        if("501".equals(JsonUtils.getString(responseJson, "code"))){
                            getCaptcha();
                        }else{
                            String msg = JsonUtils.getString(responseJson, "messageOut");
                            if (StringUtils2.isNotBlank(msg)) {
                                alertMyDialog(msg);
                            }
                        }
                    }
                }
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Fills the header from data, decides whether the share icon and collect button show, and
     * stores docPhoto, hosName, deptName, docTitle and herenId in fields for later intents. Does
     * nothing when data is absent.
     */
    private void showDoctorInfo(JSONObject responseJson) {
        JSONObject dataJson = JsonUtils.getJsonObject(responseJson, "data");
        if (null != dataJson) {
            tvDoctorName.setText(JsonUtils.getString(dataJson, "docName"));
            String docSex = JsonUtils.getString(dataJson, "docSex");
            docPhoto = JsonUtils.getString(dataJson, "docPhoto");
            hosName = JsonUtils.getString(dataJson, "hosName");
            deptName = JsonUtils.getString(dataJson, "deptName");
            docTitle = JsonUtils.getString(dataJson, "docTitle");
            herenId = JsonUtils.getString(dataJson, "herenId");

            // Example: ifShowDoctorCard equal to the SHOW code with a non-empty herenId shows the
            // icon; the same flag with an empty herenId hides it.
            boolean ifShowFindDoctorImg =false;
            if (!TextUtils.isEmpty(ifShowDoctorCard) && ifShowDoctorCard.equals(
                    CommonCodes.ShowHideOption.SHOW.getCode()) && !TextUtils.isEmpty(herenId)) {
                ifShowFindDoctorImg =true;
            }
            imgFindDoctorInfo.setVisibility(ifShowFindDoctorImg ? View.VISIBLE : View.GONE);

            ImageLoader.display(ivDoctorImg, docPhoto,
                    AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);


            // The collect button appears only when this hospital's IF_COLLECT preference is 0. An
            // isCollect of 0 then means already collected, so the tag becomes cancel; any other
            // value gives add.
            String ifCollect = AppPrefs.getScopedString("IF_COLLECT", hosId, "");
            if (StringUtils2.isNotBlank(ifCollect) && "0".equals(ifCollect)) {
                setViewVisiableBySynchronization(saveDoctorButton);
                boolean isCollect = "0".equals(JsonUtils.getString(dataJson, "isCollect"));
                if (isCollect) {
                    saveDoctorButton.setBackgroundResource(R.drawable.ic_cancel_collection);
                    saveDoctorButton.setTag("cancel");
                }else{
                    saveDoctorButton.setBackgroundResource(R.drawable.ic_add_collection);
                    saveDoctorButton.setTag("add");
                }
            } else {
                setViewGoneBySynchronization(saveDoctorButton);
            }

            // Title and sex are overwritten only when non-empty, so an empty value leaves the
            // previous text in place.
            if (!TextUtils.isEmpty(docTitle)) {
                tvDoctorTitle.setText(docTitle);
            }

            if (!TextUtils.isEmpty(docSex)) {
                tvDoctorSex.setText(docSex);
            }
        }
    }


    /**
     * Cache file name built from hosId and docId; hosId 7 and docId 12 give h7d12.dat.
     */
    private String getDataFileName() {
        return "h" + hosId + "d" + docId + ".dat";
    }
}
