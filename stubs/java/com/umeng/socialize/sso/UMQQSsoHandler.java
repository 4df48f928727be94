/*
 * Stand-in for the Umeng social SDK's UMQQSsoHandler, which no registry serves: QQ sign-on.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5701;

    /**
     * Ignores its arguments; Umeng's handler keeps the app id and key for sign-on.
     */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
