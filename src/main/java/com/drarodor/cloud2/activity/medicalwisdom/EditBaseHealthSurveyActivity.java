/*
 * Lets the user edit a basic health survey (height, weight, blood type, RH blood type) and save it
 * to the server. The four fields are prefilled from the launching intent's extras. Save builds a
 * JSON body from the trimmed field text plus the stored sysCode and psnId, and sends it as request
 * "101521" while a cancellable loading dialog is shown. responseCallback closes the dialog and
 * then either finishes the screen, calls getCaptcha(), or shows the server message.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础健康调查表：编辑身高、体重、血型、RH血型后提交（101521）
 */
public class EditBaseHealthSurveyActivity extends BaseActivity {
    /**
     * Passed to httpRequester as the request code and checked again in responseCallback, so only
     * replies to this submit are acted on.
     */
    private static final int SUBMIT_REQUEST_CODE = 1;

    private EditText heightEdit;
    private EditText weightEdit;
    private EditText bloodTypeEdit;
    private EditText bloodTypeRhEdit;

    private final LoadingDialog progressHelper = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_base_health_survey);
        setTitle("基础健康调查表");
        heightEdit = (EditText) findViewById(R.id.et_height);
        weightEdit = (EditText) findViewById(R.id.et_weight);
        bloodTypeEdit = (EditText) findViewById(R.id.et_blood_type);
        bloodTypeRhEdit = (EditText) findViewById(R.id.et_blood_type_rh);
        // Each field takes the matching extra ("Height", "Weight", "BloodType", "BloodTypeRH")
        // supplied by the caller.
        heightEdit.setText(getIntent().getStringExtra("Height"));
        weightEdit.setText(getIntent().getStringExtra("Weight"));
        bloodTypeEdit.setText(getIntent().getStringExtra("BloodType"));
        bloodTypeRhEdit.setText(getIntent().getStringExtra("BloodTypeRH"));
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("保存");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Without a network the user gets a toast and returns at once, so no dialog is left open
        // and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("psnId", AppPrefs.getString("psnId", ""));
            // Values are only trimmed, not validated, so an empty field is sent as an empty
            // string.
            json.put("height", heightEdit.getText().toString().trim());
            json.put("weight", weightEdit.getText().toString().trim());
            json.put("bloodType", bloodTypeEdit.getText().toString().trim());
            json.put("bloodTypeRH", bloodTypeRhEdit.getText().toString().trim());
            // The dialog is shown before the request goes out so that dismissCallback can cancel
            // it from the start.
            progressHelper.show(this, "正在提交中...", dismissCallback);
            httpRequester.request("101521", json.toString(), AppPrefs.getString("token", ""), responseCallback, SUBMIT_REQUEST_CODE);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // Runs for every reply before the request code is checked, so the dialog always
            // closes.
            progressHelper.dismiss();
            JSONObject json = JsonUtils.parseObject(response);
            if (requestCode == SUBMIT_REQUEST_CODE) {
                // "0" means saved: a toast is shown and the screen closes. "501" leads to
                // getCaptcha() with the form left open. Any other code shows the server's
                // messageOut in a dialog.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    showToastNow("保存成功");
                    finish();
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(json, "messageOut"));
                }
            }
        }
    };

    /**
     * Cancelling the loading dialog aborts the pending request, so responseCallback does not run
     * for it.
     */
    private final LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressHelper.dismiss();
        }
    };
}
