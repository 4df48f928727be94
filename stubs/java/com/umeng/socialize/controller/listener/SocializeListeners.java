/*
 * Stand-in for the Umeng social SDK's SocializeListeners, which no registry serves: the listeners
 * of a login and of a share.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

/**
 * SnsPostListener declares no methods here, unlike Umeng's, which has onStart and onComplete.
 */
public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /**
     * Listener of a share; the app passes none.
     */
    public interface SnsPostListener {
    }
}
