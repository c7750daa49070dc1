/*
 * Shows a flat list of help articles for the stored hospital. On view creation it binds an empty
 * list to a ListView and posts one request, and the response callback fills the shared infoList
 * and refreshes the adapter. The list and adapter are shared by initView, the callback and the
 * click listener, so the view must be built before the request is sent. A loading dialog covers
 * the request, and cancelling it aborts the HTTP call. Tapping a row opens HelpForQuestionActivity
 * with that row's bean.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HelpChildAdapter;
import com.drarodor.cloud2.activity.bean.InformationBean;
import com.drarodor.cloud2.activity.bean.InformationTypeBean;
import com.drarodor.cloud2.activity.personalcenter.HelpForQuestionActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名： HelpFragment
 * @功能描述：帮助列表项
 */
public class HelpFragment extends Fragment {
    /**
     * Request tag passed to HttpRequester and echoed back as responseCode; the callback ignores
     * replies carrying any other tag.
     */
    private static final int TYPE_HELP_LIST = 1;
    private ListView listView;
    private HelpChildAdapter adapter;
    /**
     * Backing list owned by the fragment; the adapter holds this same instance, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<InformationBean> infoList = new ArrayList<InformationBean>();
    private final LoadingDialog progressDialog = new LoadingDialog();


    protected HttpRequester httpClient = new HttpRequester();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // initView must run before loadHelpData, because the response callback calls
        // adapter.notifyDataSetChanged and needs the adapter created there.
        initView(view);
        loadHelpData();
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.elv_help);
        adapter = new HelpChildAdapter(getActivity(), infoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes infoList directly because the adapter was built over this list;
                // the bean travels as an Intent extra, so InformationBean has to be Serializable
                // or Parcelable.
                if (infoList != null) {
                    InformationBean helpBean = (InformationBean) (infoList.get(position));
                    Intent intent = new Intent(getActivity(), HelpForQuestionActivity.class);
                    intent.putExtra("helpBean", helpBean);
                    startActivity(intent);
                }
            }
        });


    }

    private void loadHelpData() {
        // With no network only a toast is shown and neither the dialog nor a request is started,
        // so the list stays empty.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast("网络连接失败，请稍后重试");
        } else {
            JSONObject helpJSONObject = new JSONObject();
            try {
                helpJSONObject.put("typeId", 71);
                helpJSONObject.put("hosId", AppPrefs.getString("hosId", ""));
                // The dialog is shown before the request so that a cancel through dialogCallback
                // can abort it; responseCallback dismisses it.
                progressDialog.show(getActivity(), "正在获取数据...", dialogCallback);
                // hosId and token are sent as empty strings when nothing is stored under those
                // keys.
                httpClient.request("100401", helpJSONObject.toString(), AppPrefs.getString("token", ""), responseCallback, TYPE_HELP_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int responseCode) {
            if (responseCode == TYPE_HELP_LIST) {
                JSONObject dataJson = JsonUtils.parseObject(response);
                if (dataJson != null) {
                    String result = JsonUtils.getString(dataJson, "code");
                    if ("0".equals(result)) {
                        // Cleared only on code "0", so a failed reply keeps the rows already
                        // shown.
                        infoList.clear();
                        JSONObject dataObject = JsonUtils.getObject(dataJson, "data");
                        if (dataObject != null) {
                            JSONArray typeList = JsonUtils.getArray(dataObject, "typeList");
                            if (typeList != null && typeList.length() > 0) {
                                // Bulletins of every type are appended in type order, then
                                // bulletin order, into one flat list; for example, types holding 2
                                // and 3 bulletins produce 5 rows.
                                for (int m = 0; m < typeList.length(); m++) {
                                    JSONObject typeObject = JsonUtils.getObjectAt(typeList, m);
                                    InformationTypeBean informationTypeBean = new InformationTypeBean();
                                    if (typeObject != null) {
                                        informationTypeBean.setTypeId(JsonUtils.getString(typeObject, "typeId"));
                                        informationTypeBean.setTypeName
                                                (JsonUtils.getString(typeObject, "typeName"));
                                        JSONArray bulletinArray = JsonUtils.getArray(typeObject, "bulletin");
                                        if (bulletinArray != null && bulletinArray.length() > 0) {
                                            for (int n = 0; n < bulletinArray.length(); n++) {
                                                JSONObject bulletinObject = JsonUtils.getObjectAt(bulletinArray, n);
                                                InformationBean bulletinBean = new InformationBean();
                                                // A null array entry still adds a bean with no
                                                // fields set, and that bean shows as a row.
                                                if (bulletinObject != null) {
                                                    bulletinBean.setBulletinId(JsonUtils.getInt(bulletinObject, "bulletinId"));
                                                    bulletinBean.setTitle(JsonUtils.getString(bulletinObject, "title"));
                                                    bulletinBean.setContent(JsonUtils.getString(bulletinObject, "content"));
                                                    bulletinBean.setCreateTime(JsonUtils.optLong(bulletinObject, "createTime"));
                                                    bulletinBean.setPlace(JsonUtils.getString(bulletinObject, "place"));
                                                    bulletinBean.setSort(JsonUtils.getInt(bulletinObject, "sort"));
                                                    bulletinBean.setSource(JsonUtils.getString(bulletinObject, "source"));
                                                    bulletinBean.setTitleImg(JsonUtils.getString(bulletinObject, "titleImg"));
                                                }
                                                infoList.add(bulletinBean);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Also runs when data or typeList is missing, in which case the list is
                        // shown empty after the clear.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any code other than "0" shows the server's messageOut text, but only
                        // when it is non-empty.
                        String message = JsonUtils.getString(dataJson, "messageOut");
                        if (!TextUtils.isEmpty(message)) {
                            showToast(message);
                        }
                    }
                }
                // Dismissed for every reply with this tag, including unparseable ones where
                // dataJson is null.
                progressDialog.dismiss();
            }
        }
    };
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the dialog aborts the pending request.
            httpClient.cancel();
            progressDialog.dismiss();
        }
    };

    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }


}
