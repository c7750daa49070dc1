/*
 * Lets the user pick a division from one list and browse its doctor teams in another. Tapping a
 * team opens GroupInfoActivity, and the search bar opens SearchActivity. Divisions come from the
 * DivisionHolder cache or from request 300111, and teams come from the GroupDataHolder cache keyed
 * by division code or from request 120310. Both requests share one response callback, which tells
 * them apart by the REQ_ tag, fills the cache and refreshes the matching list. Showing the
 * divisions selects the first one and loads its teams, so the team list fills without a tap.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.DivisionBean;
import com.drarodor.cloud2.activity.familydoctor.bean.GroupBean;
import com.drarodor.cloud2.activity.familydoctor.bean.GroupDataHolder;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDocGroupActivity extends BaseActivity {
    private ListView hospitalList;
    private DivisionAdapter divisionAdapter;
    private ArrayList<DivisionBean> divisions;
  
    private GroupAdapter groupAdapter;
   
    private ArrayList<GroupBean> groups;
    private ListView groupList;
   
    private View searchLayout;

    private static final int REQ_DIVISIONS = 1; // 获取签约院区
    private static final int REQ_GROUPS = 2; // 获取辖区全部团队信息
    /**
     * Set just before a team request, because the response carries only the tag and needs this to
     * know which division code to cache the teams under. A later request overwrites it.
     */
    private String divisionCode; // 保存当前查询的division信息用于数据存储

    private final LoadingDialog progressHelper = new LoadingDialog();
    protected HttpRequester requestSender = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_select_group);
        setTitle("选择家庭医生签约团队");
        // initViews must run first because initAdapters binds the lists. initAdapters must set the
        // adapters before it calls loadDivisions, since a cached list is shown at once.
        initViews();
        initAdapters();
        initListeners();
    }

    private void initViews() {
        hospitalList = (ListView) findViewById(R.id.hospital_list);
        groupList = (ListView) findViewById(R.id.group_list);
        searchLayout = findViewById(R.id.search_layout);
    }

    private void initAdapters() {
        groups = new ArrayList<GroupBean>();
        groupAdapter = new GroupAdapter(this, groups);
        groupList.setAdapter(groupAdapter);

        divisions = new ArrayList<DivisionBean>();
        divisionAdapter = new DivisionAdapter(this, divisions);
        hospitalList.setAdapter(divisionAdapter);
        loadDivisions();
    }

    private void initListeners() {
        hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clicked division is flagged selected. These beans are the same objects
                // held in the DivisionHolder cache, so the flag also persists there.
                for (int i = 0; i < divisions.size(); i++) {
                    if (i == position) {
                        divisions.get(i).setSelected(true);
                    } else {
                        divisions.get(i).setSelected(false);
                    }
                }
                divisionAdapter.notifyDataSetChanged();
                DivisionBean divisionBean = divisions.get(position);
                // Teams are loaded on each tap, from the cache when present and otherwise over the
                // network.
                loadGroups(divisionBean.getDivisionCode());
            }
        });

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (groups != null && groups.size() != 0) {
                    GroupBean group = groups.get(position);
                    Intent intent = new Intent(SelectDocGroupActivity.this, GroupInfoActivity.class);
                    // Passing the bean itself as an extra requires GroupBean to be Serializable or
                    // Parcelable.
                    intent.putExtra("groupInfo", group);
                    SelectDocGroupActivity.this.startActivity(intent);
                }
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectDocGroupActivity.this, SearchActivity.class);
                SelectDocGroupActivity.this.startActivity(intent);
            }
        });
    }

    private void loadDivisions() {
    	// A non-empty cache is shown without any request. An empty one triggers request 300111
    	// with the stored system code, person id and division code, or a no-network dialog when
    	// offline.
    	if(DivisionHolder.getInstance().getDivisions().size() != 0){
    		showDivisions(DivisionHolder.getInstance().getDivisions());
    	}else{
	    	if (NetworkUtils.isNetworkAvailable(this)) {	
	            JSONObject json = new JSONObject();
	            try {
					json.put("sysCode", AppPrefs.getString("sysCode", ""));
					json.put("psnId", AppPrefs.getString("psnId", ""));
					json.put("divisionCode", AppPrefs.getString("divisionCode", ""));
		            // The dialog is shown before sending. It is dismissed by the response callback
		            // or, on cancel, by loadingCallback, which also cancels the request.
		            progressHelper.show(SelectDocGroupActivity.this, "正在查询中...", loadingCallback);
		            httpRequester.sendRequest("300111", json.toString(), AppPrefs.getString("token", null), responseListener, REQ_DIVISIONS);
				} catch (Exception e) {
				}
	    	}else {
	    		alertMyDialog(getString(R.string.no_network));
			}
    	}
       
    }

    private void loadGroups(String divisionCode) {
		ArrayList<GroupBean> groups = GroupDataHolder.getInstance().getGroups(divisionCode);
		
		// Null means this division was never cached. A cached but empty list is still shown, which
		// empties the team list without a request.
		if(groups != null){
			showGroups(groups);
		}else{
	    	if (NetworkUtils.isNetworkAvailable(this)) {
	    		JSONObject json = new JSONObject();
	            try {
	            	json.put("psnId", AppPrefs.getString("psnId", ""));  
		            json.put("sysCode", AppPrefs.getString("sysCode", ""));  
		            json.put("hosId", "");
		            json.put("divisionCode", divisionCode);
		            this.divisionCode = divisionCode;
		            
		            progressHelper.show(SelectDocGroupActivity.this, "正在查询中...", loadingCallback);
		            httpRequester.sendRequest("120310",json.toString(),AppPrefs.getString("token", null), responseListener , REQ_GROUPS);
				} catch (Exception e) {
				}
	    		
	    	} else {
	    		alertMyDialog(getString(R.string.no_network));
	    	}
		}
		
	}

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancelRequest();
            progressHelper.dismiss();
        }
    };

    private void showDivisions(List<DivisionBean> divisions) {
        if (divisions != null) {
            if(divisions.size() != 0){
                // Only index 0 is marked selected and has its teams loaded, and all others are
                // cleared, so a non-empty list opens on its first division.
                for (int i = 0; i < divisions.size(); i++) {
                    if (i == 0) {
                        DivisionBean division = divisions.get(i);
                        division.setSelected(true);
                        loadGroups(divisions.get(0).getDivisionCode());

                    } else {
                        DivisionBean division = divisions.get(i);
                        division.setSelected(false);
                    }
                }
            }
            // The screen's list is cleared and refilled rather than replaced, because
            // divisionAdapter holds this same list object. An empty input also runs this and
            // empties the division list.
            this.divisions.clear();
            this.divisions.addAll(divisions);
            divisionAdapter.notifyDataSetChanged();
        }
    }

    private void showGroups(List<GroupBean> groups) {
        if(groups != null){
            // Refilled in place for the same reason, since groupAdapter holds this list.
            this.groups.clear();
            this.groups.addAll(groups);
            groupAdapter.notifyDataSetChanged();
        }
    }

    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int tag) {
            // The dialog is dismissed before the code is checked, so it closes on success and on
            // error alike.
            JSONObject json = JsonUtils.toJSONObject(result);
            progressHelper.dismiss();     
            // Code 0 is success. 501 calls getCaptcha, and any other code shows messageOut in a
            // dialog.
            if ("0".equals(JsonUtils.getString(json, "code"))) {
            	if(tag == REQ_DIVISIONS){
            		 JSONArray divisionArray = JsonUtils.getJSONArray(json, "data");
                     if (divisionArray != null) {
                         // The org.json array is turned into text, parsed by fastjson and
                         // serialised again before being mapped onto DivisionBean objects. A
                         // missing data array leaves both the cache and the list untouched.
                         List<DivisionBean> divisions = JSON.parseArray(
                                 JSON.parseArray(divisionArray.toString()).toJSONString(), DivisionBean.class);
                         // The cache is filled first, so the next visit to this screen skips the
                         // request.
                         DivisionHolder.getInstance().setDivisions(divisions);
                         showDivisions(divisions);
                     }
            	}else if(tag == REQ_GROUPS){
            		 JSONArray groups1 = JsonUtils.getJSONArray(json, "data");
                     if (groups1 != null) {
                         List<GroupBean> groups = JSON.parseArray(
                                 JSON.parseArray(groups1.toString()).toJSONString(), GroupBean.class);
                         // Cached under the division code saved when the request was sent, not one
                         // taken from the reply.
                         GroupDataHolder.getInstance().putGroupInfo(groups, divisionCode);
                         showGroups(groups);
                     }
            	}
            } else {
            	if("501".equals(JsonUtils.getString(json, "code"))){
            		getCaptcha();
            	}else{
                	alertMyDialog(JsonUtils.getString(json, "messageOut"));
            	} 	
            }
        }
    };
}
