/*
 * Fetches hospitals for the stored system and division codes one page at a time and shows them in
 * a paginating list for the user to pick from. onCreate builds the views and requests the first
 * page. The response callback appends the rows to the shared hospitals list behind the adapter,
 * updates the count and sets hasMore. onLoadMore moves to the next page and requests it only while
 * hasMore is true. Cancelling the progress dialog cancels the pending request.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.presenter.SearchPresenter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.parser.ServerDataParser;
import com.drarodor.cloud2.adapter.HospitalAdapter2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists hospitals page by page so the user can pick one.
 */
public class ChooseHospitalForResultActivity extends BaseActivity implements
		View.OnClickListener, PaginationListView.OnLoadListener {
	TextView rowCountText;
	PaginationListView hospitalListView;
	RelativeLayout hospitalCountLayout;
	HospitalAdapter2 adapter;
	/**
	 * Shared with the nested listener classes, which reach the dialog and the sender through their
	 * activity reference.
	 */
	final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpClient requestSender = new HttpClient();
	/**
	 * The adapter is given this same list instance, so the callback appends in place and then
	 * notifies; assigning a new list would leave the adapter showing the old one.
	 */
	List<HospitalBean> hospitals = new ArrayList<HospitalBean>();
	SearchPresenter searchPresenter = new SearchPresenter();
	private final int firstPage = 1;
	int page = 1;
	/**
	 * Recomputed after every successful response, so a page stays unavailable until the previous
	 * one has answered.
	 */
	boolean hasMore = false;
	int pageSize = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hospital_for_result);
		initViews();
		// Resets paging so the first request asks for page one and onLoadMore cannot advance
		// before a response arrives.
		page = firstPage;
		hasMore = false;
		loadHospitals();
	}

	public void initViews() {
		rowCountText = (TextView) this.findViewById(R.id.rowCount);
		hospitalListView = (PaginationListView) this
				.findViewById(R.id.listView_hos);
		hospitalCountLayout = (RelativeLayout) this
				.findViewById(R.id.hosCount_lay);
		setTitle("选择医院");
		adapter = new HospitalAdapter2(this, hospitals);
		hospitalListView.setAdapter(adapter);
		hospitalListView.setOnLoadListener(this);
		hospitalListView.setIsShowAll(true);
	}

	public void loadHospitals() {
		JSONObject object = new JSONObject();
		try {
			object.put("sysCode", AppPrefs.getString("sysCode", ""));
			object.put("divisionCode", AppPrefs.getString("divisionCode", ""));
			object.put("searchStr", "");
			object.put("page", page);
			object.put("orderStr", "");
			object.put("pageSize", pageSize);
			// only the first page shows the progress dialog
			if (page == firstPage) {
				loadingDialog.show(this, "正在查询中...", dialogCancelListener);
			}
			// The response goes to requestListener; if building the body or sending throws, the
			// message is only logged and nothing is retried.
			requestSender.sendRequest("300105", object.toString(),
					AppPrefs.getString("token", null), requestListener, 1);
		} catch (Exception e) {
			LogUtils.error(e.getMessage());
		}
	}

	/**
	 * Field initializers run at construction, before onCreate, so this callback already exists
	 * when the first request is sent.
	 */
	private final ResponseHandler.ResponseCallback requestListener = new HospitalListCallback(this);

	@Override
	public void onLoadMore() {
		if (hasMore) {
			page++;
			loadHospitals();
		} else {
			// Tells the list to leave its loading state, because no request will follow.
			hospitalListView.loadComplete();
		}
	}

	private final LoadingDialog.LoadingCallback dialogCancelListener = new LoadingCancelListener(this);

	@Override
	public void onClick(View v) {
	}

	/**
	 * 医院列表（300105）的回调：追加本页医院，满一页时还可再加载
	 */
	static class HospitalListCallback implements ResponseHandler.ResponseCallback {
		private final ChooseHospitalForResultActivity activity;

		HospitalListCallback(ChooseHospitalForResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String result, int requestCode) {
			activity.loadingDialog.dismiss();
			JSONObject json = JsonUtils.parse(result);
			if ("0".equals(JsonUtils.getString(json, "code"))) {
				List<HospitalBean> page = new ServerDataParser().parseHospitalList(JsonUtils.getJSONObject(json, "data"));
				activity.hospitals.addAll(page);
				// A page is treated as full when it returns at least pageSize rows: 1000 rows sets
				// hasMore, while 400 rows clears it and ends paging.
				activity.hasMore = page.size() >= activity.pageSize;
				activity.rowCountText.setText(String.valueOf(activity.hospitals.size()));
				activity.adapter.notifyDataSetChanged();
			} else if ("501".equals(JsonUtils.getString(json, "code"))) {
				getCaptcha();
			}
			// Runs for every response code, including failures, so the list never stays stuck in
			// its loading state.
			activity.hospitalListView.loadComplete();
		}
	}

	/**
	 * 取消进度条时取消请求
	 */
	static class LoadingCancelListener implements LoadingDialog.LoadingCallback {
		private final ChooseHospitalForResultActivity activity;

		LoadingCancelListener(ChooseHospitalForResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel() {
			// Cancels the in-flight request first so its callback does not append rows after the
			// user has backed out.
			activity.requestSender.cancel();
			activity.loadingDialog.dismiss();
		}
	}
}
