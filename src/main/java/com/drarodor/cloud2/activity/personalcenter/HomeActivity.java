/*
 * Serves as the main menu. Three buttons each write an entry-point value to the whereFrom
 * preference before opening their section. The updateToNext override requests system parameters
 * and stores each code, hospital and value triple through putParams, clearing
 * RCApplication.needUpdateParams on success. The back key asks for confirmation, and confirming
 * wipes cached data, hospital info and the token before closing every tracked activity and ending
 * the process.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;
import com.drarodor.cloud2.activity.multiregion.PublicHealthActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {


    private Button medicalServiceButton;
    private Button publicHealthButton;
    private Button myHealthButton;

    private static final int REQUEST_PARAMS = 1;

    private final LoadingDialog loadingDialog = new LoadingDialog();


    /**
     * The dialog closes on every reply. Only a non-null reply with code "0" clears the update flag
     * and stores parameters.
     */
    private final ResponseHandler.ResponseCallback paramsCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestType) {

            JSONObject responseJson = JsonUtils.parse(response);

            loadingDialog.dismiss();
            if (requestType == REQUEST_PARAMS) {

                if (responseJson != null && "0".equals(JsonUtils.getString(responseJson, "code"))) {
                    // The flag clears on success even when data or list is missing from the reply.
                    RCApplication.needUpdateParams = false;
                    JSONObject dataJson = JsonUtils.getObject(responseJson, "data");
                    if (dataJson != null) {
                        JSONArray paramsArray = JsonUtils.getArray(dataJson, "list");
                        if (paramsArray != null && paramsArray.length() > 0) {

                            int arrayLength = paramsArray.length();

                            // Entries are stored in list order. A malformed entry ends the loop,
                            // so entries already stored are kept and the rest are skipped.
                            for (int i = 0; i < arrayLength; i++) {

                                try {
                                    JSONObject paramJson = paramsArray.getJSONObject(i);
                                    String paramCode = JsonUtils.getString(paramJson, "paramCode");
                                    String paramValue = JsonUtils.getString(paramJson, "paramValue");
                                    String hosId = JsonUtils.getString(paramJson, "hosId");

                                    putParams(paramCode, hosId, paramValue);
                                } catch (Exception e) {
                                    break;
                                }

                            }
                        }

                    }

                }
            }
        }
    };

    /**
     * Cancelling the loading dialog stops the parameter request through the shared httpRequester.
     */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancelRequest();
            loadingDialog.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        initViews();

        homeActivityInit();
    }

    @Override
    public void updateToNext() {
        requestParams();
    }

    /**
     * 按钮
     */
    private void initViews() {
        medicalServiceButton = (Button) findViewById(R.id.btn_medical_service);
        publicHealthButton = (Button) findViewById(R.id.btn_public_health);
        myHealthButton = (Button) findViewById(R.id.btn_myhealth);

        medicalServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //就医服务
                Intent intent1 = new Intent(HomeActivity.this, AreaHosAutoHomeActivity.class);
                // Each button writes its own whereFrom value (area, publicHealth or myhealth)
                // before starting its screen.
                AppPrefs.putString("whereFrom", "area");
                startActivity(intent1);
            }
        });
        publicHealthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //公共卫生服务
                Intent intent2 = new Intent(HomeActivity.this, PublicHealthActivity.class);
                AppPrefs.putString("whereFrom", "publicHealth");
                startActivity(intent2);
            }
        });
        myHealthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //我的健康
                Intent intent3 = new Intent(HomeActivity.this, HealthManagerActivity.class);
                AppPrefs.putString("whereFrom", "myhealth");
                startActivity(intent3);
            }
        });

    }


    /**
     * 获取系统参数
     */
    private void requestParams() {
        if (!NetworkUtils.isConnected(HomeActivity.this)) {
            showToast(getString(R.string.no_network));

        } else {

            JSONObject requestJsonID = new JSONObject();

            try {
                // A missing sysCode is put as null. If put throws, the error is logged and the
                // request still goes out with whatever the object holds.
                requestJsonID.put("sysCode", AppPrefs.getString("sysCode", null));

            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
            loadingDialog.show(HomeActivity.this, "正在查询中...", loadingCancelListener);
            // No token is passed for this request.
            httpRequester.sendRequest("10010701", requestJsonID.toString(), null, paramsCallback, REQUEST_PARAMS);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; auto-repeat events with a repeat count above
        // zero fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            DialogUtils.showConfirm(HomeActivity.this, "提示 ", "你确定要退出应用吗?", "取消", "确定", noopClickListener, exitClickListener);
            // Returning true consumes the key, so the activity stays open unless the dialog's
            // confirm button is used.
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }


    private final View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private final View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Stored state is written first because System.exit below ends the process right after
            // the activities are finished.
            AppDataStore.clearCache();

            AppPrefs.clearHospitalInfo();

            AppPrefs.putBoolean("isFirst", false);
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
            // Clearing the token means a later launch starts without the stored session.
            AppPrefs.putString("token", null);

            HomeActivity.this.finish();
            // finishAll closes the other activities tracked by AppManager before the process
            // exits.
            AppManager.getInstance().finishAll();

            System.exit(0);

        }
    };

}
