/*
 * Shows a relative's details passed in by intent: name, phone, a masked ID number and a
 * relationship label looked up by code. It also shows the relative's default visit card, fetched
 * from the server. initView saves the patient id to AppPrefs under "relativepsnId", and
 * loadVisitCards reads it back on every onResume, so the card is refetched whenever the screen
 * returns to the front. Phone edits go to EditUserNameActivity with request code 71, and the
 * returned "phone" extra replaces the displayed number. The visit card row appears only when the
 * hospital's HOS_MUST_CARD setting matches MUST or MAYBE.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-家属就医人信息界面
 * */

public class RelaPersonInfoActivity extends BaseActivity {

    private TextView nameText, idCardText, phoneText;
    /**
     * Filled from the default card in the card-list response; they keep their earlier text when no
     * default card is found.
     */
    private TextView shipText, accountTypeText, hospitalText, accountNumberText;

    private RelativeLayout visitCardLayout;

    private RelativeLayout phoneEditLayout;

    private final LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester apiRequest = new HttpRequester();

    /**
     * Type tag for the card-list request, handed back to onResponse.
     */
    private final static int TYPE_LOAD_CARDS = 1;

    /**
     * Dismisses the dialog, then checks "code": "0" fills the card fields, "501" calls
     * getCaptcha(), and any other code shows messageOut or a fallback message.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String resultString, int type) {
            JSONObject jsonObject = JsonUtils.parseObject(resultString);
            loadingDialog.dismiss();
            if (type == TYPE_LOAD_CARDS) {

                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {

                    JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                    if (data != null) {
                        JSONArray cardList = JsonUtils.getJSONArray(data, "cardList");
                        // A missing or empty cardList leaves the card fields unchanged.
                        if (cardList != null && cardList.length() > 0) {
                            for (int i = 0; i < cardList.length(); i++) {

                                try {
                                    JSONObject cardJO = cardList.getJSONObject(i);

                                    String defaultFlag = JsonUtils.getString(cardJO, "defaultFlag");
                                    //1是默认卡；只显示默认卡
                                    if (defaultFlag!=null&&defaultFlag.equals("1")) {
                                        accountTypeText.setText(JsonUtils.getString(cardJO, "cardTypeName"));
                                        hospitalText.setText(JsonUtils.getString(cardJO, "hosName"));
                                        accountNumberText.setText(JsonUtils.getString(cardJO, "cardNumber"));
                                        // Returning after the first entry with defaultFlag "1"
                                        // means any later default entries are ignored.
                                        return;

                                    }

                                } catch (JSONException e) {
                                    // A malformed entry is only logged, and the loop moves on to
                                    // the next card.
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();

                } else {
                    String message = JsonUtils.getString(jsonObject, "messageOut");
                    if (StringUtils2.isNotBlank(message)) {
                        alertMyDialog(message);


                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }

            }
        }
    };

    private final LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            apiRequest.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Binds the title views from the current layout, so it must run after setContentView. The back
     * button here only finishes the screen.
     */
    @Override
    public void setTitle(String title) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(title);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {

            // The first back press cancels any pending card request before finishing.
            apiRequest.cancel();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarodor.cloud2.R.layout.update_rela_person);

        // Called after setContentView because setTitle looks up the title bar views in the layout.
        setTitle("就诊人信息");

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the default card after returning from
        // VisitCardListActivity, where the choice may change.
        loadVisitCards();

    }

    private void initView() {

        final String name = getIntent().getStringExtra("nameStr");
        final String shipCode = getIntent().getStringExtra("shipCode");
        final String idCard = getIntent().getStringExtra("idCard");
        final String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // The extra key "patienId" must match the spelling used by the sender and by
        // EditUserNameActivity.
        final String patientId = getIntent().getStringExtra("patienId");
        //保存就诊人psnid
        AppPrefs.putString("relativepsnId", getIntent().getStringExtra("patienId"));
        nameText = (TextView) findViewById(R.id.tv_username);
        idCardText = (TextView) findViewById(R.id.tv_idCardNum);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        shipText = (TextView) findViewById(R.id.et_ship);
        accountTypeText = (TextView) findViewById(R.id.tv_accoutn_type);
        hospitalText = (TextView) findViewById(R.id.tv_card_hospital);
        accountNumberText = (TextView) findViewById(R.id.tv_accoutn_num);
        visitCardLayout = (RelativeLayout) findViewById(R.id.choose_visitcard);
        phoneEditLayout = (RelativeLayout) findViewById(R.id.rl_edit_phoneNumber);

        nameText.setText(name);
        phoneText.setText(phoneNumber);
        final String phone =phoneText.getText().toString();
        phoneEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RelaPersonInfoActivity.this,
                        EditUserNameActivity.class);
                intent.putExtra("phoneNumber", phone);
                intent.putExtra("idCard", idCard);
                intent.putExtra("shipCode", shipCode);
                intent.putExtra("username", name);
                intent.putExtra("patienId", patientId);
                intent.putExtra("UserEditTip", "修改手机号码");
                // Request code 71 is matched in onActivityResult to pick up the edited phone
                // number.
                startActivityForResult(intent, 71);

            }
        });

        // Scans the static termList for the first entry whose code matches shipCode. If none
        // matches, shipText keeps its layout text.
        for (TermBean term : RelatedPersonActivity.termList) {
            if (term.getCode().equals(shipCode)) {
                shipText.setText(term.getMeaning());
                break;
            }

        }

        // 显示身份证号码，修改身份证号码显示方式
        if (StringUtils2.isNotBlank(idCard) && idCard.length() > 17) {
            StringBuilder idCardStr = new StringBuilder();
            idCardStr.append(idCard.substring(0, 8));
            idCardStr.append("******");
            idCardStr.append(idCard.substring(14, idCard.length()));
            idCardText.setText(idCardStr);
        } else {
            idCardText.setText(idCard);
        }
        // Reads HOS_MUST_CARD scoped to the current hosId, defaulting to an empty string, which
        // hides the row.
        String mustCard = AppPrefs.getScopedString(
                "HOS_MUST_CARD",
                AppPrefs.getString("hosId", ""), "");
        if (mustCard != null
                && (mustCard.equals(CommonCodes.RequirementLevel.MUST.getCode())
                || mustCard.equals(CommonCodes.RequirementLevel.MAYBE
                .getCode()))) {
            visitCardLayout.setVisibility(View.VISIBLE);
            visitCardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent visitCardIntent = new Intent(
                            RelaPersonInfoActivity.this,
                            VisitCardListActivity.class);
                    visitCardIntent.putExtra("isVisitCardSelfFlag", false);// 进行就诊卡列表界面的布局页面的判断参数
                    startActivity(visitCardIntent);
                }
            });
        } else {
            // 不展示就诊卡选项
            visitCardLayout.setVisibility(View.GONE);
        }

    }

    /**
     * With no network, only a toast is shown. Otherwise it requests cards for the stored
     * relativepsnId with selfFlag "1", without showing the loading dialog.
     */
    public void loadVisitCards() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {

            JSONObject requestJO = new JSONObject();

            try {
                requestJO.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJO.put("psnId", AppPrefs.getString("relativepsnId", ""));
                requestJO.put("selfFlag", "1");
                apiRequest.request("100207", requestJO.toString(),
                        AppPrefs.getString("token", ""), responseListener,
                        TYPE_LOAD_CARDS);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a destroyed
        // activity.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 71 updates the phone text, using the "phone" extra
        // returned by the edit screen.
        if (requestCode == 71 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String phone = bundle.getString("phone");
            phoneText.setText(phone);
        }
    }
}
