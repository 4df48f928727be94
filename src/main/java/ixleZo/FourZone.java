/*
 * Keeps the geometry tied to one camera. The constructor starts from the camera's current preview
 * size, caculateBestSize may swap in a supported size with a better shape, and refreshClipRect
 * recomputes every zone from whichever size is current. clipRect, showClipRect and middleRect stay
 * null until one of these two methods has run.
 */
package ixleZo;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Geometry of the camera screen, in the landscape frame the camera delivers: the preview size,
 * the 4:3 clip rect in its middle (3:4 once turned upright), the same rect scaled to the screen,
 * the part of the frame that is kept, and the scale from frame to screen.
 */
public class FourZone {
    public Camera.Size size_preview;
    public ClipRect clipRect, showClipRect;
    public Rect middleRect;
    private final Camera mCamera;
    private float mShowRatio = 1f;

    public FourZone(Camera camera) {
        mCamera = camera;
        size_preview = camera.getParameters().getPreviewSize();
    }

    /**
     * Picks the supported preview size whose shape is nearest to width x height (width the long
     * side) among those at least minWidth wide, then lays out the zones for it.
     */
    public void caculateBestSize(Activity activity, int width, int height, int minWidth) {
        float ratio = (float) width / height;
        Camera.Size best = null;
        for (Camera.Size s : mCamera.getParameters().getSupportedPreviewSizes()) {
            if (s.width < minWidth) {
                continue;
            }
            // The strict less-than keeps the earlier size on a tie. For example, for a 1920x1080
            // area (ratio 1.78), 1280x720 (1.78) beats 640x480 (1.33).
            if (best == null || Math.abs((float) s.width / s.height - ratio) < Math.abs((float) best.width / best.height - ratio)) {
                best = s;
            }
        }
        // When no size is wide enough, the previous size stays.
        if (best != null) {
            size_preview = best;
        }
        refreshClipRect(activity, width, height);
    }

    /**
     * Lays out the zones for a screen area of width x height (width the long side).
     */
    public void refreshClipRect(Activity activity, int width, int height) {
        // Takes the larger scale so the frame covers the area on both axes. For example, a
        // 1920x1080 area with a 1280x960 frame gives max(1.5, 1.125) = 1.5, which crops the
        // frame's height.
        mShowRatio = Math.max((float) width / size_preview.width, (float) height / size_preview.height);
        clipRect = new ClipRect();
        // Uses integer maths: a 640x480 frame gives h = 360 and a width of 360*4/3 = 480, so the
        // clip is 480x360.
        int h = size_preview.height * 3 / 4;
        clipRect.size = new Size(h * 4 / 3, h);
        clipRect.setClipRect(size_preview);
        // showClipRect is derived from clipRect using the frame-to-screen scale computed above.
        showClipRect = clipRect.getRatioClipRect(mShowRatio);
        middleRect = new Rect(0, 0, size_preview.width, size_preview.height);
    }

    public float getClipRectShowRatio() {
        return mShowRatio;
    }
}
