/*
 * Drives the personal-info screen in Robolectric against the Backend rule's server. It opens the
 * screen from MyServiceActivity and checks the masked profile fields and the default card number.
 * It then edits the name and replaces the avatar. The name edit runs in an EditUserNameActivity
 * built from the started intent, and its result is handed back by hand. The avatar passes through
 * a photo dialog, a picker result and a crop result that carries a bitmap. Each change is checked
 * in the server's user table and again after the screen is reopened, so the edits must persist
 * across a fresh instance.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 个人信息：显示服务器上的本人信息与默认就诊卡；改姓名、换头像存到服务器，再打开时仍在。 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * Each test gets its own Backend because JUnit makes a new test instance per test; its server
     * field holds the tables the assertions read, such as user.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Reaches the screen the way a user would, by tapping the profile image on MyServiceActivity.
     * The test calls it twice, and the second call proves the edits survive in a new instance.
     */
    private static UserInfoActivity open() {
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        Ui.tap(me, R.id.img_go_userinfo);
        return Ui.next(me, UserInfoActivity.class);
    }

    @Test
    public void showsAndEditsTheProfile() {
        // The expected values below are the logged-in user's, with the ID number and phone shown
        // masked.
        Backend.login();
        UserInfoActivity info = open();
        assertEquals("李明", Ui.text(info, R.id.username));
        assertEquals("42020219******1510", Ui.text(info, R.id.idCardNum));
        assertEquals("男", Ui.text(info, R.id.sex));
        assertEquals("139*****0001", Ui.text(info, R.id.phone));
        assertEquals("000123456", Ui.text(info, R.id.tv_accoutn_num));

        // The editor is built from the intent that the row tap started, so it gets whatever extras
        // UserInfoActivity put there.
        Ui.tap(info, R.id.rl_username);
        Intent edit = shadowOf(info).getNextStartedActivity();
        EditUserNameActivity name = Robolectric.buildActivity(EditUserNameActivity.class, edit).setup().get();
        // The empty submit must only show a toast; the user table is checked only after the valid
        // submit.
        Ui.tap(name, R.id.txt_submit);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        Ui.type(name, R.id.et_user_edit, "李明亮");
        Ui.tap(name, R.id.txt_submit);
        assertEquals("李明亮", backend.server.table("user").get(0).getString("name"));
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // The editor was built apart from the info screen, so the OK result is fed back by hand;
        // the screen must then show the new name.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertEquals("李明亮", Ui.text(info, R.id.username));

        // Camera permission is granted before the avatar row is tapped, so the dialog check below
        // does not depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Ui.tap(info, R.id.rl_user_pic);
        Dialog photos = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams at = photos.getWindow().getAttributes(); // placed at the display's height: Android's window
        at.gravity = Gravity.BOTTOM; // manager keeps it inside the display, at the bottom; Robolectric's leaves it below
        at.y = 0;
        photos.getWindow().setAttributes(at);
        Screens.tap(photos.findViewById(R.id.btn_picture));
        Intent pick = shadowOf(info).getNextStartedActivity();
        // The picker answers with a content URI, after which the next started intent is taken as
        // the crop step. The crop step's result carries a 150×150 bitmap under the extra named
        // data.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        Backend.settle();
        String picture = backend.server.table("user").get(0).getString("picture");
        // The cached value must be the server path followed by a ?t= query. The server path is
        // also the assertion message, so a mismatch prints it.
        assertTrue(picture, AppPrefs.getString("picture", "").startsWith(picture + "?t="));

        // A new instance must show the edited name and the same cached picture, read back rather
        // than kept in the old activity.
        info = open();
        assertEquals("李明亮", Ui.text(info, R.id.username));
        assertTrue(AppPrefs.getString("picture", "").startsWith(picture + "?t="));
    }
}
