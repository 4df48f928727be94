/*
 * Draws a row of num filled dots centred in the view and sized from its height. The dot at index
 * selected is drawn larger in gold and the rest are drawn small in a second colour. setNum,
 * setSelected, next and previous change this state and invalidate the view so that onDraw repaints
 * it.
 */
package customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvera.wb2014.R;

public class DotsIndicator extends View {

    Paint mBigPaint,mSmallPaint;


    /**
     * 总的圆数
     */
    int num=5;




    /**
     * 当前选择的
     */
    int selected=1;

    /**
     * This can also be set through setParams. At 2, the big dot's diameter equals the view height,
     * and larger values draw past the top and bottom edges.
     */
    int bigMultiplier=2;//大点是小点的两倍

    public DotsIndicator(Context context) {
        super(context);
        init();
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mBigPaint=getBrush(getContext().getResources().getColor(R.color.gold_main));
        mSmallPaint=getBrush(getContext().getResources().getColor(R.color.actionbar_bg_color));
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer layout: with width 200, height 20 and num 5, radius is 5 and spacing 25. The
        // span is 4*25+10 = 110, leftEdge = 100-55+5 = 50, and dots fall at x = 50, 75, 100, 125,
        // 150.
        int centerX=getWidth()/2;
        int radius=getHeight()/4;//半径
        int centerY=getHeight()/2;
        // Dot centres are five radii apart, which leaves three radii of space between two small
        // dots.
        int spacing=radius*5;//间隔


        // This centres the span from the first dot's outer edge to the last dot's outer edge.
        // Integer division rounds that span's half down when the span is odd.
        float leftEdge = centerX - ((num-1)*spacing+radius*2)/2+radius;
        for(int i=0;i<num;i++){
            // If selected is outside 0..num-1, every dot is drawn small.
            if(i==selected)
            {

                // With the default bigMultiplier of 2, the selected dot's radius is half the view
                // height.
                canvas.drawCircle(spacing*i+ leftEdge, centerY, bigMultiplier * radius, mBigPaint);
            }
            else {
                canvas.drawCircle(spacing*i+ leftEdge, centerY, radius, mSmallPaint);
            }
        }

    }


    public void setParams(int bigMultiplier) {
        this.bigMultiplier = bigMultiplier;
    }

    private Paint getBrush(int color){
        Paint p=new Paint();
        p.setAntiAlias(true);
        p.setColor(color);

        p.setStyle(Paint.Style.FILL);
        return p;

    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public void setSelected(int index){
        this.selected=index;
        invalidate();
    }

    /**
     * Stops at the last dot instead of wrapping, and previous likewise stops at 0. Both still
     * invalidate the view.
     */
    public void next(){

        if(selected!=(num-1))
            selected++;
        invalidate();
    }

    public void previous(){

        if(selected!=0)
            selected--;
        invalidate();
    }



}
