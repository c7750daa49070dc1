/*
 * Lets the user type or pick a prepayment top-up amount and hands it to ToPayWebActivity. Preset
 * buttons write into the amount field, and the field's watcher keeps chargeAmount in step with it.
 * The charge button re-reads the field, rejects empty or zero amounts, appends ".00" and opens the
 * payment page with request code 136. When that page returns under 136, this screen sets result
 * 153 and closes, whatever the payment outcome.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 预交金充值
 */
public class ChargeActivity extends BaseActivity {

    private TextView chargeNoticeText;
    private Button gotoChargeButton;
    private Button cancelChargeButton;
    private EditText amountEdit;
    private Button radio500;
    private Button radio1000;
    private Button radio1500;
    private Button radio2000;
    private Button radio5000;
    private Button radio10000;
    private Button radio15000;
    private Button radio20000;
    /**
     * Whole-number amount; 0 stands for an empty field.
     */
    private int chargeAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        setTitle("预交金充值");
        initViews();
        initListeners();
    }

    private void initViews() {
        chargeNoticeText = (TextView) findViewById(R.id.charge_notice);
        gotoChargeButton = (Button) findViewById(R.id.goto_charge);
        cancelChargeButton = (Button) findViewById(R.id.cancel_charge);
        amountEdit = (EditText) findViewById(R.id.charge_edit);
        radio500 = (Button) findViewById(R.id.radio_500);
        radio1000 = (Button) findViewById(R.id.radio_1000);
        radio1500 = (Button) findViewById(R.id.radio_1500);
        radio2000 = (Button) findViewById(R.id.radio_2000);
        radio5000 = (Button) findViewById(R.id.radio_5000);
        radio10000 = (Button) findViewById(R.id.radio_10000);
        radio15000 = (Button) findViewById(R.id.radio_15000);
        radio20000 = (Button) findViewById(R.id.radio_20000);
    }

    private void initListeners() {
        // The notice text is taken from the "chargeNotice" Intent extra and set here, before the
        // listeners are attached.
        String chargeNotice = getIntent().getStringExtra("chargeNotice");
        chargeNoticeText.setText(chargeNotice);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = s.toString();
                if (!TextUtils.isEmpty(amount)) {
                    // Parses the field as an integer on each edit, and clearing the field resets
                    // the amount to 0.
                    chargeAmount = Integer.valueOf(amount);
                } else {
                    chargeAmount = 0;
                }
            }
        });
        radio500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets go through setAmount, so the text watcher updates chargeAmount exactly
                // as typed input would.
                setAmount("500");
            }
        });
        radio1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("1000");
            }
        });
        radio1500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("1500");
            }
        });
        radio2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("2000");
            }
        });
        radio5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("5000");
            }
        });
        radio10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("10000");
            }
        });
        radio15000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("15000");
            }
        });
        radio20000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount("20000");
            }
        });
        gotoChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    alertMyDialog("请先输入充值金额");
                } else {
                    // The amount is parsed again from the field at click time rather than relying
                    // on the watcher's value.
                    chargeAmount = Integer.valueOf(amountEdit.getText().toString());
                    // Zero is rejected, so "0" or "000" both trigger the prompt.
                    if(chargeAmount == 0){
                        alertMyDialog("请输入整数充值金额");
                    }else{
                        // This local string shadows the field. Built from an int, it never
                        // contains ".", so ".00" is always appended; for example, 1500 becomes
                        // "1500.00".
                        String chargeAmount = "" + ChargeActivity.this.chargeAmount;
                        if (!chargeAmount.contains(".")) {
                            chargeAmount += ".00";
                        }
                        // The payment URL comes from a preference scoped by the stored hosId,
                        // defaulting to empty.
                        ToPayWebActivity.startChargePay(ChargeActivity.this, CommonCodes.ServiceType.CHARGE.getCode(), chargeAmount, AppPrefs.getScopedString("HRREN_PAYFOR_URL", AppPrefs.getString("hosId", ""), ""), 136);
                    }
                }
            }
        });
        cancelChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setAmount(String amount) {
        // Moves the cursor to the end of the inserted text; for example, "10000" puts it at
        // position 5.
        amountEdit.setText(amount);
        if (!TextUtils.isEmpty(amount)) {
            int len = amount.length();
            amountEdit.setSelection(len);
        }
    }

    /**
     * Clears the field, restores the hint and hides the soft keyboard if the input method is
     * active.
     */
    private void resetAmountInput() {
        amountEdit.setText("");
        amountEdit.setHint("请输入整数充值金额");
        InputMethodManager imm = (InputMethodManager) amountEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(amountEdit.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code under request 136 closes this screen with result 153.
        if (requestCode == 136) {
            setResult(153);
            finish();
        }
    }

}
