/*
 * Adds a visit card that links a patient to the signed-in user. When the screen opens, it checks
 * for a stored token and, if none exists, offers a redirect to LoginActivity. On submit, the five
 * fields are checked in order and the first empty one stops the submit with a prompt. The values
 * are then posted as request "200116" while a cancellable loading dialog is shown.
 * responseListener handles the reply: success shows the server message with a button that closes
 * the screen, "501" starts the captcha flow, and other codes show the message.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitPatientActivity extends BaseActivity {

    // region 变量
    private EditText patientCardEdit = null;
    private EditText nameEdit = null;
    private EditText phoneEdit = null;
    private EditText visitCardEdit = null;
    private EditText relationEdit = null;
    private Button submitButton = null;
    /**
     * Marks the single add request so the shared callback can tell its reply apart.
     */
    private static final int REQUEST_CODE = 1;
    private LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpHelper = new HttpRequester();
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_visit_patient);
        initViews();

        setTitle("添加就诊卡");

        // A missing login only shows a confirm dialog; the rest of onCreate still runs and sets up
        // the submit listener.
        checkLogin();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String patientCard = patientCardEdit.getText().toString();
                String patientName = nameEdit.getText().toString();
                String patientPhone = phoneEdit.getText().toString();
                String patientJzkh = visitCardEdit.getText().toString();
                String patientRelation = relationEdit.getText().toString();

                // The checks run in screen order: ID number, name, phone, visit card number,
                // relation. Only the first empty field is reported, and whitespace-only text
                // passes.
                if (TextUtils.isEmpty(patientCard)) {
                    DialogUtils.showMessage(AddVisitPatientActivity.this, "提示", "您输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(patientName)) {
                    DialogUtils.showMessage(AddVisitPatientActivity.this, "提示", "您输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(patientPhone)) {
                    DialogUtils.showMessage(AddVisitPatientActivity.this, "提示", "您输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(patientJzkh)) {
                    DialogUtils.showMessage(AddVisitPatientActivity.this, "提示", "您输入就诊卡号");
                    return;
                }
                if (TextUtils.isEmpty(patientRelation)) {
                    DialogUtils.showMessage(AddVisitPatientActivity.this, "提示", "您输入您和就诊人之间的关系");
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("patientCard", patientCard);
                    // With org.json, putting a null value removes the key, so if no idcard is
                    // stored, userCode is left out of the payload.
                    jsonObject.put("userCode", AppPrefs.getString("idcard", null));
                    jsonObject.put("patientName", patientName);
                    jsonObject.put("patientJzkh", patientJzkh);
                    jsonObject.put("patientPhone", patientPhone);
                    jsonObject.put("relation", patientRelation);
                } catch (JSONException e) {
                    // On a JSON error the stack trace is printed, but the request is still sent
                    // with whatever fields were added before the failure.
                    e.printStackTrace();
                }
                // The loading dialog is shown before the request so that its cancel callback can
                // stop the call in progress.
                loadingDialog.show(AddVisitPatientActivity.this, "正在添加中...", cancelListener);
                httpHelper.request("200116", jsonObject.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_CODE);
            }
        });

        // rightButton is assigned in initViews, so initViews must run before this line.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private DialogInterface.OnClickListener loginRedirectListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the login screen and closes this one, so returning from login does not come
            // back to an unauthenticated form.
            Intent intent = new Intent(AddVisitPatientActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    private ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestIdentifier) {

            JSONObject jo = JsonUtils.parseObject(result);
            if (requestIdentifier == REQUEST_CODE){

                // An unparseable reply shows nothing, but the loading dialog is still dismissed
                // below.
                if (jo != null) {
                    if ("0".equals(JsonUtils.getString(jo, "code"))) {
                        String msg = JsonUtils.getString(jo, "message");

                        // If the success reply has an empty message, no dialog is shown, so the
                        // screen stays open.
                        if (!TextUtils.isEmpty(msg)) {
                            DialogUtils.showConfirm(AddVisitPatientActivity.this, getResources().getString(R.string.hint), msg, finishListener);
                        }
                    } else if ("501".equals(JsonUtils.getString(jo, "code"))) {
                        getCaptcha();
                    } else {
                        String msg = JsonUtils.getString(jo, "message");
                        if (!TextUtils.isEmpty(msg)) {
                            DialogUtils.showMessage(AddVisitPatientActivity.this, getResources().getString(R.string.hint), msg);
                        }
                    }
                }

            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Called when the user cancels the loading dialog; it cancels the HTTP call and then closes
     * the dialog.
     */
    private LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpHelper.cancel();
            loadingDialog.dismiss();
        }

    };

    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }

    };

    /**
     * 监听
     */
    public void showItemToast(AdapterView<?> parent, View v, int position, long id) {
        // Shows a short toast with the toString of the item at the given position.
        Toast.makeText(this, parent.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();
    }

    private void checkLogin() {
        String token = AppPrefs.getString("token", null);
        // Only a missing token counts as logged out; an empty stored string passes this check.
        if (token == null) {
            DialogUtils.showConfirm(this, "提示", "您还没有登录", loginRedirectListener);
        }
    }

    private void initViews() {
        patientCardEdit = (EditText) findViewById(R.id.tv_patient_card);
        nameEdit = (EditText) findViewById(R.id.tv_username);
        phoneEdit = (EditText) findViewById(R.id.tv_phonenumber);
        visitCardEdit = (EditText) findViewById(R.id.tv_visit_card);
        relationEdit = (EditText) findViewById(R.id.tv_visit_relation);
        submitButton = (Button) findViewById(R.id.btn_update);
        // The back-title view is stored in the inherited rightButton, which onCreate sets to
        // finish the activity.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
    }

    /**
     * The override is empty, so results returned to this activity are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
