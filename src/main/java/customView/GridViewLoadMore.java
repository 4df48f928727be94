/*
 * Grid view that reports overscrolls to an optional listener, at most once per second. It also
 * passes every touch event to an extra listener before its own handling.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class GridViewLoadMore extends GridView
{

	OnDownOverScrolled mDownOverScrolledListener;
	View.OnTouchListener mOnTouchListener;
	boolean mRunning = false;
	
	public GridViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public GridViewLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewLoadMore(Context context) {
		super(context);
	}

	public void setOnDownOverscroll(OnDownOverScrolled listener)
	{
		mDownOverScrolledListener = listener;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {

		// mRunning stays true until mDelayRun clears it 1000 ms later, so a burst of overscroll
		// callbacks fires the listener once. The superclass call still runs every time.
		if(!mRunning)
		{
			mRunning = true;
			if(mDownOverScrolledListener != null)
			{
				mDownOverScrolledListener.run(scrollX, scrollY, clampedX, clampedY);
			}
			this.postDelayed(mDelayRun, 1000);
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	Runnable mDelayRun = new Runnable()
	{
		
		@Override
		public void run() 
		{
			mRunning = false;
		}
	};
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(mOnTouchListener != null)
		{
			// The listener's return value is ignored, so it can observe touches but not consume
			// them.
			mOnTouchListener.onTouch(this, ev);
		}
		return super.onTouchEvent(ev);
	}
	
	public void setOnTouchEventListener(OnTouchListener l)
	{
		mOnTouchListener = l;
	}
	
	public interface OnDownOverScrolled
	{
		void run(int scrollX, int scrollY,boolean clampedX, boolean clampedY);
	}
}
