/*
 * Overlay that draws the watch outline drawable inside a clip rect and plays a shrinking ring
 * where it is touched. init adds a hidden ring ImageView; the instance initializer builds a 500 ms
 * animator that scales the ring from 1 to 0.5, plus a touch handler that centres the ring on the
 * touch point and starts the animator; setOnTouchListener chains that handler ahead of the
 * caller's listener. Nothing is outlined until setClipRect supplies a rect.
 */
package com.calvera.watchidentification;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GuideView extends FrameLayout {

	Paint paint =new Paint();
	Rect rect;
	ImageView mImageView;
	public GuideView(Context context) {
		super(context);
		init();
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	void init() {
		// A layout without a background skips onDraw unless it is told that it draws.
		setWillNotDraw(false);
		paint.setColor(Color.BLACK);
		paint.setAlpha(0x99);
		mImageView = new ImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImageView.setLayoutParams(params);
		mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ring));
		addView(mImageView);
		// The ring stays hidden until an animation starts, and is hidden again when the animation
		// ends or is cancelled.
		mImageView.setVisibility(View.GONE);
	}

	@Override
	public void setOnTouchListener(final OnTouchListener l) {
		// The ring handler runs on every event and its result is ignored; the caller's listener
		// alone decides whether the event is consumed, so l must not be null.
		OnTouchListener listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listener_anim_show.onTouch(v, event);
				return l.onTouch(v, event);
			}
		};
		super.setOnTouchListener(listener);
	}

	ValueAnimator animator = ObjectAnimator.ofFloat(1f, 0.5f);
	OnTouchListener listener_anim_show;
	{

		// Field initializers and this block run before any constructor body, so the animator and
		// listener_anim_show already exist when init runs and when a listener is set.
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mImageView != null) {
					mImageView.setScaleX((float) animation.getAnimatedValue());
					mImageView.setScaleY((float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mImageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mImageView != null) {
					mImageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (mImageView != null) {
					mImageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		listener_anim_show = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mImageView != null) {
					// Offsets by half the ring's current width and height so that its centre lands
					// on the touch point.
					mImageView.setX(event.getX() - mImageView.getWidth() / 2);
					mImageView.setY(event.getY() - mImageView.getHeight() / 2);
					animator.start();
				}
				return false;
			}
		};
	}

	public void setClipRect(Rect rect) {
		this.rect = rect;
	}

	public Rect getClipRect() {
		return this.rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("debugC", "onDraw Cover:w" + getWidth() + ",h:" + getHeight());
		// Without a clip rect only the children, meaning the ring, are drawn; otherwise the
		// drawable is stretched to the rect's bounds.
		if (rect != null) {
			Drawable watch_outline = getResources().getDrawable(R.drawable.guide_watch);
			watch_outline.setBounds(rect);
			watch_outline.draw(canvas);
		}
	}
}
