/*
 * A ViewPager over a list of image views supplied by the caller. Each view gets its own
 * PhotoViewAttacher for zoom when it is added. The adapter adds the same views to the container
 * and removes them again as pages come and go, without creating new ones. Taps on an attached
 * image go to a custom click listener, and page changes move an optional dots indicator. Both
 * touch entry points catch IllegalArgumentException from the pager's touch processing and report
 * the event as unhandled.
 */
package customView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPager extends ViewPager implements PhotoViewAttacher.OnViewTapListener {

    View.OnClickListener listener;
    /**
     * Parallel lists: attacherList[i] is the attacher made for imageList[i], kept here for as long
     * as its view is.
     */
    private List<View> imageList = new LinkedList<>();
    private List<PhotoViewAttacher> attacherList = new LinkedList<>();
    boolean zoomable = true;

    public PhotoViewPager(Context context) {
        super(context);
        init();
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A 4-pixel gap between neighbouring pages.
        setPageMargin(4);
        setAdapter(mAdapter);
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null)
                    indicator.setSelected(position);
            }
        });
    }



    /**
     * viewpager 的adapter
     */
    PagerAdapter mAdapter = new ImagePagerAdapter();

    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position, which is the same view instantiateItem returned
            // for that position.
            container.removeView(imageList.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("haha","pos "+position+" container:"+container);
            // The same view object is reused whenever its page is created. A view can have only
            // one parent, so destroyItem must have removed it before it is added again.
            View view = imageList.get(position);
            container.addView(view);
            return view;
        }


    }

    DotsIndicator indicator;

    public void addViewToPager(View v ){
        // Views that are not ImageViews are ignored without notice, since PhotoViewAttacher works
        // on an ImageView.
        if(!(v instanceof ImageView)){
            return;
        }
        Log.d("haha","add view");
    PhotoViewAttacher attacher = new PhotoViewAttacher((ImageView) v);
    imageList.add(v);
    attacherList.add(attacher);
        mAdapter.notifyDataSetChanged();
    attacher.setOnViewTapListener(this);
    }

    public void setIndicator(DotsIndicator dots) {
        // Only stores the indicator; its dot count and first selection are left unchanged.
        this.indicator = dots;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // If the pager's touch processing throws IllegalArgumentException, the trace is
            // printed and the event counts as not handled.
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Named apart from setOnClickListener, so the View's own click listener is left untouched.
     */
    public void setOnCustomClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onViewTap(View view, float x, float y) {
        // The tapped image view is passed to the listener, not the pager.
        if(listener!=null)
            listener.onClick(view);
    }
}
