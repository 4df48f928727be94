/*
 * Stand-in for the Umeng social SDK's UMImage, which no registry serves: the image of a share,
 * given as a drawable resource, a bitmap or an address.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private int mResId;
    private Bitmap mBitmap;
    private String mUrl;

    /**
     * The context is ignored here; Umeng's UMImage needs it to load the resource.
     */
    public UMImage(Context context, int resId) {
        mResId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    /**
     * The drawable resource id, or 0.
     */
    public int getResId() {
        return mResId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getUrl() {
        return mUrl;
    }
}
