package com.drarodor.cloud2.activity.medicalwisdom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Walks the report and settlement screens the way a user does: from the home, by clicks, reading the visible texts. */
final class Pages {
    private Pages() {
    }

    /** Logged in as the seeded user, on the ed home (hospital 1001, whose params the server holds, with the given extra ones). */
    static Activity home(Backend backend, String... params) {
        // params are name/value pairs; an odd count throws at params[i + 1]. The rows are added
        // before login so the home sees them when it starts.
        for (int i = 0; i < params.length; i += 2) {
            JSONObject row = new JSONObject();
            row.put("sysCode", "1001007");
            row.put("hosId", "1001");
            row.put("paramCode", params[i]);
            row.put("paramValue", params[i + 1]);
            backend.server.table("param").add(row);
        }
        Backend.login();
        Activity home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        return home;
    }

    /** The screen a home tile opens: 门诊缴费 (the fifth tile). */
    static Activity settlementFromHome(Backend backend, String... params) {
        Activity home = home(backend, params);
        Screens.tap(home, R.id.lay_5);
        return next(home);
    }

    /** 我的健康: the home's bottom tab (the home opens it after a short delay). */
    static ActivityController<HealthManagerActivity> myHealth(Backend backend) {
        Activity home = home(backend);
        Screens.tap(home, R.id.linear2);
        // The home starts the health screen after a delay. Without idling, from(home) returns null
        // and start() fails on getComponent().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return start(HealthManagerActivity.class, from(home));
    }

    /** Opens the screen with the intent its caller started, keeping its controller to come back to it. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Fails with a plain message when the intent targets another screen, instead of building
        // the wrong activity. A null intent throws here.
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(intent + " opens no " + screen.getSimpleName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Backend.settle();
        return controller;
    }

    /** Back on a screen (the one above it finished): it resumes and delivers its replies. */
    static <T extends Activity> T back(ActivityController<T> screen) {
        // Pause then resume stands for coming back to the screen. Screens that refresh in onResume
        // reload here.
        screen.pause().resume();
        Backend.settle();
        return screen.get();
    }

    /** The intent the given screen started last. */
    static Intent from(Activity activity) {
        // Consumes the intent, so a second call returns the one started before it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the text in the dialog shown last (or the row holding it, where the row takes the tap). */
    static void tapDialog(String text) {
        // Throws if no dialog was shown yet.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (ListView list : views(root, ListView.class)) {
            // List rows are not laid out under the test runner until populated. Without this,
            // texts inside list dialogs are never found.
            shadowOf(list).populateItems();
        }
        for (TextView view : views(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                View row = view;
                // Climbs to the nearest ancestor with a click listener. If none has one, the
                // topmost view reached is tapped.
                while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
                    row = (View) row.getParent();
                }
                Screens.tap(row);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + dialog());
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Depth-first and in tree order, starting with the view itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Opens the screen the given one started last, as the system would, and delivers its replies. */
    static Activity next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException when the intent names a class that is not an
            // Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            Backend.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a child row of a grouped list, as a tap on it does. */
    static void clickChild(ExpandableListView list, int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        Backend.settle();
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the dialog shown last */
    static List<String> dialog() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog was shown or the last one is dismissed.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, even visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and the rest trimmed, so list contents depend on visibility and
        // surrounding spaces.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
