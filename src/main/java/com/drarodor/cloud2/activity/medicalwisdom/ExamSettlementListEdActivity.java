/*
 * Lists a patient's settlement records grouped by visit date, with one tab for unpaid and one for
 * paid records. onCreate loads the patient name, id card and hosId from AppPrefs and first asks
 * for the visit cards. That response picks the default card and checks the first tab, whose change
 * listener sets payState, resets paging and requests the settlement list. Both requests share one
 * callback and are told apart by their response id. Dates become groups and orders become children
 * in two index-aligned lists. Choosing an order stores its fields in AppPrefs and opens the detail
 * screen, whose result either switches to the paid tab or reloads the current one.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.ExamSettlementDateBean;
import com.drarodor.cloud2.activity.bean.ExamSettlementOrderBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.adapter.OrderExpandAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationExpandListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 智慧就医查询-结算记录
 */
public class ExamSettlementListEdActivity extends BaseActivity
		implements OrderExpandAdapter.OrderExpandListener, PaginationExpandListView.OnLoadListener {

	/**
	 * lastDate starts empty and is reset to "" on every tab switch or forced reload. After that it
	 * holds the value from the last settlement response, which the next request sends back.
	 */
	private String hosId, idCard, lastDate = "", patientName;
	private String payState;
	private VisitCardBean defaultCard;
	private RadioGroup tabGroup;
	private RadioButton unPayRadio;
	// 结算信息相关
	private List<ExamSettlementDateBean> dateList = new ArrayList<ExamSettlementDateBean>();
	/**
	 * Index-aligned with dateList: orderLists.get(i) holds the children of group i, so both lists
	 * must always be added to and cleared together.
	 */
	private List<List<ExamSettlementOrderBean>> orderLists = new ArrayList<List<ExamSettlementOrderBean>>();
	private OrderExpandAdapter expandAdapter;
	/**
	 * These drive only the list's load-more state. The request itself always sends page 1 with
	 * pageSize Integer.MAX_VALUE.
	 */
	private int currentPage, totalPages;
	private TextView emptyView;
	private PaginationExpandListView settlementListView;
	private String activityTitle;

	// 网络请求相关
	private final LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Passed with each request and returned in onResponse to tell the two replies apart.
	 */
	private static final int TYPE_SETTLEMENT_LIST = 1, TYPE_CARD_LIST = 2;
	/**
	 * A single callback handles both requests. It dismisses the loading dialog at the end in
	 * either case.
	 */
	private final ResponseHandler.ResponseCallback responseHandler = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String response, int reseponse_id) {
			JSONObject resultObj = JsonUtils.parseObject(response);
			if (reseponse_id == TYPE_SETTLEMENT_LIST) {
				// The first page clears both lists before the result code is checked, so a failed
				// first load shows an empty list. Later pages append.
				if (currentPage == 1) {
					dateList.clear();
					orderLists.clear();
				}
				if ("0".equals(JsonUtils.getString(resultObj, "code"))) {
					JSONObject dataObj = JsonUtils.getJSONObject(resultObj, "data");
					if (dataObj != null) {
						JSONObject pagerObj = JsonUtils.getJSONObject(dataObj, "pager");
						if (pagerObj != null) {
							totalPages = JsonUtils.getInt(pagerObj, "totalPages");
							// For example, with totalPages 3 and currentPage 1,
							// setIsShowAll(false) keeps loading enabled. On page 3,
							// setIsShowAll(true) hides it.
							if (currentPage < totalPages) {
								settlementListView.setIsShowAll(false);
							} else {
								settlementListView.setIsShowAll(true);
							}
						}
						JSONObject resultObject = JsonUtils.getJSONObject(dataObj, "result");
						if (resultObject != null) {
							lastDate = JsonUtils.getString(resultObject, "lastDate");
							JSONArray dateArray = JsonUtils.getJSONArray(resultObject, "medicalCostList");
							if (dateArray != null) {
								for (int i = 0; i < dateArray.length(); i++) {
									JSONObject dateObject = JsonUtils.getArrayItem(dateArray, i);
									if (dateObject != null) {
										ExamSettlementDateBean dateBean = new ExamSettlementDateBean();
										dateBean.setVisitDate(JsonUtils.getString(dateObject, "visitDate"));
										List<ExamSettlementOrderBean> orderList = new ArrayList<ExamSettlementOrderBean>();
										JSONArray deptArray = JsonUtils.getJSONArray(dateObject, "difDeptList");
										if (deptArray != null) {
											for (int j = 0; j < deptArray.length(); j++) {
												JSONObject deptObject = JsonUtils.getArrayItem(deptArray, j);
												if (deptObject != null) {
													JSONArray orderArray = JsonUtils.getJSONArray(deptObject, "difOrderList");
													if (orderArray != null) {
														for (int k = 0; k < orderArray.length(); k++) {
															JSONObject orderObject = JsonUtils.getArrayItem(orderArray, k);
															if (orderObject != null) {
																ExamSettlementOrderBean orderBean = new ExamSettlementOrderBean();
																// k restarts for each department, so a date with two
																// departments of two orders each flags orders 1 and
																// 3 as first items.
																orderBean.setFirstItem(k == 0);
																orderBean.setPlatOrderId(JsonUtils.getInt(orderObject, "platOrderId"));
																orderBean.setVisitNo(JsonUtils.getString(orderObject, "visitNo"));
																orderBean.setVisitDate(JsonUtils.getString(orderObject, "visitDate"));
																orderBean.setDeptId(JsonUtils.getString(orderObject, "deptId"));
																orderBean.setDeptName(JsonUtils.getString(orderObject, "deptName"));
																orderBean.setDocId(JsonUtils.getString(orderObject, "docId"));
																orderBean.setDocName(JsonUtils.getString(orderObject, "docName"));
																orderBean.setCostTypeCode(JsonUtils.getString(orderObject, "costTypeCode"));
																orderBean.setCostTypeName(JsonUtils.getString(orderObject, "costTypeName"));
																orderBean.setTotalCost(JsonUtils.getString(orderObject, "totalCost"));
																orderBean.setHosId(JsonUtils.getString(orderObject, "hosId"));
																orderBean.setHosName(JsonUtils.getString(orderObject, "hosName"));
																orderBean.setPaySeq(JsonUtils.getString(orderObject, "paySeq"));
																orderBean.setTradeType(JsonUtils.getString(orderObject, "tradeType"));
																// The patient id is read from the date object, not
																// from the order object.
																orderBean.setHosPatientId(JsonUtils.getString(dateObject, "hosPatientId"));
																orderList.add(orderBean);
															}
														}
													}
												}
											}
										}
										// A date is added even when it has no orders, which keeps
										// both lists the same length.
										dateList.add(dateBean);
										orderLists.add(orderList);
									}
								}
							}
						}
					}
				}
				expandAdapter.notifyDataSetChanged();
				// Only a load-more request needs its footer state ended. The first page was not
				// started by onLoadMore.
				if (currentPage != 1) {
					settlementListView.loadComplete();
				}
				// Every group is expanded after each load, so all orders are visible without
				// tapping the dates.
				if (dateList != null && dateList.size() > 0) {
					for (int i = 0; i < dateList.size(); i++) {
						settlementListView.expandGroup(i);
					}
				}

			} else if (reseponse_id == TYPE_CARD_LIST) {
				if ("0".equals(JsonUtils.getString(resultObj, "code"))) {
					JSONObject dataJsonObject = JsonUtils.getJSONObject(resultObj, "data");
					if (dataJsonObject != null) {
						JSONArray cardListObject = JsonUtils.getJSONArray(dataJsonObject, "cardList");
						String defaultFlag, hosIdParam;
						// Each card with defaultFlag "1" overwrites defaultCard, so the last such
						// card wins. If that card names a different non-empty hosId, the result is
						// null and no card is sent.
						if (null != cardListObject && cardListObject.length() > 0) {
							for (int i = 0; i < cardListObject.length(); ++i) {
								try {
									JSONObject object = cardListObject.getJSONObject(i);
									defaultFlag = JsonUtils.getString(object, "defaultFlag");
									if (defaultFlag != null && defaultFlag.equals("1")) {
										hosIdParam = JsonUtils.getString(object, "hosId");
										// 默认卡
										if (!TextUtils.isEmpty(hosIdParam) && !hosIdParam.equals(hosId)) {
											defaultCard = null;
										} else {
											defaultCard = new VisitCardBean(object);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else if ("501".equals(JsonUtils.getString(resultObj, "code"))) {
					// Result code "501" hands off to getCaptcha instead of showing an error.
					getCaptcha();
				} else {
					String msgOut = JsonUtils.getString(resultObj, "messageOut");
					if (StringUtils2.isNotBlank(msgOut)) {
						alertMyDialog(msgOut);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
				// This runs for every card-list reply, including errors. Checking the first tab
				// fires the change listener only if that tab was not already checked, which starts
				// the unpaid list request.
				RadioButton rb = (RadioButton) tabGroup.getChildAt(0);
				rb.setChecked(true);
			}
			loadingDialog.dismiss();
		}
	};
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			// Cancelling the loading dialog also aborts the pending request, so no late response
			// updates the list.
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_settlement_list_ed);
		activityTitle = getIntent().getStringExtra("activityTitle");
		if (StringUtils2.isNotBlank(activityTitle)) {
			ExamSettlementListEdActivity.this.setTitle(activityTitle);
		}
		patientName = AppPrefs.getString("settlementName", "");
		// The id card falls back to the "idcard" preference when no settlement-specific one is
		// stored.
		idCard = AppPrefs.getString("settlementIdCard", AppPrefs.getString("idcard", ""));
		hosId = AppPrefs.getString("hosId", "");
		initView();
		requestVisitCards();
	}

	// 绑定布局
	private void initView() {
		tabGroup = (RadioGroup) findViewById(R.id.rg_view);
		unPayRadio = (RadioButton) findViewById(R.id.rb_un_pay);
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		settlementListView = (PaginationExpandListView) findViewById(R.id.elv_exam_selectment);
		expandAdapter = new OrderExpandAdapter(this, dateList, orderLists, this);
		settlementListView.setAdapter(expandAdapter);
		settlementListView.setEmptyView(emptyView);
		settlementListView.setOnLoadListener(this);
		// 是否隐藏翻页按钮
		settlementListView.setIsShowAll(true);
		emptyView.setVisibility(View.GONE);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_un_pay:
						// Both tabs reset paging and the cursor and hide the empty view before
						// loading. Only payState and the empty message differ.
						payState = CommonCodes.PaymentStatus.NOT.getCode();
						lastDate = "";
						currentPage = 1;
						totalPages = 1;
						emptyView.setVisibility(View.GONE);
						emptyView.setText("您暂无未付费信息!");
						requestSettlementList();
						break;
					case R.id.rb_has_pay:
						payState = CommonCodes.PaymentStatus.YES.getCode();
						lastDate = "";
						currentPage = 1;
						totalPages = 1;
						emptyView.setVisibility(View.GONE);
						emptyView.setText("您暂无已付费信息!");
						requestSettlementList();
						break;
				}
			}
		});

	}

	// 请求结算列表
	private void requestSettlementList() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject obj = new JSONObject();
				// Under isTypeThree the hosId read in onCreate is sent. Otherwise the current
				// "hosId" preference is read, which openSettlementDetail may have overwritten with
				// the last opened order's hospital.
				if (AppConfig.isTypeThree()) {
					if (StringUtils2.isNotBlank(hosId)) {
						obj.put("hosId", hosId);
					} else {
						obj.put("hosId", "");
					}
				} else {
					obj.put("hosId", AppPrefs.getString("hosId", ""));
				}
				obj.put("appointmentNumber", "");
				obj.put("resDate", "");
				obj.put("transactNo", "");
				obj.put("hosPatientId", "");
				obj.put("source", "2");
				obj.put("psnId", AppPrefs.getString("psnId", ""));
				obj.put("idCard", idCard);
				obj.put("patName", patientName);
				String ifCardShow = AppPrefs.getScopedString("IF_MEDI_CARD_SHOW", hosId, "");
				// Card details are sent only when the hospital's IF_MEDI_CARD_SHOW value is "0"
				// and a default card was found. Otherwise the no-card code goes with empty name
				// and number.
				if (StringUtils2.isNotBlank(ifCardShow) && ifCardShow.equals("0")
						&& defaultCard != null) {
					obj.put("cardType", defaultCard.getCardType());
					obj.put("cardTypeName", defaultCard.getCardTypeName());
					obj.put("cardNumber", defaultCard.getCardNum());
				} else {
					obj.put("cardType", CommonCodes.CardType.NO_CARD.getCode());
					obj.put("cardTypeName", "");
					obj.put("cardNumber", "");
				}
				obj.put("payState", payState);
				obj.put("lastDate", lastDate);
				obj.put("currentPage", 1);
				obj.put("pageSize", Integer.MAX_VALUE);
				// The dialog is shown before the request and dismissed in onResponse or by
				// cancelling.
				loadingDialog.show(this, "获取结算列表中", loadingCallback);
				httpRequester.request("10210101", obj.toString(), AppPrefs.getString("token", ""),
						responseHandler, TYPE_SETTLEMENT_LIST);
			} catch (JSONException e) {

			}
		}
	}

	// 查询就诊卡列表
	private void requestVisitCards() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject dataTransfer = new JSONObject();
			try {
				dataTransfer.put("psnId", AppPrefs.getString("psnId", ""));
				// With a null default, org.json's put removes the key, so sysCode is left out when
				// no value is stored.
				dataTransfer.put("sysCode", AppPrefs.getString("sysCode", null));
				loadingDialog.show(this, "查询中...", loadingCallback);
				httpRequester.request("100203", dataTransfer.toString(), AppPrefs.getString("token", ""),
						responseHandler, TYPE_CARD_LIST);
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * The detail screen gets the order through AppPrefs rather than intent extras. This also
	 * replaces the app-wide hosName and hosId with the order's hospital.
	 */
	private void openSettlementDetail(ExamSettlementOrderBean settlementOrderBean) {
		Intent detailIntent = new Intent(ExamSettlementListEdActivity.this, ExamSettlementDetailNewActivity.class);
		AppPrefs.putInt("settlementPlatOrderId", settlementOrderBean.getPlatOrderId());
		AppPrefs.putString("settlementTradeType", settlementOrderBean.getTradeType());
		AppPrefs.putString("settlementPayState", payState);

		AppPrefs.putString("settlementVisitNo", settlementOrderBean.getVisitNo());
		AppPrefs.putString("settlementCostTypeName", settlementOrderBean.getCostTypeName());
		AppPrefs.putString("settlementPaySeq", settlementOrderBean.getPaySeq());
		AppPrefs.putString("settlementHosPatientId", settlementOrderBean.getHosPatientId());
		AppPrefs.putString("hosName", settlementOrderBean.getHosName());
		AppPrefs.putString("hosId", settlementOrderBean.getHosId());

		detailIntent.putExtra("activityTitle", activityTitle);
		// Request code 58 is matched in onActivityResult.
		startActivityForResult(detailIntent, 58);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK checks the paid tab, which reloads through the tab listener if that tab was
		// not already selected.
		if (requestCode == 58 && resultCode == RESULT_OK) {
			RadioButton rb = (RadioButton) tabGroup.getChildAt(1);
			rb.setChecked(true);
		} else if (requestCode == 58 && resultCode == RESULT_CANCELED) {
			// 被动刷新数据
			lastDate = "";
			currentPage = 1;
			totalPages = 1;
			requestSettlementList();
		}
	}

	@Override
	public void onChildClick(int groupPosition, int childPosition) {
		// The group and child positions index into dateList and orderLists through the adapter.
		ExamSettlementOrderBean orderBean = (ExamSettlementOrderBean) expandAdapter.getChild(groupPosition,
				childPosition);
		openSettlementDetail(orderBean);
	}

	@Override
	public void onLoadMore() {
		// More pages bump currentPage and refetch. At the last page the footer is simply closed so
		// the list stops waiting.
		if (currentPage < totalPages) {
			currentPage++;
			requestSettlementList();
		} else {
			settlementListView.loadComplete();
		}
	}
}
