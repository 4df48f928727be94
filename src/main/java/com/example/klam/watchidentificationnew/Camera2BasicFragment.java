/*
 * Runs the identification camera on the Camera2 API. It opens the back camera, shows its preview
 * in mTextureView, and on a button press captures one JPEG that reaches onPictureTaken. Opening
 * needs the texture to be available, the tab to be selected and the camera permission to be
 * granted. onResume, onReShow, the permission result and onSurfaceTextureAvailable each call
 * openCamera, which returns quietly until all of these hold; onPause, onHiden and texture
 * destruction close the camera. mWanted and mOpening let the fragment throw away an asynchronous
 * open that finishes after a close.
 */
package com.example.klam.watchidentificationnew;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calvera.watchidentification.GuideView;
import com.calvera.watchidentification.SpecialZone;
import com.calvera.wb2014.R;

import fragment.TabFragment2014;

import java.nio.ByteBuffer;
import java.util.Arrays;

import kl.toolkit.util.Tiffany;

/**
 * Identification tab on Camera2: a back-camera preview on a TextureView with the guide frame over
 * it and a button that takes a JPEG, handed to onPictureTaken on the main thread. Once the view
 * is laid out, fragmentDisplayRect (the argument AP_FragmentDisplayRect, given in window
 * coordinates) is turned into the visible part of mTextureView, and mRectGuide is the guide frame
 * inside that part.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class Camera2BasicFragment extends TabFragment2014 implements TextureView.SurfaceTextureListener,
        View.OnClickListener {
    static final String TAG = "Camera2BasicFragment";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int REQUEST_CAMERA = 1;
    public static final String AP_FragmentDisplayRect = "AP_FragmentDisplayRect";

    protected TextureView mTextureView;
    protected Rect fragmentDisplayRect;
    /**
     * Set once by placeGuide; it is relative to the top-left of the visible zone, not of the
     * texture.
     */
    protected Rect mRectGuide;
    private GuideView mGuideView;

    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    private ImageReader mImageReader;
    /**
     * Chosen in openCamera before the device opens, and read by startPreview, so openCamera must
     * have run first.
     */
    private Size mJpegSize, mPreviewSize;
    /**
     * Sensor rotation in degrees, 90 when the camera does not report it; used to compute
     * JPEG_ORIENTATION.
     */
    private int mSensorOrientation;
    /** Whether the camera should be open; an open that finishes after a close is undone. */
    private boolean mWanted, mOpening;

    /**
     * A shot was taken: bytes is the JPEG, turned to the screen's orientation.
     */
    public abstract void onPictureTaken(byte[] bytes);

    /**
     * Builds the layout in code: the texture at the bottom, the guide overlay above it, and the
     * shutter button centred 24 dp above the bottom edge.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout layout = new FrameLayout(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        layout.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGuideView = new GuideView(context);
        // Clears the will-not-draw flag so that the overlay's onDraw runs.
        mGuideView.setWillNotDraw(false);
        layout.addView(mGuideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button btn = new Button(context);
        btn.setText("拍照");
        btn.setOnClickListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = Tiffany.dp2px(24, context);
        layout.addView(btn, lp);
        // The layout is also stored in the superclass field root.
        root = layout;
        return layout;
    }

    @Override
    public CharSequence getTitle() {
        // Returns an empty title while detached, because getString needs an attached activity.
        return getActivity() == null ? "" : getString(R.string.tab_title_watchidentification);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume only the selected tab opens the camera; a hidden tab waits for onReShow.
        if (isSelected) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // Every pause closes the camera; onResume reopens it only when isSelected is set.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onReShow() {
        super.onReShow();
        openCamera();
    }

    @Override
    public void onHiden() {
        super.onHiden();
        closeCamera();
    }

    @Override
    public void onClick(View v) {
        takePicture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The open is retried only when the permission was granted and this tab is still selected;
        // a refusal leaves the camera closed.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isSelected) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The guide is placed from the texture's first size, before the camera opens; placeGuide
        // ignores later calls.
        placeGuide(width, height);
        // The isResumed check stops a texture that appears while paused from opening the camera.
        if (isSelected && isResumed()) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The display rect from the arguments is in window coordinates, so it is shifted by the
     * texture's window position. Example: a display rect of (0,200)-(1080,1800) with the texture
     * at window (0,200) becomes (0,0)-(1080,1600).
     */
    private void placeGuide(int width, int height) {
        if (mRectGuide != null) {
            return;
        }
        Rect zone = new Rect(0, 0, width, height);
        Rect display = getArguments() == null ? null
                : (Rect) getArguments().getParcelable(AP_FragmentDisplayRect);
        if (display != null) {
            int[] at = new int[2];
            mTextureView.getLocationInWindow(at);
            fragmentDisplayRect = new Rect(display);
            fragmentDisplayRect.offset(-at[0], -at[1]);
            // intersect clips fragmentDisplayRect in place when the two overlap and leaves it
            // unchanged when they do not, so the fallback resets it to the whole texture.
            if (!fragmentDisplayRect.intersect(zone)) {
                fragmentDisplayRect.set(zone);
            }
            zone = fragmentDisplayRect;
        }
        // The guide is computed for the zone's size, so mRectGuide is relative to the zone; shown
        // moves it back into view coordinates for the overlay.
        mRectGuide = SpecialZone.calculateGuideRect(getActivity(), zone.width(), zone.height(), 0f);
        Rect shown = new Rect(mRectGuide);
        shown.offset(zone.left, zone.top);
        mGuideView.setClipRect(shown);
        mGuideView.invalidate();
    }

    private void openCamera() {
        // mWanted is set before the guards, so an open already in flight (mOpening) is kept when
        // it finishes.
        mWanted = true;
        if (mCamera != null || mOpening || mTextureView == null || !mTextureView.isAvailable()
                || getActivity() == null) {
            return;
        }
        // Before Android 6.0 the permission comes with the install; from 6.0 on, a missing grant
        // triggers a request, and onRequestPermissionsResult calls back into this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            // Falls back to the first id when no camera reports that it faces back.
            String id = ids[0];
            for (String each : ids) {
                Integer facing = manager.getCameraCharacteristics(each).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    id = each;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = orientation == null ? 90 : orientation;
            // The largest JPEG size by area, and a preview size of the same shape, are fixed here
            // and later read by startPreview.
            mJpegSize = largest(map.getOutputSizes(ImageFormat.JPEG));
            mPreviewSize = previewSize(map.getOutputSizes(SurfaceTexture.class), mJpegSize);
            // Set just before the asynchronous open, so a second openCamera in the meantime
            // returns early; onOpened, onDisconnected and the catch clause clear it.
            mOpening = true;
            // With a null handler the callbacks arrive on the calling thread's looper, here the
            // main thread.
            manager.openCamera(id, mStateCallback, null);
        } catch (CameraAccessException | SecurityException e) {
            mOpening = false;
            Log.e(TAG, "cannot open camera", e);
        }
    }

    /**
     * Closes the session, then the device, then the reader. mOpening is left alone, so an open in
     * flight still completes, and onOpened then closes that camera because mWanted is now false.
     */
    private void closeCamera() {
        mWanted = false;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mOpening = false;
            // The camera arrived after closeCamera, or after the texture went away, so it is
            // closed at once instead of kept.
            if (!mWanted || !mTextureView.isAvailable()) {
                camera.close();
                return;
            }
            mCamera = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Also used by onError; mWanted is untouched, so a later openCamera call can open the
            // camera again.
            mOpening = false;
            camera.close();
            mCamera = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            onDisconnected(camera);
        }
    };

    /**
     * Builds a session with two outputs: the texture surface for the repeating preview and the
     * JPEG reader for stills. It runs only from onOpened, when mCamera, mJpegSize and mPreviewSize
     * are already set.
     */
    private void startPreview() {
        // With maxImages set to 2, the reader can hold two captured JPEGs before they are read.
        mImageReader = ImageReader.newInstance(mJpegSize.getWidth(), mJpegSize.getHeight(), ImageFormat.JPEG, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The JPEG is copied out of the image's single plane, and the image is closed
                // before the callback, which frees the reader's slot whatever onPictureTaken does.
                Image image = reader.acquireNextImage();
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                image.close();
                // A shot that arrives after the fragment has detached is dropped.
                if (getActivity() != null) {
                    onPictureTaken(bytes);
                }
            }
        }, null);
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // The texture's buffers are sized to the preview size, so the camera streams at that size.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        final Surface surface = new Surface(texture);
        try {
            mCamera.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera may have been closed while the session was being
                            // configured; in that case the session is not kept.
                            if (mCamera == null) {
                                return;
                            }
                            mSession = session;
                            try {
                                // Only the texture is a target of the repeating request; the
                                // reader gets frames only from takePicture.
                                CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                builder.addTarget(surface);
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(builder.build(), null, null);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "preview failed", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "preview session failed");
                        }
                    }, new Handler(Looper.getMainLooper()));
        } catch (CameraAccessException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    /**
     * Does nothing until onConfigured has stored the session.
     */
    private void takePicture() {
        if (mCamera == null || mSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            // Display rotation 0 to 3 is turned into degrees. Example: sensor 90 with rotation 0
            // gives 90, and with rotation 1 gives 0; sensor 270 with rotation 3 gives (270 - 270 +
            // 360) % 360 = 0. Adding 360 keeps the value non-negative before the modulo.
            builder.set(CaptureRequest.JPEG_ORIENTATION, (mSensorOrientation - rotation * 90 + 360) % 360);
            mSession.capture(builder.build(), null, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, "capture failed", e);
        }
    }

    /**
     * Areas are compared as long values so that products of large sizes cannot overflow int; sizes
     * must be non-empty.
     */
    private static Size largest(Size[] sizes) {
        Size best = sizes[0];
        for (Size s : sizes) {
            if ((long) s.getWidth() * s.getHeight() > (long) best.getWidth() * best.getHeight()) {
                best = s;
            }
        }
        return best;
    }

    /**
     * The widest size up to 1920x1080 with the shape of the JPEG, so the preview shows what the
     * shot will hold.
     */
    private static Size previewSize(Size[] sizes, Size shape) {
        Size best = null;
        for (Size s : sizes) {
            // Cross-multiplying tests for the same shape without division. Example: a 4032x3024
            // JPEG accepts 1440x1080, since 1440*3024 == 1080*4032, and rejects 1920x1080.
            if (s.getWidth() <= 1920 && s.getHeight() <= 1080
                    && s.getWidth() * shape.getHeight() == s.getHeight() * shape.getWidth()
                    && (best == null || s.getWidth() > best.getWidth())) {
                best = s;
            }
        }
        // When no size of the right shape fits within the limit, the first listed size is used.
        return best != null ? best : sizes[0];
    }
}
