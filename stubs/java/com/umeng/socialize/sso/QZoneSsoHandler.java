/*
 * Stand-in for the Umeng social SDK's QZoneSsoHandler, which no registry serves: QQ Zone sign-on.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5702;

    /**
     * Ignores its arguments; Umeng's handler keeps the app id and key for sign-on.
     */
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
