/*
 * A ViewPager whose pages are image loaders held in two parallel lists, giving one loader and one
 * cache key per page. Both add overloads append to both lists and refresh the adapter. When a page
 * is instantiated, its loader shows a placeholder and is pointed at the application-wide bitmap
 * cache with that page's key. When the page is destroyed, its bitmap is recycled. A gesture
 * detector fed from the touch listener turns single taps into clicks, and page changes move an
 * optional dots indicator.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;

public class LazyViewPager extends ViewPager implements GestureDetector.OnGestureListener {

    /**
     * Filled by the overridden setOnClickListener instead of the View's own click listener. It is
     * fired on single taps here and by tap handling in subclasses.
     */
    View.OnClickListener listener;
    /**
     * Entry i of mImgLoaders and entry i of mImgSources together describe page i, so the two lists
     * are always added to and cleared together.
     */
    List<ImageViewLoader> mImgLoaders = new LinkedList<>();
    List<ImgCache.ImgKey> mImgSources = new LinkedList<>();
    /**
     * Field initialisers run after the ViewPager constructor, so getContext() already returns the
     * context here.
     */
    GestureDetector tapGestureDetector = new GestureDetector(getContext(), this);
    ImgCache.BitmapInMemoryCache imgCache;

    public LazyViewPager(Context context) {
        super(context);
        init();
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The cast requires the application object to be a Wb2014Application; with any other
        // application class, construction throws ClassCastException.
        imgCache = ((Wb2014Application) getContext().getApplicationContext()).getImgCache();
        // mAdapter is set by a field initialiser, which has already run by the time the
        // constructor body calls init().
        setAdapter(mAdapter);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the pager's own touch handling, so swiping
                // keeps working while taps are detected on the side.
                return false;
            }
        });
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is optional; dots move only once setIndicator has been called.
                if (indicator != null)
                    indicator.setSelected(position);
            }
        });
    }

    /**
     * viewpager 的adapter
     */
    PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mImgLoaders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The page object is the loader instantiateItem added; the lists may have been
            // emptied since. Its bitmap is recycled, or the image is cleared when there is none.
            ImageViewLoader ivl = (ImageViewLoader) object;
            container.removeView(ivl);
            Bitmap bm = ivl.getBitmap();
            if (bm != null) {
                // Recycling frees the bitmap's pixels. If the page is created again,
                // instantiateItem resets the placeholder and sets the source from its key.
                bm.recycle();
            } else {
                ivl.clearImg();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position always maps to the same loader object, so its image is reset to the
            // placeholder before the source is set again.
            ImageViewLoader view = mImgLoaders.get(position);
            view.setImageResource(R.drawable.placeholder);
            view.setSource(imgCache, mImgSources.get(position));
            container.addView(view);
            return view;
        }
    };

    @Override
    public void removeAllViews() {
        // The page lists are emptied along with the child views, so the adapter count drops to
        // zero.
        super.removeAllViews();
        mImgLoaders.clear();
        mImgSources.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the page lists and refreshes the adapter without calling removeAllViews itself.
     */
    public void clear() {
        mImgLoaders.clear();
        mImgSources.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void addImageViewLoader(ImageViewLoader ivl, String src, int width, int height) {
        mImgLoaders.add(ivl);
        // The width and height become part of the cache key along with the source.
        mImgSources.add(new ImgCache.ImgKey(src, width, height));
        mAdapter.notifyDataSetChanged();
    }

    public void addImageViewLoader(ImageViewLoader ivl, ImgCache.ImgKey imgKey) {
        mImgLoaders.add(ivl);
        mImgSources.add(imgKey);
        mAdapter.notifyDataSetChanged();
    }

    DotsIndicator indicator;

    public void setIndicator(DotsIndicator dots) {
        this.indicator = dots;
        // The dot count is taken from the pages added so far; pages added later do not change it.
        // The first dot starts selected.
        indicator.setNum(mImgLoaders.size());
        indicator.setSelected(0);
    }

    /**
     * LinkedList.get throws IndexOutOfBoundsException for i outside 0..getCount()-1, and so does
     * getImageLoader.
     */
    public ImgCache.ImgKey getImgKey(int i) {
        return mImgSources.get(i);
    }

    public ImageViewLoader getImageLoader(int i) {
        return mImgLoaders.get(i);
    }

    public int getCount() {
        return mImgLoaders.size();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires on any single tap, including one on a page image. The pager itself is passed as
        // the clicked view.
        if (listener != null)
            listener.onClick(this);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Keeps the listener in a field and does not call super, so clicks reach it only through
        // the single-tap callback and not through View's normal click handling.
        this.listener = listener;
    }
}
