/*
 * Keeps instant-messaging account state in AppPrefs and exposes it through one lazily created
 * shared instance. The state is a stored account id, a doctor-consultation flag and an init flag.
 * loginIm saves an id, isLoggedIn treats any non-empty stored id as logged in, and logoutIm clears
 * it; initIm resets both flags to false. launch opens CommenActivity on a card-info page whose URL
 * ends with the stored id, after checking that the platform is at least API 14. The instance holds
 * no fields of its own, and every value is read from or written to AppPrefs on each call.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.storage.AppPrefs;

public class UserSession {
    private static final String TAG = "ImHelperV2";
    /**
     * Test and pro bases exist for the same two pages, and the getters below return only the pro
     * constants.
     */
    private static final String URL_TEST_CARD_INFO = "http://test.hpd.internal.example:9030/hpd-web-admin/card/cardInfo.htm?userType=1&herenId=";
    private static final String URL_PRO_CARD_INFO = "http://pro.hpd.internal.example:9030/hpd-web-admin/card/cardInfo.htm?userType=1&herenId=";

    private static final String URL_TEST_PATIENT_CARD = "http://test.hpd.internal.example:9030/hpd-web-admin/card/patientCard.htm?herenId=";
    private static final String URL_PRO_PATIENT_CARD = "http://pro.hpd.internal.example:9030/hpd-web-admin/card/patientCard.htm?herenId=";

    // IM账号
    private static final String KEY_HEREN_ID = "imV2HerenId";

    // 是否具有医生会话
    private static final String KEY_HAS_CONSULTATION = "imV2HasDoctorConsultation";

    // 是否已经初始化
    private static final String KEY_HAS_INIT = "imV2HasInit";

    private static UserSession sInstance = null;

    public static UserSession getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (sInstance == null) {
            sInstance = new UserSession();
        }

        return sInstance;
    }

    public void onAppStart(Context context) {

    }

    public void onAppResume(Context context) {

    }

    private void onAppStop(Context context) {

    }

    public void onAppPause(Context context) {

    }

    public void onAppDestroy(Context context) {

    }

    private String getCardInfoUrl() {
        return URL_PRO_CARD_INFO;
    }

    private String getPatientCardUrl() {
        return URL_PRO_PATIENT_CARD;
    }

    private void clearImAccount() {
    }

    public void loginIm(Context context, String account) {
        try {
            // The id is stored under KEY_HEREN_ID, the same key that isLoggedIn and getHerenId
            // read. Any exception is logged rather than thrown.
            AppPrefs.putString(KEY_HEREN_ID, account);

            onAppPause(context);
            Log.i(TAG, "Im登录，保存账号！");
        } catch (Exception e) {
            Log.d("IM", e.getMessage());
        }

    }

    /** 用已保存的账号登录Im */
    public void loginIm(Context context) {
        // With no stored id this passes "", which loginIm stores, so isLoggedIn stays false.
        loginIm(context, getHerenId());
    }

    /** 打开Im用户中心（卡信息页） */
    public void launch(Context context) {
        // Below API 14 the user sees a short toast and nothing opens.
        if (!isSdkSupported()) {
            showToast(context, "当前版本号低于14，无法使用该功能");
            return;
        }
        Intent intent = new Intent(context, CommenActivity.class);
        // If no id is stored, the trailing parameter of the URL is left empty.
        intent.putExtra("url", getCardInfoUrl() + getHerenId());
        context.startActivity(intent);
    }

    public void reset() {
        // reset only clears the two flags; the stored account id is kept.
        initIm();
    }

    public void setAvatarUrl(String url) {
    }

    public void logoutIm() {
        // Whether AppPrefs then returns null or the default "", TextUtils.isEmpty treats it as
        // empty, so isLoggedIn becomes false.
        AppPrefs.putString(KEY_HEREN_ID, null);

        clearImAccount();

        Log.i(TAG, "Im退出登陆，删除账号！");
    }

    public boolean isLoggedIn() {
        boolean isloggedIn = !TextUtils.isEmpty(AppPrefs.getString(KEY_HEREN_ID, ""));

        return isloggedIn;
    }

    private String getHerenId() {
        return AppPrefs.getString(KEY_HEREN_ID, "");
    }

    public void initIm() {
        // 初始化是否拥有咨询
        setHasDoctorConsultation(false);

        // 初始化是否已经初始化
        setHasInit(false);

        Log.i(TAG, "initIsImOpen：初始化所有判断项，为IM模块做准备！");
    }

    public void setHasDoctorConsultation(boolean value) {
        AppPrefs.putBoolean(KEY_HAS_CONSULTATION, value);
    }

    public boolean hasDoctorConsultation() {
        return AppPrefs.getBoolean(KEY_HAS_CONSULTATION, false);
    }

    private void setHasInit(boolean value) {
        AppPrefs.putBoolean(KEY_HAS_INIT, value);
    }

    private boolean hasInit() {
        return AppPrefs.getBoolean(KEY_HAS_INIT, false);
    }

    private void logoutToLogin(Context context) {
        // The id card value is read before the login data is cleared below. It is later passed to
        // LoginActivity as accountNumber.
        String idcard = AppPrefs.getString("idcard", "");
        AppPrefs.putBoolean("isFirst", false);
        logoutIm();
        AppPrefs.clearLoginInfo();

        ((RCApplication) context.getApplicationContext()).logout();

        // The cast above requires the application context to be an RCApplication. CLEAR_TOP closes
        // the activities above an existing LoginActivity in the task.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("accountNumber", idcard);
        AppPrefs.putString("0000", "0001");
        context.startActivity(intent);
    }

    public void onImMessage(String rawMessage) {
    }

    private boolean isSdkSupported() {
        boolean sdkSupported = true;

        // ICE_CREAM_SANDWICH is API 14, the version named in the message text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sdkSupported = false;
            Log.i(TAG, "当前版本号低于14，无法使用该功能");
        }

        return sdkSupported;
    }

    private void showToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
