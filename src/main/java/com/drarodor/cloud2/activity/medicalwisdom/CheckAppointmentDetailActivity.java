/*
 * Shows a check-appointment detail screen filled with fixed sample values, plus one function
 * button whose label decides its action. The book-now label opens CheckAppointmentNoticeActivity
 * under request 62, and the rebook label asks for confirmation before finishing with RESULT_OK. A
 * successful return from the notice screen redraws the sample and sets resultChanged. Both the
 * title back button and the hardware back key then finish with RESULT_OK instead of
 * RESULT_CANCELED.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.view.CustomAlertDialog;

/**
 * 检查预约详情
 */
public class CheckAppointmentDetailActivity extends BaseActivity {

    private final static String LABEL_BOOK_NOW = "立即预约";
    private final static String LABEL_REBOOK = "重新预约";

    /**
     * Set once the notice screen returns RESULT_OK; it decides the result reported on back.
     */
    private boolean resultChanged = false;

    private TextView checkNameText;
    private ImageView statusImage;
    private LinearLayout functionLayout;
    private Button functionButton;

    private RelativeLayout usernameRow;
    private RelativeLayout idcardRow;
    private RelativeLayout hosNameRow;
    private RelativeLayout cardTypeRow;
    private RelativeLayout cardNumRow;
    private RelativeLayout invoiceNumRow;

    private TextView usernameText;
    private TextView idcardText;
    private TextView hosNameText;
    private TextView cardTypeHosText;
    private TextView cardTypeNameText;
    private TextView cardNumText;
    private TextView invoiceNumText;
    private TextView warningText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_appointment_detail);
        setTitle("检查申请");
        initViews();
        showSampleDetail();
    }

    private void initViews() {
        checkNameText = (TextView) findViewById(R.id.tv_check_name);
        statusImage = (ImageView) findViewById(R.id.iv_check_status);

        usernameRow = (RelativeLayout) findViewById(R.id.rl_username);
        idcardRow = (RelativeLayout) findViewById(R.id.rl_idcard);
        hosNameRow = (RelativeLayout) findViewById(R.id.rl_hos_name);
        cardTypeRow = (RelativeLayout) findViewById(R.id.rl_card_type);
        cardNumRow = (RelativeLayout) findViewById(R.id.rl_card_num);
        invoiceNumRow = (RelativeLayout) findViewById(R.id.rl_invoice_num);

        usernameText = (TextView) findViewById(R.id.tv_username);
        idcardText = (TextView) findViewById(R.id.tv_idcard);
        hosNameText = (TextView) findViewById(R.id.tv_hos_name);
        cardTypeHosText = (TextView) findViewById(R.id.tv_card_type_hos);
        cardTypeNameText = (TextView) findViewById(R.id.tv_card_type_name);
        cardNumText = (TextView) findViewById(R.id.tv_card_num);
        invoiceNumText = (TextView) findViewById(R.id.tv_invoice_num);
        warningText = (TextView) findViewById(R.id.tv_warming);

        functionLayout = (LinearLayout) findViewById(R.id.ll_btn_function);
        functionButton = (Button) findViewById(R.id.btn_appointment_function);
        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by comparing the button's visible text with the two label
                // constants, so they must match exactly.
                String btnStr = functionButton.getText().toString();
                if (StringUtils2.isNotBlank(btnStr) && btnStr.equals(LABEL_BOOK_NOW)) {
                    Intent intent = new Intent(CheckAppointmentDetailActivity.this, CheckAppointmentNoticeActivity.class);
                    startActivityForResult(intent, 62);
                } else if (StringUtils2.isNotBlank(btnStr) && btnStr.equals(LABEL_REBOOK)) {
                    showRebookDialog();
                }
            }
        });

        // rightButton is inherited from BaseActivity; here it acts like the back key, reporting
        // whether anything changed.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultChanged) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    private void showSampleDetail() {
        // Every call resets the status image and sets the button to the book-now label.
        statusImage.setImageResource(R.drawable.ic_mark_wyy);
        functionButton.setText(LABEL_BOOK_NOW);
        functionLayout.setVisibility(View.VISIBLE);
        checkNameText.setText("项目名称");
        usernameText.setText("李某某");
        idcardText.setText("11010119900101XXXX");
        hosNameText.setText("XXXX医院");
        cardTypeHosText.setText("XXXXX医院");
        cardTypeNameText.setText("就诊卡");
        cardNumText.setText("Y123123123");
        invoiceNumText.setText("87432474");
        warningText.setText("\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213\u6587\u5b57\u5185\u5bb93213");
    }

    private void showRebookDialog() {
        // The dialog cannot be cancelled by outside taps. "是" finishes with RESULT_OK, and "否" has
        // an empty listener.
        new CustomAlertDialog(this).build().setMessage("您确定重新预约核磁共振检查吗?").setPositiveButton("是",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton("否",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Only the first back press, with repeat count 0, is handled here. Held-key repeats and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
        {
            if (resultChanged) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 62 with RESULT_OK is acted on; any other result leaves the screen and the
        // flag unchanged.
        if (requestCode == 62 && resultCode == Activity.RESULT_OK) {
            showSampleDetail();
            resultChanged = true;
        }
    }
}
