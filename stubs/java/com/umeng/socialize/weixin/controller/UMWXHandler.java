/*
 * Stand-in for the Umeng social SDK's UMWXHandler, which no registry serves: the WeChat platform
 * (friends, or Moments after setToCircle(true)). No WeChat client is here, so isClientInstalled
 * answers false unless a test says otherwise through setClientInstalled.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5704;
    public static final int REQUEST_CODE_CIRCLE = 5705;

    private static volatile boolean sClientInstalled;

    private boolean mToCircle;

    /**
     * Ignores its arguments; Umeng's handler uses the app id and secret to reach WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /**
     * For tests: whether a WeChat client counts as installed.
     */
    public static void setClientInstalled(boolean installed) {
        sClientInstalled = installed;
    }

    public boolean isClientInstalled() {
        return sClientInstalled;
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    public void showCompressToast(boolean show) {
        // no image is compressed here, so there is no toast to show
    }

    @Override
    public int getRequestCode() {
        return mToCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE;
    }
}
