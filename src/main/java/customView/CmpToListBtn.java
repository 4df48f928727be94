/*
 * Compare button that shows, as a badge, how many watches are queued for comparison, and opens
 * CompareListActivity when tapped. It hides itself completely while the count is zero. As a
 * ScrollMoveListener, it dims while a scroll is moving and fades back in when the scroll stops.
 */
package customView;

import activity.CompareListActivity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bll.WatchComparison;

import com.calvera.wb2014.R;

/**
 * 对比小手表按钮.
 */
public class CmpToListBtn extends RelativeLayout implements ScrollMoveDetector.ScrollMoveListener{


    protected TextView cmpIndicator;

    public CmpToListBtn(Context context) {
        super(context);
        init();
    }

    public CmpToListBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CmpToListBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init();
    }

    /**
     * The last positive number shown on the badge.
     */
    int count=0;
    void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cview_cmp_tolist_btn, this, true);
        cmpIndicator=(TextView)findViewById(R.id.cmp_indicator);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //show list
                Intent i = new Intent(getContext(), CompareListActivity.class);
                getContext().startActivity(i);
            }
        });
    }


    public int getCount(){
        return count;
    }
    public void updateCompareButtons(int num) {
        // When num is above zero, the badge shows the number and the button is made visible. Zero
        // or a negative number hides the badge and sets the whole button to GONE.
        if(num>0){
            cmpIndicator.setVisibility(View.VISIBLE);
            cmpIndicator.setText(String.valueOf(num));
            if(getVisibility()==View.INVISIBLE||getVisibility()==View.GONE) {
                setVisibility(View.VISIBLE);
            }
            // The animation plays only when the number differs from the last one shown, e.g. going
            // from 2 to 3 but not from 3 to 3. count is not reset when the button hides, so the
            // sequence 3, 0, 3 animates only the first time.
            if(count!=num){
                Animation showUp = AnimationUtils.loadAnimation(getContext(), R.anim.compare_button_showup);
                cmpIndicator.startAnimation(showUp);
                count=num;
            }


        }else {

            cmpIndicator.setVisibility(View.INVISIBLE);
            if(getVisibility()==View.VISIBLE)
                setVisibility(View.GONE);
        }
    }




    public void updateCount()
    {
        // The comparison count is narrowed to int before it is shown.
        int count=(int) WatchComparison.getCmpWatchCount(getContext());
        updateCompareButtons(count);
    }

    public void halfTransparent()
    {
        // A fade-in still running would take the alpha back up.
        animate().cancel();
        setAlpha(0.3f);
    }

    public void appear()
    {
        // Fades back to full opacity over 300 ms, starting from the current alpha, which is
        // usually the 0.3 that halfTransparent sets.
        animate().alpha(1).setDuration(300).start();
    }


    @Override
    public void onMoveStart() {
        halfTransparent();
    }

    @Override
    public void onMoveStop() {
        appear();
    }
}
