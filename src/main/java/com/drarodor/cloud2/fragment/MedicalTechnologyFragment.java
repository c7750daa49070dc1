/*
 * Fetches one HTML article from the server and shows it in a WebView. When the view is created,
 * loadBulletin() sends a request with the stored sysCode, hosId and token. One callback,
 * responseCallback, handles both that reply and the reply to login(), telling them apart by the
 * type tag sent with each request. A bulletin reply with code "501" calls login(); a successful
 * login reply stores the new token, timeout and connTime in AppPrefs and calls loadBulletin()
 * again. The loading dialog is shown before the bulletin request, and it closes at the end of the
 * callback or when the user cancels, which also cancels the request.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.ByteCodec;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalTechnologyFragment extends Fragment {
    private WebView webView;
    /**
     * MIME type and charset passed to loadDataWithBaseURL when the bulletin HTML is rendered.
     */
    static final String HTML_MIME_TYPE = "text/html";
    static final String ENCODING_UTF8 = "utf-8";

    /**
     * Tags passed to apiClient.request and handed back as the type argument of onResponse, so the
     * one shared callback knows which request it is answering.
     */
    private static final int TYPE_LOGIN = 0;
    private static final int TYPE_BULLETIN = 1;

    /**
     * A single dialog instance shared by loadBulletin, the response callback and the cancel
     * listener; each of them shows or dismisses this same object.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Kept between calls so that later messages replace the text of one Toast instead of queueing
     * new ones.
     */
    protected Toast toast;

    /**
     * 请求Api的客户端
     */
    protected HttpRequester apiClient;

    /**
     * The client is created once per fragment, so cancel() in the loading listener acts on the
     * request started here.
     */
    public MedicalTechnologyFragment() {
        this.apiClient = new HttpRequester();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_hospital_service_detail, container, false);

        webView = (WebView) rootView.findViewById(R.id.health_content);
        // Zoom support plus a wide viewport in overview mode let the server HTML open zoomed out
        // to the screen width and still be pinch-zoomed.
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        // A new request is sent every time the view is created, because no fetched content is kept
        // across views.
        loadBulletin();

        return rootView;
    }

    // 获取资讯列表
    private void loadBulletin() {
        // Without a network only a toast is shown, and neither the dialog nor any request is
        // started.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                // Missing sysCode or hosId is sent as an empty string, while a missing token is
                // passed as null.
                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                json.put("typeId", "41");
                json.put("hosId", AppPrefs.getString("hosId", ""));
                // Cancelling this dialog runs loadingCancelListener, which aborts the request
                // through apiClient.
                loadingDialog.show(getActivity(), "正在获取医疗技术数据", loadingCancelListener);
                // The reply reaches responseCallback with type TYPE_BULLETIN.
                apiClient.request("100401", json.toString(), AppPrefs.getString("token", null), responseCallback, TYPE_BULLETIN);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String messageData, int type) {
            JSONObject obj = JsonUtils.parseObject(messageData);
            if (type == TYPE_LOGIN) {
                if ("0".equals(JsonUtils.getString(obj, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(obj, "data");
                    String token = JsonUtils.getString(data, "token");
                    String timeout = JsonUtils.getString(data, "timeout");
                    String csTime = JsonUtils.getString(data, "connTime");

                    // The token must be stored before loadBulletin runs, because loadBulletin
                    // reads "token" from AppPrefs for its retried request.
                    AppPrefs.putString("token", token);
                    AppPrefs.putString("timeout", timeout);
                    AppPrefs.putString("connTime", csTime);
                    loadBulletin();
                    // Returning here skips the dismiss at the end, so the dialog stays up while
                    // the retried bulletin request runs and that reply dismisses it.
                    return;
                } else {
                    String messageOut = JsonUtils.getString(obj, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {

                    }
                }
            } else if (type == TYPE_BULLETIN) {
                if (obj != null) {
                    if ("0".equals(JsonUtils.getString(obj, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(obj, "data");
                        if (data != null) {
                            // Only the first bulletin of the first type is used. For example,
                            // typeList [{bulletin:[{content:"<p>A</p>"},{content:"<p>B</p>"}]}]
                            // renders "<p>A</p>".
                            JSONArray types = JsonUtils.getJSONArray(data, "typeList"); // 获取typeList
                            if (types != null && types.length() > 0) {
                                JSONArray bulletins = JsonUtils.getJSONArray(JsonUtils.getJSONObject(types, 0), "bulletin");
                                if (bulletins != null && bulletins.length() > 0) // 获取公告内容
                                {
                                    String content = JsonUtils.getString(JsonUtils.getJSONObject(bulletins, 0), "content");
                                    // Empty content leaves the WebView as it was and shows no
                                    // toast.
                                    if (!TextUtils.isEmpty(content))
                                        webView.loadDataWithBaseURL(null, content, HTML_MIME_TYPE, ENCODING_UTF8, null);
                                } else {
                                    // 没数据
                                    showToast("暂无数据");
                                }
                            } else {
                                showToast("暂无数据");
                            }
                        }else{
                            showToast("暂无数据");
                        }
                    } else {
                        // Any "501" code goes to login(), whose reply loads the bulletin again;
                        // other codes show the server's messageOut, or "暂无数据" if it is blank.
                        if ("501".equals(JsonUtils.getString(obj, "code"))) {
                            login();
                        } else {
                            String messageOut = JsonUtils.getString(obj, "messageOut");
                            if (StringUtils2.isNotBlank(messageOut)) {
                                showToast(messageOut);
                            } else {
                                showToast("暂无数据");
                            }
                        }
                    }
                }
            }

            // Reached for every bulletin reply and for failed login replies; only a successful
            // login returns before this line.
            loadingDialog.dismiss();
        }
    };

    /**
     * Sends the stored sysCode as authCode and authPsw, encrypted twice with CryptoUtils and then
     * encoded with ByteCodec, without a token; the reply comes back as TYPE_LOGIN.
     */
    private void login() {
        JSONObject json = new JSONObject();
        try {
            json.put("authCode", AppPrefs.getString("sysCode", null));
            String authPas = AppPrefs.getString("authPsw", null);
            json.put("password", ByteCodec.encode(CryptoUtils.encrypt(CryptoUtils.encrypt(authPas)).getBytes()));
        } catch (Exception e) {
            // If building the body throws, the error is logged and the request below still goes
            // out with whatever fields were already put.
            LogUtils.error(e.getMessage());
        }
        apiClient.request("100102", json.toString(), null, responseCallback, TYPE_LOGIN);
    }

    /**
     * Creates the Toast on first use; after that it reuses it, resetting the text and duration,
     * and centers it every time.
     */
    protected void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //取消请求
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        // Cancelling the dialog aborts the pending request through the shared client before
        // closing the dialog.
        @Override
        public void onCancel() {
            apiClient.cancel();
            loadingDialog.dismiss();
        }
    };
}
