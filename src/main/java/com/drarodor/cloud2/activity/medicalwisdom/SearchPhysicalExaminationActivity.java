/*
 * Searches physical-examination packages by name through a paged server request and shows them in
 * a PaginationListView. Each new search goes through resetAndSearch, which sets the page to 1
 * before requestPackages. onLoadMore requests the following pages, and responseCallback appends to
 * packageList, updates totalPages and decides between the list and the no-data view. Submitted
 * keywords become a history of at most five entries, newest first. That history is stored in
 * AppPrefs as one comma-joined string and is shown whenever the search box is empty. Tapping a
 * package opens its detail screen with the package code.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PhysicalPackageAdapter;
import com.drarodor.cloud2.adapter.StringAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalExaminationBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.DensityUtils;
import com.drarodor.cloud2.common.ResponseHandler;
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
 * 搜索体检套餐
 */
public class SearchPhysicalExaminationActivity extends BaseActivity implements PaginationListView.OnLoadListener{
	/**
	 * Page number that makes responseCallback replace the list instead of appending to it, and
	 * skip loadComplete.
	 */
	private static final int FIRST_PAGE = 1;
	private EditText etSearch;
	private Button btnBack;
	private ListView historyListView;
	private TextView noDataView;
	/**
	 * 带有分页查询功能的ListView
	 */
	private PaginationListView paginationListView;
	private Button btnClearHistory;
	private StringAdapter historyAdapter;
	private PhysicalPackageAdapter packageAdapter;
	private final LoadingDialog loadingDialog = new LoadingDialog();
	private String keyword = "";
	private List<String> historyList = new ArrayList<String>();// 搜索历史
	private List<PhysicalExaminationBean> packageList = new ArrayList<PhysicalExaminationBean>();// 正在展示的体检套餐
	/**
	 * currentPage and totalPages drive onLoadMore; resetAndSearch sets both back to 1 and
	 * responseCallback updates totalPages from the server's pager.
	 */
	private int currentPage = 1;// 当前page
	private int totalPages = 1;// 总page

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_physical_examination);
		initViews();
		focusSearchAndShowKeyboard();
	}

	/**
	 * 请求体检套餐列表
	 */
	private void requestPackages() {
		// With no network only a toast is shown: no dialog appears and no request is sent.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject params = new JSONObject();
				params.put("sysCode",AppPrefs.getString("sysCode", ""));
				params.put("hosId", AppPrefs.getString("hosId", ""));
				params.put("packageName", keyword);
				params.put("currentPage", currentPage);
				// Pages hold 15 packages; the page count comes back in data.pager.totalPages.
				params.put("pageSize", 15);
				loadingDialog.show(this, "获取数据中...", loadingCallback);
				// Request code 1 is the branch responseCallback handles. The dialog shown above is
				// dismissed there, or by loadingCallback on cancel.
				httpRequester.request("102413", params.toString(),
						AppPrefs.getString("token", ""),
						responseCallback, 1);
			} catch (JSONException e) {
			}
		}
	}

	private void initViews() {
		etSearch = (EditText) findViewById(R.id.et_search);
		noDataView = (TextView) findViewById(R.id.tv_nodata);
		paginationListView = (PaginationListView) findViewById(R.id.lv_physical_package);
		packageAdapter = new PhysicalPackageAdapter(this, packageList);
		paginationListView.setAdapter(packageAdapter);
		paginationListView.setOnLoadListener(this);
		paginationListView.setIsShowAll(true);
		paginationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhysicalExaminationBean bean = packageList.get(position);
				Intent intent  = new Intent(SearchPhysicalExaminationActivity.this,PhysicalExaminationDetailsActivity.class);
				intent.putExtra("packageCode", bean.getPackageCode());
				startActivity(intent);
			}
		});
		
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchPhysicalExaminationActivity.this.finish();
			}
		});
		historyListView = (ListView) this.findViewById(R.id.lv_search_history);
		TextView tvTitle=new TextView(this);
		tvTitle.setText("历史搜索");
		tvTitle.setTextSize(15f);
		tvTitle.setTextColor(getResources().getColor(R.color.gray_two_font));
		tvTitle.setBackgroundResource(R.color.white);
		tvTitle.setPadding(DensityUtils.dip2px(this,10), DensityUtils.dip2px(this,10), DensityUtils.dip2px(this,10), DensityUtils.dip2px(this,10));
		tvTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header takes list position 0, so history positions are shifted by one in the click
		// handler.
		historyListView.addHeaderView(tvTitle);
		View footerView = getLayoutInflater().inflate(R.layout.ll_search_expect_history_footer, null, true);
		btnClearHistory = (Button) footerView.findViewById(R.id.btn_clear_history);
		btnClearHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				historyList.clear();
				historyAdapter.notifyDataSetChanged();
				AppPrefs.putString("searchPhysicalExaminationNameText", null);
			}
		});
		historyListView.addFooterView(footerView);
		historyAdapter = new StringAdapter(this, historyList);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With three entries, positions 1 to 3 map to indexes 0 to 2; position 0 (header)
				// and position 4 (footer) are ignored.
				if (position !=0 && position <= historyList.size()){
					String content = historyList.get(position-1);
					if (!TextUtils.isEmpty(content)) {
						etSearch.setText(content);
						etSearch.setSelection(etSearch.length());
						keyword = content;
						hideKeyboard();
						resetAndSearch();
						historyListView.setVisibility(View.GONE);
						noDataView.setVisibility(View.GONE);
						saveSearchHistory(content);
					}
				}
			}
		});
		// 从Preference中获取搜索历史
		String historyStr = AppPrefs.getString("searchPhysicalExaminationNameText", null);
		if (StringUtils2.isNotBlank(historyStr)) {
			String[] historyArray = historyStr.split(",");
			if (historyArray.length > 0) {
				for (String str : historyArray) {
					historyList.add(str);
				}
			}
			if (historyList != null && historyList.size() > 0) {
				historyListView.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
			}
		}
		// 点击输入法的搜索键时按关键字搜索
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs on the IME search action or an Enter key event; returning true consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					etSearch.setSelection(etSearch.length());
					// The keyword is not trimmed; text made only of whitespace counts as blank and
					// returns the screen to history.
					keyword =v.getText().toString();
					if (StringUtils2.isBlank(keyword)) {
						packageList.clear();
						packageAdapter.notifyDataSetChanged();
						paginationListView.setVisibility(View.GONE);
						historyListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					} else {
						hideKeyboard();
						resetAndSearch();
						historyListView.setVisibility(View.GONE);
						paginationListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
						saveSearchHistory(keyword);
					}
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box drops every loaded result, so the next search starts from an
				// empty list.
				if (s.length() == 0) { // 搜索栏内容为空，显示搜索历史
					packageList.clear();
					packageAdapter.notifyDataSetChanged();
					historyListView.setVisibility(View.VISIBLE);
					paginationListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void saveSearchHistory(String text) {
		if (StringUtils2.isNotBlank(text)) {
			// size follows the list length through each removal, so the branches below see the
			// count after dedupe and trimming.
			int size = 0, sameIndex = -1;
			if (historyList != null && historyList.size() > 0) {
				size = historyList.size();
				for (int i = 0; i < historyList.size(); i++) {
					if (historyList.get(i).equals(text)) {
						sameIndex = i;
					}
				}
			}
			// 判断是否与前面的相同，与之前的相同时排除
			if (sameIndex != -1) {
				historyList.remove(sameIndex);
				size--;
			}
			// Example with [A,B,C,D,E]: saving C removes index 2 (size 4) and then puts C in
			// front, giving [C,A,B,D,E]. Saving F instead drops E (size 4), giving [F,A,B,C,D].
			if (size == 5) {
				historyList.remove(historyList.size() - 1);
				size--;
			}
			// The new text is inserted only when 0 to 4 entries remain; if more than five came
			// from storage, nothing is added and the list is just saved again.
			if (size == 0) {
				historyList.add(text);
				historyAdapter.notifyDataSetChanged();
			} else if (size < 5 && size > 0) {
				List<String> saveList = new ArrayList<String>();
				saveList.addAll(historyList);
				historyList.clear();
				historyList.add(text);
				historyList.addAll(saveList);
				historyAdapter.notifyDataSetChanged();
			}
			// The list is joined with commas in display order, e.g. "F,A,B", or the key is set to
			// null when the list is empty.
			if (historyList != null && historyList.size() > 0) {
				String content = "";
				for (int i = 0; i < historyList.size(); i++) {
					if (i == 0) {
						content = historyList.get(i);
					} else {
						content = content + "," + historyList.get(i);
					}
				}
				AppPrefs.putString("searchPhysicalExaminationNameText", content);
			} else {
				AppPrefs.putString("searchPhysicalExaminationNameText", null);
			}
		}
	}

	private void focusSearchAndShowKeyboard() {
		// 显示键盘并选择搜索框
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		etSearch.requestFocus();
		// 弹出键盘
		Timer timer = new Timer();
		this.setViewGoneBySynchronization(noDataView);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.showSoftInput(etSearch, 0);
				}
			}
		}, 100);
	}

	// 隐藏键盘
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) 
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	/**
	 * Page 1 makes responseCallback clear the old results before adding the new ones.
	 */
	private void resetAndSearch() {
		currentPage = 1;
		totalPages = 1;
		requestPackages();
	}
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int requestCode) {
			JSONObject resultJson = JsonUtils.toJsonObject(response);
			switch (requestCode) {
			case 1:
				if(resultJson!=null){
					String code = JsonUtils.getString(resultJson, "code");
					if ("0".equals(code)) {
						// A first-page reply replaces the list; later pages append to it.
						if (currentPage == FIRST_PAGE) {
							packageList.clear();
						}
						JSONObject data = JsonUtils.getJsonObject(resultJson, "data");
						if (data != null) {
							JSONObject pagerJson = JsonUtils.getJsonObject(data, "pager");
							if (pagerJson != null) {
								totalPages = JsonUtils.getInt(pagerJson, "totalPages");
								// On page 1 of 3 this sets show-all to false so the list can ask
								// for more; on page 3 of 3 it is set to true.
								if (currentPage < totalPages) {
									paginationListView.setIsShowAll(false);
								} else {
									paginationListView.setIsShowAll(true);
								}
							}
							JSONArray packages = JsonUtils.getJsonArray(data, "packageList");
							if (packages != null && packages.length() > 0) {
								for (int i = 0; i < packages.length(); i++) {
								JSONObject packageJson = JsonUtils.getJsonObjectAt(packages, i);
									if (packageJson != null) {
										// 自己创建的 JavaBean，存出基本类型的值
										PhysicalExaminationBean packageInfo = new PhysicalExaminationBean();
										packageInfo.setPackageCode(JsonUtils.getString(packageJson, "packageCode"));
										packageInfo.setPackageName(JsonUtils.getString(packageJson,"packageName"));
										packageInfo.setFitPeople(JsonUtils.getString(packageJson,"fitPeople"));
										packageInfo.setPrice(JsonUtils.getString(packageJson,"price"));
										packageInfo.setIntroduce(JsonUtils.getString(packageJson,"introduce"));
										packageInfo.setMarriage(JsonUtils.getString(packageJson,"marriage"));
										packageInfo.setPregnant(JsonUtils.getString(packageJson,"pregnant"));
										packageInfo.setSex(JsonUtils.getString(packageJson,"sex"));
										packageList.add(packageInfo);
									}
								}
							}
						}
						packageAdapter.notifyDataSetChanged();
						// Only load-more requests are marked complete here; a first-page load came
						// from a new search.
						if (currentPage != FIRST_PAGE) {
							paginationListView.loadComplete();
						}
					}else if("501".equals(JsonUtils.getString(resultJson, "code"))){
						getCaptcha();
					}
				}
				// Runs for every case-1 reply, including failures and unparsable responses, and
				// picks the list or the no-data view from what packageList holds now.
				if (packageList != null && packageList.size() > 0) {
					noDataView.setVisibility(View.GONE);
					paginationListView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
					paginationListView.setVisibility(View.GONE);
				}
			}
			// Dismissed for every reply, whatever its request code.
			loadingDialog.dismiss();
		}
	};

	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			// Cancelling the dialog also cancels the pending request, so no callback fills the
			// list afterwards.
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};

	@Override
	public void onLoadMore() {
		// With totalPages 3, scrolling requests pages 2 and then 3; at page 3 only loadComplete is
		// called and no request is sent.
		if (currentPage < totalPages) {
			currentPage++;
			requestPackages();
		} else {
			paginationListView.loadComplete();
		}
	}
}
