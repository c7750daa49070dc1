/*
 * Runs the sign-in screen: it checks the typed account and password, posts a login request and, on
 * success, chains two more requests before moving on, one for the user's profile and one for the
 * user agreement status. All three requests share one HttpRequester, one LoadingDialog and one
 * ResponseCallback, which tells them apart by the integer handed back as responseCode. Routing
 * reads a stored code under the "0000" preference key to pick the next screen. Accounts that have
 * signed in are kept in a comma-separated preference string and shown newest first in a drop-down
 * popup, whose row selections and deletions arrive as Handler messages.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.OptionAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.BedReserveActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CheckReserveActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CreditPayActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorSchemeAndMemoOf301;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementInputActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListXyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementRegisterTyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JhMedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyCallNumberActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyCallNumberNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalExaminationNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.VisitCenterActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.ActivityIntentFactory;
import com.drarodor.cloud2.view.CircleImageView;
import com.drarodor.support.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback {
	/**
	 * These three values are passed to requestClient and come back as responseCode, which picks
	 * the branch in responseCallback. REQUEST_REGISTER_NOTICE is also used as the
	 * startActivityForResult request code for the agreement update screen, a separate channel that
	 * onActivityResult checks.
	 */
	private static final int REQUEST_REGISTER_NOTICE = 1;
	private static final int REQUEST_USER_INFO = 2;
	private static final int REQUEST_PROTOCOL = 3;
	private static final String LOADING_MESSAGE = "正在登录中...";
	/**
	 * msg.what sent for a row selection. handleMessage also treats what == 2 as a delete request,
	 * whose message carries "delIndex".
	 */
	private static final int MESSAGE_SELECT_ACCOUNT = 1; // 选中账号
	private EditText usernameInput = null; // 用户名
	private EditText passwordInput = null; // 密码
	private Button loginButton = null; // 登录
	private Button registerButton = null; // 注册
	private ImageView selectAccountArrow = null; // 选择账号箭头
	private ImageView cancelButton = null; // 取消
	private TextView forgetPasswordText = null; // 忘记密码
	private PopupWindow accountPopup = null; // popwindow
	private OptionAdapter accountAdapter = null; // adapter，显示选中的账号
	/**
	 * Filled by loadAccountList from the "selectAccountId" preference in reverse stored order. The
	 * same list object is handed to OptionAdapter, so removals here must be followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<String> accountList = new ArrayList<String>(); // 账号列表
	private ListView accountListView = null; // 账号列表
	/**
	 * Set once in onWindowFocusChanged after the popup is built; the account row click is ignored
	 * until then.
	 */
	private boolean popupInitialized = false; // 是否初始化
	private Handler messageHandler; // Handler，用于消息传递
	private LinearLayout usernameLayout; // popup显示在此布局下面
	/**
	 * Taken from usernameLayout.getWidth() at the first window focus, when layout has already run;
	 * reading it in onCreate would give 0.
	 */
	private int popupWidth; // popup的初始宽度
	private LinearLayout selectAccountLayout = null;
	private String accountNumber;
	private String fromWhere;
	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester requestClient = new HttpRequester();

	/**
	 * Bundle of the last handled message. positiveListener reads "delIndex" from it when the user
	 * confirms, so it must still hold the delete message at that point.
	 */
	private Bundle messageData; // 参数传递
	private String activityNextTitle = ""; // 标识头部标题
	/**
	 * Cancelling the loading dialog aborts whichever of the three requests is in flight and closes
	 * the dialog.
	 */
	private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requestClient.cancel();
			loadingDialog.dismiss();
		}
	};
	/**
	 * Single handler for all three requests. The response is parsed once; if the body is missing
	 * or cannot be parsed, json is null, and the login and profile branches then do nothing but
	 * dismiss the dialog.
	 */
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int responseCode) {
			JSONObject json = JsonUtils.parse(response);
			// Login reply: code "0" stores the session values, records the account and starts the
			// profile query; "501" calls getCaptcha; any other code shows messageOut when the
			// server sends one.
			if (responseCode == REQUEST_REGISTER_NOTICE) {
				if (json != null) {
					if ("0".equals(JsonUtils.getString(json, "code"))) {
						StatService.onEvent(LoginActivity.this, "registerSuccess", "登陆成功", 1);
						JSONObject data = JsonUtils.getJSONObject(json, "data");
						// On success, messageOut is shown only when push is switched on in
						// preferences but no push clientId is registered, which is the case in
						// which login sent the placeholder clientId.
						String IF_MESSAGE_PUSH_OPEN = AppPrefs.getString("IF_MESSAGE_PUSH_OPEN", "");
						if (StringUtils2.isNotBlank(IF_MESSAGE_PUSH_OPEN)
								&& IF_MESSAGE_PUSH_OPEN.equals(CommonCodes.YesNoChoice.YES.getCode())) {
							if (StringUtils2.isBlank(RCApplication.clientId)) {
								String messageOut = JsonUtils.getString(json, "messageOut");
								if (StringUtils2.isNotBlank(messageOut)) {
									alertMyDialog(messageOut);
								}
							}
						}
						if (null != data) {
							String psnId = JsonUtils.getString(data, "psnId");
							// Session values from the server are stored in preferences under fixed
							// keys, then the IM login is started with herenId and the application
							// is told that a user logged in.
							AppPrefs.putString("password", passwordInput.getText().toString());
							AppPrefs.putString("psnId", psnId);
							AppPrefs.putString("0001", "0001");
							String herenId = JsonUtils.getString(data, "herenId");
							AppPrefs.putString("herenId", herenId);
							String accessToken = JsonUtils.getString(data, "accessToken");
							String lastLoginTime = JsonUtils.getString(data, "lastLoginTime");
							UserSession.getInstance().loginIm(getApplicationContext(), herenId);
							((RCApplication) getApplication()).onUserLogin();
						}
						// Runs even when data is absent, so the password and the account record
						// are saved for any "0" response.
						AppPrefs.putString("password", passwordInput.getText().toString());
						// Records the account with an empty password, so it is stored as
						// "account;" and later fills only the username when picked from the popup.
						saveSelectAccount(usernameInput.getText().toString().trim(), "");
						queryUserInfo();
					} else {
						if ("501".equals(JsonUtils.getString(json, "code"))) {
							StatService.onEvent(LoginActivity.this, "registerFail", "登陆失败", 1);
							getCaptcha();
						} else {
							StatService.onEvent(LoginActivity.this, "registerFail", "登陆失败", 1);
							String messageOut = JsonUtils.getString(json, "messageOut");
							if (StringUtils2.isNotBlank(messageOut)) {
								alertMyDialog(messageOut);
							}
						}
					}
				}
			} else if (responseCode == REQUEST_USER_INFO) { // 查询用户的个人基本信息
				// Profile fields are copied into preferences, where routing later reads name and
				// idcard for the bill list; the next step in the chain is the agreement request,
				// whose reply arrives as REQUEST_PROTOCOL.
				if (null != json && "0".equals(JsonUtils.getString(json, "code"))) {
					json = JsonUtils.getJSONObject(json, "data");
					if (null != json) {
						String name = JsonUtils.getString(json, "name");
						String idCard = JsonUtils.getString(json, "idCard");
						String phoneNumber = JsonUtils.getString(json, "mobile");
						String picture = JsonUtils.getString(json, "picture");
						String userAuthFlag = JsonUtils.getString(json, "userAuthFlag");
						AppPrefs.putString("idcard", idCard);
						AppPrefs.putString("name", name);
						AppPrefs.putString("picture", picture);
						AppPrefs.putString("phoneNumber", phoneNumber);
						AppPrefs.putString("userAuthFlag", userAuthFlag);
						fetchUserConsent();
					}
				}
			} else if (responseCode == REQUEST_PROTOCOL) {
				String code = JsonUtils.getString(json, "code");
				if ("0".equals(code)) {
					json = JsonUtils.getJSONObject(json, "data");
					if (null != json) {
						String ifUpdateVersion = JsonUtils.getString(json, "ifUpdateVersion");
						// When the server flags a newer agreement, the user must accept it on
						// RegisterNoticeUpdateActivity, and onActivityResult continues routing on
						// RESULT_OK. Otherwise routing starts right away.
						if (StringUtils2.isNotBlank(ifUpdateVersion)
								&& ifUpdateVersion.equals(CommonCodes.UpdateFlag.UPDATE.getCode())) {
							sysCode = JsonUtils.getString(json, "sysCode");
							appName = JsonUtils.getString(json, "appName");
							consentCode = JsonUtils.getString(json, "consentCode");
							consentVersion = JsonUtils.getString(json, "consentVersion");
							signLocation = JsonUtils.getString(json, "signLocation");
							signDate = JsonUtils.getString(json, "signDate");
							Intent intent = new Intent(LoginActivity.this, RegisterNoticeUpdateActivity.class);
							intent.putExtra("appName", appName);
							intent.putExtra("consentCode", consentCode);// 用户协议约定编码
							intent.putExtra("consentVersion", consentVersion);// 用户协议约定版本
							intent.putExtra("signLocation", signLocation);// 签署地点
							intent.putExtra("signDate", signDate); // 签署日期
							startActivityForResult(intent, REQUEST_REGISTER_NOTICE);

						} else {
							goToNextPage();
						}
					}
				} else {
					// On failure, "501" asks for a captcha; any other code shows messageOut, or a
					// generic network message when the server sends none.
					if ("501".equals(JsonUtils.getString(json, "code"))) {
						getCaptcha();
					} else {
						String messageOut = JsonUtils.getString(json, "messageOut");
						if (StringUtils2.isNotBlank(messageOut)) {
							alertMyDialog(messageOut);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}
			}
			// Runs after every branch, whatever the response code or result.
			loadingDialog.dismiss();
		}
	};
	/**
	 * Agreement details copied from the protocol response; they are only used to fill the extras
	 * of the update screen intent.
	 */
	private String appName;
	private String consentCode;
	private String consentVersion;
	private String signLocation;
	private String signDate;
	private String sysCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Resets the shared application list each time the login screen is created.
		RCApplication.sharedList = ListUtils.newList();
		activityNextTitle = getIntent().getStringExtra("activityNextTitle");
		// initViews must run first, because the bind methods below attach listeners to the views
		// it looks up.
		initViews();
		bindForgetPasswordButton();
		bindLoginButton();
		bindRegisterButton();
	}

	private void bindRegisterButton() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes three preference values before opening the registration screen. This
				// screen is not finished, so it stays underneath.
				Intent intent =new Intent();
				intent.setClass(LoginActivity.this,UserRegistersActivity.class);
				AppPrefs.putString("title", "注册");
				AppPrefs.putString("turnFlag", "0");
				AppPrefs.putBoolean("isAccept", false);
				startActivity(intent);
			}
		});
	}

	private void bindLoginButton() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are checked after trimming, so input made only of spaces counts as
				// empty. The untrimmed account is passed on, and login trims it itself.
				String asstring = usernameInput.getText().toString();
				String asstring2 = passwordInput.getText().toString();

				// 隐藏软键盘
				hideKeyboard();
				if (null == asstring || "".equals(asstring.trim())) {
					alertMyDialog("请输入用户名");
				} else if (null == asstring2 || "".equals(asstring2.trim())) {
					alertMyDialog("请输入密码");
				} else {
					login(asstring, asstring2, LOADING_MESSAGE, REQUEST_REGISTER_NOTICE);
				}
			}
		});
	}

	private void bindForgetPasswordButton() {
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The reset-password path clears the "0000" routing code, so a later routeByCode
				// falls to its default branch.
				Intent intent =new Intent();
				intent.setClass(LoginActivity.this,UserRegisterActivity.class);
				AppPrefs.putString("title", "重置密码");
				AppPrefs.putString("0000", null);
				startActivity(intent);
			}
		});
	}

	private void initViews() {
		usernameInput = (EditText) findViewById(R.id.et_username);
		passwordInput = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.login);
		registerButton = (Button) findViewById(R.id.regist_btn);
		forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
		cancelButton = (ImageView) findViewById(R.id.cancel_);
		selectAccountArrow = (ImageView) findViewById(R.id.iv_select_account);
		selectAccountLayout = (LinearLayout) findViewById(R.id.ll_select_account);
		CircleImageView login_logo = (CircleImageView) findViewById(R.id.login_logo);
		if (AppConfig.useCustomLoginLogo()) {
			login_logo.setImageResource(R.drawable.login_icon);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				routeByCode();
			}
		});
		// The account number is filled in before the TextWatcher below is attached, so this
		// setText does not clear the password field.
		accountNumber = getIntent().getStringExtra("accountNumber");
		if (StringUtils2.isNotBlank(accountNumber)) {
			usernameInput.setText(accountNumber);
			passwordInput.requestFocus();
		}
		// Every change to the username, including a setText from code, empties the password field.
		// Code that fills both fields must set the username first.
		usernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordInput.setText("");
			}
		});
		// When the stored routing code is "1011", the card and password from the intent are filled
		// in and login starts at once, with no button press. The username is set before the
		// password because the watcher above would clear the password.
		String activityType = AppPrefs.getString("0000", "");
		if (StringUtils2.isNotBlank(activityType) && activityType.equals("1011")) {
			String card = getIntent().getStringExtra("card");
			String password = getIntent().getStringExtra("password");
			if (StringUtils2.isNotBlank(card)) {
				usernameInput.setText(card);
			}
			if (StringUtils2.isNotBlank(password)) {
				passwordInput.setText(password);
			}
			login(card, password, LOADING_MESSAGE, REQUEST_REGISTER_NOTICE);
		}

	}

	/**
	 * 登录系统
	 */
	private void login(final String account, String password, String message, final int requestType) {
		// With no network, a dialog is shown and neither the request nor the loading dialog is
		// started.
		if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}
		JSONObject jobj = new JSONObject();
		try {
			// A blank push clientId is sent as a fixed placeholder string, so the field is never
			// empty.
			if (StringUtils2.isBlank(RCApplication.clientId)) {
				jobj.put("clientId", "can_not_get_clientId");
			} else {
				jobj.put("clientId", RCApplication.clientId);
			}
			jobj.put("imei", AppPrefs.getString("deviceId", ""));
			jobj.put("sysCode", AppPrefs.getString("sysCode", ""));
			// The account is trimmed and uppercased, so " ab12 " is sent as "AB12". phoneInfo
			// joins that account, the current time, the device model, the SDK level, the maker and
			// the app version with commas.
			jobj.put("user", account.trim().toUpperCase());
			jobj.put("source", "1");
			jobj.put("userType", "1");
			jobj.put("phoneInfo", account.trim().toUpperCase() + "," + DateUtils.formatSlashDateTime(new Date())+ "," + Build.MODEL+ "," + Build.VERSION.SDK+ "," + Build.MANUFACTURER+ "," + AppInfo.getVersion(this));
			jobj.put("password", CryptoUtils.encrypt(CryptoUtils.encrypt(password)));
			// 调用登录接口
			loadingDialog.show(this, message, dialogCallback);
			// The requestType passed in comes back as responseCode; both callers pass
			// REQUEST_REGISTER_NOTICE, so login replies always land in that branch.
			requestClient.request("100301", jobj.toString(), AppPrefs.getString("token", ""),
					responseCallback, requestType);
		} catch (JSONException e) {
			LogUtils.error("LoginActivity登录出错" + e.getMessage());
		}
	}

	/**
	 * 获取用户协议
	 */
	private void fetchUserConsent() {
		if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}
		JSONObject json = new JSONObject();

		try {
			// Sends the psnId that the login branch saved earlier; this runs only after the
			// profile reply, which itself follows a successful login.
			json.put("psnId", AppPrefs.getString("psnId", ""));

			loadingDialog.show(this, LOADING_MESSAGE, dialogCallback);
			requestClient.request("100228", json.toString(), AppPrefs.getString("token", ""),
					responseCallback, REQUEST_PROTOCOL);
		} catch (JSONException e) {
			LogUtils.error("LoginActivity获取用户协议书接口失败" + e.getMessage());
		}
	}

	/**
	 * 跳转到下一页面
	 */
	private void goToNextPage() {
		// Shared exit after the agreement step, used by both the protocol reply and
		// onActivityResult.
		routeByCode();// 跳转
	}

	// 用户登录成功后接口
	public void queryUserInfo() {
		// Unlike login and fetchUserConsent, a missing network shows a toast here instead of a
		// dialog.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("sysCode", AppPrefs.getString("sysCode", null));
			jobj.put("psnId", AppPrefs.getString("psnId", ""));

			loadingDialog.show(this, "获取数据中...", dialogCallback);
			requestClient.request("100203", jobj.toString(), AppPrefs.getString("token", ""),
					responseCallback, REQUEST_USER_INFO);
		} catch (JSONException e) {
			alertMyDialog("信息查询失败");
		}
	}
	// 处理当前登录成功的账号，保存到本地记录中
	private void saveSelectAccount(String account, String password) {
		// Each record is "account;password", and records are joined by commas, oldest first.
		// Doubled commas left by earlier removals are collapsed, any record for the same account
		// is cut out, and the other records are counted. Example: stored "a;,b;,c;" with account b
		// becomes "a;,,c;" with a count of 2, and "a;,,c;,b;" is then written.
		int accountnum = 0;
		String selectAccountIds = AppPrefs.getString("selectAccountId", null);
		if (!TextUtils.isEmpty(selectAccountIds)) {
			selectAccountIds = selectAccountIds.replace(",,", ",");
			String[] selectAccountId = selectAccountIds.split(",");
			if (null != selectAccountId && selectAccountId.length > 0) {
				for (String string : selectAccountId) {
					if (!TextUtils.isEmpty(string)) {
						if (string.split(";")[0].equals(account)) {
							selectAccountIds = selectAccountIds.replace(string, "");
						} else {
							accountnum += 1;
						}
					}
				}
			}
		}
		// With five or more other records, the first non-empty one, the oldest, is cut before
		// appending, so the list stays at five. Example: "a;,b;,c;,d;,e;" with new account f
		// becomes ",b;,c;,d;,e;,f;", and the empty leading slot is skipped when the list is read.
		if (accountnum >= 5) {
			String[] selectAccountId = selectAccountIds.split(",");
			for (String string : selectAccountId) {
				if (!TextUtils.isEmpty(string)) {
					selectAccountIds = selectAccountIds.replace(string, "");
					break;
				}
			}
			// If cutting the oldest record left nothing, nothing is written and the new account is
			// not recorded.
			if (!TextUtils.isEmpty(selectAccountIds)) {
				AppPrefs.putString("selectAccountId", selectAccountIds + "," + account + ";" + password);
			}
			return;
		}

		// A missing or empty list starts fresh, with no leading comma.
		if (!TextUtils.isEmpty(selectAccountIds)) {
			AppPrefs.putString("selectAccountId", selectAccountIds + "," + account + ";" + password);
		} else {
			AppPrefs.putString("selectAccountId", account + ";" + password);
		}
	}
	/*
	 * This method is here because we need to get the width of the LinearLayout. 获取username layout的宽度
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// init some component 初始化一些东西
		while (!popupInitialized) {
			initAccountSelector();
			popupInitialized = true;
		}
		// "isSwitchAccount" is a one-shot flag that is cleared as soon as it is seen. The popup
		// then opens by itself only when the stored string splits into more than one
		// comma-separated record.
		boolean bool = AppPrefs.getBoolean("isSwitchAccount", false);
		if (bool) {
			AppPrefs.putBoolean("isSwitchAccount", false);
			String selectAccountIds = AppPrefs.getString("selectAccountId", null);
			if (!TextUtils.isEmpty(selectAccountIds)) {
				String[] selectAccountId = selectAccountIds.split(",");
				if (null != selectAccountId && selectAccountId.length > 1) {
					selectAccountArrow.setImageResource(R.drawable.group_up);
					showAccountPopup();
				}
			}

		}

	}
	private void initAccountSelector() {
		// The Handler is created on the main thread with this activity as its callback, so
		// OptionAdapter's messages reach handleMessage.
		messageHandler = new Handler(this);
		usernameLayout = (LinearLayout) findViewById(R.id.username_lay);
		popupWidth = usernameLayout.getWidth();
		selectAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupInitialized) {
					selectAccountArrow.setImageResource(R.drawable.group_up);
					showAccountPopup();
				}
			}
		});
		initAccountPopup();
	}
	private void loadAccountList() {
		// load account list
		accountList.clear();
		String selectAccountIds = AppPrefs.getString("selectAccountId", null);
		if (!TextUtils.isEmpty(selectAccountIds)) {
			String[] selectAccountId = selectAccountIds.split(",");
			if (null != selectAccountId && selectAccountId.length > 0) {
				for (String string : selectAccountId) {
					if (!TextUtils.isEmpty(string)) {
						accountList.add(string);
					}
				}
			}
			if (null != accountList && !accountList.isEmpty()) {
				Collections.reverse(accountList);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fromWhere is read again on every resume and is only used by the "1006" route.
		fromWhere = this.getIntent().getStringExtra("fromWhere");
		// The drop-down arrow is shown only when some account record is stored.
		if (!TextUtils.isEmpty(AppPrefs.getString("selectAccountId", null))) {
			selectAccountArrow.setVisibility(View.VISIBLE);
		} else {
			selectAccountArrow.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	// 根据状态判断从哪个页面跳转过来的
	private void routeByCode() {
		// The routing code is read from preferences. Each branch that opens another screen clears
		// it first, so a later visit does not repeat the same route.
		String activity_type = AppPrefs.getString("0000", null);

		// Logged-in branch: each recognised code opens its screen and finishes this one. Some
		// codes only finish; "1017" and "1018" return RESULT_OK to the caller; unrecognised or
		// cleared codes return result code 8.
		if (isLogin()) {
			if ("0001".equals(activity_type) || "1011".equals(activity_type)) {
				Intent intent = new Intent(this, MyServiceActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1005".equals(activity_type)) {
				Intent intent = new Intent(this, AreamReportActivity.class);
				intent.putExtra("activityTitle", activityNextTitle);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1025".equals(activity_type)) {// 医技预约
				Intent intent = new Intent(this, CheckReserveActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1026".equals(activity_type)) {// 床位预约
				Intent intent = new Intent(this, BedReserveActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1022".equals(activity_type)) {

				AppPrefs.putString("0000", null);
				finish();
			} else if ("0006".equals(activity_type)) {// 收藏
				Intent intent = new Intent(this, MyCollectActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1007".equals(activity_type)) {
				Intent intent = new Intent(this, MyRegisterSingleActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1008".equals(activity_type)) {
				Intent intent = new Intent(this, MyRegisterSingleActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1009".equals(activity_type)) {// 排队叫号
				Intent intent;
				// Three possible targets are chosen by app configuration, in priority order: the
				// hospital choice screen, then the notice-style call number screen, then the plain
				// call number screen.
				if (AppConfig.chooseHospitalForQueue()) {
					intent = new Intent(this, ChooseHospitalActivity.class);
					intent.putExtra("formWhere", "queuingNumber");
					intent.putExtra("activityNextTitle", activityNextTitle);
				} else if (AppConfig.useCallNumberNotice()) {
					intent = new Intent(this, MyCallNumberNoticeActivity.class);
					intent.putExtra("activityTitle", activityNextTitle);
				} else {
					intent = new Intent(this, MyCallNumberActivity.class);
					intent.putExtra("activityTitle", activityNextTitle);
				}
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1010".equals(activity_type)) {// 门诊治疗报到
				Intent intent = new Intent(this, ClinicReportActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("0005".equals(activity_type)) {// 区域报到
				Intent intent = new Intent(this, AreamReportActivity.class);
				intent.putExtra("activityTitle", activityNextTitle);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1006".equals(activity_type)) {
				Intent intent = new Intent();
				// Same doctor-schedule choice as in the logged-out branch below, but this one also
				// forwards fromWhere.
				if (AppConfig.useDoctorSchemeAndMemo()) {
					intent.setClass(this, DoctorSchemeAndMemoOf301.class);
				} else {
					intent.setClass(this, ActivityIntentFactory.getDoctorSchemeClass());
				}
				intent.putExtra("fromWhere", fromWhere);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1013".equals(activity_type)) { // 就诊中心
				Intent intent = new Intent();
				intent.setClass(this, VisitCenterActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1012".equals(activity_type)) {

				AppPrefs.putString("0000", null);
				finish();
			} else if ("1014".equals(activity_type)) { // 检查结算
				Intent intent;
				// Both values are scoped by the stored hosId. A SHOW flag wins; otherwise the
				// clinic mode picks the TY or XY screen, and any other or blank mode falls to the
				// Ed list.
				String ifMediShow = AppPrefs.getScopedString("IF_MEDI_SHOW",
						AppPrefs.getString("hosId", ""), "");
				String clinicMode = AppPrefs.getScopedString("CLINIC_MODE",
						AppPrefs.getString("hosId", ""), "");
				if (StringUtils2.isNotBlank(ifMediShow) && ifMediShow.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
					intent = new Intent(this, ExamSettlementInputActivity.class);

				} else {
					if (StringUtils2.isNotBlank(clinicMode)
							&& clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
						intent = new Intent(this, ExamSettlementRegisterTyActivity.class);

					} else if (StringUtils2.isNotBlank(clinicMode)
							&& clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
						intent = new Intent(this, ExamSettlementListXyActivity.class);

					} else {
						intent = new Intent(this, ExamSettlementListEdActivity.class);
					}
				}
				AppPrefs.putString("0000", null);
				intent.putExtra("activityTitle", activityNextTitle);
				startActivity(intent);
				finish();
			} else if ("1015".equals(activity_type)) {// 住院费用
				Intent intent = new Intent();
				String hosId = AppPrefs.getString("hosId", "");
				String ifHosShow = AppPrefs.getScopedString("IF_HOS_SHOW", hosId, "");

				// Any non-empty flag other than "0" opens the bill list with the stored name, the
				// ID card and the no-card type. A blank or "0" flag opens the single bill screen.
				if (!TextUtils.isEmpty(ifHosShow) && !ifHosShow.equals("0")) { // 跳转到住院费用列表页面
					intent.setClass(this, HospitalizationBillListActivity.class);

					intent = new Intent(this, HospitalizationBillListActivity.class);
					intent.putExtra("hosId", hosId);
					intent.putExtra("userName", AppPrefs.getString("name", ""));
					intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
					intent.putExtra("hospitalizationBillCardNum", "");
					intent.putExtra("hospitalizationBillCardType", CommonCodes.CardType.NO_CARD.getCode());
				} else {
					intent.setClass(this, HospitalizationBillActivity.class);
				}
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1016".equals(activity_type)) {// 就诊中心--选择医院
				Intent intent = new Intent();
				intent.setClass(this, ChooseHospitalActivity.class);
				intent.putExtra("formWhere", "visitCenter");
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1027".equals(activity_type)) { // 信用就医跳转
				Intent intent = new Intent();
				intent.setClass(this, CreditPayActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1017".equals(activity_type)) {

				AppPrefs.putString("0000", null);
				setResult(RESULT_OK);
				finish();
			} else if ("1018".equals(activity_type)) {

				AppPrefs.putString("0000", null);
				setResult(RESULT_OK);
				finish();
			} else if ("1019".equals(activity_type)) {// 体检注意事项
				Intent intent = new Intent();
				intent.setClass(this, PhysicalExaminationNoticeActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1020".equals(activity_type)) {// 体检预约列表
				Intent intent = new Intent();
				intent.setClass(this, PhysicalOrderListActivity.class);
				intent.putExtra("fromWhere", "login");
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1021".equals(activity_type)) {
				Intent intent = new Intent();
				intent.setClass(this, MedicalCreditActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1023".equals(activity_type)) {
				Intent intent = new Intent();
				intent.setClass(this, JhMedicalCreditActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1024".equals(activity_type)) {// 就诊卡管理
				Intent intent = new Intent(this, VisitCardListActivity.class);
				String signType = AppPrefs.getString("sign", null);
				intent.putExtra("signType", signType);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else {
				setResult(8);
				finish();
			}
		} else {
			// Logged-out branch: only "0001" and "1006" open another screen. Every other code just
			// closes the login screen and leaves the stored code unchanged.
			if ("0001".equals(activity_type)) {
				Intent intent = new Intent(this, MyServiceActivity.class);
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else if ("1006".equals(activity_type)) {
				Intent intent = new Intent();
				if (AppConfig.useDoctorSchemeAndMemo()) {
					intent.setClass(this, DoctorSchemeAndMemoOf301.class);
				} else {
					intent.setClass(this, ActivityIntentFactory.getDoctorSchemeClass());
				}
				AppPrefs.putString("0000", null);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	}


	private void initAccountPopup() {
		// The account list is loaded before the adapter is created, so the popup starts with the
		// current records.
		loadAccountList();

		View view = this.getLayoutInflater().inflate(R.layout.options, null);

		accountListView = (ListView) view.findViewById(R.id.list);
		accountAdapter = new OptionAdapter(this, messageHandler, accountList);
		accountListView.setAdapter(accountAdapter);
		// A focusable popup sized to the username row's width measured at first focus. The
		// non-null background drawable lets outside touches dismiss it.
		accountPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		accountPopup.setOutsideTouchable(true);
		accountPopup.setBackgroundDrawable(new BitmapDrawable());
		// However the popup is closed, the arrow goes back to its down image, pairing with the up
		// image set before showAsDropDown.
		accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectAccountArrow.setImageResource(R.drawable.iv_select_account_down);
			}
		});
	}

	public void showAccountPopup() {
		if (null != accountPopup) {
			// Anchored under the username row with no offset; does nothing while the popup is not
			// built.
			accountPopup.showAsDropDown(usernameLayout, 0, 0);
		}
	}

	public void dismissAccountPopup() {
		if (null != accountPopup) {
			accountPopup.dismiss();
		}
	}

	// handleMessage区分各种message
	@Override
	public boolean handleMessage(Message msg) {
		// Kept in a field because the delete confirmation is answered later, outside this call.
		messageData = msg.getData();
		if (msg.what == MESSAGE_SELECT_ACCOUNT) {
			int selIndex = messageData.getInt("selIndex");
			// 账号记录格式为 "账号;密码"
			final int length = accountList.get(selIndex).split(";").length;
			if (length == 1) {
				usernameInput.setText(accountList.get(selIndex).split(";")[0]);
				passwordInput.setText("");
			}
			if (length == 2) {
				usernameInput.setText(accountList.get(selIndex).split(";")[0]);
				passwordInput.setText(accountList.get(selIndex).split(";")[1]);
			}
			dismissAccountPopup();
		} else if (msg.what == 2) {
			// Only asks for confirmation. positiveListener removes the record if the user
			// confirms, and nothing happens on cancel.
			DialogUtils.showTwoButtonDialog(this, "提示", "是否删除此账号记录", "取消","确认", negativeListener,positiveListener);
		}
		// Returning false lets the Handler's own handleMessage run as well, which for a plain
		// Handler does nothing.
		return false;
	}
	private final View.OnClickListener negativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	private final View.OnClickListener positiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Removes the record from preferences, then the same index from the shown list, so
			// both stay aligned. The username is then cleared and the keyboard reopened for a new
			// entry.
			int selIndex1 = messageData.getInt("delIndex");
			removeAccount(accountList.get(selIndex1));
			accountList.remove(selIndex1);
			accountAdapter.notifyDataSetChanged();
			dismissAccountPopup();
			usernameInput.setText("");
			showKeyboard();
		}
	};

	private void removeAccount(String selectedAccount) {
		// Rebuilds the string from every record that is not exactly equal to the removed one,
		// joined by commas. Example: "a;,b;,c;" with "b;" removed gives "a;,c;".
		String selectAccountIds = AppPrefs.getString("selectAccountId", null);
		String buf = "";
		if (!TextUtils.isEmpty(selectAccountIds)) {
			String[] selectAccountId = selectAccountIds.split(",");
			if (null != selectAccountId && selectAccountId.length > 0) {
				for (String string : selectAccountId) {
					if (null != string && !string.equals(selectedAccount)) {
						if (!buf.equals("")) {
							buf = buf + "," + string;
						} else {
							buf = string;
						}
					}
				}
				AppPrefs.putString("selectAccountId", buf);
			}

		}
		// When nothing is left, the arrow is hidden and the username is cleared.
		if (TextUtils.isEmpty(buf)) {
			selectAccountArrow.setVisibility(View.GONE);
			usernameInput.setText(null);
		}
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		// Hides the keyboard only when some view has focus.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showKeyboard() {
		usernameInput.setFocusable(true);
		usernameInput.setFocusableInTouchMode(true);
		usernameInput.requestFocus();

		// Focus is requested first, and the keyboard is asked for 100 ms later from a Timer
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) usernameInput.getContext().getSystemService(
						INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.showSoftInput(usernameInput, 0);
				}
			}
		}, 100L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down goes through the same routing as the cancel button and is consumed.
		// Other keys and other actions fall to the default handling.
		boolean retValue = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					routeByCode();
				} else {
					retValue = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				retValue = super.onKeyDown(keyCode, event);
				break;
		}
		return retValue;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the agreement screen continues routing. RESULT_CANCELED puts the returned
		// account in the username field and clears the password, keeping the user on this screen.
		if (requestCode == REQUEST_REGISTER_NOTICE && resultCode == RESULT_OK) {
			goToNextPage();
		} else if (requestCode == REQUEST_REGISTER_NOTICE && resultCode == RESULT_CANCELED) {
			String accountNumber = data.getStringExtra("accountNumber");
			usernameInput.setText(accountNumber);
			passwordInput.setText("");
		}
	}
}
