/*
 * Fetches the credit-care agreement from the server, renders it as HTML and lets the user accept
 * or decline. onCreate wires the buttons and WebView settings and sends the agreement request at
 * once. Its callback loads the returned content and only then installs clients that keep link
 * navigation inside the WebView and drive the progress bar. Accepting opens the contract screen
 * and closes this one; declining, the title button or the back key just close it. The activity's
 * pause and resume are forwarded to the WebView.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditSeekingAgreementActivity extends BaseActivity {
    /**
     * Tag for the agreement request, checked in agreementCallback.
     */
    private static final int REQUEST_AGREEMENT = 0x01;
    private WebView agreementWebView;
    private ProgressBar progressBar;
    private Button disagreeButton;
    private Button agreeButton;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_notice_update);
        agreementWebView = (WebView) findViewById(R.id.web_register_notice);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        disagreeButton = (Button) findViewById(R.id.btn_not_agree);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        setTitle("信用就医协议");
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing right after startActivity removes this screen from the back stack, so
                // back from the contract screen does not return here.
                Intent intent = new Intent(CreditSeekingAgreementActivity.this, CreditContractActivity.class);
                startActivity(intent);
                finish();
            }
        });
        agreementWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = agreementWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Runs on every creation, including when Android recreates the activity, so the agreement
        // is fetched anew each time.
        queryAgreement();
        rightButton = (Button)findViewById(R.id.iv_backtitle);
    	rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
    }

	private void queryAgreement() {
		if(NetworkUtils.isConnected(this)) {
    		// A JSONException while building params is caught before the dialog or request, so
    		// nothing is sent and the page stays blank with no message.
    		try{
    			JSONObject params = new JSONObject();
    			params.put("hosId", AppPrefs.getString("hosId",""));
    			params.put("psnId", AppPrefs.getString("psnId",""));
    			// A fixed typeFlag of "16" is sent along with the stored hospital and person ids.
    			params.put("typeFlag", "16");
    			loadingDialog.show(this, "获取协议中...", loadingCallback);
    			httpClient.send("10040401", params.toString(), AppPrefs.getString("token", ""), agreementCallback, REQUEST_AGREEMENT);
    		}catch(JSONException e){}
        } else {
        	showToast(getString(R.string.no_network));
        }
	}

    /**
     * 协议获取请求响应回调
     */
    private final ResponseHandler.ResponseCallback agreementCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int tag) {
            JSONObject root = JsonUtils.parse(jsonString);
            // Dismissed before branching, so every response closes the dialog.
            loadingDialog.dismiss();
            if (tag == REQUEST_AGREEMENT) {
                String code = JsonUtils.getString(root, "code");
            	if("0".equals(code)) {
            		JSONObject jsonObject = JsonUtils.getJsonObject(root, "data");
            		if(jsonObject != null){
            			String text = JsonUtils.getString(jsonObject, "content");
            			// Blank content leaves the WebView empty and installs no clients.
            			if (StringUtils2.isNotBlank(text)) {
            				agreementWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            				agreementWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Loading the URL in the same view and returning true keeps
                                    // tapped links inside the WebView instead of handing them to
                                    // another app.
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
            				agreementWebView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    progressBar.setProgress(newProgress);
                                    // The bar is hidden once loading reports 100 and nothing shows
                                    // it again, even for later link loads.
                                    if (newProgress == 100) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
            			}
            		}
            	} else if("501".equals(JsonUtils.getString(root, "code"))) {
                	getCaptcha();
            	} else {
            		String messageOut = JsonUtils.getString(root, "messageOut");
            		if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
            	}
            }
        }
    };

    /**
     * 加载提示框回调响应
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first back event finishes the screen; repeated events from a held key go to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView's onPause is looked up and invoked by name at run time; any failure is
            // printed and the activity still pauses normally.
            agreementWebView.getClass().getMethod("onPause").invoke(agreementWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same lookup for onResume, so the WebView resumes along with the activity; failures
            // are printed and ignored.
            agreementWebView.getClass().getMethod("onResume").invoke(agreementWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
