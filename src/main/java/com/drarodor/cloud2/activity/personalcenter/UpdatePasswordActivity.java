/*
 * Lets a logged-in user change the password from a "保存" action in the title bar. A click trims the
 * three fields, validates them, checks the network, and posts sysCode, psnId and the old and new
 * passwords to request "100212" while a cancellable loading dialog is shown. The response callback
 * dismisses the dialog and handles the reply. Code "0" leads to a dialog whose button clears the
 * stored credentials and opens LoginActivity; "501" asks for a captcha; any other code shows
 * messageOut when it is present.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {
	private TextView submitText;
	private EditText oldPasswordInput = null;
	private EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpRequester = new HttpRequester();
    private static final int REQUEST_CODE_UPDATE = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		setTitle("修改密码");
		submitText = (TextView) findViewById(R.id.txt_submit);
		setViewVisiableBySynchronization(submitText);
		submitText.setText("保存");
		oldPasswordInput = (EditText) findViewById(R.id.et_curpassword);
		newPasswordInput = (EditText) findViewById(R.id.et_newpassword);
		confirmPasswordInput = (EditText) findViewById(R.id.et_newpassword2);
		setupSubmitButton();
	}

	/**
	 * 为保存按钮设置点击事件
	 */
	private void setupSubmitButton() {
		submitText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The values are trimmed here, so the trims inside validateInputs change nothing,
				// and the equality check compares trimmed text.
				String oldPsw = oldPasswordInput.getText().toString().trim();
				String newPsw = newPasswordInput.getText().toString().trim();
				String confirmPsw = confirmPasswordInput.getText().toString().trim();
				if (validateInputs(oldPsw, newPsw, confirmPsw)) {
					if (!NetworkUtils.isNetworkAvailable(UpdatePasswordActivity.this)) {
						showToast(getString(R.string.no_network));
					} else {
						if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)
								|| TextUtils.isEmpty(newPsw)) {
							return;
						}
						JSONObject params = new JSONObject();
						try {
							params.put("sysCode", AppPrefs.getString("sysCode", null));
							// Both passwords go through CryptoUtils.encrypt twice; the confirm
							// entry is only checked locally and is never sent.
							params.put("oldPassword", CryptoUtils.encrypt(CryptoUtils.encrypt(oldPsw)));
							params.put("newPassword", CryptoUtils.encrypt(CryptoUtils.encrypt(newPsw)));
							params.put("psnId", AppPrefs.getString("psnId",null));
                            // Shown only after every put succeeds; if put throws, no dialog
                            // appears and no request is sent.
                            loadingDialog.show(UpdatePasswordActivity.this, "正在提交中...",
                            		loadingCancelListener);
                            httpRequester.request("100212", params.toString(),AppPrefs.getString("token", null),
                            		responseCallback, REQUEST_CODE_UPDATE);
						} catch (JSONException e) {
							LogUtils.error("修改密码出错" + e.getMessage());
						}
					}
				}
			}

			/**
			 * 验证两次输入的密码符合要求
			 */
			private boolean validateInputs(String oldPsw, String newPsw, String confirmPsw) {
				boolean isValid = false;
				// The old password is only checked for being non-empty, so a 3-character old
				// password passes despite the 6-12 message.
				if (oldPsw == null || "".equals(oldPsw.trim())) {
					alertMyDialog("请输入6-12位旧密码");
				} else if (newPsw == null || "".equals(newPsw.trim())
                        || newPsw.trim().length() < 6 || newPsw.trim().length() > 12) {
                    alertMyDialog("请输入6-12位新密码");
                } else if (confirmPsw == null || "".equals(confirmPsw.trim())
                        || confirmPsw.trim().length() < 6 || confirmPsw.trim().length() > 12) {
                    alertMyDialog("请输入6-12位的确认密码");
                } else {
					// 校验两次输入密码是否一致
					if (!newPsw.equals(confirmPsw)) {
						alertMyDialog("两次新密码输入不一致");
					} else {
						boolean lawful = !IdCardUtils.hasIllegalChars(oldPsw.trim())
								&& !IdCardUtils.hasIllegalChars(newPsw.trim())
								&& !IdCardUtils.hasIllegalChars(confirmPsw.trim());
						if (lawful) {
							isValid = true;
						} else {
							alertMyDialog("请输入有效的密码");
						}
					}
				}
				return isValid;
			}
		});

	}

	/**
	 * 取消加载回调
	 */
	private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};

	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String result, int requestCode) {
			// The loading dialog is dismissed only for replies carrying this request code.
			if (requestCode == REQUEST_CODE_UPDATE) {
				loadingDialog.dismiss();
				JSONObject jsonObject = JsonUtils.parseJson(result);
				String errorMessage = JsonUtils.getString(jsonObject, "messageOut");
				// If the reply cannot be parsed, nothing is shown beyond closing the loading
				// dialog.
				if (jsonObject != null) {
					if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
						DialogUtils.showDialogAlt(UpdatePasswordActivity.this,AppPrefs.getString("app_name",""),
						"修改密码成功，请重新登录！", "确定", logoutClickListener);
					} else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
						BaseActivity.getCaptcha();
					} else {
						// With a blank messageOut no dialog appears at all.
						if (StringUtils2.isNotBlank(errorMessage)) {
							alertMyDialog(errorMessage);
						}
					}
				}
			}
		}
	};
	/**
	 * 登出点击监听器
	 */
	private final View.OnClickListener logoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the stored psnId, password and password_forget and writes the "0000" entry
			// before opening the login screen; finish drops this screen from the back stack.
			AppPrefs.putString("psnId", null);
			AppPrefs.putString("password", null);
			AppPrefs.putString("password_forget", null);
			AppPrefs.putString("0000", "0001");
			Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			UpdatePasswordActivity.this.finish();
		}
	};

}
