/*
 * Shows one doctor group's details, passed in as a GroupBean, and sends the user on to sign with
 * that group. onCreate binds the views and configures the WebView, fills the image and profile
 * text from the "groupInfo" extra, and attaches the sign click listener. Only after that does it
 * set the title from teamName. Tapping the sign text forwards the same GroupBean to
 * FamDocConfirmActivity. requestJoinGroup posts a join request under REQUEST_CODE_JOIN behind a
 * cancellable loading dialog. responseListener then ends the screen with RESULT_OK on code "0",
 * calls getCaptcha on "501", and otherwise shows the server message.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.GroupBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity {
    // 加入
    private static final int REQUEST_CODE_JOIN = 1;
    private ImageView groupImage;
    private TextView infoText;
    private TextView signInstanceText;
    /**
     * Set only when the intent carries a GroupBean; otherwise it stays null and onCreate passes
     * null to setTitle.
     */
    private String teamName;
    /**
     * Shared by showGroupInfo and the sign click listener, which forwards it unchanged, so it can
     * be null if no extra was given.
     */
    private GroupBean groupBean;
    private WebView webView;
    /**
     * 窗口工具类
     */
    private final LoadingDialog progressHelper = new LoadingDialog();
    /**
     * http请求工具类
     */
    protected HttpRequester requestHelper = new HttpRequester();

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_group_info);

        // Order matters here: views must be bound before showGroupInfo writes into them, and
        // setTitle comes last because teamName is only known after showGroupInfo runs.
        initViews();
        showGroupInfo();
        initListeners();
        setTitle(teamName);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initViews() {
        signInstanceText = (TextView) findViewById(R.id.sign_instance_text);
        groupImage = (ImageView) findViewById(R.id.group_img);
        webView = (WebView) findViewById(R.id.web_view);
        infoText = (TextView) findViewById(R.id.info_text);
        initWebSettings();
    }


    private void showGroupInfo() {
        // The same "groupInfo" key is used below when the bean is forwarded to
        // FamDocConfirmActivity.
        groupBean = (GroupBean) getIntent().getSerializableExtra("groupInfo");
        if (groupBean != null) {
            teamName = groupBean.getTeamName();
            infoText.setText(groupBean.getTeamProfile());
            String teamItem = groupBean.getTeamItem();
            // teamItem is passed to ImageLoader as the image source, together with the download
            // directory and the index_default drawable.
            ImageLoader.load(groupImage, teamItem, AppDataStore.getDownloadDir(), R.drawable.index_default);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initWebSettings() {
        final WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // 5 * 1024 * 1024 gives 5,242,880 bytes as the app cache limit.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);// 缓存最多可以有5M
        settings.setAppCacheEnabled(true); // 设置缓存
        settings.setJavaScriptEnabled(true);         // 启用js
        settings.setAllowFileAccess(true);// 设置访问
        settings.setDatabaseEnabled(true);// 数据库启用
        settings.setBlockNetworkImage(false); // 能使得它从网络上下载图片了
        settings.setDomStorageEnabled(true); // 设置启用DOM存储
        settings.setGeolocationEnabled(true); // 是否使用地理位置API
        // TEXT_AUTOSIZING lets the WebView enlarge small text; zoom is supported but the on-screen
        // controls are hidden, so users pinch to zoom.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 显示放大缩小
        settings.setDisplayZoomControls(false); //不显示缩放按钮
        // setMixedContentMode exists only from Lollipop, hence the version check; the value 0
        // equals WebSettings.MIXED_CONTENT_ALWAYS_ALLOW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int myint = 0;
            settings.setMixedContentMode(myint);
        }
    }


    private void initListeners() {
        signInstanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm screen is started without asking for a result, so this screen stays
                // underneath it on the back stack.
                Intent intent = new Intent(GroupInfoActivity.this, FamDocConfirmActivity.class);
                intent.putExtra("groupInfo", groupBean);
                GroupInfoActivity.this.startActivity(intent);
            }
        });
    }

    private void requestJoinGroup() {
        // With no network only a toast is shown and no dialog opens; otherwise sysCode and psnId
        // from AppPrefs, defaulting to empty strings, are sent along with the stored token.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            final JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonParams.put("psnId", AppPrefs.getString("psnId", ""));
                // The dialog opens only after both put calls succeed, so if one throws, no dialog
                // is left open and the error is just logged.
                progressHelper.show(this, "正在提交中...", dialogCallback);
                requestHelper.request("101502", jsonParams.toString(), AppPrefs.getString("token", ""),
                        responseListener, REQUEST_CODE_JOIN);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 访问服务器后的回调响应函数
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int requestCode) {
            //服务器返回的json结果
            JSONObject jsonData = JsonUtils.parse(jsonString);
            switch (requestCode) {
                case REQUEST_CODE_JOIN:
                    //成功
                    if ("0".equals(JsonUtils.getString(jsonData, "code"))) {
                        showToastNow("添加成功");
                        setResult(RESULT_OK);
                        GroupInfoActivity.this.finish();
                    }
                    //失败，返回错误信息
                    else {
                        // Code "501" calls getCaptcha instead of showing an error, and any other
                        // code shows messageOut as it is.
                        if ("501".equals(JsonUtils.getString(jsonData, "code"))) {
                            getCaptcha();
                        } else {
                            alertMyDialog(JsonUtils.getString(jsonData, "messageOut"));
                        }
                    }
                    break;
            }
            /**关闭弹窗*/
            progressHelper.dismiss();
        }
    };
    /**
     * 通用对话框监听器
     */
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels the pending join request first, then closes the dialog.
            requestHelper.cancel();
            progressHelper.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupImage = null;
    }
}
