/*
 * Image view that keeps the drawable's aspect ratio at the width it is given and loads a file into
 * itself. setSource drops and recycles the current bitmap. It then hands a half-size decode to
 * Tiffany.callInBackground and applies the result through the bolts UI-thread executor. mFileName
 * records the latest request, so a decode that finishes after a newer setSource call is recycled
 * rather than shown.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import kl.toolkit.util.Tiffany;

public class ImageViewDiskLoaderAutoFit extends ImageView
{
    public ImageViewDiskLoaderAutoFit(Context context)
    {
        super(context);
    }
    public ImageViewDiskLoaderAutoFit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public ImageViewDiskLoaderAutoFit(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        if(d != null)
        {
            float intrHeight = d.getIntrinsicHeight();
            float intrWidth = d.getIntrinsicWidth();
            if( intrHeight > 0 && intrWidth > 0)
            {
                // Example: width 600 with a 400 x 300 drawable gives a measured height of 450.
                // Without a drawable, or with an unknown intrinsic size, the normal measuring
                // applies.
                float height = (width*intrHeight)/intrWidth;
                setMeasuredDimension(width,(int)height);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    String mFileName;
    public void setSource(String fileName)
    {
        Drawable d = getDrawable();
        // The view lets go of the old bitmap before it is recycled, so a recycled bitmap is never
        // drawn.
        setImageBitmap(null);
        if(d != null && d instanceof BitmapDrawable)
        {
            Bitmap bm =  ((BitmapDrawable)d).getBitmap();
            if(bm != null)  bm.recycle();
        }
        mFileName  = fileName;
        Tiffany.callInBackground(getContext(), new Callable<Object[]>()
        {
            @Override
            public Object[] call() throws Exception
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels: a 2000 x 1000
                // file becomes 1000 x 500.
                options.inSampleSize = 2;
                Bitmap bm = BitmapFactory.decodeFile(fileName,options);
                Object[] loaded = new Object[2];
                loaded[0] = bm;
                loaded[1] = fileName;
                return loaded;
            }
        }).continueWith(new Continuation<Object[], Void>()
        {
            @Override
            public Void then(Task<Object[]> task) throws Exception
            {
                Object[] loaded = task.getResult();
                // Comparing against the file this result was decoded for drops stale loads. Only
                // the decode matching the newest request is displayed; any other is recycled at
                // once.
                if(mFileName!=null && mFileName.equals(loaded[1]))
                {
                    setImageBitmap((Bitmap)loaded[0]);
                }
                else
                {
                    if(loaded[0] != null)
                        ((Bitmap)loaded[0]).recycle();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
