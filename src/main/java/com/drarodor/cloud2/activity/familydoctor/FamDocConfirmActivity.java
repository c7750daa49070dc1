/*
 * Lets the user pick one service combo offered by a family-doctor team, enter a home address and
 * contact phone, create the signing on the server and then go on to pay. The team arrives in the
 * starting intent, combos load from the server into a list whose header holds the team info and
 * input fields, and tapping a row toggles a single selection that drives the fee display. The
 * combo load and the sign creation go through one shared requester and one response callback, told
 * apart by request code. A successful creation yields a signId that is handed to the pay page, and
 * a matching result from that page moves on to the family main screen.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.ComboBean;
import com.drarodor.cloud2.activity.familydoctor.bean.GroupBean;
import com.drarodor.cloud2.activity.medicalwisdom.ToPayWebActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamDocConfirmActivity extends BaseActivity {

    private TextView groupTitleText;
    private TextView groupProfileText;

    private GroupBean group;
    private ListView comboList;
    private ScrollView scrollView;

    private ComboAdapter comboAdapter;
    private ArrayList<ComboBean> combos;

    private static final int LOAD_COMBOS_REQUEST = 1;
    private static final int CREATE_SIGN_REQUEST = 2;

    private ComboBean selectedCombo;
    private View payLayout;
    private EditText contractEdit;
    private EditText addressEdit;
    private TextView feeText;
    private TextView payNowText;
    private View payTextLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.acitvity_confirm_fam_doc);

        setTitle("创建家庭&选择套餐");
        initViews();
        // The order matters: initViews must run first because initData writes into those views,
        // and initData already starts the combo request.
        initData();
        initListeners();
    }

    private void initViews() {

        payNowText = (TextView) findViewById(R.id.pay_now_text);

        comboList = (ListView) findViewById(R.id.combo_list);
        feeText = (TextView) findViewById(R.id.fee_text);
        payLayout = findViewById(R.id.pay_layout);
        payTextLayout = findViewById(R.id.pay_text_layout);

        View headView = LayoutInflater.from(this).inflate(R.layout.fam_doc_head_layout, null);
        addressEdit = (EditText) headView.findViewById(R.id.address_edit);
        contractEdit = (EditText) headView.findViewById(R.id.contract_edit);
        groupTitleText = (TextView) headView.findViewById(R.id.group_titl_text);
        groupProfileText = (TextView) headView.findViewById(R.id.group_profile_text);

        // The inflated head becomes list position 0, so every combo sits one position below its
        // index in combos.
        comboList.addHeaderView(headView);
    }

    private void initData() {

        payNowText.setText("创建&支付");

        // The team must be passed under "groupInfo"; it is read again later when building both
        // requests, so it is assumed non-null here.
        group = (GroupBean) getIntent().getSerializableExtra("groupInfo");

        groupTitleText.setText(group.getTeamName());
        groupProfileText.setText(group.getTeamProfile());

        // The adapter keeps this same list instance for its whole life; showCombos refills it in
        // place rather than replacing it.
        combos = new ArrayList<>();
        comboAdapter = new ComboAdapter(this, combos);
        comboList.setAdapter(comboAdapter);

        // The contact field is prefilled from the stored phone number but stays editable, and only
        // the trimmed field value is sent.
        String phoneNumber = AppPrefs.getString("phoneNumber", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            contractEdit.setText(phoneNumber);
        }

        loadCombos();
    }

    private void initListeners() {

        comboList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the header (position 0) is ignored.
                if (position == 0) {
                    return;
                }
                int index = position - 1;
                if (combos == null || combos.size() == 0) {
                    return;
                }
                // One pass toggles the tapped row and clears every other row, so at most one combo
                // is selected. For example, tapping position 2 toggles combos[1]; if it becomes
                // selected its yearCost is shown, and if the same row is tapped again it is
                // deselected and the fee is hidden.
                for (int i = 0; i < combos.size(); i++) {
                    if (index == i) {
                        boolean isChecked = !combos.get(i).isSelected();
                        combos.get(i).setSelected(isChecked);
                        if (isChecked) {
                            selectedCombo = combos.get(i);
                            updateFee(combos.get(i).getYearCost());
                        } else {
                            selectedCombo = null;
                            updateFee(-1);
                        }
                    } else {
                        combos.get(i).setSelected(false);
                    }
                }
                comboAdapter.notifyDataSetChanged();
            }
        });

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no combo selected the pay area ignores clicks, which matches the grey text
                // colour set by updateFee(-1).
                if (selectedCombo != null) {
                    validateAndConfirm();
                }
            }
        });
    }


    private void validateAndConfirm() {

        // Phone and address are read and trimmed when pay is clicked, and these captured values
        // are what the dialog later sends, even if the fields change while it is open.
        final String ContractPhone = contractEdit.getText().toString().trim();
        final String address = addressEdit.getText().toString().trim();

        // Both fields must be non-empty after trimming; whitespace-only input counts as empty.
        if (TextUtils.isEmpty(ContractPhone) || TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入您的家庭地址和联系电话", Toast.LENGTH_SHORT).show();
        } else {
            if (selectedCombo == null) {
                Toast.makeText(this, "请先选择签约套餐", Toast.LENGTH_SHORT).show();
            } else {
                // Cancel uses a listener that does nothing. Only the confirm button goes on to the
                // network request.
                DialogUtils.showTwoButtonDialog(this,
                        AppConfigUtil.getConfigValue("app_name", FamDocConfirmActivity.this),
                        "现在创建家庭并支付套餐？",
                        "取消", "确定",
                        emptyClickListener,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSign(ContractPhone, address);
                            }
                        });
            }
        }
    }

    /**
     * The dialog and requester are shared by the combo load and the sign request. The requester is
     * cancelled through dismissListener when the user cancels the dialog.
     */
    private final LoadingDialog loadingDialog=new LoadingDialog();

    protected HttpRequester requester = new HttpRequester();

    /**
     * Cancel sends the user to the family main screen; the pay button goes to the pay page with
     * the new signId.
     */
    private void showCreateSuccess(final String signId) {
        DialogUtils.showTwoButtonDialog(this,
                AppConfigUtil.getConfigValue("app_name", FamDocConfirmActivity.this),
                "创建家庭成功",
                "取消", "去支付",
                toMainClickListener,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPay(signId);
                    }
                });
    }

    private void confirmSign(String ContractPhone, String address) {
        requestSign(ContractPhone, address);
    }

    private void requestSign(String phone, String address) {

        if (!NetworkUtils.isNetworkAvailable(FamDocConfirmActivity.this)) {
            showToast(getString(R.string.no_network));
        } else {

            JSONObject jsonObject = new JSONObject();

            try {
                // The request mixes stored session values with the chosen team and combo, and
                // idCard and masterIdCard both take the same stored idcard value.
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                jsonObject.put("teamId", group.getTeamId());
                jsonObject.put("teamName", group.getTeamName());
                jsonObject.put("comboId", selectedCombo.getComboId());
                jsonObject.put("comboName", selectedCombo.getComboName());
                jsonObject.put("validTerm", "");
                jsonObject.put("phone", phone);
                jsonObject.put("patName", AppPrefs.getString("name", ""));
                jsonObject.put("idCard", AppPrefs.getString("idcard", ""));
                jsonObject.put("masterIdCard", AppPrefs.getString("idcard", ""));
                jsonObject.put("label", "");
                jsonObject.put("address", address);
                // The fee is sent as the string form of the double, e.g. a yearCost of 120 becomes
                // "120.0".
                jsonObject.put("fee", selectedCombo.getYearCost()+"");
                jsonObject.put("hosId", group.getHosId());

                loadingDialog.show(FamDocConfirmActivity.this, "正在查询中...",
                        dismissListener);
                // CREATE_SIGN_REQUEST routes the reply to the sign branch of the shared callback.
                requester.request("120312", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, CREATE_SIGN_REQUEST);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    private void updateFee(double fee) {
        // -1 is the value that means no combo is selected; any other fee shows the fee text and
        // the pay text in the theme colour.
        if (fee == -1) {
            feeText.setVisibility(View.INVISIBLE);
            payNowText.setTextColor(getResources().getColor(R.color.gray_bg_register_selected));
            payTextLayout.setVisibility(View.GONE);
        } else {
            payNowText.setTextColor(getResources().getColor(R.color.app_theme));
            feeText.setVisibility(View.VISIBLE);
            payTextLayout.setVisibility(View.VISIBLE);
            // The double is joined directly to the string, so 120 shows as "￥120.0".
            feeText.setText("￥" + fee);
        }
    }

    private final View.OnClickListener emptyClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private final View.OnClickListener toMainClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(FamDocConfirmActivity.this,FamDocMainActivity.class);
            startActivity(intent);
        }
    };

    private void showCombos(List<ComboBean> combos) {
        if (combos != null) {
            // When the list is null, the rows from the previous load stay as they are.
            this.combos.clear();
            this.combos.addAll(combos);
            comboAdapter.notifyDataSetChanged();
            //修改ListView高度
            ListViewUtils.setListViewHeight(comboList);

        }
    }

    private void loadCombos() {
        if (!NetworkUtils.isNetworkAvailable(FamDocConfirmActivity.this)) {
            showToast(getString(R.string.no_network));
        } else {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                jsonObject.put("teamId", group.getTeamId());
                // The combo load sends an empty hosId, unlike the sign request, which uses the
                // team's hosId.
                jsonObject.put("hosId", "");

                loadingDialog.show(FamDocConfirmActivity.this, "正在查询中...",
                        dismissListener);

                requester.request("120311", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, LOAD_COMBOS_REQUEST);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestCode) {

            JSONObject json = JsonUtils.parse(result);

            // The dialog is dismissed before the code is checked, so it closes on success and on
            // error alike.
            loadingDialog.dismiss();

            // Code "0" is handled per request; "501" calls getCaptcha and any other code shows the
            // server's messageOut.
            if ("0".equals(JsonUtils.getString(json, "code"))) {

                if (requestCode == LOAD_COMBOS_REQUEST) {

                    JSONArray array = JsonUtils.getJSONArray(json, "data");
                    if (array != null) {
                        // The org.json array is turned back into text, reparsed with fastjson and
                        // then bound to ComboBean.
                        String data2 = JSON.parseArray(array.toString()).toJSONString();
                        List<ComboBean> combos = JSON.parseArray(data2, ComboBean.class);
                        showCombos(combos);
                    }
                } else if (requestCode == CREATE_SIGN_REQUEST) {

                    JSONObject object = JsonUtils.getJSONObject(json, "data");
                    if (object != null) {
                        // The signId may be missing or empty here; goToPay checks for that before
                        // opening payment.
                        final String signId = JsonUtils.getString(object, "signId");
                        showCreateSuccess(signId);
                    }
                }
            } else {
                if ("501".equals(JsonUtils.getString(json, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(json, "messageOut"));
                }
            }
        }
    };



    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requester.cancel();
            loadingDialog.dismiss();
        }
    };

    private void goToPay(String signId) {
        if (TextUtils.isEmpty(signId)) {
            Toast.makeText(this, "签约失败，请重试", Toast.LENGTH_SHORT).show();
        } else {
            // The pay URL is looked up scoped by the stored hosId and falls back to an empty
            // string.
            String payfor = AppPrefs.getScopedString("HRREN_PAYFOR_URL", AppPrefs.getString("hosId", ""), "");
            String psnId=AppPrefs.getString("psnId","");
            // The request code 76 given here is the one onActivityResult checks for.
            ToPayWebActivity.startPayForPsn(this, signId+"", psnId, CommonCodes.ServiceType.FAMDOCSIGN.getCode(), payfor, 76);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 10 from that pay request opens the main screen and finishes this one,
        // so Back does not return to the finished sign form.
        if (requestCode == 76 && resultCode == 10) {
            // 返回并刷新页面
            this.startActivity(new Intent(FamDocConfirmActivity.this, FamDocMainActivity.class));
            this.finish();
        }
    }
}
