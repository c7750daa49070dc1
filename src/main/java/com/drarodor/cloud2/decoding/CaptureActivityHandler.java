/*
 * Runs a scan loop between the camera and a background decode thread. The constructor builds ZXing
 * hints, starts the "decode" HandlerThread, then asks CameraManager for one preview frame for the
 * decode handler and one autofocus callback for this handler, which runs on the thread that built
 * it. Each frame is decoded on the decode thread, and decode posts DECODE_SUCCEEDED or
 * DECODE_FAILED back here. A failure asks for the next frame, and a success stops scanning and
 * passes the Result to the activity. The scanning flag gates every new request, so the loop ends
 * after a success or after quitSynchronously.
 */
package com.drarodor.cloud2.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.drarodor.cloud2.camera.CameraManager;
import com.drarodor.cloud2.codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描界面的消息处理: 预览帧交给解码线程, 解码成功把结果交给界面, 失败再取下一帧
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE carries a frame to the decode thread, AUTO_FOCUS comes back from the camera, and the
     * last two carry results back from decode.
     */
    private static final int DECODE = 1;
    private static final int AUTO_FOCUS = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;

    private final MipcaActivityCapture activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Cleared on success and in quitSynchronously; while false, no new frame or focus request is
     * made, which ends the loop.
     */
    private boolean scanning = true;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // A null or empty format list adds no POSSIBLE_FORMATS hint, so the reader tries all its
        // default formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);
        // The thread must be running before getLooper, which returns null for an unstarted
        // HandlerThread.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Reads the frame bytes from obj and passes arg1 and arg2 as its width and height.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                return true;
            }
        });
        // Starts the loop with a single frame; each later frame is requested only after a failed
        // decode.
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
        activity.clearResultBitmap();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Re-arms autofocus after each callback until scanning stops.
                if (scanning) {
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Cleared before handing over, so a later AUTO_FOCUS or DECODE_FAILED message
                // still queued requests nothing more.
                scanning = false;
                activity.handleDecode((Result) message.obj, null);
                break;
            case DECODE_FAILED:
                if (scanning) {
                    CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    /**
     * 解码一帧预览数据(NV21, 只用亮度部分), 结果发回本 handler.
     * 摄像头的预览回调经解码线程调用它.
     */
    public void decode(byte[] data, int width, int height) {
        Result rawResult = read(data, width, height);
        if (rawResult == null) {
            // 竖屏时横拿的条形码在(横向的)预览帧里是竖的: 转 90 度再读一次
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height swap, because the rotated image is height pixels wide.
            rawResult = read(rotated, height, width);
        }
        // Posted from the decode thread to this handler's thread, with the Result (null on
        // failure) in obj.
        Message.obtain(this, rawResult != null ? DECODE_SUCCEEDED : DECODE_FAILED, rawResult).sendToTarget();
    }

    private Result read(byte[] data, int width, int height) {
        // The crop is the whole frame, and false leaves it unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
                false);
        try {
            // decodeWithState keeps the hints set in the constructor instead of reloading them on
            // each call.
            return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            return null;
        } finally {
            // Runs after every attempt, hit or miss, so the next frame starts from a clean reader.
            multiFormatReader.reset();
        }
    }

    /**
     * Order matters: scanning is cleared first so queued messages request nothing. The preview
     * then stops, the decode looper quits, and the caller waits at most 500 ms for that thread.
     * Any result messages it managed to post are then dropped.
     */
    public void quitSynchronously() {
        scanning = false;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Without these removals, a late result could still reach handleDecode or ask for a frame
        // after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
