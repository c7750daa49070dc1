/*
 * Lists the visit card types offered per hospital and returns the one the user picks to the
 * calling screen. onCreate wires an expandable list to two parallel lists and fetches them with
 * request 10020701; the shared responseListener fills them group by group. Tapping an ordinary
 * card returns it at once. A cloud card, or a health card when AppConfig enables health card
 * binding, first asks for confirmation and then posts request 100236 through applyCloudCard or
 * bindHealthCard. The same listener handles that reply by setting the card number, returning the
 * card and finishing.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CardTypeExpandableAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseVisitCardTypeActivity extends BaseActivity {

    /**
     * Marks passed with each post and echoed to responseListener, to tell the card-type list reply
     * from the apply or bind reply.
     */
    private static final int TYPE_CARD_TYPES = 1;
    private static final int TYPE_APPLY = 2;

    /**
     * selectedCardType and selectedCard hold the last tapped child. resultMessage is set at tap
     * time and shown only once the apply or bind request succeeds.
     */
    private String selectedCardType;
    private String resultMessage;
    private ExpandableListView cardTypeListView;
    private CardTypeExpandableAdapter cardTypeAdapter;
    private VisitCardBean selectedCard;

    private final LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester cardTypeRequester = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_visit_card_type);
        setTitle("就诊卡类型");
        cardTypeListView=(ExpandableListView)findViewById(R.id.elv_card_type);
        // The adapter is built from hospitalNames and cardGroups, which the response handler
        // clears and refills in place before calling notifyDataSetChanged.
        cardTypeAdapter=new CardTypeExpandableAdapter(this,ChooseVisitCardTypeActivity.this,hospitalNames,cardGroups);
        cardTypeListView.setAdapter(cardTypeAdapter);
        loadCardTypes();

        cardTypeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes cardGroups, which stays aligned with hospitalNames because
                // each hospital adds one entry to both.
                selectedCard=cardGroups.get(groupPosition).get(childPosition);
                selectedCardType=selectedCard.getCardType();
                // A cloud card leads to a confirmation dialog; the hosId stored here is what
                // applyCloudCard later sends.
                if (!TextUtils.isEmpty(selectedCardType) && selectedCardType.equals(CommonCodes.CardType.CLOUD_CARD.getCode())) {
                    resultMessage = "云卡申请成功!";
                    AppPrefs.putString("hosId", selectedCard.getHosId());
                    try {
                        Context context = RCApplication.getContext();
                        ApplicationInfo appInfo = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        // app_name is read from the manifest meta-data to title the dialog. The
                        // "是" button runs confirmBindListener and "否" runs an empty listener.
                        String app_name = appInfo.metaData.getString("app_name");
                        DialogUtils.showTwoButtonDialog(ChooseVisitCardTypeActivity.this, app_name,
                                "已在院内建档办卡请选择就诊卡进行绑定，是否未在院内建档并申请云卡？", "否", "是",
                                cancelListener, confirmBindListener);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (!TextUtils.isEmpty(selectedCardType) && selectedCardType.equals(CommonCodes.CardType.HEALTH_CARD.getCode())
                        && AppConfig.isHealthCardBindingEnabled()) {
                    // Reached only when AppConfig.isHealthCardBindingEnabled() is true; with
                    // binding disabled, a health card falls through to the else branch and is
                    // returned unchanged like any other card.
                    resultMessage = "居民健康卡绑定成功!";
                    AppPrefs.putString("hosId", selectedCard.getHosId());
                    try {
                        Context context = RCApplication.getContext();
                        ApplicationInfo appInfo = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        String app_name = appInfo.metaData.getString("app_name");
                        DialogUtils.showTwoButtonDialog(ChooseVisitCardTypeActivity.this, app_name,
                                "将为您绑定院内分配的就诊卡号，是否已持居民健康卡在院内建档？", "否", "是",
                                cancelListener, confirmBindListener);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Ordinary cards are handed back as the visitCardBean extra with RESULT_OK,
                    // and no request is made.
                    Intent intent = new Intent();
                    intent.putExtra("visitCardBean", selectedCard);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                // Returning false reports the click to the ExpandableListView as not consumed.
                return false;
            }
        });
    }
    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    /**
     * 确认绑定
     */
    private final View.OnClickListener confirmBindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the type stored at tap time, so the dialog acts on the card the user
            // tapped last.
            if (!TextUtils.isEmpty(selectedCardType) && selectedCardType.equals(CommonCodes.CardType.CLOUD_CARD.getCode())) {
                applyCloudCard();
            } else if (!TextUtils.isEmpty(selectedCardType) && selectedCardType.equals(CommonCodes.CardType.HEALTH_CARD.getCode())) {
                bindHealthCard();
            }
        }
    };
    private List<String> hospitalNames = new ArrayList<>();
    private List<List<VisitCardBean>> cardGroups = new ArrayList<>();
    /**
     * Only sysCode is sent, and the token falls back to an empty string. A JSONException is logged
     * and no request is posted.
     */
    public void loadCardTypes() {
        if (!NetworkUtils.isNetworkAvailable(ChooseVisitCardTypeActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            loadingDialog.show(ChooseVisitCardTypeActivity.this, "获取就诊卡类型...", loadingDismissListener);
            cardTypeRequester.post("10020701", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener,
                    TYPE_CARD_TYPES);
        } catch (JSONException e) {
            LogUtils.logError("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 请求获取数据
     */
    private void bindHealthCard() {
        if (!NetworkUtils.isNetworkAvailable(ChooseVisitCardTypeActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // hosId was stored by the child click just before the dialog; the ID card is read
            // under the lower-case key idcard and sent as idCard.
            jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
            jsonObject.put("idCard", AppPrefs.getString("idcard", ""));
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            loadingDialog.show(ChooseVisitCardTypeActivity.this, "正在获取数据...", loadingDismissListener);
            httpRequester.post("100236", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener,
                    TYPE_APPLY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求绑定
     */
    private void applyCloudCard() {
        if (!NetworkUtils.isNetworkAvailable(ChooseVisitCardTypeActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
            jsonObject.put("idCard", AppPrefs.getString("idcard", ""));
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            // Unlike bindHealthCard, this request also carries the stored phone number and name.
            // It uses the same code 100236 and mark TYPE_APPLY, so one reply branch serves both.
            jsonObject.put("phone", AppPrefs.getString("phoneNumber", ""));
            jsonObject.put("name", AppPrefs.getString("name", ""));
            loadingDialog.show(ChooseVisitCardTypeActivity.this, "正在获取数据...", loadingDismissListener);
            httpRequester.post("100236", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener,
                    TYPE_APPLY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int mark) {
            JSONObject json = JsonUtils.parseJson(result);
            if (mark == TYPE_CARD_TYPES) {

                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    // Both lists are cleared on any success reply, so a success with no data or an
                    // empty hosCardList leaves the list empty.
                    hospitalNames.clear();
                    cardGroups.clear();
                    if(JsonUtils.getJsonObject(json, "data")!=null) {
                        JSONArray hosCardList = JsonUtils.getJsonArray(JsonUtils.getJsonObject(json, "data"), "hosCardList");
                        if (hosCardList != null && hosCardList.length() > 0) {
                            for (int idx = 0; idx < hosCardList.length(); idx++) {
                                JSONObject hosCardObj = JsonUtils.getJsonObject(hosCardList, idx);
                                String hosName = JsonUtils.getString(hosCardObj, "hosName");
                                // A blank hosName is replaced by the stored currentArea value,
                                // both as the group header and as each card's hosName.
                                hospitalNames.add(TextUtils.isEmpty(hosName) ? AppPrefs.getString("currentArea", "") : hosName);
                                JSONArray cardList = JsonUtils.getJsonArray(hosCardObj, "cardList");
                                List<VisitCardBean> visitCardBeans = new ArrayList<>();
                                // Each hospital still adds a list, possibly empty, so group
                                // indexes in both lists stay in step; null card entries are
                                // skipped.
                                if (cardList != null && cardList.length() > 0) {
                                    for (int sidx = 0; sidx < cardList.length(); sidx++) {
                                        JSONObject visitCardObj = JsonUtils.getJsonObject(cardList, sidx);
                                        if (visitCardObj != null) {
                                            VisitCardBean visitCardBean = new VisitCardBean();

                                            visitCardBean.setCardType(JsonUtils.getString(visitCardObj, "cardType"));
                                            visitCardBean
                                                    .setCardTypeName(JsonUtils.getString(visitCardObj, "cardTypeName"));
                                            visitCardBean.setCommonFlag(JsonUtils.getString(visitCardObj, "commonFlag"));
                                            visitCardBean.setHosId(JsonUtils.getString(visitCardObj, "hosId"));
                                            visitCardBean.setHosName(TextUtils.isEmpty(hosName) ? AppPrefs.getString("currentArea", "") : hosName);
                                            visitCardBeans.add(visitCardBean);
                                        }
                                    }
                                }
                                cardGroups.add(visitCardBeans);
                            }
                        }
                    }
                    cardTypeAdapter.notifyDataSetChanged();
                    // Only the first group is expanded, and only when at least one group exists.
                    if(cardTypeAdapter.getGroupCount()>0)    cardTypeListView.expandGroup(0);
                } else {
                    // A failure shows messageOut only when it is not blank; otherwise nothing is
                    // shown.
                    if (StringUtils2.isNotBlank(JsonUtils.getString(json,"messageOut"))) {
                        alertMyDialog(JsonUtils.getString(json,"messageOut"));
                    }
                }

            }
            if (mark == TYPE_APPLY) {
                // When json is null, the apply reply is ignored apart from dismissing the loading
                // dialog.
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject data = JsonUtils.getJsonObject(json, "data");
                        if (data != null) {
                            String idCardEncode = JsonUtils.getString(data, "idCardEncode");
                            String remark = JsonUtils.getString(data, "remark");
                            Intent intent = new Intent();
                            // The success dialog is shown and finish is called right after, in the
                            // same pass.
                            alertMyDialog(resultMessage);
                            // A cloud card gets the stored idcard value as its number; any other
                            // type, here a health card, gets idCardEncode from the reply.
                            if (CommonCodes.CardType.CLOUD_CARD.getCode().equals(selectedCardType)) {
                                selectedCard.setCardNum(AppPrefs.getString("idcard", ""));
                            } else {
                                selectedCard.setCardNum(idCardEncode);
                            }
                            intent.putExtra("visitCardBean", selectedCard);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            alertMyDialog("申请失败，请稍后重试！");
                        }
                    } else {
                    	// Code 501 calls getCaptcha instead of showing a message. Other failures
                    	// show messageOut, or "申请失败" when it is blank.
                    	if("501".equals(JsonUtils.getString(json, "code"))){
							getCaptcha();
						}else{
							String messageOut = JsonUtils.getString(json, "messageOut");
                        	if (StringUtils2.isNotBlank(messageOut)) {
                            	alertMyDialog(messageOut);
                        	} else {
                            	alertMyDialog("申请失败");
                        	}
						}
                    }
                }

            }

            // Runs after both branches, so the loading dialog closes for every reply, including a
            // card-type reply.
            loadingDialog.dismiss();
        }

    };

    /**
     * 加载框消失监听
     */
    private final LoadingDialog.LoadingCallback loadingDismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the loading dialog cancels httpRequester and then closes the dialog.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
