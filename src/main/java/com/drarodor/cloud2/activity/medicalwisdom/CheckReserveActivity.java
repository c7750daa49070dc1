/*
 * Lets the user pick a visit card, look up that card's check appointments and open
 * CheckReserveListActivity with the results. On start it requests the card list ("100203") and
 * adopts a card whose defaultFlag is "1". Choosing a card in VisitCardListActivity replaces it
 * through onActivityResult. The look-up button sends "102601" with the card's type and number.
 * Both requests share one request method, one response callback and one loading dialog whose
 * cancel also cancels the HTTP request. visitCard is the shared state: it must be set before the
 * list query, and the button checks this.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CheckReserveBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室检查预约：选择就诊卡（默认卡），查询该卡的检查预约（102601），在检查预约列表中显示
 */
public class CheckReserveActivity extends BaseActivity {
    /**
     * The first two codes route replies in responseCallback; CHOOSE_CARD tags the card-picking
     * activity result instead.
     */
    private static final int REQ_DEFAULT_CARD = 1;
    private static final int REQ_CHECK_LIST = 2;
    private static final int CHOOSE_CARD = 50;

    private TextView cardTypeText;
    private TextView cardNumText;
    private VisitCardBean visitCard;

    /**
     * Shared by both requests. It is dismissed at the start of every response and again on cancel.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reserve);
        setTitle("检查预约");
        ((TextView) findViewById(R.id.tv_username)).setText(AppPrefs.getString("name", ""));
        ((TextView) findViewById(R.id.tv_idcard)).setText(AppPrefs.getString("idcard", ""));
        cardTypeText = (TextView) findViewById(R.id.tv_card_type);
        cardNumText = (TextView) findViewById(R.id.tv_card_num);
        // Opens VisitCardListActivity for a result. The chosen card comes back as a Parcelable
        // VisitCardBean under the "visitCardBean" extra.
        findViewById(R.id.rl_card_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckReserveActivity.this, VisitCardListActivity.class);
                intent.putExtra("isVisitCardSelfFlag", true);
                intent.putExtra("chooseCardType", 1);
                startActivityForResult(intent, CHOOSE_CARD);
            }
        });
        findViewById(R.id.btn_looknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards request, because the list query reads visitCard's type and number.
                if (visitCard == null) {
                    alertMyDialog("请选择您的就诊卡！");
                } else {
                    request("102601", REQ_CHECK_LIST);
                }
            }
        });
        // Fetches the card list straight away so a default card can be filled in before the user
        // acts.
        request("100203", REQ_DEFAULT_CARD);
    }

    /**
     * Requires visitCard to be non-null; every caller sets it just before calling.
     */
    private void showCard() {
        cardTypeText.setText(visitCard.getCardTypeName());
        cardNumText.setText(visitCard.getCardNum());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful pick replaces the card; cancelling the picker keeps the current one.
        if (requestCode == CHOOSE_CARD && resultCode == RESULT_OK) {
            visitCard = intent.getParcelableExtra("visitCardBean");
            showCard();
        }
    }

    /**
     * Builds the body for both queries: psnId always, plus card type and number only for the list
     * query. When offline it returns early with a toast, so no dialog opens and no callback
     * follows.
     */
    private void request(String functionCode, int requestCode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("psnId", AppPrefs.getString("psnId", ""));
            if (requestCode == REQ_CHECK_LIST) {
                json.put("cardType", visitCard.getCardType());
                json.put("cardNumber", visitCard.getCardNum());
            }
            // The dialog is shown just before sending, so its cancel callback can stop this
            // request.
            loadingDialog.show(this, "正在查询中...", loadingCallback);
            httpRequester.request(functionCode, json.toString(), AppPrefs.getString("token", ""), responseCallback, requestCode);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // Dismissed first so the dialog closes whatever the reply holds, including one that
            // cannot be parsed.
            loadingDialog.dismiss();
            JSONObject json = JsonUtils.parseObject(response);
            if (json == null) {
                return;
            }
            if ("0".equals(JsonUtils.getString(json, "code"))) {
                JSONObject data = JsonUtils.getJSONObject(json, "data");
                if (requestCode == REQ_DEFAULT_CARD) {
                    JSONArray cardList = JsonUtils.getJSONArray(data, "cardList");
                    // Every card with defaultFlag "1" is applied in turn, so if several are
                    // flagged the last one wins. If none is flagged, visitCard keeps its previous
                    // value.
                    for (int i = 0; cardList != null && i < cardList.length(); i++) {
                        JSONObject card = JsonUtils.getJSONObject(cardList, i);
                        if ("1".equals(JsonUtils.getString(card, "defaultFlag"))) {
                            visitCard = new VisitCardBean(card);
                            showCard();
                        }
                    }
                } else {
                    // A missing "list" still opens the list screen with an empty ArrayList, so
                    // that screen always receives a list. fastjson maps each item to
                    // CheckReserveBean, and the declared ArrayList type selects putExtra's
                    // Serializable overload.
                    JSONArray list = JsonUtils.getJSONArray(data, "list");
                    Intent intent = new Intent(CheckReserveActivity.this, CheckReserveListActivity.class);
                    intent.putExtra("checkList", list == null ? new ArrayList<CheckReserveBean>()
                            : new ArrayList<CheckReserveBean>(JSON.parseArray(list.toString(), CheckReserveBean.class)));
                    // visitCard is non-null here, because the list request is only sent after the
                    // button's null check.
                    intent.putExtra("cardNum", visitCard.getCardNum());
                    startActivity(intent);
                }
            } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                getCaptcha();
            } else {
                // For any other code the server's messageOut is shown, or a generic retry message
                // when messageOut is empty.
                String messageOut = JsonUtils.getString(json, "messageOut");
                alertMyDialog(StringUtils2.isNotEmpty(messageOut) ? messageOut : "网络不稳定，请稍后重试！");
            }
        }
    };

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
