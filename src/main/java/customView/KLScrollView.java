/*
 * A ScrollView subclass that only passes the three standard constructors through, adding no
 * behaviour, so it works wherever a plain ScrollView would.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class KLScrollView extends ScrollView {
    public KLScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KLScrollView(Context context) {
        super(context);
    }
}
