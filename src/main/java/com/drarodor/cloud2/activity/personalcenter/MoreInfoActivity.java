/*
 * "More" screen with three rows: about us, privacy policy and app update. onCreate immediately
 * asks for the privacy policy title and URL, while about-us content is only requested on tap. Both
 * requests share apiClient and responseCallback, and the int request type given to request comes
 * back as requestType in onResponse to choose the branch. The shared loadingDialog is shown before
 * each request and dismissed in the response or on cancel, and a cancel also cancels the pending
 * request.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 */
public class MoreInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionNameText, dutyText, versionText;
    private RelativeLayout aboutLayout, updateLayout, dutyLayout;

    /**
     * loadingDialog提示框
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * 处理异步请求
     */
    protected RequestManager requestManager = new RequestManager();
    /**
     * 获取response信息
     */
    protected HttpRequester apiClient = new HttpRequester();

    private String pageTitle;

    /**
     * Request type for the about-us content, echoed back as requestType in responseCallback.
     */
    private final int requestTypeAbout = 0; //关于我们详情

    //隐私条款url、标题
    private String dutyUrl, dutyTitle;
    /**
     * Request type for the privacy policy title and URL, sent once from onCreate.
     */
    private final int requestTypeProtocol = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        initView();
        setTitle("更多");
        // Runs after initView so dutyText already exists when the response fills in the title.
        queryPrivacyPolicy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_about:
                queryAboutUs();
                break;
            case R.id.img_duty:
                openPrivacyPolicy();// 隐私申明
                break;
            case R.id.img_update:
                // The update row delegates entirely to the inherited updateApk.
                updateApk(true);
                break;
        }
    }

    /**
     * An empty override: this screen adds no behavior for updateToNext.
     */
    @Override
    public void updateToNext() {
    }

    public void initView() {
        //关于
        aboutLayout = (RelativeLayout) findViewById(R.id.img_about);
        //隐私条款
        dutyLayout = (RelativeLayout) findViewById(R.id.img_duty);
        //升级
        updateLayout = (RelativeLayout) findViewById(R.id.img_update);

        //版本信息
        versionNameText = (TextView) findViewById(R.id.tv_versionName);
        dutyText = (TextView) findViewById(R.id.duty_text);
        //版本信息下面的小字
        versionText = (TextView) findViewById(R.id.tv_version);
        // The version labels are fixed strings set here, not read from the package.
        versionNameText.setText("v2.13.5");
        versionText.setText("当前版本：v2.13.5");

        dutyLayout.setOnClickListener(this); //隐私
        aboutLayout.setOnClickListener(this); //关于
        updateLayout.setOnClickListener(this); //升级
    }

    // 打开隐私条款页面
    private void openPrivacyPolicy() {
        // dutyTitle is only set by a successful privacy response, so tapping the privacy row does
        // nothing until that arrives, or if the title came back blank.
        if (StringUtils2.isNotBlank(dutyTitle)) {
            Intent intent = new Intent(this, JyzdHosWebActivity.class);
            intent.putExtra("link_title", dutyTitle);
            intent.putExtra("link_url", dutyUrl);
            startActivity(intent);
        }
    }

    public void queryAboutUs() {
        requestNoticeContent(requestTypeAbout);
        // pageTitle is assigned after the request is sent; onResponse in this class does not read
        // it.
        pageTitle = "关于我们";
    }

    private void requestNoticeContent(int type) {
        // No network shows a toast here, whereas queryPrivacyPolicy shows a dialog for the same
        // case.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("typeFlag", "1");
                json.put("hosId", AppPrefs.getString("hosId", ""));
                json.put("psnId", AppPrefs.getString("psnId", ""));
                // The dialog is shown before the request so a cancel from it can reach
                // apiClient.cancel.
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                // type is passed through as the request type, so a call from queryAboutUs lands in
                // the requestTypeAbout branch of onResponse.
                apiClient.request("10040401", json.toString(), AppPrefs.getString("token", ""), responseCallback, type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void queryPrivacyPolicy() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                loadingDialog.show(this, "正在获取数据...", loadingCallback);
                apiClient.request("10021901", json.toString(), AppPrefs.getString("token", ""), responseCallback, requestTypeProtocol);
            } catch (JSONException e) {
            }
        }
    }

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the dialog cancels the pending request, and the dialog is then dismissed
            // explicitly.
            apiClient.cancel();
            loadingDialog.dismiss();
        }
    };
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int requestType) {
            // Dismissed first so every outcome, success or error, closes the loading dialog.
            loadingDialog.dismiss();
            JSONObject obj = JsonUtils.toJSONObject(response);
            if (requestType == requestTypeAbout) {
                // Code "0" means success; the title and content of the data object are forwarded
                // to DisclaimerActivity.
                if ("0".equals(JsonUtils.getString(obj,
                        "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(obj,
                            "data");
                    String content = JsonUtils.getString(data, "content");
                    String title = JsonUtils.getString(data, "title");
                    Intent intent = new Intent(MoreInfoActivity.this, DisclaimerActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    startActivity(intent);

                } else if ("501".equals(JsonUtils.getString(obj, "code"))) {
                    getCaptcha();
                } else {
                    // Any other code shows messageOut in a dialog, but only when it is non-blank.
                    String mess = JsonUtils.getString(obj, "messageOut");
                    if (StringUtils2.isNotBlank(mess)) {
                        alertMyDialog(mess);
                    }
                }
            } else if (requestType == requestTypeProtocol) {
                if ("0".equals(JsonUtils.getString(obj,
                        "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(obj,
                            "data");
                    // The protocol field holds the URL that openPrivacyPolicy later opens in
                    // JyzdHosWebActivity.
                    dutyUrl = JsonUtils.getString(data, "protocol");
                    dutyTitle = JsonUtils.getString(data, "title");
                    // The row keeps its layout text unless a non-blank title arrives.
                    if (StringUtils2.isNotBlank(dutyTitle)) {
                        dutyText.setText(dutyTitle);
                    }

                } else if ("501".equals(JsonUtils.getString(obj, "code"))) {
                    getCaptcha();
                } else {
                    String mess = JsonUtils.getString(obj, "messageOut");
                    if (StringUtils2.isNotBlank(mess)) {
                        alertMyDialog(mess);
                    }
                }
            }
        }
    };
}
