/*
 * Collects the input for an exam settlement query and sends the user on to a result screen.
 * onCreate first requests the person's visit cards, and only that reply fills the form, through
 * loadSavedInput. loadSavedInput then either reuses a stored hospital or requests the hospital
 * list, whose reply picks one. selectedHosId is the shared key: selectHospital sets it and writes
 * it to preferences, and the card-row visibility, the card check in onLookNowClick and the
 * clinic-mode routing all read hospital-scoped preferences with it. All three server replies
 * arrive in one callback, told apart by their task code.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.parser.ServerDataParser;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSettlementInputActivity extends BaseActivity implements View.OnClickListener{

    //view定义
    // 输入数据
    private LinearLayout inputDataLayout;
    /**
     * 医院容器
     */
    private RelativeLayout hospitalLayout;
    /**
     *用户名容器
     */
    private RelativeLayout usernameLayout;
    /**
     *身份证容器
     */
    private RelativeLayout idCardLayout;
    /**
     * 就诊卡类型容器
     */
    private RelativeLayout cardTypeLayout;
    /**
     * 就诊卡号容器
     */
    private RelativeLayout cardNumLayout;
    /**
     * 医院
     */
    private TextView hospitalText;
    /**
     * 用户名
     */
    private EditText usernameEdit;
    /**
     * 身份证
     */
    private EditText idCardEdit;
    /**
     * 就诊卡类型
     */
    private TextView cardTypeText;
    /**
     * 就诊卡号
     */
    private TextView cardNumText;
    /**
     * 免责申明
     */
    private LinearLayout disclaimerLayout;
    /**
     * 免责申明
     */
    private TextView disclaimerText;
    /**
     * 立即查询
     */
    private Button lookNowButton;

    //类实例变量定义
    private VisitCardBean visitCard;
    /**
     * Hospital id used as the scope for AppPrefs.getScopedString lookups and as hosId in the
     * disclaimer request; it stays null until loadSavedInput or selectHospital assigns it.
     */
    private String activityTitle;
    private String selectedHosId;
    //页码,每页条数
    private int page = 1, pageSize = 1000;
    //结果静态代码
    private static final int TASK_QUERY_HOSPITAL = 1, TASK_QUERY_CARD = 2, TASK_QUERY_DISCLAIMER = 3;
    //加载框，以及取消加载的回调
    private final LoadingDialog loadingDialog = new LoadingDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_settlement_input);
		// The title is optional; when it is blank the layout's default title stays, and the same
		// value is forwarded to the result screen.
		activityTitle=getIntent().getStringExtra("activityTitle");
		if(StringUtils2.isNotBlank(activityTitle)) {
			setTitle(activityTitle);
		}
		initViews();
		// The form is filled only at the end of the card reply's handling, so the default card is
		// known before refreshVisitCardInfo runs; with no network only a toast appears and the
		// fields stay as laid out.
		queryVisitCards();
	}

    private void initViews() {
        inputDataLayout = (LinearLayout)findViewById(R.id.ll_input_data);
        hospitalLayout = (RelativeLayout)findViewById(R.id.rl_hospital);
        usernameLayout = (RelativeLayout)findViewById(R.id.rl_username);
        idCardLayout = (RelativeLayout)findViewById(R.id.rl_idcard);
        cardTypeLayout = (RelativeLayout)findViewById(R.id.rl_card_type);
        cardNumLayout = (RelativeLayout)findViewById(R.id.rl_card_num);
        hospitalText = (TextView)findViewById(R.id.tv_hospital);
        usernameEdit = (EditText)findViewById(R.id.tv_username);
        idCardEdit = (EditText)findViewById(R.id.tv_idcard);
        cardTypeText = (TextView)findViewById(R.id.tv_card_type);
        cardNumText = (TextView)findViewById(R.id.tv_card_num);
		disclaimerLayout = (LinearLayout)findViewById(R.id.ll_disclaimer);
		disclaimerText = (TextView)findViewById(R.id.tv_disclaimer);
		lookNowButton = (Button)findViewById(R.id.btn_looknow);
		lookNowButton.setOnClickListener(this);
    }

	/**
	 * 加载上次搜索条件
	 */
	private void loadSavedInput() {
			// Reads the general name and idcard keys; setSelection puts the cursor after the
			// restored text, and blank values reset the fields to empty.
			String name = AppPrefs.getString("name", "");
			String idCard = AppPrefs.getString("idcard", "");
			if(StringUtils2.isNotBlank(name)){
				usernameEdit.setText(name);
				usernameEdit.setSelection(name.length());
			}
			else{
				usernameEdit.setText("");
			}
			if(StringUtils2.isNotBlank(idCard)){
				idCardEdit.setText(idCard);
				idCardEdit.setSelection(idCard.length());
			}
			else{
				idCardEdit.setText("");
			}

			//异构云下默认本人,入口没有就诊人姓名和身份证号
			if(AppConfig.isJhSystem()){
				// In this mode both fields are read-only, so only the restored values can be
				// submitted.
				usernameEdit.setEnabled(false);
				idCardEdit.setEnabled(false);
			}

			// 三零平台需要选择医院
			if(AppConfig.isTypeThree()){
				// Example: with no settlementHosId stored, the hospital list is fetched and its
				// reply selects a hospital; with a stored id and name, selectHospital reuses them
				// and requests the disclaimer itself.
				hospitalLayout.setVisibility(View.VISIBLE);
				hospitalLayout.setOnClickListener(this);
				selectedHosId = AppPrefs.getString("settlementHosId", "");
				if(TextUtils.isEmpty(selectedHosId)) {
					queryHospitalList();
				}
				else{
					String selectedHosName = AppPrefs.getString("settlementHosName", "");
					selectHospital(selectedHosId, selectedHosName);
				}
			}
			else{
				hospitalLayout.setVisibility(View.GONE);
				// Without a hospital row the general hosId decides the scoped settings, and the
				// disclaimer is requested straight away.
				selectedHosId = AppPrefs.getString("hosId", "");
				queryDisclaimer();
			}
			// On the stored-id paths selectedHosId is already set, so a default card bound to
			// another hospital is blanked; on the hospital-list path selectedHosId is still empty
			// here, so only a card with no hosId is shown at this point.
			refreshVisitCardInfo();
		    cardTypeLayout.setOnClickListener(this);
			// Card rows are shown only when IF_MEDI_CARD_SHOW for the current hospital is "0".
			updateCardRowVisibility();
	    }

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// 选择就诊卡类型
		case R.id.rl_card_type: {
			// Request code 50 is matched in onActivityResult, which reads a VisitCardBean from the
			// visitCardBean extra.
			intent = new Intent(this, VisitCardListActivity.class);
			intent.putExtra("isVisitCardSelfFlag", true);
			intent.putExtra("chooseCardType", 1);
			startActivityForResult(intent, 50);
			break;
		}
		//选择医院
		case R.id.rl_hospital: {
			// Request code 56; on return, onActivityResult reads the hospital from the general
			// hosId and hosName preferences, not from the result intent.
			intent = new Intent(this, ChooseHospitalActivity.class);
			intent.putExtra("formWhere","examSettlementInput");
			startActivityForResult(intent, 56);
			break;
		}
		case R.id.btn_looknow:
			onLookNowClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击立即查询
	 */
	private void onLookNowClick(){
		// The hospital check below tests the displayed name, not selectedHosId.
		String hosName = hospitalText.getText().toString();
		String name = usernameEdit.getText().toString();
		String idCard = idCardEdit.getText().toString();

		String cardType = cardTypeText.getText().toString();
	    String cardNum = cardNumText.getText().toString();

	    // The per-hospital card-show flag splits validation three ways: "0" requires both card
	    // type and number, blank or "1" requires a hospital name on the type-three platform, and
	    // any other value skips both checks.
	    String medicalCardShow = AppPrefs.getScopedString("IF_MEDI_CARD_SHOW",selectedHosId,"");
	    if(StringUtils2.isNotBlank(medicalCardShow)
	    		&&medicalCardShow.equals("0")
	    		&&(StringUtils2.isBlank(cardType)||StringUtils2.isBlank(cardNum))){
	    	showTipDialog("\u63d0\u793a","\u60a8\u597d\uff0c\u8bf7\u9009\u62e9\u60a8\u7684\u5361\u53f7\uff01","\u786e\u8ba4");
	    }else if((StringUtils2.isBlank(medicalCardShow) || medicalCardShow.equals("1"))
	    		&&AppConfig.isTypeThree()
	    		&&StringUtils2.isBlank(hosName)
	        ){
	    	// Example: flag "0" with a card chosen but no hospital name goes straight on, because
	    	// the hospital check is reached only when the flag is blank or "1".
	    	showTipDialog("\u63d0\u793a","\u60a8\u597d\uff0c\u8bf7\u9009\u62e9\u533b\u9662\uff01","\u786e\u8ba4");
	    } else {
			Intent intent;
			// 根据门诊模式选择跳转页面
			String clinicMode = AppPrefs.getScopedString("CLINIC_MODE",selectedHosId,"");
			if (StringUtils2.isNotBlank(clinicMode)
					&& clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
				intent = new Intent(this, ExamSettlementRegisterTyActivity.class);
			}else if(StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())){
				intent = new Intent(this, ExamSettlementListXyActivity.class);
			} else {
				intent = new Intent(this, ExamSettlementListEdActivity.class);
			}
			// 保存姓名身份证号到shareprf
			AppPrefs.putString("settlementName",name);
			// The entered values go to settlementName and settlementIdCard, not to the name and
			// idcard keys that loadSavedInput reads; only the title travels in the intent.
			AppPrefs.putString("settlementIdCard",idCard);
	        intent.putExtra("activityTitle", activityTitle);
	        startActivity(intent);
		}
	}

	private void showTipDialog(String title,String msg,String button) {
		// A null message shows nothing; the dialog cannot be cancelled, and its confirm button's
		// listener adds no action of its own.
		if(msg!=null) {
			new AlertDialogBuilder(this).builder()
				.setTitle(title)
				.setMsg(msg)
					.setPositiveButton(button, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * 选中医院
	 * @param hosId
	 * @param hosName
	 */
	private void selectHospital(String hosId,String hosName){
		//更新医院关键信息
		selectedHosId = hosId;
		//分类保存到preferences
		AppPrefs.putString("settlementHosId", hosId);
		AppPrefs.putString("settlementHosName", hosName);
		//同步更新通用医院信息
		AppPrefs.putString("hosId", hosId);
		// The general keys are written as well, so ExamSettlementItemDetailActivity, which scopes
		// its barcode type by the general hosId, and the id comparison in onActivityResult see
		// this hospital.
		AppPrefs.putString("hosName", hosName);
		//显示医院名称
		if(hosName!=null&&!hosName.equals("")){
			hospitalText.setText(hosName);
		}
		else{
			hospitalText.setText("");
		}

		// Both calls read selectedHosId, which is why it is assigned first; the disclaimer is
		// fetched again for each selected hospital.
		queryDisclaimer();
		updateCardRowVisibility();
	}

	/**
	 * 刷新就诊卡行显隐
	 */
	private void updateCardRowVisibility() {
		String medicalCardShow = AppPrefs.getScopedString("IF_MEDI_CARD_SHOW",selectedHosId,"");
        if(StringUtils2.isNotBlank(medicalCardShow) && medicalCardShow.equals("0")){
        	cardTypeLayout.setVisibility(View.VISIBLE);
        	cardNumLayout.setVisibility(View.VISIBLE);
        }
        else{
        	cardTypeLayout.setVisibility(View.GONE);
        	cardNumLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * 刷新内存中的就诊卡类型和就诊卡号
	 */
	private void refreshVisitCardInfo() {
		// A card with no hosId counts for any hospital; a card bound to a different hospital
		// clears both texts, and they stay empty until a matching card is chosen.
		if(visitCard != null
				&&(TextUtils.isEmpty(visitCard.getHosId())
				||visitCard.getHosId().equals(selectedHosId))) {
			cardNumText.setText(TextUtils.isEmpty(visitCard.getCardNum())?"":visitCard.getCardNum());
			cardTypeText.setText(TextUtils.isEmpty(visitCard.getCardTypeName())?"":visitCard.getCardTypeName());
		} else {
			cardNumText.setText("");
			cardTypeText.setText("");
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    //选择就诊卡类型
	    if (requestCode == 50 && resultCode == RESULT_OK) {
		    // The picked card replaces the default one from the card query; refreshVisitCardInfo
		    // still drops it if its hosId differs from selectedHosId.
		    this.visitCard = data.getParcelableExtra("visitCardBean");
		    refreshVisitCardInfo();
	    }
	    //选择医院
	    else if(requestCode == 56 && resultCode == RESULT_OK){
	    	//医院选择界面已入值到preferences
	    	String hosId = AppPrefs.getString("hosId", "");
	    	// selectHospital, with its preference writes and disclaimer request, runs only when
	    	// the id changed; the card texts are refreshed either way.
	    	if(!TextUtils.isEmpty(hosId) && !hosId.equals(this.selectedHosId)) {
	    		String hosName = AppPrefs.getString("hosName", "");
			    selectHospital(hosId,hosName);
		    }
	        // 选择医院返回刷新就诊卡信息
		    refreshVisitCardInfo();
	    }
    }

    /**
     * 获取医院列表
     */
    private void queryHospitalList() {
    	// 判断网络是否连接
    	if (!NetworkUtils.isConnected(this)) {
            // Offline, a dialog is shown instead of a toast and no hospital is selected, so the
            // disclaimer is not requested on this path.
            alertMyDialog(getString(R.string.no_network));
        }
        else{
    		JSONObject jsonData = new JSONObject();
    		try {
    			jsonData.put("sysCode", AppPrefs.getString("sysCode",""));
                jsonData.put("divisionCode", AppPrefs.getString("divisionCode",""));
                jsonData.put("searchStr", "");
                jsonData.put("page", page);
                jsonData.put("orderStr", "");
                // With page 1 and pageSize 1000 the reply handler reads only this one page of
                // hospitals.
                jsonData.put("pageSize", pageSize);
    			loadingDialog.show(this, "", loadingCallback);
		        httpRequester.send("300105", jsonData.toString(), AppPrefs.getString("token", null), responseCallback,TASK_QUERY_HOSPITAL);
    		} catch (Exception e) {
    		}
        }
    }

    /**
	 * 获取就诊卡列表
	 */
	private void queryVisitCards(){
		// 判断网络是否连接
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        }
        else{
        	JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("psnId", AppPrefs.getString("psnId",""));
				jsonData.put("sysCode", AppPrefs.getString("sysCode", null));
				loadingDialog.show(this, "\u67e5\u8be2\u4e2d...", loadingCallback);
				// Tagged TASK_QUERY_CARD; the handler for this reply is what continues the screen
				// setup.
				httpRequester.send("100203", jsonData.toString(), AppPrefs.getString("token", ""), responseCallback,TASK_QUERY_CARD);
			} catch (JSONException e) {
			}
        }
	}

	/**
	 * 获取免责申明
	 */
	private void queryDisclaimer(){
		// 判断网络是否连接
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {

            try {
            	JSONObject jsonData=new JSONObject();
    			jsonData.put("hosId", selectedHosId);
    			jsonData.put("psnId", AppPrefs.getString("psnId",""));
    			jsonData.put("typeFlag", "15");
                loadingDialog.show(this, "\u6b63\u5728\u67e5\u8be2\u4e2d...", loadingCallback);
                // Tagged TASK_QUERY_DISCLAIMER; hosId is whatever selectedHosId holds at call
                // time.
                httpRequester.send("10040401", jsonData.toString(),AppPrefs.getString("token", ""),responseCallback,TASK_QUERY_DISCLAIMER);
            } catch (JSONException e) {

            }
        }

	}

	/**
     * 加载框的回调方法
     */
    private final LoadingDialog.LoadingCallback loadingCallback=new LoadingDialog.LoadingCallback(){

        @Override
        public void onCancel() {
        	// Cancelling the loading dialog aborts the pending request on the shared httpRequester
        	// before closing the dialog.
        	httpRequester.cancel();
        	loadingDialog.dismiss();
        }

    };

    /**
     * 处理服务器返回后的回调
     */
    private final ResponseHandler.ResponseCallback responseCallback=new ResponseHandler.ResponseCallback(){

        @Override
        public void onResponse(String response, int type) {
            JSONObject jobj = JsonUtils.parseObject(response);
        	// One callback serves all three requests; type is the task code that was passed to
        	// httpRequester.send.
        	if(type==TASK_QUERY_HOSPITAL){
        		if (jobj != null) {
                    if ("0".equals(JsonUtils.getString(jobj, "code"))) {
                    	JSONObject dataObject = JsonUtils.getJsonObject(jobj, "data");
                        if (dataObject != null) {
                        	JSONArray jArray = JsonUtils.getJsonArray(dataObject, "hosList");
                            if (jArray != null && jArray.length() > 0) {
                                int length = jArray.length();
                                for (int i = 0; i < length; i++) {
	                                JSONObject value = JsonUtils.getJsonObjectAt(jArray, i);
									HospitalBean hospital =new ServerDataParser().parseHospital(value);
									//判断是否显示，是否可点击
									String ifClick = hospital.getIfClick();
									String isShow = hospital.getIsShow();
									// A hospital is skipped when a non-null ifClick or isShow
									// differs from its TURE code, and a null flag counts as
									// allowed. Example: in the list [A with mismatching ifClick, B
									// with both flags null, C valid], B is selected and the loop
									// stops.
									if((ifClick != null && !ifClick.equals(CommonCodes.ClickableFlag.TURE.getCode()))
											|| (isShow != null && !isShow.equals(CommonCodes.DisplayResult.TURE.getCode()))){
									    // 存在不可用或者不可见的，无需选中该医院
										continue;
									}
									//更新医院关键信息
									selectHospital(hospital.getHosId(), hospital.getHosName());
									break;
                                }
                            }
                        }
                    }else{
                        // Code 501 hands off to getCaptcha instead of showing messageOut; other
                        // failures show messageOut only if it is non-empty.
                        if("501".equals(JsonUtils.getString(jobj, "code"))){
                            getCaptcha();
                        }else {
                            String codeInfo = JsonUtils.getString(jobj, "messageOut");
                            if(null != codeInfo && !codeInfo.equals("")){
                                alertMyDialog(codeInfo);
                            }
                        }
                    }
                }
        	}
        	//查询就诊卡列表
        	else if (type==TASK_QUERY_CARD) {
        		if("0".equals(JsonUtils.getString(jobj, "code"))){
        			JSONObject dataJSONObject = JsonUtils.getJsonObject(jobj, "data");
        			if (dataJSONObject != null) {
        				JSONArray cardListJSONArray = JsonUtils.getJsonArray(dataJSONObject, "cardList");
        				if (cardListJSONArray != null && cardListJSONArray.length() > 0) {
        					int length = cardListJSONArray.length();
        					for (int i = 0; i < length; i++) {
        						try {
	        						JSONObject cardJsonObject = cardListJSONArray.getJSONObject(i);
	        						String defaultFlag = JsonUtils.getString(cardJsonObject,"defaultFlag");
	        						// There is no break: when several cards have defaultFlag "1"
	        						// the last one wins, and a reply with none leaves visitCard
	        						// unchanged.
	        						if (defaultFlag != null && defaultFlag.equals("1")) {
	        							visitCard = new VisitCardBean(cardJsonObject);
	        						}
        						} catch (JSONException e) {
        							e.printStackTrace();
								}
        					}
        				}
        			}
        		}else{
        			if("501".equals(JsonUtils.getString(jobj, "code"))){
        				getCaptcha();
        			}else {
        				String codeInfo = JsonUtils.getString(jobj, "messageOut");
        				if (StringUtils2.isNotBlank(codeInfo)) {
        					alertMyDialog(codeInfo);
        				} else {
        					alertMyDialog("\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
        				}
        			}

        		}
				// Runs after success and failure alike, so the form is filled once the card reply
				// arrives.
				loadSavedInput();
			}
        	//处理免责申明
        	else if(type==TASK_QUERY_DISCLAIMER){
        		if (jobj != null) {
                    if ("0".equals(JsonUtils.getString(jobj, "code"))) {
                    	JSONObject dataObject = JsonUtils.getJsonObject(jobj, "data");
                        if (dataObject != null) {
                        	String content = JsonUtils.getString(dataObject, "content");
                        	if(StringUtils2.isNotBlank(content)){
        						// content is rendered as HTML.
        						disclaimerText.setText(Html.fromHtml(content));
        					}
                        }
                    }else{
                        if("501".equals(JsonUtils.getString(jobj, "code"))){
                            getCaptcha();
                        }else {
                            String codeInfo = JsonUtils.getString(jobj, "messageOut");
                            if(null != codeInfo && !codeInfo.equals("")){
                                alertMyDialog(codeInfo);
                            }
                        }
                    }
                }
        		// Visibility follows the text actually shown, so a failed or empty reply keeps any
        		// text already set for a previous hospital.
        		disclaimerLayout.setVisibility(TextUtils.isEmpty(disclaimerText.getText())?View.GONE:View.VISIBLE);
        	}
        	// The dialog is dismissed for every task type, after the branch handling.
        	loadingDialog.dismiss();
        }

    };

}
