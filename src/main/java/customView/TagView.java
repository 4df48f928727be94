/*
 * Draws a text label on a half-transparent black pill with round ends. setText measures the text
 * with textPaint and stores mWidth and mHeight. onMeasure reports those as the view's size, and
 * onDraw paints the pill and then the text. Text size and colour changes are not measured again,
 * so set them before setText. The constructors make the fill black and init sets white 12 dp text.
 */
package customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import kl.toolkit.util.Tiffany;

public class TagView extends View {
    int mWidth, mHeight;
    TextPaint textPaint = new TextPaint();
    CharSequence text;
    float radius;
    Paint paint = new Paint();


    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.BLACK);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        init();
    }

    public TagView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        init();
    }

    public void init() {
        setTextColor(Color.WHITE);
        setTextSize(Tiffany.dp2px(12, getContext()));
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setText(String text) {
        this.text = text;

        if (textPaint != null) {
            // Worked sizes: one sample glyph 12 px wide plus 2 gives 14. With 4 px top and bottom
            // padding that is 22, so mHeight is 23 and radius is 11. A 40 px text gives mWidth 62.
            float oneSize = (textPaint.measureText("挺") + 2);
            int paddingTB = getPaddingBottom() + getPaddingTop();
            radius = (oneSize + paddingTB) / 2;
            float textLength = textPaint.measureText(text.toString());
            // The width is the text plus one glyph-with-padding height, leaving roughly half a
            // height on each side for the rounded ends.
            mWidth = (int) (oneSize + paddingTB + textLength);
            // The view is laid out at once so getWidth and getHeight have values before the next
            // pass. requestLayout then lets the parent apply mWidth and mHeight.
            this.layout(getLeft(), getTop(), (int) (textLength + 2 * (oneSize + paddingTB)), (int) (getTop() + oneSize + paddingTB));
            mHeight = (int) (oneSize + paddingTB + 1);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored, so the view is always sized to its text. Before setText,
        // that size is 0 by 0.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two circles of half the height at each end, joined by the rectangle between their
        // centres, form the pill.
        float circleR = getHeight() / 2.0F;
        Bitmap pill = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(pill);
        c.drawCircle(circleR, circleR, circleR, paint);
        c.drawCircle(getWidth() - circleR, circleR, circleR, paint);
        c.drawRect(circleR, 0, getWidth() - circleR, getHeight(), paint);
        Log.i("kllllll", "width:" + mWidth + "getWidht():" + getWidth());
        // The pill bitmap is drawn at half alpha, and alpha is restored afterwards so the next
        // pill drawn into a bitmap is opaque.
        paint.setAlpha(127);
        canvas.drawBitmap(pill, 0, 0, paint);
        pill.recycle();
        paint.setAlpha(255);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centres the line box vertically. For example, with height 23, top -11 and bottom 3, the
        // line is 14 and the free room is 9, so the baseline is 23 - 4.5 - 3 = 15.5.
        float freeRoomForText = getHeight() - (fontMetrics.bottom - fontMetrics.top);
        // setText must have run before the first draw, since text is read here.
        canvas.drawText(text.toString(), circleR, getHeight() - freeRoomForText / 2 - fontMetrics.bottom, textPaint);
    }

}
