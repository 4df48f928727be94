/*
 * A swipeable pager built from a ViewFlipper of pages and a row of radio dots aligned to the
 * bottom centre. The constructors compute a swipe threshold and then call init(). init() creates
 * and adds the flipper and the dot group using the size and margin fields as they stand at that
 * moment. addViewInSlider appends a page and a dot together. Touch handling compares the up x with
 * the down x: a long enough swipe animates to the next or previous page and checks the matching
 * dot, while anything shorter is reported as a click.
 */
package kl.toolkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

/**
 * Page slider: a ViewFlipper of pages with one radio dot per page. A horizontal swipe longer than
 * mThreshold turns the page and checks its dot; a shorter touch is a click on the slider.
 * Subclasses may build the flipper and the dots themselves by overriding init() and
 * newRadioButton().
 */
public class ViewSlider extends RelativeLayout {
    public ViewFlipper mViewFlipper;
    public RadioGroup mRadioGroup;
    /**
     * Twice the platform's scaled touch slop, in pixels; a horizontal swipe must exceed it to turn
     * a page.
     */
    protected float mThreshold;
    /**
     * Dot width and height in pixels; zero or less leaves the RadioButton at its default size.
     */
    protected int mDotWH;
    /**
     * Read only inside init(), which runs from the constructor before any subclass field
     * initializer, so changing this afterwards does not move existing dots.
     */
    protected int mRadioMarginTop;
    /**
     * Like the height below, this is used by init() at construction; after that, only
     * setViewFlipperWH changes the live flipper size.
     */
    protected int mViewFlipperWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int mViewFlipperHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private float mDownX;

    public ViewSlider(Context context) {
        super(context);
        setup();
    }

    public ViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ViewSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The threshold is set before init() so an overriding init() can already read it.
        mThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
        init();
    }

    /**
     * Builds the flipper and the dot group below it, and adds both.
     */
    protected void init() {
        mViewFlipper = new ViewFlipper(getContext());
        addView(mViewFlipper, new LayoutParams(mViewFlipperWidth, mViewFlipperHeight));
        mRadioGroup = new RadioGroup(getContext());
        mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = mRadioMarginTop;
        addView(mRadioGroup, lp);
    }

    protected RadioButton newRadioButton() {
        RadioButton dot = new RadioButton(getContext());
        if (mDotWH > 0) {
            dot.setLayoutParams(new RadioGroup.LayoutParams(mDotWH, mDotWH));
        }
        return dot;
    }

    /**
     * Updates both the stored size and the flipper's live layout params; this relies on init()
     * having added mViewFlipper so that its layout params are non-null.
     */
    public void setViewFlipperWH(int width, int height) {
        mViewFlipperWidth = width;
        mViewFlipperHeight = height;
        ViewGroup.LayoutParams lp = mViewFlipper.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mViewFlipper.setLayoutParams(lp);
    }

    /**
     * Adds a page and its dot.
     */
    public void addViewInSlider(View view) {
        // Pages and dots are appended in pairs, so flipper child i corresponds to dot i.
        mViewFlipper.addView(view);
        mRadioGroup.addView(newRadioButton());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                // Example: a touch slop of 8 px gives a threshold of 16; moving from x=200 to
                // x=150 gives dx=-50, which is past the threshold and negative, so turn(true)
                // shows the next page.
                if (Math.abs(dx) > mThreshold) {
                    turn(dx < 0);
                } else {
                    performClick();
                }
                break;
        }
        return true;
    }

    private void turn(boolean next) {
        int count = mViewFlipper.getChildCount();
        // With zero or one page there is nothing to turn to, so no animation is set.
        if (count < 2) {
            return;
        }
        // the new page comes in from the side the finger moved away from
        mViewFlipper.setInAnimation(slide(next ? 1 : -1, 0));
        // Offsets are fractions of the parent width: for next, the new page slides from +1 to 0
        // while the old one slides from 0 to -1; for previous, the signs are reversed.
        mViewFlipper.setOutAnimation(slide(0, next ? -1 : 1));
        if (next) {
            // showNext and showPrevious wrap around at the ends, so a swipe past the last page
            // returns to the first.
            mViewFlipper.showNext();
        } else {
            mViewFlipper.showPrevious();
        }
        int shown = mViewFlipper.getDisplayedChild();
        // The bounds check covers a flipper with more children than dots, for example pages added
        // to mViewFlipper directly; checking a dot inside the RadioGroup unchecks the others.
        if (shown < mRadioGroup.getChildCount()) {
            ((RadioButton) mRadioGroup.getChildAt(shown)).setChecked(true);
        }
    }

    private static Animation slide(float fromX, float toX) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        // Each slide lasts 300 ms.
        a.setDuration(300);
        return a;
    }
}
