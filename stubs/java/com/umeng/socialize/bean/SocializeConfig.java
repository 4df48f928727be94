/*
 * Stand-in for the Umeng social SDK's share settings (the type that UMSocialService.getConfig
 * returns), which no registry serves: keeps the SSO handlers that were added and the platform order
 * of the share board. One instance serves the whole app, as handlers add themselves to it.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<>();
    private final List<SHARE_MEDIA> mPlatformOrder = new ArrayList<>();

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    /**
     * The handler whose SSO answer comes back under requestCode, or null.
     */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }

    public synchronized void setPlatformOrder(SHARE_MEDIA... platforms) {
        mPlatformOrder.clear();
        mPlatformOrder.addAll(Arrays.asList(platforms));
    }

    public synchronized List<SHARE_MEDIA> getPlatformOrder() {
        return new ArrayList<>(mPlatformOrder);
    }
}
