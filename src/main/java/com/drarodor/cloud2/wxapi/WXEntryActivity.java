/*
 * An Android screen that shares an app download link to WeChat chats, WeChat Moments, QQ and
 * Qzone, and shows the link as a QR code. onCreate reads the app IDs, title, content, image URL
 * and download URL from the launching Intent. It draws the QR code, creates the QQ API, wires one
 * click handler per target and starts a thread that downloads the image URL into thumbnail. Each
 * handler first checks that the target client package is installed, then calls the matching share
 * method. Shares read the shared thumbnail field, so a share made before the download finishes
 * goes out without an image.
 */
package com.drarodor.cloud2.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.BitmapUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.f;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WXEntryActivity extends BaseActivity implements f.b, IWXAPIEventHandler {

	private String title = null;

	private String content = null;

	/**
	 * Written once by the download thread in onCreate; it stays null if the URL is malformed, the
	 * fetch fails or the data can't be decoded.
	 */
	private Bitmap thumbnail;

	private String downloadUrl = null;

	private String imageUrl = null;

	private String wxAppId;

	private String qqAppId;

	private IWXAPI wxApi;

	private Tencent tencentApi = null;

	private RelativeLayout weixinLayout;

	private RelativeLayout weixinFriendLayout;

	private RelativeLayout qqLayout;

	/**
	 * Only ever holds the empty string, and the Qzone share sends it as the summary, while the QQ
	 * share sends content instead.
	 */
	private String summary = "";

	private String qrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		setTitle("分享软件");
		weixinLayout = (RelativeLayout) findViewById(R.id.share_weixin_layout);
		weixinFriendLayout = (RelativeLayout) findViewById(R.id.share_weixin_friend_layout);
		qqLayout = (RelativeLayout) findViewById(R.id.share_qq_layout);
		getResources();
		wxAppId = getIntent().getStringExtra("appId_wx");
		qqAppId = getIntent().getStringExtra("appId_qq");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		imageUrl = getIntent().getStringExtra("shareUrl");
		downloadUrl = getIntent().getStringExtra("downloadurl");
		qrText = downloadUrl;
		ImageView codeView = (ImageView) findViewById(R.id.btn_share_decode);
		try {
			// The QR side length is half the stored displayWidth, so the 480 fallback gives a 240
			// px code; the text to encode is the download URL.
			Bitmap oriBitmap = QrCodeEncoder.encodeBitmap(qrText, AppPrefs.getInt("displayWidth", 480) / 2);
			// The encoded image is redrawn onto a new bitmap of the same size and config; a
			// WriterException from encoding leaves the QR view unchanged.
			Bitmap bmp = Bitmap.createBitmap(oriBitmap.getWidth(), oriBitmap.getHeight(), oriBitmap.getConfig());
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(oriBitmap, 0, 0, null);
			if (oriBitmap != null) {
				codeView.setImageBitmap(bmp);
			}
		} catch (WriterException e) {

		}
				// 创建一个Tencent实例。
				if (StringUtils2.isNotBlank(qqAppId)) {
					// The QQ layout is shown only when a non-blank QQ app id produced an instance,
					// and is hidden in every other case.
					tencentApi = Tencent.createInstance(qqAppId, this.getApplicationContext());
					if (tencentApi == null) {
						setViewGoneBySynchronization(qqLayout);
					} else {
						setViewVisiableBySynchronization(qqLayout);
					}
				} else {
					setViewGoneBySynchronization(qqLayout);
				}

		ImageView qqImageView = (ImageView) findViewById(R.id.btn_share_qqzone);
		qqImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAvilible(WXEntryActivity.this, "com.tencent.mobileqq")) {
					alertMyDialog("您未安装相应软件，请先安装软件!");
				} else {
					shareToQzone();
				}

			}
		});
		ImageView weixinImageView = (ImageView) findViewById(R.id.btn_share_weixin);
		weixinImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAvilible(WXEntryActivity.this, "com.tencent.mm")) {
					alertMyDialog("您未安装相应软件，请先安装软件!");
				} else {
					// Passing 0 makes shareWebpage pick the chat session scene, while the Moments
					// button below passes 1, which selects the timeline.
					shareToWeixin(0, title, downloadUrl, content);

				}

			}
		});
		ImageView weixinFriendImageView = (ImageView) findViewById(R.id.btn_share_weixin_friend);
		weixinFriendImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAvilible(WXEntryActivity.this, "com.tencent.mm")) {
					alertMyDialog("您未安装相应软件，请先安装软件!");
				} else {
					shareToWeixin(1, title, downloadUrl, content);
				}

			}
		});
		ImageView qqImageView1 = (ImageView) findViewById(R.id.btn_share_qq);
		qqImageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAvilible(WXEntryActivity.this, "com.tencent.mobileqq")) {
					alertMyDialog("您未安装相应软件，请先安装软件!");
				} else {
					shareToQQ();
				}

			}
		});
		Button backBtn = (Button) findViewById(R.id.iv_backtitle);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Handing the launching intent to the API lets any WeChat request or response it carries
		// be delivered to onReq or onResp below.
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
		wxApi.registerApp(wxAppId);
		wxApi.handleIntent(getIntent(), this);

		// The download runs off the main thread, and any share clicked before it completes reads a
		// null thumbnail.
		new Thread(new Runnable() {

			@Override
			public void run() {
				URL url = null;
				try {
					// A null or malformed imageUrl throws here and leaves url null, so the fetch
					// is skipped and thumbnail stays null.
					url = new URL(imageUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if (url != null) {
					try {
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						// decodeStream returns null for data it can't decode, which leaves
						// thumbnail null.
						thumbnail = BitmapFactory.decodeStream(is);
						 is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 生成基于当前时间的字符串的ID
	 */
	private String appendTimestamp(String type) {
		// For example, a type of "webpage" at millis 12345 gives "webpage12345", while a null type
		// gives "12345".
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return type + System.currentTimeMillis();
		}
	}

	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", downloadUrl);
		params.putString("imageUrl", imageUrl);
		params.putInt("cflag", 2);
		// Falls back to an empty app name when the preference is unset.
		params.putString("appName", AppPrefs.getString("app_name", ""));
		doShareToQQ(params);
	}
	private void shareToQzone() {
		ArrayList<String>imageUrls=new ArrayList<String>();
		// The image URL is listed only once the thumbnail download has succeeded; otherwise Qzone
		// gets an empty list.
		if (thumbnail != null) {
			imageUrls.add(imageUrl);
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", downloadUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);

	}

	private void doShareToQzone(final Bundle params) {
		// The share call runs on a new thread, and each outcome (cancel, error or complete) shows
		// a long toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencentApi.shareToQzone(WXEntryActivity.this, params, new IUiListener() {

					@Override
					public void onCancel() {
						Toast.makeText(WXEntryActivity.this, "onCancel", Toast.LENGTH_LONG).show();

					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(WXEntryActivity.this, e.toString(), Toast.LENGTH_LONG).show();

					}

					@Override
					public void onComplete(Object response) {
						Toast.makeText(WXEntryActivity.this, "complete", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencentApi.shareToQQ(WXEntryActivity.this, params, new IUiListener() {

					@Override
					public void onCancel() {
						Toast.makeText(WXEntryActivity.this, "onCancel", Toast.LENGTH_LONG).show();

					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(WXEntryActivity.this, e.toString(), Toast.LENGTH_LONG).show();

					}

					@Override
					public void onComplete(Object response) {
						Toast.makeText(WXEntryActivity.this, "complete", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the QQ SDK instance, but only when onCreate managed to create
		// one.
		if (tencentApi != null) {
			tencentApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK is matched and it does nothing, so no response code causes any action.
		switch (resp.errCode) {
		// 成功回调分享
		case BaseResp.ErrCode.ERR_OK:

			break;
		}

	}

	@Override
	public void a(c response) {

	}

	private void shareToWeixin(int type, String title, String url, String content) {
		Bitmap thumb = null;
		// A copy is passed because shareWebpage recycles the bitmap it receives; this keeps the
		// thumbnail field usable for later shares and for onDestroy.
		if (thumbnail != null) {
			thumb = thumbnail.copy(thumbnail.getConfig(), true);
		}
		shareWebpage(type, title, url, thumb, content);
	}

	public void shareWebpage(int type, String title, String url, Bitmap thumb, String content) {
		try {
			int THUMB_SIZE = 150;
			// Each share creates and registers a new API instance, which replaces the one stored
			// in onCreate.
			wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
			wxApi.handleIntent(getIntent(), this);
			wxApi.registerApp(wxAppId);// 将应用的appId注册到微信

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);// 创建分享网页消息
			msg.title = title;
			msg.description = content;// 设置分享网页的描述

			if (thumb != null) {// 设置分享网页的缩略图
				int width = thumb.getWidth();
				int height = thumb.getHeight();

				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, width > THUMB_SIZE ? THUMB_SIZE : width,
						height <= THUMB_SIZE ? height : THUMB_SIZE, true);
				// thumbData is compressed from the bitmap passed in, not from the scaled one, and
				// that bitmap is then recycled.
				msg.thumbData = BitmapUtils.compressBitmap(thumb, true);
				if (!thumb.isRecycled()) {
					thumb.recycle();// 释放、回收
				}
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = appendTimestamp("webpage");
			req.message = msg;
			// Any type other than 0 selects the timeline.
			req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline; // 设置分享到朋友或朋友圈,默认分享到朋友
			wxApi.sendReq(req);// 向微信发送信息
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the downloaded original is recycled here, since the copies made for WeChat were
		// already recycled in shareWebpage.
		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnail.recycle();
		}
	}
}
