/*
 * Shows the visit cards of the signed-in person or of a relative, fetched from a remote service,
 * and lets the user pick, delete or add a card. Every request goes through one HttpRequester and
 * returns to one shared callback, which branches on the request-type constant. Tapping a card does
 * one of two things. For the elastic-clinic sign type it queries elastic slots and opens the
 * registration detail screen. Otherwise it sets the card as default and finishes. A long press
 * confirms and deletes a card, then reloads the list. A card returned from the add screen is
 * remembered, found again after the reload by refreshSelectedCard, and made default without
 * closing the page.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.VisitCardAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: (查询就诊卡列表)
 */
public class VisitCardListActivity extends BaseActivity {


    private ListView cardListView;
    /**
     * Shown in place of the list when a successful query leaves no cards.
     */
    private TextView emptyView;
    private VisitCardAdapter adapter;
    /**
     * The adapter holds this same instance, so the callback clears and refills it in place and
     * then calls notifyDataSetChanged. Assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<VisitCardBean> cardList = new ArrayList<VisitCardBean>();
    /**
     * The card last tapped or just added. The set-default, update-default and elastic-query
     * requests all read it, and so does the set-default success branch.
     */
    private VisitCardBean selectedCard;
    /**
     * Labelled "添加" in onCreate; it opens the add-card screen with request code 59.
     */
    private TextView submitButton;

    /**
     * 查询就诊卡列表
     */
    private static final int REQUEST_QUERY_CARDS = 1;
    /**
     * 删除就诊卡
     */
    private static final int REQUEST_DELETE_CARD = 2;
    /**
     * 设置默认卡并返回
     */
    private static final int REQUEST_SET_DEFAULT = 3;
    /**
     * 只更新默认卡
     */
    private static final int REQUEST_UPDATE_DEFAULT = 5;
    /**
     * 弹性加号查询
     */
    private static final int REQUEST_ELASTIC_QUERY = 51;

    private VisitCardBean cardToDelete; // 待删除的就诊卡对象

    /**
     * In every request it is sent as "0" for true and "1" for false. It also picks the psnId
     * preference when true and relativepsnId when false.
     */
    private boolean selfFlag; // 是否是本人查询 true-本人 false-非本人

    /**
     * For non-zero values the set-default success branch maps 1 to RESULT_OK, 2 to
     * RESULT_CHOOSE_CARD and anything else to RESULT_CANCELED, each with the card attached.
     */
    private int chooseCardType; // chooseCardType 为0 则设置默认卡后直接关闭页面，非0 则返回就诊卡信息

    /**
     * Only the elastic query shows it, but the callback dismisses it after every response.
     */
    private final LoadingDialog progressHelper = new LoadingDialog();
    /**
     * Shared by all requests; the cancel listener at the end of the file aborts it.
     */
    protected HttpRequester httpClient = new HttpRequester();

    /**
     * Result code returned when chooseCardType is 2, so the caller can tell this case from
     * RESULT_OK.
     */
    public static final int RESULT_CHOOSE_CARD = 4;
    /**
     * Read from the launching intent. When it equals the elastic-clinic registration code, tapping
     * a card queries slots instead of setting a default.
     */
    private String signType;// 签到类型

    /**
     * 服务返回数据
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        // Parses the reply once and branches on the request type. Code "0" means success. Code
        // "501" calls getCaptcha in every branch. The progress dialog is dismissed at the end
        // whichever branch ran.
        @Override
        public void onResponse(String result, int requestType) {
            JSONObject jsonObject;
            jsonObject = JsonUtils.parseObject(result);
            if (requestType == REQUEST_QUERY_CARDS) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    if (cardList != null) {
                        // Cleared before refilling, so a reload after an add or delete does not
                        // duplicate entries.
                        cardList.clear();
                    }
                    JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                    if (data != null) {
                        JSONArray array = JsonUtils.getJSONArray(data,"cardList");
                        if (array != null && array.length() > 0) {
                            VisitCardBean cardBean;
                            JSONObject object;
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                try {
                                    object = array.getJSONObject(i);
                                    cardBean = new VisitCardBean();
                                    cardBean.setId(Integer.parseInt(JsonUtils.getString(object,"id")));
                                    cardBean.setCardNum(JsonUtils.getString(object,"cardNumber"));
                                    cardBean.setCardType(JsonUtils.getString(object,"cardType"));
                                    cardBean.setDefaultFlag(JsonUtils.getString(object,"defaultFlag"));
                                    cardBean.setCardTypeName(JsonUtils.getString(object,"cardTypeName"));
                                    cardBean.setAppImei(JsonUtils.getString(object,"appImei"));
                                    cardBean.setPsnId(JsonUtils.getString(object,"psnId"));
                                    cardBean.setHosId(JsonUtils.getString(object,"hosId"));
                                    String hosName = JsonUtils.getString(object,"hosName");
                                    if(TextUtils.isEmpty(hosName)){
                                        // An empty hospital name falls back to the stored
                                        // currentArea preference.
                                        hosName =  AppPrefs.getString("currentArea", "");
                                    }
                                    cardBean.setHosName(hosName);
                                    cardBean.setSysCode(JsonUtils.getString(object,"sysCode"));
                                    cardList.add(cardBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parsing stops at the first unreadable element; cards already
                                    // parsed are kept.
                                    break;
                                }
                            }
                        }
                        // Runs after the list is rebuilt, because it searches the fresh cardList
                        // for a just-added card.
                        refreshSelectedCard();
                        adapter.notifyDataSetChanged();
                        // Toggles between the empty message and the list according to the parsed
                        // count.
                        if (cardList == null || cardList.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            cardListView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            cardListView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                } else {
                    // A blank messageOut shows nothing.
                    if(StringUtils2.isNotBlank(JsonUtils.getString(jsonObject, "messageOut"))){
                        alertMyDialog(JsonUtils.getString(jsonObject, "messageOut"));
                    }
                }
            } else if (requestType == REQUEST_DELETE_CARD) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // Reloads the list from the server rather than removing the entry locally.
                    queryVisitCards(); // 刷新界面
                    alertMyDialog("删除成功");
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                }
            } else if (requestType == REQUEST_SET_DEFAULT) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // Updates the default flags locally from the tapped card's id without
                    // reloading the list.
                    for (VisitCardBean bean : cardList) {
                        if (bean.getId() == selectedCard.getId()) {
                            selectedCard.setDefaultFlag("1");
                        } else {
                            bean.setDefaultFlag("0");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // For example, chooseCardType 2 sets result code RESULT_CHOOSE_CARD (4) with
                    // the card under "visitCardBean". With 0 no result is set, and the page still
                    // finishes below.
                    if (chooseCardType != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("visitCardBean", selectedCard);
                        setResult(chooseCardType == 1 ? Activity.RESULT_OK : chooseCardType == 2 ? RESULT_CHOOSE_CARD : Activity.RESULT_CANCELED, intent);
                    }
                    finish();
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                }
            } else if (requestType == REQUEST_UPDATE_DEFAULT) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // Same local flag update as the set-default branch, but the page stays open;
                    // this path follows adding a card.
                    for (VisitCardBean bean : cardList) {
                        if (bean.getId() == selectedCard.getId()) {
                            selectedCard.setDefaultFlag("1");
                        } else {
                            bean.setDefaultFlag("0");
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                }
            } else if (requestType == REQUEST_ELASTIC_QUERY) {
                // Dismissed here so the error dialog below is not shown under the loading dialog.
                progressHelper.dismiss();
                String code = JsonUtils.getString(jsonObject, "code");
                if ("0".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                    if (data != null) {
                        // The order id is sent on as a string, with flag "1" and the stored hosId.
                        // onActivityResult only acts on request code 59, so the result for 22 is
                        // not handled here.
                        int orderId = JsonUtils.getInt(data, "orderId");
                        Intent intent = new Intent(VisitCardListActivity.this,
                                RegistrationDetailActivity.class);
                        intent.putExtra("orderId", orderId + "");
                        intent.putExtra("flag", "1");
                        intent.putExtra("hosId", AppPrefs.getString("hosId", ""));
                        startActivityForResult(intent, 22);
                    } else {
                        // A successful code without data is treated as "no slots found" and falls
                        // back to the default message.
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        messageOut = TextUtils.isEmpty(messageOut) ? "未查询到您的弹性加号号源，请选择其它就诊卡或其它方式挂号！" : messageOut;
                        showErrorDialog(messageOut);
                    }

                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    getCaptcha();
                } else {
                    // Any other code shows the default message, because showErrorDialog replaces
                    // an empty text.
                    showErrorDialog("");
                }
            }
            progressHelper.dismiss();
        }

    };

    /**
     * Reads the launch options, wires list, button and back handlers, and ends by loading the
     * list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.visit_card_list);
        setTitle("选择就诊卡");

        // Defaults: 0 (finish without returning a card) and true (query the signed-in person).
        chooseCardType = getIntent().getIntExtra("chooseCardType", 0);
        selfFlag = getIntent().getBooleanExtra("isVisitCardSelfFlag", true);
        cardListView = (ListView) findViewById(R.id.card_listview);
        emptyView = (TextView) findViewById(R.id.tv_no_visitcard);
        submitButton = (TextView) findViewById(R.id.txt_submit);
        // rightButton is an inherited field; here it only finishes the page.
        rightButton = (Button) findViewById(R.id.iv_backtitle);

        Intent i = getIntent();
        if (i != null) {
            signType = i.getStringExtra("signType");
        }
        setViewVisiableBySynchronization(submitButton);
        submitButton.setText("添加");
        adapter = new VisitCardAdapter(this, cardList);
        cardListView.setAdapter(adapter);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // Stored before either request, because both read selectedCard instead of taking a
                // parameter.
                selectedCard = cardList.get(pos);
                if (CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode().equals(signType)) {
                    queryElasticSlots();
                } else {
                    setDefaultCardAndReturn();
                }
            }
        });

        cardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
                                           long arg3) {
                // Kept in a field because the delete request runs later, from the dialog's confirm
                // listener.
                cardToDelete = cardList.get(pos);
                // 删除此就诊卡
                DialogUtils.showTwoButtonDialog(
                        VisitCardListActivity.this,
                        "提示 ",
                        "你确定要删除此就诊卡吗?",
                        "取消",
                        "确定", cancelClickListener, deleteConfirmListener);
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitCardListActivity.this, AddAvisitingCardActivity.class);
                intent.putExtra("isVisitCardSelfFlag", selfFlag);
                startActivityForResult(intent, 59);
            }

        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Initial load; the list stays empty until the callback fills it.
        queryVisitCards(); // 查询就诊卡列表
    }

    /**
     * Set only when the add screen returns a card; refreshSelectedCard uses both to find that card
     * in the next list.
     */
    private String selectedCardType;
    private boolean cardChanged = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add screen (code 59) is handled. The list is reloaded
        // even when no card came back.
        if (requestCode == 59) {
            if (resultCode == Activity.RESULT_OK) {
                // 成功添加就诊卡
                VisitCardBean addCard = null;
                if (data != null) {
                    addCard = data.getParcelableExtra("visitCardBean");
                }
                if (addCard != null) {
                    // Temporarily points at the returned card; refreshSelectedCard replaces it
                    // with the matching entry from the reloaded list.
                    this.selectedCard = addCard;
                    cardChanged = true;
                    selectedCardType = addCard.getCardType();
                }
                queryVisitCards(); // 刷新页面
            }
        }
    }

    /**
     * 查询此用户的就诊卡记录
     */
    public void queryVisitCards() {
        // Without a network connection no request is sent and only a toast appears; the same check
        // opens every request method.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("selfFlag", selfFlag ? "0" : "1");
                // A relative's cards are queried under relativepsnId rather than the user's own
                // psnId.
                jsonObject.put("psnId", selfFlag ? AppPrefs.getString("psnId", "") : AppPrefs.getString("relativepsnId", ""));
                // 查询所有就诊卡
                httpClient.request("100207", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_QUERY_CARDS);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 删除此用户的此就诊卡记录
     */
    public void deleteVisitCard() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("selfFlag", selfFlag ? "0" : "1");
                jsonObject.put("psnId", selfFlag ? AppPrefs.getString("psnId", "") : AppPrefs.getString("relativepsnId", ""));
                // Identifies the card by the hospital id and record id of the long-pressed entry.
                jsonObject.put("hosId", cardToDelete.getHosId());
                jsonObject.put("id", cardToDelete.getId());
                httpClient.request("100208", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_DELETE_CARD);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }

    }

    /**
     * 设置为默认卡并返回
     */
    public void setDefaultCardAndReturn() {
        // Sends the tapped card with defaultFlag "1" to service 10020601. The payload matches
        // updateDefaultCard; only the request type differs, and the callback uses it to decide
        // whether to finish.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("selfFlag", selfFlag ? "0" : "1");
                jsonObject.put("psnId", selfFlag ? AppPrefs.getString("psnId", "") : AppPrefs.getString("relativepsnId", ""));
                jsonObject.put("cardType", selectedCard.getCardType());
                jsonObject.put("cardNumber", selectedCard.getCardNum());
                jsonObject.put("appImei", selectedCard.getAppImei());
                jsonObject.put("defaultFlag", "1");
                jsonObject.put("id", selectedCard.getId());
                httpClient.request("10020601", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_SET_DEFAULT);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 只更新默认卡，不关闭页面
     */
    public void updateDefaultCard() {
        // Sends the same request as setDefaultCardAndReturn, tagged so the callback only refreshes
        // flags and keeps the page open.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("selfFlag", selfFlag ? "0" : "1");
                jsonObject.put("psnId", selfFlag ? AppPrefs.getString("psnId", "") : AppPrefs.getString("relativepsnId", ""));
                jsonObject.put("cardType", selectedCard.getCardType());
                jsonObject.put("cardNumber", selectedCard.getCardNum());
                jsonObject.put("appImei", selectedCard.getAppImei());
                jsonObject.put("defaultFlag", "1");
                jsonObject.put("id", selectedCard.getId());
                httpClient.request("10020601", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_UPDATE_DEFAULT);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    // 点击取消的监听
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        // No action; the card is kept.
        @Override
        public void onClick(View view) {

        }
    };

    // 点击确定的监听
    private View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs only after the user confirms, using the cardToDelete stored on long press.
            deleteVisitCard(); // 删除就诊卡
        }
    };


    /**
     * Button handler for the error dialog; it performs no action.
     */
    private final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Uses the application meta-data value "app_name" as the dialog title and replaces an empty
     * message with the default no-slots text. If the package lookup throws NameNotFoundException,
     * the trace is printed and no dialog appears.
     */
    private void showErrorDialog(String msg) {
        try {
            Context context = RCApplication.getAppContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appName = info.metaData.getString("app_name");
            if (TextUtils.isEmpty(msg)) {
                msg = "未查询到您的弹性加号号源，请选择其它就诊卡或其它方式挂号！";
            }
            DialogUtils.showDialog(VisitCardListActivity.this, appName, msg, "确定", okClickListener);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹性加号查询
     */
    public void queryElasticSlots() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            // Shown before the request. Cancelling it aborts the HTTP call through
            // progressCancelListener.
            progressHelper.show(this, "正在查询中...", progressCancelListener);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                // psnId follows selfFlag, but idcard and name below are always the stored values
                // for the signed-in user.
                jsonObject.put("psnId", selfFlag ? AppPrefs.getString("psnId", "") : AppPrefs.getString("relativepsnId", ""));
                jsonObject.put("cardNumber", selectedCard.getCardNum());
                jsonObject.put("cardType", selectedCard.getCardType());
                jsonObject.put("idCard", AppPrefs.getString("idcard", ""));
                jsonObject.put("name", AppPrefs.getString("name", ""));
                jsonObject.put("source", "2");
                jsonObject.put("productCode", "1");
                jsonObject.put("productName", "PHS");
                jsonObject.put("isFlexible", "0");
                httpClient.request("100737", jsonObject.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_ELASTIC_QUERY);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 添加就诊卡后，在刷新的列表中找回此卡并更新为默认卡
     */

    private void refreshSelectedCard() {
        //如果刚才添加了重新遍历找到此就诊卡
        if (cardChanged) {
            // A missing type becomes "" so the equals call below has a non-null argument.
            if (TextUtils.isEmpty(selectedCardType)) {
                selectedCardType = "";
            }
            if (cardList != null && cardList.size() != 0) {
                for (VisitCardBean bean : cardList) {
                    // A card matches only when both number and type agree. For example, an added
                    // card with number A and type 2 matches a list entry with number A and type 2,
                    // but not one with number A and type 1.
                    if (selectedCard.getCardNum().equals(bean.getCardNum())
                            && bean.getCardType().equals(selectedCardType)) {
                        // Switched to the list's own instance so the update request carries the id
                        // and fields the server just returned.
                        selectedCard = bean;
                        //更新默认卡为已经选取的就诊卡
                        updateDefaultCard();
                    }
                }
            }
        }

    }
    /**
     * 设置进度条取消监听
     */
    private final LoadingDialog.LoadingCallback progressCancelListener = new LoadingDialog.LoadingCallback() {
        // Aborts the pending request and closes the dialog, so no elastic-query response is
        // handled afterwards.
        @Override
        public void onCancel() {
            httpClient.cancel();
            progressHelper.dismiss();
        }
    };

}
