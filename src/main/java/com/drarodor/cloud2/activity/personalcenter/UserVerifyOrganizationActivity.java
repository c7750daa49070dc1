/*
 * Fetches the organizations for the stored hosId when the screen opens and shows them in a list.
 * initView hands the organizations list to the adapter before loadOrganizations runs. The response
 * callback then refills that same list in place and notifies the adapter, so the adapter is never
 * replaced. Error codes are shown in a dialog, and code 501 calls getCaptcha.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.VerifyOrganizationBean;
import com.drarodor.cloud2.adapter.VerifyOrganizationAdapter;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifyOrganizationActivity extends BaseActivity {
    /**
     * 建档医疗机构
     */
    private List<VerifyOrganizationBean> organizations=new ArrayList<>();
    private ListView organizationList;
    private VerifyOrganizationAdapter organizationAdapter;

    //http constant
    //1 获取医院列表信息
    private static final int REQUEST_ORGANIZATIONS = 1;
    private final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpRequester requestHelper = new HttpRequester();
    /**
     * Dismisses loading first, then handles only REQUEST_ORGANIZATIONS; a reply that does not
     * parse to an object is otherwise ignored.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int tag) {
            JSONObject jsonObject = JsonUtils.parse(response);
            loadingHelper.dismiss();
            if (tag == REQUEST_ORGANIZATIONS) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        // The list is cleared only on a success code, so an error reply keeps the
                        // rows that were shown before.
                        organizations.clear();
                        JSONObject data = JsonUtils.getObject(jsonObject,"data");
                        if (data!=null){
                            JSONArray orgArray = JsonUtils.getArray(data,"orgList");
                            // Entries that are not objects are skipped. Every other entry becomes
                            // a bean, with each field copied under the same key name.
                            if (orgArray!=null&&orgArray.length()>0){
                                for (int i=0;i<orgArray.length();i++){
                                    JSONObject json = JsonUtils.getObject(orgArray,i);
                                    if (json!=null){
                                        VerifyOrganizationBean bean=new VerifyOrganizationBean();

                                        String address = JsonUtils.getString(json, "address");//地址
                                        bean.setAddress(address);
                                        String aliasName = JsonUtils.getString(json, "aliasName");
                                        bean.setAliasName(aliasName);
                                        String hosCode = JsonUtils.getString(json, "hosCode");
                                        bean.setHosCode(hosCode);
                                        String hosId = JsonUtils.getString(json, "hosId");
                                        bean.setHosId(hosId);
                                        String hosName = JsonUtils.getString(json, "hosName");
                                        bean.setHosName(hosName);
                                        String otherContactTel = JsonUtils.getString(json, "otherContactTel");
                                        bean.setOtherContactTel(otherContactTel);
                                        String otherTel = JsonUtils.getString(json, "otherTel");
                                        bean.setOtherTel(otherTel);
                                        String tel = JsonUtils.getString(json, "tel");
                                        bean.setTel(tel);
                                        organizations.add(bean);
                                    }
                                }
                            }
                        }
                        // Called on every success, even when data or orgList is missing, so the
                        // list then shows as empty.
                        organizationAdapter.notifyDataSetChanged();
                    }else if("501".equals(JsonUtils.getString(jsonObject,"code"))){
                        getCaptcha();
                    }
                    else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        alertMyDialog(messageOut);
                    }
                }
            }
        }
    };

    /**
     * 获取建档医疗机构列表接口
     */
    private void loadOrganizations(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            // 封装Json

            JSONObject jsonObject = new JSONObject();
            try {
                // The request carries only the stored hosId.
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));

                loadingHelper.show(this, "获取数据中...", this.loadingCancelListener);
                // The token argument is null when none is stored; the reply is handled by
                // responseListener under REQUEST_ORGANIZATIONS.
                this.requestHelper.request("100233", jsonObject.toString(), AppPrefs.getString("token", null), this.responseListener, REQUEST_ORGANIZATIONS);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Cancelling the loading dialog abandons the pending request through requestHelper.cancel and
     * closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            UserVerifyOrganizationActivity.this.requestHelper.cancel();
            UserVerifyOrganizationActivity.this.loadingHelper.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verify_organization);
        setTitle("建档医疗机构");
        // initView runs first because the response callback calls notifyDataSetChanged on the
        // adapter that initView creates.
        initView();
        loadOrganizations();
    }

    private void initView() {
        organizationList=(ListView) findViewById(R.id.lv_verify_organization);
        // The adapter gets the organizations list itself, so the callback must clear and refill
        // that list rather than assign a new one.
        organizationAdapter=new VerifyOrganizationAdapter(UserVerifyOrganizationActivity.this,organizations);
        organizationList.setAdapter(organizationAdapter);

    }

}
