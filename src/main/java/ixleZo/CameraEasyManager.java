/*
 * Wraps one android.hardware.Camera: open() creates it and caches its parameters, the preview
 * methods act on it only while it is open, and release() frees it and clears mCamera so that
 * hasReleased() returns true. mCapture is set by CameraPreview.init and receives one preview frame
 * from takePictureFromPreview.
 */
package ixleZo;

import android.hardware.Camera;

/**
 * Owns the opened camera: opens it, restarts or stops its preview, takes the next preview frame
 * as a picture and releases it.
 */
public class CameraEasyManager {
    public Camera mCamera;
    public Camera.Parameters parameters;
    IPictureCapture mCapture;

    public Camera open() {
        // Camera.open() opens the first back-facing camera and returns null when there is none, so
        // callers must check the result.
        mCamera = Camera.open();
        if (mCamera != null) {
            parameters = mCamera.getParameters();
        }
        return mCamera;
    }

    public boolean hasReleased() {
        return mCamera == null;
    }

    public void release() {
        if (mCamera != null) {
            // Clearing the callback first keeps frames from arriving for a camera that is being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Null marks the manager as released, and every other method then does nothing.
            mCamera = null;
        }
    }

    public void releasePreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void reStartPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Hands the next preview frame to the picture capture given through CameraPreview.init.
     */
    public void takePictureFromPreview() {
        if (mCamera == null) {
            return;
        }
        // A one-shot callback fires for the next frame only, in the camera's preview format. No
        // frame arrives unless the preview is running, and the frame is dropped if no capture was
        // set.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (mCapture != null) {
                    mCapture.onPictureCapture(data);
                }
            }
        });
    }
}
