/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (the 5.x API that the code calls, which no
 * registry serves): keeps the channel that the app sets.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    private static volatile String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    /**
     * The channel last set, or null before any was set.
     */
    public static String getChannel(Context context) {
        // context is ignored; the SDK falls back to the UMENG_CHANNEL manifest entry when no
        // channel was set.
        return sChannel;
    }
}
