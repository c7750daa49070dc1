/*
 * Shows a paged list of doctors for the department id kept in preferences, filtered by hospital,
 * doctor title and hospital level through a two-tab drop-down menu. Startup runs as a chain: a
 * location attempt (Baidu listener with a 3-second timeout, or a permission request leading to the
 * service-based path with its own timeout) always ends in loadTitleTerms, whose response triggers
 * loadLevelTerms, then updateTermViews and loadHospitals, and the hospital response finally calls
 * resetAndSearchDoctors. All requests share one callback that branches on the request code, and
 * the terms branch also relies on currentTermType being set before the call. The search fields,
 * page counters and selection indices are fields shared by the click handlers and that callback.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.AreaDoctorAdapter;
import com.drarodor.cloud2.adapter.DistrictAdapter;
import com.drarodor.cloud2.adapter.HospitalAdapter2;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.AreaDoctorBean;
import com.drarodor.cloud2.activity.bean.DistrictBean;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.activity.medicalwisdom.SpecialDoctorInfoActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.service.BaiduLocationManager;
import com.drarodor.cloud2.service.MobileLocationService;
import com.drarodor.cloud2.view.DropDownMenu;
import com.drarodor.cloud2.view.FlowLayout;
import com.drarodor.cloud2.view.PaginationListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家介绍Activity
 */
public class ExpertIntroductionActivity extends BaseActivity implements
		PaginationListView.OnLoadMoreListener {

	// 1：查询医生列表，2：查询医院列表，3：查询医生职称和医院级别
	private static final int REQUEST_DOCTORS = 1;
	private static final int REQUEST_DISTRICTS = 2;
	private static final int REQUEST_TERMS = 3;
	/**
	 * Dictionary type codes sent as "code" in the terms request; the same value in currentTermType
	 * tells the response which list to fill and which step comes next.
	 */
	private static final String TERM_HOS_LEVEL = "HOS_LEVEL";
	private static final String TERM_DOC_TITLE = "DOC_TITLE";
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is a
	 * separate namespace from the network request codes above.
	 */
	private static final int REQUEST_COARSE_LOCATION = 1;// 动态申请权限
	/**
	 * Request code for the system location settings screen; its return in onActivityResult
	 * restarts requestLocation.
	 */
	private static final int REQUEST_LOCATION_SETTINGS = 2;

	private ImageView imgBackIndex;
	private DropDownMenu dropDownMenu;
	private TextView noDataView;// 无数据提示控件

	private ListView districtListView;// 下拉区县列表
	private ListView hospitalListView;// 下拉医院列表
	private PaginationListView doctorListView;// 医生列表
	private Button confirmButton;// 确认按钮
	private LinearLayout allHospitalItem;// 进入直接可见的全部医院对象
	private FlowLayout titleFlowLayout;
	private FlowLayout levelFlowLayout;
	private AreaDoctorAdapter doctorAdapter;// 医生列表Adapter
	private DistrictAdapter districtAdapter;// 区县列表Adapter
	private HospitalAdapter2 hospitalAdapter;// 医院列表Adapter
	/**
	 * Order matters: index 0 is the hospital popup and index 1 the filter popup, matching
	 * tabTitles, and index 1 is removed together with its title when the filter tab is hidden.
	 */
	private List<View> popupViews = new ArrayList<View>();// 下拉菜单子视图集合

	private List<AreaDoctorBean> doctors = new ArrayList<AreaDoctorBean>();
	private List<DistrictBean> districts = new ArrayList<DistrictBean>();
	/**
	 * Parallel to districts: entry i holds the hospitals of district i, so both lists must always
	 * be filled and cleared together.
	 */
	private List<List<HospitalBean>> hospitalGroups = new ArrayList<List<HospitalBean>>();
	// 区县对应医院列表
	private List<HospitalBean> districtHospitals = new ArrayList<HospitalBean>();// 某个区县对应选定的医院列表
	/**
	 * Committed indices into titleTerms and levelTerms; the temp pair below holds choices made in
	 * the open filter popup, copied here only on confirm and rolled back when the tab closes.
	 */
	private int selectedTitle = 0;// 第几个被选中的医生职称
	private int selectedLevel = 0;// 第几个被选中的医院等级
	private List<TermBean> titleTerms = new ArrayList<TermBean>();// 医生职称
	private List<TermBean> levelTerms = new ArrayList<TermBean>();// 医院等级
	private int tempTitle = 0;// 临时选中的第几个职称
	private int tempLevel = 0;// 临时选中的第几个医院等级

	private String[] tabTitles = { "医院", "筛选" };
	private boolean isFromTriage = false;// 是否从智能分诊跳转的

	/** 搜索参数开始 */
	private String hosId = "";
	private String docTitle = "";
	private String hosLevel = "";
	private String docName = "";
	/** 搜索参数结束 */
	private int page = 1;// 当前第几页
	private int totalPages = 1;// 总页数

	/** 百度定位开始 */
	private double lng = 0;// 经度
	private double lat = 0;// 纬度
	/**
	 * True until the settings prompt has been shown once; after that, disabled providers no longer
	 * reopen settings and the chain continues without coordinates.
	 */
	private boolean locationPromptShown = true;// 定位提示
	private ProgressDialog progressDialog;
	private BaiduLocationManager baiduLocationManager;
	private Handler locationTimeoutHandler;// 定位超时Handler
	/** 百度定位结束 */

	private String currentTermType = "";
	private String deptId;
	private final LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Read by the 3-second timeout in requestLocation to decide whether the Baidu attempt failed.
	 */
	private boolean locationFound = false;
	/**
	 * Guards onResume so requestLocation runs only once per activity instance, not on every return
	 * to the screen.
	 */
	private boolean locationRequested = false;// 是否已发起定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_introduction);
		setTitle("相关医生");
		// The department id is read once here and sent with every request; opening a doctor
		// overwrites this preference for the next screen.
		deptId = AppPrefs.getString("deptid", "");
		isFromTriage = getIntent().getBooleanExtra("isFromIntelligentTriage",
				false);
		initViews();
		// An empty string means "no filter" for each search field.
		hosId = "";
		docTitle = "";
		hosLevel = "";
		docName = "";
		// Only shows the dialog and configures the manager; the location request itself starts in
		// onResume.
		initLocation();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {

		imgBackIndex = (ImageView) findViewById(R.id.img_backindex);
		imgBackIndex.setImageResource(R.drawable.ic_search_white);
		imgBackIndex.setVisibility(View.VISIBLE);
		imgBackIndex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertIntroductionActivity.this,
						SearchExpertActivity.class);
				intent.putExtra("isFromIntelligentTriage", isFromTriage);
				startActivity(intent);
			}
		});

		dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

		View hosView = getLayoutInflater().inflate(
				R.layout.popupwindow_hos_choose, null, true);
		allHospitalItem = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_hos_all, null, true);
		districtListView = (ListView) hosView.findViewById(R.id.lv_left);
		districtAdapter = new DistrictAdapter(this, districts);
		// District 0 starts selected, so the "all hospitals" header is shown for it once hospitals
		// arrive.
		districtAdapter.setSelectedPosition(0);
		districtListView.setAdapter(districtAdapter);

		districtListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Called before the selected position is updated; only the new position is used,
				// to decide whether the header row is added.
				refreshHospitalList(districtAdapter.getSelectedPosition(),
						position);
				districtAdapter.setSelectedPosition(position);
				districtAdapter.notifyDataSetChanged();
				districtHospitals.clear();
				// Relies on hospitalGroups being index-aligned with districts, which the districts
				// response guarantees.
				districtHospitals.addAll(hospitalGroups.get(position));
				hospitalAdapter.notifyDataSetChanged();

			}

		});

		hospitalListView = (ListView) hosView.findViewById(R.id.lv_right);
		hospitalAdapter = new HospitalAdapter2(this, districtHospitals);
		hospitalListView.setAdapter(hospitalAdapter);

		View selectView = getLayoutInflater().inflate(
				R.layout.popupwindow_select_choose, null, true);
		titleFlowLayout = (FlowLayout) selectView
				.findViewById(R.id.flowLayout1);
		levelFlowLayout = (FlowLayout) selectView
				.findViewById(R.id.flowLayout2);
		// Each list is seeded with a single "不限" entry whose code is empty, so index 0 always
		// means no filter and the committed indices start out valid.
		resetTitleTerms();
		resetLevelTerms();

		updateTermViews();

		confirmButton = (Button) selectView.findViewById(R.id.btn_select_sure);
		popupViews.add(hosView);
		popupViews.add(selectView);

		allHospitalItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header row clears the hospital filter instead of picking a hospital.
				hosId = "";
				dropDownMenu.closeMenu();
				resetAndSearchDoctors();
			}
		});

		hospitalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While district 0 is selected the header occupies list position 0, so hospital
				// rows are shifted by one; for example, tapping position 2 picks
				// districtHospitals[1].
				if (districtAdapter.getSelectedPosition() == 0) {
					hosId = districtHospitals.get(position - 1).getHosId();
				} else {
					hosId = districtHospitals.get(position).getHosId();
				}
				dropDownMenu.closeMenu();
				resetAndSearchDoctors();
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the pending popup choices into the committed indices, then maps them to
				// the codes sent by searchDoctors.
				selectedTitle = tempTitle;
				selectedLevel = tempLevel;
				docTitle = titleTerms.get(selectedTitle).getCode();
				hosLevel = levelTerms.get(selectedLevel).getCode();
				dropDownMenu.closeMenu();
				resetAndSearchDoctors();
			}
		});

		View contentView = getLayoutInflater().inflate(
				R.layout.rl_expect_list, null, false);
		noDataView = (TextView) contentView.findViewById(R.id.tv_nodata);
		noDataView.setVisibility(View.GONE);
		doctorListView = (PaginationListView) contentView.findViewById(R.id.lv_doctor);
		doctorAdapter = new AreaDoctorAdapter(this, doctors);
		doctorListView.setAdapter(doctorAdapter);
		doctorListView.setOnLoadListener(this);
		// Starts with no load-more footer; the doctors response switches it on when the server
		// reports more pages.
		doctorListView.setIsShowAll(true);// true：没有加载更多
		doctorListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The doctor list has no header, so the row position indexes doctors directly.
				AreaDoctorBean bean = doctors.get(position);
				// The detail screen receives the doctor only through these preference keys, not
				// through intent extras.
				AppPrefs.putString("hosId", bean.getHosId());
				AppPrefs.putString("docId", bean.getDocId());
				AppPrefs.putString("doctorname", bean.getDocName());
				AppPrefs.putString("hosAliasName", bean.getHosName());
				AppPrefs.putString("deptid", bean.getDeptId());
				AppPrefs.putString("departName", bean.getDeptName());
				Intent intent = new Intent(ExpertIntroductionActivity.this,
						SpecialDoctorInfoActivity.class);
				if (isFromTriage) {
					intent.putExtra("isShowRegisterBtn", true);
					intent.putExtra("activityTitle", "预约医生");
				} else {
					intent.putExtra("isShowRegisterBtn", false);
					intent.putExtra("activityTitle", "专家介绍");
				}
				startActivity(intent);

			}
		});

		List<String> tmpTabTitles = new ArrayList<String>();
		tmpTabTitles.addAll(Arrays.asList(tabTitles));
		// Removes index 1 from both lists so tab titles and popup views stay paired.
		if (AppConfig.isFilterTabHidden()) {
			tmpTabTitles.remove(1);
			popupViews.remove(1);
		}

		dropDownMenu.setDropDownMenu(tmpTabTitles, popupViews, contentView, false);
		dropDownMenu.setTabCloseListener(new DropDownMenu.OnTabCloseListener() {

			@Override
			public void onTabClose(int tabPosition) {
				// Tab 1 is the filter tab; closing it without confirming moves the highlight back
				// from the pending choice to the committed one and resets the temp indices.
				if (tabPosition == 1) {
					if (titleTerms != null && titleTerms.size() > 0) {
						titleFlowLayout.getChildAt(tempTitle).setSelected(false);
						((TextView) titleFlowLayout.getChildAt(tempTitle)).setTextColor(getResources().getColor(R.color.black_two_font));
						titleFlowLayout.getChildAt(selectedTitle).setSelected(true);
						((TextView) titleFlowLayout.getChildAt(selectedTitle)).setTextColor(getResources().getColor(R.color.white));
						tempTitle = selectedTitle;
					}

					if (levelTerms != null && levelTerms.size() > 0) {
						levelFlowLayout.getChildAt(tempLevel).setSelected(false);
						((TextView) levelFlowLayout.getChildAt(tempLevel)).setTextColor(getResources().getColor(R.color.black_two_font));
						levelFlowLayout.getChildAt(selectedLevel).setSelected(true);
						((TextView) levelFlowLayout.getChildAt(selectedLevel)).setTextColor(getResources().getColor(R.color.white));
						tempLevel = selectedLevel;
					}
				}

			}
		});

	}

	/**
	 * 更新职称和医院等级标签
	 */
	private void updateTermViews() {
		// Rebuilds every chip from the current term lists and highlights the pending index; the
		// lists always hold at least the "不限" entry after a reset.
		if (titleTerms != null && titleTerms.size() > 0) {
			titleFlowLayout.removeAllViews();
			for (int i = 0; i < titleTerms.size(); i++) {
				TextView tv = createTermView(titleTerms.get(i).getMeaning());
				if (tempTitle == i) {
					tv.setSelected(true);
					tv.setTextColor(getResources().getColor(R.color.white));
				}

				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 先清除之前的选中项
						titleFlowLayout.getChildAt(tempTitle).setSelected(
								false);
						((TextView) titleFlowLayout.getChildAt(tempTitle))
								.setTextColor(getResources().getColor(
										R.color.black_two_font));
						v.setSelected(true);
						TextView currentTex = (TextView) v;
						currentTex.setTextColor(getResources().getColor(
								R.color.white));

						// The clicked chip is mapped back to an index by comparing its text with
						// each meaning; if two terms share a meaning, the last match wins.
						for (int i = 0; i < titleTerms.size(); i++) {
							if (currentTex.getText().toString()
									.equals((titleTerms.get(i).getMeaning()))) {
								tempTitle = i;
							}
						}
					}
				});
				titleFlowLayout.addView(tv);
			}
		}

		// Same as the title chips, but for hospital levels and tempLevel.
		if (levelTerms != null && levelTerms.size() > 0) {
			levelFlowLayout.removeAllViews();
			for (int i = 0; i < levelTerms.size(); i++) {
				TextView tv = createTermView(levelTerms.get(i).getMeaning());
				if (tempLevel == i) {
					tv.setSelected(true);
					tv.setTextColor(getResources().getColor(R.color.white));
				}
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						levelFlowLayout.getChildAt(tempLevel).setSelected(
								false);
						((TextView) levelFlowLayout.getChildAt(tempLevel))
								.setTextColor(getResources().getColor(
										R.color.black_two_font));
						v.setSelected(true);
						TextView currentTex = (TextView) v;
						currentTex.setTextColor(getResources().getColor(
								R.color.white));

						for (int i = 0; i < levelTerms.size(); i++) {
							if (currentTex.getText().toString()
									.equals((levelTerms.get(i).getMeaning()))) {
								tempLevel = i;
							}
						}
					}
				});
				levelFlowLayout.addView(tv);
			}
		}
	}

	/**
	 * 刷新区县医院列表
	 */
	private void refreshHospitalList(int from, int to) {

		// The adapter is detached while the header changes, because older ListView versions accept
		// addHeaderView only when no adapter is set.
		hospitalListView.setAdapter(null);
		if (hospitalListView.getHeaderViewsCount() > 0) {
			// Removes the header only if one is present, so switching between non-zero districts
			// leaves no header.
			hospitalListView.removeHeaderView(allHospitalItem);
		}
		// Only district 0 gets the "all hospitals" row.
		if (to == 0) {
			hospitalListView.addHeaderView(allHospitalItem);
		}
		hospitalListView.setAdapter(hospitalAdapter);

	}

	/**
	 * 重置等级数据
	 */
	private void resetLevelTerms() {
		// Leaves only the "不限" entry at index 0, ahead of the server terms appended in the
		// response.
		levelTerms.clear();
		TermBean bean = new TermBean();
		bean.setMeaning("不限");
		bean.setCode("");
		levelTerms.add(bean);
	}

	/**
	 * 重置职称数据
	 */
	private void resetTitleTerms() {
		titleTerms.clear();
		TermBean bean = new TermBean();
		bean.setMeaning("不限");
		bean.setCode("");
		titleTerms.add(bean);
	}

	/**
	 * 创建标签文字图形
	 */
	private TextView createTermView(String text) {
		// Margins and padding are raw pixel values, not density-scaled.
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		tv.setLayoutParams(lp);
		tv.setPadding(10, 10, 10, 10);
		tv.setText(text);
		tv.setTextColor(getResources().getColor(R.color.black_two_font));
		tv.setBackgroundResource(R.drawable.selector_bg_round);
		tv.setTextSize(15);
		return tv;
	}

	@Override
	public void onLoadMore() {
		// Example: page 2 with totalPages 3 requests page 3; once page equals totalPages, only the
		// footer's loading state is ended.
		if (page < totalPages) {
			page += 1;
			searchDoctors();
		} else {
			doctorListView.loadComplete();
		}
	}

	/**
	 * 重置参数和重新加载数据
	 */
	private void resetAndSearchDoctors() {
		// Resetting page to 1 makes the response clear the old list instead of appending to it.
		page = 1;
		totalPages = 1;
		searchDoctors();
	}

	/**
	 * 搜索医生资料
	 */
	private void searchDoctors() {
		// Without a network only a toast is shown and no request is sent, so the startup chain
		// stops at this step.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("gbDeptId", deptId);
				json.put("hosId", hosId);
				json.put("docTitle", docTitle);
				json.put("hosLevel", hosLevel);
				json.put("docName", docName);
				json.put("page", page);
				// Fixed page size; the server's totalPages is computed against it.
				json.put("pageSize", 15);

				// The loading dialog's cancel callback cancels the pending HTTP request.
				loadingDialog.show(this, "获取数据中...", loadingCallback);
				httpRequester.request("100511", json.toString(),
						AppPrefs.getString("token", ""),
						responseCallback, REQUEST_DOCTORS);

			} catch (JSONException e) {

			}
		}
	}

	/**
	 * 获取相关医院列表
	 */
	private void loadHospitals() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("gbDeptId", deptId);
				// Both coordinates at 0 means no location was obtained, and empty strings are
				// sent; any other pair, for example lat 0 and lng 116.4, is sent as numeric
				// strings.
				if (lng == 0 && lat == 0) {
					json.put("gisLng", "");
					json.put("gisLat", "");
				} else {
					json.put("gisLng", lng + "");
					json.put("gisLat", lat + "");
				}

				loadingDialog.show(this, "获取数据中...", loadingCallback);
				httpRequester.request("300107", json.toString(),
						AppPrefs.getString("token", ""),
						responseCallback, REQUEST_DISTRICTS);

			} catch (JSONException e) {

			}
		}
	}

	/** 获取字典的公共方法 */
	private void loadTerms() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("gbDeptId", deptId);
				// currentTermType selects which dictionary the server returns.
				json.put("code", currentTermType);

				loadingDialog.show(this, "获取数据中...", loadingCallback);
				httpRequester.request("100130", json.toString(),
						AppPrefs.getString("token", ""),
						responseCallback, REQUEST_TERMS);

			} catch (JSONException e) {

			}
		}
	}

	/** 获取职称 */
	private void loadTitleTerms() {
		currentTermType = TERM_DOC_TITLE;
		loadTerms();
	}
	
	/** 获取医院级别 */
	private void loadLevelTerms() {
		currentTermType = TERM_HOS_LEVEL;
		loadTerms();
	}

	/**
	 * 网络接口返回回调监听事件
	 */
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String response, int requestCode) {
			// A null result skips every parsing branch, but the empty-state toggle and the dialog
			// dismissal below still run.
			JSONObject result = JsonUtils.parse(response);
			if (requestCode == REQUEST_DOCTORS) {
				if (result != null) {
					if ("0".equals(JsonUtils.getString(result, "code"))) {
						// Page 1 replaces the list, while later pages are appended after the
						// existing rows.
						if (page == 1) {
							doctors.clear();
						}
						JSONObject dataObj = JsonUtils
								.getObject(result, "data");
						if (dataObj != null) {
							JSONObject pagerObj = JsonUtils.getObject(dataObj,
									"pager");
							if (pagerObj != null) {
								// Shows the load-more footer only while more pages remain, for
								// example page 1 of 4 shows it and page 4 of 4 hides it.
								totalPages = JsonUtils.getInt(pagerObj,
										"totalPages");
								if (page < totalPages) {
									doctorListView.setIsShowAll(false);
								} else {
									doctorListView.setIsShowAll(true);
								}
							}

							JSONArray docListArr = JsonUtils.getArray(dataObj,
									"docList");
							if (docListArr != null && docListArr.length() > 0) {
								for (int i = 0; i < docListArr.length(); i++) {
									JSONObject jObject = JsonUtils
											.getObjectAt(docListArr, i);
									if (jObject != null) {
										AreaDoctorBean bean = new AreaDoctorBean();
										bean.setDeptId(JsonUtils.getString(
												jObject, "deptId"));
										bean.setDocEdu(JsonUtils.getString(
												jObject, "docEdu"));
										bean.setDocId(JsonUtils.getString(
												jObject, "docId"));
										bean.setDocJob(JsonUtils.getString(
												jObject, "docJob"));
										bean.setDocName(JsonUtils.getString(
												jObject, "docName"));
										bean.setDocPhoto(JsonUtils.getString(
												jObject, "docPhoto"));
										bean.setDocSex(JsonUtils.getString(
												jObject, "docSex"));
										bean.setDocTitle(JsonUtils.getString(
												jObject, "docTitle"));
										bean.setGoodat(JsonUtils.getString(
												jObject, "goodat"));
										bean.setHosDocId(JsonUtils.getString(
												jObject, "hosDocId"));
										bean.setHosId(JsonUtils.getString(
												jObject, "hosId"));
										bean.setIntro(JsonUtils.getString(
												jObject, "intro"));
										bean.setSource(JsonUtils.getString(
												jObject, "source"));
										bean.setWeibo(JsonUtils.getString(
												jObject, "weibo"));
										bean.setWeixin(JsonUtils.getString(
												jObject, "weixin"));
										bean.setDeptName(JsonUtils.getString(
												jObject, "deptName"));
										bean.setHosName(JsonUtils.getString(
												jObject, "hosName"));
										doctors.add(bean);
									}
								}
							}
						}
						doctorAdapter.notifyDataSetChanged();
						// Only load-more requests need the footer's loading state cleared; page 1
						// comes from a filter change or from startup.
						if (page != 1) {
							doctorListView.loadComplete();
						}
					} else if("501".equals(JsonUtils.getString(result, "code"))){
						getCaptcha();
					}
				}
				
				// Toggles between the list and the no-data text on every doctors response, so a
				// failed first page shows the no-data text.
				if (doctors != null && doctors.size() > 0) {
					noDataView.setVisibility(View.GONE);
					doctorListView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
					doctorListView.setVisibility(View.GONE);
				}
			} else if (requestCode == REQUEST_DISTRICTS) {
				if (result != null) {
					if ("0".equals(JsonUtils.getString(result, "code"))) {
						// The three district lists are cleared together to keep their indices
						// aligned.
						districts.clear();
						hospitalGroups.clear();
						districtHospitals.clear();

						JSONObject dataObj = JsonUtils
								.getObject(result, "data");
						if (dataObj != null) {
							JSONArray districtListArr = JsonUtils.getArray(
									dataObj, "districtList");
							if (districtListArr != null
									&& districtListArr.length() > 0) {
								for (int i = 0; i < districtListArr.length(); i++) {
									JSONObject jObject = JsonUtils
											.getObjectAt(districtListArr, i);
									if (jObject != null) {
										DistrictBean bean = new DistrictBean();
										bean.setDistrictCode(JsonUtils
												.getString(jObject,
														"districtCode"));
										bean.setDistrictName(JsonUtils
												.getString(jObject,
														"districtName"));
										// Each district gets a group even if its hosList is
										// missing or empty, so hospitalGroups.get(i) stays valid
										// for every district i.
										districts.add(bean);

										JSONArray hosListArr = JsonUtils.getArray(
														jObject, "hosList");
										List<HospitalBean> group = new ArrayList<HospitalBean>();
										if (hosListArr != null
												&& hosListArr.length() > 0) {
											for (int j = 0; j < hosListArr
													.length(); j++) {
												JSONObject jHospital = JsonUtils
														.getObjectAt(
																hosListArr, j);
												if (jHospital != null) {
													HospitalBean hBean = new HospitalBean();
													hBean.setHosId(JsonUtils
															.getString(
																	jHospital,
																	"hosId"));
													hBean.setHosName(JsonUtils
															.getString(
																	jHospital,
																	"hosName"));
													hBean.setHosPhoto(JsonUtils
															.getString(
																	jHospital,
																	"hosPhoto"));
													hBean.setHosLevelCode(JsonUtils
															.getString(
																	jHospital,
																	"hosLevelCode"));
													hBean.setHosLevelName(JsonUtils
															.getString(
																	jHospital,
																	"hosLevelName"));
													hBean.setDistance(JsonUtils
															.getString(
																	jHospital,
																	"distance"));
													hBean.setIfClick(JsonUtils
															.getString(
																	jHospital,
																	"ifClick"));
													group.add(hBean);
												}
											}
										}
										hospitalGroups.add(group);
									}
								}
							}
						}
						if (districts != null && districts.size() > 0) {

							if (hospitalGroups != null
									&& hospitalGroups.size() > 0) {
								// Shows the first district's hospitals with the header, matching
								// the initial selection of district 0.
								districtHospitals.addAll(hospitalGroups.get(0));
								districtAdapter.notifyDataSetChanged();
								hospitalAdapter.notifyDataSetChanged();
								// 只有获取到了区县列表，才去刷新医院列表
								refreshHospitalList(-1, 0);
							}
						}
					} else if("501".equals(JsonUtils.getString(result, "code"))){
						getCaptcha();
					}
				}
				// 下面开始查询医生资料
				resetAndSearchDoctors();
			} else if (requestCode == REQUEST_TERMS) {
				if (result != null) {
					if ("0".equals(JsonUtils.getString(result, "code"))) {
						// The matching list is reset before appending, so "不限" stays at index 0
						// ahead of the server terms.
						if (currentTermType.equals(TERM_DOC_TITLE)) {
							resetTitleTerms();
						} else if (currentTermType.equals(TERM_HOS_LEVEL)) {
							resetLevelTerms();
						} 

						JSONObject dataObj = JsonUtils
								.getObject(result, "data");
						if (dataObj != null) {
							JSONArray districtListArr = JsonUtils.getArray(
									dataObj, "terms");
							if (districtListArr != null
									&& districtListArr.length() > 0) {
								for (int i = 0; i < districtListArr.length(); i++) {
									JSONObject jObject = JsonUtils
											.getObjectAt(districtListArr, i);
									if (jObject != null) {
										TermBean bean = new TermBean();
										bean.setMeaning(JsonUtils.getString(
												jObject, "meaning"));
										bean.setCode(JsonUtils.getString(
												jObject, "code"));
										if (currentTermType.equals(TERM_DOC_TITLE)) {
											titleTerms.add(bean);
										} else if (currentTermType.equals(TERM_HOS_LEVEL)) {
											levelTerms.add(bean);
										}
									}
								}
							}
						}

						// Advances the chain only on code "0": titles lead to levels, and levels
						// lead to chip rendering plus the hospital request.
						if (currentTermType.equals(TERM_DOC_TITLE)) {
							loadLevelTerms();	
						} else if (currentTermType.equals(TERM_HOS_LEVEL)) {
							updateTermViews();
							loadHospitals();
						}
					} else if("501".equals(JsonUtils.getString(result, "code"))){
						getCaptcha();
					}
				}
			}
			// Every response closes the loading dialog, including unparsable ones.
			loadingDialog.dismiss();
		}
	};
	
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		
		@Override
		public void onCancel() {
			// Aborts the in-flight request when the user cancels the dialog.
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};
	
	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog = null;
		}
		// Unregisters the Baidu listener if it is still registered.
		stopBaiduLocation();
		super.onDestroy();
	}

	/**
	 * Handles the service-based location path started by startLocation.
	 */
	private class LocationReceiver extends BroadcastReceiver {
		public LocationReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("locationAction")) {
				intent.getStringExtra("location");
				// Missing extras default to 0, and the cast to float drops precision from the
				// coordinates.
				float commonLng = (float) intent
						.getDoubleExtra("locationLng", 0);
				float commonLat = (float) intent
						.getDoubleExtra("locationLat", 0);
				// Cancels the 20-second timeout so onLocationTimeout does not also run the chain.
				if (locationTimeoutHandler != null) {
					locationTimeoutHandler.removeCallbacks(locationTimeoutTask);
					locationTimeoutHandler = null;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only a pair with both values non-zero is stored and starts the loading chain.
				if (commonLng != 0 && commonLat != 0) {
					lng = commonLng;
					lat = commonLat;
					loadTitleTerms();// 先获取职称
				}
				// Unregisters itself after the first matching broadcast.
				unregisterReceiver(this);
			}
		}
	}

	private void registerLocationReceiver() {
		LocationReceiver myLocationReceiver = new LocationReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("locationAction");
		registerReceiver(myLocationReceiver, myIntentFilter);
	}

	private void startLocation() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// The branch is taken only when both the network and GPS providers are disabled.
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
				&& !locationManager
						.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			// The first time, the user is sent to system settings and the flow resumes in
			// onActivityResult; later it continues without location.
			if (locationPromptShown) {
				locationPromptShown = false;
				// 提示用户打开GPS定位
				Toast.makeText(this, "请设置定位模式为准确度高或通过网络获取位置!",
						Toast.LENGTH_SHORT).show();
				// 跳转到系统设置
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
			} else {
				loadTitleTerms();// 先获取职称
			}
		} else {
			// The receiver is registered before the service starts, so no broadcast is missed; 20
			// * 1000 gives a 20000 ms timeout.
			registerLocationReceiver();
			Intent intent = new Intent();
			intent.setClass(this, MobileLocationService.class);
			startService(intent);
			showLocationDialog();
			locationTimeoutHandler = new Handler();
			locationTimeoutHandler.postDelayed(locationTimeoutTask, 20 * 1000);
		}
	}

	Runnable locationTimeoutTask = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			onLocationTimeout();
		}
	};

	void showLocationDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在定位...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	void dismissLocationDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void onLocationTimeout() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Stops the location service and continues the chain with whatever coordinates are already
		// stored.
		showToastNow("3S内未获取到具体定位");
		Intent intent = new Intent();
		intent.setClass(this, MobileLocationService.class);
		stopService(intent);
		Log.i("获取定位", "失败:3S定位，为获取到");

		loadTitleTerms();// 先获取职称

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_COARSE_LOCATION:
			int permissionCheckC = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			int permissionCheckCalling = PermissionChecker
					.checkCallingOrSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION);
			// Continues only if the callback result, the self check and the calling-or-self check
			// all report granted; otherwise it proceeds without location.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& permissionCheckC == PackageManager.PERMISSION_GRANTED
					&& permissionCheckCalling == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				Log.i("获取定位", "失败:权限未打开");
				loadTitleTerms();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION_SETTINGS) {
			// Any return from the settings screen retries location, whatever the result code.
			requestLocation();// 重新定位
		}
	}

	/** 百度定位实现逻辑开始 */
	/**
	 * 初始化百度定位
	 */
	private void initLocation() {
		showLocationDialog();
		// Uses the manager instance held by the application object rather than creating one.
		baiduLocationManager = ((RCApplication) getApplication()).locationManager;
		baiduLocationManager.setOption(baiduLocationManager.getDefaultOption());
	}

	// 百度定位监听，定位成功后注销并置空
	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			dismissLocationDialog();
			// Fixes with loc type 167 are ignored here and left to the 3-second timeout.
			if (location != null && location.getLocType() != 167) {
				locationFound = true;
				lat = location.getLatitude();// 纬度
				lng = location.getLongitude(); // 经度
				// Only positive coordinates are accepted; anything else falls back to loading
				// without location.
				if (lat > 0 && lng > 0) {
					Log.v("baidulocation", "lat:"+lat + ",lng:" + lng);
					Log.v("baidulocation", "address=" + location.getCity());
					loadTitleTerms();// 先获取职称
					if (baiduLocationManager != null) {
						if (locationListener != null) {
							baiduLocationManager
									.unregisterListener(locationListener);
							// Nulling the listener makes stopBaiduLocation a no-op afterwards and
							// disarms the timeout check in requestLocation.
							locationListener = null;
						}
						baiduLocationManager.stop();
					}
				} else {
					locationFound = false;
					alertMyDialog("3S内未获取到具体定位");
					loadTitleTerms();// 先获取职称
					stopBaiduLocation();
					// Logs a message specific to the failure type.
					if (location.getLocType() == 167) {
						Log.e("ClinicReportActivity",
								"服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
					} else if (location.getLocType() == 63) {
						Log.e("ClinicReportActivity", "网络不同导致定位失败，请检查网络是否通畅");
					} else if (location.getLocType() == 62) {
						Log.e("ClinicReportActivity",
								"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
					}
				}
			}
		}
	};

	// 百度定位实现
	private void requestLocation() {
		// Without the permission, the request's result arrives in onRequestPermissionsResult,
		// which continues through startLocation or straight to loadTitleTerms.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					REQUEST_COARSE_LOCATION);
		} else {
			// 给百度定位设置事件监听
			baiduLocationManager.registerListener(locationListener);
			baiduLocationManager.start();

			// Fires after 3000 ms; it does nothing if a fix was accepted or the listener was
			// already removed, otherwise it stops the attempt and continues without location.
			Handler timeOutHandler = new Handler();
			timeOutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!locationFound && locationListener != null) {
						stopBaiduLocation();
						dismissLocationDialog();

						Toast.makeText(ExpertIntroductionActivity.this, "定位失败，请检查是否打开定位权限", Toast.LENGTH_SHORT).show();
						loadTitleTerms(); 
					}
				}
			}, 1000 * 3); // 延时3秒
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the activity, so the flag keeps location from being
        // requested more than once.
        if (!locationRequested) {
            locationRequested = true;
            requestLocation();
        }
    }

	// 注销百度定位监听并停止定位
	private void stopBaiduLocation() {
		// Requires a non-null listener, so a second call after the listener was cleared changes
		// nothing.
		if (baiduLocationManager != null && locationListener != null) {
			baiduLocationManager.unregisterListener(locationListener);
			locationListener = null;
			baiduLocationManager.stop();
		}
	}
	/** 百度定位实现逻辑结束 */
}
