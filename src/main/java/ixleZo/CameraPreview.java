/*
 * SurfaceView that becomes the camera's display. init links it to a CameraEasyManager and gives
 * that manager the picture capture, and tryStartPreview attaches the camera to this surface once
 * the surface exists. mSurfaceReady tracks the surface lifecycle, so the preview can be started
 * from either side: surfaceCreated calls tryStartPreview, and a caller that opens the camera after
 * the surface is up calls it directly.
 */
package ixleZo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows the preview of a CameraEasyManager's camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private CameraEasyManager mManager;
    private boolean mSurfaceReady;

    public CameraPreview(Context context) {
        super(context);
        // The callback must be registered before the surface is created, or surfaceCreated is
        // missed.
        getHolder().addCallback(this);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void init(CameraEasyManager manager, IPictureCapture capture) {
        mManager = manager;
        if (manager != null) {
            // Writes into the manager's package-private field so that takePictureFromPreview
            // reaches this capture.
            manager.mCapture = capture;
        }
    }

    /**
     * Puts the preview on this surface once both the camera and the surface are there.
     */
    public void tryStartPreview() {
        // If any precondition is missing the call does nothing, so it can be called again and
        // again until both sides are ready.
        if (!mSurfaceReady || mManager == null || mManager.hasReleased()) {
            return;
        }
        try {
            mManager.mCamera.setPreviewDisplay(getHolder());
            mManager.mCamera.startPreview();
        } catch (IOException e) {
            Log.e("CameraPreview", "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        tryStartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera preview is left as it is.
        mSurfaceReady = false;
    }
}
