/*
 * Shows a hospital's parking garages and how many spaces each has free, in a list. onCreate sets
 * the title, attaches a fixed notice footer and the adapter, then sends one request (service
 * "101201") with the stored system code and hospital id. The response callback turns each entry of
 * the returned data array into a GarageBean and appends it to garageList. It then refreshes the
 * adapter and reports the outcome in a dialog. The adapter reads garageList directly, and tapping
 * a row opens GarageDetailActivity with that row's garage name.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GarageBean;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarageManagementActivity extends BaseActivity{

	/**
	 * Request id passed to sendRequest and handed back to responseCallback, which only parses a
	 * response carrying this id.
	 */
	private static final int REQUEST_GARAGE_LIST = 1;
	private ListView garageListView;
    private String linkTitle;
    private GarageListAdapter adapter;
    private List<GarageBean> garageList;
    private LoadingDialog progressHelper = new LoadingDialog();
    /**
     * The activity's own requester, so dismissCallback can cancel the request it started.
     */
    protected HttpRequester requestSender = new HttpRequester();
    /**
     * Footer notice spans the full list width and is only as tall as its text.
     */
    private LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garage_management_layout);
		
		linkTitle = getIntent().getStringExtra("link_title");
		 if (StringUtils2.isNotBlank(linkTitle)){
           this.setTitle(linkTitle);
       }else{
           this.setTitle("车位管理");
       }
		
		garageListView = (ListView) findViewById(R.id.garage_list);
		new ListUtils();
		garageList = ListUtils.newArrayList();
		
		adapter = new GarageListAdapter(GarageManagementActivity.this);
		
		LinearLayout linearLayout = new LinearLayout(this);
		TextView textView = new TextView(this);
		textView.setPadding(10, 20, 10, 10);
		textView.setText(Html.fromHtml("<font color='#807e7a'>车库须知：<br>本结果来源于医院，仅供参考，具体车位请以医院实际可停放车位为准，更多疑问请咨询院方。</font>"));
		textView.setTextSize(15.0f);
		linearLayout.addView(textView, footerLayoutParams);
		// The footer is added before setAdapter because older Android versions accept list footers
		// only before an adapter is set.
		garageListView.addFooterView(linearLayout);
		garageListView.setAdapter(adapter);
		
		// Loading starts once the views and the empty list exist, so the adapter can be refreshed
		// as soon as data arrives.
		requestGarageList();
	}

	private void requestGarageList() {
		// Without a network only a toast is shown and no request is sent, so the list stays empty
		// apart from the footer.
		if (!NetworkUtils.isNetworkAvailable(GarageManagementActivity.this)) {
			showToast(getString(R.string.no_network));
		} else {

			// 从服务器拉取数据
			JSONObject jsonObject = new JSONObject();
			try { 
				// A missing preference gives null, and org.json's put with a null value leaves the
				// key out of the request body.
				jsonObject.put("sysCode", AppPrefs.getString("sysCode", null));
				jsonObject.put("hosId", AppPrefs.getString("hosId", null));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The loading dialog is shown before sending; cancelling it goes through
			// dismissCallback, which also cancels the request.
			progressHelper.show(GarageManagementActivity.this, "正在加载中...", dismissCallback);

			requestSender.sendRequest("101201", jsonObject.toString(), AppPrefs.getString("token", null), responseCallback, REQUEST_GARAGE_LIST);
		}
	}
	
	private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String response, int id) {
			JSONObject jsonObj = JsonUtils.parseObject(response);

			// Unparseable responses and responses for other ids skip all handling and only reach
			// the dismiss at the end.
			if (id == REQUEST_GARAGE_LIST && jsonObj != null) {
				if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {//成功
					JSONArray garageArray = JsonUtils.getJSONArray(jsonObj, "data");
					if(garageArray != null && garageArray.length() > 0) {
						setViewVisiableBySynchronization(garageListView);
						
						// The update time is taken on the device when the response arrives, and
						// every row in this batch gets the same value.
						Date date = new Date();
						String updateTime = timeFormat.format(date);
						
						int length = garageArray.length();
						for(int i=0; i<length; i++) {
							try {
								JSONObject jsonObjs1 = garageArray.getJSONObject(i);
								GarageBean garageBean = new GarageBean();
								garageBean.setId(JsonUtils.getString(jsonObjs1, "id"));
								garageBean.setGarageName(JsonUtils.getString(jsonObjs1, "floorName"));
								// leftNum, the count of free spaces, is stored as the garage
								// number that the row's button displays.
								garageBean.setGarageNum(JsonUtils.getString(jsonObjs1, "leftNum"));
								garageBean.setUpdateTime(updateTime);
								garageBean.setTotalNum(JsonUtils.getString(jsonObjs1, "totalNum"));
								garageList.add(garageBean);
							} catch (Exception e) {
								// A malformed entry stops parsing; entries read before it stay in
								// the list, and later ones are dropped.
								break;
							}
						}
					} 
					// Checks the accumulated list rather than the array, so a success with an
					// empty or missing data array reports no data.
					if(garageList != null && garageList.size() > 0){
						adapter.notifyDataSetChanged();
						alertMyDialog("加载成功！");
					} else {
						alertMyDialog("暂无数据！");
					}
				}else {
					// Code "501" starts the inherited captcha flow; any other failure shows
					// messageOut and stays silent when it is empty.
					if ("501".equals(JsonUtils.getString(jsonObj, "code"))) {
						getCaptcha();
					} else {
						String errorMessage = JsonUtils.getString(jsonObj, "messageOut");
						if (!TextUtils.isEmpty(errorMessage)) {
							alertMyDialog(errorMessage);
						}
					}
				}
			} 
			// Reached for every response, so the loading dialog closes even when nothing was
			// handled.
			progressHelper.dismiss();
		}
	};

	/**
	 * Reads the activity's garageList field directly instead of a copy, so appended items appear
	 * after notifyDataSetChanged.
	 */
	class GarageListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public GarageListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (garageList != null && garageList.size() > 0)? garageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// An empty or null list gives null here instead of an item.
			return (garageList != null && garageList.size() > 0) ? garageList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is offered; its child views are
			// looked up once and kept in a holder stored as the view's tag.
			if (convertView == null) {
                convertView = mInflater.inflate(R.layout.garage_detail_layout, null);
                GarageViewHolder garageViewHolder = new GarageViewHolder();
                garageViewHolder.garageNameView = (TextView)convertView.findViewById(R.id.garage_name);
                garageViewHolder.garageNumView = (Button)convertView.findViewById(R.id.garage_num);
                garageViewHolder.updateTimeView = (TextView)convertView.findViewById(R.id.update_time);
                convertView.setTag(garageViewHolder);
			}
            // 得到各个控件的对象
			GarageViewHolder holder = (GarageViewHolder) convertView.getTag();
			GarageBean bean = garageList.get(position);
			// 设置数据
			holder.garageNameView.setText(bean.getGarageName());
			holder.garageNumView.setText(bean.getGarageNum());
			holder.updateTimeView.setText("更新于  " + bean.getUpdateTime());
			
			// The listener is replaced on every bind and reads the holder from the clicked view's
			// tag, so it uses whatever name the recycled row shows at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GarageViewHolder holder = (GarageViewHolder) v.getTag();
					Intent intent = new Intent(GarageManagementActivity.this, GarageDetailActivity.class);
					// Only the displayed name is passed on; the garage id and counts are not put
					// in the intent.
					intent.putExtra("garageName", holder.garageNameView.getText());
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class GarageViewHolder {
            TextView garageNameView;
            Button garageNumView;
            TextView updateTimeView;
        }
	}

	private LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requestSender.cancel();
			progressHelper.dismiss();
		}
	};
}
