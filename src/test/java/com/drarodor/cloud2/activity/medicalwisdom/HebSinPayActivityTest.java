/*
 * Robolectric tests of the social-security card payment page. openPayPage starts it with a
 * registration payment's extras. pageReports hands page HTML to the page's JS bridge from a
 * separate thread, as a WebView calls its interfaces. The tests check that the call threw nothing
 * and that the gateway's message appears in a dialog. A third test checks that opening the page
 * logs nothing containing the ID card number.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.dialogTexts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/** 社保卡支付网页：页面内容经 JS 桥接（在桥接线程中）回传，网关的异常信息和 messageOut 以对话框显示。 */
@RunWith(RobolectricTestRunner.class)
public class HebSinPayActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Kept as a constant so the log check looks for exactly the number passed in the idCard extra.
     */
    private static final String ID_CARD = "420202199003071510";

    private static HebSinPayActivity openPayPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HebSinPayActivity.class)
                .putExtra("PAY_TYPE", "Register_sin_pay").putExtra("orderId", "50003").putExtra("hosId", "1002")
                .putExtra("psnId", "10001").putExtra("idCard", ID_CARD).putExtra("sinCardNumber", "HB4202000123");
        return Screens.open(HebSinPayActivity.class, intent);
    }

    /** Calls the bridge as the page's script does, on a thread of its own, and returns what that call threw. */
    private static Throwable pageReports(HebSinPayActivity page, String html) throws InterruptedException {
        HebSinPayActivity.ErrorInfoBridge bridge = (HebSinPayActivity.ErrorInfoBridge)
                shadowOf((WebView) page.findViewById(R.id.comment_webView)).getJavascriptInterface("java_obj");
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread script = new Thread(() -> {
            try {
                bridge.showErrorInfo(html);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        script.start();
        // join waits for the bridge call to end, and Backend.settle then runs before the result is
        // returned, so the dialog checks see its effect.
        script.join();
        Backend.settle();
        // Null when the call returned normally.
        return thrown.get();
    }

    @Test
    public void theGatewaysExceptionMessageShowsInADialog() throws InterruptedException {
        HebSinPayActivity page = openPayPage();
        // The exception tag arrives HTML-escaped inside the body, as the page text would hold it.
        assertNull(pageReports(page, "<head><body>&lt;_exceptionMessage&gt;订单已超时&lt;/_exceptionMessage&gt;</body></head>"));
        assertTrue(dialogTexts().contains("订单已超时"));
    }

    @Test
    public void aMessageOutInThePageShowsInADialog() throws InterruptedException {
        HebSinPayActivity page = openPayPage();
        assertNull(pageReports(page, "<head></head><body><pre>{\"code\":\"1\",\"messageOut\":\"社保卡余额不足\"}</pre></body>"));
        assertTrue(dialogTexts().contains("社保卡余额不足"));
    }

    @Test
    public void theLogHoldsNoIdCardNumber() {
        openPayPage();
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(ID_CARD)));
    }
}
