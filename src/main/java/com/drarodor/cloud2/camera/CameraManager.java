/*
 * Wraps one android.hardware.Camera for the scanning screen as a singleton that init creates.
 * Callers must call openDriver with the preview surface and then startPreview; requestPreviewFrame
 * and requestAutoFocus do nothing unless the camera is open and previewing. A frame request arms a
 * one-shot callback that posts the frame size and data to the given handler once and then forgets
 * the handler. stopPreview and closeDriver clear the pending frame and focus handlers.
 */
package com.drarodor.cloud2.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.drarodor.cloud2.zxing.camera.AutoFocusCallbackHandler;

import java.io.IOException;

/**
 * 扫描用的摄像头: 打开/关闭, 预览, 自动对焦, 取一帧预览数据
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private final AutoFocusCallbackHandler autoFocusCallback = new AutoFocusCallbackHandler();

    /** 预览帧交给 requestPreviewFrame 给出的 handler: what=消息, arg1=宽, arg2=高, obj=NV21 数据 */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                // The handler is cleared after one delivery, so a frame arriving without a new
                // request is dropped.
                previewHandler = null;
            }
        }
    };

    public static void init(Context context) {
        // Only the first call creates the manager, and the context is not used; getInstance
        // returns null until init has run.
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, which becomes the IOException below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的摄像头");
            }
            camera.setPreviewDisplay(holder);
            // 竖屏显示
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped first so that pending handlers are cleared before the camera
            // is released; setting it to null lets a later openDriver open it again.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        // The previewing flag keeps repeated calls from restarting a preview that is already
        // running.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewHandler = null;
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /** 取下一帧预览数据, 送到 handler 的 message 消息 */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 对焦一次, 结束后(延时)发 message 给 handler */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            try {
                // On cameras without autofocus this throws; the exception is swallowed and
                // scanning goes on without this focus run.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支持自动对焦的摄像头
            }
        }
    }
}
