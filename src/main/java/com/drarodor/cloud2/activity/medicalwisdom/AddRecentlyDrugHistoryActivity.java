/*
 * Collects one recent-medication record and posts it to the server as JSON. The record holds a
 * drug name, start and end dates, when it is taken, the route, the frequency, the dose and a note.
 * Date fields are filled from a date-picker dialog, and the three coded fields share one bottom
 * list dialog whose TermAdapter writes the chosen term's meaning and code into a pair of
 * TextViews. The submit handler reads everything back from those views, validates it, and calls
 * submitDrugHistory, which shows a loading dialog and posts with tag REQUEST_SUBMIT.
 * responseListener then handles the reply and dismisses the loading dialog.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块名：添加近期药物
 */
public class AddRecentlyDrugHistoryActivity extends BaseActivity {

	//================================= properties =================================
	private static final int REQUEST_SUBMIT = 1;

	/**
	 * Rebuilt on every showDatePickerDialog call; the confirm and cancel buttons dismiss it
	 * through this field, so they act on the latest dialog.
	 */
	private Dialog datePickerDialog; //选择年月日 子视图弹窗
	/**
	 * Kept as a field so the confirm listener reads the date from the picker of the dialog that is
	 * currently open.
	 */
	private DatePicker datePicker;
	private TextView startTimeView;//开始日期
	private TextView endTimeView;//结束日期

	private EditText drugNameView; //药物名
	private TextView drugTimeView;//服药时间
	private TextView drugWayView;//给药途径

	/**
	 * These code views receive TermBean codes from TermAdapter and are read back on submit
	 * alongside the meaning views.
	 */
	private TextView drugTimeCodeView;//服药时间编码
	private TextView drugWayCodeView;//给药途径编码

	private TextView drugFrequencyView;//服药频率
	private TextView drugFrequencyCodeView;//服药频率编码

	private EditText amountView;//药物剂量
	private EditText drugDescView;//备注

	/**
	 * Rebuilt on every showTermPickerDialog call; adapter rows and the footer cancel close it
	 * through this field at click time.
	 */
	private Dialog categoryDialog; //选择服药时间和给药途径 子视图弹窗
	private TermAdapter termAdapter;//公共适配器

	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester apiClient = new HttpRequester();

	/**
	 * The three term lists start empty and are filled once by initTermOptions; their order is the
	 * order shown in the picker.
	 */
	private ArrayList<TermBean> drugWayTerms = ListUtils.create();//给药途径数据
	private ArrayList<TermBean> drugTimeTerms = ListUtils.create();//服药时间数据
	private ArrayList frequencyTerms = ListUtils.create();//服药频率数据

	/**
	 * listener for loading dialog cancel
	 */
	private final LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			// Aborts the pending request before closing the dialog when the user cancels loading.
			apiClient.cancel();
			loadingDialog.dismiss();
		}
	};
	/**
	 * callback of HttpRequester
	 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String content, int tag) {
			// For REQUEST_SUBMIT the "code" field picks the outcome: "0" shows success and closes
			// the screen, "501" calls getCaptcha, and anything else shows the server's "message".
			JSONObject jsonObject = JsonUtils.parseJson(content);
			if (tag == REQUEST_SUBMIT) {
				if ("0".equals(JsonUtils.getStringField(jsonObject, "code"))) {
					alertMyDialog("添加成功");
					finish();
				} else if ("501".equals(JsonUtils.getStringField(jsonObject, "code"))){
					getCaptcha();
				} else {
					alertMyDialog(JsonUtils.getStringField(jsonObject, "message"));
				}
			}
			// Runs after the tag check, so the loading dialog is dismissed for any tag.
			loadingDialog.dismiss();
		}
	};

	//============================== life cycle ====================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_recentlydrug_history);
		initViews();
		// Runs after the listeners are attached, which is fine because the lists are only read
		// when a picker is clicked.
		initTermOptions();

	}

	//========================================= methods ================================
	private void initViews() {
		setTitle("添加近期药物");
		// submitView is not declared here and comes from BaseActivity.
		submitView = (TextView)findViewById(R.id.txt_submit);
		submitView.setText("保存");
		setViewVisiableBySynchronization(submitView);
		drugNameView = (EditText)findViewById(R.id.et_drugname);//药物名称
		startTimeView = (TextView)findViewById(R.id.tv_start_time);//开始时间
		endTimeView = (TextView)findViewById(R.id.tv_end_time);//结束时间

		drugTimeView = (TextView)findViewById(R.id.tv_drug_time);//服药时间
		drugWayView = (TextView)findViewById(R.id.tv_drug_way);//给药途径

		drugTimeCodeView = (TextView)findViewById(R.id.tv_drug_time_code);//服药时间
		drugWayCodeView = (TextView)findViewById(R.id.tv_drug_way_code);//给药途径

		drugFrequencyView = (TextView)findViewById(R.id.tv_drug_hz);//服药频率
		drugFrequencyCodeView = (TextView)findViewById(R.id.tv_drug_hz_code);//服药频率

		amountView = (EditText)findViewById(R.id.et_drug_amount);//药物剂量
		drugDescView = (EditText)findViewById(R.id.et_drug_desc);//备注

		startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(startTimeView);
			}
		});
		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(endTimeView);
			}
		});
		drugTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermPickerDialog(drugTimeTerms,drugTimeView,drugTimeCodeView);
			}
		});
		drugWayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermPickerDialog(drugWayTerms,drugWayView,drugWayCodeView);
			}
		});
		drugFrequencyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermPickerDialog(frequencyTerms,drugFrequencyView,drugFrequencyCodeView);
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network, non-blank name, start date, end date, then end not
				// before start; the first failure shows its message and stops.
				if(!NetworkUtils.isNetworkAvailable(AddRecentlyDrugHistoryActivity.this)) {
					showToast(getString(R.string.no_network));
				} else {
					String name = drugNameView.getText().toString();
					if(StringUtils2.isBlank(name)) {
						alertMyDialog("请输入药物名称");
					} else {
						String startTime = startTimeView.getText().toString();
						String endTime = endTimeView.getText().toString();
						String takeTimeName = drugTimeView.getText().toString();
						String takeTimeCode = drugTimeCodeView.getText().toString();
						String takeWayName = drugWayView.getText().toString();
						String takeWayCode = drugWayCodeView.getText().toString();
						String frequencyName = drugFrequencyView.getText().toString();
						String frequencyCode = drugFrequencyCodeView.getText().toString();
						String amount = amountView.getText().toString();
						String drugDesc = drugDescView.getText().toString();
						if(StringUtils2.isBlank(startTime)) {
							alertMyDialog("请选择开始日期");
						} else if(StringUtils2.isBlank(endTime)) {
							alertMyDialog("请选择结束日期");
						}else {
							// Both dates are parsed with the pattern that showDatePickerDialog
							// writes. Only endMillis < startMillis is rejected, so a start and end
							// on the same day passes.
							long startMillis = DateUtils.parseMillis(startTime,"yyyy-MM-dd");
							long endMillis = DateUtils.parseMillis(endTime,"yyyy-MM-dd");
							if(endMillis<startMillis){
								alertMyDialog("结束日期应比开始日期晚");
							}else {
								// Term fields the user never picked are sent as whatever text
								// their views hold, possibly empty.
								submitDrugHistory(name,startTime,endTime,takeTimeName,takeTimeCode,takeWayName,takeWayCode,frequencyName,frequencyCode,amount,drugDesc);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the fixed choices: take time codes 1 to 3, route codes 1 to 6 plus 9, and frequency
	 * codes 1 to 5 plus 9.
	 */
	private void initTermOptions() {
		TermBean beforFacility = new TermBean();
		beforFacility.setCode("1");
		beforFacility.setMeaning("饭前");
		TermBean afterFacility = new TermBean();
		afterFacility.setCode("2");
		afterFacility.setMeaning("饭后");
		TermBean otherFacility = new TermBean();
		otherFacility.setCode("3");
		otherFacility.setMeaning("其他");

		drugTimeTerms.add(beforFacility);
		drugTimeTerms.add(afterFacility);
		drugTimeTerms.add(otherFacility);

		// Each code is i turned to text, so i = 4 yields code "4" with meaning 注射给药; the switch
		// only supplies meanings for 1 to 6.
		for(int i=1;i<7;i++){
			TermBean facilityTer = new TermBean();
			facilityTer.setCode(i+"");
			switch (i){
				case 1:
					facilityTer.setMeaning("口服");
					break;
				case 2:
					facilityTer.setMeaning("直肠给药");
					break;
				case 3:
					facilityTer.setMeaning("舌下给药");
					break;
				case 4:
					facilityTer.setMeaning("注射给药");
					break;
				case 5:
					facilityTer.setMeaning("吸入给药");
					break;
				case 6:
					facilityTer.setMeaning("局部给药");
					break;
			}
			drugWayTerms.add(facilityTer);
		}

		// Code 9 is appended after the loop, so it always shows last in the route list.
		TermBean otherTer = new TermBean();
		otherTer.setCode("9");
		otherTer.setMeaning("其他给药途径");
		drugWayTerms.add(otherTer);

		// Same pattern as the route loop: i = 5 yields code "5" meaning 必要时, then code 9 is
		// appended after the loop.
		for(int i=1;i<6;i++){
			TermBean facilityTer = new TermBean();
			facilityTer.setCode(i+"");
			switch (i){
				case 1:
					facilityTer.setMeaning("一日一次");
					break;
				case 2:
					facilityTer.setMeaning("一日两次");
					break;
				case 3:
					facilityTer.setMeaning("一日三次");
					break;
				case 4:
					facilityTer.setMeaning("一日四次");
					break;
				case 5:
					facilityTer.setMeaning("必要时");
					break;
			}
			frequencyTerms.add(facilityTer);
		}
		TermBean otherF = new TermBean();
		otherF.setCode("9");
		otherF.setMeaning("其他");
		frequencyTerms.add(otherF);

	}

	private void showDatePickerDialog(final TextView tv) {

		// Today's date is formatted with chineseDateFormat and parsed back into year, month and
		// day to seed the picker.
		String dateStr = DateUtils.formatWith(Calendar.getInstance().getTime(), DateUtils.chineseDateFormat);
		int year = DateUtils.yearOf(dateStr, DateUtils.chineseDateFormat);
		int monthOfYear = DateUtils.monthOf(dateStr, DateUtils.chineseDateFormat);
		int dayOfMonth = DateUtils.dayOfMonth(dateStr, DateUtils.chineseDateFormat);

		datePickerDialog = new Dialog(this, R.style.dialog_rounded);
		LayoutInflater inflater = (LayoutInflater) datePickerDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View t= inflater.inflate(R.layout.dialog_datepicker, null);

		datePicker = (DatePicker) t.findViewById(R.id.dp_report);

		// Left empty; the selection is read only when the confirm button is pressed.
		OnDateChangedListener dateChangedLis = new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int newYear,
									  int newMonthOfYear, int newDayOfMonth) {
			}
		};
		datePicker.init(year, monthOfYear, dayOfMonth, dateChangedLis);

		TextView tv_title = (TextView) t.findViewById(R.id.tv_title);
		tv_title.setText("请选择");
		Button btn_submit = (Button) t.findViewById(R.id.btn_submit);
		Button btn_cancel = (Button) t.findViewById(R.id.btn_cancel);
		datePickerDialog.setContentView(t);

		datePickerDialog.getWindow().setGravity(Gravity.CENTER);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int year = datePicker.getYear();
				// DatePicker months are zero-based, which matches the month argument of
				// GregorianCalendar, so no adjustment is made here.
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				Date date = new GregorianCalendar(year, month, day).getTime();
				// The submit handler parses this text with "yyyy-MM-dd", so isoDateFormat must
				// produce that shape for the date comparison to work.
				String dateStr = DateUtils.formatWith(date, DateUtils.isoDateFormat);
				tv.setText(dateStr);
				datePickerDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
	}

	/**
	 * Builds the request body from the form values. sysCode, psnId and token come from AppPrefs,
	 * defaulting to "", and recordSource is fixed at "2".
	 */
	private void submitDrugHistory(String drugName,String starttime,String endTime,String takeTimeName,String takeTimeCode,String takeWayName,String takeWayCode,String frequencyName,String frequencyCode,String amount,String drugDesc) {
		JSONObject map = new JSONObject();
		try {
			map.put("sysCode", AppPrefs.getString("sysCode", ""));
			map.put("psnId", AppPrefs.getString("psnId", ""));
			map.put("drugName", drugName);
			map.put("startTime", starttime);
			map.put("endTime", endTime);
			map.put("takeTimeName", takeTimeName);
			map.put("takeTimeCode", takeTimeCode);
			map.put("takeWayCode", takeWayCode);
			map.put("takeWayName", takeWayName);
			map.put("frequencyCode", frequencyCode);
			map.put("frequencyName", frequencyName);
			map.put("amount", amount);
			map.put("drugDesc", drugDesc);
			map.put("recordSource", "2");
			// Shown only after every put succeeds; if one throws, the error is logged and no
			// request or loading dialog appears.
			loadingDialog.show(this, "保存中...", cancelListener);
			// The reply arrives in responseListener with tag REQUEST_SUBMIT; "101523" is passed to
			// post as given.
			apiClient.post("101523", map.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_SUBMIT);
		} catch (JSONException e) {
			LogUtils.error("获取数据失败" + e.getMessage());
		}
	}

	//弹窗 Dialog， 服药时间，给药途径
	private void showTermPickerDialog(ArrayList<TermBean> list,TextView meaningTv,TextView codeTv) {
		// A fresh view and adapter are made on each call, binding the list to the meaning and code
		// views this picker should fill.
		View popupView = getLayoutInflater().inflate(R.layout.dialog_category_seleted,null);

		ListView shipListView = (ListView) popupView.findViewById(R.id.lv_ship);
		termAdapter = new TermAdapter(this, list,meaningTv,codeTv);
		shipListView.setAdapter(termAdapter);

		View footerview = getLayoutInflater().inflate(R.layout.layout_footer_ship,null);
		// The footer holds the cancel row, which sits below the last term.
		shipListView.addFooterView(footerview);
		termAdapter.notifyDataSetChanged();


		LinearLayout cancelView = (LinearLayout) footerview.findViewById(R.id.ll_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// categoryDialog is assigned further down before show, so by the time this is
				// clicked it refers to the dialog built in this call.
				categoryDialog.cancel();
			}
		});

		// 使布局填充屏幕宽度
		categoryDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		categoryDialog.setContentView(popupView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = categoryDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The display height is used as the y offset while the style and animation handle the
		// slide-in from below.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		categoryDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		categoryDialog.setCanceledOnTouchOutside(true);
		categoryDialog.show();
	}
	/**
	 * 服药时间，给药途径 Dialog适配器 共同调用
	 *
	 */
	class TermAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		/**
		 * Targets for the selected term: meaningTv gets the meaning and codeTv gets the code.
		 */
		private TextView meaningTv;
		private TextView codeTv;

		/**
		 * The list passed in is the activity's own term list, read directly by getCount and
		 * getTerm.
		 */
		private ArrayList<TermBean> terms;

		@Override
		public Object getItem(int position) {
			return getTerm(position);
		}

		public TermAdapter(Context context,ArrayList<TermBean> t,TextView meaTv,TextView codeV) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.terms = t;
			this.meaningTv = meaTv;
			this.codeTv = codeV;
		}

		@Override
		public int getCount() {
			return terms.size();
		}

		public TermBean getTerm(int position) {
			return terms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position is used.
			return position;
		}
		class ViewHolder {
			TextView nameView;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view to reuse; its holder caches
			// the name TextView in the view tag.
			if(view == null) {
				view = inflater.inflate(R.layout.card_item_layout, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)view.findViewById(R.id.card_name);
				view.setTag(holder);
			}
			holder = (ViewHolder)view.getTag();
			final TermBean term = getTerm(position);
			holder.nameView.setText(term.getMeaning());
			// The listener is reset on every bind, so a recycled row reports the term now at its
			// position. A click copies meaning and code into the target views and closes the
			// activity's current categoryDialog.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					meaningTv.setText(term.getMeaning());
					codeTv.setText(term.getCode());
					categoryDialog.cancel();
				}
			});
			return view;
		}
	}
}
