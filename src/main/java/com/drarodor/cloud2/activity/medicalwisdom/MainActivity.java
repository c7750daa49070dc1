/*
 * Splash screen. It stores the system auth parameters, calls getCaptcha(), and after two seconds
 * goes to the guide pages or the loading screen. The home screen to reach after that depends on
 * AppConfig.isTypeThree(). It also keeps an "isInMainActivity" preference set to "yes" while it is
 * in the foreground and "no" otherwise.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoadingActivity;
import com.drarodor.cloud2.adapter.GuidePagerAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.HashMap;

/**
 * 启动页：保存系统认证参数并获取口令，第一次使用进入引导页，否则进入首页
 */
public class MainActivity extends BaseActivity {
    /**
     * Delay in milliseconds before launchTask runs.
     */
    private static final long SPLASH_MILLIS = 2000;
    private final Handler handler = new Handler();
    private final Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            // 单医院版本回到单医院首页，区域版本回到区域首页
            String forwardActivity = AppConfig.isTypeThree() ? "AreaHomepageActivity" : "HomepageActivityGrid";
            // When "isFirstLogin" is "1", GuidePagerAdapter.launchHome() takes over. Otherwise
            // LoadingActivity starts with the chosen home screen name, and this screen finishes.
            if ("1".equals(AppPrefs.getString("isFirstLogin", ""))) {
                new GuidePagerAdapter(null, MainActivity.this, forwardActivity).launchHome();
            } else {
                Intent intent = new Intent(MainActivity.this, LoadingActivity.class);
                intent.putExtra("forwardActivity", forwardActivity);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 数据库名取自 apk_name，须在 BaseActivity 打开数据库之前保存
        HashMap<String, String> params = AppConfig.getSystemAuthParams();
        AppPrefs.putString("sysCode", params.get("sys_code"));
        AppPrefs.putString("authPsw", params.get("auth_psw"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getCaptcha() is called straight away, while the splash delay runs.
        getCaptcha();
        handler.postDelayed(launchTask, SPLASH_MILLIS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPrefs.putString("isInMainActivity", "yes");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppPrefs.putString("isInMainActivity", "no");
    }

    @Override
    protected void onDestroy() {
        // Removes the pending launchTask so that leaving the splash screen early does not start
        // the next screen afterwards.
        handler.removeCallbacks(launchTask);
        super.onDestroy();
    }
}
