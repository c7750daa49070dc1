/*
 * Shared base Activity that sets up app-wide services and offers helpers to the screens built on
 * it. onCreate caches the inflater, application and database helper and registers the screen with
 * two activity registries. For screens other than MainActivity and LoadingActivity, it either asks
 * for storage and phone-state permissions or starts the push service at once. onResume reloads the
 * current person's stored push messages and medication reminders into the public lists, and may
 * show pending forced-logout notices. Other helpers cover toasts, routing to the configured home
 * screen, saving server parameters per hospital, APK update behind a storage-permission gate,
 * token refresh and network/IP lookups. onRequestPermissionsResult tells the update, device-id,
 * indoor-navigation and push permission flows apart by request code.
 */
package com.drarodor.cloud2.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarodor.progress.UpdateDialogListener;
import com.drarodor.progress.UpdateCallback;
import com.drarodor.update.UpdateManager;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.bean.ScheduleInfo2;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.MainActivity;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.activity.personalcenter.LoadingActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ActivityInitHelper;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.ShutanMapHelper;
import com.drarodor.cloud2.common.ForcedLogoutHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.ByteCodec;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.storage.MedicinalDbHelper;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.DeviceIdHelper;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.service.PhsIntentService;
import com.drarodor.cloud2.service.PhsPushService;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.igexin.sdk.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * Subclasses reach the title controls, the message lists and the update flow through the protected
 * and public members below, so changes here affect every screen built on this class.
 */
public class BaseActivity extends Activity {

    /**
     * Only titleView and submitView are assigned in this class: titleView on each setTitle call
     * and submitView once in onCreate.
     */
    protected Button leftButton = null;
    protected TextView titleView = null;
    protected Button rightButton = null;
    protected TextView submitView = null;

    protected LayoutInflater layoutInflater;
    protected RCApplication app;
    /**
     * One Toast is shared by showToast and alertMyDialog. Settings made on it, such as the centred
     * gravity set by alertMyDialog, stay in effect for later showToast calls on the same screen.
     */
    protected Toast currentToast;
    public Toast toast;
    /**
     * Static, so every screen shares one requester; the static getCaptcha needs it without an
     * instance.
     */
    protected static HttpRequester httpRequester = new HttpRequester();
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Static because the static tokenCallback dismisses it when the token response with tag 0
     * arrives.
     */
    private static final LoadingDialog loadingHelper = new LoadingDialog();
    public DatabaseHelper helper;
    /**
     * Holds the push messages for the stored psnId. initMessData replaces it with a new list on
     * each call, so hold no references to an older list across resumes.
     */
    public List<GeiTuiMessage> list ;
    /**
     * Emptied and refilled in place by initMessData, so adapters bound to this same list object
     * see the new rows.
     */
    public List<NotificationDetailBean> medicinalRemindList = new ArrayList();;
    /**
     * Created anew by every updateApk call. Later startDownload and cancelUpdate calls act on the
     * most recent updater.
     */
    private UpdateManager apkUpdater;
    /**
     * Set when an update is found and read when storage permission is denied, to choose between
     * closing the app and just cancelling the update.
     */
    private boolean isForceUpdate;
    /**
     * Request codes must differ from each other so onRequestPermissionsResult can route them: 0x6b
     * is 107, 0x6c is 108, device id is 0x6a (106) and the update storage request is 105.
     */
    public static final int PERMISSIONS_FOR_INDOOR_NAVIGATION = 0x6b;
    public static final int PERMISSIONS_FOR_PUSH = 0x6c;
    /**
     * Public constants for UTF-8 text/html content.
     */
    public static final String encoding = "utf-8";
    public static final String mimeType = "text/html";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        app = (RCApplication) getApplication();
        // Shared database helper instance that initMessData queries for stored push messages.
        helper = DatabaseHelper.getInstance(BaseActivity.this);
        // The screen is registered with both ActivityCollector and AppManager. onDestroy removes
        // it from AppManager only.
        ActivityCollector.addActivity(this);
        submitView = (TextView) findViewById(R.id.txt_submit);
        AppManager.getInstance().addActivity(this);
        UserSession.getInstance().onAppStart(this);
        // The entry screens MainActivity and LoadingActivity skip the permission check, push setup
        // and pending-message display.
        if (!(this instanceof MainActivity) && !(this instanceof LoadingActivity)) {
            boolean hasWriteExternalStoragePermission = getPackageManager()
                    .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean hasDeviceIdPermission = getPackageManager()
                    .checkPermission(Manifest.permission.READ_PHONE_STATE,
                            getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // Storage is checked only on API 23 and later, while phone-state is always checked. If
            // either is missing, both are requested under PERMISSIONS_FOR_PUSH and push start
            // waits for the result. For example, API 22 with phone-state granted goes straight to
            // initialize.
            if ((Build.VERSION.SDK_INT >= 23 && !hasWriteExternalStoragePermission)
                    || !hasDeviceIdPermission)
                requestStoragePermission();
            else {
                PushManager.getInstance().initialize(this.getApplicationContext(), PhsPushService.class);
            }
            // The intent service is registered whether or not push was initialized just above, so
            // it is set before any permission answer comes back.
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PhsIntentService.class);
            // Shows any messages left waiting for this screen right after setup.
            ActivityInitHelper.showPendingMessages(this);
        }
    }


    /**
     * Looks up the title bar on each call, so the current layout must contain R.id.tv_titlebar,
     * set by setContentView beforehand.
     */
    public void setTitle(String title) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        titleView.setText(title);
    }

    /**
     * Same lookup as the String overload, for styled titles built with spans.
     */
    public void setTitle(SpannableStringBuilder title) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        titleView.setText(title);
    }
    /**
     * Rebuilds the in-memory message list from the database for the stored psnId, then reloads
     * medication reminders. onResume calls it, so the lists follow the database each time a screen
     * returns to the front.
     */
    public void initMessData(){
        if(list!=null&&list.size()>0){
            list.clear();
        }
        // A fresh list replaces the old one, so the clear above only affects holders of the
        // previous list object.
        list=  ListUtils.newList();
        // Matches psnID against the stored psnId. With no login, an empty string is used, so only
        // rows stored with an empty psnID can match.
        Cursor cursors = helper.query(DatabaseHelper.TABLE_MESSAGE, new String[]{"psnID"}, new String[]{AppPrefs.getString("psnId", "")}, null, "tstime");
        String string = null, string2 = null, string3 = null, string1 = null, string4 = null, string5 = null, string6 = null, string7 = null, string8 = null, string9 = null, string10 = null, string11 = null, string12 = null, string13 = null, string14 = null, string15 = null;

        if (cursors != null) {
            // moveToFirst returning false means no rows: nothing is added, but the cursor is still
            // closed below.
            if(cursors.moveToFirst())
                do {
                    GeiTuiMessage message = new GeiTuiMessage();
                    // Each named column must exist in the message table. getColumnIndex gives -1
                    // for a missing column, and reading that index fails.
                    string = cursors.getString(cursors.getColumnIndex("orderId"));
                    string1 = cursors.getString(cursors.getColumnIndex("cardNumber"));
                    string2 = cursors.getString(cursors.getColumnIndex("cardType"));
                    string3 = cursors.getString(cursors.getColumnIndex("hosName"));
                    string4 = cursors.getString(cursors.getColumnIndex("deptName"));
                    string5 = cursors.getString(cursors.getColumnIndex("docName"));
                    string6 = cursors.getString(cursors.getColumnIndex("appointmentDate"));
                    string7 = cursors.getString(cursors.getColumnIndex("appointmentTime"));
                    string8 = cursors.getString(cursors.getColumnIndex("ampm"));
                    string9 = cursors.getString(cursors.getColumnIndex("read"));
                    string10 = cursors.getString(cursors.getColumnIndex("type"));
                    string11 = cursors.getString(cursors.getColumnIndex("info"));
                    string12 = cursors.getString(cursors.getColumnIndex("content"));
                    string13 = cursors.getString(cursors.getColumnIndex("operateTime"));
                    string14 = cursors.getString(cursors.getColumnIndex("userContent"));
                    string15 = cursors.getString(cursors.getColumnIndex("beforeNum"));
                    String  string17 = cursors.getString(cursors.getColumnIndex("tstime"));
                    message.setOrderId(string);
                    message.setCardNum(string1);
                    message.setCardType(string2);
                    message.setHosName(string3);
                    message.setDeptName(string4);
                    message.setDocName(string5);
                    message.setAppointmentDate(string6);
                    message.setAppointmentTime(string7);
                    message.setAmpm(string8);
                    message.setRead(string9);
                    message.setType(string10);
                    message.setInfo(string11);
                    message.setContent(string12);
                    message.setOperateTime(string13);
                    message.setUserContent(string14);
                    message.setBeforeNum(string15);
                    message.setTsTime(string17);
                    list.add(message);
                }while (cursors.moveToNext());
            cursors.close();
        }//读取用药提醒

        // Reminders are replaced whole, not merged, for the same psnId as the messages.
        medicinalRemindList.clear();
        medicinalRemindList.addAll(MedicinalDbHelper.queryRemindList(BaseActivity.this,AppPrefs.getString("psnId","")));
    }

    /**
     * Appends sample messages for types 1 to 4 to the current list. Types 5 and 6 add nothing.
     * list must already exist, for example after initMessData.
     */
    private void addMockMessages() {
        Date da = new Date();
        // i runs from 1 to 6 and also serves as each message's type string, so case 1 builds a
        // message of type "1".
        for (int i = 1; i < 7; i++) {
            GeiTuiMessage message = new GeiTuiMessage();
            switch (i) {
                case 1:
                    message.setType("" + i);
                    message.setOrderId("748820");
                    message.setHosName("中国人民解放军总医院");
                    message.setDeptName("内分泌科门诊");
                    message.setDocName("王志强");
                    message.setAppointmentDate("20170512");
                    message.setAppointmentTime("13:20~14:00");
                    message.setAmpm("1");
                    message.setInfo("你已成功预约挂号");
                    message.setRead("");
                    // Every sample gets the same timestamp, taken once before the loop.
                    message.setTsTime(da.getTime() + "");
                    list.add(message);
                    break;
                case 2:
                    message.setType("" + i);
                    message.setRead("");
                    message.setTsTime(da.getTime() + "");
                    message.setInfo("医务人员服务态度真好。");
                    message.setContent("医务人员服务态度真好");
                    message.setOperateTime("20170511");
                    message.setUserContent("谢谢你的反馈，我们将提供更优质的服务！");
                    list.add(message);
                    break;
                case 3:
                    message.setRead("");
                    message.setTsTime(da.getTime() + "");
                    message.setType("" + i);
                    message.setBeforeNum("3");
                    list.add(message);
                    break;
                case 4:
                    message.setRead("");
                    message.setTsTime(da.getTime() + "");
                    message.setType("" + i);
                    message.setOrderId("748820");
                    message.setHosName("中国人民解放军总医院");
                    message.setDeptName("内分泌科门诊");
                    message.setDocName("王志强");
                    message.setAppointmentDate("20170512");
                    message.setAppointmentTime("13:20~14:00");
                    message.setAmpm("1");
                    message.setInfo("你的就诊时间为13:45，请及时就诊");
                    list.add(message);
                    break;
                case 5:

                    break;
                case 6:

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示Toast，复用之前创建的Toast
     *
     * @param msg 需要显示的信息
     */
    protected void showToast(String msg) {
        // Reusing one Toast lets a new message replace the visible text instead of queuing behind
        // earlier toasts.
        if (currentToast == null) {
            currentToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            currentToast.setText(msg);
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }
        currentToast.show();
    }

    /**
     * 取消当前的Toast
     */
    protected void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * 打印Log错误信息
     *
     * @param msg 精简的描述信息
     */
    protected final void logError(String msg) {
        // Tags the log with the concrete subclass name through getLogTag.
        Log.e(getLogTag(), msg);
    }

    /**
     * 获取当前Activity的Tag
     *
     * @return Activity的Tag
     */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause for page statistics.
        StatService.onResume(this);
        // Reloads messages and reminders on every resume, so rows written while this screen was in
        // the background show up.
        initMessData();
        // Forced-logout notices appear only when AppConfig enables the check, and never on
        // MainActivity or LoadingActivity.
        if (AppConfig.isForcedLogoutCheckEnabled() && !(this instanceof MainActivity) && !(this instanceof LoadingActivity))
            ForcedLogoutHelper.showPendingMessages(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that returns result code 7 also closes this one. If each screen in a
        // chain passes 7 back, the whole chain unwinds.
        if (resultCode == 7)
            finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 隐藏多个控件
     */
    public void setViewGoneBySynchronization(View... views) {
        setViewsVisibility(false, views);
    }

    /**
     * 显示多个控件
     */
    public void setViewVisiableBySynchronization(View... views) {
        setViewsVisibility(true, views);
    }

    /**
     * 设置多个 View 的显隐藏状态
     *
     * @param views 可变个数的 view
     */
    private void setViewsVisibility(boolean isShow, View... views) {
        // Null or empty varargs do nothing, and null entries inside the array are skipped.
        if (views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            int visibility = view.getVisibility();
            // Views already in the target state are left alone. Because hiding targets GONE, an
            // INVISIBLE view is still changed to GONE.
            if ((isShow && visibility == View.VISIBLE)
                    || (!isShow && visibility == View.GONE)) {
                continue;
            }
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 直接显示一个新的Toast
     *
     * @param msg 需要显示的信息
     */
    protected void showToastNow(String msg) {
        // Builds a separate Toast each time, independent of currentToast, so cancelToast does not
        // affect it.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * 显示字符串资源对应的Toast
     *
     * @param msgId 字符串资源id
     */
    protected void showToastRes(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 返回到上个页面
     *
     * @param v view控件
     */
    public void handleBack(View v) {
        // Signature takes a View so it can serve as an XML onClick handler. It only finishes this
        // screen.
        finish();
    }

    /**
     * 警告提示，居中显示。
     */
    public void alertMyDialog(String msg) {
        if (currentToast == null) {
            currentToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            currentToast.setText(msg);
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }
        // The centred gravity stays on the shared Toast, so later showToast calls also appear
        // centred.
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    /**
     * 提示重新登录，确定后跳转至登录页。
     */
    public void dialogLogin(String msg) {
        new CustomAlertDialog(BaseActivity.this).builder().setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Writes the preference "0000" with value "0001" before opening
                        // LoginActivity. This screen stays on the back stack.
                        AppPrefs.putString("0000", "0001");
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                    }
                }).show();
    }

    public boolean isLogin() {
        // Logged in means a non-empty psnId is stored. A missing or empty value counts as logged
        // out.
        return StringUtils2.isNotEmpty(AppPrefs.getString("psnId", null));
    }

    /**
     * Copies schedule fields from JSON by key. Note that "docTitleName" feeds the title and
     * "schDate" feeds both the schedule date and the days field.
     */
    public ScheduleInfo2 getScheduleInfo(JSONObject source) {
        ScheduleInfo2 scheduleInfo = new ScheduleInfo2();
        scheduleInfo.setAmpm(JsonUtils.getString(source, "ampm"));
        scheduleInfo.setCategor(JsonUtils.getString(source, "categor"));
        scheduleInfo.setCategorName(JsonUtils.getString(source, "categorName"));
        scheduleInfo.setDeptId(JsonUtils.getString(source, "deptId"));
        scheduleInfo.setDeptName(JsonUtils.getString(source, "deptName"));
        scheduleInfo.setGoodat(JsonUtils.getString(source, "goodat"));
        scheduleInfo.setDocPhoto(JsonUtils.getString(source, "docPhoto"));
        scheduleInfo.setDocId(JsonUtils.getString(source, "docId"));
        scheduleInfo.setDocName(JsonUtils.getString(source, "docName"));
        scheduleInfo.setDocSex(JsonUtils.getString(source, "docSex"));
        scheduleInfo.setFee(JsonUtils.getString(source, "fee"));
        scheduleInfo.setNumCount(JsonUtils.getString(source, "numCount"));
        scheduleInfo.setNumRemain(JsonUtils.getString(source, "numRemain"));
        scheduleInfo.setRegFee(JsonUtils.getString(source, "regFee"));
        scheduleInfo.setSchDate(JsonUtils.getString(source, "schDate"));
        scheduleInfo.setSchId(JsonUtils.getString(source, "schId"));
        scheduleInfo.setSchState(JsonUtils.getString(source, "schState"));
        scheduleInfo.setSchStateName(JsonUtils.getString(source, "schStateName"));
        scheduleInfo.setTitle(JsonUtils.getString(source, "docTitleName"));
        scheduleInfo.setDays(JsonUtils.getString(source, "schDate"));
        return scheduleInfo;
    }

    /**
     * Static callback shared by every getCaptcha call. It stores the returned token, timeout and
     * connTime in preferences.
     */
    private static final ResponseHandler.ResponseCallback tokenCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int list) {
            JSONObject listJSON = JsonUtils.parse(result);
            String code = null;
            // Acts only on tag 0, the tag getCaptcha sends. The loading dialog is dismissed for
            // any tag-0 response, successful or not.
            if (list == 0) {
                loadingHelper.dismiss();
                code = JsonUtils.getString(listJSON, "code");
                // Values are saved only when the server code is "0". On other codes the previously
                // stored token stays unchanged.
                if ("0".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(listJSON, "data");
                    String token = JsonUtils.getString(data, "token");
                    String timeout = JsonUtils.getString(data, "timeout");
                    String connTime = JsonUtils.getString(data, "connTime");
                    AppPrefs.putString("token", token);
                    AppPrefs.putString("timeout", timeout);
                    AppPrefs.putString("connTime", connTime);
                }
            }
        }
    };

    /**
     * 获取口令
     */
    public static void getCaptcha() {
        JSONObject jo = new JSONObject();
        try {
            // Builds the request from the stored sysCode and authPsw. The password goes through
            // CryptoUtils.encrypt twice before its bytes are encoded with ByteCodec.
            jo.put("authCode", AppPrefs.getString("sysCode", null));
            jo.put("password", ByteCodec.encode(CryptoUtils.encrypt(CryptoUtils.encrypt(AppPrefs.getString("authPsw", null))).getBytes()));
        } catch (Exception e) {
            // Failures are only logged; the request below is still sent with whatever fields were
            // added.
            LogUtils.error(e.getMessage());
        }
        // Sends service code "100102" with tag 0, so the response lands in the tag-0 branch of
        // tokenCallback.
        httpRequester.sendRequest("100102", jo.toString(), null, tokenCallback, 0);
    }

    /**
     * @param context
     * @param uri     package名
     * @return 该包是否已安装
     */
    public static boolean isAvilible(Context context, String uri) {
        // Returns true only when a package with exactly this name appears in the installed list. A
        // null list gives false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(uri);
    }

    /**
     * Returns null for a null bitmap or on an IOException. Otherwise it returns the full-quality
     * JPEG bytes as Base64 with DEFAULT flags, which insert line breaks into long output.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray
                // still returns the compressed bytes afterwards.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream again on every path. For ByteArrayOutputStream a repeat close
                // has no further effect.
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Picks the home screen from AppConfig flags, opens it, then finishes this screen.
     */
    public void goBack() {
        Intent intent = new Intent();
        // In the area build, Jyzd is checked before auto-home. With Jyzd false and auto-home true,
        // the result is AreaHosAutoHomeActivity; with both false, Jh chooses between the two area
        // homepages.
        if (!AppConfig.isAreaVersion()) {
            if (AppConfig.isAutoHomeVersion()) {
                intent.setClass(BaseActivity.this, SingleHosAutoHomeActivity.class);
            } else {
                intent.setClass(BaseActivity.this, HomepageActivityGrid.class);
            }
        } else {
            if (AppConfig.isJyzdVersion()) {
                intent.setClass(BaseActivity.this, JyzdAreaHomeActivity.class);
            } else if (AppConfig.isAutoHomeVersion()) {
                intent.setClass(BaseActivity.this, AreaHosAutoHomeActivity.class);
            } else {
                if (AppConfig.isJhVersion()) {
                    intent.setClass(BaseActivity.this, JhAreaHomepageActivity.class);
                } else {
                    intent.setClass(BaseActivity.this, AreaHomepageActivity.class);
                }
            }
        }
        startActivity(intent);
        finish();

    }

    /**
     * 存服务器发送下来的字段到本地配置里
     */
    public void putParams(String key, String hosId, String keyvalue) {
        // Storage form for most keys: the same name, scoped to hosId, holding the server's value
        // as given.
        if (key.equals("CREDIT_MEDICAL_MODE")) {//医保卡信用就诊功能
            AppPrefs.putScopedString("CREDIT_MEDICAL_MODE", hosId, keyvalue);
        }

        if (key.equals("IF_SATISFACTORIFY_ASSESS_OPEN")) {//是否开通满意度评价功能
            AppPrefs.putScopedString("IF_SATISFACTORIFY_ASSESS_OPEN", hosId, keyvalue);
        }

        if (key.equals("SCHEME_DISPLAY_TYPE")) {//排班显示方案
            AppPrefs.putScopedString("SCHEME_DISPLAY_TYPE", hosId, keyvalue);
        }

        if (key.equals("HOS_MUST_CARD")) {//医院就诊卡的显示
            AppPrefs.putScopedString("HOS_MUST_CARD", hosId, keyvalue);
        }

        if (key.equals("TREATMENT_CONTENT")) {//就诊人内容
            AppPrefs.putScopedString("TREATMENT_CONTENT", hosId, keyvalue);
        }


        if (key.equals("IF_TREATMENT_NO")) {//就诊流水号
            AppPrefs.putScopedString("IF_TREATMENT_NO", hosId, keyvalue);
        }

        if (key.equals("IF_HOSPITAL_INFO")) {
            AppPrefs.putScopedString("IF_HOSPITAL_INFO", hosId, keyvalue);
        }

        if (key.equals("HOS_GH_TIME_SHARING_TYPE")) {

            AppPrefs.putScopedString("HOS_GH_TIME_SHARING_TYPE", hosId, keyvalue);
        }

        if (key.equals("DAY_PARTING_TODAY_REG")) {//当天挂号动态分时

            AppPrefs.putScopedString("DAY_PARTING_TODAY_REG", hosId, keyvalue);
        }

        if (key.equals("DAY_PARTING_N_REGISTER")) {//N天后挂号动态分时

            AppPrefs.putScopedString("DAY_PARTING_N_REGISTER", hosId, keyvalue);
        }

        if (key.equals("DAY_PARTING_REAL_TIME_REG")) {//当天实时挂号动态分时

            AppPrefs.putScopedString("DAY_PARTING_REAL_TIME_REG", hosId, keyvalue);
        }

        if (key.equals("DAY_PARTING_APPIONTMENT")) {

            AppPrefs.putScopedString("DAY_PARTING_APPIONTMENT", hosId, keyvalue);
        }
        if (key.equals("IF_BIND_DEVICE")) { //是否开启设备绑定

            AppPrefs.putScopedString("IF_BIND_DEVICE", hosId, keyvalue);
        }

        if (key.equals("HOS_RESERVATION_TYPE")) {//预约挂号类型
            AppPrefs.putScopedString("HOS_RESERVATION_TYPE", hosId, keyvalue);
        }
        if (key.equals("HRREN_PAYFOR_URL")) {//线上缴费URL
            AppPrefs.putScopedString("HRREN_PAYFOR_URL", hosId, keyvalue);
        }
        if (key.equals("IF_COLLECT")) {
            // When the fixed-collect build is active and hosId is "378", the stored value is
            // forced to "1" no matter what the server sent. Other hospitals keep the server value.
            if (AppConfig.isFixedCollectVersion() && StringUtils2.isNotEmpty(hosId) && hosId.equals("378")) {
                keyvalue = "1";  //该医院固定为1，不使用服务端下发的值
            }
            AppPrefs.putScopedString("IF_COLLECT", hosId, keyvalue);
        }
        if (key.equals("HOS_CHECK_CARD_TYPE")) {//院内就诊卡查询方式
            AppPrefs.putScopedString("HOS_CHECK_CARD_TYPE", hosId, keyvalue);
        }

        if (key.equals("IF_LEAVE_COMMENTS_OPEN")) {//是否开通留言功能
            AppPrefs.putScopedString("IF_LEAVE_COMMENTS_OPEN", hosId, keyvalue);
        }
        if (key.equals("IS_AREA_HOS")) {//是否是区域平台接入的医院
            AppPrefs.putScopedString("IS_AREA_HOS", hosId, keyvalue);
        }
        if (key.equals("IF_SHOW_INVITATION")) {
            AppPrefs.putScopedString("IF_SHOW_INVITATION", hosId, keyvalue);
        }

        if (key.equals("CLINIC_TRAIN_URL")) {
            AppPrefs.putScopedString("CLINIC_TRAIN_URL", hosId, keyvalue);
        }
        if (key.equals("NEWS_CENTER_URL")) { //新闻中心
            AppPrefs.putScopedString("NEWS_CENTER_URL", hosId, keyvalue);
        }
        if (key.equals("DOC_INTRO_URL")) {//医生介绍
            AppPrefs.putScopedString("DOC_INTRO_URL", hosId, keyvalue);
        }
        if (key.equals("CONPANY_PHONE")) {//公司电话
            AppPrefs.putScopedString("CONPANY_PHONE", hosId, keyvalue);
        }
        if (key.equals("HOSPITAL_PHONE")) {//医院客服电话
            AppPrefs.putScopedString("HOSPITAL_PHONE", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_IDCARD_SHOW")) {
            //院内绑卡身份证号码是否显示
            AppPrefs.putScopedString("HOS_CARD_IDCARD_SHOW", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_CHECKNUM_SHOW")) {
            //院内绑卡是否显示校验码
            AppPrefs.putScopedString("HOS_CARD_CHECKNUM_SHOW", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_TITLE_TIPS")) {
            //院内绑卡标题提示语
            AppPrefs.putScopedString("HOS_CARD_TITLE_TIPS", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_CARD_SHOW")) {
            //院内绑卡就诊卡标签是否显示
            AppPrefs.putScopedString("HOS_CARD_CARD_SHOW", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_DATE_SHOW")) {
            //院内绑卡发卡日期/失效日期是否显示
            AppPrefs.putScopedString("HOS_CARD_DATE_SHOW", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_NAME_EDIT")) {
            //就诊人姓名是否可编辑
            AppPrefs.putScopedString("HOS_CARD_NAME_EDIT", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_IDCARD_EDIT")) {
            //身份证号是否可编辑
            AppPrefs.putScopedString("HOS_CARD_IDCARD_EDIT", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_TIPS_SHOW")) {
            AppPrefs.putScopedString("HOS_CARD_TIPS_SHOW", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_DAYS_NUM")) {
            //可就诊天数的数量
            AppPrefs.putScopedString("HOS_CARD_DAYS_NUM", hosId, keyvalue);
        }
        if (key.equals("IF_SHOW_GH_NUMBER")) {
            //是否显示挂号单号
            AppPrefs.putScopedString("IF_SHOW_GH_NUMBER", hosId, keyvalue);
        }
        if (key.equals("IF_SHOW_QUEUING")) {
            //当前排队是否显示
            AppPrefs.putScopedString("IF_SHOW_QUEUING", hosId, keyvalue);
        }
        if (key.equals("HOS_PAYOR")) {
            //缴费单位编码
            AppPrefs.putScopedString("HOS_PAYOR", hosId, keyvalue);
        }
        if (key.equals("IF_SHOW_EXAMING")) {
            //检查单是否显示
            AppPrefs.putScopedString("IF_SHOW_EXAMING", hosId, keyvalue);
        }
        if (key.equals("PAY_MODE")) {
            //线上缴费方式类型
            AppPrefs.putScopedString("PAY_MODE", hosId, keyvalue);
        }
        if (key.equals("HOSPITAL_TAB_DIS")) {  //首页医院模块
            AppPrefs.putScopedString("HOSPITAL_TAB_DIS", hosId, keyvalue);
        }
        if (key.equals("IF_MEDI_SHOW")) {       //首页医院模块中是否展示用药提醒
            AppPrefs.putScopedString("IF_MEDI_SHOW", hosId, keyvalue);
        }
        if (key.equals("CLINIC_MODE")) {
            AppPrefs.putScopedString("CLINIC_MODE", hosId, keyvalue);
        }
        if (key.equals("IF_REAL_COST")) {//缴费列表中的明细内容是否实时算费
            AppPrefs.putScopedString("IF_REAL_COST", hosId, keyvalue);
        }
        if (key.equals("IF_MEDI_CARD_SHOW")) {//就诊人列表界面是否展示就诊卡内容
            AppPrefs.putScopedString("IF_MEDI_CARD_SHOW", hosId, keyvalue);
        }
        if (key.equals("QUERY_INHOSPITAL_ID_NAME")) {
            AppPrefs.putScopedString("QUERY_INHOSPITAL_ID_NAME", hosId, keyvalue);
        }
        if (key.equals("QUERY_INHOSPITAL_ID_CODE")) {
            AppPrefs.putScopedString("QUERY_INHOSPITAL_ID_CODE", hosId, keyvalue);
        }
        if (key.equals("CLINIC_QR_NOTICE")) {//挂号页面签到二维码提示内容
            AppPrefs.putScopedString("CLINIC_QR_NOTICE", hosId, keyvalue);
        }
        if (key.equals("REPORT_CARD_NAME")) {//报告单绑卡页面要求的卡种名称
            AppPrefs.putScopedString("REPORT_CARD_NAME", hosId, keyvalue);
        }
        if (key.equals("CANCEL_TIME_PER_DAY")) {//当日取消挂号累计次数
            AppPrefs.putScopedString("CANCEL_TIME_PER_DAY", hosId, keyvalue);
        }
        if (key.equals("IF_BACK_ORDER_TYPE")) {//取消挂号类型
            AppPrefs.putScopedString("IF_BACK_ORDER_TYPE", hosId, keyvalue);
        }
        if (key.equals("REGISTER_AMOUNT_DISP_CONTENT")) {
            AppPrefs.putScopedString("REGISTER_AMOUNT_DISP_CONTENT", hosId, keyvalue);
        }
        if (key.equals("NEED_TO_PAY_ORDERS")) {//需要缴费的最新一条订单状态
            AppPrefs.putScopedString("NEED_TO_PAY_ORDERS", hosId, keyvalue);
        }
        if (key.equals("IF_ONLINE_BACK")) {
            AppPrefs.putScopedString("IF_ONLINE_BACK", hosId, keyvalue);
        }
        if (key.equals("BACK_ORDER_DEADLINE")) {
            AppPrefs.putScopedString("BACK_ORDER_DEADLINE", hosId, keyvalue);
        }

        if (key.equals("IF_SHOW_CLINIC_AGE")) {//就诊人是否显示年龄
            AppPrefs.putScopedString("IF_SHOW_CLINIC_AGE", hosId, keyvalue);
        }

        if (key.equals("IF_SHOW_CALENDARS")) {//就诊信息是否添加到手机日历
            AppPrefs.putScopedString("IF_SHOW_CALENDARS", hosId, keyvalue);
        }

        if (key.equals("HOS_RESERVATION_TYPE_3")) {//预约挂号类型（住院）
            AppPrefs.putScopedString("HOS_RESERVATION_TYPE_3", hosId, keyvalue);
        }

        if (key.equals("NOTICE_CONTENT")) {//页面公告内容
            AppPrefs.putScopedString("NOTICE_CONTENT", hosId, keyvalue);
        }

        if (key.equals("FOLLOW_UP_IF_SHOW_TRANSACTNO")) { //是否显示复诊患者交易号
            AppPrefs.putScopedString("FOLLOW_UP_IF_SHOW_TRANSACTNO", hosId, keyvalue);
        }

        // Stored globally without hosId, so the last hospital's parameters decide this value for
        // all hospitals.
        if (key.equals("IF_MESSAGE_PUSH_OPEN")) {  //是否开启消息推送，不区分医院
            AppPrefs.putString("IF_MESSAGE_PUSH_OPEN", keyvalue);
        }

        if (key.equals("IF_SHOW_CLINIC_CANCEL")) {  //是否显示就诊卡取消功能
            AppPrefs.putScopedString("IF_SHOW_CLINIC_CANCEL", hosId, keyvalue);
        }

        if (key.equals("IF_OPEN_HEALTH")) {
            AppPrefs.putScopedString("IF_OPEN_HEALTH", hosId, keyvalue);
        }

        if (key.equals("ORDER_VALID_TIME")) {        //订单有效期
            AppPrefs.putScopedString("ORDER_VALID_TIME", hosId, keyvalue);
        }
        if (key.equals("IF_SHOW_RELATED")) {        //关联人是否显示账号和密码
            AppPrefs.putScopedString("IF_SHOW_RELATED", hosId, keyvalue);
        }
        if (key.equals("IF_HOS_SHOW")) {        //是否显示院内就诊卡
            AppPrefs.putScopedString("IF_HOS_SHOW", hosId, keyvalue);
        }
        if (key.equals("BARCODE_TYPE")) {
            AppPrefs.putScopedString("BARCODE_TYPE", hosId, keyvalue);
        }
        if (key.equals("ALL_CLINIC_BARCODE_TYPE")) {
            AppPrefs.putScopedString("ALL_CLINIC_BARCODE_TYPE", hosId, keyvalue);
        }

        if (key.equals("MEDICAL_REMINDER_TYPE")) { // 用药提醒，没有医院id时不区分医院保存
            // With an empty or null hosId, the reminder type is stored globally. Otherwise it is
            // scoped like the other keys.
            if (TextUtils.isEmpty(hosId)) {
                AppPrefs.putString("MEDICAL_REMINDER_TYPE", keyvalue);
            } else {
                AppPrefs.putScopedString("MEDICAL_REMINDER_TYPE", hosId, keyvalue);
            }
        }
        if (key.equals("CLINIC_BARCODE_TYPE")) {
            AppPrefs.putScopedString("CLINIC_BARCODE_TYPE", hosId, keyvalue);
        }

        if (key.equals("FIRST_CLINIC_BARCODE_TIP")) {//第一次跳转提示内容
            AppPrefs.putScopedString("FIRST_CLINIC_BARCODE_TIP", hosId, keyvalue);
        }

        if (key.equals("QUEUE_TYPE")) {//队列号类型
            AppPrefs.putScopedString("QUEUE_TYPE", hosId, keyvalue);
        }

        if (key.equals("IF_MEDICARE_SMS")) {//医保短信提醒
            AppPrefs.putScopedString("IF_MEDICARE_SMS", hosId, keyvalue);
        }
        if (key.equals("IF_HISTORY_PAYMENT_SHOW")) {//历史缴费记录
            AppPrefs.putScopedString("IF_HISTORY_PAYMENT_SHOW", hosId, keyvalue);
        }

        if (key.equals("MEDICARE_MODE")) {//医保方式
            AppPrefs.putScopedString("MEDICARE_MODE", hosId, keyvalue);
        }

        if (key.equals("IF_SHOW_DOCTOR_CARD")) {
            AppPrefs.putScopedString("IF_SHOW_DOCTOR_CARD", hosId, keyvalue);
        }
        if (key.equals("FOLLOW_UP_QUESTION_TYPE")) {//提问类型
            AppPrefs.putScopedString("FOLLOW_UP_QUESTION_TYPE", hosId, keyvalue);
        }
        if (key.equals("HOSPITAL_GUIDE_TYPE")) {//院内导航图类型
            AppPrefs.putScopedString("HOSPITAL_GUIDE_TYPE", hosId, keyvalue);
        }
        if (key.equals("OUTPATIENT_REPORT_DISTANCE")) {//用户可查询门诊报告单的起止日期
            AppPrefs.putScopedString("OUTPATIENT_REPORT_DISTANCE", hosId, keyvalue);
        }
        if (key.equals("HOS_CARD_BARCODE_TYPE")) {//是否显示院内就诊卡二维码
            AppPrefs.putScopedString("HOS_CARD_BARCODE_TYPE", hosId, keyvalue);
        }
        if (key.equals("IF_CLINIC_PART_PAY")) {  //是否支持部分退款功能
            AppPrefs.putScopedString("IF_CLINIC_PART_PAY", hosId, keyvalue);
        }
        if (key.equals("IF_SHOW_INHOSPITAL_CALENDAR")) {  //住院是否显示待缴费日历
            AppPrefs.putScopedString("IF_SHOW_INHOSPITAL_CALENDAR", hosId, keyvalue);
        }
    }

    /**
     * Starts an update check with the stored credentials, APK name, sysCode and hosId. It wires
     * the callback for the case with no forced update and the dialogs for a found update.
     * justCheck is passed through to the updater.
     */
    public void updateApk(boolean justCheck) {
        apkUpdater = new UpdateManager();
        String password = AppPrefs.getString("authPsw", "");
        String apkName = AppPrefs.getString("apk_name", "");
        String sysCode = AppPrefs.getString("sysCode", "");
        JSONObject hosId = new JSONObject();
        try {
            // hosId travels as a JSON object. If put fails, the object may be empty and the check
            // still proceeds.
            hosId.put("hosId", AppPrefs.getString("hosId", ""));
        } catch (Exception e) {
            Log.e("updateApk", e.toString());
        }
        apkUpdater.initWithCacheDir(this, password, apkName, sysCode, AppDataStore.getDownloadDir(), AppConfig.getAppCode(), justCheck, true, hosId);
        apkUpdater.setCallback(new UpdateCallback() {
            @Override
            public void onStateChanged(boolean forceUpdate) {
                // For a state that is not forced, control goes to the updateToNext hook so the
                // screen can continue its normal start-up.
                if (!forceUpdate)
                    updateToNext();
            }
        });
        apkUpdater.setUpdateListener(new UpdateDialogListener() {
            @Override
            public void onUpdateFound(boolean b, String s) {
                // Saved before any dialog so the permission-result path knows whether refusing
                // must close the app.
                isForceUpdate = b;
                if (b) {
                    // A forced update offers a single button, so the user cannot dismiss it
                    // without trying to update.
                    DialogUtils.showDialog(BaseActivity.this, "发现新版本", s, "立即去更新", new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPerMissionForUpdateApk();
                        }
                    });
                } else {
                    DialogUtils.showTwoButtonDialog(BaseActivity.this, "发现新版本", s, "立即去更新",
                            "稍后再说", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openPerMissionForUpdateApk();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // "Later" cancels only this update attempt; the next updateApk
                                    // call checks again.
                                    apkUpdater.cancelUpdate();
                                }
                            });
                }
            }
        });
    }

    /**
     * Empty hook that subclasses override to continue after an update check that does not force an
     * update.
     */
    public void updateToNext() {
    }

    private static final int STORAGE_PERMISSION_REQUEST = 105;

    /**
     * Download needs storage write access. If it is missing, the request goes out with code 105
     * and the download continues in onRequestPermissionsResult; otherwise it starts at once.
     */
    public void openPerMissionForUpdateApk() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST);
        } else
            apkUpdater.startDownload();

    }

    /**
     * 0 is the value of Toast.LENGTH_SHORT.
     */
    private static final int DEFAULT_TOAST_DURATION = 0;

    /**
     * Requests storage and phone-state together under PERMISSIONS_FOR_PUSH, so the answer is
     * handled by the push branch, not the update branch.
     */
    private void requestStoragePermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                PERMISSIONS_FOR_PUSH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // Only the first result is checked, since the update request asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                apkUpdater.startDownload();
            } else {
                if (isForceUpdate) {
                    // Refusing during a forced update clears caches and hospital info, resets
                    // start-up flags, records the exit time and clears the token. It then finishes
                    // every tracked screen and ends the process.
                    DialogUtils.showDialog(this, "提示 ", "app更新,需要赋予访问存储的权限，不开启将无法更新程序，程序无法继续执行，app即将关闭！", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppDataStore.clearCache();
                            AppPrefs.clearHospitalInfo();
                            AppPrefs.putBoolean("isFirst", false);
                            AppPrefs.putBoolean("ISFIRST_REFRESH_CALL_NUM", false);
                            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
                            AppPrefs.putString("token", null);
                            finish();
                            AppManager.getInstance().finishAllActivity();

                            System.exit(0);
                        }
                    });
                } else {
                    // For an optional update, refusal only cancels this attempt and the app keeps
                    // running.
                    showToastNow("app更新,需要赋予访问存储的权限，将取消更新！");
                    apkUpdater.cancelUpdate();
                }

            }

        } else if (requestCode == DEVICE_ID_PERMISSION_REQUEST) {
            // saveDeviceId runs whichever way the user answered the phone-state request.
            saveDeviceId();
        } else if (requestCode == PERMISSIONS_FOR_INDOOR_NAVIGATION) {
            // Indoor-navigation results are handed to ShutanMapHelper as they arrive.
            ShutanMapHelper.getInstance().handlePermissionResult(this, permissions, grantResults);
        } else if (requestCode == PERMISSIONS_FOR_PUSH) {
            // Both entries must be granted, matching the two permissions requested in
            // requestStoragePermission.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext(), PhsPushService.class);
            } else {
                ToastLogger.logError("pushPermission",
                        "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some " +
                                "functions will not work");
                // Push is initialized even when refused, so every answer to the push request ends
                // with push started, possibly with reduced features.
                PushManager.getInstance().initialize(this.getApplicationContext(), PhsPushService.class);
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final int DEVICE_ID_PERMISSION_REQUEST = 0x6a;

    /**
     * Generates and stores a device id only when none is saved. Once stored, the value is reused
     * and never regenerated here.
     */
    private void saveDeviceId() {
        String deviceId = AppPrefs.getString("deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdHelper.getDeviceId2(this);
            AppPrefs.putString("deviceId", deviceId);
            Log.d("deviceId", deviceId);
        }
    }

    /**
     * Does nothing once a device id is stored. Otherwise it asks for phone-state first if needed,
     * and the result path then calls saveDeviceId.
     */
    private void requestDeviceIdPermission() {
        String deviceId = AppPrefs.getString("deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        DEVICE_ID_PERMISSION_REQUEST);
            else
                saveDeviceId();

        }
    }

    /**
     * Home screens call this to settle the device id and then run a full update check, not a
     * check-only one.
     */
    public void homeActivityInit() {
        requestDeviceIdPermission();
        updateApk(false);

    }

    /**
     * True only when an active network exists and reports itself available. No active network
     * gives false.
     */
    public static boolean isNetAvailable(Context context) {
        boolean isNet = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            isNet = true;
        }
        return isNet;
    }

    /**
     * 获取移动网络或者无线局域网的ip
     *
     * @return ip
     */
    public String getIp() {
        String ip = "";
        ConnectivityManager conMann = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = conMann.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = conMann.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            // getLocalIpAddress may return null, so this path can yield null instead of an empty
            // string.
            ip = getLocalIpAddress();
        } else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIpAddress(ipAddress);
            // Logged at error level through logError under the subclass tag.
            logError("wifi_ip地址为------" + ip);
        }

        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * if none is found or if listing interfaces throws SocketException.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        // IPv6 addresses are skipped, so an interface with only IPv6 contributes
                        // nothing.
                        if (InetAddressUtils.isIPv4Address(ipaddress))//IPV4
                        {
                            return ipaddress;
                        }

                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localip", ex.toString());
        }
        return null;
    }

    /**
     * WifiInfo packs the address low byte first, so the lowest byte is printed first. For example,
     * 0x0101A8C0 becomes 192.168.1.1. Masking with 0xFF keeps each part in 0 to 255 even when the
     * int is negative and the shifts copy its sign bit.
     */
    private static String intToIpAddress(int ip) {
        StringBuilder ipSb = new StringBuilder();
        ipSb.append(ip & 0xFF).append(".");
        ipSb.append((ip >> 8) & 0xFF).append(".");
        ipSb.append((ip >> 16) & 0xFF).append(".");
        ipSb.append((ip >> 24) & 0xFF);
        return ipSb.toString();
    }

}
