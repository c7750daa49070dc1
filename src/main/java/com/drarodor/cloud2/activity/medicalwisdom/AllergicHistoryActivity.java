/*
 * Shows the signed-in person's allergy records in a list, fetched from the server each time the
 * screen resumes, so records added or edited on other screens appear on return. The query and
 * delete requests both go through one HttpRequester and land in the single responseCallback, which
 * tells them apart by the QUERY_TYPE or DELETE_TYPE id passed with the request. Tapping or
 * long-pressing a row first stores that row in selectedInfo; editing and deleting then read from
 * that field, so it must be set before either runs. A successful delete triggers a fresh query
 * rather than removing the row locally.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.AllergicHistoryAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.AllergicQueryInfo;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过敏史列表
 * 
 */
public class AllergicHistoryActivity extends BaseActivity
{
	/**
	 * Passed as the cmdId of a request and handed back to responseCallback, which branches on it,
	 * so the two values must stay distinct.
	 */
	private final static int QUERY_TYPE = 1;//查询
	private final static int DELETE_TYPE = 2;//删除

	protected HttpRequester httpClient = new HttpRequester();
	private final LoadingDialog loadingDialog = new LoadingDialog();
	private ListView listView;
	private AllergicHistoryAdapter adapter;
	/**
	 * Row most recently tapped or long-pressed; deleteSelectedAllergy and openEditAllergy read its
	 * id and fields.
	 */
	protected AllergicQueryInfo selectedInfo;
	/**
	 * The same instance is handed to the adapter, so the callback mutates it in place and then
	 * calls notifyDataSetChanged; assigning a new list here would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<AllergicQueryInfo> allergicList;
	private TextView tvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergic_history);
		setTitle("过敏史");
		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("添加");
		setViewVisiableBySynchronization(submitView);
		
		tvNoData = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.allergic_listView);

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Position i indexes allergicList directly, which matches the adapter rows because
				// both share one list.
				selectedInfo = allergicList.get(i);
				DialogUtils.showConfirmDialog(AllergicHistoryActivity.this, "提示 ", "是否删除过敏史信息?", "否", "是", cancelListener, confirmDeleteListener);
				// Returning true consumes the long press so the item click listener does not also
				// run.
				return true;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Rows from other sources are still stored in selectedInfo but open nothing.
				selectedInfo = allergicList.get(i);
				// 只有个人添加的记录可以编辑
				if (selectedInfo.getRecordSource().equals("个人添加"))
				{
					openEditAllergy();
				}
			}
		});

		// Created before the adapter so both share it; onResume, which starts the first load, runs
		// after onCreate, so the list exists when the response arrives.
		allergicList = new ArrayList<>();
		adapter = new AllergicHistoryAdapter(AllergicHistoryActivity.this, allergicList);
		listView.setAdapter(adapter);
		
		// Nothing is returned from the add screen; the reload in onResume picks up the new record.
		submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(AllergicHistoryActivity.this,AddAllergicHistoryActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list after returning from the add
		// or edit screens.
		loadAllergicHistory();
	}

	/**
	 * 请求后台数据
	 */
	private void loadAllergicHistory()
	{
		// Without a connection only a toast is shown and the current list stays as it is.
		if (!NetworkUtils.isConnected(this))
		{
			showToast(getString(R.string.no_network));
		}
		else
		{
			JSONObject json = new JSONObject();
			try
			{
				// Missing preference values are sent as empty strings rather than omitted.
				json.put("sysCode", AppPrefs.getString("sysCode", ""));
				json.put("psnId", AppPrefs.getString("psnId", ""));
				json.put("idCard", AppPrefs.getString("idcard", ""));
				json.put("appImei", AppPrefs.getString("deviceId", ""));
				httpClient.request("101501", json.toString(), AppPrefs.getString("token", ""), responseCallback, QUERY_TYPE);
			}
			catch (JSONException e)
			{
				LogUtils.log("获取数据失败" + e.getMessage());
			}
		}
	}

	/**
	 * 服务器请求回调
	 */
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback()
	{
		@Override
		public void onResponse(String response, int cmdId)
		{
			JSONObject json = JsonUtils.parseObject(response);
			if (cmdId == QUERY_TYPE)
			{
				if ("0".equals(JsonUtils.getString(json, "code")))
				{
					// Each successful query rebuilds the list from scratch so repeated loads do
					// not duplicate rows.
					if (allergicList != null && allergicList.size() > 0)
					{
						allergicList.clear();
					}
					JSONArray dataArr = JsonUtils.getJSONArray(json, "data");
					if (dataArr != null && dataArr.length() > 0)
					{
						int size = dataArr.length();
						for (int i = 0; i < size; i++)
						{
							try
							{
								// An exception on any element stops the loop; rows parsed before
								// it are kept and shown, the rest are dropped.
								JSONObject jsonObj = dataArr.getJSONObject(i);
								AllergicQueryInfo vo = new AllergicQueryInfo();

								String id = JsonUtils.getString(jsonObj, "id");
								String allergyDate = JsonUtils.getString(jsonObj, "allergyDate");
								String anaphylactogenCode = JsonUtils.getString(jsonObj, "anaphylactogenCode");
								String anaphylactogenName = JsonUtils.getString(jsonObj, "anaphylactogenName");
								String symptom = JsonUtils.getString(jsonObj, "symptom");
								String recordSource = JsonUtils.getString(jsonObj, "recordSource");

								vo.setId(id);
								vo.setRecordSource(recordSource);
								vo.setAnaphylactogenCode(anaphylactogenCode);
								vo.setAnaphylactogenName(anaphylactogenName);
								// An empty symptom is replaced with placeholder text so every row
								// has a description.
								symptom = StringUtils2.isEmpty(symptom) ? "暂无描述" : symptom;
								vo.setSymptom(symptom);
								vo.setAllergyDate(allergyDate);
								allergicList.add(vo);
							}
							catch (Exception e)
							{
                                e.getStackTrace();
								break;
							}
						}
					}

					// Sorting happens before notifyDataSetChanged so the adapter draws rows in
					// date order; the empty-state text and the list swap visibility depending on
					// whether any rows remain.
					if (allergicList != null && allergicList.size() > 0)
					{
						sortAllergicList(allergicList);
						setViewGoneBySynchronization(tvNoData);
						setViewVisiableBySynchronization(listView);
					}
					else
					{
						setViewVisiableBySynchronization(tvNoData);
						setViewGoneBySynchronization(listView);
					}
					adapter.notifyDataSetChanged();
				}
				else if ("501".equals(JsonUtils.getString(json, "code")))
				{
					// Code 501 is handed to BaseActivity.getCaptcha instead of showing the server
					// message, in both branches.
					BaseActivity.getCaptcha();
				}
				else
				{
					alertMyDialog(JsonUtils.getString(json, "messageOut"));
				}
			}
			// A separate if rather than else-if; since the two ids differ, only one branch runs
			// per response.
			if (cmdId == DELETE_TYPE)
			{
				if ("0".equals(JsonUtils.getString(json, "code")))
				{
					showToastNow("当前项已经成功删除");
					// Reloads the whole list so the deleted row disappears and the sort and empty
					// state are recomputed.
					loadAllergicHistory();
				}
				else if ("501".equals(JsonUtils.getString(json, "code")))
				{
					BaseActivity.getCaptcha();
				}
				else
				{
					alertMyDialog(JsonUtils.getString(json, "messageOut"));
				}
			}
			loadingDialog.dismiss();
		}
	};
	/**
	 * 删除的监听
	 */
	private final OnClickListener deleteClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			DialogUtils.showConfirmDialog(AllergicHistoryActivity.this, "提示 ", "确认删除该既往史信息吗？", "取消", "确定", cancelListener, confirmDeleteListener);
		}
	};

	/**
	 * 确认删除的监听
	 */
	private final OnClickListener confirmDeleteListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			deleteSelectedAllergy();
		}
	};

	/**
	 * 取消按钮的监听
	 */
	private final OnClickListener cancelListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

		}
	};

	/**
	 * 删除选中的过敏史记录
	 */
	private void deleteSelectedAllergy()
	{
		if (!NetworkUtils.isConnected(this))
		{
			showToast(getString(R.string.no_network));
		}
		else
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("sysCode", AppPrefs.getString("sysCode", ""));
				// Sends only the id of selectedInfo, the row most recently long-pressed.
				json.put("id", selectedInfo.getId());
				httpClient.request("101504", json.toString(), AppPrefs.getString("token", ""), responseCallback, DELETE_TYPE);
			}
			catch (JSONException e)
			{
				LogUtils.log("获取数据失败" + e.getMessage());
			}
		}
	}
	//修改
	private void openEditAllergy()
	{
		// Passes the selected row's fields as extras so the edit screen can prefill them; the
		// allergy date travels under the key recordTime.
		Intent intent = new Intent(this, EditAllergicHistoryActivity.class);
		intent.putExtra("anaphylactogenID", selectedInfo.getId());
		intent.putExtra("anaphylactogenCode", selectedInfo.getAnaphylactogenCode());
		intent.putExtra("anaphylactogenName", selectedInfo.getAnaphylactogenName());
		intent.putExtra("recordSource", selectedInfo.getRecordSource());
		intent.putExtra("recordTime", selectedInfo.getAllergyDate());
		intent.putExtra("symptom", selectedInfo.getSymptom());
		startActivity(intent);
	}

	/**
	 * 按过敏时间降序排序
	 * 
	 */
	private void sortAllergicList(ArrayList<AllergicQueryInfo> list)
	{
		// Sorts in place, newest allergy date first, with rows lacking a date at the end.
		Collections.sort(list, new Comparator<Object>()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareByDate((AllergicQueryInfo) lhs, (AllergicQueryInfo) rhs);
			}

			public int compareByDate(AllergicQueryInfo left, AllergicQueryInfo right)
			{
				boolean leftEmpty = StringUtils2.isEmpty(left.getAllergyDate());
				boolean rightEmpty = StringUtils2.isEmpty(right.getAllergyDate());
				if (!leftEmpty && !rightEmpty)
				{
					long leftTime = DateUtils.parseIsoDateMillis(left.getAllergyDate());
					long rightTime = DateUtils.parseIsoDateMillis(right.getAllergyDate());
					// The reversed comparison gives descending order: with leftTime 100 and
					// rightTime 200 it returns 1, so the older left row goes after the right one.
					return (leftTime < rightTime) ? 1 : ((leftTime > rightTime) ? -1 : 0);
				}
				else
				{
					// When exactly one date is empty, that row compares as larger and so sorts
					// last; two empty dates compare equal and keep their relative order, since
					// Collections.sort is stable.
					return (leftEmpty == rightEmpty) ? 0 : (leftEmpty ? 1 : -1);
				}
			}
		});
	}
}
