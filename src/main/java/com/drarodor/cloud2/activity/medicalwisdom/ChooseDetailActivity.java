/*
 * Shows one hospital bulletin and lets the user share it to WeChat chat, WeChat timeline or QQ.
 * The bulletin comes from the launching intent, and its title, date, source, header image and HTML
 * body are shown, the body in a WebView. onCreate first sends request "100225" for share account
 * IDs. responseCallback stores the QQ and WeChat IDs, and initShareApis then builds the Tencent
 * and WeChat API objects and sets the shareqq and sharewx flags. A worker thread downloads the
 * bulletin image into bitmap, which the WeChat path copies for its thumbnail. Each share choice
 * checks that the target app is installed, then sends title, targetUrl and summary, or requests
 * the config again if that platform is still disabled.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalInfomation;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.BitmapUtils;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDetailActivity  extends BaseActivity{
    /**
     * MIME type and charset passed to loadDataWithBaseURL when the bulletin HTML is rendered.
     */
    static final String htmlMimeType = "text/html";
    static final String charsetName = "utf-8";
    private TextView titleView3, dateView, source;
    private WebView contentView;
    private String bulletinContent;
    protected Toast toast;
    HospitalInfomation hospitalInfo;
    private ImageView img;
    private ImageView buttonShare;
    private Button backID;

    private PopupWindow popupWindow;
    /**
     * Written by the download thread and read on the UI thread by shareToWeChat. It stays null if
     * the URL is malformed, the connection fails or the data does not decode, and then the logo
     * thumbnail is used.
     */
    private Bitmap bitmap;
    private String bulletinImage;
    private String title;
    private String summary;
    /**
     * True only after initShareApis has run with a non-empty WeChat ID. While false, shareToWeChat
     * requests the config again instead of sharing.
     */
    private boolean sharewx;
    /**
     * Tags the share-config request so onResponse can ignore responses that carry any other
     * request code.
     */
    private final int requestCode = 102;
    /**
     * Created in displayBulletin on the main thread, before loadBulletinImage starts the worker
     * thread that may post to it.
     */
    private ChooseDetailActivity.ActivityHandler handler;
    /**
     * WeChat ID, taken from accountInfo entries whose shareTargetCode is "0".
     */
    private String appId2;
    /**
     * QQ ID, taken from accountInfo entries whose shareTargetCode is "1".
     */
    private String appId;
    private boolean shareqq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_choose_detail);

        // Sent before the views are set up. shareqq and sharewx stay false until responseCallback
        // handles the reply and calls initShareApis.
        requestShareConfig(requestCode);
        setTitle("资讯详情");
        backID = (Button) findViewById(R.id.iv_backtitle);
        titleView3 = (TextView) findViewById(R.id.health_title);
        dateView = (TextView) findViewById(R.id.health_date);
        source = (TextView) findViewById(R.id.health_from);
        img = (ImageView) findViewById(R.id.health_detail_img);
        contentView = (WebView) findViewById(R.id.health_content);
        buttonShare = (ImageView) findViewById(R.id.img_backindex);
        contentView.setVerticalScrollBarEnabled(false);
        contentView.setHorizontalScrollBarEnabled(false);

        Intent intent =getIntent();
        // The key must match the one the launching code uses. If the bundle is absent,
        // getBundleExtra returns null and the next line throws a NullPointerException.
        Bundle budnle=intent.getBundleExtra("budnle");
        hospitalInfo= (HospitalInfomation) budnle.getSerializable("hospitalinfo");
        buttonShare.setImageResource(R.drawable.share_message);
        buttonShare.setVisibility(View.VISIBLE);

        backID.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseDetailActivity.this.finish();
            }
        });

        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showSharePopup();
            }
        });
        // displayBulletin must run first, because it creates the handler and sets bulletinImage,
        // which the download thread reads.
        displayBulletin();
        // Passing false only caches the bitmap for later WeChat shares and does not reopen the
        // popup.
        loadBulletinImage(false);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeCurrent();
        super.onDestroy();
    }



    /**
     * Called from responseCallback after appId and appId2 have been read. A blank ID leaves that
     * platform's flag false, so its share button falls back to requesting the config again.
     */
    private void initShareApis() {
        if(!TextUtils.isEmpty(appId)) {
            mTencent = Tencent.createInstance(appId, this.getApplicationContext());
            shareqq = true;
        } else {
            shareqq = false;
        }
        registerWeChatApi();

    }

    private void displayBulletin() {
        handler = new ActivityHandler(this);
        // creattime must be epoch milliseconds held as a decimal string. Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        String time = DateUtils.formatMillis(Long.parseLong(hospitalInfo.getCreattime()), "yyyy年MM月dd日 HH:mm");
        String imgurl=hospitalInfo.getBulletinImg();
        bulletinContent=hospitalInfo.getBulletinContent();
        title=hospitalInfo.getBulletinTitle();
        // The plain-text form of the body becomes the WeChat description, cut to 50 characters,
        // and the QQ summary.
        summary=stripHtml(hospitalInfo.getBulletinContent());
        // Builds the link both share targets open, for example sysCode A1 and bulletin 7 give base
        // + "jsp/showBulletinDetail.htm?sysCode=A1&bulletinId=7".
        this.targetUrl = AppConfig.getServiceBaseUrl() +"jsp/showBulletinDetail.htm?sysCode="+AppPrefs.getString("sysCode","")+"&bulletinId="+hospitalInfo.getBulletinId();
        bulletinImage=hospitalInfo.getBulletinImg();
        titleView3.setText(title);
        dateView.setText(time);
        source.setText("来自："+hospitalInfo.getSoure());
        ImageLoader.display(img, imgurl, AppDataStore.getDownloadDir(), R.drawable.health_ad_default);

        contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // H301 systems render the HTML unchanged. Other systems get width=100% added to every <img
        // tag so images fit the single-column layout.
        if (AppConfig.isH301System()) {
            contentView.loadDataWithBaseURL(null,bulletinContent, ChooseDetailActivity.htmlMimeType,ChooseDetailActivity.charsetName,null);
        } else {
            // The \b keeps tags such as <imgx from matching, so "<img src=a.png>" becomes "<img
            // width=100%  src=a.png>".
            contentView.loadDataWithBaseURL(null, bulletinContent.replaceAll("<img\\b","<img width=100% "), ChooseDetailActivity.htmlMimeType, ChooseDetailActivity.charsetName, null);
        }
    }
    private void registerWeChatApi() {
        // api is created and registered only when a WeChat ID exists. Otherwise sharewx stays
        // false, so shareToWeChat never reaches api.
        if(!TextUtils.isEmpty(appId2)){
            api = WXAPIFactory.createWXAPI(this, appId2,true);
            // 将该app注册到微信
            api.registerApp(appId2);
            sharewx = true;
        }else{
            sharewx = false;
        }


    }
    /**
     * When share is true, a successful download posts WHAT_MAIN so the handler reopens the share
     * popup on the main thread.
     */
    private void loadBulletinImage(final boolean share) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    // A malformed bulletinImage leaves url null, and the thread ends without
                    // downloading anything.
                    url = new URL(bulletinImage);
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if(url != null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // decodeStream returns null for data that is not an image, so bitmap can
                        // be null even after a successful connection.
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        if(share) {
                            // The popup must be shown on the main thread, so the worker thread
                            // posts to the handler instead of calling showSharePopup directly.
                            handler.sendEmptyMessage(WHAT_MAIN);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void showToast(String msg) {
        // Reuses one Toast, so a new message replaces the text on screen instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    protected void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
    /**
     * Inflates a new popup on each call and replaces the popupWindow field, which each button's
     * handler dismisses after acting.
     */
    private void showSharePopup() {
        View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_share, null);
        ImageView btnShareWeixin = (ImageView) view.findViewById(R.id.btn_share_weixin);
        ImageView btnShareWeixinFriend = (ImageView) view.findViewById(R.id.btn_share_weixin_friend);
        ImageView btnShareQq = (ImageView) view.findViewById(R.id.btn_share_qq);

        btnShareWeixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享给微信好友
                if(!isAppInstalled(ChooseDetailActivity.this,"com.tencent.mm")){
                    alertMyDialog("您未安装相应软件，请先安装软件!");
                }else{
                    shareToWeChat(SendMessageToWX.Req.WXSceneSession, title, targetUrl, summary);
                }

                // Dismissed in both branches, and the dismiss listener then restores full window
                // opacity.
                popupWindow.dismiss();
            }
        });

        btnShareWeixinFriend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享到微信朋友圈
                if(!isAppInstalled(ChooseDetailActivity.this,"com.tencent.mm")){
                    alertMyDialog("您未安装相应软件，请先安装软件!");
                }else{
                    shareToWeChat(SendMessageToWX.Req.WXSceneTimeline, title, targetUrl, summary);
                }

                popupWindow.dismiss();
            }
        });

        btnShareQq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享到QQ好友
                if(!isAppInstalled(ChooseDetailActivity.this,"com.tencent.mobileqq")){
                    alertMyDialog("您未安装相应软件，请先安装软件!");
                }else{

                    shareToQq();

                }
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older Android releases, setOutsideTouchable only dismisses the popup when a
        // background drawable is set, so an empty BitmapDrawable is supplied.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置popupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied when the popup opened.
                setWindowAlpha(1);
            }
        });

        //设置背景半透明
        setWindowAlpha(0.5f);
        // buttonShare supplies only the window token. Gravity.BOTTOM places the popup at the
        // bottom edge of the screen.
        popupWindow.showAtLocation(buttonShare, Gravity.BOTTOM, 0, 0);
    }
    /**
     * 设置屏幕的背景透明度
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setWindowAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, which is how the screen behind the popup
        // is dimmed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Collects every installed package name and returns true only for an exact match with
     * packagename.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){
            for(int i=0; i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packagename);
    }


    /**
     * shareToWeChat sends a copy because sendWebpageToWeChat recycles the image it is given, and
     * recycling the copy keeps the cached bitmap usable for later shares.
     */
    private void shareToWeChat(int flag, String title, String url, String summary) {
        if(!sharewx){
            // While WeChat is disabled, this only fetches the config again, and the user must tap
            // share once more after it arrives.
            requestShareConfig(requestCode);
        }else{
            Bitmap temp = null;
            if(bitmap != null) {
                temp = bitmap.copy(bitmap.getConfig(), true);
                sendWebpageToWeChat(flag, title, url, temp, summary);
            }else {
                sendWebpageToWeChat(flag, title, url, null, summary);
            }
        }

    }

    //***********************************************************************分享到到微信***********************************************************
    private IWXAPI api;
    /**
     * @param scene 说明是哪个分享操作
     */
    public void sendWebpageToWeChat(int scene, String title, String url, Bitmap image, String summary) {
        try {
            String shareUrl = url;
            WXWebpageObject obj = new WXWebpageObject();
            obj.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(obj);
            msg.title = title;
            // Cuts the description to the first 50 characters, so an 80-character summary keeps
            // characters 0 to 49. A null or shorter summary is passed through unchanged.
            if(!TextUtils.isEmpty(summary) && summary.length() > 50) {
                msg.description = summary.substring(0,50);
            } else {
                msg.description = summary;
            }

            if(image != null){

                // Each side is capped at 150 on its own, so the aspect ratio is not kept. A
                // 600x400 image becomes 150x150, a 120x400 image becomes 120x150, and a 100x80
                // image stays 100x80.
                int width = image.getWidth();
                int height = image.getHeight();
                int newWidth = 150;
                int newHeight = 150;

                if(width <= newWidth) {
                    newWidth = width;
                }
                if (height <= newHeight) {
                    newHeight = height;
                }

                Bitmap thumb = Bitmap.createScaledBitmap(image,newWidth,newHeight,true);
                msg.thumbData = BitmapUtils.bitmapToBytes(thumb, true);
                // Recycles the image passed in, which shareToWeChat always supplies as a copy.
                if(!image.isRecycled()) {
                    image.recycle();
                }
            }else{
                // Without a downloaded image, the app logo is scaled to 150x150 and used as the
                // thumbnail.
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_icon);
                Bitmap thumb = Bitmap.createScaledBitmap(logo,150,150,true);
                logo.recycle();
                msg.thumbData = BitmapUtils.bitmapToBytes(thumb, true);
            }



            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Produces "webpage" followed by the current epoch milliseconds.
            req.transaction = createTransactionId("webpage");
            req.message = msg;
            // Any scene other than WXSceneSession is sent as WXSceneTimeline.
            req.scene = (scene == SendMessageToWX.Req.WXSceneSession) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    //***********************************************************************分享到到QQ***********************************************************
    private int WHAT_MAIN = 51;
    private Tencent mTencent = null;
    /**
     * The QQ path passes bulletinImage as a remote image URL instead of the downloaded bitmap, and
     * sets the flag that hides the Qzone item in the QQ share UI.
     */
    private void shareToQq() {
        Bundle params;
        if(!shareqq){
            requestShareConfig(requestCode);
        }else{
            params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bulletinImage);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT,  QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, AppPrefs.getString("app_name",""));
            sendQqShare(params);
        }
    }

    /**
     * Does nothing when mTencent is null. Otherwise it calls shareToQQ on a new thread and reports
     * the cancel, error or completion outcome in a toast.
     */
    private void sendQqShare(final Bundle params) {
        if(mTencent != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQQ(ChooseDetailActivity.this, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(ChooseDetailActivity.this, "onCancel", Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onError(UiError e) {
                            Toast.makeText(ChooseDetailActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onComplete(Object arg0) {
                            Toast.makeText(ChooseDetailActivity.this, "complete", Toast.LENGTH_LONG).show();
                        }});
                }
            }).start();
        }
    }




    private String createTransactionId(String type) {
        // A null type yields only the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the QQ SDK so it can deliver the share outcome to the
        // IUiListener. Results are ignored if QQ was never set up.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Html2Text
     * @description 将Html文本转为普通文本，去除script、style及所有Html标记，
     *               并去除空格、&nbsp;、回车、制表符和换行符
     * @param htmlStr
     *            需要解析的Html文本
     * @return 解析后的普通文本信息
     */
    public static String stripHtml(String htmlStr) {
        // Script and style blocks are removed with their contents first, and only then are the
        // remaining tags removed. For example, "<p>Hi <b>there</b>&nbsp;!</p>" becomes "Hithere!".
        Pattern p_script;
        Matcher m_script;
        Pattern p_style;
        Matcher m_style;
        Pattern p_html;
        Matcher m_html;
        String textStr = "";
        try {

            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式
            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); // 过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); // 过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); // 过滤html标签

            textStr = htmlStr;

        } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }

        // Only ASCII spaces are removed, and they are removed even between words, so English words
        // run together.
        textStr=textStr.replaceAll("[ ]+", ""); //去除空格
        textStr=textStr.replaceAll("&nbsp;", ""); //去除&nbsp;
        textStr=textStr.replaceAll("\\r", ""); //去除回车
        textStr=textStr.replaceAll("\\t", ""); //去除制表符
        textStr=textStr.replaceAll("\\n", ""); //去除换行符

        return textStr;// 返回文本字符串
    }
    /**
     * With no network, this only shows a toast and the share flags keep their values. Otherwise it
     * sends shareSource "3" and the stored sysCode, and shows a loading dialog that can be
     * cancelled.
     */
    private void requestShareConfig(int requestCode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shareSource","3");
                jsonObject.put("sysCode", AppPrefs.getString("sysCode",""));
                loadingDialog.show(ChooseDetailActivity.this, "正在获取数据...", dialogCallback);
                requester.request("100225", jsonObject.toString(), AppPrefs.getString("token",""), responseCallback, requestCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Field initializers run while the activity object is constructed, so the dialog, requester
     * and callbacks exist before onCreate calls requestShareConfig.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the loading dialog also cancels the pending request, so a late response
            // is not handled.
            requester.cancelRequest();
            loadingDialog.dismiss();
        }
    };
    /**
     * Handles the config reply. Code "0" reads accountInfo, code "501" calls getCaptcha, and any
     * other code shows messageOut if it is not blank. The loading dialog is dismissed in every
     * case, including unparseable data or a foreign request code.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseData, int requestCode) {
            JSONObject object = JsonUtils.parseJson(responseData);
            if (requestCode == ChooseDetailActivity.this.requestCode && object != null) {
                if ("0".equals(JsonUtils.getString(object, "code"))) {

                    JSONObject json = JsonUtils.getJsonObject(object, "data");
                    if (json != null) {
                        JSONArray jsons= JsonUtils.getJsonArray(json, "accountInfo");
                        if(jsons!=null&&jsons.length()>0){
                            try {
                                for (int a=0;a<jsons.length();a++){
                                    JSONObject json2=jsons.getJSONObject(a);
                                    String shareTargetCode=JsonUtils.getString(json2,"shareTargetCode");
                                    String shareId=JsonUtils.getString(json2,"shareId");
                                    String shareKey=JsonUtils.getString(json2,"shareKey");
                                    // If several entries share a target code, the last one wins,
                                    // and entries with other codes are ignored.
                                    if(StringUtils2.isNotBlank(shareTargetCode)&&shareTargetCode.equals("1")){//qq
                                        appId=shareId;

                                    }else if(StringUtils2.isNotBlank(shareTargetCode)&&shareTargetCode.equals("0")){//微信
                                        appId2=shareId;

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                            // Runs whenever data is present, even with an empty accountInfo array,
                            // so the flags are recomputed from whatever IDs are currently stored.
                            initShareApis();
                    }

                } else if ("501".equals(JsonUtils.getString(object, "code"))) {
                    getCaptcha();
                } else {
                    String codeinfo = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(codeinfo))
                        alertMyDialog(codeinfo);
                }
            }
            loadingDialog.dismiss();
        }
    };

    private String targetUrl;
    /**
     * Handles only WHAT_MAIN, by reopening the share popup. It keeps both the WeakReference and
     * the activity read from it at construction, and handleMessage uses the latter.
     */
    private class ActivityHandler extends Handler {
        private WeakReference<ChooseDetailActivity> activityRef;
        private ChooseDetailActivity activity;

        public ActivityHandler(ChooseDetailActivity act) {
            activityRef = new WeakReference<ChooseDetailActivity>(act);
            activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_MAIN) {

                activity.showSharePopup();
            }
        }

    }

}
