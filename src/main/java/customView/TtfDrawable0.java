/*
 * Builds an icon drawable from one character of the iconfont.ttf asset. The string resource named
 * by icon_id becomes the icon, drawn with an antialiased text paint in the given colour using that
 * font. All instances share the Typeface through a static weak reference, so it is loaded from
 * assets again only after it has been collected.
 */
package customView;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.widget.Button;

import java.lang.ref.WeakReference;

import kl.toolkit.view.TtfDrawable;
import kl.toolkit.view.TtfStateDrawable;

public class TtfDrawable0 extends TtfDrawable {
    public TtfDrawable0(Resources resources, int icon_id) {
        // Without a colour, the icon is drawn in black.
        this(resources, icon_id, Color.BLACK);
    }

    /**
     * The weak reference lets the font be collected once nothing else holds it. The next
     * constructor then reloads it.
     */
    static WeakReference<Typeface> typefaceRef;

    public TtfDrawable0(Resources resources, int icon_id, int color) {
        Typeface iconfont = null;
        if (typefaceRef != null) {
            iconfont = typefaceRef.get();
        }
        if (iconfont == null) {
            if (typefaceRef != null) {
                typefaceRef.clear();
            }
            iconfont = Typeface.createFromAsset(resources.getAssets(), "iconfont/iconfont.ttf");
            typefaceRef = new WeakReference<Typeface>(iconfont);
        }
        this.mTextPaint = new TextPaint();
        this.mTextPaint.setColor(color);
        this.mTextPaint.setAntiAlias(true);
        //FIXME is setTypeface safe?
        this.mTextPaint.setTypeface(iconfont);
        // The text of this string resource is the glyph to draw, not a name.
        String icon = resources.getString(icon_id);
        this.setIconId(icon);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void example() {
        Resources resources = null;
        int rid = 1;
        TtfDrawable0 drawable0 = new TtfDrawable0(resources, rid);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{0}, drawable0);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new TtfDrawable(drawable0, Color.RED));
        Button button = null;
        button.setBackground(stateListDrawable);
        TtfStateDrawable stateDrawable =
                new TtfStateDrawable.Builder(drawable0).addState(android.R.attr.state_pressed, Color.RED).build();
        button.setBackground(stateDrawable);
    }
}
