/*
 * Collects the patient name, ID card number and, when the chosen hospital defines one, a
 * hospital-specific inpatient number, then opens HospitalizationBillListActivity with these and
 * the hospital id. When AppConfig.isTypeThree() holds, the hospital can be picked and is
 * remembered under the hospitalizationBillHos* keys. If none is remembered yet, a hospital list is
 * fetched and its first clickable, shown entry is adopted. The general hosId, hosName and
 * hosAliasName preference keys carry the handoff: after the chooser returns OK or the list
 * callback writes them, loadSelectedHospital reads them. refreshViews then reloads the
 * per-hospital number label and card type code.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.parser.ServerDataParser;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalizationBillActivity extends BaseActivity implements View.OnClickListener {
    private TextView billSearchTip;
    private TextView hospitalNameView;
    private EditText userNameInput;
    private EditText idCardInput;
    private RelativeLayout hospitalizationNumLayout;
    private EditText hospitalizationNumInput;
    private TextView hospitalizationTip;
    private TextView notesTip;
    private Button searchButton;
    private RelativeLayout hospitalLayout;
    /**
     * Starts as an empty string. Empty means no hospital adopted yet, and loadSelectedHospital
     * always replaces an empty value with a non-empty selection.
     */
    private String hosId = "";
    private String userName;
    private String idCard;
    private String hospitalizationNum;
    /**
     * Both values are read per hospital in refreshViews. A blank label means the hospital asks for
     * no inpatient number, which hides that input and skips its check on search.
     */
    private String hospitalNumLabel;
    private String cardTypeCode;

    /**
     * Sent with the hospital-list request as one page of up to 1000 entries. Neither value changes
     * anywhere in this class.
     */
    private int page = 1;
    private int pageSize = 1000;

    /**
     * Request id given to httpRequester and checked in hospitalListCallback. A reply with another
     * id is ignored, apart from dismissing the loading dialog.
     */
    private final static int QUERY_TYPE = 1;

    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_bill);
        setTitle("住院清单");
        // Views must be bound before initData, because initData and refreshViews write into them.
        initViews();
        initData();
    }

    private void initViews() {
        billSearchTip = (TextView) findViewById(R.id.tv_bill_search_tip);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital);
        userNameInput = (EditText) findViewById(R.id.tv_username);
        idCardInput = (EditText) findViewById(R.id.tv_idCard);
        hospitalizationNumLayout = (RelativeLayout) findViewById(R.id.rl_hospitalization_num);
        hospitalizationNumInput = (EditText) findViewById(R.id.et_hospitalization_num);
        hospitalizationTip = (TextView) findViewById(R.id.tv_hospitalization_tip);
        notesTip = (TextView) findViewById(R.id.tv_hospitalization_notes_tip);
        searchButton = (Button) findViewById(R.id.btnlook);
        searchButton.setOnClickListener(this);
        hospitalLayout = (RelativeLayout) findViewById(R.id.rl_hospital);
        hospitalLayout.setOnClickListener(this);
    }

    private void initData() {

        // Name and ID card are prefilled from stored values, as empty strings when absent.
        userName = AppPrefs.getString("name", "");
        idCard = AppPrefs.getString("idcard", "");

        // Selectable-hospital mode keeps a bill-screen hospital of its own, separate from the
        // general hosId key.
        if (AppConfig.isTypeThree()) {
            hospitalLayout.setOnClickListener(this);
            hospitalLayout.setVisibility(View.VISIBLE);
            hosId = AppPrefs.getString("hospitalizationBillHosId", "");
            if (TextUtils.isEmpty(hosId)) {
                // With nothing remembered, the refreshViews below runs with an empty hosId. The
                // list callback later adopts a hospital and refreshes again once the reply
                // arrives.
                requestHospitalList();
            } else {
                // Copies the remembered bill hospital into the general keys, which refreshViews
                // reads for the hospital name and loadSelectedHospital compares against.
                AppPrefs.putString("hosId", hosId);
                AppPrefs.putString("hosName", AppPrefs.getString("hospitalizationBillHosName", ""));
                AppPrefs.putString("hosAliasName", AppPrefs.getString("hospitalizationBillHosAliasName", ""));
            }
        } else {
            hospitalLayout.setVisibility(View.GONE);
            // Fixed-hospital mode uses the general hosId, and the chooser row stays hidden.
            hosId = AppPrefs.getString("hosId", "");
        }
        refreshViews();
    }

    private void refreshViews() {
        billSearchTip.setText("最近两周内的住院信息");
        // The tip text is set but kept invisible, so the view still takes its space in the layout.
        billSearchTip.setVisibility(View.INVISIBLE);
        String hosName = AppPrefs.getString("hosName", "");
        hospitalNameView.setText(TextUtils.isEmpty(hosName) ? "" : hosName);
        // Looked up with hosId as the scope. Whenever hosId changes, this method must run again to
        // pick up the new hospital's label and code.
        hospitalNumLabel = AppPrefs.getScopedString("QUERY_INHOSPITAL_ID_NAME", hosId, "");
        cardTypeCode = AppPrefs.getScopedString("QUERY_INHOSPITAL_ID_CODE", hosId, "");
        if (StringUtils2.isNotBlank(userName)) {
            userNameInput.setText(userName);
            // Puts the cursor after the prefilled text.
            userNameInput.setSelection(userName.length());
        } else {
            userNameInput.setText("");
        }
        if (StringUtils2.isNotBlank(idCard)) {
            idCardInput.setText(idCard);
            idCardInput.setSelection(idCard.length());
        } else {
            idCardInput.setText("");
        }
        // A non-blank label drives the row caption, the input hint and the note together. A blank
        // label hides both the row and the note.
        if (StringUtils2.isNotBlank(hospitalNumLabel)) {
            hospitalizationTip.setText(hospitalNumLabel);
            hospitalizationNumInput.setHint("请输入" + hospitalNumLabel);
            notesTip.setText("注：请输入您在医院建档的" + hospitalNumLabel);
            hospitalizationNumLayout.setVisibility(View.VISIBLE);
            notesTip.setVisibility(View.VISIBLE);
        } else {
            hospitalizationNumLayout.setVisibility(View.GONE);
            notesTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hospital:
                Intent hospitalSelect = new Intent(this, ChooseHospitalActivity.class);
                hospitalSelect.putExtra("formWhere", "hospitalizationBill");
                // Request code 56 is matched in onActivityResult. formWhere tells the chooser it
                // was opened from the hospitalization bill screen.
                startActivityForResult(hospitalSelect, 56);
                break;
            case R.id.btnlook:
                onSearchClicked();
                break;
        }
    }

    private void onSearchClicked() {
        // Fields are read at click time, so any edits to the prefilled name and ID card are what
        // gets sent.
        hospitalizationNum = hospitalizationNumInput.getText().toString();
        userName = userNameInput.getText().toString();
        idCard = idCardInput.getText().toString();
        String hospitalName = hospitalNameView.getText().toString();
        // Only the inpatient number is checked, and only when the hospital defines a label. A
        // blank name or ID card still goes through.
        if (StringUtils2.isNotBlank(hospitalNumLabel) && StringUtils2.isBlank(hospitalizationNum)) {
            showAlertDialog("提示", "请输入" + hospitalNumLabel, "确认");
            return;
        }
        Intent intent = new Intent(this, HospitalizationBillListActivity.class);
        intent.putExtra("hospitalizationBillCardNum", hospitalizationNum);
        // cardTypeCode is passed as read, which may be an empty string when the hospital has no
        // configured code.
        intent.putExtra("hospitalizationBillCardType", cardTypeCode);
        intent.putExtra("hosId", hosId);
        intent.putExtra("userName", userName);
        intent.putExtra("idCard", idCard);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled chooser, leaves the current hospital as it
        // is.
        if (requestCode == 56 && resultCode == RESULT_OK) {
            loadSelectedHospital();
        }
    }

    private void loadSelectedHospital() {
        String selectedHosId = AppPrefs.getString("hosId", "");
        // Adopts the general hosId only when it is non-empty and differs from the current one. For
        // example, current "" and chosen "B" stores B under the bill keys and refreshes, while
        // current "A" and chosen "A" does nothing.
        if (!TextUtils.isEmpty(selectedHosId) && (TextUtils.isEmpty(hosId) || !selectedHosId.equals(hosId))) {
            hosId = selectedHosId;
            String hosName = AppPrefs.getString("hosName", "");
            String hosAliasName = AppPrefs.getString("hosAliasName", "");
            AppPrefs.putString("hospitalizationBillHosId", hosId);
            AppPrefs.putString("hospitalizationBillHosName", hosName);
            AppPrefs.putString("hospitalizationBillHosAliasName", hosAliasName);
            refreshViews();
        }
    }

    private void showAlertDialog(String title, String message, String btn) {
        // A null message shows no dialog.
        if (message != null) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            alertDialogBuilder
                    .builder()
                    .setTitle(title)
                    .setMsg(message)
                    .setPositiveButton(btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setCancelable(false)
                    .show();
        }
    }

    private void requestHospitalList() {
        // Offline, no request goes out and the loading dialog is never shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            String sysCode = AppPrefs.getString("sysCode", "");
            String divisionCode = AppPrefs.getString("divisionCode", "");
            params.put("sysCode", sysCode);
            params.put("divisionCode", divisionCode);
            // Empty search and order strings, page 1 and pageSize 1000 ask for one unfiltered
            // page, scoped by sysCode and divisionCode.
            params.put("searchStr", "");
            params.put("page", page);
            params.put("orderStr", "");
            params.put("pageSize", pageSize);
            // Shown before the request. It is dismissed at the end of hospitalListCallback or by
            // loadingCancelListener.
            loadingDialog.show(this, "", loadingCancelListener);
            httpRequester.request("300105", params.toString(),
                    AppPrefs.getString("token", null), hospitalListCallback, QUERY_TYPE);
        } catch (Exception e) {
        }
    }

    private final ResponseHandler.ResponseCallback hospitalListCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestId) {
            JSONObject jsonObject = JsonUtils.parseObject(result);
            if (requestId == QUERY_TYPE && jsonObject != null) {
                String code = JsonUtils.getString(jsonObject, "code");
                // Code "0" is success. Any other code goes to the 501 or messageOut branches
                // below.
                if ("0".equals(code)) {
                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                    if (dataObject != null) {
                        JSONArray hosList = JsonUtils.getJSONArray(dataObject, "hosList");
                        if (hosList != null && hosList.length() > 0) {
                            for (int i = 0; i < hosList.length(); i++) {
                                JSONObject hosObject = JsonUtils.getObjectAt(hosList, i);
                                ServerDataParser dataParser = new ServerDataParser();
                                HospitalBean hospitalBean = dataParser.parseHospital(hosObject);

                                // A null ifClick or isShow counts as allowed. Because of the
                                // break, only the first hospital passing both tests is used.
                                String ifClick = hospitalBean.getIfClick(); //是否可点击
                                String isShow = hospitalBean.getIsShow();
                                // 选中第一家可点击且显示的医院
                                if ((ifClick == null || ifClick.equals(CommonCodes.ClickableFlag.TURE.getCode())) &&
                                        (isShow == null || isShow.equals(CommonCodes.DisplayResult.TURE.getCode()))) {
                                    AppPrefs.putString("hosName", hospitalBean.getHosName());
                                    AppPrefs.putString("hosId", hospitalBean.getHosId());
                                    AppPrefs.putString("hosAliasName",
                                            hospitalBean.getAliasName());
                                    // Stored department id and name are cleared along with the
                                    // hospital change.
                                    AppPrefs.putString("deptid", null);
                                    AppPrefs.putString("departName", null);
                                    // hosId is still empty on this path, since requestHospitalList
                                    // runs only then. So loadSelectedHospital adopts the new id,
                                    // saves it under the bill keys and refreshes the views.
                                    loadSelectedHospital();
                                    break;
                                }
                            }
                        }
                    }
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // Code 501 calls getCaptcha instead of showing a message.
                    getCaptcha();
                } else {
                    String message = JsonUtils.getString(jsonObject, "messageOut");
                    if (message != null && !message.equals("")) {
                        // An empty or missing messageOut shows nothing.
                        alertMyDialog(message);
                    }
                }
            }
            // Runs for every reply, including unparsable ones and other request ids, so the dialog
            // never outlives a reply.
            loadingDialog.dismiss();
        }
    };
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancels the pending request as well as closing the dialog.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
