/*
 * Tests the QR scanner as opened from the report query screen. reportQuery adds params of hospital
 * 1001 to the server and logs in. It then opens the home, then the report query from the intent
 * the home tile started, and grants the camera. The scan test opens the scanner from the query's
 * intent and fakes the preview surface. It then feeds a synthetic NV21 frame holding a QR code
 * straight to the capture handler. Finally it hands the finished scanner's result back, and the
 * card-number field must hold the decoded text. The other test shows that with two query fields
 * visible no scanner starts, and a dialog asks which field to fill.
 */
package com.drarodor.cloud2.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.decoding.CaptureActivityHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Scanning into 我的报告's query: the camera's preview frame holding a code fills the field the scan was opened for. */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
    @Rule
    public Backend backend = new Backend();

    /** 我的报告 from the home, with these params of hospital 1001 (which query fields show). */
    private AreamReportActivity reportQuery(String... params) {
        // Params are read two at a time as name and value, so a call needs an even count. Each
        // pair becomes a param row with the sysCode and hosId given in the JSON.
        for (int i = 0; i < params.length; i += 2) {
            backend.server.table("param").add(JSONObject.parseObject("{\"sysCode\": \"1001007\", \"hosId\": \"1001\"}")
                    .fluentPut("paramCode", params[i]).fluentPut("paramValue", params[i + 1]));
        }
        Backend.login();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.layout_wdbg));
        AreamReportActivity query = Robolectric.buildActivity(AreamReportActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        Backend.settle();
        // Camera permission is granted after the query screen opens and before any scan tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return query;
    }

    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        // ZXing renders the text as a width×height bit matrix; set modules become luma 0 and unset
        // ones 255.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full Y plane followed by interleaved chroma at quarter resolution. A 320×240
        // frame therefore needs 320*240*3/2 = 115200 bytes. Filling with 128 leaves the chroma
        // neutral, so the frame is grey.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the first width*height bytes, the Y plane, are written, at index y*width+x.
                nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void scannedCodeFillsTheCardNumber() throws Exception {
        AreamReportActivity query = reportQuery("HOS_CARD_CARD_SHOW", "0"); // the card number field (and the scanner) shown
        Screens.tap(query.findViewById(R.id.imgscanner));
        Intent scan = shadowOf(query).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        // Giving every data source an empty MediaInfo lets Robolectric's MediaPlayer accept the
        // beep's source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the beep
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        assertEquals("二维码扫描", ((TextView) scanner.findViewById(R.id.tv_titlebar)).getText().toString());
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder()); // the preview surface is there: the camera opens
        }
        ((CaptureActivityHandler) scanner.getHandler()).decode(frameOf("0000123456", 320, 240), 320, 240);
        // A decoded frame must finish the scanner with the text as its result.
        Backend.settle();
        assertTrue(scanner.isFinishing());

        // The scanner was built apart from the query, so its result is handed back by hand.
        shadowOf(query).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("0000123456", ((EditText) query.findViewById(R.id.et_card_num)).getText().toString());
    }

    @Test
    public void withBothFieldsShownTheScannerAsksWhichOne() {
        AreamReportActivity query = reportQuery("HOS_CARD_CARD_SHOW", "0", "HOS_CARD_CHECKNUM_SHOW", "0");
        Screens.tap(query.findViewById(R.id.imgscanner));
        // Nothing is started; the dialog checked next appears instead.
        assertNull(shadowOf(query).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先选中卡号或报告单号"));
    }

    /**
     * Collects every TextView's text depth-first, so contains finds the message anywhere in the
     * dialog.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
