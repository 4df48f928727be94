/*
 * Stand-in for the Umeng social SDK's share and login service, which no registry serves. No
 * platform client is here: a share is only recorded (lastShare, readable by a run), and a login
 * only starts; WeChat's answer comes back through WXCallbackActivity, which hands it on here.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialServiceImpl implements UMSocialService {

    /**
     * What was shared: the platforms offered and the content set for each of them.
     */
    public static class Share {
        public final List<SHARE_MEDIA> platforms;
        public final Map<SHARE_MEDIA, BaseShareContent> contents;

        Share(List<SHARE_MEDIA> platforms, Map<SHARE_MEDIA, BaseShareContent> contents) {
            this.platforms = Collections.unmodifiableList(platforms);
            this.contents = Collections.unmodifiableMap(contents);
        }
    }

    /**
     * The last share asked for in this process, or null.
     */
    public static volatile Share lastShare;

    private static SocializeListeners.UMAuthListener sWXAuthListener;

    private final Map<SHARE_MEDIA, BaseShareContent> mContents = new HashMap<>();

    @Override
    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    @Override
    public synchronized void setShareMedia(BaseShareContent content) {
        mContents.put(content.getTargetPlatform(), content);
    }

    @Override
    public void openShare(Activity activity, boolean forceShowBoard) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatformOrder();
        if (platforms.isEmpty()) {
            platforms = new ArrayList<>(mContents.keySet());
        }
        record(platforms);
    }

    @Override
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        List<SHARE_MEDIA> platforms = new ArrayList<>();
        platforms.add(platform);
        // listener is never called, whereas the SDK reports the start and the outcome of the share
        // to it.
        record(platforms);
    }

    private synchronized void record(List<SHARE_MEDIA> platforms) {
        Map<SHARE_MEDIA, BaseShareContent> contents = new HashMap<>();
        for (SHARE_MEDIA platform : platforms) {
            if (mContents.containsKey(platform)) {
                contents.put(platform, mContents.get(platform));
            }
        }
        lastShare = new Share(platforms, contents);
    }

    @Override
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            synchronized (UMSocialServiceImpl.class) {
                sWXAuthListener = listener;
            }
        }
        // For any platform but WEIXIN nothing ever follows onStart, whereas the SDK goes on to
        // report completion, cancellation or an error.
        listener.onStart(platform);
    }

    /**
     * Hands WeChat's answer to a login on to the listener of the pending WeChat login, if any.
     */
    public static void onWXAuthResp(SendAuth.Resp resp) {
        SocializeListeners.UMAuthListener listener;
        synchronized (UMSocialServiceImpl.class) {
            listener = sWXAuthListener;
            sWXAuthListener = null;
        }
        if (listener == null) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Bundle value = new Bundle();
                value.putString("code", resp.code);
                listener.onComplete(value, SHARE_MEDIA.WEIXIN);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onCancel(SHARE_MEDIA.WEIXIN);
                break;
            default:
                listener.onError(new SocializeException(resp.errStr), SHARE_MEDIA.WEIXIN);
                break;
        }
    }
}
