/*
 * Shows one inpatient invoice: totals and issue time come from the launching Intent, while
 * hospital, patient, invoice number, fee type and item lines are fetched from the server.
 * initViews has to run before requestInvoiceDetails, since the response callback writes into the
 * views, list and adapter that initViews creates. A reply with code "0" clears the item list,
 * refills it from the details array and refreshes the adapter. The list header appears only when
 * at least one item arrives. Item parsing reads no itemType, and every blank field falls back to a
 * single space.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.InvoiceDetailAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.InvoiceDetails;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住院发票
 */
public class HospitalizationInvoiceDetailsActivity extends BaseActivity {

	/**
	 * Sent with the request and compared in onResponse; replies tagged with any other code are
	 * skipped.
	 */
	private static final int REQUEST_INVOICE_DETAILS = 1;

	/**
	 * Sent in the request body to pick the invoice; the health event id is read from the extra
	 * keyed "mhealthEvnId".
	 */
	private String invoiceNum;
	private String healthEvnId;

	/**
	 * These Intent values are displayed as passed in and are never replaced by the server reply.
	 */
	private String amount;// 费用总额

	private String cash;// 现金支付

	private String nonCash;// 非现金支付

	private String invoiceTime;// 票单开具时间

	private String reimbursementAmount;// 报销总金额

	private final LoadingDialog loadingDialog = new LoadingDialog();// 同步提示框

	private TextView hospitalNameView;// 医院名字

	private TextView invoiceNumView;// 发票号码

	private TextView nameView;// 姓名

	private TextView sexView;// 性别

	private TextView feeTypeView;// 发票类型

	private TextView idCardView;// 身份证号码

	private TextView amountView; // 费用总额

	private TextView reimbursementView;// 报销总金额

	private TextView cashView; // 现金支付

	private TextView nonCashView;// 非现金支付

	private TextView timeView; // 票单开具时间

	private ListView detailsListView; // 发票详情列表

	/**
	 * Given to the adapter in initViews, then cleared and refilled on each successful reply.
	 */
	private ArrayList<InvoiceDetails> invoiceDetails; // 发票详情列表数据

	private InvoiceDetailAdapter adapter; // 发票详情适配器

	/**
	 * Shown for one or more items, hidden for a missing or empty details array, untouched when
	 * invoiceDetail is absent.
	 */
	private LinearLayout listHeaderView; // 发票详情列表头部View

	// 自费占比
	private TextView ownPayRateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitalization_invoice_detail_layout);
		initViews();
		// Depends on initViews having run, because the callback uses the views and list it
		// prepares.
		requestInvoiceDetails();
	}

	/**
	 * 获取发票详情
	 */
	protected HttpRequester requestHelper = new HttpRequester();
	/**
	 * Anything other than code "0" leaves the screen unchanged; code "0" without data empties the
	 * list but keeps all text views.
	 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String result, int requestCode) {
			JSONObject obj = JsonUtils.parse(result);
			if (requestCode == REQUEST_INVOICE_DETAILS) {
				String resultCode;
				resultCode = JsonUtils.getString(obj, "code");

				if ("0".equals(resultCode)) {
					JSONObject data = JsonUtils.getObject(obj, "data");
					// Emptying first keeps a second reply from adding duplicate rows.
					if (null != invoiceDetails && invoiceDetails.size() > 0) {
						invoiceDetails.clear();
					}
					if (null != data) {

						JSONObject invoiceDetail = JsonUtils.getObject(data, "invoiceDetail");
						JSONObject vistiInfro = JsonUtils.getObject(data, "visitInfo");

						// The two blocks do not depend on each other, so visit data still shows
						// without invoice data and the reverse.
						if (null != vistiInfro) {
							hospitalNameView.setText(JsonUtils.getString(vistiInfro, "visitHcoName"));
							nameView.setText("姓名：" + JsonUtils.getString(vistiInfro, "name"));

							String sex = JsonUtils.getString(vistiInfro, "sex");
							// "1" maps to 男; every other value, blank or missing included, maps to
							// 女.
							if (StringUtils2.isNotBlank(sex) && sex.equals("1")) {
								sexView.setText("男");
							} else {
								sexView.setText("女");
							}

							idCardView.setText("身份证号码：" + JsonUtils.getString(vistiInfro, "identityNo"));
						}

						if (null != invoiceDetail) {
							invoiceNumView.setText("NO." + JsonUtils.getString(invoiceDetail, "invoiceNum"));
							feeTypeView.setText(JsonUtils.getString(invoiceDetail, "feeType"));
							JSONArray array = JsonUtils.getArray(invoiceDetail, "details");
							if (array != null && array.length() > 0) {
								setViewVisiableBySynchronization(listHeaderView);
								// Items keep array order. If, say, the third of four entries is
								// not an object, getJSONObject throws, the loop breaks and the
								// first two items remain.
								for (int i = 0, count = array.length(); i < count; i++) {
									try {
										JSONObject object = array.getJSONObject(i);
										InvoiceDetails invoice = new InvoiceDetails();
										String itemAmount = JsonUtils.getString(object, "itemAmount");
										String itemCost = JsonUtils.getString(object, "itemCost");
										String itemName = JsonUtils.getString(object, "itemName");
										String ownPayRate = JsonUtils.getString(object, "ownPayRate");
										String unit = JsonUtils.getString(object, "unit");

										// Any blank field is replaced by a single space, so each
										// setter gets either parsed text or that placeholder.
										if (StringUtils2.isNotBlank(itemName)) {
											invoice.setItemName(itemName);
										} else {
											invoice.setItemName(" ");
										}
										if (StringUtils2.isNotBlank(unit)) {
											invoice.setUnit(unit);
										} else {
											invoice.setUnit(" ");
										}
										if (StringUtils2.isNotBlank(itemAmount)) {
											invoice.setItemAmount(itemAmount);
										} else {
											invoice.setItemAmount(" ");
										}
										if (StringUtils2.isNotBlank(itemCost)) {
											invoice.setItemCost(itemCost);
										} else {
											invoice.setItemCost(" ");
										}
										if (StringUtils2.isNotBlank(ownPayRate)) {
											invoice.setOwnPayRate(ownPayRate);
										} else {
											invoice.setOwnPayRate(" ");
										}
										invoiceDetails.add(invoice);
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}
								}
								// Notified once after the loop, even after a break, so items
								// parsed before a failure appear.
								adapter.notifyDataSetChanged();
							} else {
								setViewGoneBySynchronization(listHeaderView);
							}
						}
					}
				}
			}

		}

	};

	private void initViews() {
		setTitle("发票详情");
		invoiceNum = getIntent().getStringExtra("invoiceNum");
		healthEvnId = getIntent().getStringExtra("mhealthEvnId");

		amount = getIntent().getStringExtra("amount");
		cash = getIntent().getStringExtra("cash");
		invoiceTime = getIntent().getStringExtra("invoiceTime");
		nonCash = getIntent().getStringExtra("nonCash");
		reimbursementAmount = getIntent().getStringExtra("reimbursementAmount");

		hospitalNameView = (TextView) findViewById(R.id.tv_invoice_title_hos);
		invoiceNumView = (TextView) findViewById(R.id.tv_invoice_num);
		nameView = (TextView) findViewById(R.id.tv_invoice_name);
		sexView = (TextView) findViewById(R.id.tv_invoice_sex);
		feeTypeView = (TextView) findViewById(R.id.tv_invoice_feetype);
		idCardView = (TextView) findViewById(R.id.tv_invoice_idcard);
		amountView = (TextView) findViewById(R.id.tv_invoice_amount);
		reimbursementView = (TextView) findViewById(R.id.tv_invoice_reimbursementAmount);
		cashView = (TextView) findViewById(R.id.tv_invoice_cash);
		nonCashView = (TextView) findViewById(R.id.tv_invoice_noncash);
		timeView = (TextView) findViewById(R.id.tv_invoice_time);
		detailsListView = (ListView) findViewById(R.id.lv_invoice_details);

		ownPayRateView = (TextView) findViewById(R.id.tv_ownpay_rate);
		// Column visibility follows app configuration, not the ownPayRate values in the reply.
		if (AppConfig.isOwnPayRateHidden()) {
			setViewGoneBySynchronization(ownPayRateView);
		} else {
			setViewVisiableBySynchronization(ownPayRateView);
		}

		amountView.setText("费用总额：" + amount + " 元");
		reimbursementView.setText("报销金额：" + reimbursementAmount + " 元");
		cashView.setText("现金支付：" + cash + " 元");
		nonCashView.setText("其他支付：" + nonCash + " 元");
		timeView.setText("发票时间：" + invoiceTime);
		listHeaderView = (LinearLayout) findViewById(R.id.ll_invoice_list_header);

		invoiceDetails = ListUtils.createList();
		adapter = new InvoiceDetailAdapter(this, invoiceDetails);
		detailsListView.setAdapter(adapter);
	}

	/**
	 * 请求数据
	 */
	private void requestInvoiceDetails() {
		// Offline, only a toast appears and nothing retries, leaving the list empty.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				// Person id, system code and token are read from stored preferences, each
				// defaulting to an empty string.
				jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
				jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
				jsonObject.put("healthEvnId", healthEvnId);
				jsonObject.put("invoiceNum", invoiceNum);
				requestHelper.request("101527", jsonObject.toString(), AppPrefs.getString("token", ""),
						responseListener, REQUEST_INVOICE_DETAILS);
			} catch (JSONException e) {
				// Building the body can fail with JSONException; it is logged and the request is
				// skipped.
				LogUtils.error("获取数据失败" + e.getMessage());
			}
		}
	}

}
