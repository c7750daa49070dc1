// 本地启动命令（不是替身）：在回环地址上启动 hosws 替身，在 Robolectric 下启动 app，只在本地运行。
package com.drarodor.stub.hosws;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.MainActivity;
import com.drarodor.cloud2.activity.personalcenter.LoadingActivity;

import dalvik.system.CloseGuard;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令：mvn -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * 从启动页 MainActivity（清单中的 application）走到首页：第一次使用经过引导页，点最后一页的按钮；
 * 打印首页上看得到的文字，并把首页画成 target/AppStart.png。名字不以 Test 结尾，平常的 mvn test 不运行它。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        System.out.println("hosws 替身：" + backend.server.baseUrl());
        CloseGuard.setEnabled(false); // 不报未关闭的游标
        Activity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent next = null; ; page = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get()) {
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (page instanceof LoadingActivity) {
                ViewPager guide = page.findViewById(R.id.viewpager);
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                Backend.settle();
                Screens.tap(page, R.id.iv_start_app); // 像手指一样点：看得见、有大小才点得到
            }
            next = shadowOf(page).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println(page.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
        }
        System.out.println(page.getClass().getSimpleName() + " 上的文字：");
        View screen = page.getWindow().getDecorView();
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/AppStart.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面：target/AppStart.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
