/*
 * Lets the user pick a visit card and then opens the bed reservation details for it. On creation
 * it fills the name and ID number from stored preferences and asks the server for the person's
 * default card; when that answer arrives, whatever its outcome, it goes on to fetch a tip text
 * that is shown above the form only when non-empty. A card chosen on the card list screen replaces
 * the default through onActivityResult. All requests report to one responseCallback that branches
 * on the request id, and cancelling the loading dialog cancels the pending request.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 床位预约
 * 
 */
public class BedReserveActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Request ids passed with each call and matched in responseCallback to pick the handling
	 * branch.
	 */
	private static final int REQ_CARD_QUERY = 1;
	private static final int REQ_DEFAULT_CARD = 2;
	private static final int REQ_TIP = 3;
	private RelativeLayout rlUsername;
	private RelativeLayout rlIdcard;
	private RelativeLayout rlCardType;
	private RelativeLayout rlCardNum;

	private TextView tvCardType;
	private TextView tvCardNum;
	private EditText etIdcard;
	private EditText etUsername;

	private Button btnLookNow;

	/**
	 * Paging values sent by queryCardList: the first page, with up to 1000 cards.
	 */
	private int page = 1;
	private int pageSize = 1000;
	private String hospitalId;

	/**
	 * Card currently chosen, set either from the default-card response or from the card list
	 * screen; while null, the detail screen cannot be opened.
	 */
	private VisitCardBean visitCard;
	private TextView tvReportSearchTip;
	private String activityTitle;

	private final LoadingDialog loadingDialog = new LoadingDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_reserve);
		activityTitle = getIntent().getStringExtra("activityTitle");
		setTitle("床位预约");
		initViews();
		// The default-card request is asynchronous, so fillUserInfo below runs first and shows
		// empty card fields; the response fills them later through showVisitCard.
		queryDefaultCard();
		fillUserInfo();
	}

	/**
	 * 绑定控件并设置监听器
	 */
	private void initViews()
	{
		rlUsername = (RelativeLayout) findViewById(R.id.rl_username);
		rlIdcard = (RelativeLayout) findViewById(R.id.rl_idcard);
		rlCardType = (RelativeLayout) findViewById(R.id.rl_card_type);
		rlCardNum = (RelativeLayout) findViewById(R.id.rl_card_num);

		etUsername = (EditText) findViewById(R.id.tv_username);
		etIdcard = (EditText) findViewById(R.id.tv_idcard);

		tvCardType = (TextView) findViewById(R.id.tv_card_type);
		tvCardNum = (TextView) findViewById(R.id.tv_card_num);

		btnLookNow = (Button) findViewById(R.id.btn_looknow);
		tvReportSearchTip = (TextView) findViewById(R.id.tv_report_search_tip);
		btnLookNow.setOnClickListener(this);
	}

	/**
	 * 填充用户姓名、身份证号和就诊卡信息
	 */
	private void fillUserInfo()
	{
		// setSelection places the cursor after the prefilled text; a missing value leaves the
		// field blank.
		String userName = AppPrefs.getString("name", "");
		String userIdCard = AppPrefs.getString("idcard", "");
		if (StringUtils2.isNotEmpty(userName))
		{
			etUsername.setText(userName);
			etUsername.setSelection(userName.length());
		}
		else
		{
			etUsername.setText("");
		}

		if (StringUtils2.isNotEmpty(userIdCard))
		{
			etIdcard.setText(userIdCard);
			etIdcard.setSelection(userIdCard.length());
		}
		else
		{
			etIdcard.setText("");
		}
		showVisitCard();

		rlCardType.setOnClickListener(this);
	}

	/**
	 * 按钮的监听
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_card_type:
				Intent toVccardList = new Intent(this, VisitCardListActivity.class);
				toVccardList.putExtra("isVisitCardSelfFlag", true);
				toVccardList.putExtra("chooseCardType", 1);
				// Request code 50 must match the check in onActivityResult, which reads the chosen
				// card from the result.
				startActivityForResult(toVccardList, 50);
				break;

			case R.id.rl_hospital:
				Intent intent = new Intent(this, ChooseHospitalActivity.class);
				intent.putExtra("formWhere", "examSettlementInput");
				startActivityForResult(intent, 56);
				break;

			case R.id.btn_looknow:
				openBedReserveDetail();
				break;

			default:
				break;
		}
	}

	private void openBedReserveDetail()
	{
		// Only the card number and type are passed on; the name and ID number in the form are not.
		if (visitCard != null)
		{
			Intent toBedReserveDetail = new Intent(this, BedReserveDetailActivity.class);
			toBedReserveDetail.putExtra("cardNum", visitCard.getCardNum());
			toBedReserveDetail.putExtra("cardType", visitCard.getCardType());
			startActivity(toBedReserveDetail);
		}
		else
		{
			DialogUtils.showInfoDialog(BedReserveActivity.this, AppPrefs.getString("app_name", ""), "请选择您的就诊卡！", "确认");
		}
	}

	/**
	 * 显示就诊卡号和卡类型
	 */
	private void showVisitCard()
	{
		if (visitCard != null)
		{
			// Empty card fields are shown as blank text.
			tvCardNum.setText(TextUtils.isEmpty(visitCard.getCardNum()) ? "" : visitCard.getCardNum());
			tvCardType.setText(TextUtils.isEmpty(visitCard.getCardTypeName()) ? "" : visitCard.getCardTypeName());
		}
		else
		{
			tvCardNum.setText("");
			tvCardType.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == 50)
		{
			if (resultCode == RESULT_OK)
			{
				// Only a RESULT_OK return replaces the card; backing out keeps the previous
				// choice.
				visitCard = intent.getParcelableExtra("visitCardBean");
				showVisitCard();
			}
		}
	}

	/********************************** 网络请求 *************************************/
	/**
	 * 分页查询列表数据
	 */
	private void queryCardList()
	{
		if (!NetworkUtils.isConnected(this))
		{
			alertMyDialog(getString(R.string.no_network));
		}
		else
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("sysCode", AppPrefs.getString("sysCode", ""));
				json.put("divisionCode", AppPrefs.getString("divisionCode", ""));
				json.put("searchStr", "");
				json.put("page", page);
				json.put("orderStr", "");
				json.put("pageSize", pageSize);
				loadingDialog.show(BedReserveActivity.this, "", cancelCallback);
				httpRequester.request("300105", json.toString(), AppPrefs.getString("token", null), responseCallback, REQ_CARD_QUERY);
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * 获取默认就诊卡
	 */
	private void queryDefaultCard()
	{
		if (!NetworkUtils.isConnected(this))
		{
			showToast(getString(R.string.no_network));
		}
		else
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("psnId", AppPrefs.getString("psnId", ""));
				// Falls back to null when no sysCode is stored.
				json.put("sysCode", AppPrefs.getString("sysCode", null));
				loadingDialog.show(BedReserveActivity.this, "查询中...", cancelCallback);
				httpRequester.request("100203", json.toString(), AppPrefs.getString("token", ""), responseCallback, REQ_DEFAULT_CARD);
			}
			catch (JSONException e)
			{

			}
		}
	}

	/**
	 * 查询提示语
	 */
	private void queryReportTip()
	{
		if (!NetworkUtils.isConnected(this))
		{
			showToast(getString(R.string.no_network));
		}
		else
		{

			try
			{
				JSONObject json = new JSONObject();
				json.put("hosId", hospitalId);
				json.put("psnId", AppPrefs.getString("psnId", ""));
				json.put("typeFlag", "22");
				loadingDialog.show(BedReserveActivity.this, "正在查询中...", cancelCallback);
				httpRequester.request("10040401", json.toString(), AppPrefs.getString("token", ""), responseCallback, REQ_TIP);
			}
			catch (JSONException e)
			{

			}
		}
	}

	// ---------------------------------------数据回调---------------------------------------
	/**
	 * 服务器请求回调
	 */
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback()
	{
		@Override
		public void onResponse(String result, int cmdId)
		{
			JSONObject json = JsonUtils.parseObject(result);
			if (cmdId == REQ_DEFAULT_CARD)
			{
				if ("0".equals(JsonUtils.getString(json, "code")))
				{
					JSONObject dataJson = JsonUtils.getJSONObject(json, "data");
					if (dataJson != null)
					{
						JSONArray jsonArr = JsonUtils.getJSONArray(dataJson, "cardList");
						if (jsonArr != null && jsonArr.length() > 0)
						{
							// Every card whose defaultFlag is "1" is applied in turn, so if
							// several are flagged the last one stays selected; a card whose
							// parsing throws JSONException is logged and skipped.
							for (int i = 0; i < jsonArr.length(); i++)
							{
								try
								{
									JSONObject jsonObj = jsonArr.getJSONObject(i);
									String defaultFlag = JsonUtils.getString(jsonObj, "defaultFlag");
									if (defaultFlag != null && defaultFlag.equals("1"))
									{
										visitCard = new VisitCardBean(jsonObj);
										showVisitCard();
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				else if ("501".equals(JsonUtils.getString(json, "code")))
				{
					BaseActivity.getCaptcha();
				}
				else
				{
					// On other codes the server message is shown, or a generic retry message when
					// it is empty.
					String msg = JsonUtils.getString(json, "messageOut");
					if (StringUtils2.isNotEmpty(msg))
						alertMyDialog(msg);
					else
						alertMyDialog("网络不稳定，请稍后重试！");
				}
				// Runs after every default-card response, success or not, so the tip is always
				// requested next.
				queryReportTip();
			}

			else if (cmdId == REQ_TIP)
			{
				if (json != null)
				{
					if ("0".equals(JsonUtils.getString(json, "code")))
					{
						JSONObject dataJson = JsonUtils.getJSONObject(json, "data");
						if (dataJson != null)
						{
							String content = JsonUtils.getString(dataJson, "content");
							if (StringUtils2.isNotEmpty(content))
							{
								// The content is rendered as HTML markup rather than plain text.
								tvReportSearchTip.setText(Html.fromHtml(content));
							}
						}
					}
					else if ("501".equals(JsonUtils.getString(json, "code")))
					{
						BaseActivity.getCaptcha();
					}
					else
					{
						String msg = JsonUtils.getString(json, "messageOut");
						if (msg != null && !msg.equals(""))
							alertMyDialog(msg);
					}
				}
				// The tip view is shown only when it holds text after this response, whatever the
				// response code was.
				tvReportSearchTip.setVisibility(TextUtils.isEmpty(tvReportSearchTip.getText()) ? View.GONE : View.VISIBLE);
			}
			// Closes the loading dialog after every response, whichever id it carried.
			loadingDialog.dismiss();
		}
	};

	/**
	 * 加载框取消监听
	 */
	private final LoadingDialog.LoadingCallback cancelCallback = new LoadingDialog.LoadingCallback()
	{

		@Override
		public void onCancel()
		{
			// Cancelling the dialog also cancels the request in flight through the shared
			// httpRequester.
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};

}
