/*
 * A FrameLayout that the user drags, rotates and scales through view properties (setX/setY,
 * setRotation, setScaleX/Y) rather than through layout size. Its touch listener gives every event
 * to a pinch detector and a rotation detector, then handles single-finger moves: a press in the
 * bottom-right square starts corner mode, which rotates about the view centre and scales by a
 * distance ratio, and any other press drags. Touch points are mapped through getMatrix so offsets
 * and angles stay comparable while rotation and scale change. An optional red indicator child is
 * counter-scaled by setScaleKL to keep its screen size; mCentreX/Y are only stored for the
 * getters.
 */
package kl.toolkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import kl.toolkit.util.Tiffany;

public class TryInView2 extends FrameLayout implements IinKLLayout{

    static final String TAG="TryInView2";
    static final float _2PI=(float)(2*Math.PI);

    /**
     * Indicator radius, in dp until init converts it to pixels; it also sizes the corner hit
     * square.
     */
    int m_iContorlR=10;
    Paint paint=new Paint();
    /**
     * Angle of the bottom-right corner from the centre as getDegree2 measures it; subtracting it
     * makes the unrotated corner mean rotation 0. A square view gives π/4, a 200 × 100 view
     * atan(2) ≈ 1.107.
     */
    float degree_rlconner;
    float mCentreX,mCentreY;

    private float mScalefactor=1.0f;

    /**
     * Null until found in init or created by addControlIndicate.
     */
    private View controlView;

    public TryInView2(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setColor(Color.RED);

        init();
    }

    public TryInView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
    }

    public TryInView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
    }

    public void init(){
        m_iContorlR= Tiffany.dp2px(m_iContorlR,getContext());
        // Only children present when init runs are considered; otherwise controlView stays null
        // until addControlIndicate creates one.
        if(getChildCount()>0) {
            controlView=getChildAt(getChildCount()-1);
        }
        RotationGestureDetector rotationGestureDetector=new RotationGestureDetector(this, new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotation(RotationGestureDetector rotationDetector) {
                setRotation(getRotation()-rotationDetector.getAngle());
            }
        });
        final ScaleGestureDetector scaleDetector =
                new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {

                    }
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor=detector.getScaleFactor();
                        // Factors below 0.1 are raised to 0.1, then multiplied by the current
                        // scale because setScaleKL takes an absolute value; scaleX 2 with factor
                        // 1.1 gives 2.2.
                        if(factor<0.1) factor=0.1f;
                        factor*=getScaleX();
                        setScaleKL(factor);

                        return true;
                    }
                });
        new GestureDetector(getContext(),mGestureListener);

        setOnTouchListener(new OnTouchListener() {
            // Chosen on ACTION_DOWN: true sends single-finger moves to rotate-and-scale, false to
            // dragging.
            boolean rotating =false;
            // View centre mapped at the press; pivot for both angle and distance.
            float[] cpointsInParent=new float[2];
            float[] pointsInParent=new float[2];

            // From the touch to the bottom-right corner in mapped coordinates, so the corner
            // follows the finger with the gap it had at the press.
            float[] offset=new float[2];
            float lastScale=1.0f;
            float scale;
            // lastXY and e1InParent hold the view position and mapped touch at the gesture start;
            // a drag places the view at lastXY plus how far the mapped touch has moved since.
            float[] lastXY=new float[2];
            float[] e1InParent=new float[2];
            // Distance from centre to touch at the press; later distances are divided by it.
            float originDiag;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event before the switch; the switch moves the view only
                // while one pointer is down.
                scaleDetector.onTouchEvent(event);
                rotationGestureDetector.onTouchEvent(event);
                int action=event.getActionMasked();
                switch(action){
                    case MotionEvent.ACTION_DOWN:
                        // Square of side three radii at the bottom-right in unscaled view
                        // coordinates, e.g. radius 20 px gives 60 px.
                        int hitSize=m_iContorlR*3;
                        Rect rect_control=new Rect(getWidth()-hitSize,
                                getHeight()-hitSize,getWidth(),getHeight());

                        // The touch and the corner (width, height) are mapped together so their
                        // difference is the finger-to-corner offset after rotation and scale.
                        float[] dPoint ={event.getX(), event.getY(), getWidth(), getHeight()};
                        getMatrix().mapPoints(dPoint);
                        e1InParent[0]=dPoint[0];e1InParent[1]=dPoint[1];
                        lastXY[0]=getX();
                        lastXY[1]=getY();

                        // Touch in the bottom-right corner starts rotate/scale instead of drag
                        if(rect_control.contains((int)event.getX(),(int)event.getY())) {

                            rotating =true;
                            cpointsInParent[0]=getWidth()/2f;cpointsInParent[1]=getHeight()/2f;
                            getMatrix().mapPoints(cpointsInParent);
                            offset[0]=dPoint[2]-dPoint[0];offset[1]=dPoint[3]-dPoint[1];

                            originDiag=calculateL(dPoint[0]-cpointsInParent[0],dPoint[1]-cpointsInParent[1]);
                            degree_rlconner=(float)Math.atan((float)getWidth()/getHeight());

                            // Scale at the press, so corner scaling multiplies on top of it
                            // instead of resetting.
                            lastScale=getScaleX();
                        }else{
                            rotating =false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // With two pointers down, lifting one leaves the other; re-anchoring the
                        // drag to it avoids a jump. Other pointer counts keep the anchors.
                        if(event.getPointerCount()==2) {
                            lastXY[0] = getX();
                            lastXY[1] = getY();

                            // Continue dragging with the pointer that stays down
                            int index = event.getActionIndex();
                            // The remaining pointer is the other index: 1 when index 0 lifted, 0
                            // when index 1 lifted.
                            if (index == 0) index = 1;
                            else index = 0;
                            e1InParent[0] = event.getX(index);
                            e1InParent[1] = event.getY(index);
                            getMatrix().mapPoints(e1InParent);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if(event.getPointerCount()==1) {
                            pointsInParent[0] = event.getX();
                            pointsInParent[1] = event.getY();
                            getMatrix().mapPoints(pointsInParent);
                            if(rotating) {
                                float cornerX=pointsInParent[0]+offset [0];
                                float cornerY=pointsInParent[1]+offset [1];
                                // Example: a square view turned 90° clockwise puts the corner
                                // vector at (−50, 50); getDegree2 gives 7π/4, minus π/4 is 3π/2,
                                // and setRotation(−270°) equals 90° clockwise. The unrotated
                                // corner (50, 50) gives 0.
                                float angle=(float)getDegree2(cornerX-cpointsInParent[0],cornerY-cpointsInParent[1]);
                                float rotation=angle-degree_rlconner;
                                setRotation(-(float)(180f*rotation/Math.PI));
                                float diag=calculateL(pointsInParent[1]-cpointsInParent[1],pointsInParent[0]-cpointsInParent[0]);
                                // Example: originDiag 100, finger now 150 from the centre,
                                // lastScale 1 → scale 1.5.
                                scale=(diag/originDiag);
                                scale*=lastScale;

                                setScaleKL(scale);
                            }else{
                                setX(lastXY[0]+pointsInParent[0]-e1InParent[0]);
                                setY(lastXY[1]+pointsInParent[1]-e1InParent[1]);
                            }

                        }
                        return true;
                }
                return true;
            }

            float calculateL(float a,float b){return (float)Math.sqrt(a*a+b*b);}
        });
    }

    /**
     * The indicator gets the inverse scale so its screen size stays fixed, e.g. factor 2 gives it
     * 0.5.
     */
    public void setScaleKL(float factor) {
        setScaleX(factor);setScaleY(factor);
        // Keep the control indicator at its original size
        if (controlView!=null){
            controlView.setScaleX(1/factor);
            controlView.setScaleY(1/factor);
        }
    }

    /**
     * Creates the indicator at most once, otherwise returns the existing one. It is two radii
     * square, pinned bottom-right, with its pivot at its own bottom-right corner so
     * counter-scaling keeps it in the corner.
     */
    public View addControlIndicate(){
        if(controlView==null){
            controlView=new View(getContext());
            controlView.setBackgroundColor(Color.RED);

            LayoutParams layoutParams=new LayoutParams(m_iContorlR*2,m_iContorlR*2);
            layoutParams.gravity=Gravity.RIGHT|Gravity.BOTTOM;
            controlView.setLayoutParams(layoutParams);
            controlView.setPivotX(layoutParams.width);
            controlView.setPivotY(layoutParams.height);
            addView(controlView);
        }

        return controlView;
    }
    /**
     * No effect while no indicator exists, as with showControlIndicate.
     */
    public void hideControlIndicate(){
        if(controlView!=null)
            controlView.setVisibility(GONE);
    }
    public void showControlIndicate(){
        if(controlView!=null)
            controlView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
    // Angle of (x, y) in radians, measured from the positive y axis towards the positive x axis.
    static double getDegree2(float x, float y){
        // Examples: (1, 1) gives π/4, (1, −1) 3π/4, (−1, −1) 5π/4, (−1, 1) 7π/4; x > 0 with y = 0
        // gives π/2; x < 0 with y = 0, and x = 0 with y < 0, fall through to 0; (0, 0) gives NaN.
        return x>=0&&y>=0? Math.atan(x/y):
                x<0&&y>0?
                        2*Math.PI-Math.atan(-x/y):
                        x<0&&y<0?
                                Math.PI+Math.atan(x/y):
                                x>0&&y<0?
                                        Math.PI-Math.atan(-x/y):0;
    }
    // Angle of the vector (x, y) in radians, measured clockwise from the positive x axis.
    static double getDegree(float y,float x){
        // Same as TryInView.getDegree: (1, 1) gives 7π/4 and (1, −1) gives π/4.
        return x>=0&&y>=0?
                _2PI-Math.atan(y/x):x<=0&&y>=0?
                Math.atan(-y/x)+Math.PI:y<=0&&x<=0?
                Math.PI-Math.atan(y/x):y<=0&&x>=0?
                Math.atan(-y/x):0;
    }

    /**
     * onDown records the view position and the mapped press point, and onScroll places the view at
     * that position plus the mapped distance from the press to the current point.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener
            =new GestureDetector.SimpleOnGestureListener(){
        float[] lastEXY=new float[2];
        float[] lastXY=new float[2];


        @Override
        public boolean onDown(MotionEvent e) {
            // Anchors are set only for single-pointer presses.
            if(e.getPointerCount()==1){
                lastEXY[0] =e.getX();lastEXY[1] =e.getY();
                lastXY[0]=getX();lastXY[1]=getY();

                getMatrix().mapPoints(lastEXY);
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            float[] p={e1.getX(),e1.getY(),e2.getX(),e2.getY()};
            getMatrix().mapPoints(p);
            Log.i("klllll","last:"+lastXY[0]+","+lastXY[1]+"  e1:"+lastEXY[0]+","+lastEXY[1]+"  e2:"+e2.getX()+","+e2.getY());
            setX(lastXY[0]+p[2]-lastEXY[0]);
            setY(lastXY[1]+p[3]-lastEXY[1]);
            return true;
        }
    };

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

}
