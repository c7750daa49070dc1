/*
 * Walks the update check from start to end against the stub backend. From the more-info screen the
 * served version is current and a toast says so. After a newer version row is added, the grid home
 * offers it in a dialog. The test then makes the archive at UpdateManager's download path match
 * the installed app's package name and signatures, taps the offer, and expects an install intent
 * and the downloaded bytes equal to the served file. find locates dialog views by their text.
 */
package com.drarodor.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.personalcenter.MoreInfoActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Searches depth first and returns the first TextView whose text contains the fragment, or
     * null. Buttons are TextViews, so they are found too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // A view that is not a ViewGroup fails the instanceof test at once, so leaves end the loop
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCurrentVersionIsLatestAndANewerOneIsOfferedDownloadedAndInstalled() throws Exception {
        Backend.authorize();
        Activity more = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
        more.findViewById(R.id.img_update).performClick(); // 检查更新: 100102, 100104 with version 2.13.5
        Backend.settle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // This row is added to the served appVersion table, so the next check sees a version above
        // the 2.13.5 served before, with forceUpdate "0".
        JSONObject newer = new JSONObject();
        newer.put("sysCode", "1001007");
        newer.put("versionName", "2.14.0");
        newer.put("url", backend.server.wwwUrl() + "apk/cloud2.apk");
        newer.put("forceUpdate", "0");
        newer.put("versionInfo", "<p>新增在线问诊</p>");
        backend.server.table("appVersion").add(newer);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomepageActivityGrid.class).putExtra("turnFrom", "main");
        Activity home = Robolectric.buildActivity(HomepageActivityGrid.class, start).setup().get();
        Backend.settle();
        // The offer is the latest dialog, and its decor view is searched by text.
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(offer, "发现新版本"));
        assertNotNull(find(offer, "新增在线问诊"));

        // the served file stands for an apk of this app signed as the installed one
        Field dir = UpdateManager.class.getDeclaredField("downloadDir"); // chosen once per process
        dir.setAccessible(true);
        // The path is the download directory, the apk_name preference and ".apk". It must match
        // where the file is written for the archive info and the byte comparison to apply.
        String apk = dir.get(null) + AppPrefs.getString("apk_name", "") + ".apk";
        // The archive and the installed package get the same array, so their signatures compare
        // equal.
        Signature[] signatures = {new Signature("30820122")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = home.getPackageName();
        archive.signatures = signatures;
        shadowOf(home.getPackageManager()).setPackageArchiveInfo(apk, archive);
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).signatures = signatures;
        find(offer, "立即去更新").performClick();
        Backend.settle();

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The bytes on disk equal the served file, so the download is complete and unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/apk/cloud2.apk")), Files.readAllBytes(Paths.get(apk)));
    }
}
