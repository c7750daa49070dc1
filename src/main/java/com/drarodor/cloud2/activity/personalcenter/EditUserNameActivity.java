/*
 * Lets the user change one profile value (name, ID card number or phone number), picked by the
 * "UserEditTip" intent extra, and sends it to the server. onCreate loads the current values from
 * AppPrefs or intent extras and shows the old value as a hint. The save listener validates the
 * input, then calls updateUserInfo or updatePhone. Each of those shows the loading dialog and
 * sends a request tagged with a request code. responseListener uses that code to store or return
 * the result and finish, to hand off to getCaptcha on "501", or to show the server's messageOut.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑姓名Activity
 * 
 */
public class EditUserNameActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request codes are echoed back to the shared responseListener so it can tell an info reply
	 * from a phone reply.
	 */
	private static final int REQUEST_UPDATE_INFO = 1;
	private static final int REQUEST_UPDATE_PHONE = 2;

	private TextView tipView;
	private EditText inputField;
	private Button backButton;
	private String editTip;
	private String savedName;
	private String savedIdCard;

	/**
	 * These are read from the launching intent and are used only to build the phone-change
	 * request.
	 */
	private String phoneNumber;
	private String shipCode;
	private String patientId;

	/**
	 * The cancel callback aborts the request through this same requester and then closes the
	 * dialog.
	 */
	private final LoadingDialog progressHelper = new LoadingDialog();
	protected HttpRequester requester = new HttpRequester();

	private final LoadingDialog.LoadingCallback progressCallback = new LoadingDialog.LoadingCallback()
	{

		@Override
		public void onCancel()
		{
			EditUserNameActivity.this.requester.cancel();
			EditUserNameActivity.this.progressHelper.dismiss();
		}
	};

	/**
	 * If the reply does not parse, jsonObj is null and both branches are skipped, but the dialog
	 * is still dismissed at the end.
	 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback()
	{

		@Override
		public void onResponse(String response, int requestCode)
		{
			// 返回的信息
			JSONObject jsonObj = JsonUtils.parseObject(response);
			if (requestCode == REQUEST_UPDATE_INFO && jsonObj != null)
			{
				if ("0".equals(JsonUtils.getString(jsonObj, "code")))
				{
					// A "0" code with no data object changes nothing except closing the dialog.
					if (JsonUtils.getObject(jsonObj, "data") != null)
					{
						JSONObject json_data = JsonUtils.getObject(jsonObj, "data");
						String name = JsonUtils.getString(json_data, "name");
						String idCard = JsonUtils.getString(json_data, "idCard");
						String phone = JsonUtils.getString(json_data, "phone");
						// The new values are saved to prefs, and the caller only gets RESULT_OK
						// with an empty intent, so it has to reread prefs to see them.
						AppPrefs.putString("idcard", idCard);
						AppPrefs.putString("phoneNumber", phone);
						AppPrefs.putString("name", name);
						Intent intent = new Intent();
						EditUserNameActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				else if ("501".equals(JsonUtils.getString(jsonObj, "code")))
				{
					getCaptcha();
				}
				else
				{
					// For any other code, a blank or missing messageOut leaves the user with no
					// message.
					String messageOut = JsonUtils.getString(jsonObj, "messageOut");
					if (StringUtils2.isNotBlank(messageOut))
					{
						alertMyDialog(messageOut);
					}
				}
			}
			// This is a separate if rather than an else-if, but the two request codes differ, so
			// at most one branch runs.
			if (requestCode == REQUEST_UPDATE_PHONE && jsonObj != null)
			{
				if ("0".equals(JsonUtils.getString(jsonObj, "code")))
				{
					if (JsonUtils.getObject(jsonObj, "data") != null)
					{
						JSONObject json_data = JsonUtils.getObject(jsonObj, "data");
						String phone = JsonUtils.getString(json_data, "phone");
						// Unlike the info branch, prefs are not touched here; the new phone number
						// reaches the caller only through the "phone" extra.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						intent.putExtras(bundle);
						EditUserNameActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				else if ("501".equals(JsonUtils.getString(jsonObj, "code")))
				{
					getCaptcha();
				}
				else
				{
					String messageOut = JsonUtils.getString(jsonObj, "messageOut");
					if (StringUtils2.isNotBlank(messageOut))
					{
						alertMyDialog(messageOut);
					}
				}
			}
			// Reached for every reply, including unknown request codes, so the loading dialog
			// never stays open after a response.
			EditUserNameActivity.this.progressHelper.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_name_layout);
		inputField = (EditText) findViewById(R.id.et_user_edit);
		tipView = (TextView) findViewById(R.id.tv_user_edit_tip);
		submitView = (TextView) findViewById(R.id.txt_submit);
		setViewVisiableBySynchronization(submitView);
		submitView.setText("保存");
		backButton = (Button) findViewById(R.id.iv_backtitle);
		backButton.setOnClickListener(this);
		setViewVisiableBySynchronization(submitView);
		editTip = getIntent().getStringExtra("UserEditTip");
		savedName = AppPrefs.getString("name", "");
		savedIdCard = AppPrefs.getString("idcard", "");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		shipCode = getIntent().getStringExtra("shipCode");
		patientId = getIntent().getStringExtra("patienId");
		// editTip must match one of three exact titles, and the save listener checks the same
		// strings; null or any other value leaves the labels unset and makes save do nothing.
		if (editTip != null)
		{
			setTitle(editTip);
			if (editTip.equals("编辑姓名"))
			{
				tipView.setText("姓名");
				// The old value goes in the hint, not the text, so the field starts empty and the
				// user types the complete new value.
				inputField.setHint(savedName);
			}
			else if (editTip.equals("身份证"))
			{
				tipView.setText("身份证");
				inputField.setHint(savedIdCard);
			}
			else if (editTip.equals("修改手机号码"))
			{
				tipView.setText("手机号");
				inputField.setHint(phoneNumber);
				// In phone mode, name and ID card come from the extras "idCard" and "username", so
				// updatePhone sends the caller's values instead of the stored ones.
				savedIdCard = getIntent().getStringExtra("idCard");
				savedName = getIntent().getStringExtra("username");
			}
		}

		submitView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputField.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The input is trimmed first, so an all-space entry counts as blank, and the
				// 32-character limit applies to the trimmed text.
				String inputTxt = inputField.getText().toString().trim();
				if (editTip != null && editTip.equals("编辑姓名"))
				{
					if (StringUtils2.isBlank(inputTxt))
					{
						alertMyDialog("姓名不能为空");
					}
					else if (inputTxt.length() > 32)
					{
						alertMyDialog("姓名长度过长！");
					}
					else
					{
						// The server receives both fields, so editing the name resends the stored
						// ID card, and editing the ID card resends the stored name.
						updateUserInfo(inputTxt, savedIdCard);
					}
				}
				else if (editTip != null && editTip.equals("身份证"))
				{
					if (StringUtils2.isBlank(inputTxt))
					{
						alertMyDialog("身份证号码不能为空");
					}
					else if (!IdCardUtils.isValidIdCard(inputTxt))
					{
						alertMyDialog("您输入的不是有效的身份证号");
					}
					else
					{
						updateUserInfo(savedName, inputTxt);
					}
				}
				else if (editTip != null && editTip.equals("修改手机号码"))
				{
					if (StringUtils2.isBlank(inputTxt))
					{
						alertMyDialog("手机号码不能为空");
					}
					else if (!IdCardUtils.isValidPhone(inputTxt))
					{
						alertMyDialog("您输入的不是有效的手机号码");
					}
					else
					{
						updatePhone(inputTxt);
					}
				}
			}
		});
	}

	/**
	 * 修改用户信息
	 */
	private void updateUserInfo(String name, String idCard)
	{
		// With no network, an alert is shown and no request is made.
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			alertMyDialog(getString(R.string.no_network));
		}
		else
		{
			JSONObject params = new JSONObject();
			try
			{
				params.put("sysCode", AppPrefs.getString("sysCode", ""));
				params.put("phone", AppPrefs.getString("phoneNumber", ""));
				params.put("name", name);
				params.put("idCard", idCard);
				params.put("password", AppPrefs.getString("password", ""));
				// userType is fixed at "1"; every other field except name and idCard comes from
				// prefs.
				params.put("userType", "1");
				params.put("psnId", AppPrefs.getString("psnId", ""));
				// The dialog opens only after all puts succeed, so a JSONException never leaves it
				// showing.
				progressHelper.show(this, "正在修改中...", progressCallback);
				requester.request("100204", params.toString(),
						AppPrefs.getString("token", ""),
						responseListener, REQUEST_UPDATE_INFO);
			}
			catch (JSONException jsone)
			{
				alertMyDialog("信息查询失败！");
				LogUtils.error("修改失败" + jsone.getMessage());
			}
		}
	}

	/**
	 * 修改手机号码
	 */
	private void updatePhone(String phone)
	{
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			alertMyDialog(getString(R.string.no_network));
		}
		else
		{
			JSONObject params = new JSONObject();
			try
			{
				params.put("sysCode", AppPrefs.getString("sysCode", ""));
				// On Android, JSONObject.put with a null value removes the key, so a missing
				// "patienId" or "shipCode" extra is simply left out of the request.
				params.put("patienId", patientId);
				params.put("relationship", shipCode);
				params.put("name", savedName);
				params.put("mobile", phone);
				params.put("idCard", savedIdCard);
				params.put("psnId", AppPrefs.getString("psnId", ""));
				progressHelper.show(this, "正在修改中...", progressCallback);
				requester.request("10021701", params.toString(),
						AppPrefs.getString("token", ""),
						responseListener, REQUEST_UPDATE_PHONE);
			}
			catch (JSONException jsone)
			{
				// Unlike updateUserInfo, a failure to build the JSON is only logged and the user
				// sees nothing.
				LogUtils.error("修改失败" + jsone.getMessage());
			}

		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the title back button is routed here; the save button has its own listener.
		switch (v.getId())
		{
			case R.id.iv_backtitle:
				finish();
				break;
			default:
				break;
		}
	}
}
