/*
 * Stand-in for the Umeng social SDK's UMSsoHandler, which no registry serves: the handler of one
 * platform's single sign-on, found by the request code under which its answer comes back.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    /**
     * The request code under which the platform's sign-on answer comes back.
     */
    public abstract int getRequestCode();

    /**
     * Adds this handler to the app's share settings.
     */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Takes the result of a sign-on activity. No platform client is here to start one, so no
     * result comes back to hand on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
