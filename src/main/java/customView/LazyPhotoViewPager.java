/*
 * Extends the lazy image pager so that every page added through addImageViewLoader(ImgKey) can be
 * zoomed. When a bitmap is set on such a page, a PhotoViewAttacher is attached to it, and its taps
 * are routed back to this pager. The pager then passes them to the click listener kept by the base
 * class. Both touch entry points catch IllegalArgumentException from the pager's own touch
 * processing and report the event as unhandled.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可perload数据及viewpager ,自带缩放功能
 */
public class LazyPhotoViewPager extends LazyViewPager implements PhotoViewAttacher.OnViewTapListener {
    public LazyPhotoViewPager(Context context) {
        super(context);
    }

    public LazyPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addImageViewLoader(ImgCache.ImgKey imgKey) {
        // The page is a new zoomable loader made with this pager's context; its image comes from
        // the base pager's shared cache under imgKey.
        super.addImageViewLoader(new ZoomableImageViewLoader(getContext()), imgKey);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // If the pager's touch processing throws IllegalArgumentException, the trace is printed
        // and the event counts as not handled, so the app does not crash.
        try {
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Same guard for interception: after a thrown IllegalArgumentException the pager does not
        // intercept, and the children keep the gesture.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public class ZoomableImageViewLoader extends ImageViewLoader {
        public ZoomableImageViewLoader(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            // A new attacher is made every time a bitmap is set, and it is not stored anywhere.
            PhotoViewAttacher attacher = new PhotoViewAttacher(this);
            attacher.setOnViewTapListener(LazyPhotoViewPager.this);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // listener is the field filled by the base class's setOnClickListener. It receives the
        // tapped image view, not the pager.
        if (listener != null)
            listener.onClick(view);
    }
}
