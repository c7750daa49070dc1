/*
 * Lets the user pick a hospital from the area list passed in through the Intent, by typing a name
 * fragment or tapping an earlier search. A TextWatcher on the search box switches between the
 * history list (empty box) and the filtered hospital list (non-empty box), which filterHospitals
 * refills from areaHospitals. Choosing a hospital saves the typed keyword to history, writes the
 * hospital into AppPrefs and finishes with RESULT_OK. History lives in AppPrefs as one
 * comma-joined string, oldest entry first, and is reversed on load so the newest entry shows on
 * top.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HospitalAdapter;
import com.drarodor.cloud2.adapter.StringListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过关键字搜索医院
 */
public class SearchHosBykeyWordsActivity extends BaseActivity {
	/**
	 * Intent extra key; onCreate reads a Parcelable ArrayList of HospitalBean from it into
	 * areaHospitals.
	 */
	public static final String AREA_HOS_LIST = "AreaHosList";
	/**
	 * Text of the extra last history row; the history click handler compares a row's tag with it
	 * to tell "clear all" apart from a keyword.
	 */
	private static final String CLEAR_HISTORY_TAG="清空搜索历史";
	/**
	 * 返回
	 */
	private Button btnBack;
	/**
	 * 搜索栏
	 */
	private EditText searchEdit;

	/**
	 * 显示医院搜索结果的ListView
	 */
	private ListView hospitalListView;
	/**
	 * 显示搜索历史的ListView
	 */
	private ListView historyListView;
	// 搜索历史Adapter
	private StringListAdapter historyAdapter;
	// 根据关键字搜索出来的医院Adapter
	private HospitalAdapter hospitalAdapter;
	// 搜索框中输入的关键字
	private String keyword;
	private List<String> historyList = new ArrayList<String>(); // 搜索历史
	private List<HospitalBean> hospitalList = new ArrayList<HospitalBean>(); // 正在被筛选展示的医院

	/**
	 * 该地区所有医院
	 */
	private ArrayList<HospitalBean> areaHospitals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_hos_by_keywords);
		Intent intent = this.getIntent();
		// Null when the extra is missing; filterHospitals then shows a toast instead of filtering.
		areaHospitals = intent.getParcelableArrayListExtra(AREA_HOS_LIST);
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SearchHosBykeyWordsActivity.this.finish();
			}
		});
		searchEdit = (EditText) this.findViewById(R.id.et_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty box shows history only when saved entries exist; otherwise the
				// visibility is left as it was.
				if (arg0.length() == 0) { // 搜索栏内容为空，显示搜索历史
					if (historyList != null && !historyList.isEmpty()) {
						historyListView.setVisibility(View.VISIBLE);
						hospitalListView.setVisibility(View.GONE);
					}
				} else if (arg0.length() > 0) {
					historyListView.setVisibility(View.GONE);
					hospitalListView.setVisibility(View.VISIBLE);
					filterHospitals();
				}

			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		hospitalListView = (ListView) this.findViewById(R.id.lv_input_dept);
		hospitalAdapter = new HospitalAdapter(this, hospitalList);
		hospitalListView.setAdapter(hospitalAdapter);
		hospitalListView.setOnItemClickListener(hospitalItemClickListener);
		historyListView = (ListView) this.findViewById(R.id.lv_search_history);
		historyAdapter = new StringListAdapter(this, historyList);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(historyItemClickListener);
		//获取历史记录
		String historyStr = AppPrefs.getString("search_hos_txt", null);
		if (!TextUtils.isEmpty(historyStr)) {
			// The stored string is oldest-first, e.g. "A,B,C"; the reverse below turns the list
			// into C, B, A so the latest search is listed first.
			String[] history = historyStr.split(",");
			if (history.length > 0) {
				for (String str : history) {
					historyList.add(str);
				}
			}
			if (historyList != null && !historyList.isEmpty()) {
				Collections.reverse(historyList);
				historyListView.setVisibility(View.VISIBLE);
				// 增加清除搜索历史选项
				historyAdapter.getItems2().add(CLEAR_HISTORY_TAG);
				historyAdapter.notifyDataSetChanged();
			}
		}
		// Whatever history was loaded, the screen starts with results hidden and the history list
		// shown.
		hospitalListView.setVisibility(View.GONE);
		historyListView.setVisibility(View.VISIBLE);
		focusSearchAndShowKeyboard();
	}

	/**
	 * 用搜索框中关键字筛选医院
	 */
	private void filterHospitals() {
		// The keyword is trimmed and a blank one leaves the list untouched. Matching is a
		// case-sensitive substring test on the name: the keyword "人民" keeps a hospital named
		// "市人民医院".
		keyword = searchEdit.getText().toString().trim();
		if (StringUtils2.isNotBlank(keyword)) {
			if (areaHospitals != null) {
				hospitalList.clear();
				for (HospitalBean hosInfo : areaHospitals) {
					if (hosInfo.getHosName().contains(keyword.trim())) {
						hospitalList.add(hosInfo);
					}
				}
				hospitalAdapter.notifyDataSetChanged();
			} else {
				showToast("暂无匹配医院");
			}
		}
	}

	/**
	 * When the keyword is already in the stored string, it is only moved to the front of the
	 * in-memory list and the stored order stays unchanged. Otherwise it is appended to the stored
	 * string, e.g. "A,B" becomes "A,B,C", and inserted at the front of historyList.
	 */
	private void addSearchHistory(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			boolean put = true;
			String historyStr = AppPrefs.getString("search_hos_txt", null);
			if (!TextUtils.isEmpty(historyStr)) {
				String[] history = historyStr.split(",");
				if (history != null && history.length > 0) {
					for(String str:history){
						if(str.equals(keyword)){
							historyList.remove(keyword);
							historyList.add(0, keyword);
							put = false;
							break;
						}
					}
				}
			}
			if (put) {
				if (historyStr != null) {
					AppPrefs.putString("search_hos_txt",
							historyStr + "," + keyword);
				} else {
					AppPrefs.putString("search_hos_txt", keyword);
				}
				historyList.add(0, keyword);
			}
		}
	}

	private final OnItemClickListener hospitalItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Read before setText(null), because clearing the box fires afterTextChanged and
			// switches back to history; read afterwards, the keyword would be empty.
			String keyword=searchEdit.getText().toString().trim();
			searchEdit.setText(null);
			HospitalBean hosInfo = hospitalList.get(position);
			String hosName = hosInfo.getHosName();
			String hosId = hosInfo.getHosId();
			String aliasName = hosInfo.getAliasName();
			addSearchHistory(keyword);
			// The department keys are reset to null and the chosen hospital is written to
			// AppPrefs. The result carries no Intent data, so the caller has to read the selection
			// from AppPrefs.
			AppPrefs.putString("deptid",null);
			AppPrefs.putString("departName",null);
			AppPrefs.putString("hosAliasName", aliasName);
			AppPrefs.putString("hosName", hosName);
			AppPrefs.putString("hosId", hosId);
			setResult(Activity.RESULT_OK);
			finish();
		}

	};

	private OnItemClickListener historyItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The text comes from the row view's tag, not from historyList by position, so the
			// same path also handles the appended clear row.
			String hosName = (String) view.getTag();
			if (!TextUtils.isEmpty(hosName)) {
				if(hosName.equals(CLEAR_HISTORY_TAG)){
					AppPrefs.putString("search_hos_txt", null);
					historyList.clear();
					historyAdapter.notifyDataSetChanged();
				}else{
					// setText already fires afterTextChanged, which filters and shows the results;
					// the calls after it repeat that with the same keyword.
					searchEdit.setText(hosName);
					searchEdit.setSelection(searchEdit.length());
					filterHospitals();
					historyListView.setVisibility(View.GONE);
					hospitalListView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void focusSearchAndShowKeyboard() {
		// 显示键盘并选择搜索框
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		// 弹出键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.showSoftInput(searchEdit, 0);
				}
			}
		}, 100);
	}
}
