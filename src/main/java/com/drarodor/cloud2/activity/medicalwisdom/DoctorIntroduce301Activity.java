/*
 * Lets the user pick a department from two linked lists, or search doctors by name. The top list's
 * adapter is built on the list DeptInfoOf301Hodler returns at creation. The bottom list shows
 * deptList, which is always cleared and refilled in place. If the holder has no data, a level-one
 * request is sent; on success its result is stored in the holder and loadAllDepartments follows,
 * and that load fills the bottom list from the first top-level entry. Tapping a top item shows its
 * cached sub-departments or requests them, and the reply is cached at the tapped index. Every
 * request shares responseCallback, which branches on the task code sent with it.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DeptAdapter;
import com.drarodor.cloud2.adapter.DeptListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301Hodler;
import com.drarodor.cloud2.activity.bean.OneLevelDeptInfoOf301;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DeptInfoLoadTask;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 301的医生信息页面
 *
 * */

public class DoctorIntroduce301Activity extends BaseActivity {

    /** 大科室界面的Adapter */
    private DeptListAdapter firstLevelAdapter;
    /** 大科室List */
    private ArrayList<OneLevelDeptInfoOf301> oneLevelDeptList;
    /** 返回的科室信息 */
    private ArrayList<DeptInfoOf301> deptList;

    /**
     * One loading dialog serves every request; each responseCallback branch dismisses it, and so
     * does the cancel listener. Cancelling it also cancels pendingTasks and requestSender
     * together.
     */
    private LoadingDialog loadingDialog = new LoadingDialog();
    protected RequestManager pendingTasks = new RequestManager();
    protected HttpRequester requestSender = new HttpRequester();

    /** 1:一级科室,2,二级科室 */
    private final int levelOneCode = 1;
    /**
     * Task codes travel with each request and come back to responseCallback to select the parsing
     * branch.
     */
    private final int levelTwoCode = 2;
    /**
     * Code 3 marks the deptRequester load, whose callback content is treated as a bare status
     * string ("0" or "-1"), not as server JSON.
     */
    private final int cachedCode = 3;

    /** 科室listview */
    private ListView firstLevelList, secondLevelList;
    /** 用于显示科室的Adapter */
    private DeptAdapter secondLevelAdapter;
    /** 用于保存在大科室listview里面的点击位置 */
    private int selectedIndex;

    private EditText searchEdit = null;
    private Button searchButton = null;
    /**
     * Task code for the doctor search; it is handled in the last branch of responseCallback.
     */
    private int searchRequestCode = 4;

    /**
     * Used only by loadAllDepartments; its reply comes back through the same responseCallback
     * under cachedCode.
     */
    protected DeptInfoLoadTask deptRequester = new DeptInfoLoadTask();

    // ------------------------------ Event Listener
    // Section------------------------------------------------//
    private OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // An empty keyword shows a toast and sends no request. The Enter-key handler in
            // onCreate applies the same check.
            String content = searchEdit.getText().toString();
            if(!TextUtils.isEmpty(content)){
                searchDoctors(content);
            }else{
                showToast("请输入医生名字!");
            }
        }
    };
    private OnItemClickListener subDeptClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes deptList directly, because deptList is the data backing the bottom
            // list's adapter.
            if(deptList !=null){
                DeptInfoOf301 mDeptInfoOf301 = deptList.get(position);
                if(mDeptInfoOf301 !=null){
                    final String deptName = mDeptInfoOf301.getDeptName();
                    final String deptCode = mDeptInfoOf301.getDeptCode();

                    Intent mIntent  = new Intent(DoctorIntroduce301Activity.this,SelectSpecialDoctorActivity.class);

                    // The chosen department's name and code are handed on through AppPrefs under
                    // "departName" and "deptid", not as Intent extras.
                    AppPrefs.putString("departName", deptName);
                    AppPrefs.putString("deptid", deptCode);
                    AppPrefs.putString("departName", deptName);
                    AppPrefs.putString("deptid", deptCode);
                    startActivityForResult(mIntent, 0x36);
                }
            }
        }
    };
    private OnItemClickListener oneLevelClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // selectedIndex is recorded before any request goes out, so a level-two reply is
            // cached under the item that was tapped.
            OneLevelDeptInfoOf301 mOneLevelDeptInfo = oneLevelDeptList.get(position);
            selectedIndex = position;
            firstLevelAdapter.setSelectedPosition(Integer.valueOf(position));
            firstLevelAdapter.notifyDataSetChanged();
            // A top item that already has sub-departments is shown without a network call.
            // Otherwise its code is queried. For example, tapping the item at position 2 with an
            // empty sub-list sends querySubDepartments with that item's code, and the reply is
            // cached at index 2.
            if (mOneLevelDeptInfo != null && (mOneLevelDeptInfo.getDeptlist().size()!=0)) // 数据不为空直接加载数据,没有继续获取;
            {
                // clear plus addAll keeps the same list object the bottom adapter holds, so
                // notifyDataSetChanged picks up the new rows.
                deptList.clear();
                deptList.addAll(mOneLevelDeptInfo.getDeptlist());
                secondLevelAdapter.notifyDataSetChanged();
            }else{
                String deptCode = mOneLevelDeptInfo.getDeptCode();
                querySubDepartments(deptCode); // 继续获取下级科室信息
            }
        }
    };
    private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseContent, int taskCode) {
            // The content is parsed once up front. The cachedCode branch ignores this result and
            // reads responseContent as a raw status string.
            JSONObject mResponseJsonObject = JsonUtils.toJSONObject(responseContent);
            if (taskCode == levelOneCode) // 一级科室信息
            {
                if (mResponseJsonObject != null) {
                    String code = JsonUtils.getString(mResponseJsonObject, "code");
                    // "0" means success. "501" triggers getCaptcha, and any other code shows the
                    // server's messageOut when it is non-empty.
                    if ("0".equals(code)) {
                        // 获取科室信息
                        JSONObject data = JsonUtils.getJSONObject(mResponseJsonObject, "data");
                        if (data != null) {
                            // 解析数据
                            JSONArray mJsonArray = JsonUtils.getJSONArray(data, "dataList");
                            ArrayList<OneLevelDeptInfoOf301> mOneLevelDeptInfoOf301List = (ArrayList<OneLevelDeptInfoOf301>) JSON.parseArray(mJsonArray.toString(), OneLevelDeptInfoOf301.class);
                            // The parsed top-level list replaces the holder's data, then
                            // loadAllDepartments runs. The loading dialog stays up on this path
                            // and is dismissed when the cachedCode reply arrives.
                            DeptInfoOf301Hodler.getInstance().setDeptInfoOf301(mOneLevelDeptInfoOf301List);
                            firstLevelAdapter.notifyDataSetChanged();
                            loadAllDepartments();
                        } else {
                            loadingDialog.dismiss(); // 消除加载框
                        }
                    } else {
                        if ("501".equals(code))
                        {
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(mResponseJsonObject, "messageOut");
                            if (!TextUtils.isEmpty(messageOut)) {
                                alertMyDialog(messageOut);
                            }
                        }
                        loadingDialog.dismiss(); // 消除加载框
                    }
                } else {
                    loadingDialog.dismiss(); // 消除加载框
                }
            } else if(taskCode == levelTwoCode)
            {
                if (mResponseJsonObject != null) {
                    String code = JsonUtils.getString(mResponseJsonObject, "code");
                    if ("0".equals(code)) {
                        // 获取科室信息
                        JSONObject data = JsonUtils.getJSONObject(mResponseJsonObject, "data");
                        if (data != null) {
                            // 解析数据
                            JSONArray mJsonArray = JsonUtils.getJSONArray(data, "dataList");
                            ArrayList<DeptInfoOf301> deptInfoOf301List = (ArrayList<DeptInfoOf301>) JSON.parseArray(mJsonArray.toString(), DeptInfoOf301.class);
                            deptList.clear();
                            deptList.addAll(deptInfoOf301List);
                            // Caching the reply under selectedIndex lets the next tap on the same
                            // top item take the no-request path in oneLevelClickListener.
                            DeptInfoOf301Hodler.getInstance().addDeptInfo(deptInfoOf301List, selectedIndex);
                            secondLevelAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if ("501".equals(JsonUtils.getString(mResponseJsonObject, "code"))) {
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(mResponseJsonObject, "messageOut");
                            if (!TextUtils.isEmpty(messageOut)) {
                                alertMyDialog(messageOut);
                            }
                        }
                    }
                }
                // In the level-two branch the dialog is dismissed on every outcome, including an
                // unparseable reply.
                loadingDialog.dismiss();
            } else if(taskCode == cachedCode)
            {
                String code = responseContent;
                if ("0".equals(code)) {
                    ArrayList<OneLevelDeptInfoOf301> deptInfoOf301s = DeptInfoOf301Hodler
                            .getInstance().getDeptInfoOf301();
                    // The first top-level department's sub-list fills the bottom list, matching
                    // the index-0 default used in onCreate.
                    ArrayList<DeptInfoOf301> secondList = deptInfoOf301s.get(0).getDeptlist();
                    deptList.clear();
                    deptList.addAll(secondList);
                    secondLevelAdapter.notifyDataSetChanged();
                } else if("-1".equals(code)){
                    // "-1" reports a failed sub-department load. Any other status just closes the
                    // dialog.
                    Toast.makeText(DoctorIntroduce301Activity.this,"二级科室信息查询失败",Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss(); // 消除加载框
            }else if(taskCode == searchRequestCode){
                // The dialog is dismissed before parsing, so it closes on every search outcome.
                loadingDialog.dismiss(); // 消除加载框
                String messageOut = JsonUtils.getString(mResponseJsonObject, "messageOut");
                if (mResponseJsonObject != null){
                    String code = JsonUtils.getString(mResponseJsonObject, "code");
                    if ("0".equals(code)) {
                        JSONObject data = JsonUtils.getJSONObject(mResponseJsonObject, "data");
                        if(data!=null){
                            JSONArray doctorList = JsonUtils.getJSONArray(data, "list");
                            if(doctorList!=null) {
                                // 把数据存入全局变量
                                AppDataStore.saveSearchDocJson(data);

                                Intent mIntent = new Intent(DoctorIntroduce301Activity.this,SearchSepcialDocActivity.class);
                                mIntent.putExtra("key", searchEdit.getText().toString());// 关键字
                                DoctorIntroduce301Activity.this.startActivity(mIntent);
                            }
                        } else {
                            if(StringUtils2.isNotBlank(messageOut)) {
                                alertMyDialog(messageOut);
                            }
                        }
                    } else if ("501".equals(JsonUtils.getString(mResponseJsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        if(StringUtils2.isNotBlank(messageOut)) {
                            alertMyDialog(messageOut);
                        } else {
                            // When the server sends no messageOut, a generic retry message is
                            // shown instead.
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            }
        }
    };

    private LoadingDialog.LoadingCallback loadingCancelListener
            = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // deptRequester is not cancelled here; only pendingTasks and requestSender are.
            pendingTasks.cancel();
            requestSender.cancel();
            loadingDialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    // ----------------------Event Handler
    // Section-------------------------------------------//
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_doctor_introduce);
        setTitle("选择专家所在科室");

        firstLevelList = (ListView) findViewById(R.id.list1);
        secondLevelList = (ListView) findViewById(R.id.list2);
        searchEdit = (EditText) findViewById(R.id.et_special_name);
        searchButton = (Button) findViewById(R.id.btn_search);

        // 获取科室信息对象;
        oneLevelDeptList = DeptInfoOf301Hodler.getInstance().getDeptInfoOf301();
        firstLevelAdapter = new DeptListAdapter(this, oneLevelDeptList);
        // deptList is created once and never reassigned, because the bottom adapter keeps this
        // instance.
        deptList = new ArrayList<DeptInfoOf301>();

        //设置第一级list的初始数据
        firstLevelList.setAdapter(firstLevelAdapter);

        //设置第二级list的初始数据
        secondLevelAdapter = new DeptAdapter(this, deptList);
        secondLevelList.setAdapter(secondLevelAdapter);

        firstLevelList.setOnItemClickListener(oneLevelClickListener);
        secondLevelList.setOnItemClickListener(subDeptClickListener);
        searchButton.setOnClickListener(searchClickListener);

        // 获取科室信息
        if (oneLevelDeptList != null && oneLevelDeptList.size() != 0) // 数据不为空直接加载数据,没有继续获取;
        {
            deptList.clear();
            deptList.addAll(oneLevelDeptList.get(0).getDeptlist());
            secondLevelAdapter.notifyDataSetChanged();
        }else{
            queryDepartments("");
        }

        searchEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 只在按下时处理回车，避免一次按键触发两次搜索
                if(keyCode== KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden using the window token of the currently focused
                    // view.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String content = searchEdit.getText().toString();
                    if(!TextUtils.isEmpty(content)){
                        searchDoctors(content);
                    }else{
                        showToast("请输入医生名字!");
                    }
                }
                // Returning false lets the EditText still apply its default Enter handling.
                return false;
            }
        });

    }


    /** 获取科室信息请求 upDeptCode  是否为空;如果是空表示获取一级科室;*/
    private void queryDepartments(String upDeptCode) {
        // Without a network, only a toast appears; no dialog is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject requestJsonObject = new JSONObject();
            try {
                requestJsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                requestJsonObject.put("appImei",AppPrefs.getString("deviceId", ""));
                // An empty upDeptCode asks for the top level. onCreate passes "" this way.
                requestJsonObject.put("upDeptCode", upDeptCode); // 传给服务端的请求
                // resType is "3" when the "sign" preference equals the ELASTIC_CLINIC registration
                // code, and "1" otherwise. All three department requests use this same rule.
                String jkorbl = AppPrefs.getString("sign", null);
                if (StringUtils2.isNotBlank(jkorbl) && jkorbl.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
                    requestJsonObject.put("resType", "3");
                } else {
                    requestJsonObject.put("resType", "1");
                }

                // The dialog is shown before sending because responseCallback is what dismisses
                // it.
                loadingDialog.show(DoctorIntroduce301Activity.this,"正在查询中...", loadingCancelListener);
                requestSender.sendRequest("100505",requestJsonObject.toString(), AppPrefs.getString("token", null),responseCallback, levelOneCode);
            }catch (Exception mException) {
                // Failures while building or sending are only logged.
                LogUtils.log(mException.getMessage());
            }
        }
    }

    /** 获取二级级科室信息; upDeptCode : 上级科室代码 */
    private void querySubDepartments(String upDeptCode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject requestJsonObject = new JSONObject();
            try {
                requestJsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                requestJsonObject.put("appImei",AppPrefs.getString("deviceId", ""));
                requestJsonObject.put("upDeptCode", upDeptCode); // 传给服务端的请求
                String jkorbl = AppPrefs.getString("sign", null);
                if (StringUtils2.isNotBlank(jkorbl) && jkorbl.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
                    requestJsonObject.put("resType", "3");
                } else {
                    requestJsonObject.put("resType", "1");
                }

                loadingDialog.show(DoctorIntroduce301Activity.this,"正在查询中...", loadingCancelListener);
                // Same service code as the top-level query; only upDeptCode and the task code
                // differ, and the task code routes the reply to the level-two branch.
                requestSender.sendRequest("100505", requestJsonObject.toString(),
                        AppPrefs.getString("token", null),
                        responseCallback,
                        levelTwoCode
                );
            } catch (Exception mException) {
                LogUtils.log(mException.getMessage());
            }
        }
    }

    /**
     * Repeats the top-level request through deptRequester with cachedCode. No dialog is shown
     * here; it relies on the one still open from queryDepartments.
     */
    private void loadAllDepartments() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject requestJsonObject = new JSONObject();
            try {
                requestJsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                requestJsonObject.put("appImei", AppPrefs.getString("deviceId", ""));
                requestJsonObject.put("upDeptCode", ""); //  传给服务端的请求
                String jkorbl = AppPrefs.getString("sign", null);
                if(StringUtils2.isNotBlank(jkorbl) && jkorbl.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
                    requestJsonObject.put("resType", "3");
                } else {
                    requestJsonObject.put("resType", "1");
                }

                deptRequester.startLoad(
                        "100505",
                        requestJsonObject.toString(),
                        AppPrefs.getString("token", null),
                        responseCallback,
                        cachedCode
                );
            } catch (Exception mException) {
                LogUtils.log(mException.getMessage());
            }
        }
    }

    /**
     * Requests the first page of up to 20 matching doctors. Unlike the department queries, it
     * sends a blank token instead of null when none is stored.
     */
    private void searchDoctors(String content){
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.no_network));
        }else{
            JSONObject jo = new JSONObject();
            try {
                jo.put("sysCode",AppPrefs.getString("sysCode", ""));
                jo.put("searchStr",content);
                jo.put("divisionCode",AppPrefs.getString("divisionCode", ""));
                jo.put("page","1");
                jo.put("pageSize","20");
                jo.put("type", AppPrefs.getString("type", ""));

                loadingDialog.show(DoctorIntroduce301Activity.this, "正在查询中...", loadingCancelListener);
                // The reply comes back under searchRequestCode, and on success it opens
                // SearchSepcialDocActivity.
                requestSender.sendRequest("100508",jo.toString(), AppPrefs.getString("token", ""), responseCallback, searchRequestCode);
            }catch (JSONException mException) {
                mException.printStackTrace();
            }
        }

    }
    // ------------------------------------------------Override
    // Method------------------------------------------------//
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here closes any open loading dialog together with the screen.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
