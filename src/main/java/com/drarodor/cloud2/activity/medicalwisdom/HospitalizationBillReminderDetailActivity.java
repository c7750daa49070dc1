/*
 * Shows one hospital payment-reminder bill for a given hospital id and charge day. onCreate reads
 * the ids and card number from the launching Intent, binds the views, then sends request "102203"
 * with those values plus the stored system code, ID card number, name and token. The response
 * callback reads the "data" object and fills each row through bindTextAndLayout, which hides a row
 * whose value is blank. The loading dialog opened before the request is closed by the callback, or
 * by cancelling it, which also cancels the inherited httpRequester.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 催款单明细界面
 */
public class HospitalizationBillReminderDetailActivity extends BaseActivity {
	private final LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Tag passed with the bill request; the callback ignores responses that carry any other
	 * request code.
	 */
	private static final int REQUEST_CODE = 1;
	private String hosId;
	private String costDay;//计费日期
	private TextView temporaryPayText , deadlineText, totalCostText, medicareCostText,
			payableCostText, prepaidCostText, patNameText, hospitalNameText, hospitalizationNumText,
			sickRoomText, bedNumText, payStateText, createDateText, disclaimerText;

	private LinearLayout totalCostLayout, medicareCostLayout, payableCostLayout, prepaidCostLayout,
			patNameLayout, hospitalNameLayout, hospitalizationNumLayout, sickRoomLayout,
			bedNumLayout, payStateLayout, createDateLayout;
	/**
	 * Read from the launching Intent under literal keys; the card number is both sent as
	 * hospitalId and shown as the hospitalization number.
	 */
	private String hospitalizationBillCardNum, hospitalizationBillCardType;
	/**
	 * Intent extra keys callers must use for the hospital id and charge day; both are sent
	 * unchanged in the request body.
	 */
	public static final String EXTRA_HOS_ID = "hosId";
	public static final String EXTRA_COST_DAY = "costDay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_list_detail);
		setTitle("催款单明细");
		hosId = getIntent().getStringExtra(EXTRA_HOS_ID);
		costDay = getIntent().getStringExtra(EXTRA_COST_DAY);// 费用日期
		hospitalizationBillCardNum = getIntent().getStringExtra("hospitalizationBillCardNum");
		hospitalizationBillCardType = getIntent().getStringExtra("hospitalizationBillCardType");
		// Views must be bound before the request starts so the callback has targets to fill.
		this.initViews();
		requestBillDetail();
	}
	// 查找页面控件
	private void initViews() {
		temporaryPayText = (TextView) findViewById(R.id.tv_bill_temporary_pay); // 临时预交费
		deadlineText = (TextView) findViewById(R.id.tv_deadline); // 截至日期
		totalCostText = (TextView) findViewById(R.id.tv_total_cost); // 总费用
		medicareCostText = (TextView) findViewById(R.id.tv_medicare_cost); // 医保费用
		payableCostText = (TextView) findViewById(R.id.tv_payable_cost); // 自付费用
		prepaidCostText = (TextView) findViewById(R.id.tv_prepaid_cost); // 预交费
		totalCostLayout = (LinearLayout) findViewById(R.id.ll_total_cost);
		medicareCostLayout = (LinearLayout) findViewById(R.id.ll_medicare_cost);
		payableCostLayout = (LinearLayout) findViewById(R.id.ll_payable_cost);
		prepaidCostLayout = (LinearLayout) findViewById(R.id.ll_prepaid_cost);
		patNameText = (TextView) findViewById(R.id.tv_pat_name);// 姓名
		hospitalNameText = (TextView) findViewById(R.id.tv_hospital_name);// 名称
		hospitalizationNumText = (TextView) findViewById(R.id.tv_hospitalization_num);// 住院号
		sickRoomText = (TextView) findViewById(R.id.tv_sickroom);// 病房
		bedNumText = (TextView) findViewById(R.id.tv_bed_num);// 床位号
		patNameLayout = (LinearLayout) findViewById(R.id.ll_pat_name);// 姓名
		hospitalNameLayout = (LinearLayout) findViewById(R.id.ll_hospital_name);// 名称
		hospitalizationNumLayout = (LinearLayout) findViewById(R.id.ll_hospitalization_num);// 就诊卡号
		sickRoomLayout = (LinearLayout) findViewById(R.id.ll_sickroom);// 病房
		bedNumLayout = (LinearLayout) findViewById(R.id.ll_bed_num);// 床位号
		payStateText = (TextView) findViewById(R.id.tv_pay_state); // 支付状态
		createDateText = (TextView) findViewById(R.id.tv_create_date); // 账单创建时间
		payStateLayout = (LinearLayout) findViewById(R.id.ll_pay_state);
		createDateLayout = (LinearLayout) findViewById(R.id.ll_create_date);
		disclaimerText = (TextView) findViewById(R.id.tv_disclaimer); // 声明
	}
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String json, int requestCode) {
			JSONObject rootJsonObj = JsonUtils.parseObject(json);
			// A body that fails to parse, or a foreign request code, skips all binding but still
			// reaches the dismiss at the end.
			if (requestCode == REQUEST_CODE && rootJsonObj != null) {
				String code = JsonUtils.getString(rootJsonObj, "code");
				if ("0".equals(code)) {
					JSONObject data = JsonUtils.getObject(rootJsonObj, "data");
					if (data != null) {
						// 催款单数据
						String temporaryPay = JsonUtils.getString(data, "temporaryPay"); // 临时预交费
						String totalCost = JsonUtils.getString(data, "totalCost"); // 总费用
						String medicareCost = JsonUtils.getString(data, "medicareCost"); // 医保费用
						String payableCost = JsonUtils.getString(data, "payableCost"); // 自付费用
						String prepaidCost = JsonUtils.getString(data, "prepaidCost"); // 预交费
						String patName = JsonUtils.getString(data, "patName"); // 姓名
						JsonUtils.getString(data, "hosId");
						String hosName = JsonUtils.getString(data, "hosName"); // 名称
						String sickRoom = JsonUtils.getString(data, "sickRoom"); // 病房
						String bedNo = JsonUtils.getString(data, "bedNo"); // 床位号
						String createDate = JsonUtils.getString(data, "createDate"); // 账单创建时间
						String deadline = JsonUtils.getString(data, "deadline");//截至日期
						String payState = JsonUtils.getString(data, "payState"); // 支付状态
						JsonUtils.getString(data, "paymentCost"); // 实际收费金额
						JsonUtils.getString(data, "paymentDate"); // 实际收费时间
						// 绑定数据到页面
						bindTextAndLayout(StringUtils2.formatMoney(Double.parseDouble(StringUtils2.isBlank(temporaryPay) ? "0" : temporaryPay))
								,temporaryPayText, null);
						// A blank deadline hides the deadline label entirely; otherwise the
						// slash-style timestamp is reformatted and wrapped as "(截至…)".
						if (StringUtils2.isNotBlank(deadline)) {
							String deadlinea = DateUtils.reformatDate(deadline, DateUtils.slashDateTimeSecFormat, DateUtils.isoDateTimeFormat);
							deadlineText.setText("(截至" + deadlinea + ")");
						}else{
							deadlineText.setVisibility(View.GONE);
						}
						// Blank amounts are replaced by "0" before parsing, so a missing total
						// still shows a formatted zero followed by 元 and keeps its row visible;
						// the temporary-pay line above passes a null layout, so only its text
						// changes.
						bindTextAndLayout(StringUtils2.formatMoney(Double.parseDouble(StringUtils2.isBlank(totalCost) ? "0" : totalCost))+"元"
								,totalCostText, totalCostLayout);
						// Only a null or empty medicare value hides the row; a whitespace-only
						// value passes here, becomes "0" and is shown formatted.
						if (TextUtils.isEmpty(medicareCost)) {
							medicareCostLayout.setVisibility(View.GONE);
						} else {
							bindTextAndLayout(StringUtils2.formatMoney(Double.parseDouble(StringUtils2.isBlank(medicareCost) ? "0" : medicareCost))+"元"
									, medicareCostText, medicareCostLayout);
						}
						bindTextAndLayout(StringUtils2.formatMoney(Double.parseDouble(StringUtils2.isBlank(payableCost) ? "0" : payableCost))+"元"
								,payableCostText, payableCostLayout);
						bindTextAndLayout(StringUtils2.formatMoney(Double.parseDouble(StringUtils2.isBlank(prepaidCost) ? "0" : prepaidCost))+"元"
								,prepaidCostText, prepaidCostLayout);

						bindTextAndLayout(patName, patNameText, patNameLayout);
						bindTextAndLayout(hosName, hospitalNameText, hospitalNameLayout);
						// Taken from the Intent, not the response, so this row shows whatever card
						// number the caller passed.
						bindTextAndLayout(hospitalizationBillCardNum, hospitalizationNumText, hospitalizationNumLayout);
						bindTextAndLayout(sickRoom, sickRoomText, sickRoomLayout);
						if (TextUtils.isEmpty(bedNo)) {
							bedNumLayout.setVisibility(View.GONE);
						} else {
							bindTextAndLayout(bedNo, bedNumText, bedNumLayout);
						}
						// Only an exact match with the YES code shows the paid label; null, blank
						// or any other code shows the unpaid label, and this row is never hidden.
						if (StringUtils2.isNotBlank(payState) && payState.equals(CommonCodes.PaymentStatus.YES.getCode())) {
							payStateText.setText(CommonCodes.PaymentStatus.YES.getLabel());
						} else {
							payStateText.setText(CommonCodes.PaymentStatus.NOT.getLabel());
						}
						// createDate is reformatted before the blank test, so the row's visibility
						// depends on what reformatDate returns.
						bindTextAndLayout(DateUtils.reformatDate(createDate, DateUtils.slashDateTimeSecFormat, DateUtils.isoDateTimeFormat), createDateText, createDateLayout);
					}
				} else {
					// Code "501" hands over to the inherited getCaptcha; other non-zero codes
					// leave the views unfilled.
					if ("501".equals(JsonUtils.getString(rootJsonObj, "code"))) {
						getCaptcha();
					} else {
						String message = JsonUtils.getString(rootJsonObj, "messageOut");
						if (message != null && !message.equals("")) {
						}
					}
				}
			}
			// Runs for every response, successful or not, so the dialog does not stay open after a
			// reply.
			loadingDialog.dismiss();
		}
	};
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			// Cancelling the dialog aborts the pending request through the httpRequester inherited
			// from BaseActivity.
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};
	// 请求催款单明细
	private void requestBillDetail() {
		
		// Without a connection only a toast is shown and no dialog is opened, so there is nothing
		// left to dismiss.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		try {
			JSONObject root = new JSONObject();
			// AppPrefs values default to "" when unset, so the request is still sent with empty
			// identity fields.
			root.put("sysCode", AppPrefs.getString("sysCode", ""));
			root.put("hosId", hosId);
			root.put("costDay", costDay);
			root.put("idCard", AppPrefs.getString("idcard", ""));
			root.put("patName", AppPrefs.getString("name", ""));
			root.put("hospitalId", hospitalizationBillCardNum);
			// The dialog is shown before the request starts so that its cancel callback can abort
			// the request.
			loadingDialog.show(this, "获取催款单明细中...", loadingCallback);
			httpRequester.request("102203", root.toString(),
					AppPrefs.getString("token", ""), responseCallback, REQUEST_CODE);

		} catch (JSONException e) {
		}
	}
	/**
	 * 填充字段,若值为空,则相对应layout为GONE,若值不为空,则相对应layout为VISIBLE
	 */
	private void bindTextAndLayout(String fieldValue, TextView textView, LinearLayout layout) {

		// A null layout means only the text changes, as for the temporary-pay line; blank values
		// also clear the text so earlier content is not kept.
		if (StringUtils2.isNotBlank(fieldValue)) {
			textView.setText(fieldValue);
			if (layout != null) {
				layout.setVisibility(View.VISIBLE);
			}
		} else {
			textView.setText("");
			if (layout != null) {
				layout.setVisibility(View.GONE);
			}
		}
	}
}
