/*
 * Configures a ViewSlider as a banner: a horizontally centred ViewFlipper of pages, plus a row of
 * dot RadioButtons pinned to the bottom centre. init fills in the inherited fields from dimension
 * resources and adds both views. Because every touch is intercepted, pages never receive touches
 * themselves, and a click on the slider is passed to the page being shown. newRadioButton builds
 * each dot, dimmed to 30% alpha and fully opaque while checked.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.calvera.wb2014.R;

import kl.toolkit.view.ViewSlider;

public class ViewSliderForBanner extends ViewSlider {


    public ViewSliderForBanner(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewSliderForBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewSliderForBanner(Context context) {
        super(context);
    }

    float miDx = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture, from its down event on, to this view's own touch
        // handling rather than to the pages.
        return true;
    }

    @Override
    protected void init() {
        mThreshold = getResources().getDimension(R.dimen.threshold);
        mDotWH = getResources().getDimensionPixelSize(R.dimen.dotWH);
        mRadioGroup = new RadioGroup(getContext());
        // The dot row gets no background of its own, so the banner shows through behind it.
        mRadioGroup.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.banner_dot_margin_bottom);
        mRadioGroup.setLayoutParams(lp);
        mRadioGroup.setPadding(0, 0, 0, 0);
        mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        lp.topMargin = mRadioMarginTop;
        mViewFlipper = new ViewFlipper(getContext());
        // Gives the flipper an id, which RelativeLayout rules need in order to position another
        // child relative to it.
        mViewFlipper.setId(1024);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                mViewFlipperWidth, mViewFlipperHeight);
        mViewFlipper.setLayoutParams(lp2);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The flipper is added first, so the dot row is drawn on top of the pages.
        addView(mViewFlipper);
        addView(mRadioGroup);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no page yet there is nothing to click.
                View page = mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild());
                if (page != null) page.performClick();
            }
        });
    }

    @Override
    protected RadioButton newRadioButton() {
        final int distance = getResources().getDimensionPixelSize(R.dimen.radio_button_between_distance);
        final RadioButton dot = new RadioButton(getContext());
        dot.setButtonDrawable(R.drawable.res_radio_home_page);
        dot.setGravity(Gravity.BOTTOM);
        dot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT));
        // Right padding spaces the dots apart.
        dot.setPadding(0, 0, distance, 0);
        // This selector replaces the drawable set above and is the one the dot shows.
        dot.setButtonDrawable(R.drawable.banner_radio_button_selector);
        dot.setAlpha(.3f);
        dot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The checked dot is drawn fully opaque and the others at 30%, marking the current
                // page.
                if (isChecked) {
                    dot.setAlpha(1f);
                } else {
                    dot.setAlpha(.3f);
                }
            }
        });
        return dot;
    }

    @Override
    public void setViewFlipperWH(int width,int height){
        ViewGroup.LayoutParams layoutParams = mViewFlipper.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        mViewFlipper.setLayoutParams(layoutParams);
    }
}
