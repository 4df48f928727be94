/*
 * A horizontal scroll view that delays image loading until each registered image comes within one
 * screen width of the scroll position. Callers add ImageViewLoader and url pairs as ImgDelegate
 * entries. onLayout records each loader's on-screen x, and onScrollChanged compares that x with
 * the scroll offset. Once an image is in range, its url goes to the loader together with the
 * application's shared bitmap cache. Both constructors run init to read the screen size and fetch
 * that cache.
 */
package com.calvera.wb2014;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

import component.Wb2014Application;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;

/**
 * 支持延迟加载的ScrollView
 */
public class LazyHorizontalScrollView extends HorizontalScrollView{

    int screenWidth;
    int screenHeight;
    ImgCache.BitmapInMemoryCache imgCache;

    /**
     * x holds the loader's screen position from the last layout; isSet turns true once loading has
     * started, so each url is requested at most once.
     */
    public static class ImgDelegate{
        ImageViewLoader imgLoader;
        String url;
        int x;
        boolean isSet = false;
    }

    List<ImgDelegate> mImgDlg = new LinkedList<ImgDelegate>();

    public LazyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LazyHorizontalScrollView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        imgCache = ((Wb2014Application)getContext().getApplicationContext()).getImgCache();

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.d("haha", "scrool x " + l);
        for(ImgDelegate img : mImgDlg){
            if(!img.isSet){ // 只有没有设置的img, 才考虑加载
                // Worked case with screenWidth 1080 and x 1200: at l=100, cur is 1100 and nothing
                // loads; at l=300, cur is 900 and the image loads. A negative cur is skipped.
                int cur = img.x - l;
                Log.d("haha", "cur " + cur);
                if(cur < screenWidth && cur >=0){ // 位于一屏宽度之内
                    Log.d("haha", "set source");
                    img.imgLoader.setSource(imgCache, new ImgCache.ImgKey(img.url, -1, -1));
                    img.isSet = true;
                }
            }
        }
        Log.d("haha", "-----");
    }

    /**
     * The new entry has x 0 and isSet false until the next onLayout fills in its real position.
     */
    public void register(ImageViewLoader ivl, String url){
        ImgDelegate imgDl = new ImgDelegate();
        imgDl.imgLoader = ivl;
        imgDl.url = url;
        mImgDlg.add(imgDl);
    }

    /**
     * A single buffer reused on every layout pass, so the loop below allocates no arrays.
     */
    int[] location = new int[2];

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for(ImgDelegate img : mImgDlg){
            // Records where the loader sits on screen at layout time; onScrollChanged later
            // subtracts the scroll offset from this value.
            img.imgLoader.getLocationOnScreen(location);
            Log.d("haha", "origin " + location[0]);
            img.x = location[0];

        }
    }
}
