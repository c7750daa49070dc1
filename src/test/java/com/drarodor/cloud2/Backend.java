package com.drarodor.cloud2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;
import com.drarodor.stub.hosws.HoswsServer;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the hosws replacement on loopback for one test, points the app at it and runs its requests in line;
 * the app starts as a fresh process would, with the permissions it asks for granted.
 */
public class Backend extends ExternalResource {
    /** The seeded user 李明 (psnId 10001). */
    public static final String USER = "13972000001", PASSWORD = "123456";

    public HoswsServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so runs do not collide.
        server = HoswsServer.start(0);
        System.setProperty(AppConfig.SERVICE_URL_PROPERTY, server.baseUrl());
        System.setProperty("cloud2.checklist.url", server.wwwUrl() + "Fyqd/Index?sfzh=");
        System.setProperty(AppConfig.BAIDU_MAP_URL_PROPERTY, server.baiduMapUrl());
        // AsyncTasks run on the calling thread, so settle() sees their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app reloads every kind of parameter, as after a fresh install.
        RCApplication.needLoadParams = RCApplication.needSyncParams = RCApplication.needSysParams = RCApplication.needUpdateParams = true;
        for (Class<?> db : new Class<?>[] {DatabaseHelper.class, MedicinalDbHelper.class}) { // singletons: open this run's databases
            // Fails with NoSuchFieldException if a helper renames its instance field.
            Field instance = db.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Override
    protected void after() {
        server.stop();
        // Clears the properties so a later test does not reach the stopped server.
        System.clearProperty(AppConfig.SERVICE_URL_PROPERTY);
        System.clearProperty("cloud2.checklist.url");
        System.clearProperty(AppConfig.BAIDU_MAP_URL_PROPERTY);
    }

    /** Delivers the replies of the requests made so far, and of those they make in turn. */
    public static void settle() {
        // Runs the main looper until it is idle, including tasks queued by the tasks it runs.
        ShadowLooper.idleMainLooper();
    }

    /** What MainActivity does first: keeps the build's system code and password (meta-data) and fetches a token. */
    public static void authorize() {
        HashMap<String, String> params = AppConfig.getSystemAuthParams();
        // The meta-data keys sys_code and auth_psw are stored under sysCode and authPsw.
        AppPrefs.putString("sysCode", params.get("sys_code"));
        AppPrefs.putString("authPsw", params.get("auth_psw"));
        BaseActivity.getCaptcha();
        settle();
    }

    /** Logs in as the seeded user the way a user does: account and password typed on LoginActivity, 登录 tapped. */
    public static void login() {
        authorize();
        // setup() creates, starts and resumes the activity.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(page.findViewById(R.id.et_username), USER);
        Screens.type(page.findViewById(R.id.et_password), PASSWORD);
        Screens.tap(page.findViewById(R.id.login));
        settle();
    }
}
