package com.drarodor.cloud2;

import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.stub.hosws.HoswsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the hosws replacement on loopback for one test, points the app at it and runs its requests in line. */
public class Backend extends ExternalResource {
    public HoswsServer server;

    @Override
    protected void before() throws Throwable {
        server = HoswsServer.start(0);
        System.setProperty(AppConfig.SERVICE_URL_PROPERTY, server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(AppConfig.SERVICE_URL_PROPERTY);
    }

    /** Delivers the replies of the requests made so far, and of those they make in turn. */
    public static void settle() {
        ShadowLooper.idleMainLooper();
    }
}
