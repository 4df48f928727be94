/*
 * Stand-in for the Umeng social SDK's UMSocialService, which no registry serves: share and login
 * through the social platforms (see UMSocialServiceImpl).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public interface UMSocialService {

    SocializeConfig getConfig();

    /**
     * Sets what is shared to the content's platform.
     */
    void setShareMedia(BaseShareContent content);

    /**
     * Opens the share board over the platforms of the config's platform order.
     */
    void openShare(Activity activity, boolean forceShowBoard);

    /**
     * Shares to one platform what was set for it.
     */
    void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

    /**
     * Starts logging in with platform; the answer goes to listener.
     */
    void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);
}
