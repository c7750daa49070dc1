/*
 * Searches family-doctor teams by name as the user types, sending one request per text change and
 * listing the matches. Each request is tagged with a new value of `latestSearchCode`, and
 * `responseCallback` ignores any reply whose tag is not the latest, so slow replies to older
 * keywords cannot overwrite newer results. Clearing the box hides both the list and the empty
 * message. Tapping a result opens `GroupInfoActivity` with that team and closes the search.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.GroupBean;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭医生搜索
 *
 */
public class SearchActivity extends BaseActivity {
    private EditText searchInput;
    private TextView emptyText;
    private ListView listView;
    private ArrayList<GroupBean> groupList;
    private GroupAdapter groupAdapter;
    private TextView cancelText;
    private final static int searchRequestCode = 1;
    /**
     * Starts at `searchRequestCode` and is increased before every search, so the first request is
     * tagged 2.
     */
    private int latestSearchCode = searchRequestCode;
    protected HttpRequester requestHelper = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_search_group);
        initViews();
        initAdapter();
        bindListeners();
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.cancel_text);
        listView = (ListView) findViewById(R.id.list);
        searchInput = (EditText) findViewById(R.id.search_input);
        emptyText = (TextView) findViewById(R.id.tv_nodata);
    }

    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void initAdapter() {
        groupList = new ArrayList<GroupBean>();
        groupAdapter = new GroupAdapter(this, groupList);
        listView.setAdapter(groupAdapter);
    }

    private void bindListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches on every edit, with surrounding spaces trimmed, so typing "ab" sends a
                // search for "a" and then one for "ab".
                String keyword = searchInput.getText().toString().trim();
                searchGroups(keyword);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against a tap arriving while no results are held.
                if (groupList == null || groupList.size() == 0) {
                    return;
                }
                GroupBean groupBean = groupList.get(i);
                Intent intent = new Intent(SearchActivity.this, GroupInfoActivity.class);
                // The tapped position indexes `groupList`, which is the list the adapter displays,
                // so item and row match.
                intent.putExtra("groupInfo", groupBean);
                startActivity(intent);
                finish();
            }
        });
    }

    private void searchGroups(String keyword) {
        // Increased even for an empty keyword or when offline, so replies to any earlier request
        // are dropped because their tag no longer matches.
        latestSearchCode++;
        if (TextUtils.isEmpty(keyword)) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.no_network));
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("teamName", keyword);
                requestHelper.request("120318", object.toString(),
                        AppPrefs.getString("token", ""), responseCallback,
                        latestSearchCode);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response,
                                         int which
        ) {
            JSONObject jsonObject = JsonUtils.parse(response);
            // Replies with an older tag are dropped entirely, including their error codes.
            if (which == latestSearchCode) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject,
                            "data");

                    if (jsonArray != null) {
                        // fastjson maps each element of the "data" array onto a `GroupBean`.
                        ArrayList<GroupBean> list = (ArrayList<GroupBean>) JSON.parseArray(jsonArray.toString(), GroupBean.class);
                        showSearchResults(list);
                    } else {
                        showEmptyView();
                    }

                } else {
                    if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        alertMyDialog(JsonUtils.getString(jsonObject, "messageOut"));
                    }
                }
            }
        }
    };

    private void showSearchResults(ArrayList<GroupBean> list) {
        // An empty result only swaps in the empty view; `groupList` keeps the previous matches,
        // hidden behind it, until a non-empty result replaces them.
        if (list == null || list.size() == 0) {
            showEmptyView();
        } else {
            showListView();
            // The adapter holds this same list object, so the list is cleared and refilled in
            // place rather than replaced, then the adapter is notified.
            groupList.clear();
            groupList.addAll(list);
            groupAdapter.notifyDataSetChanged();
        }
    }

    private final LoadingDialog loadingDialog = new LoadingDialog();

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestHelper.cancel();
            loadingDialog.dismiss();
        }
    };
}
