// Stand-in for com.sdk.arouse.ArouseSdk, which launches a third-party pay app: no pay app is here, so nothing is
// paid; the call is only logged.
package com.sdk.arouse;

import android.app.Activity;
import android.util.Log;

public class ArouseSdk {
    public static void launchPay(Activity activity, String appId, String tradeNo, String packageName,
            String className) {
        Log.i("ArouseSdk", "launchPay not available, trade " + tradeNo + " not paid");
    }
}
