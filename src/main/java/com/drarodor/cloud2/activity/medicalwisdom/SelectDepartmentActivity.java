/*
 * Shows a two-pane department picker for the hospital whose id is saved in preferences: the left
 * list holds categories and the right list holds the departments of the selected category. On each
 * resume the department JSON is read from a cache keyed by hospital id; when nothing is cached,
 * request "100505" is sent behind a loading dialog, and its reply is filtered, cached and shown
 * with the first category selected. Clicking a left item reads the cache again and refills the
 * right list. Clicking a right item saves that department in preferences and opens
 * YuyueNoticeActivity. The static nested listeners keep a reference to the activity and share
 * departKey, deptList and firstLoad with it, so departKey must be set in onResume before any
 * callback or click uses it.
 */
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
import com.drarodor.cloud2.adapter.JsonDeptListAdapter;
import com.drarodor.cloud2.adapter.JsonDeptAdapter2;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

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
	/**
	 * Departments of the selected category, from its "deptlist" array. The right-click listener
	 * indexes this by row position, so it must be replaced whenever secondAdapter gets new data.
	 */
	JSONArray deptList;
	JsonDeptListAdapter firstAdapter;
	JsonDeptAdapter2 secondAdapter;
	/**
	 * Cache file name built from the hospital id: hosId "12" gives "departs12.dat". It stays null
	 * until onResume finds a hosId.
	 */
	String departKey;
	private RelativeLayout currentHosLayout;
	private Button backButton;

    final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpClient httpHelper = new HttpClient();

	private final int levelOne = 1;
	private final int levelTwo = 2;
	/**
	 * Set to true in initViews. The first onResume that finds cached data then selects category 0
	 * and fills the right list; after that, resumes only refresh the left list.
	 */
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

        firstAdapter = new JsonDeptListAdapter(this);
		leftListView.setAdapter(firstAdapter);

		secondAdapter = new JsonDeptAdapter2(this);
		rightListView.setAdapter(secondAdapter);

        leftListView.setOnItemClickListener(leftItemListener);
        rightListView.setOnItemClickListener(rightItemListener);

		firstLoad = true;
		showHeaderInfo();

		backButton = (Button) findViewById(R.id.iv_backtitle);
		backButton.setOnClickListener(new BackClickListener(this));
		// The speed-dial setting is scoped by hospital id, and an empty string is the default when
		// either value is missing.
		String speedDial = AppPrefs.getScopedString("IF_SPEED_DIAL", AppPrefs.getString("hosId", ""),"");
		
		//快速拨号入口仅在配置为0时显示
		if(StringUtils2.isNotEmpty(speedDial) && "0".equals(speedDial)){

			// The current-hospital bar is shown and clickable only when the setting is exactly
			// "0"; any other value, or none, hides it.
			setViewVisiableBySynchronization(currentHosLayout);
			
			currentHosLayout.setOnClickListener(this);
    	}
		else{
			setViewGoneBySynchronization(currentHosLayout);
		}
    }

	private void showHeaderInfo(){

		titleText.setText("");
		currentHosText.setText(AppPrefs.getString("hosName", "") + "");
		setTitle(AppPrefs.getString("hosName", ""));
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_hos_layout:
                openHomepage();
                break;
        }
    }

    /**
     * 打开业务主页
     */
    private void openHomepage() {
    	// When the user is not logged in, tapping the bar does nothing.
    	if(AppPrefs.isLoggedIn()){
    		Intent intent = new Intent(this,HomepageActivityGrid.class);
            startActivity(intent);
    	}
    }


	@Override
	protected void onResume() {

		super.onResume();

		// With no hospital chosen, the title gets an empty argument and loading stops here, so
		// both lists stay as they were.
		if(null == AppPrefs.getString("hosId", null)){
			setTitle(getResources().getString(R.string.title_depart,""));
			return;	
		}
		
		departKey = "departs"+AppPrefs.getString("hosId", "")+".dat";
		firstAdapter.setTag(departKey);

		JSONObject response = AppDataStore.loadTmpJson1(departKey);

		JSONArray deptlists = JsonUtils.getJSONArray(response, "dataList");

        if (deptlists != null) {
			// On the first load, category 0 is highlighted and the right list is filled from its
			// "deptlist".
			if (firstLoad) {
				firstAdapter.setTag(departKey);
				firstAdapter.setSelectedPosition(0);
				firstAdapter.notifyDataSetChanged();
				JSONObject deptObject = JsonUtils.getJSONObject(deptlists, 0);
				deptList = JsonUtils.getJSONArray(deptObject, "deptlist");
				secondAdapter.setDepts(deptList);
				secondAdapter.notifyDataSetChanged();
				firstLoad = false;
			}
			else{
				firstAdapter.notifyDataSetChanged();
			}
        }
        else {
			// Nothing is cached, so the departments are fetched. The reply arrives later in
			// httpCallback with request code 1.
			if (NetworkUtils.isNetworkAvailable(this)) {
					JSONObject json = new JSONObject();
					try {
						json.put("sysCode",
								AppPrefs.getString("sysCode", ""));
						json.put("hosId",
								AppPrefs.getString("hosId", ""));
						json.put("appImei", AppPrefs.getString("deviceId", ""));
						loadingHelper.show(this, "正在查询中...", loadingCallback);
						httpHelper.request("100505", json.toString(),
								AppPrefs.getString("token", null), httpCallback,
								1);
					} catch (Exception e) {
						LogUtils.error(e.getMessage());
					}
				}

            else {
				showToast(getString(R.string.no_network));
				// With no network this returns early, so the leaflet below is not parsed.
				return;
			}
		}

		// This runs right after the request starts, without waiting for the reply. The leaflet is
		// therefore parsed on both the cached path and the network path.
		response = AppDataStore.getYuyueInfoJson();
		if (response != null) {
			parseLeaflet(response);
		}
	}

    /**
     * 网络请求的回调函数
     */
    private final ResponseHandler.ResponseCallback httpCallback = new HttpResponseCallback(this);

    /**
     * 等待框的回调
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingCallbackImpl(this);

	private void parseLeaflet(JSONObject response) {
		JSONArray leaflets = JsonUtils.getJSONArray(response,
				"leaflets");
		// Only the bulletinContent of the first leaflet is kept.
		if (leaflets != null && leaflets.length() > 0) {
			JSONObject object;
			object = JsonUtils.getJSONObject(leaflets, 0);
			bulletinText = JsonUtils
					.getString(object, "bulletinContent");

		}
	}

	/**
	 * Returns a new object whose "dataList" keeps the entries with a non-empty deptName in their
	 * order. The last entry with an empty name is appended at the end, and earlier empty-named
	 * entries are dropped. For example, [A, X(empty), B] becomes [A, B, X].
	 */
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
				if (StringUtils2.isNotEmpty(departName)
						&& !departName.equals("")) {
					newDatalist.put(newDatalist.length(), departement);
				} else {
					obj = departement;
				}
			}
			// Appending after the loop puts the unnamed group last, whatever its position in the
			// reply.
			if (obj != null) {
				newDatalist.put(newDatalist.length(), obj);
			}
			postData.put("dataList", newDatalist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

    /**
     * 科室查询（100505）的回调：整理后缓存，默认选中第一个大类
     */
    static class HttpResponseCallback implements ResponseHandler.ResponseCallback {
        private final SelectDepartmentActivity activity;

        HttpResponseCallback(SelectDepartmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String result, int requestCode) {
            // The dialog is dismissed before checking the code, so it closes on success, on 501
            // and on errors alike.
            activity.loadingHelper.dismiss();
            JSONObject json = JsonUtils.parse(result);
            String code = JsonUtils.getString(json, "code");
            if ("0".equals(code)) {
                // The filtered data is cached under departKey. Later left clicks read this cache,
                // so their positions match the same order.
                JSONObject departs = activity.filterDepartments(JsonUtils.getJSONObject(json, "data"));
                AppDataStore.saveTmpJson1(departs, activity.departKey);
                activity.firstAdapter.setSelectedPosition(0);
                activity.firstAdapter.notifyDataSetChanged();
                // As with the first cached load, category 0 is selected and its departments are
                // shown.
                JSONObject deptObject = JsonUtils.getJSONObject(JsonUtils.getJSONArray(departs, "dataList"), 0);
                activity.deptList = JsonUtils.getJSONArray(deptObject, "deptlist");
                activity.secondAdapter.setDepts(activity.deptList);
                activity.secondAdapter.notifyDataSetChanged();
                activity.firstLoad = false;
            } else if ("501".equals(code)) {
                getCaptcha();
            } else if (StringUtils2.isNotEmpty(JsonUtils.getString(json, "messageOut"))) {
                activity.alertMyDialog(JsonUtils.getString(json, "messageOut"));
            }
        }
    }

    /**
     * 取消等待框时取消请求
     */
    static class LoadingCallbackImpl implements LoadingDialog.LoadingCallback {
        private final SelectDepartmentActivity activity;

        LoadingCallbackImpl(SelectDepartmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            // Cancelling the dialog also cancels the pending request, so httpCallback does not
            // fill the lists afterwards.
            activity.httpHelper.cancel();
            activity.loadingHelper.dismiss();
        }
    }

    /**
     * 左侧大类：选中后右侧显示其下的科室
     */
    static class LeftListClickListener implements AdapterView.OnItemClickListener {
        private final SelectDepartmentActivity activity;

        LeftListClickListener(SelectDepartmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The category list is read again from the cache, and the clicked position indexes it
            // directly. Clicks do nothing while no cache exists.
            JSONArray deptlists = JsonUtils.getJSONArray(AppDataStore.loadTmpJson1(activity.departKey), "dataList");
            if (deptlists != null && deptlists.length() > 0) {
                activity.firstAdapter.setSelectedPosition(position);
                activity.firstAdapter.notifyDataSetChanged();
                activity.deptList = JsonUtils.getJSONArray(JsonUtils.getJSONObject(deptlists, position), "deptlist");
                activity.secondAdapter.setDepts(activity.deptList);
                activity.secondAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 右侧科室：记下所选科室，进入预约须知
     */
    static class RightListClickListener implements AdapterView.OnItemClickListener {
        private final SelectDepartmentActivity activity;

        RightListClickListener(SelectDepartmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // deptList belongs to the category selected last. If the position has no object there,
            // the click is ignored.
            JSONObject dept = JsonUtils.getJSONObject(activity.deptList, position);
            if (dept != null) {
                // The department name and id are stored under "departName" and "deptid" for the
                // screens that follow, and "fromWhere" is set to "area".
                AppPrefs.putString("departName", JsonUtils.getString(dept, "deptName"));
                AppPrefs.putString("deptid", JsonUtils.getString(dept, "deptId"));
                Intent intent = new Intent(activity, YuyueNoticeActivity.class);
                intent.putExtra("fromWhere", "area");
                activity.startActivity(intent);
            }
        }
    }
}
