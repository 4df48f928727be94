/*
 * Subclasses ImageViewLoader and passes each of its four constructors' arguments unchanged to the
 * matching superclass constructor, adding nothing else.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;

import kl.toolkit.view.ImageViewLoader;

public class SquareImageViewLoader extends ImageViewLoader {
    public SquareImageViewLoader(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * w and h go straight to the superclass.
     */
    public SquareImageViewLoader(Context context, int w, int h) {
        super(context, w, h);
    }

    public SquareImageViewLoader(Context context) {
        super(context);
    }

}
