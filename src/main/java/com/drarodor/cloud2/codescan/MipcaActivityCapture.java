/*
 * Runs a camera barcode scan and returns the decoded text to the calling activity. onCreate sets
 * up the layout, CameraManager and the inactivity timer. onResume opens the camera at once if the
 * preview surface already exists, or else waits for surfaceCreated, and hasSurface carries that
 * state between the two paths. Once the driver opens, a CaptureActivityHandler is built and later
 * calls handleDecode, which beeps, vibrates, sets the result and finishes. onPause stops the
 * handler and closes the driver, so each resume starts a fresh handler.
 */
package com.drarodor.cloud2.codescan;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.camera.CameraManager;
import com.drarodor.cloud2.decoding.CaptureActivityHandler;
import com.drarodor.cloud2.decoding.InactivityTimer;
import com.drarodor.cloud2.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描功能
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Built only after the camera driver opens and cleared in onPause, so getHandler returns null
     * while the camera is closed.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume uses it to choose between
     * opening the camera directly and waiting for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Scale factor in 0..1 applied to both channels, so the beep plays at a tenth of the stream
     * volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;

    @Override
    public void setTitle(String title) {
        // titleView and rightButton are inherited fields. The button here only closes the screen.
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(title);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle("二维码扫描");
        // Must run before onResume and onPause, which both use CameraManager.getInstance().
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived the pause can be used at once. Otherwise opening waits for
        // surfaceCreated, and PUSH_BUFFERS is the surface type used for camera previews on older
        // Android versions.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on every resume, so any handler created after this point receives a null format
        // list and a null character set.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode. Silent and vibrate modes skip the sound,
        // though vibration is still enabled below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // quitSynchronously runs before closeDriver, and nulling the field makes the next
            // initCamera build a fresh handler.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Handle scan result
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        // Empty text finishes without setResult, so the caller receives RESULT_CANCELED and no
        // extras. Otherwise "result" carries the text and "bitmap" the captured image.
        if (resultString.equals("")) {
            Toast.makeText(MipcaActivityCapture.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            bundle.putParcelable("bitmap", barcode);
            resultIntent.putExtras(bundle);
            MipcaActivityCapture.this.setResult(RESULT_OK, resultIntent);
        }
        MipcaActivityCapture.this.finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the driver twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void clearResultBitmap() {
        viewfinderView.clearResultBitmap();
    }

    private void initBeepSound() {
        // Builds the player only once, and later resumes reuse it. An IOException leaves
        // mediaPlayer null, so playBeepSoundAndVibrate skips the sound.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind it.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private static final long VIBRATE_MILLIS = 200L;

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms on each decode, including one with empty text.
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }

}
