/*
 * An image loader view that gives each new bitmap pinch-zoom by wrapping the view in a fresh
 * PhotoViewAttacher, and forwards the attacher's view taps to an optional TapListener. The
 * two-argument setter can add a fade-in first and then delegates to the one-argument setter, so
 * the attacher is set up on both paths.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import kl.toolkit.view.ImageViewLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewLoaderAttacher extends ImageViewLoader {
    public ImageViewLoaderAttacher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewLoaderAttacher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLoaderAttacher(Context context, int width, int height) {
        super(context, width, height);
    }

    public ImageViewLoaderAttacher(Context context) {
        super(context);
    }

    /**
     * Replaced on every setImageBitmap(Bitmap) call, so it holds only the attacher made for the
     * latest bitmap.
     */
    public PhotoViewAttacher attacher;
    /**
     * Optional and checked for null when a tap arrives, so it can be set before or after an image
     * is loaded.
     */
    public TapListener listener;

    @Override
    public void setImageBitmap(Bitmap bm,Boolean isAnim){
        // isAnim is a boxed Boolean, so a null value throws when it is unboxed here.
        if(isAnim){
            // Starts at 40% opacity and fades to full over 500 ms.
            setAlpha(0.4f);
            animate().alpha(1.0f).setDuration(500).start();
        }
        // Calls this class's own overload rather than super, so the attacher is created on the
        // animated path too.
        setImageBitmap(bm);
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        attacher = new PhotoViewAttacher(this);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null)
                    listener.onTap();
            }
        });
    }

    public interface TapListener {
        void onTap();
    }
}
