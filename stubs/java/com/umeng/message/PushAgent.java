/*
 * Stand-in for the Umeng push SDK's PushAgent, which no registry serves: no push service is
 * reached from here; it keeps the notification click handler that the app sets.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    private volatile UmengNotificationClickHandler mClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setMessageChannel(String channel) {
        // no push service to register the channel with
    }

    public void enable() {
        // no push service to register with
    }

    public void onAppStart() {
        // no push service to report to
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /**
     * The handler that a click on a push notification goes to.
     */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mClickHandler;
    }
}
