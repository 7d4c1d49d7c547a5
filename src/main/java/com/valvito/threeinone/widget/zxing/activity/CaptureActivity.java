/*
 * Opens the camera while the activity is resumed, shows its preview on a SurfaceView and runs a
 * ZXing QR reader on each preview frame. The camera opens in onResume and closes in onPause. The
 * preview starts only when both the camera is open and the surface exists, so whichever comes
 * second calls startPreview. The first frame that decodes sets done, closes the camera and
 * finishes with the text, and a camera that fails to open finishes with RESULT_CANCELED.
 */
package com.valvito.threeinone.widget.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvito.threeinone.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner. Shows the camera preview and decodes every preview frame until one holds a QR
 * code; its text goes back to the caller as the "qr_scan_result" extra with RESULT_OK. Cancel or
 * back returns RESULT_CANCELED without data.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Extra key under which the caller finds the decoded text.
     */
    public static final String EXTRA_RESULT = "qr_scan_result";

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * The preview can only start once the surface exists.
     */
    private boolean hasSurface = false;
    /**
     * Keeps startPreview from running twice and tells closeCamera whether stopPreview is needed.
     */
    private boolean previewing = false;
    /**
     * Set by the first decoded frame; later frames are ignored.
     */
    private boolean done = false;
    private int previewWidth;
    private int previewHeight;

    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // TRY_HARDER spends more time per frame looking for a code, and the text is read as UTF-8
        // where the format leaves the encoding open.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        holder = surfaceView.getHolder();
        holder.addCallback(this);

        findViewById(R.id.capture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // done keeps a resumed activity from reopening the camera after a result has already been
        // set.
        if (camera != null || done) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // no permission or the camera is in use
            e.printStackTrace();
            camera = null;
        }
        // Camera.open returns null on a device without a back camera, so both kinds of failure end
        // the scan.
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Focus setup is optional; if it fails, the camera simply keeps its default focus mode.
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        readPreviewSize(camera);
        // the back camera is mounted sideways: turn the picture upright in portrait
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only the on-screen preview turns; the frame bytes passed to onPreviewFrame keep the
        // camera's own orientation.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void readPreviewSize(Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            // If this throws, previewing stays false, and a later surfaceCreated can try again.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        // The callback is removed first so no frame arrives for a camera that has been released.
        camera.setPreviewCallback(null);
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    /**
     * Frames come in the default NV21 format: the first width*height bytes are the luminance.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames still queued after a result are dropped.
        if (done || data == null) {
            return;
        }
        if (cam != null) {
            readPreviewSize(cam);
        }
        // Frames too short to hold the full luminance plane are skipped; 640x480 needs at least
        // 307200 bytes.
        if (previewWidth <= 0 || previewHeight <= 0 || data.length < previewWidth * previewHeight) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text == null) {
            return;
        }
        // done is set before closing so any further callback returns at once.
        done = true;
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the text of the QR code in the frame, or null if there is none.
     */
    private String decode(byte[] data, int width, int height) {
        // The whole frame is the crop area, with no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // A frame without a code throws a ReaderException, which becomes null.
            Result result = reader.decode(bitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The same reader serves every frame, so it is reset after each attempt.
            reader.reset();
        }
    }
}
