package com.drarodor.cloud2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home module tiles in tests: tiles for the server's tile table, and a tap checked against the screen it must open
 * (a module row is {code, screen} or, for one that needs login, {code, screen, screen opened right after login}).
 */
public final class Modules {
    private Modules() {
    }

    /** What the splash does first for another build: its system code, password and type ("1" single hospital, "3" region), a token. */
    public static void authorizeAs(String sysCode, String area, String type) {
        AppPrefs.putString("sysCode", sysCode);
        // The password is the fixed prefix followed by area.
        AppPrefs.putString("authPsw", "your_auth_psw_" + area);
        AppPrefs.putString("type", type);
        BaseActivity.getCaptcha();
        Backend.settle();
    }

    /** A row of the server's tile table (300106) for the ed system. */
    public static JSONObject tile(String hosId, Object code, String type, String url, String noPasswordLogin) {
        JSONObject tile = new JSONObject();
        // Every tile belongs to the ed system, whatever hosId is.
        tile.put("sysCode", "1001007");
        tile.put("mode", "2");
        tile.put("hosId", hosId);
        tile.put("functionCode", code);
        // The title is the code, so tests can find a tile by its code text.
        tile.put("functionTitle", code);
        tile.put("functionType", type);
        tile.put("openFlag", "0");
        tile.put("url", url);
        tile.put("noPasswordLogin", noPasswordLogin);
        return tile;
    }

    /** Makes these modules (internal ones) the tiles of hosId ("" for the region homes) on the server. */
    public static void serve(Backend backend, String hosId, List<Object[]> modules) {
        List<JSONObject> tiles = new ArrayList<>();
        for (Object[] module : modules) {
            // Type "1" marks an internal module. It has no url and noPasswordLogin "1".
            tiles.add(tile(hosId, module[0], "1", "", "1"));
        }
        serveTiles(backend, hosId, tiles);
    }

    /** Replaces the tiles of hosId on the server and forgets the home data the app keeps (files and memory). */
    public static void serveTiles(Backend backend, String hosId, List<JSONObject> tiles) {
        // Only tiles of this hosId are replaced. Those of other hosIds stay.
        backend.server.table("tile").removeIf(t -> hosId.equals(t.getString("hosId")));
        backend.server.table("tile").addAll(tiles);
        // listFiles() returns null when the directory is missing.
        File[] cached = new File(AppDataStore.getTmpDir()).listFiles();
        for (File file : cached == null ? new File[0] : cached) {
            file.delete();
        }
        // The in-memory copy must go too, or the app keeps showing the old tiles.
        AppDataStore.clearCache();
    }

    /** Lays these modules out (two a row) in the server's home layout XML (300109) for the server-laid-out homes. */
    public static void serveLayout(Backend backend, Object[][] modules) {
        StringBuilder layout = new StringBuilder("<UILayout>");
        for (int i = 0; i < modules.length; i++) {
            layout.append(String.format("<UIView width='305' height='150' x='%d' y='%d' funcode='%s' url='' isOpen='0'>"
                    + "<UITitleLabel width='180' height='40' x='115' y='40'>%3$s</UITitleLabel></UIView>",
                    10 + i % 2 * 315, 10 + i / 2 * 160, modules[i][0]));
        }
        // The homeLayout table must already hold a row to overwrite.
        JSONObject served = backend.server.table("homeLayout").get(0);
        served.put("content", layout.append("</UILayout>").toString());
        served.put("version", "2");
    }

    public static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turned into an AssertionError so the test fails instead of needing a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The class of the next Activity the activity started, or null. */
    public static Class<?> started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    /** The view under root whose text is text. */
    public static View find(View root, String text) {
        // Unlike Screens.find, this ignores visibility and can return hidden views.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Confirms "请登录！", logs in on the LoginActivity it opens and returns what is opened after login. */
    public static Class<?> loginFirst(Activity from) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("请登录！", ((TextView) find(dialog, "请登录！")).getText().toString());
        Screens.tap(find(dialog, "确定"));
        Intent toLogin = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class, classOf(toLogin));
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Screens.type(page.findViewById(R.id.et_username), Backend.USER);
        Screens.type(page.findViewById(R.id.et_password), Backend.PASSWORD);
        Screens.tap(page, R.id.login);
        Class<?> next = started(page);
        // Login either starts the next screen itself or returns RESULT_OK to the caller, which
        // then opens it.
        if (next == null && shadowOf(page).getResultCode() == Activity.RESULT_OK) { // back to the caller, which opens it
            shadowOf(from).receiveResult(toLogin, Activity.RESULT_OK, null);
            Backend.settle();
            next = started(from);
        }
        return next;
    }

    /** Taps a module logged out and checks the screen it opens; for one that needs login, also after and once logged in. */
    public static void check(Activity from, Runnable tap, Object[] module) {
        String code = (String) module[0];
        tap.run();
        Backend.settle();
        // A two-element row needs no login, so the first tap must already open the screen.
        if (module.length == 2) {
            assertEquals(code, module[1], started(from));
            return;
        }
        assertEquals(code, module[2], loginFirst(from));
        tap.run(); // logged in now: straight to the screen
        Backend.settle();
        assertEquals(code, module[1], started(from));
        // Logs out again so the next check starts logged out.
        AppPrefs.putString("psnId", null);
    }
}
