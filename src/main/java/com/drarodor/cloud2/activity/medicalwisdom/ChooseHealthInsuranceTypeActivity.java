/*
 * Lets the user pick a medical insurance category and, for any category other than ordinary
 * insurance, a disease type, then runs an insurance pre-settlement and passes the returned fees to
 * the payment screen. onCreate reads the order, card and fee extras, wires a left category list
 * and a right detail list, then requests the term dictionary. The shared responseCallback fills
 * allTerms for the left list, insuranceTerms and diseaseTerms for the right list, and sets the
 * default selection. Clicks on either list rewrite the cardType and disease fields that the submit
 * button sends. A successful settlement sums the fees, opens HmylPayActivity and finishes this
 * screen; codes 10001 and 10002 offer a route to IncompleteOrderActivity.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.TermSelectAdapter;
import com.drarodor.cloud2.adapter.TermTextAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.storage.AppPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity选择医保类型
 * 
 */
public class ChooseHealthInsuranceTypeActivity extends BaseActivity {

	/**
	 * Keys read from the launching intent in onCreate; most are reused as keys when forwarding to
	 * HmylPayActivity.
	 */
	public static final String EXTRA_HOS_ID = "hosId";
	public static final String EXTRA_PAY_WEB_TYPE = "payWebType";
	public static final String EXTRA_ORDER_ID = "orderId";
	public static final String EXTRA_TOTAL_FEE = "total_fee";
	public static final String EXTRA_MEDICAL_CARD = "medicalCard";
	public static final String EXTRA_PERSONAL_PAY_FEE = "personalPayFee";
	public static final String EXTRA_PERSONAL_ACCOUNT_PAY_FEE = "personalAccountPayFee";
	public static final String EXTRA_MEDICARE_PLAN_PAY_FEE = "medicarePlanPayFee";
	public static final String EXTRA_REGISTER_TYPE = "registerType";
	/**
	 * Tags passed with each request and compared in responseCallback to tell the dictionary
	 * response from the settlement response.
	 */
	private static int REQUEST_TERMS = 1;
	private static int REQUEST_SETTLE = 2;

	private ListView leftListView;
	private ListView rightListView;
	private TermSelectAdapter leftAdapter;
	private TermTextAdapter rightAdapter;
	
	/**
	 * Submit proceeds only when both cardTypeCode and cardTypeName are non-blank; they are set by
	 * the dictionary response's default or by list clicks.
	 */
	private String cardTypeCode; //选择的医保类型编码
	private String cardTypeName;
	/**
	 * Empty strings while ordinary insurance is selected, otherwise the chosen disease term.
	 */
	private String diseaseCode;
	private String diseaseName;
	
	/**
	 * Kept as a field because incompleteOrderClickListener forwards the last error code after the
	 * dialog is shown.
	 */
	private String resultCode;
	private int payWebType;
	private String hosId;
	private String orderId;
	private String registerType;
	private String medicalCard; // 医保卡号
	private String personalPayFee;//个人支付费用
	private String personalAccountPayFee;//个人帐户支出费用
	private String medicarePlanPayFee;//医保统筹支出金额
	private String totalFee;
	private String extraUserNo;
	private String userNo;
	private String unusedFlag;
	private String unfinishedOrderId;
	/**
	 * Separate from the dictionary requester, so the loading dialog's cancel aborts only the
	 * settlement request.
	 */
	private final HttpRequester preSettlementRequester = new HttpRequester();// 用于医保预结算请求
	private final LoadingDialog progressDialog = new LoadingDialog();	
	/**
	 * leftAdapter is built on this same list, and the callback only adds to it and notifies, so
	 * rows appear without a new adapter.
	 */
	private ArrayList<TermBean> allTerms = ListUtils.newArrayList(); //公共字段最原始的数据
	private ArrayList<TermBean> diseaseTerms = ListUtils.newArrayList(); //疾病类字段
	private ArrayList<TermBean> insuranceTerms = ListUtils.newArrayList(); //医保类的
	/**
	 * Tells the right-list click which list its position indexes into.
	 */
	private boolean isInsuranceTermsShown = true;//是否显示的是医保类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_health_insurance_type);
		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("确定");
		setViewVisiableBySynchronization(submitView);
		setTitle("选择医保类型");
		hosId = getIntent().getStringExtra(EXTRA_HOS_ID);
		// payWebType falls back to 0 when the extra is absent.
		payWebType = getIntent().getIntExtra(EXTRA_PAY_WEB_TYPE, 0);
		orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		totalFee = getIntent().getStringExtra(EXTRA_TOTAL_FEE);
		medicalCard = getIntent().getStringExtra(EXTRA_MEDICAL_CARD);
		personalPayFee = getIntent().getStringExtra(EXTRA_PERSONAL_PAY_FEE);
		personalAccountPayFee = getIntent().getStringExtra(EXTRA_PERSONAL_ACCOUNT_PAY_FEE);
		medicarePlanPayFee = getIntent().getStringExtra(EXTRA_MEDICARE_PLAN_PAY_FEE);
		registerType = getIntent().getStringExtra(EXTRA_REGISTER_TYPE);
		leftListView = (ListView) findViewById(R.id.lv_cardtype_left);
		rightListView = (ListView)findViewById(R.id.lv_cardtype_right);
		leftAdapter = new TermSelectAdapter(this,allTerms);
		leftListView.setAdapter(leftAdapter);
		// The first left row is marked selected before any data arrives, matching the default the
		// dictionary response sets.
		leftAdapter.setSelectedPosition(0);
		leftAdapter.notifyDataSetChanged();
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				leftAdapter.setSelectedPosition(position);
				// For ordinary insurance the right list shows insuranceTerms and the disease
				// fields are cleared; for any other row that row itself becomes the card type and
				// the right list offers disease types, defaulting to the first. Example: clicking
				// a non-ordinary row sets cardTypeCode to its code and diseaseCode to
				// diseaseTerms.get(0)'s code.
				TermBean bean = allTerms.get(position);
				if (bean != null ) {
					//选择普通医保时右侧展示医保类型，并清空疾病类型
					if (bean.getMeaning().equals("普通医保")) {
						isInsuranceTermsShown = true;
						rightAdapter = new TermTextAdapter(ChooseHealthInsuranceTypeActivity.this, insuranceTerms);
						// insuranceTerms is only filled with terms whose meaning is ordinary
						// insurance, so index 0 is that term.
						final TermBean term = insuranceTerms.get(0);
						cardTypeCode = term.getCode();
						cardTypeName = term.getMeaning();
						diseaseCode = "";
						diseaseName = "";
					}else//左侧选中的不是普通医保，则展示右侧疾病类型字段
					{
						isInsuranceTermsShown = false;
						rightAdapter = new TermTextAdapter(ChooseHealthInsuranceTypeActivity.this, diseaseTerms);
						final TermBean term = diseaseTerms.get(0);
						diseaseCode = term.getCode();
						diseaseName = term.getMeaning();
						cardTypeName = bean.getMeaning();
						cardTypeCode = bean.getCode();
					}
					// A fresh adapter switches the right list's source, and selecting position 0
					// keeps the highlight in step with the defaults just stored.
					rightListView.setAdapter(rightAdapter);
					rightAdapter.setSelectedPosition(0);
					rightAdapter.notifyDataSetChanged();
				}
				leftAdapter.notifyDataSetChanged();
			}
		});
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				rightAdapter.setSelectedPosition(position);
				rightAdapter.notifyDataSetChanged();				
				// Only the fields of the list currently shown change, so a disease click leaves
				// the card type chosen on the left intact.
				if (isInsuranceTermsShown) {
					
					TermBean term = insuranceTerms.get(position);
					cardTypeCode = term.getCode();
					cardTypeName = term.getMeaning();
				}else
				{
					TermBean term = diseaseTerms.get(position);
					diseaseCode = term.getCode();
					diseaseName = term.getMeaning();
				}
				
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks submission until a card type exists, which happens once the dictionary
				// response has supplied the ordinary-insurance default.
				if (!StringUtils2.isNotBlank(cardTypeCode) || !StringUtils2.isNotBlank(cardTypeName)) {
					alertMyDialog("请选择医保类型");
				}else{
					requestPreSettlement();
				}
			}
		});
		// Queried last so the adapters and listeners the callback touches already exist.
		queryInsuranceTerms();
	}
	
	/**获得医保类型相关的条件*/
	private void queryInsuranceTerms() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("code", "GLPT");
				// 多个Domain以|分割
				jsonRequest.put("domainCode", "MEDICARE_TYPE|MEDICARE_DISEASE_TYPE");
				progressDialog.show(this, "获取数据中...", loadingListener);
				// Sent with the stored token (default empty string) and tagged REQUEST_TERMS for
				// the callback.
				httpRequester.request("100108", jsonRequest.toString(),AppPrefs.getString("token", ""), responseCallback,REQUEST_TERMS);
			} catch (JSONException e) {
			}
		}
	}

	/** 请求预结算 */
	private void requestPreSettlement() {

		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
		} else {

			JSONObject jsonRequest = new JSONObject();
			try {
			
				// diseaseCode and diseaseName go out as empty strings when ordinary insurance is
				// selected.
				jsonRequest.put("hosId", hosId);// 医院ID
				jsonRequest.put("sysCode", AppPrefs.getString("sysCode", ""));
				jsonRequest.put("cardType", cardTypeCode);//医保类型编码
				jsonRequest.put("cardTypeName", cardTypeName);//医保类型名称
				jsonRequest.put("cardNumber", medicalCard);// 医保卡号
				jsonRequest.put("orderId", orderId);//订单号
				jsonRequest.put("userNo", userNo);
				jsonRequest.put("resType", registerType);//资源类型
				
				jsonRequest.put("diseaseCode", diseaseCode);//疾病类型code
				jsonRequest.put("diseaseName", diseaseName);//疾病类型name
			
			} catch (JSONException e) {
				LogUtils.error(e.getMessage());
			}
			progressDialog.show(this, "正在进行医保预结算，请等待...", loadingListener);
			// Unlike the dictionary request, the token default here is null.
			preSettlementRequester.request("100734", jsonRequest.toString(), AppPrefs.getString("token", null), responseCallback, REQUEST_SETTLE);
		}
	}
	
	/**
	 * Cancelling the dialog cancels the settlement requester and closes the dialog.
	 */
	LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
		
		@Override
		public void onCancel() {
			preSettlementRequester.cancel();
			progressDialog.dismiss();
		}
	};

	ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String responseStr, int requestType) {
			// The dialog is dismissed whether or not the body parses; a null parse result ends
			// handling silently.
			JSONObject dataObj = JsonUtils.parseObject(responseStr);
			progressDialog.dismiss();
			if (dataObj != null) {
				resultCode = JsonUtils.getString(dataObj, "code");

				// Code "0" marks success; anything else goes to the message branch below.
				if ("0".equals(resultCode)) {
					if (requestType == REQUEST_TERMS) {
	
						JSONArray array = JsonUtils.getArray(dataObj, "data");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = JsonUtils.getArrayItem(array, i);
								if (object != null) {
									final String otherCode = JsonUtils.getString(object, "code");
									// MEDICARE_TYPE terms all go to the left list; the
									// ordinary-insurance term is also put in insuranceTerms, shown
									// on the right and made the default card type.
									if (otherCode.equals("MEDICARE_TYPE")) {
										JSONArray termArray = JsonUtils.getArray(object, "terms");
										if (termArray != null && termArray.length() > 0) {
											int length = termArray.length();
											for (int j = 0; j < length; j++) {
												JSONObject termObject = JsonUtils.getArrayItem(termArray, j);
												TermBean bean = new TermBean();
												bean.setMeaning(JsonUtils.getString(termObject, "meaning"));
												bean.setCode(JsonUtils.getString(termObject, "code"));
												bean.setId(JsonUtils.getString(termObject, "id"));
												//普通医保同时放入右侧列表并默认选中
												if (bean.getMeaning().equals("普通医保")) {
													insuranceTerms.add(bean);
													rightAdapter = new TermTextAdapter(ChooseHealthInsuranceTypeActivity.this, insuranceTerms);
													rightListView.setAdapter(rightAdapter);
													rightAdapter.setSelectedPosition(0);
													cardTypeCode = bean.getCode();
													cardTypeName = bean.getMeaning();
													rightAdapter.notifyDataSetChanged();
												}
												allTerms.add(bean);
											}
										}
									}
									// Disease terms also carry inputCode, the field
									// sortByInputCode compares.
									if (otherCode.equals("MEDICARE_DISEASE_TYPE")) {
										JSONArray termArray = JsonUtils.getArray(object, "terms");
										if (termArray != null && termArray.length() > 0) {
											int length = termArray.length();
											for (int j = 0; j < length; j++) {
												JSONObject termObject = JsonUtils.getArrayItem(termArray, j);
												TermBean bean = new TermBean();
												bean.setMeaning(JsonUtils.getString(termObject, "meaning"));
												bean.setCode(JsonUtils.getString(termObject, "code"));
												bean.setInputCode(JsonUtils.getString(termObject, "inputCode"));
												diseaseTerms.add(bean);
											}

										}
									}
								}
							}
							
						}
						// Refreshes the left list after allTerms has grown.
						leftAdapter.notifyDataSetChanged();
					}

					if (requestType == REQUEST_SETTLE) {
						JSONObject data = JsonUtils.getObject(dataObj, "data");
						if (data != null) {
							personalPayFee = JsonUtils.getString(data, "personalPayFee");
							personalAccountPayFee = JsonUtils.getString(data, "personalAccountPayFee");
							medicarePlanPayFee = JsonUtils.getString(data, "medicarePlanPayFee");
							String appointId = JsonUtils.getString(data, "appointId");
							String transactNo = JsonUtils.getString(data, "transactNo");
							// The three fees are summed as BigDecimal, skipping blank ones.
							// Example: "10.50" + "20" + "3.25" gives 33.75, and toPlainString
							// yields "33.75" without exponent notation.
							BigDecimal payFeeAll = BigDecimal.ZERO;
							if (StringUtils2.isNotBlank(medicarePlanPayFee)) {
								payFeeAll = payFeeAll.add(new BigDecimal(medicarePlanPayFee.trim()));
							}
							if (StringUtils2.isNotBlank(personalAccountPayFee)) {
								payFeeAll = payFeeAll.add(new BigDecimal(personalAccountPayFee.trim()));
							}
							if (StringUtils2.isNotBlank(personalPayFee)) {
								payFeeAll = payFeeAll.add(new BigDecimal(personalPayFee.trim()));
							}
							// Replaces the total received in the intent with the settled sum.
							totalFee = payFeeAll.toPlainString();

							// 跳转支付页面
							Intent intent = new Intent(ChooseHealthInsuranceTypeActivity.this, HmylPayActivity.class);
							intent.putExtra(EXTRA_ORDER_ID, orderId);
							intent.putExtra(EXTRA_HOS_ID, hosId);
							intent.putExtra(EXTRA_TOTAL_FEE, totalFee);
							intent.putExtra(EXTRA_PERSONAL_PAY_FEE, personalPayFee);
							intent.putExtra("PERSONAL_ACCOUNT_PAY_FEE", personalAccountPayFee);
							intent.putExtra(EXTRA_MEDICARE_PLAN_PAY_FEE, medicarePlanPayFee);
							intent.putExtra(EXTRA_REGISTER_TYPE, registerType);
							intent.putExtra(EXTRA_MEDICAL_CARD, medicalCard);
							//医保类型及疾病类型的名称
							intent.putExtra("cardTypeName", cardTypeName);
							intent.putExtra("diseaseName", diseaseName);
							// finish removes this screen, so going back from payment skips the
							// selection step.
							startActivity(intent);
							finish();
						}
					}

				} else {

					String message = JsonUtils.getString(dataObj, "messageOut");
					if (requestType == REQUEST_SETTLE) {

						// For these two codes the returned orderId is kept so the confirm dialog's
						// second button can open IncompleteOrderActivity with it.
						if (resultCode.equals("10001") || resultCode.equals("10002")) {
							final JSONObject data = JsonUtils.getObject(dataObj, "data");
							if (data != null) {
								unfinishedOrderId = JsonUtils.getString(data, "orderId");
							}
							if (StringUtils2.isBlank(message)) {
								message = "你有一笔订单处于结算中状态，由于院内系统限制，请撤销后再做操作！";
							}
							// The first button gets emptyClickListener, so choosing it does
							// nothing beyond closing the dialog.
							DialogUtils.showConfirm(ChooseHealthInsuranceTypeActivity.this, "提示 ", message,"取消", "去撤销", emptyClickListener,incompleteOrderClickListener);
						} else {
							if (StringUtils2.isBlank(message)) {
								message = "医保预结算失败！";
							}
							// Other settlement failures show the server message, or a default, in
							// a plain info dialog.
							DialogUtils.showInfoDialog(ChooseHealthInsuranceTypeActivity.this,"提示", message, "关闭");
						}
					}else
					{
						// Failures of the dictionary request fall back to a timeout message when
						// the server sends none.
						if (StringUtils2.isBlank(message)) {
							message = "网络超时请稍后重试！";
						}
						alertMyDialog(message);
					}
				}
			}
		}
	};

	private final View.OnClickListener incompleteOrderClickListener = new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			// Uses the orderId and code saved when the dialog was raised.
			IncompleteOrderActivity.start(ChooseHealthInsuranceTypeActivity.this,unfinishedOrderId, resultCode, hosId, -1);
		}

	};

	private final View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 取消时不做处理
		}
	};
	
	/**
	 * 根据输入码排序
	 */
	private void sortByInputCode(ArrayList<TermBean> list) {

		// Orders terms by inputCode parsed as an int, so "3" sorts before "12" unlike a text
		// compare; a lhs with a larger value returns 1, anything else -1, and a blank rhs code
		// always returns -1.
		Collections.sort(list, new Comparator() { // 排序
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareTerms((TermBean) lhs, (TermBean) rhs);
					}

					public int compareTerms(TermBean lhs, TermBean rhs) {
						if (StringUtils2.isNotBlank(rhs.getInputCode())) {
							return Integer.parseInt(lhs.getInputCode()) > Integer
									.parseInt(rhs.getInputCode()) ? 1 : -1;
						} else {
							return -1;
						}
					}
				}
				);
	}
}
