package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans a QR code or barcode with the camera. Each preview frame (NV21, its Y plane first) is
 * decoded by zxing; a frame without a code leaves the preview running, the first decoded text
 * goes back as RESULT_OK with the extra "scan_result". The caller holds the CAMERA permission.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    private final MultiFormatReader m_reader = new MultiFormatReader();
    private Camera m_camera;
    private Camera.Size m_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        setContentView(view);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() gives the first back-facing camera, null when the device has none.
        m_camera = Camera.open();
        if (null == m_camera) {
            finish();
            return;
        }
        try {
            m_camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.i(TAG, "preview display: " + e);
        }
        m_camera.setDisplayOrientation(90);
        m_size = m_camera.getParameters().getPreviewSize();
        m_camera.setPreviewCallback(this);
        m_camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, m_size.width, m_size.height,
                0, 0, m_size.width, m_size.height, false);
        Result result;
        try {
            result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame: keep scanning
            return;
        } finally {
            m_reader.reset();
        }
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra("scan_result", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void closeCamera() {
        if (null == m_camera) return;
        m_camera.setPreviewCallback(null);
        m_camera.stopPreview();
        m_camera.release();
        m_camera = null;
    }
}
