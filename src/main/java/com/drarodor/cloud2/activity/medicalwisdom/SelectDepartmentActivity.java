package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.adapter.FirstLevelDeptAdapter;
import com.drarodor.cloud2.adapter.SecondLevelDeptAdapter;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.HttpResult;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.config.AppConfig;
import com.drarodor.cloud2.config.ConfigStore;
import com.drarodor.cloud2.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择科室
 *
 */
public class SelectDepartmentActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView leftListView;
    private ListView rightListView;
    private TextView titleText;
	private TextView currentHosText;
	JSONArray deptList;
	FirstLevelDeptAdapter firstAdapter;
	SecondLevelDeptAdapter secondAdapter;
	String departKey;
	private RelativeLayout currentHosLayout;

    final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpClient httpHelper = new HttpClient();

	private final int levelOne = 1;
	private final int levelTwo = 2;
	boolean firstLoad = false;
	private String bulletinText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department_layout);
        initViews();
    }

    /**
     * 添加listener
     */
    private final AdapterView.OnItemClickListener rightItemListener = new RightListClickListener(this);
    private final AdapterView.OnItemClickListener leftItemListener = new LeftListClickListener(this);

    /**
     * 获取控件
     */
    public void initViews() {
    	currentHosLayout = (RelativeLayout) findViewById(R.id.current_hos_layout);
    	currentHosText = (TextView) findViewById(R.id.current_hos);
        titleText = (TextView) findViewById(R.id.tv_titlebar);
        leftListView = (ListView) findViewById(R.id.list1);
        rightListView = (ListView) findViewById(R.id.list2);

        firstAdapter = new FirstLevelDeptAdapter(this);
		leftListView.setAdapter(firstAdapter);

		secondAdapter = new SecondLevelDeptAdapter(this);
		rightListView.setAdapter(secondAdapter);

        leftListView.setOnItemClickListener(leftItemListener);
        rightListView.setOnItemClickListener(rightItemListener);

		firstLoad = true;
		showHeaderInfo();

		backButton = (Button) findViewById(R.id.iv_backtitle);
		backButton.setOnClickListener(new BackClickListener(this));
		String speedDial = ConfigStore.getHospitalConfig("IF_SPEED_DIAL", ConfigStore.getString("", ""),"");
		
		//快速拨号入口仅在配置为0时显示
		if(StringUtils.isNotEmpty(speedDial) && "0".equals(speedDial)){

			setViewVisiableBySynchronization(currentHosLayout);
			
			currentHosLayout.setOnClickListener(this);
    	}
		else{
			setViewGoneBySynchronization(currentHosLayout);
		}
    }

	private void showHeaderInfo(){

		titleText.setText("");
		currentHosText.setText(ConfigStore.getString("", "") + "");
		setTitle(ConfigStore.getString("", ""));
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_search_lay:
                openHomepage();
                break;
        }
    }

    /**
     * 打开业务主页
     */
    private void openHomepage() {
    	if(SessionManager.isLoggedIn()){
    		Intent intent = new Intent(this,HomepageActivityGrid.class);
            startActivity(intent);
    	}
    }


	@Override
	protected void onResume() {

		super.onResume();

		if(null == ConfigStore.getString("", null)){
			setTitle(getResources().getString(R.string.title_depart,""));
			return;	
		}
		
		departKey = "departs"+ConfigStore.getString("", "")+"";
		firstAdapter.setCacheKey(departKey);

		JSONObject response = AppConfig.getCachedJson(departKey);

		JSONArray deptlists = JsonUtils.getJSONArray(response, "dataList");

        if (deptlists != null) {
			if (firstLoad) {
				firstAdapter.setCacheKey(departKey);
				firstAdapter.setSelectedPosition(0);
				firstAdapter.notifyDataSetChanged();
				JSONObject deptObject = JsonUtils.getJSONObject(deptlists, 0);
				deptList = JsonUtils.getJSONArray(deptObject, "deptlist");
				secondAdapter.setData(deptList);
				secondAdapter.notifyDataSetChanged();
				firstLoad = false;
			}
			else{
				firstAdapter.notifyDataSetChanged();
			}
        }
        else {
			if (NetworkUtils.isNetworkAvailable(this)) {
					JSONObject json = new JSONObject();
					try {
						json.put("",
								ConfigStore.getString("", ""));
						json.put("",
								ConfigStore.getString("", ""));
						json.put("appImei", ConfigStore.getString("", ""));
						loadingHelper.show(this, "", loadingCallback);
						httpHelper.request("", json.toString(),
								ConfigStore.getString("", null), httpCallback,
								1);
					} catch (Exception e) {
						LogUtils.error(e.getMessage());
					}
				}

            else {
				showToast(getString(R.string.no_network));
				return;
			}
		}

		response = AppConfig.getNoticeData();
		if (response != null) {
			parseLeaflet(response);
		}
	}

    /**
     * 网络请求的回调函数
     */
    private final HttpResult.ResponseCallback httpCallback = new HttpResponseCallback(this);

    /**
     * 等待框的回调
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingCallbackImpl(this);

	private void parseLeaflet(JSONObject response) {
		JSONArray leaflets = JsonUtils.getJSONArray(response,
				"leaflets");
		if (leaflets != null && leaflets.length() > 0) {
			JSONObject object;
			object = JsonUtils.getJSONObject(leaflets, 0);
			bulletinText = JsonUtils
					.getString(object, "bulletinContent");

		}
	}

	private JSONObject filterDepartments(JSONObject response) {
		JSONObject postData = new JSONObject();

		JSONArray dataList = JsonUtils.getJSONArray(response, "dataList");

		JSONArray newDatalist = new JSONArray();
		try {
			JSONObject obj = null;
			for (int i = 0; i < dataList.length(); i++) {
				JSONObject departement = JsonUtils.getJSONObject(dataList,
						i);
				String departName = JsonUtils.getString(departement,
						"deptName");
				if (StringUtils.isNotEmpty(departName)
						&& !departName.equals("")) {
					newDatalist.put(newDatalist.length(), departement);
				} else {
					obj = departement;
				}
			}
			if (obj != null) {
				newDatalist.put(newDatalist.length(), obj);
			}
			postData.put("dataList", newDatalist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}
}
