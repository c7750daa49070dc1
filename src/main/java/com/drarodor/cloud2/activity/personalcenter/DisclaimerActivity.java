/*
 * Shows a title and an HTML body, both taken from the starting intent's "title" and "content"
 * extras. The title goes in a title bar and the body in a WebView, and a back button finishes the
 * screen.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * 功能描述： 免责声明页面页面
 */

public class DisclaimerActivity extends BaseActivity {

	private TextView titleView;
	private Button backButton;
	private WebView contentView;
	static final String MIME_TYPE_HTML = "text/html";
	static final String ENCODING_UTF8 = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		titleView = (TextView) findViewById(R.id.hd_titlebar);
		contentView = (WebView) findViewById(R.id.health_content);
		backButton = (Button) findViewById(R.id.hd_backtitle);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		contentView.setVerticalScrollBarEnabled(false);
		contentView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = contentView.getSettings();
		// SINGLE_COLUMN lays the HTML out to fit the view's width, with both scroll bars hidden
		// above.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		titleView.setText(title);
		// The content is loaded as a text/html string in UTF-8, with a null base URL and a null
		// history URL.
		contentView.loadDataWithBaseURL(null, content, MIME_TYPE_HTML, ENCODING_UTF8, null);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
