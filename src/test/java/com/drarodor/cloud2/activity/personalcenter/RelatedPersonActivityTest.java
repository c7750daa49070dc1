/*
 * Runs the related-person screens against the server's relative table. Each screen is opened from
 * the intent the previous screen started, and the backend is settled after each build or tap.
 * startLoggedIn adds hospital params as code and value pairs and logs in. openList goes from the
 * me screen to the list and returns its controller, so a test can pause and resume it. relative
 * reads a row straight from the server to check what a screen saved. The last test covers the
 * picker used by an order, which returns the chosen person as a result.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.bean.RelativePersonBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Related persons: the list opened from 我的 (相关人), adding one, their info (default card, new phone) and the picker of an order. */
@RunWith(RobolectricTestRunner.class)
public class RelatedPersonActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds the screen from the intent, then settles the backend before the test reads the
     * screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return activity;
    }

    /**
     * params alternate code and value, so their count must be even.
     */
    private void startLoggedIn(String... params) {
        Ui.startLoggedIn(backend.server, params);
    }

    /** 我的 → 相关人 (shown where the hospital's IF_SHOW_RELATED is "0") */
    private static ActivityController<RelatedPersonActivity> openList() {
        // The list is returned as a controller rather than as the activity, so a test can drive
        // its lifecycle afterwards.
        MyServiceActivity me = open(MyServiceActivity.class, new Intent().putExtra("whereFrom", "single"));
        Screens.tap(me.findViewById(R.id.related_person));
        ActivityController<RelatedPersonActivity> list = Robolectric.buildActivity(RelatedPersonActivity.class,
                shadowOf(me).getNextStartedActivity()).setup();
        Backend.settle();
        return list;
    }

    /**
     * Reads the names from the adapter rather than from child views, so no layout is needed. With
     * no adapter set, the result is an empty list.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((RelativePersonBean) list.getAdapter().getItem(i)).getTruename());
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the text in view (or the row holding it, where the row takes the tap). */
    private static void tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs from the matching text to the nearest ancestor that has a click listener. If
            // none has one, the loop stops at the root view and clicks that.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            Backend.settle();
            return;
        }
        // The scan continues after a match, so every TextView with this text in the tree gets
        // tapped.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tap(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Returns the first server row with this name, or null when the row was deleted or never
     * saved.
     */
    private JSONObject relative(String name) {
        for (JSONObject r : backend.server.table("relative")) {
            if (name.equals(r.getString("name"))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheRelativesAndDeletesOnLongPress() {
        startLoggedIn();
        RelatedPersonActivity page = openList().get();
        ListView list = page.findViewById(R.id.relatepersonlistviwe);
        assertEquals("[李小明]", names(list).toString());
        // The two counts move together: after one deletion they read 1 bound and 3 left, so they
        // sum to 4 in both states.
        assertEquals("已绑定2人|还可绑定2人", text(page, R.id.tv_person_num));
        // The ID card shows its first 8 and last 4 digits with the 6 between them masked:
        // 42020219, six asterisks, then 1510.
        assertEquals("42020219******1510", text(page, R.id.tv_idCard));

        // The listener is called directly with a null view for row 0, and that is enough to bring
        // up the delete prompt.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Confirming with the yes button deletes the row on the server, and the list then shows no
        // one.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(relative("李小明"));
        assertEquals("[]", names(list).toString());
        assertEquals("已绑定1人|还可绑定3人", text(page, R.id.tv_person_num));
    }

    @Test
    public void addingARelativeChecksTheIdCardAndTheListShowsTheNewOne() {
        startLoggedIn();
        ActivityController<RelatedPersonActivity> list = openList();
        Screens.tap(list.get().findViewById(R.id.btn_addPerson));
        AddRelationPersonActivity add = open(AddRelationPersonActivity.class, shadowOf(list.get()).getNextStartedActivity());
        Screens.tap(add.findViewById(R.id.tv_ship));
        // The relation dialog's rows are laid out first, so the tap helper can find the spouse
        // entry among its children.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_ship)).populateItems();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "配偶");
        Screens.type(add.findViewById(R.id.username), "王芳");
        // A 17-digit ID card is refused and nothing reaches the server; the 18-digit one entered
        // below is accepted.
        Screens.type(add.findViewById(R.id.tv_idcard), "42020219920101152");
        Screens.type(add.findViewById(R.id.tv_phonenumber), "13972000009");
        Screens.tap(add.findViewById(R.id.btn_save_person));
        assertEquals("请输入有效的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(relative("王芳"));

        Screens.type(add.findViewById(R.id.tv_idcard), "420202199201011525");
        Screens.tap(add.findViewById(R.id.btn_save_person));
        JSONObject stored = relative("王芳");
        assertEquals("10001", stored.getString("psnId"));
        // Choosing the spouse row stores relationship "3", together with the user's psnId and the
        // entered phone.
        assertEquals("3", stored.getString("relationship"));
        assertEquals("13972000009", stored.getString("phone"));
        assertTrue(add.isFinishing());
        // Pausing and resuming the list is how returning to it is driven. After settling, the list
        // shows the new relative after the existing one.
        list.pause().resume(); // back on the list
        Backend.settle();
        assertEquals("[李小明, 王芳]", names(list.get().findViewById(R.id.relatepersonlistviwe)).toString());
    }

    @Test
    public void infoShowsTheRelativesDefaultCardAndTakesANewPhone() {
        // HOS_MUST_CARD "3" is added for hospital 1001 before login; this is the setting under
        // which the info screen is tested here.
        startLoggedIn("HOS_MUST_CARD", "3");
        RelatedPersonActivity list = openList().get();
        ((ListView) list.findViewById(R.id.relatepersonlistviwe)).performItemClick(null, 0, 0);
        RelaPersonInfoActivity info = open(RelaPersonInfoActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("李小明", text(info, R.id.tv_username));
        assertEquals("子女", text(info, R.id.et_ship));
        assertEquals("000223344", text(info, R.id.tv_accoutn_num));
        Screens.tap(info.findViewById(R.id.choose_visitcard));
        Intent cards = shadowOf(info).getNextStartedActivity();
        assertEquals(VisitCardListActivity.class.getName(), cards.getComponent().getClassName());
        // The default given here is true, so reading false shows the card list was opened for a
        // relative and not for the user.
        assertEquals(false, cards.getBooleanExtra("isVisitCardSelfFlag", true));

        Screens.tap(info.findViewById(R.id.rl_edit_phoneNumber));
        Intent edit = shadowOf(info).getNextStartedActivity();
        EditUserNameActivity editor = open(EditUserNameActivity.class, edit);
        Screens.type(editor.findViewById(R.id.et_user_edit), "13972000008");
        Screens.tap(editor.findViewById(R.id.txt_submit));
        assertEquals("13972000008", relative("李小明").getString("phone"));
        // Activities built by hand don't receive each other's results, so the editor's result is
        // handed back to the info screen, which then shows the new phone.
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("13972000008", text(info, R.id.tv_phone));
    }

    @Test
    public void orderPickerListsTheUserAndTheRelatives() {
        Backend.login();
        // The idCard extra is the user's own ID card. The picker lists the user first and the
        // relative after.
        RelativePersonActivity picker = open(RelativePersonActivity.class, new Intent().putExtra("idCard", "420202199003071510"));
        ListView list = picker.findViewById(R.id.relatepersonlistviwe);
        assertEquals("[李明, 李小明]", names(list).toString());
        // Row 1 is the relative, and the result carries that person's id and ID card.
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("10002", shadowOf(picker).getResultIntent().getStringExtra("patienId"));
        assertEquals("420202201505061234", shadowOf(picker).getResultIntent().getStringExtra("idcard"));
    }
}
