/*
 * Lets the user search expert doctors by name and open one from the results. onCreate wires the
 * views and fills the search box from the launching intent's "key" extra. The search button and
 * the Enter key both lead to searchDoctor, which posts a JSON query through the shared requester
 * while a cancellable loading dialog is shown. The reply arrives in responseCallback, which stores
 * or clears the cached result through AppDataStore and redraws the adapter. Tapping a row copies
 * that doctor's fields into AppPrefs before starting the detail screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.JsonDoctorAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.FileUtils;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSepcialDocActivity extends BaseActivity {
    private ListView resultListView = null;
    private JsonDoctorAdapter doctorAdapter = null;
    private LoadingDialog progressHelper = new LoadingDialog(); // 转菊花提示框

    protected HttpRequester requester = new HttpRequester();
    /**
     * Tag passed with every request and compared in responseCallback, where only replies carrying
     * this value touch the list; nothing in this class changes it, so all searches share it.
     */
    private int requestId = 1;

    private EditText searchEditText = null;
    private Button searchButton = null;
    private FrameLayout searchLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_special_doctor);
        setTitle("搜索专家医生列表");

        ActivityCollector.addActivity(this);
        doctorAdapter = new JsonDoctorAdapter(this);

        resultListView = (ListView) findViewById(R.id.list2);
        searchEditText = (EditText) findViewById(R.id.et_special_name);
        searchButton = (Button) findViewById(R.id.btn_search);
        searchLayout = (FrameLayout) findViewById(R.id.ll_search);
        searchLayout.setVisibility(View.VISIBLE);
        // When the extra is absent the box starts empty, and a search still needs typed text.
        searchEditText.setText(getIntent().getStringExtra("key"));
        resultListView.setAdapter(doctorAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's view tag is expected to hold its DoctorBean; rows without one
                // do nothing.
                DoctorBean doctorBean = (DoctorBean) view.getTag();
                if (doctorBean != null) {
                    // The intent carries no extras; the selected doctor travels only through the
                    // four AppPrefs keys written below.
                    Intent intent = new Intent(SearchSepcialDocActivity.this, SpecialDoctorInfoActivity.class);
                    AppPrefs.putString("doctorname", doctorBean.getDocName());
                    AppPrefs.putString("docId", doctorBean.getDocId());
                    AppPrefs.putString("deptid", doctorBean.getDeptId());
                    AppPrefs.putString("departName", doctorBean.getDeptName());
                    startActivityForResult(intent, 0x19);

                }
            }
        });

        searchButton.setOnClickListener(searchClickListener);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up half of Enter triggers a search, so one press does not run it
                // twice; returning false leaves the event to the EditText's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                    String nameStr = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(nameStr)) {
                        searchDoctor(nameStr);
                    } else {
                        showToast("请输入医生名字!");
                    }
                }

                return false;
            }
        });

    }

    /**
     * 根据名字搜索专家医生
     *
     * @param nameStr
     */
    private void searchDoctor(String nameStr) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            // Request body: the search text plus system code, division code and type from
            // AppPrefs, each an empty string when unset; page and pageSize are fixed strings, so
            // only the first 20 matches are asked for.
            JSONObject sclist = new JSONObject();
            try {
                sclist.put("sysCode", AppPrefs.getString("sysCode", ""));
                sclist.put("searchStr", nameStr);
                sclist.put("divisionCode", AppPrefs.getString("divisionCode", ""));
                sclist.put("page", "1");
                sclist.put("pageSize", "20");
                sclist.put("type", AppPrefs.getString("type", ""));

                // The dialog is shown before the request is sent so that its cancel callback can
                // abort it through requester.cancel().
                progressHelper.show(this, "正在查询中...", progressDismissListener);
                // Operation code 100508 with the stored token; the reply is delivered to
                // responseCallback tagged with requestId.
                requester.request("100508", sclist.toString(), AppPrefs.getString("token", ""),
                    responseCallback, requestId); //搜索
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on each return to this screen, but only when a cached result holding a
        // docList array exists.
        if (JsonUtils.getJsonArray(AppDataStore.getSearchDocJson(), "docList") != null)
            doctorAdapter.notifyDataSetChanged();

        //把光标放到结尾
        String userName = searchEditText.getText().toString();
        if (StringUtils2.isNotEmpty(userName)) {
            // Puts the cursor after the existing text, for example at position 5 for a
            // five-character name, so typing continues at the end.
            searchEditText.setSelection(userName.length());
        }
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String nameStr = searchEditText.getText().toString();
            if (!TextUtils.isEmpty(nameStr)) {
                searchDoctor(nameStr);
            } else {
                showToast("请输入医生名字!");
            }

        }
    };

    // 取消正在转菊花的提示框回调接口
    private LoadingDialog.LoadingCallback progressDismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Aborts the pending request together with closing the dialog when the user cancels
            // it.
            requester.cancel();
            progressHelper.dismiss();
        }
    };

    private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseStr, int requestId) {
            JSONObject responseObj = JsonUtils.parseObject(responseStr);
            // Replies tagged with any other id are ignored, but the dialog below is still
            // dismissed.
            if (requestId == SearchSepcialDocActivity.this.requestId) {
                String messageOut = JsonUtils.getString(responseObj, "messageOut");
                if (responseObj != null) {
                    String code = JsonUtils.getString(responseObj, "code");
                    // Code "0" with a data.list array stores the whole data object and redraws;
                    // code "0" without that array is treated like an error: the cache is cleared
                    // and messageOut, if any, is shown.
                    if ("0".equals(code)) {
                        JSONObject dataObj = JsonUtils.getJsonObject(responseObj, "data");
                        if (JsonUtils.getJsonArray(dataObj, "list") != null) {
                            AppDataStore.saveSearchDocJson(dataObj);
                            doctorAdapter.notifyDataSetChanged();

                        } else {

                            clearCachedSearchResults();
                            doctorAdapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(messageOut)) {
                                alertMyDialog(messageOut);
                            }

                        }
                    } else if (JsonUtils.getString(responseObj, "code").equals(
                        "501")) { // 501：重新获取验证码
                        getCaptcha();
                    } else {
                        // Any other code empties the cached results so the list shows no stale
                        // matches, then shows messageOut when present.
                        clearCachedSearchResults();
                        doctorAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(messageOut)) {
                            alertMyDialog(messageOut);
                        }
                    }
                }

            }
            // Runs for every reply, matched or not, so the loading dialog does not stay open once
            // a response arrives.
            progressHelper.dismiss();
        }
    };

    // 清除本地缓存的搜索结果
    private void clearCachedSearchResults() {
        // Deletes the cached result file in the temp directory, then also records null for that
        // same path in AppDataStore.
        String filePath = AppDataStore.getTmpDir() + "searchDoc.dat";
        FileUtils.deleteFile(filePath);

        AppDataStore.putJson(filePath, null);
    }

}
