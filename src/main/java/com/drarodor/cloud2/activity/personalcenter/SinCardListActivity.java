/*
 * Shows the state of the user's social security card and refreshes it each time the screen
 * resumes. querySocialSecurityCard posts the stored psnId, name and idcard to request "210101"
 * while a cancellable loading dialog is shown. On code "0" the callback parses "data" into
 * creditPayInfo, and showCardInfo picks the visible views from its status. The "绑卡" button reads
 * the same object to open HebBindSinCardActivity. Error replies either offer to open an external
 * bank app or show the server message.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CreditPayInfo;
import com.drarodor.cloud2.activity.medicalwisdom.HebBindSinCardActivity;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SinCardListActivity extends BaseActivity {
	private final LoadingDialog spareLoadingDialog = new LoadingDialog();
	private TextView cardNumber, txSubmit, tvNoCard;
	private View llCardLinear;
	/**
	 * Replaced only when a successful response carries a data object; read both by showCardInfo
	 * and by the bind button's click handler.
	 */
	private CreditPayInfo creditPayInfo;
    private static final int REQUEST_CODE_QUERY = 0x33;
    private final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpRequester httpRequester = new HttpRequester();
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sin_card);
		setTitle("我的社保卡");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Querying here rather than in onCreate also refreshes the card state after returning from
        // the bind screen.
        querySocialSecurityCard();
	}

	private void initView() {
		cardNumber = (TextView) findViewById(R.id.tv_card_num);
		llCardLinear = (View) findViewById(R.id.card_layout);
		tvNoCard = (TextView) findViewById(R.id.tv_no_visitcard);
		txSubmit = findViewById(R.id.txt_submit);
		txSubmit.setText("绑卡");
		// Hidden at first; showCardInfo shows it only for status "1".
		txSubmit.setVisibility(View.GONE);
        txSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (creditPayInfo != null) {
					String status = creditPayInfo.getStatus();
					String bindUrl = creditPayInfo.getBindSignUrl();
					// Both conditions are needed, so status "1" with an empty bind URL makes the
					// click do nothing.
					if ("1".equals(status) && !TextUtils.isEmpty(bindUrl)) {
						Intent intent = new Intent(SinCardListActivity.this, HebBindSinCardActivity.class);
						intent.putExtra("url", bindUrl);
						startActivity(intent);
					}
				}
            }
        });
	}
	
    private final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	SinCardListActivity.this.finish();
        }
    };

    private void showNotEligibleDialog() {
        String prompt = AppConfigUtil.getValue("app_name", this);
        DialogUtils.showDialog(SinCardListActivity.this, prompt, "您无资格绑定社保卡",
                "确定", finishClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 调用查询接口
     */
    private void querySocialSecurityCard() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject params = new JSONObject();
            try {
                // hosId is always sent as an empty string.
                params.put("hosId", "");
                params.put("psnId", AppPrefs.getString("psnId", ""));
                params.put("name", AppPrefs.getString("name", ""));
                params.put("idCard", AppPrefs.getString("idcard", ""));
            } catch (JSONException e) {
                LogUtils.debug(e.getMessage());
            }
            // Cancelling the dialog runs loadingCancelListener, which cancels the pending request
            // and dismisses the dialog.
            loadingHelper.show(this, "正在查询中...", loadingCancelListener);
            httpRequester.request("210101", params.toString(), AppPrefs.getString("token", null),
            		responseCallback, REQUEST_CODE_QUERY);
        }
    }

    /**
     * 取消加载回调
     */
    LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingHelper.dismiss();
        }
    };

    /**
     * 响应回调
     */
    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int requestCode) {
            JSONObject jsonObject = JsonUtils.parseJson(result);
            // Dismissed before the request code is checked, so any reply closes the loading
            // dialog.
            loadingHelper.dismiss();
            if (requestCode == REQUEST_CODE_QUERY) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(jsonObject,"data");
                    // A success reply without a data object shows the no-card view and no message.
                    if (data != null) {
                    	creditPayInfo = JSON.parseObject(data.toString(), CreditPayInfo.class);
                    	showCardInfo();
					} else {
						showNoCardView();
					}
                } else {
                    //用户未绑定，请到银行APP进行注册
                	String error = JsonUtils.getString(jsonObject, "messageOut");
					// Matched as a substring of messageOut; only this case offers the register
					// dialog, whose cancel button is bound to the do-nothing emptyClickListener.
					if (StringUtils2.isNotBlank(error) && error.contains("未开通")) {
						String prompt = AppConfigUtil.getValue("app_name", SinCardListActivity.this);
						DialogUtils.showConfirmDialog(SinCardListActivity.this, prompt,"您未注册哈尔滨直销银行APP，现在去注册？",
								"取消", "去注册", emptyClickListener, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openBankApp(SinCardListActivity.this);
									}
								});
					}  else if (StringUtils2.isNotBlank(error)){
                		alertMyDialog(error);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
                }
            }
        }
    };
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void showCardInfo() {
    	if (creditPayInfo != null) {
			String medicalNum = creditPayInfo.getMedicalInsuranceNum();
			String status = creditPayInfo.getStatus();
			// Status "0" means not eligible, "1" means a card can be bound, and "2" or "3" show
			// the card number; any other status leaves the views as they were.
			if ("0".equals(status)) {
				// Calls showNoCardView for the visibility changes first, then replaces its text.
				showNoCardView();
				tvNoCard.setText("您暂无资格开通社保卡功能");
				txSubmit.setVisibility(View.GONE);
			} else if ("1".equals(status)) {
				tvNoCard.setVisibility(View.VISIBLE);
				tvNoCard.setText("您还没有添加社保卡");
				llCardLinear.setVisibility(View.GONE);
				txSubmit.setVisibility(View.VISIBLE);
			} else if ("2".equals(status) || "3".equals(status)) {
				txSubmit.setVisibility(View.GONE);
				// For example, status "2" with an empty insurance number shows "未查询到您的社保卡号"
				// instead of the card layout.
				if (TextUtils.isEmpty(medicalNum)) {
					tvNoCard.setVisibility(View.VISIBLE);
					tvNoCard.setText("未查询到您的社保卡号");
					llCardLinear.setVisibility(View.GONE);
				} else {
					cardNumber.setText(creditPayInfo.getMedicalInsuranceNum());
					tvNoCard.setVisibility(View.GONE);
					llCardLinear.setVisibility(View.VISIBLE);
				}
			}
		} else {
			showNoCardView();
		}
	}

	private void showNoCardView() {
    	tvNoCard.setVisibility(View.VISIBLE);
    	llCardLinear.setVisibility(View.GONE);
    }

    /**
     * startActivity throws when no installed app handles the URI; the catch turns that into a
     * dialog whose title falls back to "提示" when app_name is not stored.
     */
    private void openBankApp(Context context){
        Uri uri = null;
        try {
            uri = Uri.parse("hrbdirectbank://partner.example?method=003");
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            DialogUtils.showDialogAlt(context, AppPrefs.getString("app_name","提示"),
                    "您的设备没有安装[哈尔滨银行直销银行]", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }
    
}
