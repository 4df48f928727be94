/*
 * Draws the loader's bitmap clipped to a circle that fills the padded content area. It paints a
 * circle with a bitmap shader whose matrix scales and centres the bitmap; in every other case the
 * normal drawing is used.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import kl.toolkit.view.ImageViewLoader;

/**
 * ImageViewLoader that draws its bitmap as a centre-cropped circle (user avatars). Other
 * drawables, such as a placeholder, are drawn as they are.
 */
public class CircleImageViewLoader2 extends ImageViewLoader {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public CircleImageViewLoader2(Context context) {
        super(context);
    }

    public CircleImageViewLoader2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewLoader2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bm = getBitmap();
        // Falls back when there is no usable bitmap, which also keeps the scale below from
        // dividing by zero.
        if (bm == null || bm.isRecycled() || bm.getWidth() == 0 || bm.getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter padded side.
        float r = Math.min(w, h) / 2;
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        // Taking the larger scale makes the bitmap cover the circle's square and crops the excess.
        // Example: a 200x100 bitmap in a 100x100 area gives r = 50 and scale max(0.5, 1) = 1; the
        // bitmap stays 200x100 and shifts 50 to the left to be centred.
        float scale = Math.max(2 * r / bm.getWidth(), 2 * r / bm.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(cx - bm.getWidth() * scale / 2, cy - bm.getHeight() * scale / 2);
        // A new shader is built on every draw, so a changed bitmap is picked up; CLAMP only
        // matters at the edges.
        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, r, mPaint);
    }
}
