package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.MyRegistrationAdapter;
import com.drarodor.cloud2.adapter.RegistrationAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.config.RegionConfig;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtil;
import com.drarodor.cloud2.common.http.ResponseCallback;
import com.drarodor.cloud2.data.Preferences;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的挂号
 * 
 */
public class MyRegistrationActivity extends BaseActivity implements RegistrationAdapter.RegistrationListener {
	// 标识:方法100801,请求码为1，查询我的挂号；方法100901,请求码为2，查询所有挂号记录
	static int myRequestCode = 1;
	static int allRequestCode = 2;
	final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpClient httpClient = new HttpClient();
	MyListView allListView = null;
	MyListView myListView = null;
	TextView noDataView;
	TextView allNumberView;
	TextView myNumberView;
	/**
	 * 全部记录
	 */
	final ArrayList<OrderRecordInfo> allRegistrations = new ArrayList<OrderRecordInfo>();
	/**
	 * 我的记录
	 */
	final ArrayList<OrderRecordInfo> myRegistrations = new ArrayList<OrderRecordInfo>();
	/**
	 * 白色
	 */
	int whiteColor = 0;
	/**
	 * 标题栏颜色
	 */
	int titleBarColor = 0;
	// 适配器
	MyRegistrationAdapter myAdapter = null;
	RegistrationAdapter allAdapter = null;
	// 回调
	ResponseCallback responseCallback = new RegistrationResponseCallback(this);

	/**
	 * 对话框关闭时取消进度条
	 */
	private final LoadingDialog.CancelCallback cancelCallback = new DialogCancelListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myregistration);
		whiteColor = getResources().getColor(R.color.white);
		titleBarColor =  getResources().getColor(R.color.titlebar_bg);
		myAdapter = new MyRegistrationAdapter(this, myRegistrations);
		allAdapter = new RegistrationAdapter(this, allRegistrations, this);
		this.setTitle("我的挂号");
		initViews();
		// 布局列表绑定适配器
		allListView.setAdapter(allAdapter);
		myListView.setAdapter(myAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 全部挂号记录
		allListView = (MyListView) findViewById(R.id.lv_all_list);
		// 我的挂号记录
		myListView = (MyListView) findViewById(R.id.lv_my_list);
		noDataView = (TextView) findViewById(R.id.nodata);
		allNumberView = (TextView) findViewById(R.id.allNumber);
		myNumberView = (TextView) findViewById(R.id.myNumber);
		myNumberView.setOnClickListener(new MyNumberClickListener(this));
		allNumberView.setOnClickListener(new AllNumberClickListener(this));
		backButton = (Button) this.findViewById(R.id.iv_backtitle);
		backButton.setOnClickListener(new BackTitleClickListener(this));
	}

	/**
	 * 刷新我的挂号记录
	 */
	final void refreshList() {
		queryList();
	}

	/**
	 * 查询所有挂号
	 */
	final JSONObject queryRecords() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sysCode",
					Preferences.getString("sysCode", null));
			jsonObject.put("psnId", Preferences.getString("psnId", null));
			jsonObject.put("appImei",Preferences.getString("deviceId", null));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		loadingDialog.show(MyRegistrationActivity.this,
				"正在查询中...", cancelCallback);
		httpClient.post("100901", jsonObject.toString(),
				Preferences.getString("token",null), responseCallback, allRequestCode);
		return null;
	}

	/**
	 * 挂号预约查询
	 */
	private void queryList() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sysCode",
						Preferences.getString("sysCode", null));
				jsonObject.put("psnId", Preferences.getString("psnId", null));
				loadingDialog.show(MyRegistrationActivity.this,
						"正在查询中...", cancelCallback);
				httpClient.post("100801", jsonObject.toString(),
						Preferences.getString("token", ""), responseCallback, myRequestCode);
			} catch (JSONException e) {
			}

		}

	}

	@Override
	public void onRegistrationLoaded(HashMap<String, String> detailRegisInfo) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == 8) {
					refreshList();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryRecords();
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 重写此方法，处理返回按键事件，直接返回到首页
			boolean returnValue = false;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			if(RegionConfig.isJyzdRegion()){
				intent.setClass(MyRegistrationActivity.this, JyzdAreaHomeActivity.class);
			}else{
				intent.setClass(MyRegistrationActivity.this,
						AreaHomepageActivity.class);
			}
			
			startActivity(intent);
			this.finish();
			return true;

			default:
				returnValue = super.onKeyDown(keyCode, event);
				break;
			}
			return returnValue;
		}
}
