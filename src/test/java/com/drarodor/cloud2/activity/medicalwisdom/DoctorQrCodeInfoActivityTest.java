package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.ImageCodes;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The doctor's card from the doctor's page (分享): the doctor, a QR code of the app's download address, and sharing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorQrCodeInfoActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** The toast the share thread's answer shows (the share runs on a thread of its own). */
    private static String toastFromTheShareThread(int shownBefore) throws InterruptedException {
        // Polls up to 200 times at 10 ms each (about 2 s) and idles the main looper each time so a
        // toast posted from the share thread can show. It stops as soon as the count passes
        // shownBefore. If nothing comes, it returns the latest older toast, which then fails the
        // caller's check.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shownBefore; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void doctorCardShowsTheDownloadQrCodeAndSharing() throws Exception {
        // Gives the first doctor row the herenId the card depends on.
        backend.server.table("doctor").get(0).put("herenId", "30001"); // 有名片的医生（D1001）
        Pages.home(backend, "IF_SHOW_DOCTOR_CARD", "0"); // 医院显示医生名片
        // The doctor page reads these three preferences instead of an intent.
        AppPrefs.putString("docId", "D1001"); // what the doctor list keeps for the doctor's page
        AppPrefs.putString("doctorname", "王建国");
        AppPrefs.putString("departName", "心血管内科");
        DoctorSchemeAndMemo doctor = Robolectric.buildActivity(DoctorSchemeAndMemo.class).setup().get();
        Backend.settle();
        Screens.tap(doctor.findViewById(R.id.iv_img));
        DoctorQrCodeInfoActivity card = start(doctor, DoctorQrCodeInfoActivity.class);
        assertTrue(texts(card).containsAll(List.of("王建国", "主任医师", "鄂东医疗集团市中心医院 - 心血管内科")));
        JSONObject share = backend.server.table("share").get(0);
        // The drawn code is decoded back and must equal the share table's downloadUrl. Reading the
        // bitmap relies on the native graphics mode set on the class.
        assertEquals(share.getString("downloadUrl"), ImageCodes.read(card.findViewById(R.id.img_doctor_qrcode)));

        Screens.tap(card.findViewById(R.id.ll_share_doc_info));
        // Counted before the tap so the wait can tell the share thread's toast from any shown
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_share_qq)); // QQ is not installed here
        assertTrue(toastFromTheShareThread(toasts).contains("未安装手机QQ"));
    }
}
