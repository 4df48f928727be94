/*
 * An image loader view that takes the width it is offered and sets its height from the drawable's
 * aspect ratio. Setting a bitmap also makes the view clickable. The two-argument setter also fires
 * an optional IImageBack callback once the superclass setter has returned.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import kl.toolkit.view.ImageViewLoader;

public class ImageViewLoaderAutoFit extends ImageViewLoader {
    public ImageViewLoaderAutoFit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        // 设置控件水平方向能填充的最大尺寸
        if (d != null) {
            // A zero intrinsic width would divide by zero below, so a zero in either dimension
            // falls back to the default measurement.
            if(d.getIntrinsicHeight()==0||d.getIntrinsicWidth()==0){
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }else{
                // Keeps the drawable's proportions: a 400x300 drawable offered a width of 1080
                // gets 300 * 1080 / 400 = 810. Only the size of the width spec is used, not its
                // mode.
                height = (d.getIntrinsicHeight() * width) / d.getIntrinsicWidth();
                setMeasuredDimension(width, height);
            }
        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }


    public ImageViewLoaderAutoFit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLoaderAutoFit(Context context) {
        super(context);
    }

    public interface IImageBack {
        void onImageBack();
    }

    /**
     * Optional. When set, it is called after the superclass's two-argument setter returns, and
     * only from that overload.
     */
    public IImageBack imgBackCallback;

    @Override
    public void setImageBitmap(Bitmap bm, Boolean isAnim) {
        super.setImageBitmap(bm, isAnim);
        if (imgBackCallback != null) {
            imgBackCallback.onImageBack();
        }
        setClickable(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setClickable(true);
        super.setImageBitmap(bm);

    }
}
