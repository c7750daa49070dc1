/*
 * Shows a fixed payment-desk screen: onCreate inflates the layout, sets the title and runs the
 * setup hooks, dismissing its loading dialog between them. initViews and initData have empty
 * bodies, so no data is loaded.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.LoadingDialog;

public class PaySucessActivity extends BaseActivity {
    private final HttpRequester requestManager = new HttpRequester();
    private final LoadingDialog progressHelper = new LoadingDialog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_pay_sucess);
        setTitle("支付台");
        this.initViews();
        this.dismissLoading();
        initData();
    }

    private void initViews() {
    }

    private void dismissLoading() {
        progressHelper.dismiss();
    }

    private void initData() {
    }
}
