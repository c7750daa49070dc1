/*
 * Searches doctors by name within the department whose ID was saved in preferences under "deptid",
 * shows the results page by page, and keeps a short search history. A keyword submitted from the
 * keyboard, or tapped in the history list, goes through searchFirstPage into searchDoctors, which
 * posts a paged request. responseListener then fills the shared doctors list and decides which of
 * the history list, the result list and the empty-data text is visible. Scrolling to the end calls
 * onLoadMore, which fetches the next page until page reaches the totalPages of the last reply.
 * History is kept newest first, at most five entries, and stored as one comma-joined preference
 * string. Tapping a doctor copies its details into preferences and opens the doctor detail screen.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.AreaDoctorAdapter;
import com.drarodor.cloud2.adapter.StringAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.AreaDoctorBean;
import com.drarodor.cloud2.activity.medicalwisdom.SpecialDoctorInfoActivity;
import com.drarodor.cloud2.common.DensityUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家搜索
 */
public class SearchExpertActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener{
	/***起始页***/
	private static final int FIRST_PAGE = 1;
	/***搜索框***/
	private EditText searchInput;
	/***返回按钮***/
	private Button backButton;
	/***搜索历史listView***/
	private ListView historyListView;
	/***清除搜索历史按钮***/
	private Button clearHistoryButton;
	/***搜索历史adapter***/
	private StringAdapter historyAdapter;
	/***医生列表adapter***/
	private AreaDoctorAdapter doctorAdapter;
	/***历史搜索values***/
	private List<String> historyList = new ArrayList<String>();
	/***医生列表数据***/
	private List<AreaDoctorBean> doctors = new ArrayList<AreaDoctorBean>();
	/***当前页数***/
	private int page = FIRST_PAGE;
	/***总页数***/
	private int totalPages = FIRST_PAGE;
	/***搜索框搜索内容***/
	private String keyword = "";
	/**
	 * Set from the intent extra "isFromIntelligentTriage"; decides whether the doctor detail
	 * screen opened from a result shows its register button and which title it gets.
	 */
	private boolean isFromTriage=false;
	/***进入页面时的科室ID***/
	private String searchDeptId = "";
	/*** 加载等待对话框 */
	private final LoadingDialog loadingDialog = new LoadingDialog();
	/*** 上拉加载更多的ListView */
	private PaginationListView doctorListView;
	/*** 页面为空提示 */
	private TextView noDataView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_expect);

		// An absent extra defaults to false, so the detail screen opens without the register
		// button.
		isFromTriage=this.getIntent().getBooleanExtra("isFromIntelligentTriage", false);
		// This is the department filter sent as gbDeptId on every search. It is read once here, so
		// a later change to "deptid" only affects the next launch of this screen.
		searchDeptId = AppPrefs.getString("deptid", "");
		initViews();
	
		showSoftKeyboard();
	
	}
	private void initViews() {
		//搜索框
		searchInput = (EditText) findViewById(R.id.et_search);
		//搜索结果为空提示
		 noDataView = (TextView) findViewById(R.id.tv_nodata);
		//医生列表
		doctorListView = (PaginationListView) findViewById(R.id.lv_doctor);
		// The adapter holds the same doctors list that responseListener fills, so
		// notifyDataSetChanged is all that is needed after the list changes.
		doctorAdapter = new AreaDoctorAdapter(this, doctors);
		doctorListView.setAdapter(doctorAdapter);
		doctorListView.setOnLoadListener(this);
		// Starts in the all-loaded state; responseListener switches it off only when the server
		// reports more pages than the current one.
		doctorListView.setIsShowAll(true);
		//进入医生详情
		doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into doctors because the result list has no header
				// view, unlike the history list.
				AreaDoctorBean areaDoctorBean=doctors.get(position);
				AppPrefs.putString("hosId", areaDoctorBean.getHosId());
				AppPrefs.putString("docId", areaDoctorBean.getDocId());
				
				
				AppPrefs.putString("doctorname", areaDoctorBean.getDocName());
				AppPrefs.putString("hosAliasName",areaDoctorBean.getHosName());
				// Overwrites the same "deptid" key that onCreate reads, so the next time this
				// screen opens its searches are limited to the tapped doctor's department.
				AppPrefs.putString("deptid",areaDoctorBean.getDeptId());
				AppPrefs.putString("departName",areaDoctorBean.getDeptName());
				Intent toSpecialLabelIntent = new Intent(SearchExpertActivity.this, SpecialDoctorInfoActivity.class);
				
				// An entry from triage asks the detail screen for the register button and an
				// appointment title; any other entry gets an introduction title without the
				// button.
				if(isFromTriage){
					toSpecialLabelIntent.putExtra("isShowRegisterBtn", true);
					toSpecialLabelIntent.putExtra("activityTitle", "预约医生");
				}else{
					toSpecialLabelIntent.putExtra("isShowRegisterBtn", false);
					toSpecialLabelIntent.putExtra("activityTitle", "专家介绍");
					}
				
				startActivity(toSpecialLabelIntent);
			}
		});

		//返回按钮
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//历史搜索
		historyListView = (ListView) findViewById(R.id.lv_search_history);
		//设置历史搜索列表的头布局
		TextView header = new TextView(this);
		header.setText("历史搜索");
		header.setTextSize(15);
		header.setTextColor(getResources().getColor(R.color.gray_two_font));
		header.setBackgroundResource(R.color.white);
		header.setPadding(DensityUtils.dipToPx(this, 10), DensityUtils.dipToPx(this, 10), DensityUtils.dipToPx(this, 10), DensityUtils.dipToPx(this, 10));
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The header takes list position 0, which shifts every history entry by one in the click
		// handler below.
		historyListView.addHeaderView(header);
		//清除历史记录按钮
		View v = getLayoutInflater().inflate(R.layout.ll_search_expect_history_footer, null, true);
		clearHistoryButton = (Button) v.findViewById(R.id.btn_clear_history);
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//清除历史记录
				historyList.clear();
				historyAdapter.notifyDataSetChanged();
				//清空缓存
				AppPrefs.putString("searchExpectNameText", null);
			}
		});

		// Header and footer are both added before setAdapter, which older Android versions require
		// for a ListView.
		historyListView.addFooterView(v);
		//历史搜索adapter
		historyAdapter = new StringAdapter(this, historyList);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				//头布局和尾布局不对应历史记录
				if(position < 1 || position > historyList.size()) {
					return;
				}
				//点击搜索历史
				String searchName = historyList.get(position - 1);
				if(!TextUtils.isEmpty(searchName)) {
					searchInput.setText(searchName);
					searchInput.setSelection(searchInput.length());
					//关键字
					keyword = searchName;
					//查询
					searchFirstPage();
					//隐藏历史搜索,显示医生列表
					historyListView.setVisibility(View.GONE);
					
					noDataView.setVisibility(View.GONE);
					doctorListView.setVisibility(View.VISIBLE);
					// Moves the tapped entry to the front of the history.
					saveSearchHistory(searchName);
				}
			}
		});
		//读取缓存的历史搜索
		String history = AppPrefs.getString("searchExpectNameText", null);

		if(StringUtils2.isNotBlank(history)) {
			// saveSearchHistory joined the entries with commas, so splitting here recovers them in
			// stored order, newest first.
			String[] historyArray = history.split(",");
			if(historyArray.length > 0) {
				for(String historyName : historyArray) {
					historyList.add(historyName);
				}
			}
			if(historyList != null && historyList.size() > 0) {
				historyListView.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
			}
		}

		//软键盘搜索
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the keyboard's search action or a hardware Enter key. The event can be
				// null for soft-keyboard actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchInput.setSelection(searchInput.length());
					//关键字
					keyword = v.getText().toString();
					//隐藏历史搜索 ，显示医生列表
					if(StringUtils2.isBlank(keyword)) {
						doctors.clear();
						doctorAdapter.notifyDataSetChanged();
						doctorListView.setVisibility(View.GONE);
						historyListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}else{
					//查询
					searchFirstPage();
					historyListView.setVisibility(View.GONE);
					doctorListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					//保存历史搜索记录
					saveSearchHistory(keyword);
					}
					// Returning true consumes the action, so the keyboard's default handling does
					// not also run.
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				//文本框没有内容时，显示历史搜索列表
				if(s.length() == 0) {
					doctors.clear();
					doctorAdapter.notifyDataSetChanged();
					historyListView.setVisibility(View.VISIBLE);
					doctorListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		//加载完成进行下一页
		if(page < totalPages) {
			// page is raised before the request, so the response handler sees the page that was
			// asked for.
			page += 1;
			//查询更多的数据
			searchDoctors();
		} else {
			//加载完成
			doctorListView.loadComplete();
		}
	}
	
	/**
	 * 保存历史搜索记录
	 * @param searchName
	 */
	private void saveSearchHistory(String searchName) {
		// Moves searchName to the front of historyList, keeps at most five entries and writes the
		// list back to preferences; blank names are ignored. For example, [a,b,c] searched with
		// "c" gives [c,a,b], and [a,b,c,d,e] searched with "f" drops e and gives [f,a,b,c,d].
		if(StringUtils2.isNotBlank(searchName)) {
			int repeatIndex = -1;	//记录该历史记录是否重复如果存在，则为重复的index,否则为-1
			int historyCount = 0;	//历史记录的个数
			//取出历史搜索记录
			if(historyList != null && historyList.size() > 0) {
				historyCount = historyList.size();
				for(int i = 0; i < historyList.size(); i++) {
					if(historyList.get(i).equals(searchName)) {
						// If the name occurs more than once, the last occurrence is the one
						// removed.
						repeatIndex = i;
					}
				}
			}
			//判断和之前的历史记录是否重复
			if(repeatIndex != -1) {
				historyList.remove(repeatIndex);
				historyCount--;
			}
			//记录之前的历史搜索最多5条
			if(historyCount == 5) {
				historyList.remove(historyList.size() - 1);
				historyCount--;
			}
			//当前搜索在第一
			if(historyCount == 0) {
				historyList.add(searchName);
				historyAdapter.notifyDataSetChanged();
			} else if(historyCount < 5 && historyCount > 0) {
				// Rebuilds the list in place rather than replacing it, because historyAdapter
				// holds this same list object.
				List<String> tmpHistoryList = new ArrayList<String>();
				tmpHistoryList.addAll(historyList);
				historyList.clear();
				historyList.add(searchName);
				historyList.addAll(tmpHistoryList);
				historyAdapter.notifyDataSetChanged();
			}
			//保存历史搜索记录
			if(historyList != null && historyList.size() > 0) {
				// Joins the entries with commas, so [f,a,b] becomes "f,a,b", matching the split in
				// initViews.
				String historyText = "";
				for(int i = 0; i < historyList.size(); i++) {
					if(i == 0) {
						historyText = historyList.get(i);
					} else {
						historyText = historyText + "," + historyList.get(i);
					}
				}
				AppPrefs.putString("searchExpectNameText", historyText);
			} else {
				AppPrefs.putString("searchExpectNameText", null);
			}
		}
	}
	
	/***
	* 搜索框获取焦点并弹出软键盘
	*/
	private void showSoftKeyboard() {

		// Makes the box focusable both by key and by touch so that requestFocus can take focus.
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		//弹出软键盘
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// getSystemService can return null, in which case the call is skipped.
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(searchInput, 0);
				}
			}
		}, 100);
	}
	
	/***
	 * 从第一页开始搜索
	 */
	private void searchFirstPage() {

			// Resetting totalPages to 1 as well keeps onLoadMore from fetching page 2 of the
			// previous keyword before this search's reply arrives.
			page = FIRST_PAGE;
			totalPages = FIRST_PAGE;
			searchDoctors();
	}
	
	/***
	 * 搜索医生，显示列表
	 */
	private void searchDoctors() {
		//加载医生
		if(!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject requestObject = new JSONObject();
				//科室ID
				requestObject.put("gbDeptId", searchDeptId);
				
				requestObject.put("hosId","");
				//科室的医生
				requestObject.put("docTitle", "");
				requestObject.put("hosLevel", "");
				//输入的关键字
				requestObject.put("docName", keyword);
				//分页信息
				requestObject.put("page", page);
				// Fifteen doctors per page.
				requestObject.put("pageSize", 15);
	
				//请求后台服务查询
				loadingDialog.show(this, "获取数据中...", loadingCancelListener);
				// Request code 1 comes back to responseListener, which acts only on that code.
				httpRequester.request("100511", requestObject.toString(),
						AppPrefs.getString("token", ""), responseListener, 1);
			} catch (JSONException e){
			}
		}
	}
	
	/*** 处理请求 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {


		@Override
		public void onResponse(String jsonString, int requestCode) {
			JSONObject jsonObj = JsonUtils.parse(jsonString);
			//处理成功请求
			if(requestCode == 1) {
				if(jsonObj != null) {
					// Code "0" is success and "501" calls getCaptcha; any other code leaves the
					// list untouched.
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {	//请求成功
						// A first-page reply replaces the results; later pages are appended.
						if(page == FIRST_PAGE) {
							doctors.clear();
						}
						//从data中得到分页信息
						JSONObject addrInfo = JsonUtils.getJsonObject(jsonObj, "data");
						if(addrInfo != null) {
							//得到分页信息
							JSONObject pageInfoObject = JsonUtils.getJsonObject(addrInfo, "pager");
							if(pageInfoObject != null) {
								// Updates the page count that onLoadMore compares against; page 1
								// of totalPages 2 turns the load-more footer on.
								totalPages =  JsonUtils.getInt(pageInfoObject, "totalPages");
								if(page < totalPages) {		//没有到最后一页
									doctorListView.setIsShowAll(false);
								} else {
									doctorListView.setIsShowAll(true);
								}
							}
							//医生列表
							JSONArray doctorArrayJSON = JsonUtils.getJsonArray(addrInfo, "docList");
							if(doctorArrayJSON != null && doctorArrayJSON.length() > 0) {
								for(int i = 0; i < doctorArrayJSON.length(); i++) {
									JSONObject doctorJSON = JsonUtils.getJsonObject(doctorArrayJSON, i);
									if(doctorJSON != null) {
										AreaDoctorBean areaDoctorBean = new AreaDoctorBean();
										areaDoctorBean.setDeptId(JsonUtils.getString(doctorJSON, "deptId"));
										areaDoctorBean.setDocEdu(JsonUtils.getString(doctorJSON, "docEdu"));
										areaDoctorBean.setDocId(JsonUtils.getString(doctorJSON, "docId"));
										areaDoctorBean.setDocJob(JsonUtils.getString(doctorJSON, "docJob"));
										areaDoctorBean.setDocName(JsonUtils.getString(doctorJSON, "docName"));
										areaDoctorBean.setDocPhoto(JsonUtils.getString(doctorJSON, "docPhoto"));
										areaDoctorBean.setDocSex(JsonUtils.getString(doctorJSON, "docSex"));
										areaDoctorBean.setDocTitle(JsonUtils.getString(doctorJSON, "docTitle"));
										areaDoctorBean.setGoodat(JsonUtils.getString(doctorJSON, "goodat"));
										areaDoctorBean.setHosDocId(JsonUtils.getString(doctorJSON, "hosDocId"));
										areaDoctorBean.setHosId(JsonUtils.getString(doctorJSON, "hosId"));
										areaDoctorBean.setIntro(JsonUtils.getString(doctorJSON, "intro"));
										areaDoctorBean.setSource(JsonUtils.getString(doctorJSON, "source"));
										areaDoctorBean.setWeibo(JsonUtils.getString(doctorJSON, "weibo"));
										areaDoctorBean.setWeixin(JsonUtils.getString(doctorJSON, "weixin"));
										areaDoctorBean.setDeptName(JsonUtils.getString(doctorJSON, "deptName"));
										areaDoctorBean.setHosName(JsonUtils.getString(doctorJSON, "hosName"));
										doctors.add(areaDoctorBean);
									}
								}
							}
						}
						doctorAdapter.notifyDataSetChanged();
						// The first page is not loaded through the footer, so only later pages end
						// its loading state.
						if(page != FIRST_PAGE) {
							//加载完成
							doctorListView.loadComplete();
						}
					} else if("501".equals(JsonUtils.getString(jsonObj, "code"))){
						getCaptcha();
					}
				}
				// Runs even when parsing fails or the code is not "0", so the empty-data text
				// shows whenever no doctors are held.
				if(doctors != null && doctors.size() > 0) {
					noDataView.setVisibility(View.GONE);
					doctorListView.setVisibility(View.VISIBLE);
				} else {
					//搜索结果为空提示
					noDataView.setVisibility(View.VISIBLE);
					doctorListView.setVisibility(View.GONE);
				}
			}
			// The dialog is dismissed for every reply, whatever its request code.
			loadingDialog.dismiss();
		}

	};
	
	/*** 取消查询 */
	private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			// Cancelling the dialog aborts the pending search request.
			httpRequester.cancel();
			loadingDialog.dismiss();
		}

	};

}
