/*
 * Sets an icon-font typeface and icon-font drawables on the views of the version screen. A
 * TtfDrawable0 built from R.string.icon_tryon backs both a StateListDrawable and a
 * TtfStateDrawable, each turning opaque red when pressed, and the TtfStateDrawable becomes the
 * button background. At the end, the image view, frame layout and text view each get
 * dialog_item_bg_selector, which replaces the frame's earlier icon background.
 */
package activity;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvera.wb2014.R;

import customView.TtfDrawable0;

import kl.toolkit.activity.ActivityBase;
import kl.toolkit.view.TtfDrawable;
import kl.toolkit.view.TtfStateDrawable;

public class VersionActivity extends ActivityBase{
    TextView tvChangelog;

    /**
     * View.setBackground needs API 16, and the annotation keeps lint from flagging it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        TtfDrawable0 ttfDrawable0 = new TtfDrawable0(
                getResources(),R.string.icon_tryon);
        ImageView imageView = (ImageView)findViewById(R.id.img);
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.layout);
        frameLayout.setBackground(
                new TtfDrawable0(getResources(),R.string.icon_tryon));
        TextView  textView = (TextView)findViewById(R.id.tv);

        // createFromAsset throws a RuntimeException when the font asset cannot be loaded.
        Typeface typeface = Typeface.createFromAsset(
                this.getAssets(),
                "iconfont/iconfont.ttf");
        textView.setTypeface(typeface);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the pressed entry has to
        // come before the default one.
        stateListDrawable.addState(new int[]{
                        android.R.attr.state_pressed},
                new TtfDrawable(ttfDrawable0,0xffff0000));
        stateListDrawable.addState(new int[]{0},ttfDrawable0);

        TtfStateDrawable stateDrawable = new TtfStateDrawable.Builder(ttfDrawable0)
                .addState(android.R.attr.state_pressed, 0xffff0000).build();

        Button button = (Button)findViewById(R.id.btn);
        button.setBackground(stateDrawable);

        // Each getDrawable call returns a separate Drawable instance, so the three views do not
        // share pressed state.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.dialog_item_bg_selector));
        frameLayout.setBackground(getResources().getDrawable(R.drawable.dialog_item_bg_selector));
        textView.setBackground(getResources().getDrawable(R.drawable.dialog_item_bg_selector));

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

}
