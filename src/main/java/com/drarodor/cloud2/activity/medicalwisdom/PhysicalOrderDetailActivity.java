/*
 * Shows one physical-examination booking, found by its platCheckupId, and lets the user pay for
 * it, cancel it while unpaid, or ask for a refund once paid. Every network reply comes back
 * through one shared callback, which dispatches on the integer tag passed with the request. On
 * first open the marriage and pregnancy term lists are loaded if empty, and only then is the order
 * detail queried, so stored codes can be shown as readable terms. The detail reply fills the
 * fields orderStatus, createTime and serverTime, which drive the button layout, the 30-minute
 * payment countdown and the refund-deadline check.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.Anticlockwise;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CountdownDialog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalOrderDetailActivity extends BaseActivity {

	/**
	 * Request tags are passed to each request and returned as the tag argument of onResponse, so
	 * each value must stay distinct for the dispatch to pick the right branch.
	 */
	private static int requestOrderDetail = 1;// 订单详情
	private static int requestCancelOrder = 2;// 取消预约
	private static int requestNotice = 3;// 体检须知

	/**
	 * Term loading and the pre-refund check have no label; the pre-refund check reuses the
	 * order-detail service under its own tag.
	 */
	private static int requestTerms = 4;
	private static int requestCancelCheck = 5;

	private LinearLayout timerWarningLayout, timerCountLayout;
	private Anticlockwise countdownTimer;
	private TextView stateRoundView, packageNameView, feeView, timeView,
			nameView, phoneView, sexView, idCardView, marriageView,
			pregnantView, timerFinishView;
	private WebView noticeWebView;
	private Button payButton, denyButton;
	/**
	 * Set from the detail reply; orderStatus feeds getPayStatus, while createTime and serverTime
	 * feed startCountdown.
	 */
	private String platCheckupId, orderStatus, createTime,serverTime;

	private String fromWhere;


	private final HttpRequester requestManager = new HttpRequester();
	private final LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Read once when the activity object is built; it is used for the refund deadline and the
	 * payment URL lookup, so a later change to the stored hospital id is not seen here.
	 */
	private String hospitalIdField = AppPrefs.getString(
			"hosId", "");

	/**
	 * Decides whether queryOrder shows the loading dialog; it keeps its last value, so each caller
	 * sets it before querying.
	 */
	public boolean showLoading = true;
	/**
	 * When the user cancels the loading dialog, the pending request is cancelled too, so no reply
	 * arrives to refresh the screen.
	 */
	LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requestManager.cancel();
			loadingDialog.dismiss();
		}
	};
	/**
	 * The loading dialog is dismissed before any branch runs, so every reply closes it, whatever
	 * its tag or code.
	 */
	ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String responseCode, int tag) {
			JSONObject response = JsonUtils.parseObject(responseCode);
			loadingDialog.dismiss();
			if (tag == requestOrderDetail) {
				String code = JsonUtils.getString(response, "code");
				if ("0".equals(code)) {
					JSONObject data = JsonUtils.getJsonObject(response,
							"data");
					if (data != null) {
						JSONObject order = JsonUtils.getJsonObject(data,
								"order");
						String packageCode = JsonUtils.getString(order,
								"packageCode");
						String packageName = JsonUtils.getString(order,
								"packageName");
						String allPrice = JsonUtils.getString(order,
								"allprice");
						String orderDate = JsonUtils.getString(order,
								"createTime");
						// Kept in a field because startCountdown measures the 30-minute window
						// from this creation time.
						createTime = orderDate;
						String ampm = JsonUtils.getString(order,
								"ampm");
						String periodName = StringHelper.periodName(ampm);
						String resDate = JsonUtils.getString(order, "resDate");
						orderStatus = JsonUtils.getString(order,
								"orderStatus");
						String patName = JsonUtils.getString(order,"patName");
						String sexS = JsonUtils.getString(order, "sex");
						String cardId = JsonUtils.getString(order, "cardId");
						String phone = JsonUtils.getString(order, "phone");


						String marriage = JsonUtils.getString(order, "marriage");
						String pregnant = JsonUtils.getString(order, "pregnant");
						// Server clock at reply time; the countdown uses it rather than the device
						// clock.
						serverTime = JsonUtils.getString(order, "serverTime");
						// Any sex value other than "1", blank included, is shown as female.
						String sex = "女";
						if(StringUtils2.isNotBlank(sexS)){
							if("1".equals(sexS)){
								sex = "男";
							}
						}
						// Codes are swapped for their meaning using the term lists shared with
						// PhysicalExaminationIndexActivity; if no term matches, the raw code stays
						// on screen.
						if(StringUtils2.isNotBlank(marriage)){
							for(int i = 0;i < PhysicalExaminationIndexActivity.marriageTerms.size();i++){
								TermBean termBean = PhysicalExaminationIndexActivity.marriageTerms.get(i);
								if(termBean.getCode().equals(marriage)){
									marriage = termBean.getMeaning();
									break;
								}
							}
						}
						if(StringUtils2.isNotBlank(pregnant)){
							for(int i = 0;i < PhysicalExaminationIndexActivity.conceiveTerms.size();i++){
								TermBean termBean = PhysicalExaminationIndexActivity.conceiveTerms.get(i);
								if(termBean.getCode().equals(pregnant)){
									pregnant = termBean.getMeaning();
									break;
								}
							}
						}
						packageNameView.setText(packageName);
						// The price is shown in blue through HTML, followed by the yuan suffix.
						feeView.setText(Html
								.fromHtml("<font color='#037BFF'>" + allPrice
										+ "</font>" + "元"));
						marriageView.setText(marriage);
						pregnantView.setText(pregnant);
						sexView.setText(sex);
						idCardView.setText(cardId);
						nameView.setText(patName);
						phoneView.setText(phone);

						// Example: a compact resDate turned into slash form, two spaces, then the
						// period name derived from the ampm value.
						timeView.setText(DateUtils.compactToSlashDate(resDate) + "  "
								+ periodName);
						// Runs only after orderStatus and createTime are set above, because it
						// reads both through getPayStatus and startCountdown.
						refreshOrderView();
					}
				}else {
					String msg = JsonUtils.getString(response, "messageOut");
					if (StringUtils2.isNotBlank(msg)) {
						alertMyDialog(msg);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
				// The notice is handled whatever the detail code was: the cached copy is used if
				// present, otherwise it is fetched, and fetchNotice caches a non-blank reply for
				// later opens.
				String temp = AppPrefs.getString("PHYSICAL_NOTICE", "");
				if(StringUtils2.isNotBlank(temp)){
					noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					noticeWebView.loadDataWithBaseURL(null, temp, "text/html", "utf-8", null);
				}else {
					fetchNotice();
				}
			} else if (tag == requestCancelOrder) {
				// One tag serves both the unpaid cancel and the paid refund request, so both
				// replies are handled here alike.
				String msg = JsonUtils.getString(response, "messageOut");
				String code = JsonUtils.getString(response, "code");
				if ("0".equals(code)) {
					if (StringUtils2.isNotBlank(msg)) {
						alertMyDialog(msg);
					}
					// After a cancel or refund, the detail is reloaded without the loading dialog
					// so the buttons and status reflect the new order state.
					showLoading = false;
					queryOrder(requestOrderDetail);
				}else if("501".equals(JsonUtils.getString(response, "code"))){
					getCaptcha();
				} else {
					if (StringUtils2.isNotBlank(msg)) {
						alertMyDialog(msg);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}else if (tag == requestNotice) {
				if (response != null) {
					String code = JsonUtils.getString(response, "code");
					if ("0".equals(code)) {
						JSONObject data = JsonUtils.getJsonObject(response,
								"data");
						if (data != null) {
							String content = JsonUtils.getString(data, "content");
							noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							if(StringUtils2.isNotBlank(content)){
								// Saved under PHYSICAL_NOTICE so the next detail load shows it
								// without a request.
								AppPrefs.putString("PHYSICAL_NOTICE",content);
								noticeWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
							}
						}
					}else if ("501".equals(JsonUtils.getString(response, "code"))) {
						getCaptcha();
					} else {
						String msg = JsonUtils.getString(response, "messageOut");
						if (StringUtils2.isNotBlank(msg)) {
							alertMyDialog(msg);
						}
					}
				}
			}
			// Rebuilds the shared term lists from the reply, one entry per code and meaning pair,
			// for the marriage and conception domains.
			if (tag == requestTerms) {
				if (response != null) {
					String code = JsonUtils.getString(response, "code");
					if ("0".equals(code)) {
						JSONArray data = JsonUtils.getJsonArray(response, "data");
						if(data != null && data.length() >0){
							for(int i = 0;i < data.length();i++){
								JSONObject material = JsonUtils.getJsonObjectAt(data, i);
								if(material != null){
									String temp = JsonUtils.getString(material, "code");
									// Each domain list is cleared before refilling, so repeated
									// loads do not leave duplicate terms.
									if(temp.equals("MARRIAGE_TYPE")){
										if(PhysicalExaminationIndexActivity.marriageTerms != null && PhysicalExaminationIndexActivity.marriageTerms.size() >0){
											PhysicalExaminationIndexActivity.marriageTerms.clear();
										}
										JSONArray tempmaterialArray = JsonUtils.getJsonArray(material, "terms");
										if(tempmaterialArray != null && tempmaterialArray.length() >0){
											int size = tempmaterialArray.length();
											for(int j=0; j < size; j++){
												JSONObject optionObj = JsonUtils.getJsonObjectAt(tempmaterialArray, j);
												TermBean term = new TermBean();
												term.setMeaning(JsonUtils.getString(optionObj, "meaning"));
												term.setCode(JsonUtils.getString(optionObj, "code"));
												PhysicalExaminationIndexActivity.marriageTerms.add(term);
											}
										}
									}else if(temp.equals("CONCEIVE_TYPE")){
										if(PhysicalExaminationIndexActivity.conceiveTerms != null && PhysicalExaminationIndexActivity.conceiveTerms.size() >0){
											PhysicalExaminationIndexActivity.conceiveTerms.clear();
										}
										JSONArray tempmaterialArray = JsonUtils.getJsonArray(material, "terms");
										if(tempmaterialArray != null && tempmaterialArray.length() >0){
											int size = tempmaterialArray.length();
											for(int j=0; j < size; j++){
												JSONObject optionObj = JsonUtils.getJsonObjectAt(tempmaterialArray, j);
												TermBean term = new TermBean();
												term.setMeaning(JsonUtils.getString(optionObj, "meaning"));
												term.setCode(JsonUtils.getString(optionObj, "code"));
												PhysicalExaminationIndexActivity.conceiveTerms.add(term);
											}
										}
									}
								}
							}
						}
					}else if ("501".equals(JsonUtils.getString(response, "code"))){
						BaseActivity.getCaptcha();
					}
				}
				// The detail query follows whatever the terms reply was, so the order still shows
				// if term loading fails; the dialog is shown because this is the first detail
				// load.
				showLoading = true;
				queryOrder(requestOrderDetail);
			}else if (tag == requestCancelCheck) {
				// Reached from the deny button on a paid order; the order is fetched again only to
				// get a fresh resDate and serverTime for the deadline test. A non-zero code shows
				// nothing.
				String code = JsonUtils.getString(response, "code");
				if ("0".equals(code)) {
					JSONObject data = JsonUtils.getJsonObject(response, "data");
					if (data != null) {
						JSONObject order = JsonUtils.getJsonObject(data, "order");
						String resDate = JsonUtils.getString(order, "resDate");
						String compareTime = JsonUtils.getString(order, "serverTime");

						// Before the deadline, the user confirms in a two-button dialog and the
						// refund runs after a countdown; after it, only an info dialog tells them
						// to refund at the hospital window.
						boolean result = isBeforeRefundDeadline(resDate, compareTime);
						if(result){
							DialogUtils.showTwoButtonDialog(PhysicalOrderDetailActivity.this,	"提示 ", "是否真的要取消预约？", "否", "是",
									emptyClickListener, refundOrderListener);
						} else{
							DialogUtils.showInfoDialog(PhysicalOrderDetailActivity.this,
									"提示", "手机退费时间已过，如需退费，请您至院内窗口退费！", "我知道了");
						}
					}
				}
			}
		}
	};
	
	/**
	 * Returns true only when the server time is strictly earlier than the deadline; equal times
	 * give false.
	 */
	private boolean isBeforeRefundDeadline(String resDate ,String compareTime) {
		// The deadline day is the day before the reservation: resDate is converted to slash form
		// and one day is subtracted.
		String temp12 = DateUtils.addDaysToString(DateUtils.compactToSlashDate(resDate), -1, DateUtils.slashDateFormat);

		// The time of day comes from the per-hospital BACK_ORDER_DEADLINE setting; for a
		// reservation on day D the deadline is D minus one at that time.
		String temp4 = temp12 + " " + AppPrefs.getScopedString("BACK_ORDER_DEADLINE",hospitalIdField,"");
		boolean result = false;
		Date nowTime = DateUtils.parseSlashDateTime(compareTime);
		Date deadLineTime = DateUtils.parseSlashDateTime(temp4);
		long now = nowTime.getTime();
		long time = deadLineTime.getTime();
		if(now - time < 0){
			result = true;
		}
		return result;
	}
	
	/**
	 * Used as the negative button of confirm dialogs; it does nothing itself, so choosing it runs
	 * no action.
	 */
	private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {}
	};
	/**
	 * Asks the terms service for both marriage and conception domains in one request, the domain
	 * codes joined with a pipe; the reply is handled under requestTerms.
	 */
	private void fetchTerms(){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject macAddr = new JSONObject();
				macAddr.put("code","GLPT");
				// A JSONException here is swallowed silently, so no request is sent and no detail
				// query follows.
				macAddr.put("domainCode", "MARRIAGE_TYPE|CONCEIVE_TYPE");
				httpRequester.request(
						"100108",
						macAddr.toString(),
						AppPrefs.getString("token", ""),
						responseCallback,
						requestTerms);

			} catch (JSONException localJSONException) {
			}
		}
	}

	/**
	 * Cancels an unpaid booking through service 102406; reached only after the warning dialog and
	 * the 3-second countdown.
	 */
	public void cancelOrder() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject hosParams = new JSONObject();
			try {
				hosParams.put("sysCode", AppPrefs.getString("sysCode", null));
				hosParams.put("platCheckupId", platCheckupId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestManager.request(
					"102406",
					hosParams.toString(),
					AppPrefs.getString("token", null),
					responseCallback,
					requestCancelOrder);
		}
	}
	/**
	 * Requests a refund cancel for a paid booking through service 102409, reached only after the
	 * deadline check and countdown; its reply shares the cancel tag.
	 */
	public void requestCancelOrder() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject hosParams = new JSONObject();
			try {
				hosParams.put("sysCode", AppPrefs.getString("sysCode", null));
				hosParams.put("platCheckupId", platCheckupId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestManager.request(
					"102409",
					hosParams.toString(),
					AppPrefs.getString("token", null),
					responseCallback,
					requestCancelOrder);
		}
	}

	/**
	 * Fetches the examination notice with typeFlag "10" for the current person and hospital;
	 * reached only when no notice is cached.
	 */
	private void fetchNotice() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject macAddr = new JSONObject();
			try {
				macAddr.put("sysCode", AppPrefs.getString("sysCode", ""));
				macAddr.put("psnId", AppPrefs.getString("psnId",""));
				macAddr.put("hosId", AppPrefs.getString("hosId", ""));
				macAddr.put("typeFlag", "10");

				httpRequester.request("10040401", macAddr.toString(), AppPrefs.getString("token", null), responseCallback,
						requestNotice);

			} catch (Exception localJSONException) {
				LogUtils.logError(localJSONException.getMessage());
			}
		}
	}
	
	/**
	 * Loads terms first only when the marriage list is empty; the terms reply then starts the
	 * detail query, so the detail is queried once in either path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.physical_order_detail);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		platCheckupId = getIntent().getStringExtra("platCheckupId");
		setTitle("支付详情");
		fromWhere = getIntent().getStringExtra("fromWhere");
		bindViews();
		if(PhysicalExaminationIndexActivity.marriageTerms == null ||
				PhysicalExaminationIndexActivity.marriageTerms.size() == 0){
			fetchTerms();	
		}else {
			queryOrder(requestOrderDetail);	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	/**
	 * Binds views and wires the pay, deny and title back buttons; the deny button acts on the
	 * label from getPayStatus at click time.
	 */
	private void bindViews() {
		timerWarningLayout = (LinearLayout) findViewById(R.id.timer_warning);
		timerCountLayout = (LinearLayout) findViewById(R.id.ll_timer_count);
		countdownTimer = (Anticlockwise) findViewById(R.id.timer);
		timerFinishView =  (TextView) findViewById(R.id.tv_timer_finish);
		
		stateRoundView = (TextView) findViewById(R.id.tv_state_round);
		packageNameView = (TextView) findViewById(R.id.tv_package_name);
		feeView = (TextView) findViewById(R.id.tv_fee);
		timeView = (TextView) findViewById(R.id.tv_time);
		nameView = (TextView) findViewById(R.id.tv_name);
		sexView = (TextView) findViewById(R.id.tv_sex);
		idCardView = (TextView) findViewById(R.id.tv_idcard);
		phoneView = (TextView) findViewById(R.id.tv_phone);


		marriageView = (TextView) findViewById(R.id.tv_marriage);
		pregnantView = (TextView) findViewById(R.id.tv_pregnant);
		
		noticeWebView = (WebView) findViewById(R.id.wv_notice);
		payButton = (Button) findViewById(R.id.btn_pay);
		denyButton = (Button) findViewById(R.id.btn_deny);

		// Opens the payment page with request code 66; onActivityResult reloads the order when it
		// returns result 67.
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToPayWebActivity.startPayForOrder(PhysicalOrderDetailActivity.this,
						platCheckupId,
						hospitalIdField,
						CommonCodes.ServiceType.PHYSICALORDER.getCode(), AppPrefs.getScopedString(
								"HRREN_PAYFOR_URL", hospitalIdField, ""), 66);
			}
		});

		denyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unpaid orders get a warning and then cancel; paid orders first query the order
				// for the refund deadline. Any other status does nothing on click.
				if(getPayStatus().equals("未付费")){
					DialogUtils.showTwoButtonDialog(PhysicalOrderDetailActivity.this,
							"提示 ", "尊敬的用户，一天内三次预约体检套餐成功后取消预约，当天将不能进行手机预约购买套餐！","取消", "确定",
							emptyClickListener, cancelOrderListener);
				}else if(getPayStatus().equals("已付费")){
					// The deadline query runs without the loading dialog.
					showLoading=false;
					queryOrder(requestCancelCheck);
				}
			}
		});
		// The title back button follows the same route as the hardware back key.
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack3();
			}
		});
	}
	
	/**
	 * A 3-second countdown dialog runs before cancelOrder, so the cancel is sent only when the
	 * countdown finishes.
	 */
	private final View.OnClickListener cancelOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CountdownDialog dialog = new CountdownDialog(PhysicalOrderDetailActivity.this);
			dialog.setOnFinishListener(new CountdownDialog.OnCountdownFinishListener() {
				@Override
				public void onFinish() {
					cancelOrder();
				}
			});
			// The argument is the countdown length in seconds.
			dialog.show(3);
		}
	};
	/**
	 * Same countdown pattern as cancelOrderListener, but sends the refund request instead.
	 */
	private final View.OnClickListener refundOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CountdownDialog dialog = new CountdownDialog(PhysicalOrderDetailActivity.this);
			dialog.setOnFinishListener(new CountdownDialog.OnCountdownFinishListener() {
				@Override
				public void onFinish() {
					requestCancelOrder();
				}
			});
			dialog.show(3);
		}
	};
	/**
	 * Shows the status label and sets the buttons: unpaid shows pay and cancel and starts the
	 * countdown, paid shows only a restyled cancel, and any other status hides both buttons and
	 * the timer.
	 */
	private void refreshOrderView(){
		String payStatus = getPayStatus();
		stateRoundView.setText(payStatus);

		// The deny button reads as cancel booking in both the unpaid and paid cases.
		denyButton.setText("取消预约");
		if(payStatus.equals("未付费")){
			setViewVisiableBySynchronization(denyButton);
			setViewVisiableBySynchronization(payButton);
			startCountdown();
		}else if(payStatus.equals("已付费")) {
			// A paid order gets white text on a green background.
			denyButton.setTextColor(Color.parseColor("#ffffffff"));
			denyButton.setBackgroundResource(R.drawable.login_btn_green_select);
			setViewVisiableBySynchronization(denyButton);
			setViewGoneBySynchronization(timerWarningLayout);
			setViewGoneBySynchronization(payButton);
		}else {
			// Refunded, examined, cancelled and unknown orders get no action buttons.
			setViewGoneBySynchronization(timerWarningLayout);
			setViewGoneBySynchronization(payButton);
			setViewGoneBySynchronization(denyButton);
		}
	}
	/**
	 * Maps the raw order status to a display label; refreshOrderView and the deny button compare
	 * these exact labels, so changing the text here also changes the button logic.
	 */
	private String getPayStatus(){
		if(StringUtils2.isNotBlank(orderStatus)){
			// Example: status "50" gives the paid label, "60" the unpaid one, "45" cancelled;
			// blank or any unlisted code falls through to unknown.
			if(orderStatus.equals("0") || orderStatus.equals("50") || orderStatus.equals("51")){
				return "已付费";
			}else if(orderStatus.equals("10") || orderStatus.equals("60")) {
				return "未付费";
			} else if(orderStatus.equals("40") || orderStatus.equals("41") || orderStatus.equals("43") || orderStatus.equals("44") ) {
				return "已退费";
			} else if(orderStatus.equals("70")) {
				return "已体检";
			} else if(orderStatus.equals("45")) {
				return "已取消";
			}
		}
		return "未知";
	}

	/**
	 * Calls order service 102408 for both the detail load and the pre-refund check; only the tag
	 * differs, which picks the branch in onResponse.
	 */
	private void queryOrder(int type) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {

			JSONObject content = new JSONObject();
			try {
				content.put("platCheckupId", platCheckupId);
			} catch (JSONException e1) {

				LogUtils.logError(e1.getMessage());
			}
			// The dialog is shown only after the network check passes, so a missing network shows
			// just a toast.
			if(showLoading){
				loadingDialog.show(this, "正在查询中...", loadingCallback);
			}
			requestManager.request("102408", content.toString(),
					AppPrefs.getString("token", null), responseCallback,
					type);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Only request code 66 with result 67 reloads the order, with the loading dialog shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 66) {

			if (resultCode == 67) {
				showLoading = true;
				queryOrder(requestOrderDetail);
			}
		}
	}
	
	/**
	 * Counts down what is left of the 30-minute payment window, measured from creation time to
	 * server time; once the time is up, pay and cancel are hidden and a timeout alert is shown.
	 */
	private void startCountdown(){
		timerWarningLayout.setVisibility(View.VISIBLE);
		long secondDiff = 0;
		// A blank createTime is treated as an expired window.
		if(StringUtils2.isNotBlank(createTime)){
			Date createDate = DateUtils.parseSlashDateTime(createTime);
			Date serverDate = DateUtils.parseSlashDateTime(serverTime);
			long createTimes = createDate.getTime();
			long serverTimes = serverDate.getTime();
			// Elapsed seconds, integer-divided from milliseconds. Example: an order created 600
			// seconds before the server time gives 600.
			secondDiff = (serverTimes - createTimes)/1000;
			if(secondDiff <= 30 * 60){
				timerCountLayout.setVisibility(View.VISIBLE);
				timerFinishView.setVisibility(View.GONE);
				// Continuing the example: 1800 minus 600 leaves 1200 seconds, a 20-minute
				// countdown.
				countdownTimer.setRemainingSeconds(30 * 60 - secondDiff);
				countdownTimer.start();
				// When the timer reaches zero, the same timeout state as an already expired order
				// is applied.
				countdownTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
					
					@Override
					public void onTimeComplete() {
						timerCountLayout.setVisibility(View.GONE);
						timerFinishView.setVisibility(View.VISIBLE);
						setViewGoneBySynchronization(denyButton);
						setViewGoneBySynchronization(payButton);
						alertMyDialog("订单支付超时，请重新下单");
					}
				});
			}else {
				setViewGoneBySynchronization(denyButton);
				timerCountLayout.setVisibility(View.GONE);
				timerFinishView.setVisibility(View.VISIBLE);
				setViewGoneBySynchronization(payButton);
				alertMyDialog("订单支付超时，请重新下单");
			}
		}else {
			// Without a creation time, the timeout view and alert are shown right away.
			timerCountLayout.setVisibility(View.GONE);
			timerFinishView.setVisibility(View.VISIBLE);
			setViewGoneBySynchronization(denyButton);
			setViewGoneBySynchronization(payButton);
			alertMyDialog("订单支付超时，请重新下单");
		}

	}

	/**
	 * The back key is consumed and routed through goBack3, so the system back action never runs
	 * for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBacked;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack3();
			isBacked = true;
		} else {
			isBacked = super.onKeyDown(keyCode, event);
		}
		return isBacked;
	}

	/**
	 * When opened from the order list, the activity just finishes back to it; from anywhere else,
	 * the order list is started first and then the activity finishes.
	 */
	private void goBack3() {

		if (StringUtils2.isNotBlank(fromWhere) && fromWhere.equals("orderList")) {
			finish();
		} else {
			Intent intent = new Intent(PhysicalOrderDetailActivity.this,
					PhysicalOrderListActivity.class);
			startActivity(intent);
			finish();
		}

	}


}
