/*
 * Shows a department's future schedules as one list row per doctor, each row listing that doctor's
 * working days. Data comes either from a request sent by requestDeptSchedules or
 * requestSchedulesByDates, or, for a doctor search on the H301 system, from a serialized list in
 * the intent. Responses go to the shared scheduleCallback, which parses categories into
 * expandList. In every case groupSchedulesByDoctor turns expandList into scheduleInfos, the list
 * given to the adapter, and notifyDataSetChanged follows. An optional date-picker popup re-queries
 * by date; its selection lives in CalendarAdapter's static selectedDates, which the back button
 * and the back key clear.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CalendarAdapter;
import com.drarodor.cloud2.adapter.DoctorScheduleAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CalendarBean;
import com.drarodor.cloud2.activity.bean.ScheduleInfo2;
import com.drarodor.cloud2.activity.bean.ScheduleInfoExpand;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 按doctor id group 展示 日期
 * 
 * 
 */
public class FutureScheduleGroupByDoctorIdActivity extends BaseActivity {

	/**
	 * Built once in onCreate over scheduleInfos and refreshed with notifyDataSetChanged after each
	 * regrouping.
	 */
	DoctorScheduleAdapter scheduleAdapter;

	private final LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Task id sent with every request and checked in scheduleCallback; a response with another id
	 * only closes the dialog.
	 */
	private final int requestType = 1;
	/**
	 * Cancelling the loading dialog also cancels the pending HTTP request, so a late response
	 * never arrives for an aborted query.
	 */
	private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpHelper.cancel();
			loadingDialog.dismiss();
		}
	};

	/**
	 * One entry per doctor after groupSchedulesByDoctor; the adapter is given this same list
	 * object, so it is cleared and refilled in place and never reassigned.
	 */
	private ArrayList<ScheduleInfo2> scheduleInfos;
	protected HttpRequester httpHelper = new HttpRequester();
	private ListView schemeListView;
	private RelativeLayout noScheduleLayout;
	/**
	 * Input to groupSchedulesByDoctor, rebuilt from each successful response or taken from the
	 * intent.
	 */
	private ArrayList<ScheduleInfoExpand> expandList = ListUtils.newArrayList();// 分组的排班信息集合
	/**
	 * hosId and signType are read once, when the activity is constructed; later preference changes
	 * are not seen here.
	 */
	private String hosId = AppPrefs.getString("hosId", "");
	private String signType = AppPrefs.getString("sign", "");
	private Button calendarButton;
	private RelativeLayout calendarLayout;
	private CalendarAdapter calendarAdapter;
	private View calendarView;
	private PopupWindow datePopup;
	List<CalendarBean> calendarBeans = ListUtils.newArrayList();
	private LinearLayout sureLayout;
	private TextView allTimeView;
	private MyGridView calendarGrid;

	/**
	 * 请求回调
	 */
	private final ResponseHandler.ResponseCallback scheduleCallback = new ResponseHandler.ResponseCallback() {

		// The dialog is closed first, whatever the task id. On code "0" expandList is rebuilt from
		// data.dataList, each element giving a category name and code plus its schemeList turned
		// into ScheduleInfo2 objects by getScheduleInfo; the list or the no-schedule layout is
		// then shown and rows are regrouped by doctor. Code "501" calls getCaptcha and leaves the
		// views as they are. Any other code, or a missing data object, shows the no-schedule
		// layout.
		@Override
		public void onResponse(String response, int taskId) {
			loadingDialog.dismiss();
			if (taskId == requestType) {
				JSONObject responseObject = JsonUtils.parseObject(response);
				String code = JsonUtils.getString(responseObject, "code");
				if ("0".equals(code)) {
					// Clearing before parsing means a response with no categories leaves
					// expandList empty, which switches the screen to the no-schedule layout below.
					if (expandList != null && expandList.size() > 0) {
						expandList.clear();
					}
					JSONObject dataObject = JsonUtils.getJSONObject(responseObject,
							"data");

					if (dataObject != null) {
						JSONArray dataList = JsonUtils.getJSONArray(
								dataObject, "dataList");

						if (dataList != null && dataList.length() > 0) {
							int len = dataList.length();
							for (int i = 0; i < len; i++) {
								JSONObject dataJo = JsonUtils.getObjectAt(
										dataList, i);
								String categorName = JsonUtils
										.getString(dataJo, "categorName");
								String categorCode = JsonUtils
										.getString(dataJo, "categorCode");
								JSONArray schemeList = JsonUtils.getJSONArray(dataJo,
										"schemeList");
								ScheduleInfoExpand se = new ScheduleInfoExpand();
								// This local list shadows the scheduleInfos field; it holds only
								// this category's schemes and becomes the category's schemeList.
								List<ScheduleInfo2> scheduleInfos = ListUtils.newArrayList();
								if (schemeList != null
										&& schemeList.length() > 0) {
									int schLen = schemeList.length();
									for (int j = 0; j < schLen; j++) {
										JSONObject schJo = JsonUtils.getObjectAt(
												schemeList, j);
										ScheduleInfo2 schedule = getScheduleInfo(schJo);
										scheduleInfos.add(schedule);
									}
								}
								se.setCategorCode(categorCode);
								se.setCategorName(categorName);
								se.setSchemeList(scheduleInfos);
								expandList.add(se);
							}

						} else {
							// Processing continues after the dialog, so the empty-state layout is
							// still set and the doctor rows are still cleared.
							alertMyDialog("该科室下暂无排班");
						}
						if (expandList != null && expandList.size() > 0) {
							setViewVisiableBySynchronization(schemeListView);
							setViewGoneBySynchronization(noScheduleLayout);
						} else {
							setViewVisiableBySynchronization(noScheduleLayout);
							setViewGoneBySynchronization(schemeListView);
						}
						// Also runs for an empty expandList, which empties scheduleInfos so rows
						// from an earlier query disappear.
						groupSchedulesByDoctor();
						scheduleAdapter.notifyDataSetChanged();
					} else {
						setViewVisiableBySynchronization(noScheduleLayout);
						setViewGoneBySynchronization(schemeListView);
					}

				} else if (JsonUtils.getString(responseObject, "code")
						.equals("501")) {
					FutureScheduleGroupByDoctorIdActivity.this.getCaptcha();
				} else {
					setViewVisiableBySynchronization(noScheduleLayout);
					setViewGoneBySynchronization(schemeListView);
				}

			}
		}
	};

	/**
	 * Multiplies by the display density and adds 0.5 so the int cast rounds positive values to
	 * nearest; at density 2.0, 10dp gives 20.5, which casts to 20.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.depart_scheme_);

		ActivityCollector.addActivity(this);
		String ifShowCalendars = AppPrefs.getScopedString("IF_SHOW_CALENDARS", hosId, "");
		calendarButton = (Button) findViewById(R.id.btn_calendar);
		calendarLayout = (RelativeLayout) findViewById(R.id.rl_calendar);
		// 按医院配置和挂号类型决定是否显示日期选择
		if (StringUtils2.isNotBlank(ifShowCalendars) && ifShowCalendars.equals("0") && !signType.equals("2") && !signType.equals("5")) {
			calendarButton.setVisibility(View.VISIBLE);
			calendarLayout.setVisibility(View.VISIBLE);
			calendarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickChooseDate(v);
				}
			});
		} else {
			// Only the button is hidden; calendarLayout gets no click listener in this branch, so
			// the picker cannot be opened.
			calendarButton.setVisibility(View.GONE);

		}

		// The static date selection is cleared before closing so it does not outlive this screen.
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CalendarAdapter.selectedDates != null && CalendarAdapter.selectedDates.size() > 0) {
					CalendarAdapter.selectedDates.clear();
				}
				finish();
			}
		});
		schemeListView = (ListView) findViewById(R.id.future_scheme);
		schemeListView.setDividerHeight(0);
		// 10dp of top padding with clipToPadding off lets rows scroll through the padded area
		// instead of being cut off at it.
		schemeListView.setPadding(0, dpToPx(this, 10), 0, 0);
		schemeListView.setClipToPadding(false);
		// 给listview加一个footer
		View footer = getLayoutInflater().inflate(R.layout.listview_footer_layout, null, true);
		schemeListView.addFooterView(footer);
		// Must exist before the adapter is built, because the adapter is given this list.
		scheduleInfos = new ArrayList<ScheduleInfo2>();

		scheduleAdapter = new DoctorScheduleAdapter(this, scheduleInfos, "测试，需要隐藏");
		schemeListView.setAdapter(scheduleAdapter);

		noScheduleLayout = (RelativeLayout) findViewById(R.id.rl_no_schedule);

		setTitle(AppPrefs.getString("departName", ""));
		// On this path the schedules arrive already grouped by category in the intent, so no
		// request is sent; an absent or empty extra leaves the list empty.
		if (AppConfig.isH301System() && "doctorSearch".equals(getIntent().getStringExtra("type"))) {
			ArrayList<ScheduleInfoExpand> scheduleDataOf301 = (ArrayList<ScheduleInfoExpand>) getIntent().getSerializableExtra("scheduleDataOf301");
			if (scheduleDataOf301 != null && scheduleDataOf301.size() != 0) {
				expandList.clear();
				expandList.addAll(scheduleDataOf301);
				groupSchedulesByDoctor();
				scheduleAdapter.notifyDataSetChanged();
			}
			setTitle("医生");
		} else {
			requestDeptSchedules();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 请求科室排班信息
	 */
	private void requestDeptSchedules() {
		// With no network only a toast is shown and the current rows stay. Otherwise the function
		// code comes from the intent's functionCode extra, the body carries system, hospital and
		// department ids from preferences, and isFlexible is "0" for the elastic-clinic
		// registration type and "1" for every other type.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			String departScheduleUrl = getIntent().getStringExtra("functionCode");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
				jsonObject.put("hosId", hosId);
				jsonObject.put("deptId", AppPrefs.getString("deptid", null));
				if (signType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
					jsonObject.put("isFlexible", "0");
				} else {
					jsonObject.put("isFlexible", "1");
				}

				loadingDialog.show(this, "正在查询中...", loadingListener);
				httpHelper.request(departScheduleUrl, jsonObject.toString(),
						AppPrefs.getString("token", ""), scheduleCallback,
						requestType);
			} catch (JSONException e) {
			}
		}
	}


	/**
	 * 依据当前选择的日期集合重新请求排班信息
	 */
	private void requestSchedulesByDates(List<String> selectedDates) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			// Same ids as requestDeptSchedules, without isFlexible and with schDateList holding
			// the chosen date strings. The body is built with fastjson and sent to the fixed
			// function code shown instead of the intent's, and the reply goes to the same
			// scheduleCallback.
			com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
			try {
				jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
				jsonObject.put("hosId", hosId);
				jsonObject.put("deptId", AppPrefs.getString("deptid", null));
				jsonObject.put("schDateList", selectedDates);
				loadingDialog.show(this, "正在查询中...", loadingListener);
				httpHelper.request("100729", jsonObject.toString(),
						AppPrefs.getString("token", ""), scheduleCallback,
						requestType);
			} catch (Exception e) {
			}
		}

	}

	// 按医生ID合并排班，并汇总每位医生的出诊日期
	private void groupSchedulesByDoctor() {
		// Cleared first so each call replaces the rows instead of appending to them.
		scheduleInfos.clear();

		// Schemes from all categories are flattened into one list, so a doctor listed under
		// several categories still yields a single row.
		ArrayList<ScheduleInfo2> s = new ArrayList<>();

		for (ScheduleInfoExpand expand : expandList) {
			if (expand != null && expand.getSchemeList() != null) {
				s.addAll(expand.getSchemeList());
			}
		}

		// Distinct non-empty doctor ids in first-seen order, which sets the row order; schedules
		// without a doctor id get no row.
		ArrayList<String> docIds = new ArrayList<String>();
		for (ScheduleInfo2 scheduleInfo : s) {
			String docId = scheduleInfo.getDocId();
			if (!TextUtils.isEmpty(docId) && !docIds.contains(docId)) {
				docIds.add(docId);
			}
		}

		int size = docIds.size();
		for (int i = 0; i < size; i++) {
			String docId = docIds.get(i);
			ArrayList<String> days = new ArrayList<String>();
			ScheduleInfo2 tempInfo = null;
			// Gathers the doctor's distinct non-empty day strings and keeps the last matching
			// schedule as the row's representative.
			for (ScheduleInfo2 scheduleInfo : s) {
				if (docId.equals(scheduleInfo.getDocId())) {
					String scheduleDay = scheduleInfo.getDays();
					if (!TextUtils.isEmpty(scheduleDay) && !days.contains(scheduleDay)) {
						days.add(scheduleDay);
					}
					tempInfo = scheduleInfo;
				}
			}

			if (tempInfo != null) {
				// The representative is changed in place, its days replaced by the merged string.
				// Example: days "05-09" and "05-07" found under two categories give one row with
				// days "05/07 05/09 ".
				tempInfo.setDays(formatDays(days));
				scheduleInfos.add(tempInfo);
			}
		}
	}

	// 将日期转为排序后的 MM/dd 形式，以空格拼接
	private String formatDays(ArrayList<String> days) {
		ArrayList<Integer> dates = new ArrayList<Integer>();
		String dateStr = "";
		if (days != null && days.size() != 0) {
			for (String day : days) {
				String temp = "";
				// The separator is "/" if present, else "-"; with neither, temp stays empty.
				if (day.contains("/")) {
					temp = "/";
				} else if (day.contains("-")) {
					temp = "-";
				}

				// Longer strings are split on spaces and only tokens containing the separator are
				// parsed: "12/25 08:00" yields 1225 and skips "08:00". parseInt throws
				// NumberFormatException if a matched token is not all digits once the separator is
				// removed.
				if (day.length() > 5) {
					String[] split = day.split(" ");
					for (String s : split) {
						if (s.contains(temp)) {
							dates.add(Integer.parseInt(s.replace(temp, "")));
						}
					}
				} else {
					if (day.contains(temp)) {
						dates.add(Integer.parseInt(day.replace(temp, "")));
					}
				}
			}
		}
		// Sorting is numeric on the MMdd value, so 507 comes before 1225.
		sortDays(dates);

		for (Integer day : dates) {
			StringBuffer stringBuffer = new StringBuffer(day + "");
			// A three-digit value gets its leading zero back (507 becomes "0507"); only four-digit
			// values are then written as "MM/dd" plus a space, so values of any other length, such
			// as a full yyyyMMdd date, are left out of the string.
			if (stringBuffer.length() == 3) {
				stringBuffer.insert(0, "0");
			}
			if (stringBuffer.length() == 4) {
				stringBuffer.insert(2, "/");
				dateStr += stringBuffer.toString() + " ";
			}
		}
		return dateStr;
	}

	/**
	 * Sorts the given list in place and returns that same list; the caller ignores the return
	 * value.
	 */
	private ArrayList<Integer> sortDays(ArrayList<Integer> days) {
		Collections.sort(days);
		return days;
	}


	/**
	 * 选择日期
	 */
	public void clickChooseDate(View v) {
		// The hospital-scoped HOS_RESERVATION_TYPE_3 value sets how many days the picker offers; a
		// blank value gives 0 and a non-numeric one makes parseInt throw.
		String reseType3 = AppPrefs.getScopedString("HOS_RESERVATION_TYPE_3", hosId, "");
		int scheduleDateSize = 0;
		if (StringUtils2.isNotBlank(reseType3)) {
			scheduleDateSize = Integer.parseInt(reseType3);
		}
		Date currentDate = new Date();
		// 除实时挂号以外，日期从第二天开始，可选天数减一
		if (StringUtils2.isNotBlank(signType) && !signType.equals(CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode())) {
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			c.add(Calendar.DATE, 1);
			currentDate = c.getTime();
			// Example: with "7" and a non-realtime type the picker starts tomorrow and offers 6
			// days; a blank signType keeps today and the full count.
			scheduleDateSize -= 1;
		}
		calendarBeans = DateUtils.weekCalendarFromDate(currentDate, scheduleDateSize, DateUtils.compactDateFormat);
		// Each call inflates a new calendar view, adapter and popup, so the dates are recomputed
		// from the current day every time the picker opens.
		calendarView = getLayoutInflater().inflate(R.layout.comm_calendar, null);
		calendarGrid = (MyGridView) calendarView.findViewById(R.id.gv_calendar);
		calendarAdapter = new CalendarAdapter(calendarBeans, FutureScheduleGroupByDoctorIdActivity.this);
		calendarGrid.setAdapter(calendarAdapter);
		calendarAdapter.notifyDataSetChanged();
		sureLayout = (LinearLayout) calendarView.findViewById(R.id.rl_sure);
		sureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection falls back to the unfiltered department query.
				List<String> selectedDates = calendarAdapter.selectedDates;
				datePopup.dismiss();
				if (selectedDates.size() > 0) {
					// 根据选择的日期重新请求排班数据
					requestSchedulesByDates(selectedDates);
				} else {
					requestDeptSchedules();
				}
			}
		});
		allTimeView = (TextView) calendarView.findViewById(R.id.tv_alltime);
		allTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is replaced by every date that is not read-only, yet the request
				// sent afterwards is the unfiltered department query, not a query by those dates.
				if (CalendarAdapter.selectedDates != null && CalendarAdapter.selectedDates.size() > 0) {
					CalendarAdapter.selectedDates.clear();
				}
				// 选择全部时间
				for (CalendarBean calendarBean : calendarBeans) {
					if (!calendarBean.isReadOnly()) {
						calendarAdapter.selectedDates.add(calendarBean.getDateStr());
					}
				}
				datePopup.dismiss();
				requestDeptSchedules();
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		// Full-screen, focusable popup shown below the clicked view.
		datePopup = new PopupWindow(calendarView, display.getWidth(), display.getHeight(), true);
		datePopup.setBackgroundDrawable(new BitmapDrawable());
		datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				datePopup.dismiss();
			}
		});
		datePopup.showAsDropDown(v);
	}

	@Override
	protected void onDestroy() {
		// Paired with addActivity in onCreate.
		ActivityCollector.removeActivity();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 18 is ignored. For any other request, result codes 1 and 9 are passed on to
		// this activity's caller and the activity closes; other result codes leave it open.
		if (requestCode == 18) {
			return;
		} else {
			if (resultCode == 1) {
				setResult(1);
				finish();
			} else if (resultCode == 9) {
				setResult(9);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back clears the static date selection, finishes and returns true so the default back
		// handling does not run as well; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CalendarAdapter.selectedDates != null && CalendarAdapter.selectedDates.size() > 0) {
				CalendarAdapter.selectedDates.clear();
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
