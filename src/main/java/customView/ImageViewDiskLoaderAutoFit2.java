/*
 * Image view that keeps the drawable's aspect ratio at its given width. It loads either a file,
 * decoded into its own bitmap, or an entry from a shared in-memory bitmap cache. mFileName selects
 * the mode: file loads set it and cache loads clear it. That decides whether the old bitmap may be
 * recycled and whether onDraw re-requests a missing bitmap. In cache mode, mKey, mCache and
 * latestCallback remember the newest request, so onDraw can repeat it and stale or cleared
 * responses are ignored.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.net.WbHttpHelper;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

public class ImageViewDiskLoaderAutoFit2 extends ImageView
{
    public ImageViewDiskLoaderAutoFit2(Context context)
    {
        super(context);
    }

    public ImageViewDiskLoaderAutoFit2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageViewDiskLoaderAutoFit2(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        if (d != null)
        {
            float intrHeight = d.getIntrinsicHeight();
            float intrWidth = d.getIntrinsicWidth();
            if (intrHeight > 0 && intrWidth > 0)
            {
                // Example: width 600 with a 400 x 300 drawable measures 600 x 450. With no
                // drawable or an unknown intrinsic size, the default measure is used.
                float height = (width * intrHeight) / intrWidth;
                setMeasuredDimension(width, (int) height);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    String mFileName;

    public void setSource(String fileName)
    {
        Drawable d = getDrawable();
        setImageBitmap(null);
        // Only a bitmap decoded from a file is this view's own; one from the cache is shared.
        if (mFileName != null && d != null && d instanceof BitmapDrawable)
        {
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            if (bm != null) bm.recycle();
        }
        mFileName = fileName;
        Tiffany.callInBackground(getContext(), new Callable<Object[]>()
        {
            @Override
            public Object[] call() throws Exception
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and height: a 2000 x 1000 file gives a 1000 x 500 bitmap.
                options.inSampleSize = 2;
                Bitmap bm = BitmapFactory.decodeFile(fileName, options);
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
                // A cache request made in between clears mFileName, so this result is then
                // recycled too instead of replacing the cache image.
                if (mFileName != null && mFileName.equals(loaded[1]))
                {
                    setImageBitmap((Bitmap) loaded[0]);
                }
                else
                {
                    if (loaded[0] != null)
                        ((Bitmap) loaded[0]).recycle();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    protected ImgCache.ImgKey mKey;
    protected ImgCache.BitmapInMemoryCache mCache;
    protected boolean isClear = false;
    protected WbHttpHelper.onResponse latestCallback;

    public void setSource(final ImgCache.BitmapInMemoryCache cache, final ImgCache.ImgKey key, boolean remain)
    {
        // Clearing mFileName switches to cache mode before the request is made.
        mFileName = null;
        mKey = key;
        mCache = cache;
        isClear = false;
        // latestCallback always holds the newest callback, so responses from earlier requests fail
        // the equals check below and are dropped.
        Bitmap bitmap = cache.getBitmap(key.getWidth(), key.getHeight(), key.getUri(), latestCallback = new WbHttpHelper.onResponse()
        {
            @Override
            public void resultBack(Object result)
            {
                Object[] objs = (Object[]) result;
                String url = (String) objs[0];
                Out.print("resultBack:" + url);
                // objs carries the url at index 0 and either raw bytes or a decoded bitmap at
                // index 1; any other payload is ignored.
                if(mKey != null)
                {
                    if (url != null && url.equals(mKey.getUri()))
                    {
                        // ignore responses that were cleared or superseded by a newer request
                        if (objs[1] instanceof byte[])
                        {
                            if (isClear)  return;
                            if (!this.equals(latestCallback)) return;
                            byte[] bs = (byte[]) objs[1];
                            setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length),true);
                        }
                        else if (objs[1] instanceof Bitmap)
                        {
                            if (isClear) return;
                            if (!this.equals(latestCallback)) return;
                            setImageBitmap((Bitmap) objs[1],true);
                        }
                    }
                }
            }
        } , remain);
        // A bitmap the cache returns at once is shown directly, without the fade that later
        // responses get.
        if (bitmap != null)
        {
            setImageBitmap(bitmap);
        }
    }
    public void setImageBitmap(Bitmap bm, Boolean isAnim)
    {
        // Fades in from 40% to full opacity over 500 ms.
        if(isAnim)
        {
            setAlpha(0.4f);
            animate().alpha(1.0f).setDuration(500).start();
        }
        super.setImageBitmap(bm);
    }
    public void setSource(final ImgCache.BitmapInMemoryCache cache, final ImgCache.ImgKey key)
    {
        setSource(cache,key,false);
    }
    public void setSource(final ImgCache.BitmapInMemoryCache cache, String url)
    {

        // -1 in both dimensions is passed when no fixed size is known.
        int h = -1,w = -1;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(lp!=null)
        {
            // Only two fixed, non-zero sizes are used: params of 300 x 200 give a key of (url,
            // 300, 200). MATCH_PARENT is -1 and passes both checks, so it yields the same -1 as
            // the default.
            if(lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                if (lp.height != 0 && lp.width != 0)
                {
                    w = lp.width;
                    h = lp.height;
                }
            }
        }
        ImgCache.ImgKey key = new ImgCache.ImgKey(url, w, h);
        setSource(cache, key);
    }

    public Bitmap getBitmap()
    {
        Bitmap bm = null;
        Drawable drawable = getDrawable();
        // Gives null for any drawable that is not a BitmapDrawable, which onDraw then treats as
        // missing.
        if (drawable != null && drawable instanceof BitmapDrawable)
        {
            bm = ((BitmapDrawable) drawable).getBitmap();
        }
        return bm;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // In cache mode a missing or recycled bitmap is requested again with the last cache and
        // key instead of being drawn, since drawing a recycled bitmap throws. Before any source
        // there is no key, and the view draws as it is.
        if(mFileName == null && mKey != null)
        {
            Bitmap bitmap = getBitmap();
            if (bitmap == null || bitmap.isRecycled())
            {
                // Repeats the last request, with remain passed as false.
                setSource(mCache, mKey);
                Log.d("ImageViewLoader", "recycled");
            }
            else
            {
                super.onDraw(canvas);
            }
        }
        else
        {
            super.onDraw(canvas);
        }

    }
}
