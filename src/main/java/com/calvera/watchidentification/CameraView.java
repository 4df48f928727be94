/*
 * Shows a live camera preview on this surface and passes preview frames to a caller's callback.
 * The camera opens only when mEnabled (set by enableView) and mSurfaceReady (set by
 * surfaceCreated) are both true, so the two can arrive in either order and startPreview is called
 * from each. disableView releases the camera, while surfaceDestroyed only stops the preview and
 * keeps the camera for the next surfaceCreated. The orientation and callback are stored in fields,
 * so values set before the camera opens still reach it when startPreview configures it.
 */
package com.calvera.watchidentification;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Preview of the back camera (android.hardware.Camera). enableView() opens the camera and starts
 * the preview as soon as the surface exists; disableView() stops and releases it. Preview frames
 * go to the callback given to setPreviewCallback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    static final String TAG = "CameraView";

    /**
     * Null whenever the camera is closed or failed to open; every use in this class checks it
     * first.
     */
    public Camera mCamera;
    /**
     * The two conditions startPreview waits for; the camera is opened only once both are true.
     */
    private boolean mEnabled, mSurfaceReady;
    private int mDisplayOrientation;
    private Camera.PreviewCallback mPreviewCallback;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Kept in a field so that getDisplayScale, bestPreviewSize and a later open all use it; the
     * size logic looks only at the value modulo 180.
     */
    public void setDisplayOrientation(int degrees) {
        mDisplayOrientation = degrees;
        if (mCamera != null) {
            mCamera.setDisplayOrientation(degrees);
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void enableView() {
        mEnabled = true;
        startPreview();
    }

    /**
     * The callback is detached before stopPreview and release; unlike surfaceDestroyed, this frees
     * the camera, so the next start opens it again.
     */
    public void disableView() {
        mEnabled = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * View pixels per preview pixel across the view's width, taking the display rotation into
     * account (at 90 degrees the preview's height runs across the view).
     */
    public float getDisplayScale() {
        // Returns 1 before the camera is open or the view is laid out. Example: a view 1080 wide
        // with a 1920x1080 preview at 90 degrees gives across = 1080 and a scale of 1.0; at 0
        // degrees across = 1920 and the scale is 0.5625.
        if (mCamera == null || getWidth() == 0) {
            return 1f;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        int across = mDisplayOrientation % 180 == 0 ? size.width : size.height;
        return (float) getWidth() / across;
    }

    private void startPreview() {
        // Called from both enableView and surfaceCreated; whichever of them comes second actually
        // starts the preview.
        if (!mEnabled || !mSurfaceReady) {
            return;
        }
        try {
            // The camera is opened and sized only once; after surfaceDestroyed it stays open, and
            // only the display, callback and preview are set again.
            if (mCamera == null) {
                mCamera = Camera.open();
                if (mCamera == null) {
                    Log.e(TAG, "no back camera");
                    return;
                }
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(size.width, size.height);
                mCamera.setParameters(parameters);
                mCamera.setDisplayOrientation(mDisplayOrientation);
            }
            // These three steps run on every start, including a restart after the surface was
            // recreated.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera failed", e);
            // Any failure releases the camera, so the next startPreview opens it afresh rather
            // than reusing a half-configured one.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * The largest size whose shape is nearest to the view's, as the camera sees it.
     */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        // Width and height are swapped at 90 or 270 degrees, so the ratio is compared in the
        // camera's own orientation; before layout h is 0 and 4:3 is used instead.
        int w = getWidth(), h = getHeight();
        if (mDisplayOrientation % 180 != 0) {
            w = getHeight();
            h = getWidth();
        }
        float ratio = h == 0 ? 4f / 3 : (float) w / h;
        // sizes must hold at least one entry.
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            float d = Math.abs((float) s.width / s.height - ratio);
            float bestD = Math.abs((float) best.width / best.height - ratio);
            // Ratios within 0.01 of each other count as equal, and then the larger area wins.
            // Example: a 1080x1920 view at 90 degrees gives ratio 1.778; 1280x720 and 1920x1080
            // both match, so 1920x1080 is chosen ahead of any 4:3 size.
            if (d < bestD - 0.01f || (Math.abs(d - bestD) <= 0.01f && s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    /**
     * Size changes are ignored, because the preview size is picked only once, when the camera
     * opens.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here, so surfaceCreated can restart the same camera.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
