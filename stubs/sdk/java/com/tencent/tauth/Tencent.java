// Stand-in for the QQ open SDK's Tencent. QQ is not installed here: a share answers the listener, on the main
// looper, with onError (QQ not installed).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * This stub ignores the result, whereas the QQ SDK passes it on to the share's listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void notInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(-6, "未安装手机QQ", null)));
    }
}
