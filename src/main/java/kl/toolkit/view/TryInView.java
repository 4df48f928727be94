/*
 * Shows the image drawable as a square, rotated by degree inside a square view, with a blue circle
 * near the square's rotated bottom-right corner serving as a rotate-and-resize handle. onDraw
 * writes the handle and corner positions into mControl_Point and mRB_point, and the touch listener
 * reads them on the next ACTION_DOWN, so hit testing uses the last drawn positions. One-finger
 * touches on the handle set degree and innerL through setRotateAndScale, other one-finger touches
 * drag the view, and pinches scale innerL. Each size change sets the layout side to
 * innerL·(|sin|+|cos|) of degree, the bounding box of the rotated square.
 */
package kl.toolkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TryInView extends ImageView implements IinKLLayout{

    /**
     * Multiplying a centre-to-corner distance (half a diagonal) by this gives the square's side,
     * e.g. 100 → 141.
     */
    static final float _sqart2=1.414f;
    /**
     * 315° in radians (about 5.498), which getDegree returns for the unrotated bottom-right
     * direction x = y > 0; subtracting it makes that direction mean degree 0.
     */
    static final float degree_rlconner=(float)(315*Math.PI/180);
    static final float _2PI=(float)(2*Math.PI);

    float[] mControl_Point=new float[2];
    /**
     * Rotated bottom-right corner of the image square, used on ACTION_DOWN to keep the finger's
     * offset to it.
     */
    float[] mRB_point=new float[2];
    /**
     * Starts at (200, 200) and changes only by drag deltas, not by layout.
     */
    float mCentreX,mCentreY;

    int m_iContorlSize=20;
    Paint paint=new Paint(),bg_paint=new Paint();
    boolean mShowControler=true;
    /**
     * Side of the unrotated image square in pixels; 0 means unset, and onDraw or getImageSize then
     * fills it with the view height minus the handle radius.
     */
    int innerL;
    /**
     * Radians; onDraw rotates by -degree, so larger values turn the image counter-clockwise on
     * screen.
     */
    float degree=0;
    int imgL;
    Rect outRect;
    /**
     * Chosen on ACTION_DOWN: true routes the following moves to rotate-and-resize, false to
     * dragging.
     */
    boolean inControlArea=false;
    Matrix matrix;
    public TryInView(Context context) {
        super(context);
        init();
    }

    public TryInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TryInView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    void init(){
        mCentreX=200;mCentreY=200;
        matrix=new Matrix();
        m_iContorlSize=dp2px(m_iContorlSize,getContext());
        paint.setColor(Color.BLUE);
        bg_paint.setColor(Color.BLACK);

        final ScaleGestureDetector scaleDetector=
                new ScaleGestureDetector (getContext(),new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {

                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale=detector.getScaleFactor();
                        // Compound assignment casts back to int, so 100 × 1.004 stays 100 while
                        // 100 × 1.05 becomes 105.
                        innerL *=scale;

                        // Example: innerL 100 at degree π/4 gives 100 × (0.707 + 0.707) ≈ 141.
                        int outerL=(int)(innerL*(Math.abs(Math.sin(degree))+Math.abs(Math.cos(degree))));
                        ViewGroup.LayoutParams lp=getLayoutParams();
                        lp.height=outerL;lp.width=outerL;
                        setLayoutParams(lp);
                        return true;
                    }
                });

        setOnTouchListener(new OnTouchListener() {
            float downX=0,downY=0;
            float[] offset=new float[2];
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Multi-pointer events go only to the pinch detector and skip the drag and handle
                // logic.
                if(event.getPointerCount()>1) {
                    return scaleDetector.onTouchEvent(event);
                }
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX=event.getX()*event.getXPrecision();
                        downY=event.getY()*event.getYPrecision();
                        // Gap from the touch to the rotated corner, added on each move so the
                        // corner tracks the finger instead of jumping to it.
                        offset[0]=mRB_point[0]-downX;
                        offset[1]=mRB_point[1]-downY;
                        // Hit area reaches twice the handle radius on each side of the handle
                        // centre.
                        if(Math.abs(event.getX()-mControl_Point[0])<m_iContorlSize*2
                                &&Math.abs(event.getY()-mControl_Point[1])<m_iContorlSize*2)
                                inControlArea =true;
                        else
                            inControlArea =false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float moveX=event.getX()*event.getXPrecision();
                        float moveY=event.getY()*event.getYPrecision();
                        if(inControlArea){
                            // Height stands for both sides because the layout keeps the view
                            // square.
                            float centre=getHeight()/2;
                            float dx=offset[0]+moveX-centre;
                            float dy=offset[1]+moveY-centre;
                            float angle=(float)TryInView.getDegree(dy,dx);
                            // Example: corner straight down-right of centre (dx = dy) gives 5.498
                            // − 5.498 + 2π, which mod 2π is 0, the unrotated pose.
                            degree=angle+-degree_rlconner+_2PI;
                            degree %=_2PI;


                            int size=(int)(_sqart2*Math.sqrt(dx*dx+dy*dy));

                            setRotateAndScale(degree, size);
                        }else{

                            // Coordinates are view-relative and the view moves with them, so moveX
                            // − downX is the step since the previous move.
                            mCentreX+=(moveX-downX);mCentreY+=(moveY-downY);
                            setX(getX()+moveX-downX);setY(getY()+moveY-downY);

                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return true;
            }
        });
    }
    // Angle of the vector (x, y) in radians, measured clockwise from the positive x axis.
    static double getDegree(float y,float x){
        // Examples: (x=1, y=1) gives 7π/4, (−1, 1) gives 5π/4, (−1, −1) gives 3π/4, (1, −1) gives
        // π/4; x = y = 0 gives NaN because 0/0 is NaN.
        return x>=0&&y>=0?
                _2PI-Math.atan(y/x):x<=0&&y>=0?
                Math.atan(-y/x)+Math.PI:y<=0&&x<=0?
                Math.PI-Math.atan(y/x):y<=0&&x>=0?
                Math.atan(-y/x):0;
    }

    /**
     * Changes degree and the bounding layout size but keeps innerL; getLayoutParams must be
     * non-null.
     */
    public void setRotation_KL(float degree){

        this.degree=degree;
        int outerL=(int)(innerL*(Math.abs(Math.sin(degree))+Math.abs(Math.cos(degree))));
        ViewGroup.LayoutParams lp=getLayoutParams();
        lp.height=outerL;lp.width=outerL;
        setLayoutParams(lp);
    }
    /**
     * A size of 0 or less still updates degree but leaves innerL and the layout unchanged.
     */
    public void setRotateAndScale(float degree,int size){
        this.degree=degree;
        if(size>0) {
            innerL = size;
            int outerL = (int) (innerL * (Math.abs(Math.sin(degree)) + Math.abs(Math.cos(degree))));
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = outerL;
            lp.width = outerL;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // The reused matrix is reset, then rotated by the same whole-degree value and pivot as the
        // canvas so mapped points match what is drawn.
        matrix.reset();
        canvas.save();
        canvas.rotate((int) (-degree / (2*Math.PI) * 360), getWidth() / 2, getHeight()/2);
        matrix.preRotate((int)(-degree/(2*Math.PI)*360), getWidth() / 2,getHeight()/2);
        int centre=getHeight()/2;
        if(innerL==0)
            innerL=getHeight()-m_iContorlSize;

        int halfL = innerL/2;

        // Example: height 200, innerL 160, handle radius 40 give corner (180, 180) and handle
        // (140, 140) before rotation.
        mRB_point[0]=mRB_point[1]=centre+halfL;
        mControl_Point[0]=mControl_Point[1]=(mRB_point[0]-m_iContorlSize);

        matrix.mapPoints(mControl_Point);
        matrix.mapPoints(mRB_point);


        // ImageView's own onDraw is not called; only this centred square is drawn.
        getDrawable().setBounds(centre-halfL, centre-halfL, centre + halfL, centre + halfL);
        getDrawable().draw(canvas);
        canvas.restore();
        // Drawn after restore so the circle itself is unrotated; its position was already rotated
        // by the matrix.
        canvas.drawCircle(mControl_Point[0], mControl_Point[1], m_iContorlSize, paint);
    }
    public static int dp2px(int dp, Context context){
        float scale=context.getResources().getDisplayMetrics().density;
        return (int) (dp*scale+0.5f);
    }


    @Override
    public float getCentreX() {
        return mCentreX;
    }

    @Override
    public float getCentreY() {
        return mCentreY;
    }

    @Override
    public void setCentreX(float centreX) {
        mCentreX=centreX;
    }

    @Override
    public void setCentreY(float centreY) {
        mCentreY=centreY;
    }


    public int getImageSize(){
        if(innerL==0)
            innerL=getHeight()-m_iContorlSize;
        return innerL;
    }
}
