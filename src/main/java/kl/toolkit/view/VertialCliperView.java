/*
 * An ImageView that draws a horizontal clip band over its image, which the user resizes by
 * dragging round handles on its top and bottom edges or moves by dragging inside it. A touch-down
 * picks a drag mode from where the finger lands. Each move applies that mode to mClipRect within
 * the heights of mMinRect and mMaxRect and the view's padded bounds. onDraw shades the area
 * outside the band and draws the handles and limit lines. All three rects come from setters and
 * are used by reference, so the caller's mClipRect object is edited in place and all three must be
 * set before drawing.
 */
package kl.toolkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import kl.toolkit.util.Tiffany;

public class VertialCliperView extends ImageView {
	/**
	 * mClipRect is changed by touch; mMinRect and mMaxRect only supply heights for clamping and y
	 * positions for the red guide lines.
	 */
	Rect mMaxRect, mMinRect, mClipRect;

	/**
	 * Starts as a value in dp and is replaced by its Tiffany.dp2px result in init; it serves as
	 * handle radius, vertical padding and the band's movement margin.
	 */
	int mControlerR = 10;
	Paint paint = new Paint();
	int mShadeColor = Color.argb(50, 0, 0, 0);
	int mclipRectColor = Color.rgb(0, 50, 178);
	/**
	 * yOffset is the finger's distance from the grabbed edge at touch-down, kept so the edge does
	 * not jump to the finger; lastY is the previous event's y for whole-band moves.
	 */
	int downY = 0, yOffset = 0;
	/**
	 * type is the drag mode: -1 top handle, 1 bottom handle, 0 whole band, Integer.MIN_VALUE none,
	 * in which case moves change nothing.
	 */
	int lastY = 0, type;

	public VertialCliperView(Context context) {
		super(context);
		init();
	}

	public VertialCliperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VertialCliperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		// Makes sure onDraw runs so the overlay is painted over the image.
		setWillNotDraw(false);
		mControlerR = Tiffany.dp2px(mControlerR, getContext());
		// One radius of padding above and below leaves room for a handle circle centred on a band
		// edge at the image's top or bottom.
		setPadding(0, mControlerR, 0, mControlerR);
	}

	public void setMaxRect(Rect rect) {
		this.mMaxRect = rect;
	}

	public void setMinRect(Rect rect) {
		this.mMinRect = rect;
	}

	public void setClipRect(Rect rect) {
		this.mClipRect = rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				downY = lastY = (int) event.getY();
				// Each handle's hit box is a square of side 2×radius centred on the middle of its
				// edge; with width 400 and radius 30 it spans x 170..230. The top handle is tested
				// first, so it wins where the two boxes overlap.
				int x = getWidth() / 2;
				Rect topRect = new Rect(x - mControlerR, mClipRect.top - mControlerR, x + mControlerR, mClipRect.top
						+ mControlerR);
				if (topRect.contains((int) event.getX(), (int) event.getY())) {
					type = -1;
					yOffset = (int) (event.getY() - mClipRect.top);
					break;
				}
				Rect btmRect = new Rect(x - mControlerR, mClipRect.bottom - mControlerR, x + mControlerR,
						mClipRect.bottom + mControlerR);
				if (btmRect.contains((int) event.getX(), (int) event.getY())) {
					type = 1;
					yOffset = (int) (event.getY() - mClipRect.bottom);
					break;
				}
				if (mClipRect.contains((int) event.getX(), (int) event.getY())) {
					type = 0;
					yOffset = 0;
					break;
				}
				// The touch missed both handles and the band.
				type = Integer.MIN_VALUE;
				break;
			case MotionEvent.ACTION_MOVE:

				// Stops a parent such as a scrolling container from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				int y = (int) event.getY();

				if (type == -1) {
					// The height is taken as bottom − y − yOffset and clamped to mMaxRect's
					// height, then raised to mMinRect's. With bottom 500, yOffset 5, max 300 and y
					// 150 the height is 345 > 300, so y becomes 500 − 5 − 300 = 195 and is stored
					// as the top.
					if (mMaxRect != null && mMaxRect.height() < mClipRect.bottom - y - yOffset) {
						y = mClipRect.bottom - yOffset - mMaxRect.height();
					}

					if (mMinRect != null && mMinRect.height() > mClipRect.bottom - y - yOffset) {
						y = mClipRect.bottom - yOffset - mMinRect.height();
					}
					mClipRect.top = y;
				} else if (type == 0) {
					// The band shifts by the change since the last event, kept between radius and
					// height − radius. With height 800, radius 30, bottom 760 and offset +20, 780
					// > 770 cuts offset to 10.
					int offset = y - lastY;
					if (offset >= 0) {
						if (mClipRect.bottom + offset > getHeight() - mControlerR) {
							offset = getHeight() - mControlerR - mClipRect.bottom;
						}
					} else {
						if (mClipRect.top + offset < mControlerR) {
							offset = mControlerR - mClipRect.top;
						}
					}

					mClipRect.top += offset;
					mClipRect.bottom += offset;

				} else if (type == 1) {
					// Mirrors the top case with height y + yOffset − top, so the top edge stays
					// fixed while the bottom follows the finger.
					if (mMaxRect != null && mMaxRect.height() < y + yOffset - mClipRect.top) {
						y = mMaxRect.height() - yOffset + mClipRect.top;
					}
					if (mMinRect != null && mMinRect.height() > y + yOffset - mClipRect.top) {
						y = mMinRect.height() - yOffset + mClipRect.top;
					}
					mClipRect.bottom = y;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up and cancel consume the event without updating lastY; other actions go
				// unhandled.
				return true;
			default:
				return false;
			}
			// Reached after down and move, so the next move measures its offset from this event.
			lastY = (int) event.getY();
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// translucent.
		paint.setColor(mShadeColor);
		paint.setStyle(Paint.Style.FILL);
		// Shading fills from the top padding to the band's top and from its bottom to the bottom
		// padding, leaving the band clear.
		canvas.drawRect(0, mControlerR, getWidth(), mClipRect.top, paint);
		canvas.drawRect(0, mClipRect.bottom, getWidth(), getHeight() - mControlerR, paint);
		paint.setColor(mclipRectColor);
		canvas.drawCircle(getWidth() / 2, mClipRect.top, mControlerR, paint);
		canvas.drawCircle(getWidth() / 2, mClipRect.bottom, mControlerR, paint);
		// Stroke settings come after the filled circles so only the band outline is drawn as a
		// line; the style is reset to FILL at the start of each draw.
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mClipRect, paint);

		// Red lines mark the top and bottom of the min and max rects as guides.
		paint.setColor(Color.RED);
		canvas.drawLine(0, mMinRect.top, getWidth(), mMinRect.top, paint);
		canvas.drawLine(0, mMinRect.bottom, getWidth(), mMinRect.bottom, paint);
		canvas.drawLine(0, mMaxRect.top, getWidth(), mMaxRect.top, paint);
		canvas.drawLine(0, mMaxRect.bottom, getWidth(), mMaxRect.bottom, paint);
	}
}
