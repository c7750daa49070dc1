/*
 * Shows the stored hospital's details and reports its coordinates and route text to the host
 * activity. onAttach requires the activity to implement LocationListener. onCreateView binds the
 * views and, when a hosId is stored, calls loadIntro; the reply is cached and rendered by
 * showIntro, which also calls notifyLocation. A reply with code "501" triggers reLogin, and a
 * successful login stores the new token and requests the details again. The loading dialog is
 * dismissed at the start of every reply, and its cancel aborts the HTTP call.
 */
package com.drarodor.cloud2.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.ByteCodec;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalIntroductionFragment extends Fragment {
    /**
     * Request tags echoed back as responseCode, so one callback serves both the login and the
     * details request.
     */
    private static final int TYPE_TOKEN = 0;
    private static final int TYPE_INTRO = 1;
    /**
     * Set by showIntro; both are 0 when either value is missing or not a number.
     */
    private float longitude;
    private float latitude;
    private String hosRoute;
    private String hosId;
    private String hosName;

    private TextView nameView;
    private TextView levelView;
    private TextView phoneView;
    private TextView urlView;
    private TextView addressView;
    private TextView introView;
    private ImageView photoView;
    private TextView takeNumberAddrView;
    protected Toast toast;
    private LocationListener locationListener;
    private final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();
    private String introText = null;

    /**
     * Implemented by the host activity, which receives longitude, latitude and the route text each
     * time details are shown.
     */
    public interface LocationListener {
        void onLocation(float longitude, float latitude, String location);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hospital_introduction, container, false);
        // Registers the host activity with ActivityCollector on every view creation.
        ActivityCollector.add(getActivity());
        nameView = (TextView) view.findViewById(R.id.tv_hospital_name);
        levelView = (TextView) view.findViewById(R.id.tv_hospital_level);
        phoneView = (TextView) view.findViewById(R.id.tv_hospital_phone);
        urlView = (TextView) view.findViewById(R.id.tv_hospital_url);
        addressView = (TextView) view.findViewById(R.id.tv_hospital_address);
        introView = (TextView) view.findViewById(R.id.tv_hospital_introduction);
        photoView = (ImageView) view.findViewById(R.id.iv_hospital_img);
        takeNumberAddrView = (TextView) view.findViewById(R.id.tv_takenumber_adr);
        hosId = AppPrefs.getString("hosId", null);
        hosName = AppPrefs.getString("hosName", null);
        // Nothing is requested without a stored hosId, so the views keep their layout text.
        if (!TextUtils.isEmpty(hosId)) {
            loadIntro();
        }
        return view;
    }

    private void loadIntro() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                jsonObject.put("mapType", "1");
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                // A missing hosId, sysCode or token is sent as an empty string.
                String token = AppPrefs.getString("token", "");
                loadingHelper.show(getActivity(), "正在获取医院数据",
                        dialogCallback);
                httpClient.request("100501", jsonObject.toString(), token, responseCallback, TYPE_INTRO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int responseCode) {
            JSONObject dataJson = JsonUtils.parseObject(response);
            // Dismissed before the reply is examined, so the login started by reLogin runs without
            // a dialog, while the retried loadIntro shows it again.
            loadingHelper.dismiss();
            if (responseCode == TYPE_TOKEN) {
                String result = JsonUtils.getString(dataJson, "code");
                if ("0".equals(result)) {
                    JSONObject jsonObject = JsonUtils.getObject(dataJson, "data");
                    String token = JsonUtils.getString(jsonObject, "token");
                    String timeout = JsonUtils.getString(jsonObject, "timeout");
                    String connTime = JsonUtils.getString(jsonObject, "connTime");
                    AppPrefs.putString("token", token);
                    AppPrefs.putString("timeout", timeout);
                    AppPrefs.putString("connTime", connTime);
                    loadIntro();
                } else {
                    String message = JsonUtils.getString(dataJson, "messageOut");
                    if (StringUtils2.isNotBlank(message)) {
                    }
                }
            } else {
                if (responseCode == TYPE_INTRO) {
                    if (dataJson != null) {
                        String result = JsonUtils.getString(dataJson, "code");
                        if ("0".equals(result)) {
                            JSONObject jsonObject = JsonUtils.getObject(dataJson, "data");
                            if (jsonObject != null) {
                                AppDataStore.saveTmpJson(jsonObject, hosId);
                                showIntro(jsonObject);
                            }
                        } else {
                            // Code "501" triggers reLogin; other non-zero codes change nothing on
                            // screen.
                            if ("501".equals(JsonUtils.getString(dataJson, "code"))) {
                                reLogin();
                            }
                        }
                    }
                } else {
                    String message = JsonUtils.getString(dataJson, "messageOut");
                    if (StringUtils2.isNotBlank(message)) {
                    }
                }
            }
        }
    };

    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpClient.cancel();
            loadingHelper.dismiss();
        }
    };

    /**
     * Both coordinates are parsed in one try block, so a failure on either resets both to 0; for
     * example, latitude "30.5" with a blank longitude gives (0, 0). A blank route or level falls
     * back to the "暂无" placeholder.
     */
    private void showIntro(JSONObject jsonObject) {
        try {
            String lat = JsonUtils.getString(jsonObject, "latitude");
            latitude = Float.parseFloat(lat);
            String lon = JsonUtils.getString(jsonObject, "longitude");
            longitude = Float.parseFloat(lon);
        } catch (Exception e) {
            latitude = 0;
            longitude = 0;
        }
        hosRoute = JsonUtils.getString(jsonObject, "hosRoute");
        if (StringUtils2.isBlank(hosRoute)) {
            hosRoute = "暂无";
        }
        // The host is notified before the views are filled, with the route text passed as its
        // address argument.
        notifyLocation(longitude, latitude, hosRoute);
        introText = JsonUtils.getString(jsonObject, "hosIntro");
        ImageLoader.display(photoView, JsonUtils.getString(jsonObject, "hosPhoto"), AppDataStore.getImageOptions(), R
                .drawable.iv_hosp_img);
        phoneView.setText(JsonUtils.getString(jsonObject, "hosTel"));
        takeNumberAddrView.setText("取号地点：" + JsonUtils.getString(jsonObject, "takeAddr"));
        introView.setText(Html.fromHtml("简介：" + introText));
        addressView.setText(JsonUtils.getString(jsonObject, "hosAddr"));
        urlView.setText(JsonUtils.getString(jsonObject, "hosUrl"));
        String level = JsonUtils.getString(jsonObject, "hosLevelName");
        String levelName = null;
        if (StringUtils2.isBlank(level)) {
            levelName = "暂无";
        } else {
            levelName = level;
        }
        levelView.setText(levelName);
        // The name shown comes from AppPrefs, not from the reply.
        nameView.setText(hosName);
    }

    protected void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    //重新登录
    private void reLogin() {
        // Same login body as the floors screen: the stored sysCode, plus authPsw hashed twice and
        // then encoded; a failure is only logged, and the request is sent without a token and
        // tagged TYPE_TOKEN.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authCode", AppPrefs.getString("sysCode", null));
            jsonObject.put("password", ByteCodec.encode(CryptoUtils
                    .hash(CryptoUtils.hash(AppPrefs.getString("authPsw", null))).getBytes()));
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        httpClient.request("100102", jsonObject
                .toString(), null, responseCallback, TYPE_TOKEN);
    }

    public void notifyLocation(float longitude, float latitude, String address) {
        // Does nothing when no listener is attached, for example after onDetach.
        if (locationListener != null) {
            locationListener.onLocation(longitude, latitude, address);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the activity does not implement LocationListener; the exception
            // is rethrown with the activity's description, which stops the attach.
            locationListener = (LocationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a reply that arrives later cannot reach a detached activity through
        // notifyLocation.
        locationListener = null;
    }
}
