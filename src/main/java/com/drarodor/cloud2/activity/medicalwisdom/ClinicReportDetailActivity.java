/*
 * Shows one outpatient registration voucher: it requests the patient's registration list, picks
 * the entry whose visitId matches the one passed in the launching intent, and fills the voucher
 * views from it. One response callback serves both requests and tells them apart by the request
 * code, which comes back as restMethodType. After the list reply (except for code 501), a second
 * request fetches notes text, which is shown as HTML below the voucher. A scannable code is drawn
 * only when the entry has a qrCode of "4" and a non-empty qrValue; a per-hospital preference
 * chooses a 1-D barcode or a QR code.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门诊挂号凭证.
 */
public class ClinicReportDetailActivity extends BaseActivity {
	// 请求类型标识
	private static final int REQUEST_CODE_LIST = 1;
	/**
	 * Tag for the notes request. The list request uses 1, and both tags come back as
	 * restMethodType so responseListener can route the reply.
	 */
	private static final int REQUEST_CODE_NOTES = 2;

	private TextView notesView;
	private TextView contractNoView;
	private TextView queueNoView;
	private TextView deptNameView;
	private TextView docNameView;
	private TextView patNameView;
	private TextView sexView;
	private TextView ageView;
	private TextView ampmView;
	private TextView categoryView;
	private TextView feeView;
	private RelativeLayout contractNoLayout;
	private RelativeLayout reportContainer;

	private ImageView qrImage;
	private ImageView headerBgView;
	/**
	 * qrCode acts as a flag: only "4" shows a code. qrValue is the content that gets encoded and
	 * is also shown as the contract number.
	 */
	private String qrCode, qrValue;
	private LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester requestClient = new HttpRequester();
	private String visitId;
	private String docName;
	private String deptName;
	private String sex;
	private String age;
	private String ampm;
	private String categoryName;
	private String fee;
	private String patName;
	private String queueNum;
	/**
	 * Read per hospital from preferences. "2" draws a 1-D barcode; any other value, including
	 * empty, draws a QR code.
	 */
	private String barcodeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_report_detail);
		setTitle("门诊挂号凭证");
		visitId = getIntent().getStringExtra("visitId");
		// The scope key is the currently stored hosId, so each hospital has its own barcode
		// setting.
		barcodeType = AppPrefs.getScopedString("BARCODE_TYPE", AppPrefs.getString("hosId", ""), "");

		initViews();
		// Views must be bound before the request, because the response callback writes into them.
		loadReportList();
	}

	private void initViews() {

		qrImage = (ImageView) findViewById(R.id.btn_clinicreport_decode);
		contractNoView = (TextView) findViewById(R.id.tv_contract_no_value);
		queueNoView = (TextView) findViewById(R.id.tv_queue_no_value);
		deptNameView = (TextView) findViewById(R.id.tv_deptname_value);
		patNameView = (TextView) findViewById(R.id.tv_patname_value);
		sexView = (TextView) findViewById(R.id.tv_sex_value);
		ageView = (TextView) findViewById(R.id.tv_age_value);
		ampmView = (TextView) findViewById(R.id.tv_ampm_value);
		categoryView = (TextView) findViewById(R.id.tv_categorname_value);
		docNameView = (TextView) findViewById(R.id.tv_docname_value);
		feeView = (TextView) findViewById(R.id.tv_fee_value);
		contractNoLayout = (RelativeLayout) findViewById(R.id.rl_tv_contract_no);
		reportContainer = (RelativeLayout) findViewById(R.id.rl_rl2);
		notesView = (TextView) findViewById(R.id.tv_clinic_detail_notes);
		headerBgView = (ImageView) findViewById(R.id.iv_report_header_bg);
	}

	private void loadReportList() {
		// Without a network the user only sees a dialog, and neither the list nor the notes is
		// requested.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("sysCode", AppPrefs.getString("sysCode", null));
				bodyJson.put("hosId", AppPrefs.getString("hosId", null));
				bodyJson.put("psnId", AppPrefs.getString("psnId", null));
				bodyJson.put("mapType", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Cancelling the dialog also cancels the in-flight request, through
			// dialogCancelListener.
			loadingDialog.show(this, "正在加载中...", dialogCancelListener);
			requestClient.request("101301", bodyJson.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_CODE_LIST);
		}
	}

	private LoadingDialog.LoadingCallback dialogCancelListener = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			requestClient.cancel();
			loadingDialog.dismiss();
		}
	};

	private ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String jsonString, int restMethodType) {
			JSONObject rootJson = JsonUtils.parseObject(jsonString);
			String code = "";
			String messageOut = "";
			// The dialog is dismissed for every reply, including the notes reply, whose request
			// never showed it.
			loadingDialog.dismiss();
			if (restMethodType == REQUEST_CODE_LIST) {
				if (rootJson != null) {
					code = JsonUtils.getString(rootJson, "code");
					// Code "0" means success, and the entries are read from data.list.
					if ("0".equals(code)) {
						JSONObject otherJsonObj = JsonUtils.getJSONObject(rootJson, "data");
						if (otherJsonObj != null) {
							JSONArray jsonArray = JsonUtils.getJSONArray(otherJsonObj, "list");
							if (jsonArray != null && jsonArray.length() > 0) {
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									try {
										JSONObject object = jsonArray.getJSONObject(i);
										String visitIdy = JsonUtils.getString(object, "visitId");
										// Only the first entry whose visitId equals the intent's
										// is used, and entries with an empty visitId are skipped.
										// If nothing matches, showReportDetail is not called, so
										// the container and header are not made visible here.
										if (StringUtils2.isNotEmpty(visitIdy) && visitIdy.equals(visitId)) {
											qrCode = JsonUtils.getString(object, "qrCode");
											qrValue = JsonUtils.getString(object, "qrValue");
											docName = JsonUtils.getString(object, "docName");
											deptName = JsonUtils.getString(object, "deptName");
											sex = JsonUtils.getString(object, "sex");
											age = JsonUtils.getString(object, "age");
											
											
											ampm = JsonUtils.getString(object, "ampm");
											// The raw ampm value is replaced by the result of
											// StringHelper.periodName before it is displayed.
											ampm = StringHelper.periodName(ampm);
											// The key is spelled "categorName", exactly as it is
											// read from the response.
											categoryName = JsonUtils.getString(object, "categorName");
											fee = JsonUtils.getString(object, "fee");
											patName = JsonUtils.getString(object, "patName");
											queueNum = JsonUtils.getString(object, "queueNum");

											showReportDetail();
											break;
										}
									} catch (Exception e) {
										// A JSON error on any entry ends the scan, so later
										// entries are never checked.
										break;
									}

								}
							}

						}
						// Notes are loaded whether or not a matching entry was found.
						loadReportNotes();

					} else if ("501".equals(code)) {
						// Code "501" calls getCaptcha instead of loading notes.
						getCaptcha();
					} else {
						// Other failure codes still load the notes, then show the server's
						// messageOut or a generic retry message.
						loadReportNotes();
						messageOut = JsonUtils.getString(rootJson, "messageOut");
						if (!TextUtils.isEmpty(messageOut)) {
							alertMyDialog(messageOut);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}

			} else if (restMethodType == REQUEST_CODE_NOTES) {
				code = JsonUtils.getString(rootJson, "code");
				if ("0".equals(code)) {
					JSONObject data = JsonUtils.getJSONObject(rootJson, "data");
					if (data != null) {
						// content is HTML. An empty value leaves notesView unchanged.
						String content = JsonUtils.getString(data, "content");
						if (StringUtils2.isNotEmpty(content)) {
							notesView.setText(Html.fromHtml(content));
						}
					}
				} else if ("501".equals(code)) {
					getCaptcha();
				} else {
					// On other failures a message is shown only if the server sent one; otherwise
					// the reply is silently dropped.
					String message = JsonUtils.getString(rootJson, "messageOut");
					if (StringUtils2.isNotEmpty(message)) {
						alertMyDialog(message);
					}
				}
			}
		}
	};

	// 获取挂号凭证的注意事项
	private void loadReportNotes() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}

		try {
			JSONObject bodyJson = new JSONObject();
			// Unlike the list request, hosId is sent empty here, and typeFlag is fixed at "11".
			bodyJson.put("hosId", "");
			bodyJson.put("psnId", AppPrefs.getString("psnId", ""));
			bodyJson.put("typeFlag", "11");

			// No loading dialog is shown for this request. Its reply reaches responseListener
			// tagged REQUEST_CODE_NOTES.
			httpRequester.request("10040401", bodyJson.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_CODE_NOTES);

		} catch (JSONException e) {

		}
	}

	// 显示挂号凭证信息
	private void showReportDetail() {
		// The code image and contract-number row appear only for qrCode "4" with a non-empty
		// qrValue. Otherwise both are hidden, and the rest of the voucher is still filled in.
		if (StringUtils2.isNotEmpty(qrCode) && qrCode.equals("4") && StringUtils2.isNotEmpty(qrValue)) {
			setViewVisiableBySynchronization(contractNoLayout);
			setViewVisiableBySynchronization(qrImage);
			contractNoView.setText(qrValue);
			if (!TextUtils.isEmpty(barcodeType) && barcodeType.equals("2")) {
				// The barcode is half the stored display width wide and a quarter of it high; with
				// the default of 480 that is 240 by 120 pixels.
				Bitmap image = BarcodeBitmapUtils.createBarcode(this, qrValue, AppPrefs.getInt("displayWidth", 480)/2, AppPrefs.getInt("displayWidth", 480)/4, false);
				qrImage.setImageBitmap(image);
			} else {
				showQrCode();
			}
		} else {
			setViewGoneBySynchronization(contractNoLayout);
			setViewGoneBySynchronization(qrImage);
		}

		queueNoView.setText(queueNum);
		deptNameView.setText(deptName);
		docNameView.setText(docName);
		patNameView.setText(patName);
		sexView.setText(sex);
		ageView.setText(age);
		ampmView.setText(ampm);
		feeView.setText(fee);
		categoryView.setText(categoryName);
		ampmView.setText(ampm);

		// The container and header are revealed only after every field has been set.
		setViewVisiableBySynchronization(reportContainer);
		setViewVisiableBySynchronization(headerBgView);

	}

	/**
	 * If encoding throws WriterException, nothing is set and qrImage keeps whatever it already
	 * held.
	 */
	private void showQrCode() {
		try {

			// Square QR code whose side is displayWidth/2 pixels, which is 240 with the default
			// width of 480.
			final Bitmap bitmap = QrCodeEncoder.createQrCode(qrValue, AppPrefs.getInt("displayWidth", 480)/2);
			// The encoded image is drawn onto a new bitmap of the same size and config, and that
			// copy is what the ImageView shows.
			Bitmap mbit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(mbit);
			canvas.drawBitmap(bitmap, 0, 0, null);
			if (bitmap != null) {
				qrImage.setImageBitmap(mbit);
			}

		} catch (WriterException ex) {

		}
	}

}
