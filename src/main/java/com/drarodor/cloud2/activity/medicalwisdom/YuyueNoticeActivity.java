/*
 * Shows the registration notice page: it requests the hospital's notice HTML, renders it in a
 * WebView, then requests a tips text. Registration buttons are shown or hidden by the digits of a
 * stored reservation-type string, and each button first requires the agree toggle to be checked.
 * When the intent's fromWhere is "3", a button sends a query whose response is routed by request
 * code through the shared responseCallback and, if the returned dataList has a first element,
 * opens a doctor schedule screen. Otherwise the button stores a "sign" code in prefs and starts
 * the screen chosen by buildTargetIntent. onResume resets the toggle and reapplies visibility from
 * the "signtype" pref that onCreate saved.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.ActivityIntentFactory;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueNoticeActivity extends BaseActivity {
	private String fromWhere = null;
	private Button nowButton = null;
	private Button elasticClinicButton = null;
	private Button futureButton = null;
	private Button realTimeButton = null;
	private Button appointmentButton = null;
	private LinearLayout dayRegistrationLayout;
	private LinearLayout agreeLayout;
	private ImageView agreeImage = null;
	private TextView tipsText = null;
	private WebView noticeWebView = null;
	/**
	 * Request codes passed with each request and handed back as the type argument of
	 * responseCallback.onResponse, which uses them to pick the branch that parses the response.
	 */
	private static final int REQ_PROTOCOL  = 2;
	private static final int REQ_REGISTER_TYPE_3  = 3;
	private static final int REQ_REGISTER_TYPE_4  = 4;
	private static final int REQ_REGISTER_TYPE_5  = 5;
	private static final int REQ_TIPS = 6;
	/**
	 * Holds the notice HTML taken from the protocol response.
	 */
	private String orderProtocol = "";
	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester requestClient = new HttpRequester();
	final static String CONTENT_TYPE_HTML = "text/html";
	final static String CHARSET_UTF8 = "utf-8";
	private TextView noticeTitleText;

	/**
	 * Read once when the activity is constructed; every request built here sends this same
	 * hospital id.
	 */
	private String hosId = AppPrefs.getString("hosId", "");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyuenotice);
		if (AppConfig.isHos301()) {
			setTitle("预约挂号");
		} else {
			setTitle("手机挂号");
		}
		bindViews();
		applyRegisterMode();

		fromWhere = getIntent().getStringExtra("fromWhere");
		// Flips the tag between "un_choose" and "choose" and swaps the icon. The tag is read
		// without a null check, which relies on onResume having set it to "un_choose" before the
		// user can click.
		agreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (v.getTag().equals("un_choose")) {
					v.setTag("choose");
					agreeImage.setBackgroundResource(R.drawable.ic_agree);
				} else {
					v.setTag("un_choose");
					agreeImage.setBackgroundResource(R.drawable.ic_un_agree);
				}
			}
		});
		// each digit in the hospital's reservation type enables one registration entry
		String regType = AppPrefs.getScopedString("HOS_RESERVATION_TYPE", hosId, "");
		// Because contains() is used, digit order does not matter: "135" shows the future,
		// real-time and elastic buttons and hides the day layout and appointment button. When the
		// string is empty, the visibility declared in the layout is kept. The value is also saved
		// as "signtype" so onResume can reapply it.
		if (StringUtils2.isNotEmpty(regType)) {
			AppPrefs.putString("signtype", regType);
			if (regType.contains("1")) {
					setViewVisiableBySynchronization(futureButton);
			} else {
				setViewGoneBySynchronization(futureButton);
			}
			if (regType.contains("2")) {
				    setViewVisiableBySynchronization(dayRegistrationLayout);
			} else {
				setViewGoneBySynchronization(dayRegistrationLayout);
			}
			if (regType.contains("3")) {
				setViewVisiableBySynchronization(realTimeButton);
			} else {
				setViewGoneBySynchronization(realTimeButton);
			}
			if (regType.contains("4")) {
				setViewVisiableBySynchronization(appointmentButton);
			} else {
				setViewGoneBySynchronization(appointmentButton);
			}
			if (regType.contains("5")) {
				setViewVisiableBySynchronization(elasticClinicButton);
			} else {
				setViewGoneBySynchronization(elasticClinicButton);
			}
		}
		// Starts the REQ_PROTOCOL request; the tips request is only sent after that response
		// succeeds.
		loadNotice();

		nowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StatService.onEvent(YuyueNoticeActivity.this, "currentRegisterButClick", "当日挂号按钮点击次数", 1);

				if (!checkAgreed())
					return;
				// With fromWhere "3", the server is queried and navigation happens in the
				// callback. Otherwise "sign" is stored first, because buildTargetIntent reads it
				// back to pick a function code.
				if ("3".equals(fromWhere)) {
					// The third argument only affects isFlexible in queryRegister, while the
					// request code decides which callback branch handles the reply.
					queryRegister("100703", REQ_REGISTER_TYPE_4, "2");
				} else {
					AppPrefs.putString("sign", CommonCodes.RegistrationType.DAY_REGISTRATION.getCode());
					startActivity(buildTargetIntent(fromWhere));
				}
			}
		});

		elasticClinicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkAgreed())
					return;
				if ("3".equals(fromWhere)) {
					queryRegister("100703", REQ_REGISTER_TYPE_3, "5");
				} else {
					AppPrefs.putString("sign", CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode());
					startActivity(buildTargetIntent(fromWhere));
				}
			}
		});

		futureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(YuyueNoticeActivity.this, "futureRegisterButClick", "预约挂号按钮点击次数", 1);

				if (!checkAgreed())
					return;
				if ("3".equals(fromWhere)) {
					queryRegister("100701", REQ_REGISTER_TYPE_3, "1");
				} else {
					AppPrefs.putString("sign", CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode());
					 startActivity(buildTargetIntent(fromWhere));
				}
			}
		});

		realTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(YuyueNoticeActivity.this, "futureRegisterButClick", "预约挂号按钮点击次数", 1);

				if (!checkAgreed())
					return;

				if ("3".equals(fromWhere)) {
				  	queryRegister("100705", REQ_REGISTER_TYPE_5, "3");
				} else {
					AppPrefs.putString("sign" , CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode());
					startActivity(buildTargetIntent(fromWhere));
				}
			}
		});
		appointmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(YuyueNoticeActivity.this, "futureRegisterButClick", "预约挂号按钮点击次数", 1);
				if (!checkAgreed()){
					return;
				}
				if ("3".equals(fromWhere)) {
				  	queryRegister("100716", REQ_REGISTER_TYPE_4, "4");
				} else {
					AppPrefs.putString("sign" , CommonCodes.RegistrationType.APPOINMENT.getCode());

					startActivity(buildTargetIntent(fromWhere));
				}
			}
		});

		// The title-bar button simply closes this page.
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(AppConfig.useUserNoticeTitle()){
			noticeTitleText.setText("用户须知");
		}else{
			noticeTitleText.setText("预约挂号须知");
		}
	}
	/**
	 * Sends function 100501 with mapType "1". With no network it only shows a toast, so neither
	 * the notice nor the tips get loaded. The loading dialog's cancel callback aborts this
	 * request.
	 */
	private void loadNotice() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		final JSONObject jb = new JSONObject();
		try {
			jb.put("sysCode", AppPrefs.getString("sysCode", ""));
			jb.put("mapType", "1");
			jb.put("hosId", hosId);
			loadingDialog.show(YuyueNoticeActivity.this, "正在查询中...", loadingCallback);
			requestClient.request("100501", jb.toString(), AppPrefs.getString("token", null), responseCallback, REQ_PROTOCOL);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	/**
	 * Sends function 10040401 with typeFlag "8". Unlike the other requests, it shows no loading
	 * dialog, although the callback still dismisses it.
	 */
	private void loadTips() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		final JSONObject jb = new JSONObject();
		try {
			jb.put("sysCode", AppPrefs.getString("sysCode", ""));
			jb.put("mapType", "1");
			jb.put("typeFlag", "8");
			jb.put("hosId", hosId);
			requestClient.request("10040401", jb.toString(), AppPrefs.getString("token", null), responseCallback, REQ_TIPS);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	/**
	 * Only the exact tag "un_choose" blocks the action and shows the agreement prompt. Any other
	 * tag, including "choose", counts as agreed.
	 */
	public boolean checkAgreed() {
		boolean un_choose = "un_choose".equals(agreeLayout.getTag());
		if (un_choose) {
			alertMyDialog(getString(R.string.info_yuyue_agree_tip));
			return false;
		}
		return true;
	}
	/**
	 * isFlexible is "0" when regType equals the elastic-clinic code and "1" otherwise; deptId
	 * comes from the "deptid" pref. The type argument is returned to responseCallback as the
	 * request code. A JSONException while building the body is swallowed, so no request is sent
	 * and no dialog appears.
	 */
	public void queryRegister(String functionCode, int type, String regType) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		final JSONObject jb = new JSONObject();
		try {
			jb.put("hosId", hosId);
			if (regType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
				jb.put("isFlexible", "0");
			} else {
				jb.put("isFlexible", "1");
			}
			jb.put("sysCode", AppPrefs.getString("sysCode", null));
			jb.put("deptId", AppPrefs.getString("deptid", ""));
			loadingDialog.show(YuyueNoticeActivity.this, "正在查询中...", loadingCallback);
			requestClient.request(functionCode, jb.toString(), AppPrefs.getString("token", ""), responseCallback, type);
			
		} catch (JSONException e) {
		}
	}

	/**
	 * An empty type clears the stored department and goes to a department selection screen. Any
	 * other type targets a doctor schedule screen: "doctor" and "specialDoc" forward the doctor
	 * extras plus fromWhere "collectionPage", "1" forwards only the doctor extras, and "2", "area"
	 * or "12" switch to the register target class with a function code chosen from "sign".
	 */
	private Intent buildTargetIntent(String type) {
		Intent intent = new Intent();
		Class<?> toActivity = null;
		if (TextUtils.isEmpty(type)) {
			AppPrefs.putString("deptid" , null);
			AppPrefs.putString("departName" , null);
			if(AppConfig.isHos301()){
				toActivity = SelectDeptBy301HosActivity.class;
			} else {
				toActivity = SelectDeptBySingleHosActivity.class;
			}
		} else {
			if(AppConfig.isHos301()){
				toActivity = DoctorSchemeAndMemoOf301.class;
			}else{
				toActivity = ActivityIntentFactory.getDoctorSchemeClass();
			}
			if ("doctor".equals(type)) {
				intent.putExtra("docId", getIntent().getStringExtra("docId"));
				intent.putExtra("docName", getIntent().getStringExtra("docName"));
				intent.putExtra("fromWhere", "collectionPage");
			}
			if ("specialDoc".equals(type)) {
				intent.putExtra("docId", getIntent().getStringExtra("docId"));
				intent.putExtra("docName", getIntent().getStringExtra("docName"));
				intent.putExtra("fromWhere", "collectionPage");

			}
			if ("1".equals(type)) {
				intent.putExtra("docId", getIntent().getStringExtra("docId"));
				intent.putExtra("docName", getIntent().getStringExtra("docName"));
			}
			
			if ("2".equals(type) || type.equals("area") || type.equals("12")) {
				// Every button stores "sign" just before calling this method, so the value read
				// here belongs to the clicked button. For example, DAY_REGISTRATION maps to
				// "100703", and ELASTIC_CLINIC maps to the same code.
				String signValue = AppPrefs.getString("sign", null);
				toActivity = ActivityIntentFactory.getRegisterTargetClass();
				if (signValue.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode()))
					intent.putExtra("functionCode", "100701");
				if (signValue.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode()))
					intent.putExtra("functionCode", "100703");
				if (signValue.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode()))
					intent.putExtra("functionCode", "100703");
				if (signValue.equals(CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode()))
					intent.putExtra("functionCode", "100705");
				if (signValue.equals(CommonCodes.RegistrationType.APPOINMENT.getCode()))
					intent.putExtra("functionCode", "100716");
			}
		}
		intent.setClass(this, toActivity);
		return intent;
	}

	private void bindViews() {
		nowButton = (Button) findViewById(R.id.btn_now);
		futureButton = (Button) findViewById(R.id.future);
		realTimeButton = (Button) findViewById(R.id.real_time_registration);
		appointmentButton = (Button) findViewById(R.id.make_an_appointment);
		dayRegistrationLayout = (LinearLayout)findViewById(R.id.ll_day_registration);
		elasticClinicButton = (Button) findViewById(R.id.btn_elastic_clinic);
		agreeImage = (ImageView) findViewById(R.id.iv_agree);
		agreeLayout = (LinearLayout) findViewById(R.id.agree_lay);
		tipsText = (TextView) findViewById(R.id.txt_tips);
		noticeWebView = (WebView) findViewById(R.id.notice_webview);
		// JavaScript is enabled before the server-supplied notice HTML is loaded into this view.
		noticeWebView.getSettings().setJavaScriptEnabled(true);
		noticeTitleText = (TextView)findViewById(R.id.tv2);
	}

	/**
	 * For the 301 configuration, two buttons are relabelled; the other configurations keep the
	 * layout text.
	 */
	private void applyRegisterMode() {
		if (AppConfig.isHos301()) {
			futureButton.setText("挂号");
			appointmentButton.setText("预约(针对北京医保)");
		}

	}

	   /**
	    * Runs on every return to this page, so the user must tick the agreement again each time.
	    * Visibility is reapplied from "signtype", and if that pref is empty the current visibility
	    * is left unchanged.
	    */
	   @Override
		protected void onResume() {
			super.onResume();
			agreeLayout.setTag("un_choose");
			agreeImage.setBackgroundResource(R.drawable.ic_un_agree);
			String regType = AppPrefs.getString("signtype", null);
			if (StringUtils2.isNotEmpty(regType)) {
				if (regType.contains("2")) {
					setViewVisiableBySynchronization(dayRegistrationLayout);
				} else {
					setViewGoneBySynchronization(dayRegistrationLayout);
				}	
				if (regType.contains("1")) {
					setViewVisiableBySynchronization(futureButton);
				} else {
					setViewGoneBySynchronization(futureButton);
				}
				if (regType.contains("3")) {
					setViewVisiableBySynchronization(realTimeButton);
				} else {
					setViewGoneBySynchronization(realTimeButton);
				}
				if (regType.contains("4")) {
					setViewVisiableBySynchronization(appointmentButton);
				} else {
					setViewGoneBySynchronization(appointmentButton);
				}
				if (regType.contains("5")) {
					setViewVisiableBySynchronization(elasticClinicButton);
				} else {
					setViewGoneBySynchronization(elasticClinicButton);
				}
			}
		}

	   /**
	    * Every response dismisses the loading dialog, and a response that does not parse is
	    * ignored. In each branch, code "0" means success and "501" calls BaseActivity.getCaptcha.
	    * Only the protocol and type-5 branches show messageOut, or a generic retry message, for
	    * other codes.
	    */
	   ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String response, int type) {
			JSONObject result = JsonUtils.parseObject(response);
			loadingDialog.dismiss();
			if (type == REQ_REGISTER_TYPE_3 && result != null) {
				if ("0".equals(JsonUtils.getString(result, "code"))) {
					final JSONObject data = JsonUtils.getJSONObject(result, "data");
					if (data != null) {
						JSONArray dataListArr = JsonUtils.getJSONArray(data, "dataList");
						try {
							// The element is fetched only to test that dataList is not empty. On
							// an empty list a JSONException is thrown, navigation is skipped and
							// only the stack trace is printed.
							dataListArr.getJSONObject(0);
								Intent intent;
								if(AppConfig.isHos301()){
									intent = new Intent(YuyueNoticeActivity.this , DoctorSchemeAndMemoOf301.class);
								} else{
									intent = ActivityIntentFactory.createDoctorSchemeIntent(YuyueNoticeActivity.this);
								}
								intent.putExtra("deptid", getIntent().getStringExtra(""));
								intent.putExtra("docId", getIntent().getStringExtra("docId"));
								intent.putExtra("docName", getIntent().getStringExtra("docName"));
								intent.putExtra("pltHosId", getIntent().getStringExtra("schId"));
								intent.putExtra("categor", getIntent().getStringExtra("categor"));
								intent.putExtra("flag","1");
								startActivity(intent);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				} else if ("501".equals(JsonUtils.getString(result, "code"))) {
					BaseActivity.getCaptcha();
				}
			}
			if (type == REQ_TIPS && result != null) {
				if ("0".equals(JsonUtils.getString(result, "code"))) {
					final JSONObject data = JsonUtils.getJSONObject(result, "data");
					if (data != null) {
						String content = JsonUtils.getString(data, "content");
						if (StringUtils2.isNotEmpty(content)) {
							tipsText.setText("温馨提示:" + Html.fromHtml(content));
							
							setViewVisiableBySynchronization(tipsText);
						} else {
							setViewGoneBySynchronization(tipsText);
						}
					}

				} else if ("501".equals(JsonUtils.getString(result, "code"))) {
					BaseActivity.getCaptcha();
				}
			}

			if (type == REQ_PROTOCOL && result != null) {
				if ("0".equals(JsonUtils.getString(result, "code"))) {
					final JSONObject data = JsonUtils.getJSONObject(result, "data");
					if (data != null) {

						// The key is read exactly as the response spells it.
						orderProtocol = JsonUtils.getString(data, "orderProtocl");

						if (StringUtils2.isNotEmpty(orderProtocol)) {
							WebSettings webseting = noticeWebView.getSettings();
							webseting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							if (StringUtils2.isNotEmpty(orderProtocol)) {
								noticeWebView.loadDataWithBaseURL(null, orderProtocol, CONTENT_TYPE_HTML, CHARSET_UTF8, null);
							}
						}
						// Tips are requested after any successful protocol response that has a
						// data object, even when the notice HTML is empty.
						loadTips();
					}
				} else if ("501".equals(JsonUtils.getString(result, "code"))) {
					BaseActivity.getCaptcha();
				} else {
					String msg = JsonUtils.getString(result, "messageOut");
					if (StringUtils2.isNotEmpty(msg)) {
						alertMyDialog(msg);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}
			if (type == REQ_REGISTER_TYPE_4 && result != null) {
				if ("0".equals(JsonUtils.getString(result, "code"))) {
					final JSONObject data = JsonUtils.getJSONObject(result, "data");
					if (data != null) {
						JSONArray dataListArr = JsonUtils.getJSONArray(data, "dataList");
						try {
							// Same non-empty check as the type-3 branch: an empty list throws and
							// no screen opens.
							dataListArr.getJSONObject(0);
								Intent intent;
								if(AppConfig.isHos301()){
									intent = new Intent(YuyueNoticeActivity.this ,DoctorSchemeAndMemoOf301.class);
								}else{
									intent = ActivityIntentFactory.createDoctorSchemeIntent(YuyueNoticeActivity.this);
								}
								intent.putExtra("deptid", getIntent().getStringExtra(""));
								intent.putExtra("docId", getIntent().getStringExtra("docId"));
								intent.putExtra("docName", getIntent().getStringExtra("docName"));
								intent.putExtra("pltHosId", getIntent().getStringExtra("schId"));
								intent.putExtra("categor", getIntent().getStringExtra("categor"));
								intent.putExtra("flag","1");
								startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("501".equals(JsonUtils.getString(result, "code"))) {
					BaseActivity.getCaptcha();
				}
			}
			if (type == REQ_REGISTER_TYPE_5 && result != null) {
				if ("0".equals(JsonUtils.getString(result, "code"))) {
					final JSONObject data = JsonUtils.getJSONObject(result, "data");
					if (data != null) {
						JSONArray dataListArr = JsonUtils.getJSONArray(data, "dataList");
						try {
							// Same non-empty check: an empty dataList throws before an intent is
							// built.
							dataListArr.getJSONObject(0);
								Intent intent;
								if (AppConfig.isHos301()) {
									intent = new Intent(YuyueNoticeActivity.this,DoctorSchemeAndMemoOf301.class);
								} else {
									intent = ActivityIntentFactory.createDoctorSchemeIntent(YuyueNoticeActivity.this);
								}
								intent.putExtra("deptid", getIntent().getStringExtra(""));
								intent.putExtra("docId", getIntent().getStringExtra("docId"));
								intent.putExtra("docName", getIntent().getStringExtra("docName"));
								intent.putExtra("pltHosId", getIntent().getStringExtra("schId"));
								intent.putExtra("categor",getIntent().getStringExtra("categor"));
								intent.putExtra("flag","1");
								startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("501".equals(JsonUtils.getString(result, "code"))) {
					BaseActivity.getCaptcha();
				}else {
					String msg = JsonUtils.getString(result, "messageOut");
					if (StringUtils2.isNotEmpty(msg)) {
						alertMyDialog(msg);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result pair clears "sign" and closes the page; every other result
		// passes straight to the superclass.
		if(requestCode == 46 && resultCode == 1) {
			AppPrefs.putString("sign" , null);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancelling the loading dialog aborts the request that is in flight, so its callback branch
	 * does not navigate.
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requestClient.cancel();
			loadingDialog.dismiss();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, with repeat count 0, finishes the activity, and the key event is
		// still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
