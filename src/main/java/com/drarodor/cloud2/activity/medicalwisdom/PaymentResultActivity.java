/*
 * Reports a fixed successful payment result for the order to the server as soon as the screen
 * opens, then shows success or failure and returns to the caller. onCreate reads the order id,
 * service type and hospital id from the intent, binds the views and calls submitPayResult, whose
 * reply lands in responseCallback. Either outcome starts a four-second countdown. The countdown,
 * the back key, the title view and the button all end in finishWithResult, which gives the caller
 * RESULT_OK only if mPaySuccess was set by a reply with code "0".
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentResultActivity extends BaseActivity {
    /**
     * Request code passed to the requester and checked in responseCallback, so only this call's
     * reply updates the screen.
     */
    private static int REQUEST_PAY_RESULT = 0x001;
    private String mOrderId;
    private int mPayWebType;
    private String mHosId;
    private String mPsnId;

    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_HOS_ID = "hosId";

    /**
     * Starts false and turns true only in the success branch of responseCallback; finishWithResult
     * reads it to choose RESULT_OK or RESULT_CANCELED.
     */
    private boolean mPaySuccess;

    /**
     * Held so a restart can cancel the previous timer and onDestroy can stop a pending onFinish
     * from acting on a destroyed activity.
     */
    private CountDownTimer mCountDownTimer;
    private ImageView ivIminterface;
    private ImageView staticImg;
    private TextView textView1;
    private Button button;
    private final HttpRequester mRequester = new HttpRequester();
    private final LoadingDialog mProgressHelper = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result_layout);
        setTitle("支付台");
        // payWebType defaults to 0 when absent; both finishWithResult and submitPayResult compare
        // it against the REGISTER and EXAM_SETTLEMENT codes.
        mPayWebType = getIntent().getIntExtra("payWebType", 0);
        mOrderId = getIntent().getStringExtra("orderId");
        mHosId = getIntent().getStringExtra("hosId");
        mPsnId = AppPrefs.getString("psnId", "");
        mPaySuccess = false;
        initViews();
        submitPayResult();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.iv_backtitle);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        textView1 = (TextView) findViewById(R.id.tv_state_tip);
        ivIminterface = (ImageView) findViewById(R.id.iv_im_waiting);
        staticImg = (ImageView) findViewById(R.id.iv_status);
        button = (Button) findViewById(R.id.btn_back_timer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
    }

    private void startBackCountDown() {
        // Cancel any running countdown first so two timers never both call finishWithResult.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Four seconds in total with a tick each second; onFinish closes the screen through the
        // same path as the back key.
        mCountDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onFinish() {
                finishWithResult();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 3998 ms left shows as 3s and 999 ms as 0s.
                long s = (millisUntilFinished / 1000);
                button.setText("返回 (" + s + "s)");
            }
        }.start();
    }

    private void finishWithResult() {
        // Both service types set the result the same way; any other payWebType matches neither
        // branch, so none of the close paths finish the activity.
        if (mPayWebType == CommonCodes.ServiceType.EXAM_SETTLEMENT.getCode()) {
            setResult(mPaySuccess ? RESULT_OK : RESULT_CANCELED);
            finish();
        } else if (mPayWebType == CommonCodes.ServiceType.REGISTER.getCode()) {
            setResult(mPaySuccess ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    private void submitPayResult() {
        // Without a network no request is sent and the views keep their layout state; the user can
        // still leave through back, which sets RESULT_CANCELED for the two known types.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // A JSONException part way through is only logged, and the request below still goes out
        // with whatever fields were put so far.
        JSONObject json = new JSONObject();
        try {
            json.put("hosId", AppPrefs.getString("hosId", ""));
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("clientIp", getIp());
            json.put("orderFee", "0.00");
            json.put("orderId", mOrderId);
            // The pay time is the device clock at submission, not a time taken from any payment
            // reply.
            json.put("payTime", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            json.put("payType", "7");
            json.put("resultCode", "115");
            json.put("resultMessage", "支付成功");

            // infoType stays empty for service types other than REGISTER ("1") and EXAM_SETTLEMENT
            // ("2").
            String infoType = "";
            if (mPayWebType == CommonCodes.ServiceType.REGISTER.getCode()) {
                infoType = "1";
            } else if (mPayWebType == CommonCodes.ServiceType.EXAM_SETTLEMENT.getCode()) {
                infoType = "2";
            }
            json.put("infoType", infoType);
            // The order id is sent a second time as the trade number.
            json.put("tradeNo", mOrderId);
        } catch (JSONException e) {
            LogUtils.log(e.getMessage());
        }
        // The token is null when none is stored; the reply comes back to responseCallback tagged
        // with REQUEST_PAY_RESULT.
        mRequester.request("100720", json.toString(), AppPrefs.getString("token", null), responseCallback, REQUEST_PAY_RESULT);
    }

    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(String result, int requestCode) {
            JSONObject json = JsonUtils.parseObject(result);
            mProgressHelper.dismiss();
            if (requestCode == REQUEST_PAY_RESULT) {
                // Only a code of "0" counts as success; any other code takes the failure branch.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    textView1.setText(getString(R.string.info_insurance_result_success));
                    mPaySuccess = true;
                    setViewVisiableBySynchronization(staticImg);
                    staticImg.setImageResource(R.drawable.icon_success);
                    ivIminterface.setImageResource(R.drawable.icon_mi_pay_success);

                    // The button is made visible only on success; the failure branch leaves its
                    // visibility as it was, yet its countdown still closes the screen.
                    setViewVisiableBySynchronization(button);

                    startBackCountDown();
                } else {
                    textView1.setText("医保结算失败！");
                    setViewVisiableBySynchronization(staticImg);
                    staticImg.setImageResource(R.drawable.icon_mi_fail);
                    ivIminterface.setImageResource(R.drawable.icon_mi_pay_fail);
                    startBackCountDown();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the default finish is skipped and finishWithResult sets the result
        // instead.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its onFinish cannot fire after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
