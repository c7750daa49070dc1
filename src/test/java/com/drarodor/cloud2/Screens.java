package com.drarodor.cloud2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Walking the app's screens in tests: the next screen a screen started, visible texts, taps by text or list row. */
public final class Screens {
    private Screens() {
    }

    /** Opens (created, started, resumed) the screen the given one started last, as it started it, and delivers its replies. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent. A wrong or missing start fails and names
        // what was started.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + intent + ", not " + expected.getSimpleName());
        }
        return open(expected, intent);
    }

    public static <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        Backend.settle();
        return activity;
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Opens the screen the page started last (checked by class), with the Intent it was started with. */
    public static <T extends Activity> T open(Activity from, Class<T> page) {
        // Peeks, unlike next(), so the intent stays for a later next() or started().
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Throws NullPointerException instead of failing cleanly when nothing was started.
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

    /** Taps the visible view whose text is text (the touch goes to it or its nearest clickable parent), and delivers the replies. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // Climbs to the nearest clickable ancestor. With none, the topmost view is tapped.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps the view as a finger does: only one shown with a size on the laid-out screen; then delivers the replies. */
    public static void tap(View view) {
        assertShown(view, "tap");
        view.performClick();
        Backend.settle();
    }

    /** Types into the field as a user does: only one shown with a size that says what to type (its hint, or a label just before it). */
    public static void type(View field, String text) {
        assertShown(field, "type into");
        // The label check expects the field's parent to be a ViewGroup.
        ViewGroup parent = (ViewGroup) field.getParent();
        int at = parent.indexOfChild(field);
        View before = at > 0 ? parent.getChildAt(at - 1) : null;
        // EditText extends TextView, so another field just before this one does not count as a
        // label.
        boolean labelled = before instanceof TextView && !(before instanceof EditText) && ((TextView) before).length() > 0;
        if (TextUtils.isEmpty(((TextView) field).getHint()) && !labelled) {
            throw new AssertionError(name(field) + " does not say what to type");
        }
        Editable typed = ((EditText) field).getText(); // a keyboard edits the field's own text
        typed.replace(0, typed.length(), text);
    }

    /** Lays the screen out; fails unless the view is shown there with a size. */
    private static void assertShown(View view, String what) {
        Backend.settle(); // lays the screen out
        // A zero width or height counts as not shown, as a finger could not hit it.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(name(view) + " shows nothing to " + what + " (shown " + view.isShown() + ", "
                    + view.getWidth() + "x" + view.getHeight() + ")");
        }
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static String name(View view) {
        // A view without an id is named by its toString().
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the button of the latest dialog that reads text. */
    public static void answer(String text) {
        // Only the latest dialog is searched. With no dialog shown this throws
        // NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** The message texts of the latest dialog. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The latest dialog shown. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact whole-text match counts. Part of a text is not found.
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

    /** Row position of a list (its item views as the adapter makes them), tapped as a list item. */
    public static void tapRow(ListView list, int position) {
        // Passes a freshly made row view, not the one on screen, with the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Backend.settle();
    }

    /** The view of a list row, as the adapter makes it (for rows whose own views take the taps). */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
