/*
 * Each setSource creates a fresh listener and records it in mPending. The cache then either
 * returns the bitmap at once or later calls that listener. Only the listener still held in
 * mPending may show a result, so clearImg or a newer setSource silently drops older answers.
 * onDraw also watches for bitmaps the cache has recycled and restarts the load from the saved
 * cache and key.
 */
package kl.toolkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.WbHttpHelper;

/**
 * ImageView that shows an image from ImgCache. A cached bitmap is shown at once; one that has to
 * be fetched fades in when it arrives, unless another source was set or the image was cleared
 * meanwhile.
 */
public class ImageViewLoader extends ImageView {
    protected ImgCache.BitmapInMemoryCache mCache;
    protected ImgCache.ImgKey mKey;
    /** The callback of the newest request; answers to older ones are dropped. */
    private WbHttpHelper.onResponse mPending;

    public ImageViewLoader(Context context) {
        super(context);
    }

    public ImageViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For views made in code: width and height become its layout params.
     */
    public ImageViewLoader(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void setSource(ImgCache.BitmapInMemoryCache cache, ImgCache.ImgKey key) {
        mCache = cache;
        mKey = key;
        WbHttpHelper.onResponse listener = new WbHttpHelper.onResponse() {
            @Override
            public void resultBack(Object result) {
                // This identity check drops an answer for a source that a later setSource or
                // clearImg has replaced.
                if (this != mPending) {
                    return;
                }
                mPending = null;
                Object[] objs = (Object[]) result;
                // The result must be an Object[] whose second slot holds the Bitmap; anything else
                // shows nothing. mPending is already cleared at this point, so no later answer is
                // accepted either.
                if (objs != null && objs.length > 1 && objs[1] instanceof Bitmap) {
                    setImageBitmap((Bitmap) objs[1], true);
                }
            }
        };
        // Set before getBitmap, so a listener that the cache calls synchronously still passes its
        // identity check.
        mPending = listener;
        Bitmap bitmap = cache.getBitmap(key.getWidth(), key.getHeight(), key.getUri(), listener);
        if (bitmap != null) {
            // A bitmap returned directly wins and is shown without a fade. Clearing mPending turns
            // any later call to this listener into a no-op.
            mPending = null;
            setImageBitmap(bitmap, false);
        }
    }

    /**
     * Shows bm, fading it in from 40% opacity over 500 ms when isAnim is true.
     */
    public void setImageBitmap(Bitmap bm, Boolean isAnim) {
        // isAnim is a Boolean and is unboxed here, so null throws NullPointerException.
        if (isAnim) {
            // Alpha is set before the image, so the new bitmap never appears at full opacity
            // first.
            setAlpha(0.4f);
            animate().alpha(1.0f).setDuration(500).start();
        }
        setImageBitmap(bm);
    }

    /**
     * Forgets the source, so a late answer is not shown, and removes the image.
     */
    public void clearImg() {
        mKey = null;
        mCache = null;
        mPending = null;
        setImageDrawable(null);
    }

    public Bitmap getBitmap() {
        Drawable d = getDrawable();
        // Returns null when no drawable is set or when the drawable is not a BitmapDrawable.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bm = getBitmap();
        if (bm != null && bm.isRecycled()) {
            // The cache recycles bitmaps it evicts: load again instead of drawing a dead one.
            setImageDrawable(null);
            // After clearImg the source is gone, so the view stays empty.
            if (mCache != null && mKey != null) {
                setSource(mCache, mKey);
            }
            // This frame is skipped; setting the new drawable requests another draw.
            return;
        }
        super.onDraw(canvas);
    }
}
