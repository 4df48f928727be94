/*
 * Exercises LazyHorizontalScrollView with real data. onCreate asks Watch for similar styles for a
 * fixed watch id and city. On success, it inflates one item per WatchBrief into the scroll view's
 * container. Each item shows a placeholder image and is added to the scroll view as a delegate,
 * which loads the real image url once the item scrolls within range.
 */
package com.calvera.wb2014;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bll.Watch;

import component.Wb2014Application;

import kl.toolkit.view.ImageViewLoader;

import net.ResponseHandler2_KLLazy;

import wb2014.bean.WatchBrief;

public class TestScrollActivity extends Activity {

    LazyHorizontalScrollView lsv;
    View container;
    WatchBrief[] mSimilarStyles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_scroll);

        lsv = (LazyHorizontalScrollView) findViewById(R.id.lsv);
        container = findViewById(R.id.container);
        // Assigns the cache explicitly, taken from the same application object that init already
        // uses.
        lsv.imgCache = ((Wb2014Application)getApplicationContext()).getImgCache();

        Watch.getSimilarStyles(getApplicationContext(), "tissot-6267", "上海", new ResponseHandler2_KLLazy.IResponseSuccess() {
            @Override
            public void onSuccess(Object data, int flag) {
                // Only results delivered with flag 1 are shown; any other flag leaves the
                // container untouched.
                if(flag == 1){
                    mSimilarStyles = (WatchBrief[])data;
                    setWatchBriefView((ViewGroup) container, mSimilarStyles);
                }
            }
        });

    }

    /**
     * 向某一个viewgroup填入相关腕表的信息
     * @param container
     * @param watchBrieves
     */
    private void setWatchBriefView(ViewGroup container, WatchBrief[] watchBrieves){
        // Removes earlier item views so that a repeated call does not stack items.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for(WatchBrief watchBrief : watchBrieves){
            // With attachToRoot false, the layout params come from the container but the view is
            // attached only by the explicit addView below.
            View v = inflater.inflate(R.layout.item_watch_brief, container, false);
            ImageViewLoader ivl = (ImageViewLoader) v.findViewById(R.id.img);
            LazyHorizontalScrollView.ImgDelegate wrapper = new LazyHorizontalScrollView.ImgDelegate();
            wrapper.imgLoader = ivl;
            wrapper.imgLoader.setImageResource(R.drawable.placeholder);
            wrapper.url = watchBrief.getImage_url();
            // Added straight to mImgDlg instead of through register, with the same effect; x is
            // filled in on the next layout after addView.
            lsv.mImgDlg.add(wrapper);

            TextView tvTitle = (TextView) v.findViewById(R.id.watch_brief_title);
            TextView tvLocalPrice = (TextView) v.findViewById(R.id.local_price);
            TextView tvPrice = (TextView) v.findViewById(R.id.price);
            // ORs the strike-through flag into the existing paint flags, so flags already set on
            // the text are kept.
            tvPrice.setPaintFlags(tvPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            Watch.setPrice(tvPrice, tvLocalPrice, watchBrief);
            tvTitle.setText(Watch.getMainTitle(watchBrief.getWatch_title()));
            // Runs after Watch.setPrice, so this converted price is the text tvPrice finally
            // shows.
            tvPrice.setText(Watch.convertPrice(watchBrief.getPrice()));
            container.addView(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
