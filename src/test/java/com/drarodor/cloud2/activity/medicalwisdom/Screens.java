package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opening screens the way the program does and reading what they show. */
final class Screens {
    private Screens() {
    }

    /** Logs in and opens the ed home, which keeps the hospital and its parameters. */
    static HomepageActivityGrid home() {
        Backend.login();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        return home;
    }

    /** What the home starts for a tile (its module code), launched. */
    static <T extends Activity> T tile(HomepageActivityGrid home, String code, Class<T> screen) {
        // Module codes are passed with an "ANDROID" prefix; the other arguments are fixed.
        home.handleFunction("ANDROID" + code, "1", "", "", "1");
        return start(home, screen);
    }

    /** The screen the last action started, launched with its intent. */
    static <T extends Activity> T start(Activity from, Class<T> screen) {
        // Each call takes the next started intent, so two calls need two starts. With no intent
        // the call fails on null, and with the wrong screen the assertion fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return page;
    }

    /**
     * Collects only views that are VISIBLE, depth first. A hidden parent hides all its children,
     * even visible ones.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<String> texts(Activity page) {
        return texts(page.getWindow().getDecorView());
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the button of the latest dialog that reads label. */
    static void tapInDialog(String label) {
        // When no view reads label, find returns null and the tap gets null.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
    }

    /** A finger's tap (com.drarodor.cloud2.Screens.tap): only on a view shown with a size. */
    static void tap(View view) {
        com.drarodor.cloud2.Screens.tap(view);
    }

    /** A user's typing (com.drarodor.cloud2.Screens.type): only into a field shown with a size that says what to type. */
    static void type(View field, String text) {
        com.drarodor.cloud2.Screens.type(field, text);
    }

    /**
     * Returns the first view, depth first, whose whole text equals label; hidden views count too.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
