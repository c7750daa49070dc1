/*
 * Shows a doctor's name, title and "hospital - department" line from Intent extras, draws a QR
 * code of the "downloadurl" extra with an icon centred on it, and offers sharing through a bottom
 * dialog. The dialog's icons call shareToWeixin with scene 0 or 1, or shareToQq; both send the
 * share title, content and downloadUrl as the link. A background thread downloads the image at
 * downloadUrl into thumbBitmap, which the IWXAPI share uses as thumbnail once it has arrived. The
 * IWXAPI and Tencent clients are built in initData from app ids in the Intent, and initViews must
 * run before initData because initData writes into the views.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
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

public class DoctorQrCodeInfoActivity extends BaseActivity implements f.b, IWXAPIEventHandler {

	private ImageView qrImageView;
	private TextView nameView, titleView, deptView;
	private LinearLayout shareLayout;
	private String docName, docTitle, hosName, deptName;
	private String downloadUrl;

	private Dialog shareDialog;
	private View.OnClickListener shareClickListener;

	private String wxAppId;
	private String qqAppId;
	private IWXAPI wxApi;
	/**
	 * Written by the download thread and read on the UI thread in shareToWeixin. It stays null
	 * until the download succeeds, and onDestroy recycles it.
	 */
	private Bitmap thumbBitmap;
	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester httpClient = new HttpRequester();
	private final int defaultRequestCode = 4;
	private String shareUrl = "";
	private Tencent tencentApi = null;
	private String shareTitle = "";
	private String shareContent = "";

	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String result, int requestCode) {
			// The parsed result is discarded; this callback only closes the loading dialog.
			JsonUtils.toJsonObject(result);
			loadingDialog.dismiss();
		}
	};

	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpClient.cancelAll();
			loadingDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info_qr_code);
		initViews();
		initData();
	}

	private void initViews() {
		qrImageView = (ImageView) findViewById(R.id.img_doctor_qrcode);
		nameView = (TextView) findViewById(R.id.txt_docName);
		titleView = (TextView) findViewById(R.id.txt_docTitle);
		deptView = (TextView) findViewById(R.id.txt_hos_dept);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share_doc_info);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShareDialog();
			}
		});

		// One listener serves all three share icons and branches on view id. Scene 0 and scene 1
		// both go through shareToWeixin.
		shareClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.img_share_weixin:
					shareToWeixin(0);
					break;
				case R.id.img_share_weixin_friend:
					shareToWeixin(1);
					break;
				case R.id.img_share_qq:
					shareToQq();
					break;

				default:
					break;
				}
			}
		};
	}

	private void initData() {
		docName = getIntent().getStringExtra("docName");
		docTitle = getIntent().getStringExtra("docTitle");
		hosName = getIntent().getStringExtra("hosName");
		deptName = getIntent().getStringExtra("deptName");

		downloadUrl = getIntent().getStringExtra("downloadurl");

		shareTitle = getIntent().getStringExtra("title");
		shareContent = getIntent().getStringExtra("content");
		shareUrl = getIntent().getStringExtra("shareUrl");
		setTitle(docName);
		nameView.setText(docName);

		titleView.setText(docTitle);
		// With hosName "A" and deptName "B" this shows "A - B"; a missing extra is printed as
		// "null" by string concatenation.
		deptView.setText(hosName + " - " + deptName);

		// Must follow the read of downloadUrl above, since that is the text the QR code encodes.
		loadQrCode();
		wxAppId = getIntent().getStringExtra("appId_wx");
		qqAppId = getIntent().getStringExtra("appId_qq");
		tencentApi = Tencent.createInstance(qqAppId, getApplicationContext());

		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
		// Registered here and again on every send in sendWeixinMessage.
		wxApi.registerApp(wxAppId);
		wxApi.handleIntent(getIntent(), this);
		// 后台下载分享用的缩略图
		new Thread(new Runnable() {
			public void run() {
				URL imgUrl = null;
				try {
					// A malformed URL leaves imgUrl null, so the thread ends and thumbBitmap stays
					// null.
					imgUrl = new URL(downloadUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if (imgUrl != null) {
					HttpURLConnection conn;
					try {
						conn = (HttpURLConnection) imgUrl.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream readStream = conn.getInputStream();
						// The decoded bitmap is assigned with no hand-off to the UI thread; shares
						// started before this line send no thumbnail.
						thumbBitmap = BitmapFactory.decodeStream(readStream);
						readStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void loadQrCode() {
		Resources res = getResources();

		try {

			// The side is half the stored display width, e.g. the default 480 gives a 240-pixel
			// code.
			Bitmap qrCodeImage = QrCodeEncoder.encode(downloadUrl, AppPrefs.getInt("displayWidth", 480) / 2);

			Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.icon_share_doctor);
			// Same size and config as the code. The code is drawn first and the icon on top,
			// centred: for a 240-pixel code and a 48-pixel icon, the offset is 120 - 24 = 96.
			Bitmap qrCodeImageWithLogo = Bitmap.createBitmap(qrCodeImage.getWidth(), qrCodeImage.getHeight(),
					qrCodeImage.getConfig());
			Canvas canvas = new Canvas(qrCodeImageWithLogo);
			canvas.drawBitmap(qrCodeImage, 0f, 0f, null);
			canvas.drawBitmap(icon, (qrCodeImage.getWidth() / 2) - (icon.getWidth() / 2),
					(qrCodeImage.getHeight() / 2) - (icon.getHeight() / 2), null);

			if (qrCodeImage != null) {
				qrImageView.setImageBitmap(qrCodeImageWithLogo);
			}
		} catch (WriterException e) {
		}

	}

	private void showShareDialog() {
		// A new dialog and view are built on each call, so the listeners are attached afresh every
		// time.
		shareDialog = new Dialog(this, R.style.dialog_rounded);
		LayoutInflater inflater = (LayoutInflater) shareDialog.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View shareView = inflater.inflate(R.layout.dialog_share_doctor, null);

		ImageView shareToWeixin = (ImageView) shareView.findViewById(R.id.img_share_weixin);
		ImageView shareToWeixinFriend = (ImageView) shareView.findViewById(R.id.img_share_weixin_friend);
		ImageView shareToQq = (ImageView) shareView.findViewById(R.id.img_share_qq);

		shareToWeixin.setOnClickListener(shareClickListener);
		shareToWeixinFriend.setOnClickListener(shareClickListener);
		shareToQq.setOnClickListener(shareClickListener);

		TextView shareCancelButton = (TextView) shareView.findViewById(R.id.btn_cancel);
		TextView shareConfirmButton = (TextView) shareView.findViewById(R.id.btn_ok);

		shareDialog.setContentView(shareView);
		Window dialogWindow = shareDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		shareDialog.getWindow().setAttributes(params);
		// This overrides the CENTER gravity set in params just above, so the full-width dialog
		// sits at the bottom.
		dialogWindow.setGravity(Gravity.BOTTOM);

		shareCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		shareDialog.show();
	}

	/**
	 * downloadUrl is the link target and shareUrl the image address. The title and summary come
	 * from the "title" and "content" extras.
	 */
	private void shareToQq() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// 内容标题
		params.putString("title", shareTitle);

		// 分享内容
		String summary = shareContent;
		params.putString("summary", summary);
		String targetUrl = downloadUrl;
		params.putString("targetUrl", targetUrl);
		String imageUrl = shareUrl;
		params.putString("imageUrl", imageUrl);
		params.putInt("cflag", 2);
		params.putString("appName", AppPrefs.getString("app_name", ""));
		shareQqWithBundle(params);
	}

	private void shareQqWithBundle(final Bundle params) {
		// The Tencent share call runs on a new thread; its listener reports cancel, error or
		// completion as a long toast.
		new Thread(new Runnable() {
			public void run() {
				tencentApi.shareToQQ(DoctorQrCodeInfoActivity.this, params, new IUiListener() {
					public void onCancel() {
						Toast.makeText(DoctorQrCodeInfoActivity.this, "onCancel", Toast.LENGTH_LONG).show();
					}

					public void onError(UiError error) {
						Toast.makeText(DoctorQrCodeInfoActivity.this, error.toString(), Toast.LENGTH_LONG).show();
					}

					public void onComplete(Object result) {
						Toast.makeText(DoctorQrCodeInfoActivity.this, "complete", Toast.LENGTH_LONG).show();
					}
				});

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencentApi != null) {
			// Forwards results to tencentApi so it can deliver the share outcome to the
			// IUiListener.
			tencentApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void a(c response) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	private void shareToWeixin(int type) {
		Bitmap bmp = thumbBitmap;
		if (bmp != null) {
			// A copy is sent because sendWeixinMessage recycles the bitmap it receives; this keeps
			// thumbBitmap usable for later shares.
			Bitmap thumb = bmp.copy(bmp.getConfig(), true);
			sendWeixinMessage(type, thumb);
		} else {
			sendWeixinMessage(type, null);
		}

	}

	public void sendWeixinMessage(int scene, Bitmap Icon) {
		try {
			// The API object is recreated and re-registered on every send rather than reusing the
			// one from initData.
			this.wxApi = WXAPIFactory.createWXAPI(this, this.wxAppId, true);
			this.wxApi.handleIntent(getIntent(), this);
			this.wxApi.registerApp(this.wxAppId);

			WXWebpageObject localWXWebpageObject = new WXWebpageObject();
			localWXWebpageObject.webpageUrl = this.downloadUrl;
			WXMediaMessage msg = new WXMediaMessage(localWXWebpageObject);
			msg.title = this.shareTitle;
			msg.description = this.shareContent;
			// Without an icon the message goes out with no thumbData.
			if (Icon != null) {
				Bitmap localBitmap3 = Icon;
				int i = localBitmap3.getWidth();
				int j = localBitmap3.getHeight();
				i = (i > 150) ? 150 : i;
				j = (j > 150) ? 150 : j;
				localBitmap3 = Bitmap.createScaledBitmap(localBitmap3, i, j, true);

				msg.thumbData = BitmapUtils.bitmapToBytes(Icon, true);

				// Recycles only the bitmap passed in, which shareToWeixin always makes as a copy.
				if (!Icon.isRecycled()) {
					Icon.recycle();
				}
			}
			SendMessageToWX.Req localReq = new SendMessageToWX.Req();
			localReq.transaction = buildTransactionId("webpage");
			localReq.message = msg;
			// 0 stays 0 and any other value becomes 1, matching the 0 and 1 passed by the share
			// listener.
			localReq.scene = (scene == 0 ? 0 : 1);
			this.wxApi.sendReq(localReq);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the prefix followed by the current milliseconds, e.g. "webpage" plus the clock
	 * value; a null prefix gives the milliseconds alone.
	 */
	private String buildTransactionId(String paramString) {
		if (paramString == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return paramString + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the thumbnail only if the download produced one that is not already recycled.
		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
		}
	}

}
