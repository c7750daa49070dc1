/*
 * Shows and submits a satisfaction evaluation for one registration, whose hospital, department,
 * doctor, ids and evaluation status arrive as a map in the launching intent. onCreate first sets
 * readOnly from ifAlreadyEvaluate. It then builds the four-item rating list, applies defaults in
 * initSatisfactionChoices, wires the submit button and loads any saved evaluation with
 * querySatisfaction. The load and the submit both go through httpRequester to responseCallback,
 * which tells them apart by LOAD_TYPE or SUBMIT_TYPE. Picking the fourth rating empties rateVisit
 * and shows six reason checkboxes; onCheckboxClicked stores their codes 3 to 8 in
 * unsatisfyChoices, and checkUnsatisfyReason maps saved codes back to boxes.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.EvaluationAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SatisfactionActivity extends BaseActivity {

	private EditText suggestionEdit;
	private EditText goodDoctorEdit;
	private EditText badDoctorEdit;
	private LinearLayout unsatisfactionLayout;
	private ListView choiceListView;
	private EvaluationAdapter choiceAdapter;

	/**
	 * Keys are the checked reason codes 3 to 8; the values are empty strings and are not read.
	 * Created in initSatisfactionChoices, which must run before any checkbox click or submit.
	 */
	private HashMap<String, Object> unsatisfyChoices;
	/**
	 * Rating sent on submit: the list position 0 to 2 as text, or empty when the fourth item,
	 * position 3, is chosen and reasons are required instead.
	 */
	private String rateVisit;
	private HashMap<String, String> docInfoMap;

	private JSONArray rateInfoList;
	/**
	 * True when the record was already evaluated; the inputs are then disabled and the submit view
	 * hidden.
	 */
	private Boolean readOnly;

	private LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester requester = new HttpRequester();
	/**
	 * 加载的请求码
	 */
	private static final int LOAD_TYPE = 0;
	/**
	 * 提交的请求码
	 */
	private static final int SUBMIT_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_satisfaction);
		setTitle("满意度评价");

		rightButton = (Button) findViewById(R.id.iv_backtitle);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("提交");
		setViewVisiableBySynchronization(submitView);
		// Editable by default, and it stays false when the intent carries no map.
		readOnly = false;

		TextView hospitalView = (TextView) findViewById(R.id.tv_patient_hospital);
		TextView departmentView = (TextView) findViewById(R.id.tv_register_department);
		TextView doctorView = (TextView) findViewById(R.id.tv_register_doctor);

		// 获取医院、部门、医生信息，接收前面页面传来的信息
		docInfoMap = (HashMap<String, String>) getIntent()
				.getSerializableExtra("docInfoMap");

		if (docInfoMap != null) {
			String hospital = docInfoMap.get("hospital");
			hospitalView.setText(hospital);
			String department = docInfoMap.get("department");
			departmentView.setText(department);
			String doctor = docInfoMap.get("doctor");
			doctorView.setText(doctor);

			String ifAlreadyEvaluate = docInfoMap.get("ifAlreadyEvaluate");

			// Only the exact value 1 keeps the screen editable; a blank, missing or any other
			// value makes it read-only.
			if (StringUtils2.isNotBlank(ifAlreadyEvaluate)
					&& ifAlreadyEvaluate.equals("1")) {// 1 还没有进行评价
				readOnly = false;
			} else {// 其他 已经评价
				readOnly = true;
			}

		}

		suggestionEdit = (EditText) findViewById(R.id.et_suggestion);
		goodDoctorEdit = (EditText) findViewById(R.id.et_good_doctor);
		badDoctorEdit = (EditText) findViewById(R.id.et_bad_doctor);
		unsatisfactionLayout = (LinearLayout) findViewById(R.id.ll_unsatisfaction_choice);

		// Order matters: position 3, the last item, is the one that switches to reason selection
		// in the click handler and in the load reply.
		List<String> mData = new ArrayList<String>();
		mData.add("非常满意");
		mData.add("基本满意");
		mData.add("一般");
		mData.add("不满意");
		choiceAdapter = new EvaluationAdapter(this, mData);

		choiceListView = (ListView) findViewById(R.id.lv_satisfaction_choice);

		choiceListView.setAdapter(choiceAdapter);
		// Must run after the readOnly decision and the view lookups above, since it disables those
		// views and resets the selection.
		initSatisfactionChoices();

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty rateVisit means the fourth item is chosen, so at least one reason must
				// be checked before anything is sent.
				if (rateVisit.equals("") && unsatisfyChoices.size() <= 0) {
					alertMyDialog("你必须选择一项不满意的内容！");
				} else {
					rateInfoList = new JSONArray();
					// Reasons go into the array only with the fourth rating; with a rating of 0-2
					// the array stays empty even if boxes were checked earlier. Example: with
					// boxes 1 and 3 checked, the array holds rateUnsatisfy 3 and 5, in HashMap
					// iteration order, which is unspecified.
					if (rateVisit.equals("") && unsatisfyChoices.size() > 0) {
						try {
							for (Map.Entry<String, Object> entry : unsatisfyChoices
									.entrySet()) {
								String key = (String) entry.getKey();
								JSONObject obj = new JSONObject();
								obj.put("rateUnsatisfy", key.toString());
								rateInfoList.put(obj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (!NetworkUtils.isNetworkAvailable(SatisfactionActivity.this)) {
						showToast(getString(R.string.no_network));
					} else {
						JSONObject json = new JSONObject();
						try {
							json.put("psnId",
									AppPrefs.getString("psnId", ""));
							// Both ids come from the intent map, and the order id is sent under
							// the name numId.
							json.put("hosId",
									docInfoMap.get("hosId").toString());
							json.put("numId",
									docInfoMap.get("orderId").toString());

							// Both branches send the same array; rateVisit is sent as it stands,
							// empty or a position.
							if (rateVisit.equals("")) {
								json.put("rateInfoList", rateInfoList);
								json.put("rateVisit", "");
							} else {
								json.put("rateInfoList", rateInfoList);
								json.put("rateVisit", rateVisit);
							}
							json.put("otherSuggestions", suggestionEdit
									.getText().toString());
							json.put("satisfyDoc", goodDoctorEdit.getText()
									.toString());
							json.put("unsatisfyDoc", badDoctorEdit.getText()
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadingDialog.show(SatisfactionActivity.this, "提交中...",
								loadingCallback);
						// The reply reaches responseCallback tagged SUBMIT_TYPE.
						httpRequester.request("101801", json.toString(),
								AppPrefs.getString("token", ""), responseCallback, SUBMIT_TYPE);
					}
				}

			}
		});
		// Runs after the defaults are applied, so a loaded evaluation overrides them.
		querySatisfaction();
	}

	/**
	 * Requests the saved evaluation for this order with the intent's hospital and order ids; when
	 * offline it only shows a toast and the defaults stay.
	 */
	private void querySatisfaction() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("hosId", docInfoMap.get("hosId").toString());
				json.put("numId", docInfoMap.get("orderId").toString());
				json.put("sysCode",
						AppPrefs.getString("sysCode", ""));
				json.put("psnId", AppPrefs.getString("psnId", null));
			} catch (JSONException e) {

			}
			loadingDialog.show(this, "正在查询中...", loadingCallback);
			// 查询满意度结果（101802）
			httpRequester.request("101802", json.toString(),
					AppPrefs.getString("token", ""), responseCallback,
					LOAD_TYPE);
		}

	}

	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String response, int requestCode) {
			JSONObject obj = JsonUtils.parseObject(response);
			// Dismissed for every request type before branching.
			loadingDialog.dismiss();
			if (requestCode == SUBMIT_TYPE) {// 请求提交结果
				// On success the screen closes; 501 leads to getCaptcha; otherwise the server's
				// messageOut is shown, or a fixed message when it is blank.
				if ("0".equals(JsonUtils.getString(obj, "code"))) {
					showToast("评价成功！");
					finish();
				} else if ("501".equals(JsonUtils.getString(obj, "code"))) {
					getCaptcha();
				} else {
					String message = JsonUtils.getString(obj, "messageOut");
					if (StringUtils2.isNotBlank(message)) {
						alertMyDialog(message);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			} else if (requestCode == LOAD_TYPE) {// 加载页面显示结果
				if ("0".equals(JsonUtils.getString(obj, "code"))) {
					JSONObject date = JsonUtils.getJsonObject(obj, "data");

					// These locals shadow the fields of the same name, so a loaded rating changes
					// only the list selection, not the rateVisit field that submit reads.
					String rateVisit = JsonUtils.getString(date, "rateVisit");
					JSONArray rateInfoList = JsonUtils.getJsonArray(date,
							"rateInfoList");
					String otherSuggestions = JsonUtils.getString(date,
							"otherSuggestions");
					String satisfyDoc = JsonUtils.getString(date, "satisfyDoc");
					String unsatisfyDoc = JsonUtils.getString(date,
							"unsatisfyDoc");

					// In editable mode a blank saved rating selects position 0, the reasons stay
					// hidden and saved reason codes are not applied.
					if (!readOnly) {

						unsatisfactionLayout.setVisibility(View.GONE);
						int view = StringUtils2.isNotBlank(rateVisit) ? Integer
								.parseInt(rateVisit) : 0;
						choiceAdapter.setSelectedPosition(view);
						choiceAdapter.notifyDataSetInvalidated();

					} else {
						// In read-only mode a saved rating selects that position. An empty rating
						// means the fourth item was chosen, so position 3 is selected, the reason
						// layout shown and each saved code from 3 to 8 checks its box.
						if (!rateVisit.equals("")) {
							unsatisfactionLayout.setVisibility(View.GONE);
							int view = Integer.parseInt(rateVisit);
							choiceAdapter.setSelectedPosition(view);
							choiceAdapter.notifyDataSetInvalidated();
						} else {
							setViewVisiableBySynchronization(unsatisfactionLayout);
							int view = 3;
							choiceAdapter.setSelectedPosition(view);
							choiceAdapter.notifyDataSetInvalidated();
							if (rateInfoList != null) {

								try {
									if (rateInfoList.length() > 0) {
										int len = rateInfoList.length();

										for (int i = 0; i < len; i++) {
											JSONObject obj1 = (JSONObject) rateInfoList
													.get(i);
											String rateUnsatisfy = JsonUtils
													.getString(obj1,
															"rateUnsatisfy");
											if (StringUtils2
													.isNotBlank(rateUnsatisfy)) {
												checkUnsatisfyReason(Integer
														.parseInt(rateUnsatisfy));
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					}

					// The free-text answers are filled in for both modes; a load reply with a code
					// other than 0 or 501 leaves the defaults and shows nothing.
					suggestionEdit.setText(otherSuggestions);
					goodDoctorEdit.setText(satisfyDoc);
					badDoctorEdit.setText(unsatisfyDoc);
				} else if ("501".equals(JsonUtils.getString(obj, "code"))) {
					getCaptcha();
				}
			} else {
				// Reached only for a request code that is neither LOAD_TYPE nor SUBMIT_TYPE.
				String message = JsonUtils.getString(obj, "messageOut");
				if (StringUtils2.isNotBlank(message)) {
					alertMyDialog(message);
				} else {
					alertMyDialog("网络不稳定，请稍后重试！");
				}
			}
		}
	};

	/**
	 * In read-only mode this disables the text fields and the list and blocks touches on the six
	 * checkboxes. In both modes it then resets to the first rating, rateVisit 0 and an empty
	 * reason map, and installs the list's click handler.
	 */
	private void initSatisfactionChoices() {

		if (readOnly) {
			setViewGoneBySynchronization(submitView);

			suggestionEdit.setEnabled(false);
			goodDoctorEdit.setEnabled(false);
			badDoctorEdit.setEnabled(false);
			choiceListView.setEnabled(false);

			CheckBox view1 = (CheckBox) findViewById(R.id.cb_choice1);
			CheckBox view2 = (CheckBox) findViewById(R.id.cb_choice2);
			CheckBox view3 = (CheckBox) findViewById(R.id.cb_choice3);
			CheckBox view4 = (CheckBox) findViewById(R.id.cb_choice4);
			CheckBox view5 = (CheckBox) findViewById(R.id.cb_choice5);
			CheckBox view6 = (CheckBox) findViewById(R.id.cb_choice6);

			view1.setOnTouchListener(touchBlocker);
			view2.setOnTouchListener(touchBlocker);
			view3.setOnTouchListener(touchBlocker);
			view4.setOnTouchListener(touchBlocker);
			view5.setOnTouchListener(touchBlocker);
			view6.setOnTouchListener(touchBlocker);

		}

		unsatisfactionLayout.setVisibility(View.GONE);
		choiceAdapter.setSelectedPosition(0);
		rateVisit = "0";
		unsatisfyChoices = new HashMap<String, Object>();
		choiceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						choiceAdapter.setSelectedPosition(position);
						choiceAdapter.notifyDataSetInvalidated();
						// Example: tapping position 3 shows the reasons and sets rateVisit to
						// empty; tapping position 1 hides them and sets it to "1".
						if (position == 3) {
							unsatisfactionLayout.setVisibility(View.VISIBLE);
							rateVisit = "";
						} else {
							unsatisfactionLayout.setVisibility(View.GONE);
							rateVisit = String.valueOf(position);
						}
					}
				});
	}

	/**
	 * Maps a saved reason code to its checkbox, from 3 checking cb_choice1 up to 8 checking
	 * cb_choice6; other codes are ignored.
	 */
	private void checkUnsatisfyReason(int rateUnsatisfy) {
		switch (rateUnsatisfy) {
		case 3:
			CheckBox view1 = (CheckBox) findViewById(R.id.cb_choice1);
			view1.setChecked(true);
			break;

		case 4:
			CheckBox view2 = (CheckBox) findViewById(R.id.cb_choice2);
			view2.setChecked(true);
			break;

		case 5:
			CheckBox view3 = (CheckBox) findViewById(R.id.cb_choice3);
			view3.setChecked(true);
			break;

		case 6:
			CheckBox view4 = (CheckBox) findViewById(R.id.cb_choice4);
			view4.setChecked(true);
			break;

		case 7:
			CheckBox view5 = (CheckBox) findViewById(R.id.cb_choice5);
			view5.setChecked(true);
			break;

		case 8:
			CheckBox view6 = (CheckBox) findViewById(R.id.cb_choice6);
			view6.setChecked(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Cancelling the loading dialog stops the pending load or submit and closes the dialog.
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};

	// Swallows all touches so the checkboxes cannot be changed in read-only mode
	private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Adds the code when a box becomes checked and removes it when unchecked, using the same 3-8
	 * mapping as checkUnsatisfyReason; putting an existing key again overwrites it, so each reason
	 * appears once.
	 */
	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();
		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.cb_choice1:
			if (checked) {
				unsatisfyChoices.put("3", "");
			} else {
				unsatisfyChoices.remove("3");
			}

			break;
		case R.id.cb_choice2:
			if (checked) {
				unsatisfyChoices.put("4", "");
			} else {
				unsatisfyChoices.remove("4");
			}
			break;
		case R.id.cb_choice3:
			if (checked) {
				unsatisfyChoices.put("5", "");
			} else {
				unsatisfyChoices.remove("5");
			}
			break;
		case R.id.cb_choice4:
			if (checked) {
				unsatisfyChoices.put("6", "");
			} else {
				unsatisfyChoices.remove("6");
			}
			break;
		case R.id.cb_choice5:
			if (checked) {
				unsatisfyChoices.put("7", "");
			} else {
				unsatisfyChoices.remove("7");
			}
			break;
		case R.id.cb_choice6:
			if (checked) {
				unsatisfyChoices.put("8", "");
			} else {
				unsatisfyChoices.remove("8");
			}
			break;

		default:
			break;
		}
	}

}
