/*
 * Shows a medical-insurance cost breakdown passed in by the caller and starts the web cashier for
 * payment. Each labelled row is filled from an intent extra and hidden when that extra is empty.
 * The pay button hands the order, hospital and pay type to ToPayWebActivity with the hospital's
 * stored pay URL. The cashier's result code is passed back to this screen's caller, and then this
 * screen closes.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 医保卡支付：显示医保预结算的费用分解（医保统筹、个人账户、个人自付），个人自付部分到网页收银台支付，
 * 收银台返回的结果原样交回调用页
 */
public class HmylPayActivity extends BaseActivity {

    /**
     * Request code for the cashier; onActivityResult reacts to no other code.
     */
    private static final int REQUEST_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hmyl_pay);
        setTitle("医保支付");

        final Intent intent = getIntent();
        showRow(R.id.tv_medicare_type, "医保类型：", intent.getStringExtra("cardTypeName"));
        showRow(R.id.tv_disease_name, "疾病类型：", intent.getStringExtra("diseaseName"));
        showRow(R.id.tv_medical_card, "医保卡号：", intent.getStringExtra("medicalCard"));
        showRow(R.id.tv_total_fee, "费用总额（元）：", intent.getStringExtra("total_fee"));
        showRow(R.id.tv_medicare_plan_pay_fee, "医保统筹支付（元）：", intent.getStringExtra("medicarePlanPayFee"));
        showRow(R.id.tv_personal_account_pay_fee, "个人账户支付（元）：", intent.getStringExtra("PERSONAL_ACCOUNT_PAY_FEE"));
        showRow(R.id.tv_personal_pay_fee, "个人自付（元）：", intent.getStringExtra("personalPayFee"));

        // Extras are read at click time from the same intent. When "payWebType" is absent, the
        // REGISTER service code is used.
        findViewById(R.id.btn_pay_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hosId = intent.getStringExtra("hosId");
                // The pay URL is looked up under "HRREN_PAYFOR_URL" scoped to hosId. If it is
                // empty, ToPayWebActivity shows a toast and closes itself.
                ToPayWebActivity.startPayForOrder(HmylPayActivity.this, intent.getStringExtra("orderId"), hosId,
                        intent.getIntExtra("payWebType", CommonCodes.ServiceType.REGISTER.getCode()),
                        AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, ""), REQUEST_PAY);
            }
        });
    }

    /**
     * Sets label plus value on the view, then hides the row when value is null or empty. A missing
     * extra therefore never shows up as a bare label.
     */
    private void showRow(int viewId, String label, String value) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(label + value);
        textView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is forwarded; the result Intent data is dropped. The caller decides what
        // the code means.
        if (requestCode == REQUEST_PAY) {
            setResult(resultCode);
            finish();
        }
    }
}
