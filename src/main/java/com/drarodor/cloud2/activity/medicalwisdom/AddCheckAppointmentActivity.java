/*
 * Lets the user add an examination appointment by hand, by picking a hospital and a visit card and
 * tapping submit. onCreate binds the views, fills the patient's name and ID number from AppPrefs,
 * and then starts network loads. The hospital list is loaded only when AppConfig.isTypeThree() is
 * true; otherwise the stored hosId is used. The card list is always loaded. Both loads share one
 * requestCallback, which tells them apart by request code and fills hosId, hosName and
 * selectedCard. The picker activities report back through onActivityResult, and refreshCardInfo
 * then decides whether the chosen card still matches the current hospital.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.drarodor.cloud2.view.CustomAlertDialog;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCheckAppointmentActivity extends BaseActivity {

	private RelativeLayout cardTypeLayout;

	private RelativeLayout cardNumLayout;

	private TextView cardTypeHosText;

	private TextView cardTypeNameText;

	private TextView cardNumText;

	private Button submitButton;

	// 选中的医院
	private String hosId;
	/**
	 * Set from the first usable entry in the hospital list response, or from AppPrefs after
	 * ChooseHospitalActivity returns. It is only used for the title row.
	 */
	private String hosName;
	// 选中的卡
	private VisitCardBean selectedCard;

	/**
	 * One dialog serves both network loads, so each response dismisses it and a cancel from the
	 * user aborts whatever request is running.
	 */
	private final LoadingDialog loadingDialog = new LoadingDialog();

	/**
	 * Codes passed to httpRequester so requestCallback can tell a hospital-list reply from a
	 * card-list reply. They are separate from the literal activity request codes 50 and 56.
	 */
	private static final int HOS_LIST_REQUEST = 0x01;
	private static final int CARD_LIST_REQUEST = 0x02;

	private RelativeLayout hosNameLayout;
	private RelativeLayout usernameLayout;
	private RelativeLayout idcardLayout;
	private RelativeLayout receiptNumLayout;

	private TextView hosNameText;
	private TextView usernameText;
	private TextView idcardText;

	private EditText receiptNumEdit;
	private TextView addTipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_check_appointment);
		setTitle("手动添加预约");

		// Views must be bound first because initData writes straight into usernameText, idcardText
		// and hosNameLayout.
		initViews();

		initData();
	}

	private void initViews() {

		// 医院名称区
		hosNameLayout = (RelativeLayout) findViewById(R.id.rl_hos_name);
		// 患者姓名区
		usernameLayout = (RelativeLayout) findViewById(R.id.rl_username);
		// 身份证号区
		idcardLayout = (RelativeLayout) findViewById(R.id.rl_idcard);
		// 就诊卡类型
		cardTypeLayout = (RelativeLayout) findViewById(R.id.rl_card_type);
		// 就诊卡号
		cardNumLayout = (RelativeLayout) findViewById(R.id.rl_card_num);
		// 收据区
		receiptNumLayout = (RelativeLayout) findViewById(R.id.rl_receipt_num);
		// 手动添加预约界面控件
		hosNameText = (TextView) findViewById(R.id.tv_hos_name);
		usernameText = (TextView) findViewById(R.id.tv_username);
		idcardText = (TextView) findViewById(R.id.tv_idcard);
		cardTypeHosText = (TextView) findViewById(R.id.tv_card_type_hos);
		cardTypeNameText = (TextView) findViewById(R.id.tv_card_type_name);
		cardNumText = (TextView) findViewById(R.id.tv_card_num);
		receiptNumEdit = (EditText) findViewById(R.id.et_receipt_num);
		addTipText = (TextView) findViewById(R.id.tv_add_appointment_tip);
		// 添加预约按钮
		submitButton = (Button) findViewById(R.id.btn_add_check_appointment);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				addAppointment();
			}
		});

		// 医院名称区 点击事件
		hosNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddCheckAppointmentActivity.this,
						ChooseHospitalActivity.class);
				intent.putExtra("formWhere", "addCheckAppointment");
				// 56 is the code that onActivityResult checks. The chosen hospital comes back
				// through AppPrefs, not through the result Intent.
				startActivityForResult(intent, 56);
			}
		});

		// 就诊卡类型区 点击事件
		cardTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseVisitCard();
			}
		});

		// Tapping the card-number row opens the same card picker as the card-type row.
		cardNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseVisitCard();
			}
		});
	}

	// 打开就诊卡列表选择就诊卡
	private void chooseVisitCard() {
		Intent intent = new Intent(this, VisitCardListActivity.class);
		// Request code 50 is matched in onActivityResult, which reads the picked card from the
		// "visitCardBean" Parcelable extra.
		intent.putExtra("isVisitCardSelfFlag", true);
		intent.putExtra("chooseCardType", 1);
		startActivityForResult(intent, 50);
	}

	/**
	 * 初始化基本数据
	 */
	private void initData() {

		// 姓名
		String psnName = AppPrefs.getString("name", "");
		usernameText.setText(psnName);
		// 身份证号
		String idCard = AppPrefs.getString("idcard", "");
		idcardText.setText(idCard);

		// 初始化医院列表
		if (AppConfig.isTypeThree()) {
			hosNameLayout.setVisibility(View.VISIBLE);

			loadHospitalList();
		} else {
			hosNameLayout.setVisibility(View.GONE);

			// hosName is not set on this path; only the id is needed for matching cards in
			// refreshCardInfo.
			hosId = AppPrefs.getString("hosId", "");
		}
		// 初始化就诊卡列表
		loadVisitCards();
	}

	/**
	 * 点击添加按钮
	 */
	// 随机显示结果
	private void addAppointment() {
		// nextInt(3) gives 0, 1 or 2 with equal chance, so each tap shows one of two alerts or
		// closes the screen. No request is sent and the receipt number is not read.
		int index = new Random().nextInt(3);
		switch (index) {
		case 0:
			showAlert("未查询到可预约项目，您可重新输入收据号查询");
			break;
		case 1:
			showAlert("收据号***的检查项目已添加，请重新输入收据号查询添加");
			break;
		case 2:
			// 添加成功返回上页
			int result = -1;
			// -1 is the value of Activity.RESULT_OK, so the caller sees a successful result.
			setResult(result);
			finish();
			break;

		}

	}

	// 弹出对话框
	private void showAlert(String msg) {
		// The dialog cannot be dismissed by back or outside touch; the close button's empty
		// listener is the only way out.
		new CustomAlertDialog(this).build().setTitle("提示").setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("关闭", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				}).show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// Both branches end in refreshCardInfo because either a new card or a new hospital can
		// change whether the card may be shown.
		if (requestCode == 50
				&& resultCode == RESULT_OK) {
			selectedCard = data
					.getParcelableExtra("visitCardBean");
			refreshCardInfo();
		} else if (requestCode == 56
				&& resultCode == RESULT_OK) {
			this.hosId = AppPrefs.getString("hosId", "");
			this.hosName = AppPrefs.getString("hosName", "");
			// A blank name leaves the previous hospital text on screen while hosId still changes.
			if (StringUtils2.isNotBlank(hosName)) {
				hosNameText.setText(hosName);
			}
			refreshCardInfo();
		}
	}

	/**
	 * 刷新卡信息
	 */
	private void refreshCardInfo() {
		// A card is shown when it has no hospital id or its hospital id equals the current hosId.
		// For example, a card for hospital "A" stays visible while hosId is "A". After the user
		// switches to "B", the three fields are cleared, but selectedCard itself is kept.
		if (selectedCard != null
				&& (TextUtils.isEmpty(selectedCard.getHosId()) || selectedCard
						.getHosId().equals(this.hosId))) {
			cardNumText
					.setText(TextUtils.isEmpty(selectedCard.getCardNum()) ? ""
							: selectedCard.getCardNum());
			cardTypeNameText
					.setText(TextUtils.isEmpty(selectedCard.getCardTypeName()) ? ""
							: selectedCard.getCardTypeName());
			cardTypeHosText
					.setText(TextUtils.isEmpty(selectedCard.getHosName()) ? ""
							: selectedCard.getHosName());
		} else {
			cardNumText.setText("");
			cardTypeNameText.setText("");
			cardTypeHosText.setText("");
		}
	}

	/**
	 * 加载医院列表
	 */
	private void loadHospitalList() {
		// 请求服务器
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// Unlike loadVisitCards, which only toasts, a missing network here raises a dialog.
			// The card load still runs afterwards from initData.
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("sysCode",
						AppPrefs.getString("sysCode", ""));
				paramJson.put("divisionCode",
						AppPrefs.getString("divisionCode", ""));
				paramJson.put("searchStr", "");
				paramJson.put("page", 1);
				paramJson.put("orderStr", "");
				// 默认加载1000个大小
				paramJson.put("pageSize", 1000);
				this.loadingDialog.show(AddCheckAppointmentActivity.this, "",
						this.loadingCallback);
				// "300105" and "100203" are the service codes for the two calls. Both replies land
				// in requestCallback.
				httpRequester.request("300105",
						paramJson.toString(),
						AppPrefs.getString("token", null),
						this.requestCallback, HOS_LIST_REQUEST);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 加载就诊卡列表
	 */
	private void loadVisitCards() {

		// 请求服务器
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("psnId",
						AppPrefs.getString("psnId", ""));
				paramJson.put("sysCode",
						AppPrefs.getString("sysCode", null));

				this.loadingDialog.show(AddCheckAppointmentActivity.this,
						"查询中...", this.loadingCallback);
				httpRequester.request("100203",
						paramJson.toString(),
						AppPrefs.getString("token", ""),
						this.requestCallback, CARD_LIST_REQUEST);
			} catch (JSONException e) {
			}
		}
	}

	// 解析网络返回数据
	private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String result, int request) {
			// For CARD_LIST_REQUEST the parsed object is used without the null check that the
			// hospital branch has.
			JSONObject jsonObject = JsonUtils.parseJson(result);

			// 解析查询医院列表数据
			if (request == HOS_LIST_REQUEST) {
				if (jsonObject != null) {
					if ("0".equals(JsonUtils.getString(
							jsonObject, "code"))) {
						JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
						if (dataObject != null) {
							JSONArray dataArray = JsonUtils.getJsonArray(dataObject,
									"hosList");
							if (dataArray != null && dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject bean = JsonUtils.getArrayItem(dataArray, i);
									ServerDataParser parser = new ServerDataParser();
									HospitalBean hospitalBean = parser
											.parseHospital(bean);
									String ifClickFlag = hospitalBean
											.getIfClick();
									String isShowFlag = hospitalBean
											.getIsShow();
									// A null flag counts as allowed, so hospitals missing either
									// field still qualify. Only an explicit non-matching code
									// skips an entry.
									if ((ifClickFlag == null || ifClickFlag
											.equals(CommonCodes.ClickableFlag.TURE
													.getCode()))
											&& (isShowFlag == null || isShowFlag
													.equals(CommonCodes.DisplayResult.TURE
															.getCode()))) {
										hosName = hospitalBean.getHosName();
										if (hosName != null
												&& !hosName.equals("")) {
											hosNameText.setText(hosName);
										}
										hosId = hospitalBean.getHosId();
										// The first qualifying hospital becomes the default, so
										// list order decides the preselection.
										break;
									}
								}
							}
						}
					} else if ("501".equals(JsonUtils.getString(jsonObject,
							"code"))) {
						// 验证session过期
						BaseActivity.getCaptcha();
					} else {
						// 返回提示信息
						String msg2 = JsonUtils.getString(jsonObject,
								"messageOut");
						// An error without messageOut is silently ignored here, while the card
						// branch falls back to a generic retry message.
						if (msg2 != null && !msg2.equals("")) {
							alertMyDialog(msg2);
						}

					}
				}
			} else if (request == CARD_LIST_REQUEST) {
				if ("0".equals(JsonUtils.getString(
						jsonObject, "code"))) {
					JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
					if (dataObject != null) {
						JSONArray dataArray = JsonUtils.getJsonArray(dataObject, "cardList");
						if (dataArray != null && dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); ++i) {
								try {
									JSONObject bean = dataArray
											.getJSONObject(i);
									String defaultFlag = JsonUtils.getString(bean,
											"defaultFlag");
									// 1.选择默认卡
									if (defaultFlag != null
											&& defaultFlag.equals("1")) {
										// The loop does not stop at a match, so if several cards
										// are flagged "1" the last one stays selected. A card
										// whose hospital differs from hosId is kept but shown
										// blank.
										selectedCard = new VisitCardBean(bean);
										refreshCardInfo();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else if (JsonUtils.getString(jsonObject, "code")
						.equals("501")) {
					// 验证session过期
					BaseActivity.getCaptcha();
				} else {

					// 返回提示信息
					String message = JsonUtils.getString(jsonObject,
							"messageOut");
					if (StringUtils2.isNotBlank(message)) {
						alertMyDialog(message);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}

			// Reached for every reply, including errors, so the shared dialog always closes once a
			// response arrives.
			loadingDialog.dismiss();
		}
	};

	/**
	 * Cancelling the dialog aborts the active request through the httpRequester inherited from
	 * BaseActivity, so requestCallback is not expected to run.
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};
}
