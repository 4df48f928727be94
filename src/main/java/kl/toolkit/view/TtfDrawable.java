/*
 * Draws one string with a TextPaint, scaled to the largest size whose measured glyph bounds fit
 * the drawable bounds, and centred in them. Colour, alpha and colour filter all go to that paint.
 * The copy constructors build a new paint from the source's colour and typeface.
 */
package kl.toolkit.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class TtfDrawable extends Drawable{

    protected TextPaint mTextPaint;
    String icon_string;

    /**
     * Leaves mTextPaint null; draw and setColor do nothing until setTextPaint supplies one.
     */
    protected TtfDrawable(){

    }

    /**
     * Copies only colour, typeface and string into a new anti-aliased paint; the source paint is
     * not shared.
     */
    public TtfDrawable(TtfDrawable source) {
        mTextPaint =new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(source.getTextPaint().getColor());
        mTextPaint.setTypeface(source.getTextPaint().getTypeface());
        icon_string =source.icon_string;
    }
    public TtfDrawable(TtfDrawable source,int color){
        this(source);
        setColor(color);
    }
    /**
     * The given paint is kept as is, so later changes to it show here; a null typeface keeps the
     * paint's current one.
     */
    public TtfDrawable(Typeface typeface, TextPaint textPaint){
        if(textPaint==null) {
            mTextPaint = new TextPaint();
        } else
            mTextPaint =textPaint;

        if(typeface!=null)
            mTextPaint.setTypeface(typeface);
    }

    /**
     * Must be set before draw, which takes the string's length.
     */
    public void setIconId(String icon){
        icon_string=icon;
    }
    @Override
    public void draw(Canvas canvas) {
        if(mTextPaint!=null){
            Rect rect=getBounds();


            // Example: bounds 100 × 60 give a first size of 60.
            int size=rect.height();
            if(size>rect.width())size=rect.width();
            mTextPaint.setTextSize(size);
            Rect textbounds = new Rect();
            mTextPaint.getTextBounds(icon_string, 0, icon_string.length(), textbounds);

            // Fit the glyph bounds into the drawable bounds to get the final text size
            RectF rectF_src= new RectF(textbounds);
            RectF rectF_dst= new RectF(rect);
            Matrix matrix=new Matrix();
            matrix.setRectToRect(rectF_src,rectF_dst, Matrix.ScaleToFit.CENTER);
            // CENTER scales evenly; glyph bounds 40 × 50 into 100 × 60 scale by min(2.5, 1.2) =
            // 1.2, so mapped height 60 becomes the text size.
            matrix.mapRect(rectF_src);
            mTextPaint.setTextSize(rectF_src.height());
            mTextPaint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fontMetrics=mTextPaint.getFontMetrics();
            // ascent is negative; height 60, ascent −45, descent 15 gives 30 − 15 + 30 = 45. Only
            // width and height are used, so positions are relative to the canvas origin, not
            // bounds left/top.
            float textCenterVerticalBaselineY = rect.height() / 2 - fontMetrics.descent
                    + (fontMetrics.descent - fontMetrics.ascent) /2f;
            canvas.drawText(icon_string, rect.width()/2f, textCenterVerticalBaselineY, mTextPaint);



        }
    }
    public void setColor(int color){
        if(mTextPaint!=null)
            mTextPaint.setColor(color);
    }
    public TextPaint getTextPaint(){return mTextPaint;}
    public void setTextPaint(TextPaint textPaint){
        mTextPaint=textPaint;
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mTextPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        int alpha=mTextPaint.getAlpha();
        // Alpha 0 is transparent, 255 opaque, anything between translucent.
        return alpha<=0?PixelFormat.TRANSPARENT:alpha>=255?PixelFormat.OPAQUE:PixelFormat.TRANSLUCENT;
    }

    public void example(){
    }
}
