/*
 * Entry page with two tiles: a drug catalogue and medication reminders. The catalogue tile builds
 * a web address from the config and stored ids and opens it in CommenActivity. The reminder tile
 * needs a login, then asks the server for the reminder notice through requestRemindNotice. If the
 * answer has ifSign "1", the notice screen opens with the content so the user can agree first.
 * Otherwise the reminder list opens, chosen by the stored reminder type. When the user is not
 * logged in, a prompt opens LoginActivity with code 64, and a successful result sends the notice
 * request again.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药服务页面：
 * 药品目录、用药提醒入口
 */
public class MedicinalServiceActivity extends BaseActivity {
    /**
     * Sent with the notice request and checked in requestCallback.
     */
    private static final int NOTICE_REQUEST_CODE = 1;
    private String activityTitle;
    private View catalogLayout;
    private View noticeLayout;

    private final LoadingDialog progressDialogHelper = new LoadingDialog();

    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject jsonObject = JsonUtils.parseObject(response);
            // The dismiss sits inside this check. A failed code or missing data just closes the
            // dialog and shows no message.
            if (requestCode == NOTICE_REQUEST_CODE) {
                if (jsonObject != null && "0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                    if (data != null) {
                        JsonUtils.getString(data, "title");
                        String noticeContent = JsonUtils.getString(data, "content");
                        String mimeType = JsonUtils.getString(data, "mimeType");
                        String ifSign = JsonUtils.getString(data, "ifSign");
                        // 需要签署须知时先展示须知页面
                        if (StringUtils2.isNotBlank(ifSign) && ifSign.equals("1")) {
                            if (StringUtils2.isNotBlank(mimeType) && StringUtils2.isNotBlank(noticeContent)) {
                                Intent notesIntent = new Intent(MedicinalServiceActivity.this, MedicinalRemindNotesActivity.class);
                                // These literals match MedicinalRemindNotesActivity.MIME_TYPE_KEY
                                // and CONTENT_KEY, which the notes screen reads.
                                notesIntent.putExtra("medicinalRemindNotesMimeType", mimeType);
                                notesIntent.putExtra("medicinalRemindNotesContent", noticeContent);
                                MedicinalServiceActivity.this.startActivity(notesIntent);
                            }
                        } else if ("0".equals(AppConfig.isTypeThree() ? AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0")
                                : AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString("hosId", ""), "0"))) {
                            Intent medicinalIntent = new Intent(MedicinalServiceActivity.this, MedicinalRemindListActivity.class);
                            MedicinalServiceActivity.this.startActivity(medicinalIntent);
                        } else {
                            Intent medicinalIntent1 = new Intent(MedicinalServiceActivity.this, MedicinalRemindListForUserActivity.class);
                            MedicinalServiceActivity.this.startActivity(medicinalIntent1);
                        }
                    }
                }
                progressDialogHelper.dismiss();
            }
        }
    };

    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressDialogHelper.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_medical_service);
        activityTitle = getIntent().getStringExtra("activityTitle");
        // A missing or blank title extra leaves the current title unchanged.
        if (StringUtils2.isNotBlank(activityTitle)) {
            setTitle(activityTitle);
        }
        initViews();
    }

    private void initViews() {
        catalogLayout = findViewById(R.id.medical_catalog_layout);
        noticeLayout = findViewById(R.id.medical_notice_layout);
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Demo builds use a fixed sysCode and hosId. Otherwise the stored values are used,
                // empty if unset. For example, sysCode "A" and hosId "B" give base +
                // "jsp/showDrugSortList.htm?sysCode=A&hosId=B".
                String url = AppConfig.isDemoVersion() ? AppConfig.getBaseUrl() + "jsp/showDrugSortList.htm?sysCode=1001004&hosId=377"
                        : AppConfig.getBaseUrl() + "jsp/showDrugSortList.htm?sysCode=" + AppPrefs.getString("sysCode", "") + "&hosId="
                        + AppPrefs.getString("hosId", "");
                Intent catalogIntent = new Intent(MedicinalServiceActivity.this, CommenActivity.class);
                catalogIntent.putExtra("url", url);
                MedicinalServiceActivity.this.startActivity(catalogIntent);
            }
        });
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MedicinalServiceActivity.this.isLogin()) {
                    MedicinalServiceActivity.this.requestRemindNotice();
                } else {
                    new AlertDialogBuilder(MedicinalServiceActivity.this).builder().setMessage("请登录！")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppPrefs.putString("0000", "1017");
                                    Intent loginIntent = new Intent(MedicinalServiceActivity.this, LoginActivity.class);
                                    // Code 64 is matched in onActivityResult to retry the notice
                                    // request after login.
                                    MedicinalServiceActivity.this.startActivityForResult(loginIntent, 64);
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login resends the request; a cancelled login leaves the page as it
        // was.
        if (requestCode == 64 && resultCode == RESULT_OK) {
            requestRemindNotice();
        }
    }

    /**
     * 查询用药提醒须知
     */
    private void requestRemindNotice() {
        // Unlike the notes screen, this shows a dialog rather than a toast, and returns before any
        // request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            jsonObject.put("typeFlag", "2");
            // The dialog is shown before the request so cancelling it runs dialogCallback, which
            // cancels the request.
            progressDialogHelper.show(MedicinalServiceActivity.this, "数据获取中...", dialogCallback);
            httpRequester.request("10040401", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, NOTICE_REQUEST_CODE);
        } catch (JSONException ignored) {
        }
    }
}
