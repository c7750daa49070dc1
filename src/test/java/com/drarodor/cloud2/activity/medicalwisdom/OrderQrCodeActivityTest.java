/*
 * Starts the voucher screen with the extras a registration detail would pass and checks what it
 * renders: the order number text, the patient's sex, a QR bitmap and a notice block. The screen is
 * built straight from an intent, so every value it shows from the order has to arrive as a string
 * extra. Backend.login comes first and Backend.settle before reading, because the notice depends
 * on a server reply.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 挂号凭证：挂号详情点二维码打开，显示该单信息、二维码与服务端的凭证说明。 */
@RunWith(RobolectricTestRunner.class)
public class OrderQrCodeActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheVoucherWithItsQrCode() {
        Backend.login();
        // The extras mirror those of the detail's QR icon; the qrCodeUrl extra is the text
        // expected in the number field below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderQrCodeActivity.class).putExtra("qrCodeUrl", "T50001")
                .putExtra("appointmentNumber", "3").putExtra("hosId", "1001").putExtra("deptName", "心血管内科").putExtra("userName", "李明")
                .putExtra("idCard", "420202199003071510").putExtra("ampm", "上午").putExtra("categorName", "专家门诊").putExtra("docName", "王建国")
                .putExtra("fee", "30"); // 同 RegistrationDetailActivity 的二维码图标
        OrderQrCodeActivity page = Robolectric.buildActivity(OrderQrCodeActivity.class, intent).setup().get();
        Backend.settle();
        assertEquals("T50001", ((TextView) page.findViewById(R.id.tv_contract_no_value)).getText().toString());
        // No extra carries the sex, so this value is not simply copied from the intent.
        assertEquals("男", ((TextView) page.findViewById(R.id.tv_sex_value)).getText().toString());
        // If no image was set, getDrawable yields null and getBitmap throws, so this line checks
        // that a QR bitmap was drawn.
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_qr_decode)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_notice).getVisibility()); // 服务端 typeFlag 11 的说明
    }
}
