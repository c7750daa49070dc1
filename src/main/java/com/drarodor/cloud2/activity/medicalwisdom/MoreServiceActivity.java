/*
 * Shows a grid of extra service tiles read from a cached home-page JSON and routes each tap to a
 * native screen, a web page or a login prompt. onCreate builds the grid and its adapter around
 * homePageList, and onResume refills that same list from the cache each time the screen comes
 * back. A tap is dispatched on the tile's mark, web flag and disabled flag, and many services
 * first require login. The medication-reminder tile sends a network query whose callback chooses
 * the next screen, with a loading dialog shown from request to response. Logins started with
 * request codes 64 and 69 resume their service in onActivityResult when they succeed.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.activity.parser.HomePageParser;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.adapter.HomePageAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CipherUtil;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreServiceActivity extends BaseActivity {
	/**
	 * Key under which the home-page JSON is read from AppDataStore in onResume; its "data" array
	 * holds the tile entries.
	 */
	private static final String HOME_PAGE_LIST_KEY = "listHomePage";// 首页列表key
	/**
	 * Tag passed with the reminder query and checked in queryCallback, so the callback acts only
	 * on responses to that query.
	 */
	private static final int requestType = 1;
	private GridView serviceGrid;
	private Button backButton;
	private HomePageAdapter serviceAdapter;
	/**
	 * The one list object handed to the adapter in initViews; onResume clears and refills it in
	 * place rather than replacing it.
	 */
	private List<HomePageBean> homePageList = ListUtils.newList();
	private HomePageParser homePageParser;
	private HomePageAdapter.OnItemClickListener serviceClickListener;
	/**
	 * Static, so every instance of this activity shares one client, and a cancel from the loading
	 * dialog applies to that shared client.
	 */
	protected static HttpRequester requestClient = new HttpRequester();
	private final LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Handles the reminder query response; all navigation decisions are made here after the server
	 * replies.
	 */
	private final ResponseHandler.ResponseCallback queryCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String resultStr, int type) {
			JSONObject jsonObject = JsonUtils.parseObject(resultStr);
			// Responses with any other type tag are ignored entirely, including the dialog
			// dismissal below.
			if (type == requestType) {
				if (jsonObject != null) {
					String code = JsonUtils.getString(jsonObject, "code");
					// Only code "0" with a non-null "data" object leads anywhere; any other code,
					// bad JSON or missing data just closes the dialog.
					if ("0".equals(code)) {
						JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data");
						if (jsonData != null) {
							String title = JsonUtils.getString(jsonData, "title");
							String content = JsonUtils.getString(jsonData, "content");
							String showType = JsonUtils.getString(jsonData, "mimeType");
							String isSign = JsonUtils.getString(jsonData, "ifSign");
							// ifSign "1" opens the notes screen, but only when both mimeType and
							// content are non-empty; otherwise nothing opens.
							if (StringUtils2.isNotEmpty(isSign) && isSign.equals("1")) {
								if (StringUtils2.isNotEmpty(showType) && StringUtils2.isNotEmpty(content)) {
									Intent richIntent = new Intent(MoreServiceActivity.this, MedicinalRemindNotesActivity.class);
									richIntent.putExtra("medicinalRemindNotesMimeType", showType);
									richIntent.putExtra("medicinalRemindNotesContent", content);
									startActivity(richIntent);
								}
							} else {
								// A single-hospital build reads the plain MEDICAL_REMINDER_TYPE
								// key, other builds read it scoped to the stored hosId, both
								// defaulting to "0". "0" opens the general reminder list; any
								// other value opens the per-user list.
								String medicalReminderType = AppConfig.isSingleHospital() ? AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0") : AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString("hosId", ""), "0");
								if ("0".equals(medicalReminderType)) {
									Intent listIntent = new Intent(MoreServiceActivity.this, MedicinalRemindListActivity.class);
									startActivity(listIntent);
								} else {
									Intent listIntent = new Intent(MoreServiceActivity.this, MedicinalRemindListForUserActivity.class);
									startActivity(listIntent);
								}
							}
						}
					}
				}
				// Runs for every response of this type, whether or not a screen was opened, so the
				// dialog never stays up after a reply.
				loadingDialog.dismiss();
			}
		}
	};
	/**
	 * Invoked when the loading dialog is cancelled: the pending request is cancelled first so its
	 * callback no longer drives navigation, then the dialog closes.
	 */
	private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requestClient.cancel();
			loadingDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_service);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps tiles from piling up across repeated resumes.
		homePageList.clear();
		// A new parser is created on each resume; only this method uses it.
		homePageParser = new HomePageParser();
		JSONObject jsonHomePage = AppDataStore.loadTmpJson4(HOME_PAGE_LIST_KEY);
		if (jsonHomePage != null) {
			JSONArray jsonArray = JsonUtils.getJSONArray(jsonHomePage, "data");
			if (jsonArray != null) {
				// The array must have more than nine entries; the loop then takes indices 8 to the
				// end. With 12 entries, indices 8 to 11 give four tiles; with 9 or fewer, the grid
				// stays empty.
				if (jsonArray.length() > 9) {
					int jsonLength = jsonArray.length();
					// only the entries from index 8 on are listed here
					for (int i = 8; i < jsonLength; i++) {
						try {
							HomePageBean homePageBean = homePageParser.parseHomePage(jsonArray.getJSONObject(i));
							homePageList.add(homePageBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private void initViews() {
		serviceGrid = (GridView) findViewById(R.id.mordservicegrid);
		backButton = (Button) findViewById(R.id.moreser_back);
		// Back returns to the home grid and finishes this screen, the same as the hardware back
		// key in onKeyDown.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MoreServiceActivity.this, HomepageActivityGrid.class);
				startActivity(intent);
				finish();
			}
		});
		serviceClickListener = new HomePageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(String mark, String webFlag, String link, String title, String disabled) {
				// webFlag "1" means a native service chosen by mark; anything else, including
				// null, goes to the external branch that opens the entry's link.
				if (StringUtils2.isNotEmpty(webFlag) && webFlag.equals("1")) {// 内部接口
					// Disabled "1" stops every native tile here. Most branches below also need
					// disabled to be exactly "0", but ANDROIDXT015, ANDROIDXT017 and ANDROIDXT036
					// run for any other value, such as null. From here on, mark is dereferenced,
					// so a null mark throws.
					if ("1".equals(disabled))
						alertMyDialog("未开通");
					else if (mark.equals("ANDROIDXT003") && "0".equals(disabled)) {
						Intent remoteIntent = new Intent();
						// The default edition and other editions use different hospital-guide
						// screens.
						if (AppConfig.isDefaultEdition()) {
							remoteIntent.setClass(MoreServiceActivity.this, HospitalGuideActivity.class);
						} else {
							remoteIntent.setClass(MoreServiceActivity.this, HospitalGuideTyActivity.class);
						}
						startActivity(remoteIntent);
					} else if (mark.equals("ANDROIDXT015")) {
						logError("内部方法");
						if (isLogin()) {
							Intent testIntent = new Intent(MoreServiceActivity.this, VisitCenterActivity.class);
							startActivity(testIntent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Each login prompt stores a branch-specific value under
									// "0000" before opening LoginActivity. Here, and in most
									// branches, login is started without a result, so the user has
									// to tap the tile again afterwards.
									AppPrefs.putString("0000", "1013");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT001") && "0".equals(disabled)) {// 预约挂号
						Intent intent = new Intent(MoreServiceActivity.this, YuyueNoticeActivity.class);
						startActivity(intent);
					} else if (mark.equals("ANDROIDXT002") && "0".equals(disabled)) {// 智能导诊
						Intent navigationIntent = new Intent(MoreServiceActivity.this, IntelligenceTriageActivity.class);
						navigationIntent.putExtra("index", "1");
						startActivity(navigationIntent);
					} else if (mark.equals("ANDROIDXT004") && "0".equals(disabled)) {// 院内信息
						Intent intent = new Intent(MoreServiceActivity.this, HospitalInformationActivity.class);
						intent.putExtra("type", "20");
						intent.putExtra("title", title);
						startActivity(intent);
					} else if (mark.equals("ANDROIDXT018") && "0".equals(disabled)) {
						// Shows news natively or loads the hospital-scoped NEWS_CENTER_URL in a
						// web screen; an unset URL is passed as an empty string.
						if (AppConfig.useNativeNews()) {
							Intent intent = new Intent(MoreServiceActivity.this, HospitalInformationActivity.class);
							intent.putExtra("title", title);
							startActivity(intent);
						} else {
							Intent webIntent = new Intent(MoreServiceActivity.this, JyzdHosWebActivity.class);
							webIntent.putExtra("link_url", AppPrefs.getScopedString("NEWS_CENTER_URL", AppPrefs.getString("hosId", ""), ""));
							webIntent.putExtra("link_title", title);
							startActivity(webIntent);
						}
					} else if (mark.equals("ANDROIDXT009") && "0".equals(disabled)) {// 名医推荐
						startActivity(new Intent(MoreServiceActivity.this, DoctorIntroduceActivity.class));
					} else if (mark.equals("ANDROIDXT021") && "0".equals(disabled)) {// 科室简介
						startActivity(new Intent(MoreServiceActivity.this, DoctorDepartmentActivity.class));
					} else if (mark.equals("ANDROIDXT005") && "0".equals(disabled)) {// 检查缴费
						if (MoreServiceActivity.this.isLogin()) {
							// Both settings are scoped to the stored hosId. IF_MEDI_SHOW matching
							// the SHOW code takes priority; otherwise clinicMode picks the TY or
							// XY screen, and any other or empty mode falls back to the Ed list.
							String clinicMode = AppPrefs.getScopedString("CLINIC_MODE", AppPrefs.getString("hosId", ""), "");
							String showOpenDocLabel = AppPrefs.getScopedString("IF_MEDI_SHOW", AppPrefs.getString("hosId", ""), "");
							Intent intent;
							if (StringUtils2.isNotEmpty(showOpenDocLabel) && showOpenDocLabel.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
								intent = new Intent(MoreServiceActivity.this, ExamSettlementInputActivity.class);
							} else if (StringUtils2.isNotEmpty(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
								intent = new Intent(MoreServiceActivity.this, ExamSettlementRegisterTyActivity.class);
							} else if (StringUtils2.isNotEmpty(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
								intent = new Intent(MoreServiceActivity.this, ExamSettlementListXyActivity.class);
							} else {
								intent = new Intent(MoreServiceActivity.this, ExamSettlementListEdActivity.class);
							}
							intent.putExtra("activityTitle", title);
							startActivity(intent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1014");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									intent.putExtra("activityNextTitle", title);
									startActivity(intent);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT027") && "0".equals(disabled)) {// 用药提醒
						if (MoreServiceActivity.this.isLogin()) {
							// A logged-in user triggers the network query; the screen opened next
							// depends on its response.
							queryMedicinalRemindNotes();
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1017");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									// Request code 64 lets onActivityResult run the reminder query
									// as soon as login succeeds.
									startActivityForResult(intent, 64);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT032") && "0".equals(disabled)) {// 智慧用药
						Intent intent = new Intent(MoreServiceActivity.this, MedicinalServiceActivity.class);
						intent.putExtra("activityTitle", title);
						startActivity(intent);
					} else if (mark.equals("ANDROIDXT006") && "0".equals(disabled)) {
						alertMyDialog("未开通");
					} else if (mark.equals("ANDROIDXT017")) {// 诊后培训
						Intent intent = new Intent(MoreServiceActivity.this, JyzdHosWebActivity.class);
						intent.putExtra("link_title", title);
						// Opens whatever CLINIC_TRAIN_URL is stored for the current hospital; this
						// branch does not check the disabled flag.
						intent.putExtra("link_url", AppPrefs.getScopedString("CLINIC_TRAIN_URL", AppPrefs.getString("hosId", ""), ""));
						startActivity(intent);
					} else if (mark.equals("ANDROIDXT007") && "0".equals(disabled)) {// 入院须知
						Intent hospitalAdmission = new Intent(MoreServiceActivity.this, HospitalizationInfoActivity.class);
						startActivity(hospitalAdmission);
					} else if (mark.equals("ANDROIDXT008") && "0".equals(disabled)) {// 住院服务
						Intent intent = new Intent(MoreServiceActivity.this, HospitalSericeActivity.class);
						startActivity(intent);
					} else if (mark.equals("ANDROIDXT028") && "0".equals(disabled)) {// 体检须知
						if (MoreServiceActivity.this.isLogin()) {
							Intent intent = new Intent(MoreServiceActivity.this, PhysicalExaminationNoticeActivity.class);
							startActivity(intent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1019");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT029") && "0".equals(disabled)) {// 体检预约
						if (MoreServiceActivity.this.isLogin()) {
							Intent intent = new Intent(MoreServiceActivity.this, PhysicalOrderListActivity.class);
							intent.putExtra("fromWhere", "moreService");
							startActivity(intent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1020");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT026") && "0".equals(disabled)) {// 住院缴费
						if (MoreServiceActivity.this.isLogin()) {
							String hosId = AppPrefs.getString("hosId", "");
							String isOnHosPay = AppPrefs.getScopedString("IF_HOS_SHOW", hosId, "");
							Intent nextIntent;
							// An empty or "0" IF_HOS_SHOW opens the single bill screen with no
							// extras. Any other value opens the list screen, with the stored
							// identity, an empty card number and the no-card type.
							if (TextUtils.isEmpty(isOnHosPay) || isOnHosPay.equals("0")) {
								nextIntent = new Intent(MoreServiceActivity.this, HospitalizationBillActivity.class);
							} else {
								nextIntent = new Intent(MoreServiceActivity.this, HospitalizationBillListActivity.class);
								nextIntent.putExtra("hosId", hosId);
								nextIntent.putExtra("userName", AppPrefs.getString("name", ""));
								nextIntent.putExtra("idCard", AppPrefs.getString("idcard", ""));
								nextIntent.putExtra("hospitalizationBillCardNum", "");
								nextIntent.putExtra("hospitalizationBillCardType", CommonCodes.CardType.NO_CARD.getCode());
							}
							startActivity(nextIntent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1015");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT030") && "0".equals(disabled)) {// 体检报告
						if (MoreServiceActivity.this.isLogin()) {
							Intent intent = new Intent(MoreServiceActivity.this, PhysicalExamReportListActivity.class);
							startActivity(intent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1018");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									// Request code 69 makes onActivityResult open the report list
									// once login succeeds.
									startActivityForResult(intent, 69);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT031") && "0".equals(disabled)) {
						if (MoreServiceActivity.this.isLogin()) {
							// For a logged-in user, the next step is handed to the UserSession
							// singleton.
							UserSession.getInstance().launch(MoreServiceActivity.this);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1012");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					} else if (mark.equals("ANDROIDXT033") && "0".equals(disabled)) {// 家庭医生
						Intent intent = new Intent(MoreServiceActivity.this, FamilyDoctorActivity.class);
						startActivity(intent);
					} else if (mark.equals("ANDROIDXT036")) {
						if (MoreServiceActivity.this.isLogin()) {
							Intent intent = new Intent(MoreServiceActivity.this, MedicalCreditActivity.class);
							startActivity(intent);
						} else {
							(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppPrefs.putString("0000", "1021");
									Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					}
				} else {// 外部接口
					// External tiles open only when disabled is exactly "0"; any other value,
					// including null, shows the not-opened alert.
					if ("0".equals(disabled)) {
						Intent navigationIntent = new Intent();
						if (mark.equals("ANDROIDXT018")) {
							navigationIntent.setClass(MoreServiceActivity.this, JyzdHosWebActivity.class);
							navigationIntent.putExtra("link_title", title);
							navigationIntent.putExtra("link_url", link);
							startActivity(navigationIntent);
						} else if (mark.equals("ANDROIDXT002")) {// 智能导诊
							navigationIntent.setClass(MoreServiceActivity.this, IntelligenceTriageActivity.class);
							// The stored hosId is appended directly to the link with no separator,
							// so link "abc" and hosId "7" give "abc7".
							navigationIntent.putExtra("url", link + AppPrefs.getString("hosId", ""));
							navigationIntent.putExtra("title", title);
							startActivity(navigationIntent);
						} else {
							// CommenActivity is chosen before the ANDROIDXT038 check; if the user
							// is not logged in, this intent is simply dropped.
							navigationIntent.setClass(MoreServiceActivity.this, CommenActivity.class);
							if (mark.equals("ANDROIDXT038")) {
								if (MoreServiceActivity.this.isLogin()) {
									navigationIntent.putExtra("title", title);
									// The login token is appended with "&", so the configured link
									// is expected to already contain a query string.
									navigationIntent.putExtra("url", link + "&token=" + CipherUtil.buildLoginToken());
									startActivity(navigationIntent);
								} else {
									(new CustomAlertDialog(MoreServiceActivity.this)).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											AppPrefs.putString("0000", "1012");
											Intent intent = new Intent(MoreServiceActivity.this, LoginActivity.class);
											startActivity(intent);
										}
									}).show();
								}
							} else {
								navigationIntent.putExtra("url", link);
								navigationIntent.putExtra("title", title);
								startActivity(navigationIntent);
							}
						}
					} else {
						alertMyDialog("未开通");
					}
				}
			}
		};
		// The adapter is created with the list that onResume fills; initViews runs in onCreate,
		// before the first onResume.
		serviceAdapter = new HomePageAdapter(MoreServiceActivity.this, homePageList, serviceClickListener);
		serviceGrid.setAdapter(serviceAdapter);
		serviceAdapter.notifyDataSetChanged();
	}

	private void queryMedicinalRemindNotes() {
		// With no network, only an alert is shown, and no dialog or request is started.
		if (!NetworkUtils.isAvailable(this)) {// 判断网络是否可用
			alertMyDialog(getString(R.string.no_network));// 提示网络不可用
		} else {
			try {
				JSONObject requestData = new JSONObject();
				requestData.put("hosId", AppPrefs.getString("hosId", ""));// 医院ID
				requestData.put("psnId", AppPrefs.getString("psnId", ""));
				// The body carries the stored hosId and psnId, plus the fixed typeFlag "2".
				requestData.put("typeFlag", "2");
				// The dialog is shown before the request is sent, so a cancel can abort it;
				// queryCallback dismisses it when a reply arrives.
				loadingDialog.show(this, "正在查询中...", dismissListener);
				// The requestType tag travels with the request and lets queryCallback recognise
				// its own reply.
				requestClient.request("10040401", requestData.toString(), AppPrefs.getString("token", ""), queryCallback, requestType);
			} catch (JSONException e) {
				// ignore
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home grid and finishes this screen; the event is still passed to super,
		// as every other key is.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(MoreServiceActivity.this, HomepageActivityGrid.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login resumes a service. Request 64 reruns the reminder query, and 69
		// opens the exam report list. Any other result leaves the screen as it is.
		if (requestCode == 64 && resultCode == RESULT_OK) {
			queryMedicinalRemindNotes();
		} else if (requestCode == 69 && resultCode == RESULT_OK) {
			Intent nextIntent = new Intent(MoreServiceActivity.this, PhysicalExamReportListActivity.class);
			startActivity(nextIntent);
		}
	}
}
