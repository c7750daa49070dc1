package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.stub.hosws.HoswsServer;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the account screens in these tests: types, taps, follows the screen opened and reads dialogs. */
final class Ui {
    /**
     * Static helpers only; never instantiated.
     */
    private Ui() {
    }

    static void type(Activity page, int id, String text) {
        Screens.type(page.findViewById(id), text);
    }

    static void tap(Activity page, int id) {
        Screens.tap(page, id);
    }

    static String text(Activity page, int id) {
        return Screens.text(page, id);
    }

    /** Opens the screen that page started last, with the intent it was given. */
    static <T extends Activity> T next(Activity page, Class<T> type) {
        return Screens.next(page, type);
    }

    /** Logged in on the home as the splash opens it, which keeps the hospital's params (these of 1001 added on the server). */
    static void startLoggedIn(HoswsServer server, String... params) {
        // params are code/value pairs; an odd count throws on params[i + 1]. Rows are added, not
        // replaced, so an existing row with the same code stays.
        for (int i = 0; i < params.length; i += 2) {
            server.table("param").add(JSONObject.parseObject("{\"sysCode\": \"1001007\", \"hosId\": \"1001\"}")
                    .fluentPut("paramCode", params[i]).fluentPut("paramValue", params[i + 1]));
        }
        Backend.authorize();
        // Order matters: authorize, open the home as the splash does and settle, and only then log
        // in.
        Robolectric.buildActivity(HomepageActivityGrid.class, new Intent().putExtra("turnFrom", "main")).setup();
        Backend.settle();
        Backend.login();
    }

    /** The SMS code the server "sent" last. */
    static String smsCode(HoswsServer server) {
        List<JSONObject> sms = server.table("sms");
        // The last row is the latest code; an empty table throws.
        return sms.get(sms.size() - 1).getString("code");
    }

    /** The view showing text in the latest dialog (its message or a button). */
    static View inDialog(String text) {
        // Finds the first match depth-first. The assertion names the missing text instead of
        // failing later with a null.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("dialog has no " + text, found);
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
