/*
 * Exercises the visiting patient list: its starting content, adding a patient through the add
 * screen, and deleting one with a long press. names reads patient names straight from the adapter,
 * and ok answers the latest alert dialog and returns its message, so each user step is paired with
 * the dialog it raises. After the add screen finishes, the list page is paused and resumed before
 * its names are checked again.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The visiting patients of the user (an orphan screen: nothing in the program opens it), listed by the user's ID card. */
@RunWith(RobolectricTestRunner.class)
public class VisitPatientActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds each row's view from the adapter instead of reading the ListView's children, so every
     * adapter item is counted even if it has not been laid out.
     */
    private static List<String> names(VisitPatientActivity page) {
        ListView list = page.findViewById(R.id.ls_visit_patient);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row each time; only the
            // visit_patient_name text is read from it.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.visit_patient_name)).getText().toString());
        }
        return names;
    }

    /** Taps OK on the message shown last and returns the message. */
    private static String ok() {
        // Only the most recent dialog is read, so ok must be called once per dialog, in the order
        // the dialogs appear.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // In the delete flow, the second message is read only after this call following the
        // confirm click.
        Backend.settle();
        return message;
    }

    @Test
    public void addedPatientsAreListedAndALongPressDeletesOne() {
        Backend.login();
        ActivityController<VisitPatientActivity> page = Robolectric.buildActivity(VisitPatientActivity.class).setup();
        Backend.settle();
        // One patient, 李建华, is listed before anything is added.
        assertEquals("[李建华]", names(page.get()).toString());

        Screens.tap(page.get().findViewById(R.id.add_card_lay));
        AddVisitPatientActivity add = Robolectric.buildActivity(AddVisitPatientActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup().get();
        Screens.tap(add.findViewById(R.id.btn_update));
        // Submitting with every field empty is refused with this message.
        assertEquals("您输入身份证号", ok());
        Screens.type(add.findViewById(R.id.tv_patient_card), "420202196505081528");
        Screens.type(add.findViewById(R.id.tv_username), "王秀英");
        Screens.type(add.findViewById(R.id.tv_phonenumber), "13972000004");
        Screens.type(add.findViewById(R.id.tv_visit_card), "000456789");
        Screens.type(add.findViewById(R.id.tv_visit_relation), "母亲");
        Screens.tap(add.findViewById(R.id.btn_update));
        assertEquals("添加成功", ok());
        assertTrue(add.isFinishing());
        // Index 1 is the new row, after the existing 李建华 at index 0; its userCode is not the card
        // typed for the patient, so each row is tied to the logged-in user's card.
        JSONObject stored = backend.server.table("visitPatient").get(1);
        assertEquals("420202199003071510", stored.getString("userCode"));
        // The list is checked again only after a pause and resume of the page.
        page.pause().resume();
        Backend.settle();
        assertEquals("[李建华, 王秀英]", names(page.get()).toString());

        ListView list = page.get().findViewById(R.id.ls_visit_patient);
        // Row 0 is 李建华; the long press asks for confirmation, then reports success, and only 王秀英
        // remains.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("确定删除这条记录吗?", ok());
        assertEquals("删除成功", ok());
        assertEquals("[王秀英]", names(page.get()).toString());
    }
}
