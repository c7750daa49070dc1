/*
 * Follows the share entry on the personal screen. Tapping it starts WXEntryActivity, which is then
 * built from that same intent and shows a QR code whose decoded text must equal the downloadUrl in
 * the backend's share table. It also checks that the QQ row is visible and that tapping WeChat
 * sharing shows the missing-app toast.
 */
package com.drarodor.cloud2.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.ImageCodes;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 软件分享 from 我的: the share page with the QR code of the app's download address; WeChat is not installed here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXEntryActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void sharePageShowsTheDownloadQrCode() throws Exception {
        Backend.login();
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class, new Intent().putExtra("whereFrom", "single"))
                .setup().get();
        Screens.tap(me.findViewById(R.id.softShare_list));
        // The tap only records the start, so the share screen is built by hand from the recorded
        // intent.
        Intent intent = shadowOf(me).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps any extras the personal screen put on it.
        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        // The QR code is compared by decoded content, not by pixels; decoding needs real pixels,
        // which the native graphics mode on the class provides.
        assertEquals(backend.server.table("share").get(0).getString("downloadUrl"), ImageCodes.read(share.findViewById(R.id.btn_share_decode)));
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_qq_layout).getVisibility()); // the server names a QQ app id
        Screens.tap(share.findViewById(R.id.btn_share_weixin));
        // The toast asks the user to install the app first.
        assertEquals("您未安装相应软件，请先安装软件!", ShadowToast.getTextOfLatestToast());
    }
}
