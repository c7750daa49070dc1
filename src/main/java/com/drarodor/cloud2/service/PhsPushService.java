/*
 * Bare Service with no behaviour of its own; onBind returns null, so clients cannot bind to it and
 * it can only be started.
 */
package com.drarodor.cloud2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送核心服务，由 PushManager.initialize 启用
 */
public class PhsPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
