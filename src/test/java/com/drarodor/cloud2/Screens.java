package com.drarodor.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user sees and does on the screens: open the next screen, read and tap the texts shown. */
public final class Screens {
    private Screens() {
    }

    /** Opens the screen the page started last (checked by class), with the Intent it was started with. */
    public static <T extends Activity> T open(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(page, intent).setup().get();
        Backend.settle();
        return next;
    }

    public static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity page, int id) {
        return page.findViewById(id).isShown();
    }

    /** Taps the shown text as a user does: the nearest view around it that listens for clicks. */
    public static void tap(View root, String text) {
        View found = find(root, text);
        while (found != null && !found.isClickable()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        assertTrue(text, found != null);
        found.performClick();
        Backend.settle();
    }

    /** The latest dialog shown. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
