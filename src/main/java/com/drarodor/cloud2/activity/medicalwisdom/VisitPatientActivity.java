/*
 * Lists the signed-in user's visit patients and lets the user pick or delete one. Each onResume
 * sends a query with the stored token. The shared responseCallback caches a successful reply under
 * cacheFileName and refreshes the adapter. The click handlers read rows from that same cached
 * "data" array by list position. When the activity was opened with flag "1", choosing the user's
 * own header row or a list row writes that patient into the visit_patient_* preferences and
 * finishes the screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.BaseListAdapter;
import com.drarodor.cloud2.adapter.VisitPatientAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitPatientActivity extends BaseActivity {
    private ListView patientListView = null;
    private LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();
    private BaseListAdapter adapter = null;
    /**
     * Tag sent with each request so the shared responseCallback can tell a list query from a
     * delete; the two values must stay distinct.
     */
    private int queryRequestCode = 1;
    private int deleteRequestCode = 2;
    /**
     * Cache file holding the last successful query reply. The adapter is tagged with it and the
     * click handlers read rows from it, so all of them must use the same name.
     */
    private String cacheFileName = "jzr.dat";
    private RelativeLayout addCardLayout;
    private String callerFlag = "";//标识从哪个界面进入本界面，为1时选中就诊人后返回
    /**
     * Set by a long click and read by deletePatient once the user confirms.
     */
    private String selectedPatientId;//选中的就诊人id

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in onCreate reloads the list each time the screen comes back
        // to the foreground, for example after AddVisitPatientActivity returns.
        queryPatients();
    }

    private void queryPatients(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("userCode", AppPrefs.getString("idcard", null));
        } catch (JSONException e) {
        }
        // The dialog's cancel callback aborts this request, so a reply may never arrive.
        loadingDialog.show(this, "数据查询中...", dismissListener);
        httpClient.request("200115", obj.toString(), AppPrefs.getString("token", null), responseCallback, queryRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_patient);
        ActivityCollector.addActivity(this);
        // initViews must run before setAdapter below, because it creates the adapter and finds the
        // list view. callerFlag is read after it, which works because the listeners only check the
        // flag when they are clicked.
        initViews();
        setTitle("就诊人");

        //根据flag，区别不同的标签
        callerFlag = getIntent().getStringExtra("flag");

        patientListView.setAdapter(adapter);
    }

    private void initViews() {
        final String cardId = AppPrefs.getString("hosCardId", null);
        final String visitPatientName = AppPrefs.getString("name", null);
        final String visitPatientCard = AppPrefs.getString("idcard", null);//身份证号
        final String visitPatientPhone = AppPrefs.getString("phoneNumber", null);


        ((TextView) VisitPatientActivity.this.findViewById(R.id.visit_patient_jzkh)).setText("就诊卡号：");
        if (!TextUtils.isEmpty(cardId)) {
            ((TextView) VisitPatientActivity.this.findViewById(R.id.visit_patient_jzkh)).setText("就诊卡号：" + cardId);
        }

        //隐藏身份证中间的8位
        if (!TextUtils.isEmpty(visitPatientCard) && visitPatientCard.length() > (18 - 1)) {
            // Keeps the first 6 characters and everything from index 14, so an 18-character ID
            // shows 6 digits, eight stars and the last 4; the length check guarantees index 14 is
            // in range.
            String bhVisitPatientCard = visitPatientCard.substring(0, 6) + "********" + visitPatientCard.substring(14, visitPatientCard.length());
            if (!TextUtils.isEmpty(visitPatientCard)) {
                ((TextView) VisitPatientActivity.this.findViewById(R.id.visit_patient_card)).setText("身份证号：" + bhVisitPatientCard);
            }
        }
        //隐藏手机号中间的4位
        if (!TextUtils.isEmpty(visitPatientPhone) && visitPatientPhone.length() > (11 - 1)) {
            // An 11-digit number keeps its first 3 digits, replaces indices 3 to 6 with four stars
            // and shows the last 4.
            String bhVisitPatientPhone = visitPatientPhone.substring(0, 3) + "****" + visitPatientPhone.substring(7, visitPatientPhone.length());
            if (!TextUtils.isEmpty(visitPatientPhone)) {
                ((TextView) VisitPatientActivity.this.findViewById(R.id.visit_patient_phone)).setText("手机号码：" + bhVisitPatientPhone);
            }
        }
        if (!TextUtils.isEmpty(visitPatientName)) {
            ((TextView) VisitPatientActivity.this.findViewById(R.id.visit_patient_name)).setText(visitPatientName);
        }
        // The header row always describes the signed-in user, so the relation is fixed to self
        // whenever a name is stored.
        if (!TextUtils.isEmpty(visitPatientName)) {
            ((TextView) VisitPatientActivity.this.findViewById(R.id.visit_patient_relation)).setText("与患者关系：本人");
        }

        ((LinearLayout) findViewById(R.id.min_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据flag，区别不同的标签
                if ("1".equals(callerFlag)) {
                    // Selecting the header copies the user's own card, ID, name and phone into the
                    // same visit_patient_* keys that a list selection writes.
                    AppPrefs.putString("visit_patient_card", AppPrefs.getString("hosCardId", null));
                    AppPrefs.putString("visit_patient_card_id", AppPrefs.getString("idcard", null));
                    AppPrefs.putString("visit_patient_name", AppPrefs.getString("name",null));
                    AppPrefs.putString("visit_patient_phone", AppPrefs.getString("phoneNumber",null));
                    finish();
                }

            }
        });


        adapter = new VisitPatientAdapter(this);
        adapter.setTag(cacheFileName);

        addCardLayout = (RelativeLayout) findViewById(R.id.add_card_lay);
        addCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addVisitPatientIntent = new Intent(VisitPatientActivity.this,AddVisitPatientActivity.class);
                startActivity(addVisitPatientIntent);
            }
        });
        patientListView = (ListView) findViewById(R.id.ls_visit_patient);
        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up by position in the cached reply, not through the adapter, so
                // the list must show the cached "data" array in the same order.
                JSONArray array = JsonUtils.getArray(AppDataStore.loadTmpJson15(cacheFileName), "data");
                final JSONObject obj = JsonUtils.getObject(array, position);
                final String visitJzkh = JsonUtils.getString(obj, "patientJzkh");
                final String visitPatientName = JsonUtils.getString(obj, "patientName");
                final String visitPatientCard = JsonUtils.getString(obj, "patientCard");
                final String visitPatientPhone = JsonUtils.getString(obj, "patientPhone");

                //根据flag，区别不同的标签
                if ("1".equals(callerFlag)){
                    AppPrefs.putString("visit_patient_card", visitJzkh);
                    AppPrefs.putString("visit_patient_card_id", visitPatientCard);
                    AppPrefs.putString("visit_patient_name", visitPatientName);
                    AppPrefs.putString("visit_patient_phone", visitPatientPhone);
                    finish();
                }


            }
        });

        patientListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JSONArray array = JsonUtils.getArray(AppDataStore.loadTmpJson15(cacheFileName), "data");
                JSONObject obj = JsonUtils.getObject(array, position);
                // Only the id is kept here; the delete request is sent from deleteConfirmListener
                // after the user confirms.
                selectedPatientId = JsonUtils.getString(obj,"patientId");
                String message = "确定删除这条记录吗?";
                DialogUtils.showConfirmWithCancel(VisitPatientActivity.this, "确认", message, deleteConfirmListener);
                return true;
            }
        });

    }


    @Override
    protected void onDestroy() {
        ActivityCollector.removeCurrent();
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any child activity returning result 1 also
        // closes this screen.
        switch (resultCode) {
            case 1:
                finish();
                break;
        }
    }

    private LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Stops the pending request before closing the dialog.
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };

    private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {

            if (requestCode==queryRequestCode) {
                JSONObject obj = JsonUtils.parseObject(response);
                if (obj!=null) {
                    if ("0".equals(JsonUtils.getString(obj, "code"))) {
                        // The whole reply is stored, not just its array, and the readers take
                        // "data" from it.
                        AppDataStore.saveTmpJson13(obj, cacheFileName);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Code 501 calls getCaptcha instead of showing a message. Any other
                        // non-zero code shows the server message, but only when that message is
                        // non-empty.
                        if ("501".equals(JsonUtils.getString(obj, "code"))) {
                            getCaptcha();
                        } else {
                            String msg = JsonUtils.getString(obj, "message");
                            if (!TextUtils.isEmpty(msg)) {
                                DialogUtils.showMessage(VisitPatientActivity.this,getResources().getString(R.string.hint),msg);
                            }
                        }
                    }
                }
            }else if(requestCode == deleteRequestCode){
                // A delete reply is not checked for success. Any non-empty message is shown and
                // the list is queried again, while an empty message leaves the list as it was.
                JSONObject obj = JsonUtils.parseObject(response);
                String msg = JsonUtils.getString(obj, "message");
                if (!TextUtils.isEmpty(msg)) {
                    DialogUtils.showMessage(VisitPatientActivity.this,getResources().getString(R.string.hint),msg);
                    queryPatients();
                }
            }
            // Runs for both request types and closes the dialog shown before the request.
            loadingDialog.dismiss();
        }
    };

    private void deletePatient() {
        // Without a network only a toast is shown, and selectedPatientId stays set.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("patientId", selectedPatientId);
                loadingDialog.show(this, "正在删除中...", dismissListener);
                httpClient.request("200117", obj.toString(), AppPrefs.getString("token", null), responseCallback, deleteRequestCode);
            } catch (JSONException e) {
            }
        }
    }
    /**
     * Given to the confirm dialog opened by a long click; it deletes the patient whose id that
     * long click saved.
     */
    private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            deletePatient();
        }
    };
}
