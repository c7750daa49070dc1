/*
 * Shows one doctor's details, bookable schedule rows and an optional web intro page, then routes a
 * picked schedule row to the clinic-period or order-confirmation screen. Context such as doctor
 * id, department, registration type and hospital id is read from AppPrefs, and each server call is
 * tagged with a request-type constant. When there is a usable docId, the doctor-detail response
 * triggers the schedule query, and the schedule response triggers loading the intro URL into the
 * WebView. The schemes list is shared with SchemeAdapter, which calls back onLoginChecked; that
 * leads to navigateToOrder, sometimes after a fee query. Collect and cancel-collect requests flip
 * the save button's tag between "add" and "cancel".
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CalendarAdapter;
import com.drarodor.cloud2.adapter.SchemeAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.SchemeInfo;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.FileUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生详情和排班
 */
public class DoctorSchemeAndMemoOf301 extends BaseActivity implements SchemeAdapter.OnLoginCheckListener {
	/**
	 * Request-type tags passed to requestManager and handed back to responseListener.onResponse,
	 * which dispatches on them. They must stay distinct from each other and from shareRequestType.
	 */
	private static final int QUERY_DOCTOR_DETAIL = 0X1;
	private static final int QUERY_SCHEDULE = 0x2;
	private static final int QUERY_FEE = 0x3;
	private static final int ADD_COLLECT = 0x5;
	private static final int CANCEL_COLLECT = 0x6;

	/**
	 * Schedule cache file under AppDataStore's temp dir. querySchedules deletes and resets it
	 * before each request, and parseSchedules rewrites it on a code "0" response.
	 */
	private static final String SCHEME_FILE_NAME = "scheme.dat";

	private TextView doctorNameText = null;
	private TextView goodAtText = null;
	private TextView doctorTitleText = null;
	private TextView doctorSexText = null;
	private RelativeLayout scheduleLayout = null;
	private ImageView findDoctorImage = null;
	private ImageView doctorImage = null;
	private Button saveDoctorButton = null;

	private ListView schemeListView = null;
	private TextView deptNameView = null;

	private String fromWhere = null;
	private SchemeAdapter schemeAdapter = null;
	private TextView moneyText = null;

	private RadioGroup radioGroup = null;
	private RadioButton doctorInfoRadio = null;
	private RadioButton registrationRadio = null;

	private TextView noDataText = null;
	private String introUrl = null;
	private WebView docInfoWebView = null;

	/**
	 * Request-type tag for the share request, distinct from the other tags so onResponse reaches
	 * the share branch.
	 */
	private final int shareRequestType = 4;

	/**
	 * Loading dialog shown before the detail, collect and schedule requests. onResponse dismisses
	 * it at the start of every response, and progressListener dismisses it on cancel.
	 */
	private final LoadingDialog progressHelper = new LoadingDialog();
	protected HttpRequester requestManager = new HttpRequester();
	private String docId = null;
	private String doctorName = null;
	private String schemeId = null;
	private String categor = null;
	private String categorName = null;
	private String deptId = null;
	private String deptName = null;
	private TextView feeNameText = null;

	private String docTitle = "";
	// 挂号类型
	private String registerSign = AppPrefs.getString("sign", null);
	// 医院 id
	private String hosId = AppPrefs.getString("hosId", "");
	private String hosName = null;
	/**
	 * Final list instance handed to SchemeAdapter in initViews. It is only cleared and refilled in
	 * place, so the adapter keeps seeing the same rows after notifyDataSetChanged.
	 */
	private final ArrayList<SchemeInfo> schemes = new ArrayList<SchemeInfo>();

	// 挂号费用
	private String regFee = null;
	// 擅长
	private String goodAt = null;
	private String herenId = null;
	// 展示名医信息
	private String showDoctorCard = null;

	// 是否已提前加载好排班
	private boolean hasPreloadedSchedules = false;

	/**
	 * initViews must run before the prefs reads below, because they write into the TextViews it
	 * looks up; loadDoctorData then starts the request chain.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.doctor_scheme_memo_of_301);

		rightButton = (Button) findViewById(R.id.iv_backtitle);
		initViews();

		// Context for this doctor is taken from AppPrefs rather than from Intent extras; only
		// fromWhere comes from the Intent.
		schemeId = AppPrefs.getString("schemeId", null);
		doctorName = AppPrefs.getString("doctorname", null);
		categor = AppPrefs.getString("categor", null);
		categorName = AppPrefs.getString("categorName", null);
		deptId = AppPrefs.getString("deptid", "");
		deptName = AppPrefs.getString("departName", "");

		// Hospital-scoped settings are keyed by the hosId field, which was read from prefs when
		// the field was initialized. loadDoctorData later appends query parameters to introUrl.
		introUrl = AppPrefs.getScopedString("DOC_INTRO_URL", hosId, "");
		showDoctorCard = AppPrefs.getScopedString("IF_SHOW_DOCTOR_CARD", hosId, "");
		// The unit suffix is always appended, so an empty stored fee shows just "元".
		// parseSchedules replaces this text with the fee from the schedule rows.
		regFee = AppPrefs.getString("regFee", "") + "元";
		moneyText.setText(regFee);
		goodAt = AppPrefs.getString("goodAt", "");
		goodAtText.setText(goodAt);

		// A non-empty static date selection from CalendarAdapter switches the schedule query to
		// querySchedulesByDate for those dates.
		if (CalendarAdapter.selectedDates != null && CalendarAdapter.selectedDates.size() > 0) {
			hasPreloadedSchedules = true;
		}

		loadDoctorData();

		saveDoctorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in goes to LoginActivity with this screen's fromWhere,
				// and this screen finishes instead of waiting for a result.
				if (!isLogin()) {
					AppPrefs.putString("0000", "1006");
					Intent registerIntent = new Intent(DoctorSchemeAndMemoOf301.this, LoginActivity.class);
					registerIntent.putExtra("fromWhere", fromWhere);
					startActivity(registerIntent);
					finish();
				} else {
					// The tag is set to "add" or "cancel" by fillDoctorInfo and by the collect
					// responses. "add" sends the collect request; any other tag sends the cancel
					// request.
					if (saveDoctorButton.getTag().equals("add")) {
						addCollect();
					} else {
						cancelCollect();
					}
				}
			}
		});

		// When this hospital configures a fee label, it replaces the fee caption, with a colon
		// appended.
		String registerAmountDisplay = AppPrefs.getScopedString("REGISTER_AMOUNT_DISP_CONTENT", AppPrefs.getString("hosId", ""), "");
		if (!TextUtils.isEmpty(registerAmountDisplay)) {
			feeNameText.setText(registerAmountDisplay + ":");
		}
	}

	/**
	 * 添加收藏
	 */
	private void addCollect() {
		// Builds a collect request for docId with collectType "2". On success the response handler
		// switches the button to the cancel state, and a blank docId shows an alert instead of
		// sending anything.
		if (!NetworkUtils.isNetworkAvailable(DoctorSchemeAndMemoOf301.this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		if (!TextUtils.isEmpty(docId)) {
			try {
				JSONObject parameter = new JSONObject();
				parameter.put("sysCode", AppPrefs.getString("sysCode", null));
				parameter.put("psnId", AppPrefs.getString("psnId", null));
				parameter.put("collectContent", docId);
				parameter.put("collectType", "2");
				// 获取服务端数据
				progressHelper.show(DoctorSchemeAndMemoOf301.this, "正在添加收藏中...", progressListener);
				requestManager.request("100601", parameter.toString(), AppPrefs.getString("token", ""), responseListener, ADD_COLLECT);
			} catch (JSONException e) {
			}
		} else {
			alertMyDialog("当前医生不支持此操作！");
		}
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect() {
		// Mirror of addCollect: same parameters and collectType but service code "100604" and
		// request type CANCEL_COLLECT. On success the handler switches the button back to "add".
		if (!NetworkUtils.isNetworkAvailable(DoctorSchemeAndMemoOf301.this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		if (StringUtils2.isNotBlank(docId)) {
			try {
				JSONObject parameter = new JSONObject();
				parameter.put("sysCode", AppPrefs.getString("sysCode", null));
				parameter.put("psnId", AppPrefs.getString("psnId", null));
				parameter.put("collectContent", docId);
				parameter.put("collectType", "2");
				// 获取服务端数据
				progressHelper.show(DoctorSchemeAndMemoOf301.this, "正在取消收藏中...", progressListener);
				requestManager.request("100604", parameter.toString(), AppPrefs.getString("token", null), responseListener, CANCEL_COLLECT);
			} catch (JSONException e) {
			}
		} else {
			alertMyDialog("当前医生不支持此操作！");
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		feeNameText = (TextView) findViewById(R.id.fee_name_text);
		moneyText = (TextView) findViewById(R.id.money_text);
		goodAtText = (TextView) findViewById(R.id.goodat_txt);
		saveDoctorButton = (Button) findViewById(R.id.save_doctor);

		doctorNameText = (TextView) findViewById(R.id.tv_doctor_name);
		doctorImage = (ImageView) findViewById(R.id.iv_doctor_img);
		findDoctorImage = (ImageView) findViewById(R.id.img_find_doctor_info);
		doctorTitleText = (TextView) findViewById(R.id.tv_doctor_title);
		doctorSexText = (TextView) findViewById(R.id.tv_doctor_sex);
		radioGroup = (RadioGroup) findViewById(R.id.rg_view);
		doctorInfoRadio = (RadioButton) findViewById(R.id.rb_doctor_info);
		registrationRadio = (RadioButton) findViewById(R.id.rb_registration);

		// The default tab is checked before the listener is attached, so this first check does not
		// run the listener while noDataText and docInfoWebView, assigned further down, are still
		// null.
		radioGroup.check(registrationRadio.getId());
		// Switching tabs shows exactly one of the schedule list, the WebView or the "no data"
		// text. The schedule tab depends on whether schemes has rows; the info tab depends on
		// whether introUrl is empty.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_registration:
					docInfoWebView.setVisibility(View.GONE);
					noDataText.setText("无详情信息");
					if (schemes == null || schemes.size() <= 0) {
						noDataText.setVisibility(View.VISIBLE);
						scheduleLayout.setVisibility(View.GONE);
					} else {
						noDataText.setVisibility(View.GONE);
						scheduleLayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.rb_doctor_info:
					scheduleLayout.setVisibility(View.GONE);
					noDataText.setText("无详情信息");
					if (introUrl == null || introUrl.equals("")) {
						noDataText.setVisibility(View.VISIBLE);
						docInfoWebView.setVisibility(View.GONE);
					} else {
						noDataText.setVisibility(View.GONE);
						docInfoWebView.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});

		// These views are looked up only after the listener above is set. The listener reads them
		// only when the user later changes tabs.
		noDataText = (TextView) findViewById(R.id.tv_nodata);
		noDataText.setText("无详情信息");
		docInfoWebView = (WebView) findViewById(R.id.web_doc_info);
		WebSettings webSettings = docInfoWebView.getSettings();
		// The intro page runs with JavaScript and DOM storage on and caching off, so every load
		// fetches fresh content.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		scheduleLayout = (RelativeLayout) findViewById(R.id.rl_schedule);
		schemeListView = (ListView) findViewById(R.id.lv_scheme);
		deptNameView = (TextView) findViewById(R.id.tv_dept_name);
		fromWhere = getIntent().getStringExtra("fromWhere");
		// The adapter gets the shared schemes list and this activity as its login-check listener,
		// so a chosen row leads back to onLoginChecked.
		schemeAdapter = new SchemeAdapter(DoctorSchemeAndMemoOf301.this, fromWhere, schemes, this);
		schemeListView.setAdapter(schemeAdapter);
		schemeAdapter.notifyDataSetChanged();
		ListViewUtils.setListViewHeightBasedOnChildren(schemeListView);

		// docId defaults to "". loadDoctorData treats a blank id or "0" as a doctor with no detail
		// or collect support.
		docId = AppPrefs.getString("docId", "");
		deptNameView.setText(AppPrefs.getString("departName", null));
		findDoctorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDoctor();
			}
		});
	}

	// 医生详情缓存文件名
	private String doctorCacheFileName() {
		// The cache name joins hosId and docId, so hosId "12" with docId "345" gives
		// "h12d345.dat".
		return "h" + hosId + "d" + docId + ".dat";
	}

	/**
	 * Titles and tab labels are set on every resume from AppConfig flags and registerSign, the
	 * registration type read from prefs "sign".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.isRegistrationTitleByType()) {
			if (registerSign.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
				setTitle("挂号");
			} else {
				setTitle("预约");
			}
		} else {
			setTitle(getString(R.string.title_doctor_scheme_and_memo));
		}

		fromWhere = getIntent().getStringExtra("fromWhere");
		// The "当日挂号" label applies only when one of the two tab-style flags is on and the type is
		// day registration. Otherwise the label follows the same title-by-type rule as the screen
		// title.
		if (((AppConfig.isDoctorInfoTabStyle())||(AppConfig.isDayRegistrationTabStyle())) && registerSign.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode())) {
			registrationRadio.setText("当日挂号");
		} else {

			if (AppConfig.isRegistrationTitleByType()) {
				if (registerSign.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
					registrationRadio.setText("挂号");
				} else {
					registrationRadio.setText("预约");
				}
			} else {
				registrationRadio.setText("预约挂号");
			}
		}

		if (AppConfig.isDoctorInfoTabStyle()) {
			doctorInfoRadio.setText("医生信息");
		} else {
			doctorInfoRadio.setText("医生详情");
		}
	}

	/**
	 * 加载详情
	 */
	private void loadDoctorData() {
		schemes.clear();
		doctorNameText.setText(doctorName + "（" + categorName + "）");

		// For a blank or "0" docId, the detail request and the collect button are skipped and
		// schedules are queried right away. Otherwise the detail response starts the schedule
		// query.
		if (!StringUtils2.isNotBlank(docId) || docId.equals("0")) {
			// 不能收藏
			setViewGoneBySynchronization(saveDoctorButton);
			if (hasPreloadedSchedules) {
				querySchedulesByDate(CalendarAdapter.selectedDates);
			} else {
				querySchedules();
			}
		} else {
			// 加载详情
			queryDoctorDetail();
			// The parameters are appended with no leading separator, so the stored intro URL's own
			// ending comes right before "sysCode=". This happens only on the docId branch, so for
			// other doctors the URL is loaded as stored.
			if (!TextUtils.isEmpty(introUrl)) {
				introUrl += "sysCode=" + AppPrefs.getString("sysCode", "") + "&docId=" + docId + "&hosId=" + hosId + "&deptId=" + AppPrefs.getString("deptid", "");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 分享医生到二维码页面
	 */
	private void shareDoctor() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject parameters = new JSONObject();

		try {
			// Shares this doctor by docId. The response goes to the shareRequestType branch, which
			// opens DoctorQrCodeInfoActivity with the returned share texts and app ids.
			parameters.put("shareSource", "3");
			parameters.put("shareType", "2");
			parameters.put("id", docId);
			parameters.put("sysCode", AppPrefs.getString("sysCode", ""));
			// Unlike the other requests, this one goes through httpRequester rather than
			// requestManager and shows no loading dialog.
			httpRequester.request("100225", parameters.toString(), AppPrefs.getString("token", ""), responseListener, shareRequestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 医生详情
	 */
	private void queryDoctorDetail() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("hosId", hosId);
			parameter.put("docId", docId);

			// The department id is sent only when AppConfig scopes doctor detail by department;
			// otherwise it is sent as an empty string.
			parameter.put("deptId", AppConfig.isDeptScopedDoctorDetail() ? deptId : "");
			parameter.put("psnId", AppPrefs.getString("psnId", ""));
			parameter.put("sysCode", AppPrefs.getString("sysCode", null));
			// 获取服务端数据
			progressHelper.show(this, "正在查询中...", progressListener);
			requestManager.request("100507", parameter.toString(), AppPrefs.getString("token", null), responseListener, QUERY_DOCTOR_DETAIL);
		} catch (JSONException e) {
		}
	}

	/**
	 * 排班信息
	 */
	private void querySchedules() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}

		// 先把上次缓存文件文件删掉
		String jsonTempDir = AppDataStore.getTmpDir();

		// The previous schedule cache is deleted and reset before the new request, so a failed
		// query does not leave the old rows' file in place.
		FileUtils.deleteDirectory(jsonTempDir + SCHEME_FILE_NAME, true);

		AppDataStore.putJson(jsonTempDir + SCHEME_FILE_NAME, null);

		JSONObject reqParameter = new JSONObject();
		try {
			reqParameter.put("docId", docId);
			// The service code depends on registerSign: day registration and elastic clinic share
			// one code, appointment registration and appointment have their own, and any other
			// type keeps this default.
			String serviceCode = "10070601";

			// 按挂号类型选择排班服务编码
			if (registerSign.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode())) {
				// 查询当天排班
				serviceCode = "10070401";
			} else if (registerSign.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
				// 查询当天排班
				serviceCode = "10070401";
			} else if (registerSign.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
				serviceCode = "10070201";
			} else if (registerSign.equals(CommonCodes.RegistrationType.APPOINMENT.getCode())) {
				serviceCode = "10071701";
			}
			reqParameter.put("resType", registerSign);
			// isFlexible is "0" only for the elastic-clinic type and "1" for every other type.
			if (registerSign.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
				reqParameter.put("isFlexible", "0");
			} else {
				reqParameter.put("isFlexible", "1");
			}
			reqParameter.put("deptId", AppPrefs.getString("deptid", ""));
			reqParameter.put("hosId", hosId);
			reqParameter.put("sysCode", AppPrefs.getString("sysCode", ""));
			reqParameter.put("categor", AppPrefs.getString("categor", ""));
			progressHelper.show(this, "正在查询中...", progressListener);
			requestManager.request(serviceCode, reqParameter.toString(), AppPrefs.getString("token", ""), responseListener, QUERY_SCHEDULE);
		} catch (JSONException e) {
		}

	}

	/**
	 * 直接选择日期时查询排班
	 * @param selectedDates
	 */
	private void querySchedulesByDate(List<String> selectedDates) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		// The fastjson object is used so that the selectedDates list can be put directly under
		// schDateList. The response uses QUERY_SCHEDULE, so it is parsed the same way as
		// querySchedules.
		com.alibaba.fastjson.JSONObject parameter = new com.alibaba.fastjson.JSONObject();
		try {
			parameter.put("sysCode", AppPrefs.getString("sysCode", null));
			parameter.put("hosId", hosId);
			parameter.put("docId", docId);
			parameter.put("deptId", deptId);
			// The list comes from CalendarAdapter.selectedDates, which onCreate has already
			// checked to be non-empty.
			parameter.put("schDateList", selectedDates);
			// 获取服务端数据
			progressHelper.show(this, "正在查询中...", progressListener);
			httpRequester.request("100730", parameter.toString(), AppPrefs.getString("token", ""), responseListener, QUERY_SCHEDULE);

		} catch (Exception e) {
		}
	}

	/**
	 * 指定排班的挂号费用
	 */
	private void queryRegFee() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}

		JSONObject parameter = new JSONObject();
		try {
			parameter.put("hosId", hosId);
			// The schedule id comes from prefs "extend" or "schemeId", chosen by an AppConfig
			// flag.
			if (AppConfig.isExtendAsScheduleId()) {
				parameter.put("schId", AppPrefs.getString("extend", ""));
			} else {
				parameter.put("schId", AppPrefs.getString("schemeId", null));
			}

			parameter.put("docId", docId);
			parameter.put("deptId", AppPrefs.getString("deptid", ""));
			parameter.put("ampm", AppPrefs.getString("resTimeSign", ""));
			String resDate = AppPrefs.getString("resDate", "");
			// resDate must hold at least eight characters, or substring throws. It is split 4/2/2
			// with slashes, so "12345678" is sent as "1234/56/78".
			parameter.put("resDate", resDate.substring(0, 4) + "/" + resDate.substring(4, 6) + "/" + resDate.substring(6, 8));
			parameter.put("startTime", "");
			parameter.put("endTime", "");
			// This request shows no loading dialog. The QUERY_FEE response stores allFee and then
			// calls navigateToOrder.
			parameter.put("sysCode", AppPrefs.getString("sysCode", null));
			// 获取服务端数据
			requestManager.request("100727", parameter.toString(), AppPrefs.getString("token", null), responseListener, QUERY_FEE);

		} catch (JSONException e) {
		}
	}

	/**
	 * 填充医生信息
	 * 
	 * @param result
	 */
	private void fillDoctorInfo(JSONObject result) {

		// 主要内容
		JSONObject dataMap = JsonUtils.getJsonObject(result, "data");
		// Without a data object nothing on screen changes, and the collect button keeps whatever
		// visibility it already had.
		if (dataMap != null) {
			// 医生姓名
			String docNameValue = JsonUtils.getString(dataMap, "docName");
			if (StringUtils2.isNotBlank(docNameValue)) {
				doctorName = docNameValue;
				AppPrefs.putString("doctorname", docNameValue);
			}

			String docPhotoKey = JsonUtils.getString(dataMap, "docPhoto");
			// The photo key is handed to ImageLoader with the download dir, and
			// R.drawable.iv_doctor_img is the fallback image.
			ImageLoader.loadImage(doctorImage, docPhotoKey, AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);

			// 医生级别
			docTitle = JsonUtils.getString(dataMap, "docTitle");
			if (!TextUtils.isEmpty(docTitle)) {
				doctorTitleText.setText(docTitle);
			}

			// docTitle is saved to prefs even when empty, and it is later passed to the QR-code
			// screen in the share intent.
			AppPrefs.putString("doctorTitle", docTitle);

			// 性别
			String docSexValue = JsonUtils.getString(dataMap, "docSex");
			if (!TextUtils.isEmpty(docSexValue)) {
				doctorSexText.setText(docSexValue);
			}

			hosName = JsonUtils.getString(dataMap, "hosName");
			herenId = JsonUtils.getString(dataMap, "herenId");
			// A goodAt value from prefs wins. The server's goodat is used only when prefs had
			// none, and "暂无" when both are empty.
			if (TextUtils.isEmpty(goodAt)) {
				goodAt = JsonUtils.getString(dataMap, "goodat");
				if (TextUtils.isEmpty(goodAt)) {
					goodAt = "暂无";
				}
				goodAtText.setText(goodAt);
			}

			// The doctor-card icon, which starts sharing, is visible only when the hospital
			// setting equals the SHOW code and the response carries a herenId.
			findDoctorImage.setVisibility(!TextUtils.isEmpty(showDoctorCard) && showDoctorCard.equals(CommonCodes.ShowHideOption.SHOW.getCode()) && !TextUtils.isEmpty(herenId) ? View.VISIBLE : View.GONE);

			// 是否为专家
			String isExpertValue = JsonUtils.getString(dataMap, "isExpert");
			// 展示医生收藏按钮
			String ifCollect = AppPrefs.getScopedString("IF_COLLECT", hosId, "");
			// 展示医生收藏
			if (StringUtils2.isNotBlank(ifCollect) && "0".equals(ifCollect)) {
				// isExpert 为 0 时展示收藏按钮
				if (StringUtils2.isNotBlank(isExpertValue) && isExpertValue.equals("0")) {
					// The collect button is shown only when the hospital's IF_COLLECT is "0" and
					// isExpert is "0". Every other combination hides it.
					String isCollectValue = JsonUtils.getString(dataMap, "isCollect");
					setViewVisiableBySynchronization(saveDoctorButton);
					// isCollect "0" means the doctor is already collected, so the button offers
					// cancel; any other value, including a missing one, offers add.
					if ("0".equals(isCollectValue)) {
						saveDoctorButton.setBackgroundResource(R.drawable.ic_cancel_collection);
						saveDoctorButton.setTag("cancel");
					} else {
						saveDoctorButton.setBackgroundResource(R.drawable.ic_add_collection);
						saveDoctorButton.setTag("add");
					}

				} else {
					setViewGoneBySynchronization(saveDoctorButton);
				}
			} else {
				setViewGoneBySynchronization(saveDoctorButton);
			}
		}
	}

	/**
	 * 响应数据处理
	 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String data, int requestType) {

			String jsonString = data;
			// Every response is parsed, and the loading dialog is closed before dispatching on
			// requestType.
			JSONObject data2Json = JsonUtils.parse(jsonString);

			progressHelper.dismiss();

			if (requestType == QUERY_DOCTOR_DETAIL) {

				// Only a code "0" detail response is cached and shown. The schedule query below
				// runs whatever the code, so the schedules still load after a failed detail
				// request.
				if ("0".equals(JsonUtils.getString(data2Json, "code"))) {
					AppDataStore.saveTmpJson14(data2Json, doctorCacheFileName());
					fillDoctorInfo(data2Json);
				}
				if (hasPreloadedSchedules) {
					querySchedulesByDate(CalendarAdapter.selectedDates);
				} else {
					querySchedules();
				}
			} else if (requestType == QUERY_SCHEDULE) {
				// The intro page loads only after the schedule response has been handled, so both
				// tabs are filled once the request chain ends.
				parseSchedules(data2Json);
				if (introUrl == null || introUrl.equals("")) {
					noDataText.setText("无详情信息");
				} else {
					docInfoWebView.loadUrl(introUrl);

					// The client is attached after loadUrl. It keeps links clicked inside the page
					// in this WebView by loading them in the same view and returning true.
					docInfoWebView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);

							return true;
						}
					});
				}
			} else {
				if (requestType == ADD_COLLECT) {
					if (data2Json != null) {
						if ("0".equals(JsonUtils.getString(data2Json, "code"))) {
							// On a collect success the tag becomes "cancel", so the next click on
							// the button sends cancelCollect.
							saveDoctorButton.setTag("cancel");
							saveDoctorButton.setBackgroundResource(R.drawable.ic_cancel_collection);
							alertMyDialog("您已成功收藏该医生");
						} else if ("501".equals(JsonUtils.getString(data2Json, "code"))) {
							// Code "501" on any of the request types handled here calls getCaptcha
							// instead of showing an error.
							getCaptcha();
						} else {
							String msgOut2 = JsonUtils.getString(data2Json, "messageOut");
							if (StringUtils2.isNotBlank(msgOut2)) {
								alertMyDialog(msgOut2);
							} else {
								alertMyDialog("网络不稳定，请稍后重试！");
							}
						}
					} else {
						// When the body did not parse, messageOut is looked up on the null object
						// and shown only if the lookup yields text.
						String msgOut2 = JsonUtils.getString(data2Json, "messageOut");
						if (!TextUtils.isEmpty(msgOut2)) {
							alertMyDialog(msgOut2);
						}
					}
				} else if (requestType == CANCEL_COLLECT) {
					if (data2Json != null) {
						if ("0".equals(JsonUtils.getString(data2Json, "code"))) {
							saveDoctorButton.setBackgroundResource(R.drawable.ic_add_collection);
							saveDoctorButton.setTag("add");
							alertMyDialog("您已取消收藏该医生");
						} else if ("501".equals(JsonUtils.getString(data2Json, "code"))) {
							getCaptcha();
						} else {

							String msgOut2 = JsonUtils.getString(data2Json, "messageOut");
							if (StringUtils2.isNotBlank(msgOut2)) {
								alertMyDialog(msgOut2);
							} else {
								alertMyDialog("网络不稳定，请稍后重试！");
							}
						}
					} else {
						String errorMsg = JsonUtils.getString(data2Json, "messageOut");
						if (!TextUtils.isEmpty(errorMsg)) {
							alertMyDialog(errorMsg);
						}
					}
				} else if (requestType == QUERY_FEE) {
					if (data2Json != null) {
						if ("0".equals(JsonUtils.getString(data2Json, "code"))) {
							JSONObject object = JsonUtils.getJsonObject(data2Json, "data");
							if (object != null) {
								// This local regFee shadows the field, so the fee caption on
								// screen is left unchanged. Only prefs "regFee" is updated, and
								// prefs "fee" is cleared first.
								String regFee = JsonUtils.getString(object, "allFee");
								AppPrefs.putString("fee", "");
								if (StringUtils2.isNotBlank(regFee)) {
									AppPrefs.putString("regFee", regFee);
									if (StringUtils2.isNotBlank(registerSign)) {
										// Navigation continues only after a non-blank allFee has
										// been stored; a blank fee ends the flow with no message.
										navigateToOrder();
									}
								}
							}
						} else if ("501".equals(JsonUtils.getString(data2Json, "code"))) {
							getCaptcha();
						} else {
							String errorMsg = JsonUtils.getString(data2Json, "messageOut");
							if (StringUtils2.isNotBlank(errorMsg)) {
								alertMyDialog(errorMsg);
							} else {
								alertMyDialog("网络不稳定，请稍后重试！");
							}
						}
					} else {
						String errorMsg = JsonUtils.getString(data2Json, "messageOut");
						if (!TextUtils.isEmpty(errorMsg)) {
							alertMyDialog(errorMsg);
						}
					}

				} else if (requestType == shareRequestType) {
					// 销毁等待视图
					progressHelper.dismiss();
					// A missing body and a non-"0" code with a blank message both end the share
					// silently.
					if (data2Json != null) {
						if ("0".equals(JsonUtils.getString(data2Json, "code"))) {
							JSONObject jsonObject = JsonUtils.getJsonObject(data2Json, "data");
							if (jsonObject != null) {

								String shareSubject = JsonUtils.getString(jsonObject, "shareSubject");
								String shareContent = JsonUtils.getString(jsonObject, "shareContent");
								String shareUrl = JsonUtils.getString(jsonObject, "shareUrl");
								String downloadUrl = JsonUtils.getString(jsonObject, "downloadUrl");

								String appId_wx = "";
								String appId_qq = "";
								JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "accountInfo");

								// Each accountInfo entry with shareTargetCode "1" sets appId_qq
								// and each with "0" sets appId_wx. If several entries share a
								// code, the last one wins.
								if (jsonArray != null && jsonArray.length() > 0) {
									try {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject object = jsonArray.getJSONObject(i);
											String shareTargetCode = JsonUtils.getString(object, "shareTargetCode");
											String shareId = JsonUtils.getString(object, "shareId");
											String shareKey = JsonUtils.getString(object, "shareKey");

											if (StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("1")) {
												// 获取qq appId
												appId_qq = shareId;
											} else if (StringUtils2.isNotBlank(shareTargetCode) && shareTargetCode.equals("0")) {
												// 获取微信 appId
												appId_wx = shareId;
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// The doctor name, title, hospital and department come from fields
								// filled by onCreate and fillDoctorInfo, and the share texts come
								// from this response.
								Intent doctorQrCodeInfo = new Intent(DoctorSchemeAndMemoOf301.this, DoctorQrCodeInfoActivity.class);
								doctorQrCodeInfo.putExtra("downloadurl", downloadUrl);
								doctorQrCodeInfo.putExtra("docName", doctorName);
								doctorQrCodeInfo.putExtra("docTitle", docTitle);
								doctorQrCodeInfo.putExtra("hosName", hosName);
								doctorQrCodeInfo.putExtra("deptName", deptName);
								doctorQrCodeInfo.putExtra("title", shareSubject);
								doctorQrCodeInfo.putExtra("appId_wx", appId_wx);
								doctorQrCodeInfo.putExtra("appId_qq", appId_qq);
								doctorQrCodeInfo.putExtra("content", shareContent);
								doctorQrCodeInfo.putExtra("shareUrl", shareUrl);
								startActivity(doctorQrCodeInfo);
							} else {
								alertMyDialog("暂无数据！");
							}

						} else if ("501".equals(JsonUtils.getString(data2Json, "code"))) {
							getCaptcha();
						} else {
							String errorMsg = JsonUtils.getString(data2Json, "messageOut");
							if (StringUtils2.isNotBlank(errorMsg)) {
								alertMyDialog(errorMsg);
							}
						}
					}
				}

			}
		}
	};

	/**
	 * 取消请求并关闭加载框
	 */

	private final LoadingDialog.LoadingCallback progressListener = new LoadingDialog.LoadingCallback() {
		// Passed to every progressHelper.show call. Cancelling the dialog cancels requestManager's
		// pending request and closes the dialog.
		@Override
		public void onCancel() {
			requestManager.cancel();
			progressHelper.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 1 from request codes 15, 6 and 5, and result 9 from codes 6 and 5, are passed up
		// to the caller before finishing. Code 18 is ignored, and any other request code finishes
		// this screen with no result set.
		if (requestCode == 15) {
			if (resultCode == 1) {
				setResult(1);
				finish();
			}
		} else if (requestCode == 6) {
			if (resultCode == 1) {
				setResult(1);
				finish();
			} else if (resultCode == 9) {
				setResult(9);
				finish();
			}
		} else if (requestCode == 18) {
			// 无需处理
		} else if (requestCode == 5) {
			fromWhere = this.getIntent().getStringExtra("fromWhere");
			if (resultCode == 1) {
				setResult(1);
				finish();
			} else if (resultCode == 9) {
				setResult(9);
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// ActivityCollector.release() is called before the superclass teardown.
		ActivityCollector.release();
		super.onDestroy();
	}

	/**
	 * 解析排班数据
	 * 
	 * @param data2Json
	 *            返回的数据
	 */
	private void parseSchedules(JSONObject data2Json) {
		// The list is rebuilt only for a code "0" response. Any other code leaves schemes as it
		// was, with no alert, and the UI refresh below still runs.
		if ("0".equals(JsonUtils.getString(data2Json, "code"))) {

			AppDataStore.saveTmpJson12(data2Json, SCHEME_FILE_NAME);

			// 主要内容
			JSONObject dataMap2 = JsonUtils.getJsonObject(data2Json, "data");

			JSONArray ary = JsonUtils.getJsonArray(dataMap2, "dataList");

			// The list is cleared in place rather than replaced, because the adapter holds this
			// same instance.
			if (schemes != null && schemes.size() > 0) {
				schemes.clear();
			}

			// A code "0" response with a missing or empty dataList leaves schemes empty and shows
			// the "no schedule" alert.
			if (ary != null && ary.length() > 0) {

				for (int i = 0; i < ary.length(); i++) {
					JSONObject json = JsonUtils.getJsonObjectAt(ary, i);
					if (json != null) {
						// 预约日期
						String shcedule = JsonUtils.getString(json, "schDate");
						// 预约排班号
						String scheduleId = JsonUtils.getString(json, "schId");
						// 排班状态
						String schedulestate = JsonUtils.getString(json, "schState");
						// 时间段标识上下午
						String scheduleTimes = JsonUtils.getString(json, "ampm");
						// 预约费用
						String fee = JsonUtils.getString(json, "regFee");
						String checkFee = JsonUtils.getString(json, "fee");

						// 科室编号
						String schDeptId = JsonUtils.getString(json, "deptId");
						// 科室名称
						String schDeptName = JsonUtils.getString(json, "deptName");
						// 排班状态名称
						String schStateName = JsonUtils.getString(json, "schStateName");
						// 医生姓名
						String schDocName = JsonUtils.getString(json, "docName");

						String categor = JsonUtils.getString(json, "categor");
						String categorName = JsonUtils.getString(json, "categorName");

						String extend = JsonUtils.getString(json, "extend");
						// 获取挂号费，金额
						regFee = JsonUtils.getString(json, "regFee") + "元";
						// 设置属性值
						SchemeInfo scheme = new SchemeInfo();

						// The index is the position in dataList, so a null entry that was skipped
						// leaves a gap; for example, items 0 and 2 are kept as indices 0 and 2.
						// Slashes are stripped from schDate before it is stored as resDate.
						scheme.setIndex(i);
						if (StringUtils2.isNotBlank(shcedule) && shcedule.contains("/")) {
							shcedule = shcedule.replace("/", "");
						}
						scheme.setResDate(shcedule);
						scheme.setImg(schedulestate);
						scheme.setResTimeSign(scheduleTimes);
						scheme.setSchemeId(scheduleId);
						scheme.setRegFee(fee);
						scheme.setFee(checkFee);
						scheme.setSchStateName(schStateName);
						scheme.setCategor(categor);
						scheme.setCategorName(categorName);
						scheme.setDeptId(schDeptId);
						scheme.setDeptName(schDeptName);
						scheme.setExtend(extend);
						scheme.setDocName(schDocName);
						schemes.add(scheme);
					}
				}

			} else {
				alertMyDialog("该医生暂无排班");
			}
		}

		// The adapter refresh and the list re-measure run after every schedule response, whether
		// or not the rows changed.
		schemeAdapter.notifyDataSetChanged();

		ListViewUtils.setListViewHeightBasedOnChildren(schemeListView);

		// Panel visibility is updated only while the schedule tab is checked. On the info tab, the
		// tab listener applies it when the user switches back.
		if (radioGroup.getCheckedRadioButtonId() == registrationRadio.getId()) {
			if (schemes == null || schemes.size() <= 0) {
				noDataText.setVisibility(View.VISIBLE);
				scheduleLayout.setVisibility(View.GONE);
			} else {
				noDataText.setVisibility(View.GONE);
				scheduleLayout.setVisibility(View.VISIBLE);
			}
		}

		// regFee was overwritten by each row in the loop, so the last row's fee is shown. Rows
		// with fees "5" and "10" end up showing "10元".
		if (!TextUtils.isEmpty(regFee)) {
			moneyText.setText(regFee);
		}

		if (TextUtils.isEmpty(goodAt)) {
			goodAt = "暂无";
		}
	}

	/**
	 * Called through SchemeAdapter's login-check listener. Day-registration and elastic-clinic
	 * types fetch the real fee first when the hospital's IF_REAL_COST equals the YES code; other
	 * types navigate directly, provided registerSign is not blank.
	 */
	@Override
	public void onLoginChecked() {
		// 当日挂号或弹性门诊时，按配置先查询挂号费用
		if (StringUtils2.isNotBlank(registerSign) && (registerSign.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode()) || registerSign.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode()))) {
			// Without the real-cost flag, day and elastic registrations navigate straight away
			// using whatever prefs "regFee" already holds.
			String isRealCost = AppPrefs.getScopedString("IF_REAL_COST", hosId, "");
			if (StringUtils2.isNotBlank(isRealCost) && isRealCost.equals(CommonCodes.RequirementFlag.YES.getCode())) {
				queryRegFee();
			} else {
				navigateToOrder();
			}
		} else {
			if (StringUtils2.isNotBlank(registerSign)) {
				navigateToOrder();
			}
		}
	}

	/**
	 * 根据挂号类型及各医院默认挂号次序跳转页面
	 */
	private void navigateToOrder() {
		// A hospital time-sharing value of "1" skips period selection entirely and opens order
		// confirmation.
		String TIME_SHARING_PARAM = AppPrefs.getScopedString("HOS_GH_TIME_SHARING_TYPE", hosId, "");
		if (StringUtils2.isNotBlank(TIME_SHARING_PARAM) && TIME_SHARING_PARAM.equals("1")) {
			Intent intent = new Intent(DoctorSchemeAndMemoOf301.this, ConfirmMyOrderActivity.class);
			startActivity(intent);
		} else {
			// Each registration type reads its own hospital-scoped setting, and openPeriodPage
			// decides from it. A type that matches none of these branches opens no screen.
			if (registerSign.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
				String DAY_APPIONTMENT = AppPrefs.getScopedString("DAY_PARTING_N_REGISTER", hosId, "");
				openPeriodPage(DAY_APPIONTMENT);
			} else if (registerSign.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode()) || registerSign.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
				String DAY_APPIONTMENT = AppPrefs.getScopedString("DAY_PARTING_TODAY_REG", hosId, "");
				openPeriodPage(DAY_APPIONTMENT);
			} else {
				if (registerSign.equals(CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode())) {
					String DAY_APPIONTMENT = AppPrefs.getScopedString("DAY_PARTING_REAL_TIME_REG", hosId, "");
					openPeriodPage(DAY_APPIONTMENT);
				} else if (registerSign.equals(CommonCodes.RegistrationType.APPOINMENT.getCode())) {
					String DAY_APPIONTMENT = AppPrefs.getScopedString("DAY_PARTING_APPIONTMENT", hosId, "");
					openPeriodPage(DAY_APPIONTMENT);
				}
			}
		}
	}

	private void openPeriodPage(String DAY_APPIONTMENT) {
		// Only the setting value "0" opens the clinic-period chooser. Any other value, including
		// an empty or missing setting, goes straight to order confirmation.
		if (StringUtils2.isNotBlank(DAY_APPIONTMENT) && "0".equals(DAY_APPIONTMENT)) {
			Intent intent = new Intent(DoctorSchemeAndMemoOf301.this, ChooseClinicPeriodActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(DoctorSchemeAndMemoOf301.this, ConfirmMyOrderActivity.class);
			startActivity(intent);
		}
	}
}
