/*
 * Lets the user pick an area from a two-level list and returns it to the calling screen. onResume
 * loads the area tree from a cache file named after the "areaCode" preference. When that file
 * yields no list, it requests the tree from the server and saves the reply's "data" object to the
 * file. The left list shows top-level areas, and tapping one fills the right list with its "list"
 * children. Tapping a child, or long-pressing a top-level area, calls returnSelectedArea, which
 * saves the area's name and divisionCode into preferences and finishes with RESULT_OK. firstLoad
 * makes only the first successful load preselect the first top-level area.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.adapter.AreaAdapter;
import com.drarodor.cloud2.adapter.JsonAreaAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/*** 选择区域 */
public class SelectAreaActivity extends BaseActivity {
    private ListView areaListView;
    private ListView subAreaListView;
    private TextView titleView;
    private RelativeLayout searchLayout;
    /**
     * Name of the cached area file. It is rebuilt in every onResume and shared by the click
     * handlers and the response handler.
     */
    private String cacheFileName;
    /**
     * Read from the intent extra "type". The values 1 and 3 choose the screen class placed in the
     * result intent; other values leave it without a class.
     */
    private int pickType;
    private AreaAdapter areaAdapter;
    private JsonAreaAdapter subAreaAdapter;
    /**
     * Children of the selected top-level area; this is the array the right list shows and that
     * areaItemClickListener indexes into.
     */
    private JSONArray currentAreas;
    private final int fixedType = 1;

    /*** 加载等待对话框 */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    /*** 请求管理 */
    protected HttpRequester requestHelper = new HttpRequester();

    /*** 第一次加载页面标志 */
    private boolean firstLoad = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_area);

        areaListView = (ListView) findViewById(R.id.list1);
        subAreaListView = (ListView) findViewById(R.id.list2);
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        //搜索栏
        searchLayout = (RelativeLayout) findViewById(R.id.main_search_lay);

        areaAdapter = new AreaAdapter(this);
        areaListView.setAdapter(areaAdapter);

        subAreaAdapter = new JsonAreaAdapter(this);
        subAreaListView.setAdapter(subAreaAdapter);

        // The naming is crossed: the left, top-level list uses subAreaItemClickListener to fill
        // the right list, and the right list uses areaItemClickListener to return a choice.
        areaListView.setOnItemClickListener(subAreaItemClickListener);
        areaListView.setOnItemLongClickListener(areaItemLongClickListener);

        subAreaListView.setOnItemClickListener(areaItemClickListener);

        titleView.setText(R.string.title_depart);

        // onResume runs after onCreate, so it sees this flag and preselects the first area once.
        firstLoad = true;
    }

    // //////////// 页面逻辑处理 //////////////////////////////////////////////////////////

    public void returnSelectedArea(JSONObject area) {
        // Expects an area object with divisionName and divisionCode, as found at either level of
        // the cached tree.
        String name = JsonUtils.getString(area, "divisionName");
        String divisionCode = JsonUtils.getString(area, "divisionCode");

        AppPrefs.putString("currentArea", name);
        AppPrefs.putString("divisionCode", divisionCode);
        Intent intent = new Intent();
        // The intent is only result data. pickType 1 picks one of three home screens according to
        // the AppConfig system checks, and pickType 3 picks the hospital chooser.
        if (pickType == 1) {
            if (AppConfig.isJyzdSystem())
                intent.setClass(getBaseContext(), JyzdAreaHomeActivity.class);
            else if (AppConfig.isJhSystem())
                intent.setClass(getBaseContext(), JhAreaHomepageActivity.class);
            else
                intent.setClass(getBaseContext(), AreaHomepageActivity.class);

        } else if (pickType == 3) {
            intent.setClass(getBaseContext(), ChooseHospitalActivity.class);    //选择医院
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    // /////////////////// 页面事件处理 //////////////////////////////////////////////////

    /*** 点击区域处理 */
    private final AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (currentAreas != null) {
                // The position indexes currentAreas directly because the right list has no header.
                JSONObject area = JsonUtils.getJsonObject(currentAreas, position);
                returnSelectedArea(area);
            }
        }
    };

    /*** 区域分类点击处理 */
    private final AdapterView.OnItemClickListener subAreaItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Re-reads the cache file on every tap rather than keeping a parsed copy; nothing
            // changes if the file has no list.
            JSONObject json = AppDataStore.loadTmpJson(cacheFileName);
            JSONArray list = JsonUtils.getJsonArray(json , "list");
            if (list != null && list.length() > 0) {
                areaAdapter.setTag(cacheFileName);
                // Highlights the tapped row in the left list.
                areaAdapter.setSelectedPosition(position);
                areaAdapter.notifyDataSetChanged();
                JSONObject area = JsonUtils.getJsonObject(list, position);
                // The tapped area's own "list" becomes the content of the right list.
                currentAreas = JsonUtils.getJsonArray(area, "list");
                subAreaAdapter.setAreas(currentAreas);
                subAreaAdapter.notifyDataSetChanged();
            }
        }
    };

    /*** 长按区域直接选择 */
    private final AdapterView.OnItemLongClickListener areaItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
            JSONObject json = AppDataStore.loadTmpJson(cacheFileName);
            JSONArray list = JsonUtils.getJsonArray(json , "list");
            if (list != null && list.length() > 0) {
                JSONObject area = JsonUtils.getJsonObject(list, position);
                returnSelectedArea(area);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };



    // //////////// 页面生命周期处理 //////////////////////////////////////////////////

    /*** 从其它页面返回 */
    @Override
    protected void onResume() {
        super.onResume();

        // Read here rather than in onCreate, so it is read again on each resume.
        pickType = getIntent().getIntExtra("type", 0);

        //取得数据
        cacheFileName = "areas" + AppPrefs.getString("areaCode", null) + ".dat";
        //先根据区域取得区域列表
        areaAdapter.setTag(cacheFileName);
        JSONObject json = AppDataStore.loadTmpJson(cacheFileName);
        JSONArray list = JsonUtils.getJsonArray(json , "list");
        if (list != null) {

            // Only the first load selects row 0 and shows its children; later resumes keep the
            // user's selection and just refresh the left list.
            if (firstLoad) {
                areaAdapter.setTag(cacheFileName);
                areaAdapter.setSelectedPosition(0);
                areaAdapter.notifyDataSetChanged();

                JSONObject area = JsonUtils.getJsonObject(list, 0);
                currentAreas = JsonUtils.getJsonArray(area, "list");
                subAreaAdapter.setAreas(currentAreas);
                subAreaAdapter.notifyDataSetChanged();
                firstLoad = false;
            } else {
                areaAdapter.notifyDataSetChanged();
            }
        } else {
            // 没有取到配置区域，到服务器请求
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.no_network));
            }
            else {
                // Requests the area tree with the system and division codes from preferences and
                // mode "1".
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                    //区域
                    requestObject.put("divisionCode", AppPrefs.getString("divisionCode", ""));
                    requestObject.put("mode", "1");
                    loadingDialog.show(this, "正在加载中...", loadingCancelListener);
                    // The reply comes back to responseListener with request code 1.
                    requestHelper.request("300102", requestObject.toString(),
                            AppPrefs.getString("token", null), responseListener, 1);
                } catch (Exception e) {
                    LogUtils.error(e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the loading dialog before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        //隐藏加载图标
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from a screen started from here is passed back to this screen's
        // caller, and both screens close.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    // ///////////// 网络处理 //////////////////////////////////////////////////////////

    /*** 处理区域请求 */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int requestCode) {
            //处理成功请求
            if(requestCode == 1) {
                JSONObject jsonObj = JsonUtils.parse(jsonString);
                if(jsonObj != null) {
                    if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {
                        JSONObject json = JsonUtils.getJsonObject(jsonObj, "data");
                        if (json != null) {
                            // Saving to the cache lets later resumes and the click handlers read
                            // the tree without another request.
                            AppDataStore.saveTmpJson(json, cacheFileName);
                            if (firstLoad) {
                                JSONArray list = JsonUtils.getJsonArray(json , "list");
                                areaAdapter.setTag(cacheFileName);
                                areaAdapter.setSelectedPosition(0);
                                areaAdapter.notifyDataSetChanged();

                                JSONObject area = JsonUtils.getJsonObject(list, 0);
                                currentAreas = JsonUtils.getJsonArray(area, "list");
                                subAreaAdapter.setAreas(currentAreas);
                                subAreaAdapter.notifyDataSetChanged();
                                firstLoad = false;
                            } else {
                                areaAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if("501".equals(JsonUtils.getString(jsonObj, "code"))){
                        getCaptcha();
                    } else {
                        String errorMsg = JsonUtils.getString(jsonObj, "message");
                        if(!TextUtils.isEmpty(errorMsg)) {
                            alertMyDialog(errorMsg);
                        }
                    }
                }
            } else if(requestCode == 501){
                getCaptcha();
            }
            // The dialog is closed for every reply.
            loadingDialog.dismiss();
        }
    };

    /*** 取消查询 */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            //取消请求网络
            requestHelper.cancel();
            loadingDialog.dismiss();
        }
    };

    /*** 对话框确定后关闭页面 */
    private final DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            finish();
        }
    };
}
